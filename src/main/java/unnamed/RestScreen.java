/*
 * Asks in a sliding panel whether to rest on a bed and shows two option icons. The constructor
 * loads the frame images and sizes the panel, and load creates the icons and the prompt. render
 * draws them once the slide animation is done. Keys 16, 4096 and 32768 switch to a StoryScene that
 * carries a second message and returnTarget; 8192 just closes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.Scene;
import engineModule.SceneManager;
import engineModule.GameCanvas;

public final class RestScreen extends Scene
{
	private SlidingPanel panel;
    private byte rowY;
    private HudPanel painter;
    private Image bedImage;
    private Image yesIcon;
    private Image noIcon;
    private String prompt;
    private String returnTarget;
	
    public RestScreen(String returnTarget)
    {
        ImageCache2.loadImage("/res/part/9G");
        ImageCache2.loadImage("/res/part/9GT");
        this.panel = new SlidingPanel(null, null, 4, (GameCanvas.screenWidth - 12));
        // Stored as a byte, so 4 * fontHeight fits without wrapping only up to a font height of
        // 31.
        this.rowY = (byte)(4 * GameCanvas.fontHeight);
        this.painter = new HudPanel();
        this.returnTarget = returnTarget;
    }

    public final void load()
    {
        this.bedImage = ImageCache2.createImage("/res/part/yf");
        this.yesIcon = ImageCache2.createImage("/res/rfont/44");
        this.noIcon = ImageCache2.createImage("/res/rfont/45");
        TextLayout.autoScroll = false;
        this.prompt = "\u8fd9\u6709\u5f20\u5e8a\uff0c\u662f\u5426\u8981\u4f11\u606f\u4e00\u4e0b\uff1f";
    }

    public final void render(Graphics g)
    {
		// rowY is the size given to drawAnimated; while it returns true, nothing else is drawn.
		if (this.panel.drawAnimated(g, this.rowY, 16)) return;
        TextLayout.drawPagedText(g, 20, this.panel.slideY + GameCanvas.fontHeight, this.panel.width, (GameCanvas.fontHeight + 1) << 1, this.prompt, 8464399);
        this.painter.drawPairOffset(g, this.bedImage, this.yesIcon, 5, this.panel.slideY + this.rowY - 5, 10, 0);
        // The two pairs sit on one row near the panel bottom, one 5 px from the left edge and one
        // 60 px from the right edge.
        this.painter.drawPairOffset(g, this.bedImage, this.noIcon, GameCanvas.screenWidth - 60, this.panel.slideY + this.rowY - 5, 10, 0);
    }

    public final void onKeyPressed(int keyCode)
    {
        switch (keyCode)
        {
            case 16:
            case 4096:
            case 32768:
            {
                // The current scene closes before the background is set and the StoryScene is
                // shown; the fields are cleared only after their values were passed as arguments.
                SceneManager.changeScene(null);
                prompt = null;
                prompt = "\u8fd9\u662f\u4eba\u5bb6\u7684\u5e8a\uff0c\u8fd8\u662f\u7b97\u4e86\u5427\uff01";
                SceneManager.setBackground(GameCanvas.screenWidth, GameCanvas.screenHeight);
                SceneManager.changeScene(new StoryScene(prompt, this.returnTarget, 0, 1));
                this.panel = null;
                this.painter = null;
                this.bedImage = null;
                this.yesIcon = null;
                this.noIcon = null;
                this.returnTarget = null;
                this.prompt = null;
                break;
            }
            case 8192:
                SceneManager.changeScene(null);
                break;
        }
    }
}
