/*
 * Nine-patch dialog frame cut from a 3x3 grid image. Each drawAnimated call moves openAmount by
 * step toward half the requested height and draws the frame centred on the screen's middle line.
 * It returns true while the panel is still moving; owners draw their content only on false. Owners
 * close the panel by clearing opening, and it counts as closed when openAmount is back to 0.
 */
package unnamed;

import engineModule.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 九宫格对话框：从中线向上下展开，完全展开后由拥有者绘制内容
 */
public final class SlidingPanel {
	public int left;
	public int width;
	public int centerY;
	public int slideY;
	public int openAmount;
	public boolean opening;
	private Image frame;
	private Image titleEdge;
	private boolean moving;

	public SlidingPanel(int left, int width) {
		this(null, null, left, width);
	}

	public SlidingPanel(Image frame, Image titleEdge, int left, int width) {
		// Null images fall back to the shared cached defaults.
		this.frame = frame != null ? frame : load("/res/part/9G");
		this.titleEdge = titleEdge != null ? titleEdge : load("/res/part/9GT");
		this.left = left;
		this.width = width;
		this.centerY = GameCanvas.screenHeight >> 1;
		this.slideY = this.centerY;
		this.opening = true;
		this.moving = true;
	}

	private static Image load(String path) {
		ImageCache2.loadImage(path);
		return ImageCache2.getImage(path);
	}

	/**
	 * 展开或收起一步并画出边框
	 *
	 * @return 尚未完全展开时为真
	 */
	public boolean drawAnimated(Graphics g, int height, int step) {
		// The target is half the height because the panel grows both up and down from centerY;
		// height 64 with step 16 reaches 32 in two frames.
		int target = this.opening ? height >> 1 : 0;
		if (this.openAmount < target) {
			this.openAmount = Math.min(target, this.openAmount + step);
		} else if (this.openAmount > target) {
			this.openAmount = Math.max(target, this.openAmount - step);
		}
		this.slideY = this.centerY - this.openAmount;
		if (this.openAmount > 0) {
			int cell = this.frame.getWidth() / 3;
			int height2 = this.openAmount << 1;
			// Fills the middle, then the left and right columns over the full height. The top and
			// bottom bands are drawn last, over those columns' ends; the top band comes from
			// titleEdge and the bottom from the frame's bottom row.
			tile(g, this.frame, cell, cell, cell, this.left, this.slideY, this.width, height2);
			tile(g, this.frame, 0, cell, cell, this.left, this.slideY, cell, height2);
			tile(g, this.frame, cell << 1, cell, cell, this.left + this.width - cell, this.slideY, cell, height2);
			band(g, this.titleEdge, 0, cell, this.slideY);
			band(g, this.frame, cell << 1, cell, this.slideY + height2 - cell);
			TextLayout.resetClip(g);
		}
		// While closing this is always true, so owners never draw content on a shrinking panel and
		// must check openAmount to know when it has closed.
		this.moving = !this.opening || this.openAmount < height >> 1;
		return this.moving;
	}

	/**
	 * Returns the last value from drawAnimated, which is true while the panel is still animating.
	 */
	public boolean isFinished() {
		return this.moving;
	}

	// 横条：两端取图片的左右格，中间铺中格
	private void band(Graphics g, Image image, int sy, int cell, int y) {
		tile(g, image, cell, sy, cell, this.left + cell, y, this.width - (cell << 1), cell);
		tile(g, image, 0, sy, cell, this.left, y, cell, cell);
		tile(g, image, cell << 1, sy, cell, this.left + this.width - cell, y, cell, cell);
	}

	// 用图片 (sx, sy) 处的一格铺满区域
	private static void tile(Graphics g, Image image, int sx, int sy, int cell, int x, int y, int w, int h) {
		// Skips empty areas, such as the band middle when width is no more than two cells.
		if (w <= 0 || h <= 0) {
			return;
		}
		// The clip cuts the last partial tile at the area's edge; w 50 with cell 16 draws 4 tiles,
		// and the last shows only 2 pixels.
		TextLayout.clipArea(g, x, y, w, h);
		for (int ty = y; ty < y + h; ty += cell) {
			for (int tx = x; tx < x + w; tx += cell) {
				g.drawRegion(image, sx, sy, cell, cell, 0, tx, ty, 20);
			}
		}
	}
}
