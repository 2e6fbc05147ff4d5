/*
 * Pause scene: each frame clears the screen to black and lets the sliding dialog animate, and once
 * drawAnimated returns false it shows the paused text with a prompt that blinks every five frames.
 * Any key restarts the music, clears the game's scene and changes scene.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;
import javax.microedition.lcdui.Graphics;

public final class PauseScreen extends Scene
{
    private GameScreen game;
    private int panelWidth = 67;
    private SlidingPanel dialog;
    private boolean blinkOn;
    private byte blinkTimer;

    public PauseScreen(final GameScreen game)
    {
        ImageCache2.loadImage("/res/part/9G");
        ImageCache2.loadImage("/res/part/9GT");
        // Panel x is ((screenWidth-67)>>1) minus half the panel width, and its width is twice the
        // panel width; on a 240 px screen that gives x = 86-33 = 53 and width 134.
        this.dialog = new SlidingPanel(null, null, (GameCanvas.screenWidth - 67 >> 1) - (this.panelWidth >> 1), this.panelWidth << 1);
        this.game = game;
    }

    public final void load()
    {
        
    }

    public final void render(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        if (this.dialog.drawAnimated(g, 5 * GameCanvas.fontHeight, 16))
        {
            return;
        }

        g.setColor(0x81280F);
        g.drawString("暂停中...", GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - GameCanvas.fontHeight, Graphics.HCENTER | Graphics.TOP);
        // blinkTimer is a byte, so it wraps after 127; the toggle still fires whenever the value
        // is a multiple of 5.
        this.blinkTimer++;

        if (this.blinkTimer % 5 == 0)
        {
            this.blinkOn = !this.blinkOn;
        }

        if (this.blinkOn)
        {
            g.drawString("按任意键继续", GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) + 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public final void onKeyPressed(int keyCode)
    {
        MusicPlayer.start();
        this.game.scene = null;
        SceneManager.changeScene(null);
    }
}
