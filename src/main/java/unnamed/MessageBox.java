/*
 * Shows a text message in a sliding panel with a bobbing marker image and leaves on a key press.
 * Text estimated to fit is drawn on one line; longer text goes through TextLayout.drawPagedText,
 * and presses step the shared TextLayout.pageIndex until the last page. render advances
 * frameCounter, which gates input so presses in the first frames are ignored.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;
import javax.microedition.lcdui.Graphics;

public final class MessageBox extends Scene {

	/*x position*/
	private int originX;
	/*y position*/
	private int originY;
	private String text;
	private int frameCounter;
	private SlidingPanel portrait;
	private String imagePath = "/res/part/m";
	private boolean fitsOnScreen = false;
	/*vertical offset of the bouncing marker*/
	private int bobOffset = 0;
	private int bobTick = 0;
	
    /*dialogue/message box, vn style*/
	public MessageBox(String text, int x, int y) {
		this.text = text;
		originX = x;
		originY = y;
		String[] panelBaseFrames = {"/res/part/9G", "/res/part/9GT", "/res/part/0", "/res/part/2"};
		ImageCache2.loadImage(imagePath);
		ImageCache2.loadImages(panelBaseFrames);
		portrait = new SlidingPanel(ImageCache2.getImage(panelBaseFrames[0]), ImageCache2.getImage(panelBaseFrames[1]), originX - 80, 160);
		portrait.centerY = originY;
		// check if on screen
		if (originX - 70 + text.length() * 20 <= GameCanvas.screenWidth - 20) {
			fitsOnScreen = true;
		}

	}
	
	
	public final void render(Graphics arg0) {
		
		portrait.drawAnimated(arg0, 25, 100);
		TextLayout.resetClip(arg0);
		arg0.setColor(7407367);
		
		/* no paging needed if it fits the screen*/
		if (fitsOnScreen) {
			arg0.drawString(text, originX, originY - 8, 17);
		} else {
			TextLayout.drawPagedText(arg0, originX - 70, originY - 8, GameCanvas.screenWidth - originX + 70 - 20, GameCanvas.fontHeight, text, 7407367);
		}

		arg0.drawImage(ImageCache2.getImage(imagePath), originX + 120 - ImageCache2.getImage(imagePath).getWidth() / 2, originY + GameState.battleCountB + bobOffset + 20, 40);

		/*advance the bounce offset every few frames*/
		if (bobTick > 2) {
			bobOffset ++;

			if (bobOffset > 2) {
				bobOffset = 0;
			}
			bobTick = 0;
		} else {
			bobTick ++;
		}

		frameCounter ++;
	}
   public final void onKeyPressed(int arg0) {
	   // A press needs more than 3 rendered frames since opening or since the last accepted press.
	   if (frameCounter > 3) {
		   frameCounter = 0;
		   if (fitsOnScreen) {
			   SceneManager.pushScene(null);
			
		   } else {
			   	if (TextLayout.pageIndex >= TextLayout.pageCount - 1) {
				// pageIndex is reset before leaving so the next paged message starts on its first
				// page.
				TextLayout.pageIndex = 0;
				SceneManager.pushScene(null);
			   	} else {
				TextLayout.pageIndex ++;
			   	}
		   }
	   }
	}

}
