/*
 * The shards a hit knocks off a unit (EffectSprite), all drawn with one image: they blink, then
 * fall off the screen (BattleScene moves and drops them).
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

final class PopupList {
	Vector items = new Vector();
	Image image = ResourceLoader.loadImage("/res/battle/chip");
}
