/*
 * Entry point that keeps the single Display2 and this MIDlet in statics for other code. The first
 * startApp builds the Display2 around a splash screen. Later starts and pauses forward to
 * showNotify and hideNotify.
 */
package engineModule;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {

    protected static Display2 display;
    private static MIDlet midlet;

    protected final void destroyApp(boolean unconditional) {
    }

    public static Canvas getCanvas() {
        return display;
    }

    public static MIDlet getMIDlet() {
        return midlet;
    }

    protected final void pauseApp() {
        display.hideNotify();
    }

    protected final void startApp() {
        // display is null only on the first start. Later calls are resumes after pauseApp.
        if (display == null) {
            display = new Display2(this, new SplashScreen(this));
            midlet = this;
        } else {
            display.showNotify();
        }
    }
}
