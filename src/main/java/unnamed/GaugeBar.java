/*
 * Draws a charge gauge: each draw call grows the fill by 3 pixels and each charge call by 1, until
 * the fill reaches 8 pixels less than the background width. A label image is revealed through a
 * clip whose width steps through four animation frames.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Scene;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 蓄力条
 */
public final class GaugeBar extends Scene {
	
	/**
	 * 蓄力条背景
	 */
	private Image background = ImageCache2.createImage("/res/part/fp2");
	/**
	 * 标签图片
	 */
	private Image fillImage;
	/**
	 * 背景宽度
	 */
	private int backgroundWidth = background.getWidth();
	/**
	 * 动画帧
	 */
	private byte frameTick;
	/**
	 * 动画帧索引
	 */
	private byte frameIndex;
	/**
	 * 填充宽度
	 */
	private short fillWidth;
	
	/**
	 * A point of 1 selects the "rong" label image; any other value selects "jin".
	 */
	public GaugeBar(int point) {
		if (point == 1) {
			fillImage = ImageCache2.createImage("/res/part/rong");
		} else {
			fillImage = ImageCache2.createImage("/res/part/jin");
		}
	}
	

	public final void draw(Graphics graphics, int x, int y) {
		//动画帧
		if (frameTick++ % 4 == 0) {
			if (frameIndex < 3) {
				frameIndex++;
			} else {
				frameIndex = 0;
			}
		}
		//填充（贴着背景）
		if (fillWidth < backgroundWidth - 8) {
			// The fill can overshoot the limit by up to 2 pixels, for example from limit-1 to
			// limit+2.
			fillWidth += 3;
		}
		//渲染
		graphics.drawImage(background, 0, y, 0);
		graphics.setColor(0xb9642c);
		graphics.fillRect(4, y + 3, fillWidth, 17);
		// The clip width is 51, 61, 71 or 81 for frameIndex 0 to 3, so more of the centred label
		// shows on each frame.
		graphics.setClip((GameCanvas.screenWidth >> 1) - (fillImage.getWidth() >> 1) + 1, y, 51 + frameIndex * 10, 21);
		graphics.drawImage(fillImage, (GameCanvas.screenWidth >> 1) + 1, y, 17);
	}

	/**
	 * 是否已蓄满
	 */
	public final boolean isFull() {
		// The fill starts at x=4, so a limit of backgroundWidth-8 leaves a 4-pixel border on each
		// side.
		if (fillWidth >= backgroundWidth - 8) {
			return true;
		}
		return false;
	}
	
	/**
	 * 缓慢蓄力
	 */
	public final void charge() {
		if (fillWidth < backgroundWidth - 8) {
			fillWidth += 1;
		}
	}
	
}
