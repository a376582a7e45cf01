/*
 * Sets up a light effect on the Status base for a battle screen, storing its owner, layer, offsets
 * and geometry and preloading the light resource path.
 */
package unnamed;

// 光效
public final class LightEffect extends Status {
	public LightEffect(BattleScreen owner, int offsetX, int offsetY, Panel layer, int x, int y, int width) {
		resPath = "/res/battle/effect/light/light";
		this.owner = owner;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.layer = layer;
		this.width = (short) width;
		this.x = (short) x;
		this.y = (short) y;
		ResourceLoader.preload(resPath);
		visible = true;
	}

	String resPath;

	Panel layer;

	BattleScreen owner;

	int offsetX;

	int offsetY;
}
