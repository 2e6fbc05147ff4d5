/*
 * Checks ImageCache.drawRotatedTiles on a 24×12 strip of three 8-pixel-wide frames. For all eight
 * rotation values and each frame, the pixel at (13, 13) must carry that frame's colour; that pixel
 * lies three pixels in from the draw origin at (10, 10).
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ImageCacheTest {
	@Test
	public void drawRotatedTilesDrawsTheAskedFrameOfAStripUnderEveryRotation() {
		Phone.start();
		int[] colors = {0xFF0000, 0x00FF00, 0x0000FF};
		int[] argb = new int[24 * 12];
		for (int i = 0; i < argb.length; i++) {
			// i % 24 / 8 gives the column's frame: columns 0–7 red, 8–15 green, 16–23 blue; e.g. i
			// = 30 is column 6, red.
			argb[i] = 0xFF000000 | colors[i % 24 / 8];
		}
		Image strip = Image.createRGBImage(argb, 24, 12, false);
		for (int rotation = 0; rotation < 8; rotation++) {
			for (int frame = 0; frame < 3; frame++) {
				Image target = Image.createImage(40, 40);
				Graphics g = target.getGraphics();
				g.setColor(0);
				g.fillRect(0, 0, 40, 40);
				ImageCache.drawRotatedTiles(g, strip, 10, 10, frame, 3, Graphics.TOP | Graphics.LEFT, rotation);
				int[] pixel = new int[1];
				target.getRGB(pixel, 0, 1, 13, 13, 1, 1);
				assertEquals("rotation " + rotation + " frame " + frame, colors[frame], pixel[0] & 0xFFFFFF);
			}
		}
	}
}
