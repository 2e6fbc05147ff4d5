/*
 * Draws a short stack of 16-pixel-tall rows cut from one shared image. Each entry slides down 8
 * pixels per draw until it reaches its own resting offset. The constructor picks the rows from
 * type and variant, and drawFrames both paints and advances the offsets, so the animation moves
 * one step per call.
 */
package unnamed;

import engineModule.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameStrip {
	private Image image;
	/**
	 * Current vertical offset of each entry; starts at zero and only grows, inside drawFrames.
	 */
	private byte[] frameOffsets;
	/**
	 * Image row shown by each entry, one row per 16 pixels of image height.
	 */
	private byte[] frameIndices;
	/**
	 * Resting offset per entry; only the first three are reached, since no strip has more than
	 * three entries.
	 */
	private byte[] frameLimits = new byte[] { 0, 16, 32, 48, 64 };

	public FrameStrip(int type, int variant) {
		image = ImageCache2.createImage("/res/part/sd");
		switch (type) {
			case 1:
				frameOffsets = new byte[2];
				frameIndices = new byte[2];
				frameIndices[0] = 0;
				frameIndices[1] = 1;
				break;
			case 2:
				// Variants 16 to 21 add a third entry whose row depends on the variant; any other
				// variant shows rows 0 and 1 only.
				if (variant == 16 || variant == 20 || variant == 21) {
					frameOffsets = new byte[3];
					frameIndices = new byte[3];
					frameIndices[0] = 0;
					frameIndices[1] = 1;
					frameIndices[2] = 3;
				} else if (variant == 17) {
					frameOffsets = new byte[3];
					frameIndices = new byte[3];
					frameIndices[0] = 0;
					frameIndices[1] = 1;
					frameIndices[2] = 4;
				} else if (variant == 18) {
					frameOffsets = new byte[3];
					frameIndices = new byte[3];
					frameIndices[0] = 0;
					frameIndices[1] = 1;
					frameIndices[2] = 5;
				} else if (variant == 19) {
					frameOffsets = new byte[3];
					frameIndices = new byte[3];
					frameIndices[0] = 0;
					frameIndices[1] = 1;
					frameIndices[2] = 6;
				} else {
					frameOffsets = new byte[2];
					frameIndices = new byte[2];
					frameIndices[0] = 0;
					frameIndices[1] = 1;
				}
				break;
			case 3:
			case 4:
				frameOffsets = new byte[3];
				frameIndices = new byte[3];
				frameIndices[0] = 0;
				frameIndices[1] = 1;
				frameIndices[2] = 2;
				break;
			default:
		}
	}

	public final void drawFrames(Graphics graphics, int x, int y) {
		// Walks backwards, so entry 0 is painted last and sits on top.
		for (int index = frameIndices.length - 1; index >= 0; index--) {
			graphics.setClip(x, y + frameOffsets[index], 35, 16);
			byte frame = frameIndices[index];
			int drawY = y + frameOffsets[index];
			int drawX = x;
			byte frameCopy = frame;
			Graphics target = graphics;
			// Shifting the image up by frame*16 brings the wanted row into the 35x16 clip; frame 3
			// draws at drawY - 48.
			target.drawImage(image, drawX, drawY - (frameCopy << 4), 0);
			// Restores the full-screen clip so later drawing is not confined to this cell.
			target.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			// Entry 1 moves 0, 8, 16 over two calls, entry 2 reaches 32 after four, and entry 0
			// never moves.
			if (frameOffsets[index] < frameLimits[index])
				frameOffsets[index] += 8;
		}
	}

	/**
	 * Gives 1 for two-entry strips and 2 for three-entry ones.
	 */
	public final int getLastIndex() {
		return frameIndices.length - 1;
	}
}
