/*
 * Breaks text into lines for a box of the given size: width divided by charWidth gives characters
 * per line, and a '$' forces a break. The constructor counts the lines and subtracts the number
 * that fit in the height, leaving pageCount as the count of lines that overflow the box.
 * splitLines builds the array of line strings.
 */
package unnamed;

import engineModule.Display2;

public final class TextPager {
	private String text;
	private int pageCount = 1;
	private int charsPerLine;
	private int maxLines;

	public TextPager(String text, int x, int y, int width, int height) {
		this.text = text;
		this.charsPerLine = width / Display2.charWidth;
		// Each line takes fontHeight plus 2 pixels.
		this.maxLines = height / (Display2.fontHeight + 2);
		int currentLen = 0;

		for (int i = 0; i < text.length(); ++i) {
			++currentLen;
			// For example, with 10 characters per line a 25-character text wraps at indexes 10 and
			// 21, giving 3 lines. With maxLines 2 that leaves pageCount 1.
			if (currentLen > width / Display2.charWidth) {
				currentLen = 0;
				++this.pageCount;
			}

			if (text.charAt(i) == '$') {
				currentLen = 0;
				++this.pageCount;
				// The character after '$' is skipped, so it adds no length.
				++i;
			}
		}
		this.pageCount -= this.maxLines;
	}

	public final String[] splitLines() {
		StringBuffer lineBuffer = new StringBuffer();
		String[] pages = null;
		int indexInLine = 0;
		int page = 0;

		for (int i = 0; i < this.text.length(); ++i) {
			if (indexInLine >= this.charsPerLine) {
				indexInLine = 0;
				++page;
			}

			// The '$' itself is stepped over. It starts a new line unless the current line is
			// still empty.
			if (this.text.charAt(i) == '$') {
				if (indexInLine == 0) {
					++i;
				} else {
					indexInLine = 0;
					++page;
					++i;
				}
			}

			// Characters go into the buffer while in mid-line or on the first line. At the start
			// of any later line, the buffer holding the previous line is stored and a new buffer
			// begins.
			if (indexInLine > 0) {
				lineBuffer.append(this.text.charAt(i));
			} else if (page == 0) {
				lineBuffer.append(this.text.charAt(i));
			} else {
				char prevChar;
				if ((prevChar = this.text.charAt(i - 1)) != '$') {
					lineBuffer.append(this.text.charAt(i));
				}

				if (pages == null) {
					pages = new String[1];
					pages[page - 1] = lineBuffer.toString();
				} else if (page > 1) {
					// If the slot before is empty, it is reused rather than adding a new entry.
					if (pages[page - 2].equals("")) {
						--page;
						pages[page - 1] = lineBuffer.toString();
					} else {
						pages = GameUtil.grow(pages, 1);
						pages[page - 1] = lineBuffer.toString();
					}
				}

				lineBuffer = new StringBuffer();
				if (prevChar == '$') {
					lineBuffer.append(this.text.charAt(i));
				}
			}

			++indexInLine;
		}

		if (lineBuffer.toString() != null) {
			if (page > 0) {
				if (pages[page - 1].equals("")) {
					pages[page - 1] = lineBuffer.toString();
				} else if (!lineBuffer.toString().equals("")) {
					pages = GameUtil.grow(pages, 1);
					pages[page] = lineBuffer.toString();
				}
			} else if (page == 0 && pages == null) {
				pages = new String[1];
				pages[0] = lineBuffer.toString();
			}
		}

		return pages;
	}
}
