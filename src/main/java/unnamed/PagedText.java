/*
 * Wraps a marked-up string into lines that fit a box width, then draws one page of them at a time
 * and scrolls a line per key press. layoutText turns each color code into an '&' marker and breaks
 * lines at '|' or wherever the next glyph would overflow. It also records each line's pixel width.
 * drawText replays the markers to switch colors and uses the widths to center lines. The
 * no-argument constructor sets up only the font, so drawing, scrolling and split need the text
 * constructor.
 */
package unnamed;

import java.util.Vector;

import engineModule.GameCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PagedText {
	private int lineHeight;
	private char[][] lines;
	private int[] lineWidths;
	private int originX;
	private int originY;
	/**
	 * First visible line, kept between 0 and lines.length - linesPerPage by handleKey.
	 */
	private int scrollLine;
	private int maxLineWidth;
	private Font font;
	private int charWidth;
	private int fontHeight;
	private int linesPerPage;
	/**
	 * Parsed colors in the order their codes appeared in the text.
	 */
	private int[] colors;
	private int currentColor;
	private int boxWidth;

	public PagedText() {
		// MIDP system face, plain style, small size.
		font = Font.getFont(0, 0, 8);
		charWidth = font.charWidth('我');
		fontHeight = font.getHeight();
		lineHeight = fontHeight;
	}

	public PagedText(Font font, String text, int unused, int originY, int boxWidth, int boxHeight) {
		this.font = font;
		charWidth = font.charWidth('我');
		fontHeight = font.getHeight();
		lineHeight = fontHeight;
		this.boxWidth = boxWidth;
		// The left margin is fixed at 20 whatever the caller passes.
		layoutText(text, 20, originY, boxWidth, boxHeight);
	}

	public final void drawText(Graphics graphics, int color, int align, boolean unused) {
		currentColor = color;
		int colorIndex = 0;
		for (int row = 0; row < linesPerPage && row + scrollLine < lines.length; row++) {
			int offsetX = 0;
			for (int col = 0; col < lines[row + scrollLine].length; col++) {
				// '#' steps to the next parsed color, clamped to the last one, and reverts to the
				// base color until an '&' applies it. For "^FF0000Red#^00FF00Go" the first '&'
				// uses colors[0], the '#' moves to index 1, and the next '&' uses colors[1].
				if (lines[row + scrollLine][col] == '#') {
					colorIndex = Math.min(colors.length - 1, ++colorIndex);
					currentColor = color;
				} else if (lines[row + scrollLine][col] == '&') {
					currentColor = colors[colorIndex];
				} else {
					graphics.setColor(currentColor);
					switch (align) {
						case 0:
							// Anchor 20 is Graphics.TOP | Graphics.LEFT, so each glyph hangs from
							// its top-left corner.
							graphics.drawChar(lines[row + scrollLine][col], originX + offsetX,
									originY + lineHeight * row, 20);
							break;
						case 1:
							// Shift binds looser than minus, so this is (boxWidth - width) / 2; a
							// 200-pixel box and a 120-pixel line give a 40-pixel indent.
							graphics.drawChar(lines[row + scrollLine][col],
									originX + (boxWidth - lineWidths[row + scrollLine] >> 1) + offsetX,
									originY + lineHeight * row, 20);
					}
					// Only drawn glyphs advance the pen, so markers take no space.
					offsetX += font.charWidth(lines[row + scrollLine][col]);
				}
			}
		}
	}

	public final void handleKey(int key, boolean unused) {
		switch (key) {
			// scroll up
			case 2:
			case 65536:
				GameCanvas.setRepeatKeys(key);
				if (!isAtTop())
					scrollLine--;
				break;
			// scroll down
			case 128:
			case 131072:
				GameCanvas.setRepeatKeys(key);
				// Stops once the last line is on screen; 10 lines at 4 per page allow scrollLine
				// up to 6.
				if (!isAtBottom()) {
					scrollLine++;
				}
				break;
		}
	}

	/**
	 * 折好的各行（副本）
	 */
	public final String[] split() {
		// The returned strings keep their '&' and '#' markers.
		String[] copy = new String[lines.length];
		for (int i = 0; i < lines.length; i++)
			copy[i] = new String(lines[i]);
		return copy;
	}

	public final boolean isAtTop() {
		if (scrollLine > 0)
			return false;
		return true;
	}

	public final boolean isAtBottom() {
		if (scrollLine + linesPerPage < lines.length)
			return false;
		return true;
	}

	/**
	 * Builds lines, lineWidths, colors and linesPerPage, all of which drawing and scrolling read.
	 */
	private void layoutText(String text, int originX, int originY, int boxWidth, int boxHeight) {
		int maxWidth = boxWidth;
		String remaining = text;
		Vector colorCodes = new Vector();
		int marker;
		// each '^' is followed by a six-digit hex color; it is replaced by a single '&' marker
		while (remaining.indexOf(94) != -1) {
			marker = remaining.indexOf(94);
			// A caret with fewer than six characters after it makes substring throw
			// StringIndexOutOfBoundsException.
			colorCodes.addElement(remaining.substring(marker + 1, marker + 7));
			remaining = new StringBuffer(String.valueOf(remaining.substring(0, marker))).append('&')
					.append(remaining.substring(marker + 7, remaining.length())).toString();
		}
		colors = new int[colorCodes.size()];
		for (int i = 0; i < colorCodes.size(); i++)
			colors[i] = Integer.parseInt((String) colorCodes.elementAt(i), 16);

		String placeholder;
		int length = remaining.length();
		Vector lineTexts = new Vector();
		Vector lineWidthList = new Vector();
		int lineWidth = 0;
		String line = "";
		for (int pos = 0; pos < length; pos++) {
			// '|' ends the current line, even an empty one, and is not kept.
			if (remaining.charAt(pos) == '|') {
				lineTexts.addElement(line);
				lineWidthList.addElement(String.valueOf(lineWidth));
				lineWidth = 0;
				line = "";
			} else if (remaining.charAt(pos) == '&') {
				line = new StringBuffer(String.valueOf(line)).append(remaining.charAt(pos)).toString();
			} else {
				// '#' costs no width unless it is the final character, where it falls through so
				// the last line still gets flushed.
				if (remaining.charAt(pos) == '#') {
					line = new StringBuffer(String.valueOf(line)).append(remaining.charAt(pos)).toString();
					if (pos < length - 1)
						continue;
				}
				int glyphWidth = font.charWidth(remaining.charAt(pos));
				// Wraps per character, not per word: with a width of 100 and 60 already used, a
				// 45-pixel glyph starts a new line.
				if (lineWidth + glyphWidth <= maxWidth) {
					lineWidth += glyphWidth;
					line = new StringBuffer(String.valueOf(line)).append(remaining.charAt(pos)).toString();
					// The last character flushes the final line, since no '|' follows to do it.
					if (pos == length - 1) {
						lineTexts.addElement(line);
						lineWidthList.addElement(String.valueOf(lineWidth));
					}
				} else {
					// Flushes the full line and starts the next one with the glyph that
					// overflowed.
					lineTexts.addElement(line);
					lineWidthList.addElement(String.valueOf(lineWidth));
					placeholder = "";
					lineWidth = 0 + glyphWidth;
					line = new StringBuffer(String.valueOf(placeholder)).append(remaining.charAt(pos)).toString();
					if (pos == length - 1) {
						lineTexts.addElement(line);
						lineWidthList.addElement(String.valueOf(lineWidth));
					}
				}
			}
		}
		lines = new char[lineTexts.size()][];
		for (int i = 0; i < lines.length; i++)
			lines[i] = ((String) lineTexts.elementAt(i)).toCharArray();

		lineWidths = new int[lineWidthList.size()];
		for (int i = 0; i < lineWidths.length; i++)
			lineWidths[i] = Integer.parseInt((String) lineWidthList.elementAt(i));

		this.originX = originX;
		this.originY = originY;
		// Font 16 with box 80 gives 64/16 + 1 = 5 rows, clamped to at least 1 and at most the line
		// count.
		linesPerPage = Math.max(1, Math.min(lines.length,
				(boxHeight - fontHeight + 1) % fontHeight == 0 ? (boxHeight - fontHeight) / fontHeight
						: (boxHeight - fontHeight) / fontHeight + 1));
		Math.max(1, lines.length % linesPerPage == 0 ? lines.length / linesPerPage : lines.length / linesPerPage + 1);
		for (int i = 0; i < lineWidths.length; i++)
			maxLineWidth = Math.max(lineWidths[i], maxLineWidth);

	}
}
