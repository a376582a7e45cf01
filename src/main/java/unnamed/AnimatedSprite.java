/*
 * Loads a fixed set of frame images for a sprite type and cycles through them as animate is called
 * once per tick, with draw painting the current frame clipped to the sprite's box. The constructor
 * picks the image path, frame count and, for some types, a frame sequence and mode. animate moves
 * frameIndex under that mode's timing, and draw maps frameIndex to an image either directly (mode
 * 0) or through sequence (modes 1 and 3). Mode 1 plays its sequence once, then waits 40 ticks
 * before replaying, sometimes by passing through mode 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends BaseSprite {
	private Image[] frames;
	private int frameIndex;
	private int lastFrame;
	/**
	 * Initial countdown for the first frame change. It is post-decremented, so in mode 0 the first
	 * change comes after 7 ticks and later ones every 4 ticks after the reset to 3.
	 */
	private byte frameTimer = 6;
	/**
	 * Tick counter whose use depends on mode: modes 1 and 2 count it down as a pause, while mode 3
	 * counts it up from 0 as a frame timer.
	 */
	private byte modeDelay = 40;
	private byte mode;
	private byte[] sequence;

	public AnimatedSprite(int type) {
		String path = null;
		int frameCount = 0;
		// Type 9 numbers its images from 8, so its two frames load from path + "8" and path + "9".
		if (type == 9) {
			frameCount = 2;
			path = "/res/fnpc/";
		} else if (type == 78) {
			frameCount = 3;
			path = "/res/map/c";
		} else if (type == 95) {
			frameCount = 3;
			path = "/res/map/hd";
		} else if (type == 96) {
			frameCount = 3;
			path = "/res/map/b";
			// Type 96 bounces between frames as 0, 1, 2, 1, with modeDelay restarted at 0 for mode
			// 3's upward count.
			sequence = new byte[] { 0, 1, 2, 1 };
			mode = 3;
			modeDelay = 0;
		} else if (type == 140) {
			frameCount = 3;
			path = "/res/map/p";
		} else if (type == 162) {
			frameCount = 4;
			path = "/res/map/fish/";
			sequence = new byte[] { 0, 1, 2, 3, 0 };
			mode = 1;
		} else if (type == 184) {
			frameCount = 2;
			path = "/res/map/m";
			sequence = new byte[] { 0, 0, 1, 1, 0 };
			mode = 1;
		}

		// Only the listed types set frameCount above 0, and setImage(frames[0]) below needs at
		// least one frame.
		frames = new Image[frameCount];
		// lastFrame is the highest valid frameIndex; mode 1 replaces it with the last sequence
		// index.
		lastFrame = frames.length - 1;

		for (int i = 0; i <= lastFrame; ++i) {
			if (type == 9) {
				frames[i] = ResourceLoader.loadImage(path + String.valueOf(i + 8));
			} else {
				frames[i] = ResourceLoader.loadImage(path + String.valueOf(i));
			}
		}

		setImage(frames[0]);
		// For type 162 lastFrame becomes 4, so frameIndex walks 0..4 over {0, 1, 2, 3, 0} and
		// never indexes frames directly.
		if (mode == 1) {
			lastFrame = sequence.length - 1;
			modeDelay = 40;
		}

	}

	public final void draw(Graphics graphics, int x, int y) {
		graphics.setClip(x, y, width, height);

		switch (mode) {
			case 0 :
				// For kind 9, the second frame is drawn 3 pixels further left than the first.
				if (kind == 9) {
					byte flip = 0;
					if (frameIndex == 1) {
						flip = -3;
					}
					graphics.drawImage(frames[frameIndex], x + flip, y, 0);
				} else {
					graphics.drawImage(frames[frameIndex], x, y, 0);
				}
				break;
			case 1 :
				graphics.drawImage(frames[sequence[frameIndex]], x, y, 0);
				break;
			case 3 :
				graphics.drawImage(frames[sequence[frameIndex]], x, y, 0);
		}

	}

	public final void animate() {
		switch (mode) {
			case 0 :
				// The check uses the value before the decrement, so the frame changes on the tick
				// where the timer was already 0.
				if (frameTimer-- == 0) {
					frameTimer = 3;
					++frameIndex;
					if (frameIndex > lastFrame) {
						frameIndex = 0;
					}
				}
				break;
			case 1 :
				if (modeDelay-- > 0) {
					return;
				}

				if (frameTimer-- == 0) {
					frameTimer = 2;
					++frameIndex;
					if (frameIndex > lastFrame) {
						frameIndex = 0;
						// This is the only place the two mode-1 types differ: type 162
						// (sequence[2] is 2) enters mode 2, while type 184 (sequence[2] is 1)
						// stays in mode 1. Both then wait 40 ticks through modeDelay.
						if (sequence[2] != 1) {
							mode = 2;
						} else {
							mode = 1;
						}

						modeDelay = 40;
					}
				}
				break;
			case 2 :
				// draw has no case for mode 2, so nothing is painted during this 40-tick pause.
				if (modeDelay-- == 0) {
					mode = 1;
				}
				break;
			case 3 :
				// The frame advances once every 5 ticks, as modeDelay runs 0..4 and then restarts.
				// The wrap at 4 matches the length of type 96's sequence.
				if (modeDelay++ == 4) {
					modeDelay = 0;
					++frameIndex;
					if (frameIndex == 4) {
						frameIndex = 0;
					}
				}
		}

	}

	/**
	 * Returns {left, top, right, bottom}. For type 9 the default box is inset to x + 8 and ends
	 * 14 short of the right edge.
	 */
	public final int[] getBounds() {
		byte xOffset = 0;
		if (kind == 9) {
			xOffset = 6;
		} else {
			int[] bounds;
			// Kind 78 uses a box starting 26 below the top, 2 in from the right and 12 up from the
			// bottom.
			if (kind == 78) {
				bounds = new int[] { this.x, this.y + 26, this.x + width - 2, this.y + height - 12 };
				return bounds;
			}

			if (kind == 96) {
				bounds = new int[] { this.x + 8, this.y + 16, this.x + width - 8, this.y + height - 3 };
				return bounds;
			}
		}

		// Kinds other than 78 and 96 use xOffset 0 here, giving x + 2 to x + width - 2 and y + 16
		// to y + height.
		return new int[] { x + 2 + xOffset, y + 16, x + width - 2 - (xOffset << 1), y + height };
	}
}
