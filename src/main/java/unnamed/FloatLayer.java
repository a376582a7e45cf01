/*
 * Draws floating number popups over a scene. addText queues TextItem entries, and each onPaint
 * moves, draws and ages them, removing expired ones; digits come from a glyph strip loaded once in
 * the constructor.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.Scene;
import engineModule.Display2;

// 浮动层
public final class FloatLayer extends Scene {

	public FloatLayer(Image font) {
		String fontPath = "/res/part/num";
		ResourceLoader.preload(fontPath);
		numImage = ResourceLoader.loadImage(fontPath);
	}

	/**
	 * Items whose width equals x count as the same column, and each one pushes the new item 20 px
	 * down, so two matches place it at y + 40.
	 */
	public final void addText(String key, int color, String text, int x, int y, int direction, int flags) {
		if (items == null) {
			items = new Vector<TextItem>();
		}
		Enumeration enumeration = items.elements();
		int count = 0;
		while (enumeration.hasMoreElements()) {
			TextItem item;
			if ((item = (TextItem) enumeration.nextElement()).width == x) {
				count++;
			}
		}
		items.addElement(new TextItem(key, color, text, x, y + count * 20, direction, flags));
	}

	public final void onPaint(Graphics g) {
		if (items != null) {
			Enumeration enumeration = items.elements();
			while (enumeration.hasMoreElements()) {
				TextItem item;
				int width;
				// The horizontal step is a third of the vertical speed, at least 1: gap 7 moves 2
				// px, and gap -1 still moves 1 px.
				if ((width = Math.abs((item = (TextItem) enumeration.nextElement()).gap / 3)) == 0) {
					width = 1;
				}
				if (item.padding == 0) {
					item.width -= width;
				} else if (item.padding == 1) {
					item.width += width;
				}
				item.height += item.gap;
				// Keyed items below height - 40 are not drawn yet; their gap of -1 lifts them 1 px
				// per frame until they come into view.
				if (item.height > Display2.height - 40 && !item.key.equals("")) {
					continue;
				}
				if (!item.key.equals("")) {
					g.setColor(item.index);
					g.setClip(0, 0, Display2.width, Display2.height);
					g.drawString(item.key, item.width, item.height - 3, Graphics.TOP | Graphics.RIGHT);
				}
				// The glyph sheet is cut into 13 columns, one per entry of glyphs, and 5 rows,
				// with the item's flags passed through to GlyphRenderer.
				GlyphRenderer.drawGlyphs(g, numImage, item.width, item.height, numImage.getWidth() / glyphs.length, numImage.getHeight() / rows, item.flags, glyphs, String.valueOf(item.text));
			}
			// Unkeyed items speed up each frame and are removed once gap exceeds 10. Keyed items
			// rise 1 px per frame, age only while above screenHeight - 40, and are removed once
			// state exceeds 20.
			// Walked from the end, so a removal does not shift an item not yet visited.
			for (int i = items.size() - 1; i >= 0; i--) {
				TextItem item;
				if ((item = (TextItem) items.elementAt(i)).key.equals("")) {
					item.gap++;
					item.state++;
					if (item.gap > 10) {
						items.removeElementAt(items.indexOf(item));
					}
					continue;
				}
				item.gap = -1;
				if (item.height <= Display2.height - 40) {
					item.state++;
				}
				if (item.state > 20) {
					items.removeElementAt(items.indexOf(item));
				}
			}
		}
	}

	private char[] glyphs = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '/', '+', '-' };

	private Image numImage;

	private int rows = 5;

	private Vector items;
}
