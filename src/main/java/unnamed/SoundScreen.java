/*
 * Lets the player turn music on or off. load reads MusicPlayer's state into soundState. render
 * draws the title, the two choices and a note marker that moves toward the current choice.
 * onKeyPressed resumes or pauses the music, and tick removes the scene once the panel has closed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.Scene;
import engineModule.SceneManager;
import engineModule.GameCanvas;

public final class SoundScreen extends Scene
{
	private SlidingPanel panel;
    private Image noteIcon;
    private Image soundOnIcon;
    private Image soundOffIcon;
    private byte iconInset = 15;
    private byte soundFlag = 0;
    /**
     * Four rows of fontHeight + 1; a 15 px font gives 64.
     */
    private int panelHeight = ((GameCanvas.fontHeight + 1) << 2);
    private byte soundState;
    private int noteX;
    private int noteY;

    public final void load()
    {
        this.noteIcon = ImageCache2.createImage("/res/part/m");
        this.soundOnIcon = ImageCache2.createImage("/res/part/yf");
        this.soundOffIcon = ImageCache2.createImage("/res/rfont/7");
        this.panel = new SlidingPanel(4, GameCanvas.screenWidth - 12);
        // soundState 0 stands for playing and 1 for stopped; render places the marker from it.
        if (!MusicPlayer.isPlaying())
            this.soundState = 1;
        else
            this.soundState = 0;
    }

    public final void render(Graphics g)
    {
        if (this.panel.drawAnimated(g, this.panelHeight, 16)) return;
        Graphics gfx = g;
		SoundScreen self = this;
		int targetX;
		int targetY;
		int xArg;
		Graphics out;
		SoundScreen other;
        gfx.setColor(10227728);
        gfx.drawString("\u97f3\u4e50\u8bbe\u7f6e", GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight - self.panelHeight >> 1) + GameCanvas.fontHeight, 17);
        // Anchor 24 (TOP|RIGHT) ends this label two character widths left of centre, and the next
        // label, with anchor 0, starts two widths right of it.
        gfx.drawString("\u5f00", (GameCanvas.screenWidth >> 1) - (GameCanvas.cjkCharWidth << 1), (GameCanvas.screenHeight >> 1) + (GameCanvas.fontHeight >> 1), 24);
        gfx.drawString("\u5173", (GameCanvas.screenWidth >> 1) + (GameCanvas.cjkCharWidth << 1), (GameCanvas.screenHeight >> 1) + (GameCanvas.fontHeight >> 1), 0);
        Image note = self.noteIcon;
		// The target is 3 character widths left of centre for state 0, or 3 to the right for state
		// 1; with a 240 px screen and 12 px characters that is 84 or 156.
		xArg = targetX = (GameCanvas.screenWidth >> 1) - GameCanvas.cjkCharWidth * 3 + self.soundState * GameCanvas.cjkCharWidth * 6;
		targetY = (GameCanvas.screenHeight >> 1) + GameCanvas.fontHeight;
		out = gfx;
		other = self;
		// The results are stored in noteX and noteY, which start at 0, so each frame continues
		// from the last position.
		other.noteX = TextLayout.approach(xArg, other.noteX);
		other.noteY = TextLayout.approach(targetY, other.noteY);
		out.drawImage(note, other.noteX, other.noteY, 36);
        g.drawImage(this.soundOnIcon, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - (GameCanvas.screenHeight - this.panelHeight >> 1) - 4, 24);
        g.drawImage(this.soundOffIcon, GameCanvas.screenWidth - this.iconInset, GameCanvas.screenHeight - (GameCanvas.screenHeight - this.panelHeight >> 1), 24);
    }

    public final void tick()
    {
        SlidingPanel slider;
        if (!(slider = this.panel).opening && slider.openAmount <= 0)
            SceneManager.changeScene(null);
    }

    public final void onKeyPressed(int key)
    {
        switch (key)
        {
            case 8:
            case 262144:
                this.soundState = 0;
                // Music is resumed and set to volume 60 only if it is not already playing.
                if (!MusicPlayer.isPlaying())
                {
                    MusicPlayer.resume();
                    MusicPlayer.setVolume(60);
                }
                break;
            case 32:
            case 524288:
                this.soundState = 1;
                // Only the flag and the pause change here; the marker follows soundState on later
                // frames.
                MusicPlayer.pause();
                break;
            case 8192:
                this.panel.opening = false;
                break;
        }
    }
}
