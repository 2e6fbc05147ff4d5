package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves:
 * the flip and rotation constants and drawImage, done with MIDP 2.0
 * drawRegion. Rotations are counter-clockwise and come before the flip.
 */
public final class DirectGraphics {

	public static final int FLIP_HORIZONTAL = 1;
	public static final int ROTATE_90 = 2;
	public static final int ROTATE_180 = 4;
	public static final int ROTATE_270 = 8;

	private Graphics graphics;

	DirectGraphics(Graphics graphics) {

		this.graphics = graphics;
	}

	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {

		int transform;
		switch (manipulation) {
		case FLIP_HORIZONTAL:
			transform = Sprite.TRANS_MIRROR;
			break;
		case ROTATE_90:
			transform = Sprite.TRANS_ROT270;
			break;
		case ROTATE_180:
			transform = Sprite.TRANS_ROT180;
			break;
		case ROTATE_270:
			transform = Sprite.TRANS_ROT90;
			break;
		case FLIP_HORIZONTAL | ROTATE_90:
			transform = Sprite.TRANS_MIRROR_ROT90;
			break;
		case FLIP_HORIZONTAL | ROTATE_180:
			transform = Sprite.TRANS_MIRROR_ROT180;
			break;
		case FLIP_HORIZONTAL | ROTATE_270:
			transform = Sprite.TRANS_MIRROR_ROT270;
			break;
		default:
			transform = Sprite.TRANS_NONE;
		}
		graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
				transform, x, y, anchor);
	}
}
