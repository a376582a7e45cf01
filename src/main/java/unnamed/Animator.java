/*
 * The speaker's emote in a story dialog: plays the strip /res/emote/<kind> (square frames side by
 * side) once over the speaker's map position, then reports done.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animator {
    public boolean done;
    public int frame;
    public int tick;
    /** The strip of the emote being played; cleared to load the next command's emote. */
    public Image frames;

    /** Draws the current frame with its bottom-left corner at x, y; a frame lasts three calls. */
    public final void draw(Graphics g, int kind, int x, int y) {
        if (this.frames == null) {
            this.frames = ResourceLoader.loadImage("/res/emote/" + kind);
        }
        int count = this.frames.getWidth() / this.frames.getHeight();
        ResourceLoader.drawFrame(g, this.frames, x, y, this.frame, count, 36, 0);
        if (++this.tick >= 3) {
            this.tick = 0;
            if (++this.frame >= count) {
                this.frame = 0;
                this.done = true;
            }
        }
    }
}
