package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;

import engineModule.Emulator;

public class HelpersTest {

	private static MIDlet app;

	/** Images load from the jar through the current MIDlet. */
	@Before
	public void setUp() {
		Emulator.start();
		if (app == null) {
			app = new MIDlet() {
				protected void startApp() {}
				protected void pauseApp() {}
				protected void destroyApp(boolean b) {}
			};
		}
	}

	/** The key has no extension: the jar file is key + ".png" (the 24x24 frame sheet). */
	@Test
	public void cacheAppendsPngAndKeepsOneImageUntilReleased() {
		Image first = ResourceLoader.loadImage("/res/part/9G");
		assertEquals(24, first.getWidth());
		ResourceLoader.preload("/res/part/9G");
		assertSame(first, ResourceLoader.loadImage("/res/part/9G"));
		ResourceLoader.unload("/res/part/9G");
		assertNotSame(first, ResourceLoader.loadImage("/res/part/9G"));
		ResourceLoader.unloadAll();
		assertTrue(ResourceCache.loaded.isEmpty());
	}

	/** Frame 1 of a 3-frame strip is the middle third; transform 1 mirrors it. */
	@Test
	public void stripDrawPicksTheFrame() {
		Image strip = Image.createImage(30, 10);
		Graphics s = strip.getGraphics();
		int[] colors = {0xFF0000, 0x00FF00, 0x0000FF};
		for (int i = 0; i < 3; i++) {
			s.setColor(colors[i]);
			s.fillRect(i * 10, 0, 10, 10);
		}
		s.setColor(0xFFFFFF);
		s.fillRect(10, 0, 2, 10);
		Image target = Image.createImage(10, 10);
		ResourceLoader.drawFrame(target.getGraphics(), strip, 0, 0, 1, 3, 20, 0);
		assertEquals(0xFFFFFF, pixel(target, 0) & 0xFFFFFF);
		assertEquals(0x00FF00, pixel(target, 5) & 0xFFFFFF);
		ResourceLoader.drawFrame(target.getGraphics(), strip, 0, 0, 1, 3, 20, 1);
		assertEquals(0x00FF00, pixel(target, 0) & 0xFFFFFF);
		assertEquals(0xFFFFFF, pixel(target, 9) & 0xFFFFFF);
	}

	private static int pixel(Image image, int x) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, 5, 1, 1);
		return rgb[0];
	}

	/** An icon wider than a 40 px frame's inside widens it with a copy 22 px right, level with it. */
	@Test
	public void aWideIconWidensItsFrameLevelWithIt() {
		Image frame = Image.createImage(40, 24);
		Graphics f = frame.getGraphics();
		f.setColor(0xFF0000);
		f.fillRect(0, 0, 40, 24);
		Image target = Image.createImage(100, 30);
		new FrameDrawer().drawClippedPair(target.getGraphics(), frame, Image.createImage(48, 16), 0, 0);
		int[] rgb = new int[1];
		target.getRGB(rgb, 0, 1, 50, 1, 1, 1);
		assertEquals(0xFF0000, rgb[0] & 0xFFFFFF);
	}

	/** The frame grows by the speed to its height, then shrinks to nothing once closed. */
	@Test
	public void panelOpensAndClosesOverItsFrames() {
		Panel panel = new Panel(4, 200);
		assertTrue(panel.drawFrame(Emulator.g, 48, 16));
		assertTrue(panel.drawFrame(Emulator.g, 48, 16));
		assertFalse(panel.drawFrame(Emulator.g, 48, 16));
		assertEquals(panel.centerY - 24, panel.y);
		panel.open = false;
		assertTrue(panel.isBusy());
		for (int i = 0; i < 3; i++) {
			assertTrue(panel.drawFrame(Emulator.g, 48, 16));
		}
		assertEquals(0, panel.progress);
		assertFalse(panel.isBusy());
	}

	/** Lines break at '\n' and at the width; pages hold maxHeight / lineHeight lines. */
	@Test
	public void textWrapsAndPages() {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int w = font.charWidth('a');
		assertEquals(3, GlyphRenderer.wrapText(font, "aaaaa\nb", w * 3).size());
		// A colour code and the reset marker are kept in the line, also at the very end.
		assertEquals("a$FF0000bY", GlyphRenderer.wrapText(font, "a$FF0000bY", 1000).elementAt(0));
		GlyphRenderer.drawText(Emulator.g, 0, 0, 1000, font.getHeight() * 3, "1\n2\n3\n4\n5\n6\n7", 0);
		assertEquals(3, GlyphRenderer.pageCount);
		assertEquals(0, GlyphRenderer.pageIndex);
	}
}
