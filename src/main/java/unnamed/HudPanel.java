/*
 * Drawing helpers for menus. The only state is the cursor position, which eases toward each new
 * target across calls through TextLayout.approach.
 */
package unnamed;

import engineModule.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 按钮、标签、缓动光标与滚动条的绘制
 */
public final class HudPanel {
	private int cursorX;
	private int cursorY;

	public final void drawPair(Graphics g, Image background, Image label, int x, int y) {
		// Default inset of the label image: 9 pixels right, 4 down.
		drawPairOffset(g, background, label, x, y, 9, 4);
	}

	public final void drawPairOffset(Graphics g, Image background, Image label, int x, int y, int dx, int dy) {
		g.drawImage(background, x, y, 0);
		g.drawImage(label, x + dx, y + dy, 0);
	}

	public final void drawLabel(Graphics g, Image background, String text, int x, int y) {
		g.drawImage(background, x, y, 0);
		g.setColor(8464399);
		// Centres the text horizontally and puts it (h - fontHeight) / 2 from the top; a 26-pixel
		// button with a 16-pixel font gives 5.
		g.drawString(text, x + (background.getWidth() >> 1), y + (background.getHeight() - GameCanvas.fontHeight >> 1), 17);
	}

	public final void drawClamped(Graphics g, Image cursor, int x, int y) {
		// cursorX and cursorY start at 0, so the first call approaches from the top-left corner.
		this.cursorX = TextLayout.approach(x, this.cursorX);
		this.cursorY = TextLayout.approach(y, this.cursorY);
		g.drawImage(cursor, this.cursorX, this.cursorY, 36);
	}

	/**
	 * The track is 3 pixels wide and 18 left of x; the thumb's top-left is drawn 24 left of x and
	 * 6 above thumbY.
	 */
	public static void drawBar(Graphics g, Image thumb, int x, int top, int height, int thumbY) {
		g.setColor(8464399);
		g.fillRect(x - 18, top, 3, height);
		g.drawImage(thumb, x - 24, thumbY - 6, 0);
	}
}
