package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StringUtil {
	/**
	 * Literal replacement with no pattern syntax, e.g. ("foo", "o", "0") gives "f00". find must
	 * not be empty, or indexOf never returns -1.
	 */
	public static String replaceAll(String src, String find, String repl) {
		int start = 0;
		int pos = src.indexOf(find);
		StringBuffer buf = new StringBuffer();
		while (pos != -1) {
			buf.append(src.substring(start, pos)).append(repl);
			start = pos + find.length();
			pos = src.indexOf(find, start);
		}
		buf.append(src.substring(start));
		return buf.toString();
	}

	public static void drawShadowedString(Graphics g, String str, int x, int y, int anchor,
			int color) {
		// Draw shadow first, then the main text color
		g.setColor(0);
		// The shadow sits one pixel right and one pixel down.
		g.drawString(str, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawString(str, x, y, anchor);
	}
}
