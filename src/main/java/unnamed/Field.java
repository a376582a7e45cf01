/*
 * Name entry for a hero still called "???": a MIDP TextBox over the map; OK sets the name on the
 * hero and returns to the map.
 */
package unnamed;

import engineModule.Display2;
import engineModule.MainMIDlet;
import engineModule.Scene;
import engineModule.SceneStack;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class Field extends Scene implements CommandListener {
    private PlayerCharacter hero;
    private TextBox box;

    public Field(PlayerCharacter hero) {
        this.hero = hero;
    }

    public final void onShow() {
        this.box = new TextBox("请输入名字", "", 6, TextField.ANY);
        this.box.addCommand(new Command("确定", Command.OK, 1));
        this.box.setCommandListener(this);
        Display2.setCurrent(this.box);
    }

    /** An empty name keeps the box open. */
    public final void commandAction(Command command, Displayable displayable) {
        String name = this.box.getString().trim();
        if (name.length() == 0) {
            return;
        }
        this.hero.setName(name);
        Display2.setCurrent(MainMIDlet.getCanvas());
        SceneStack.switchTo(null);
    }
}
