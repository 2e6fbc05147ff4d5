/*
 * Story scene: it tiles a background, draws five animated sprites at random spots, reveals a
 * portrait through a clip that widens from the screen centre, then scrolls the story lines upward.
 * phase drives it: 0 while revealing, 1 for a single render, 2 while the text scrolls; render
 * advances phase and tick advances scrollOffset. When the last line passes a target height, or key
 * 8192 is pressed in phase 2, goNext replaces the layer with a MapScreen.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScreen extends Scene
{
    private short[] xPositions = new short[]{-10, 40, 100, 130, 200};
    private short[] yPositions = new short[]{-20, -60, -30, -10, -80};
    private byte slideX = (byte) (GameCanvas.screenWidth >> 1);
    private PagedText textPanel; // The text logic.
    private PlayerStats parent;
    private String[] lines;
    private Image background;
    private Image[] frames;
    private FrameAnimator[] actors;
    private Image portrait;
    private Image titleImage;
    private byte targetX;
    private byte clipWidth;
    private int tileCount;
    private int tileWidth;
    private short scrollOffset; // The scrolling offset.
    private byte phase; // The state / phase.
    private byte mode; // The mode.

    public StoryScreen(PlayerStats parent)
    {
        this.textPanel = new PagedText(GameCanvas.font, "", GameCanvas.screenWidth >> 2, GameCanvas.screenHeight - (GameCanvas.fontHeight + 1), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - ((GameCanvas.fontHeight + 1) << 1));
        this.lines = this.textPanel.split();
        this.parent = parent;
        ChestTable.init();
        GameState2.turn = 0;
        MapData.currentMap = 30;
    }

    public StoryScreen(PlayerStats parent, int portrait, int mode)
    {
        this.parent = parent;
        // Mode 2 makes load pick the ben portrait and queen title, and makes render skip the title
        // image.
        this.mode = 2;
        this.textPanel = new PagedText(GameCanvas.font, "", GameCanvas.screenWidth >> 2, GameCanvas.screenHeight - (GameCanvas.fontHeight + 1), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - ((GameCanvas.fontHeight + 1) << 1));
        this.lines = this.textPanel.split();
    }

    public final void load()
    {
        this.background = ImageCache2.createImage("/res/load/lbj");
        this.tileWidth = this.background.getWidth();
        // The tile count is rounded up: a 240 px screen with 100 px tiles gives 2, and the 40 px
        // remainder adds a third.
        this.tileCount = GameCanvas.screenWidth / this.tileWidth;
        this.frames = ImageCache2.createImageSequence("/res/load/", 5);

        if (GameCanvas.screenWidth % this.tileWidth != 0)
        {
            this.tileCount++;
        }

        this.actors = new FrameAnimator[5];

        final byte cellWidth;
        cellWidth = (byte) (GameCanvas.screenWidth / 10);

        for (int i = 0; i < 5; i++)
        {
            // Screen width is cut into tenths and actor i goes in tenth 2i plus a random offset,
            // so sprites land in alternate columns; at width 240, cellWidth is 24 and actor 2
            // starts from 96.
            this.xPositions[i] = (short) (TextLayout.randomRange(0, cellWidth - 1) + (cellWidth * i << 1));
            this.yPositions[i] = (short) (TextLayout.randomRange(0, 119) + 50);
            this.actors[i] = new FrameAnimator();
        }

        switch (this.mode)
        {
            case 0:
                this.portrait = ImageCache2.createImage("/res/load/xu");
                this.titleImage = ImageCache2.createImage("/res/load/dream");
                this.targetX = (byte) (GameCanvas.screenWidth - this.portrait.getWidth() >> 1);
                break;

            case 2:
                this.portrait = ImageCache2.createImage("/res/load/ben");
                this.titleImage = ImageCache2.createImage("/res/load/queen");
                this.targetX = (byte) (GameCanvas.screenWidth - this.portrait.getWidth() >> 1);
                break;
        }

        MusicPlayer.play("/mid/story.mid", -1);
    }

    public final void render(Graphics g)
    {
        for (int i = 0; i < this.tileCount; i++)
        {
            g.drawImage(this.background, i * this.tileWidth, 0, 0);
        }

        for (int i = 0; i < 5; i++)
        {
            this.actors[i].draw(g, this.xPositions[i], this.yPositions[i], this.frames[this.actors[i].getFrameIndex()]);
        }

        if (this.phase >= 0 && this.mode != 1)
        {
            // The clip starts at slideX, initially the screen centre, with width 2*clipWidth; each
            // frame its left edge moves 3 px left and it grows 6 px, so it opens evenly around the
            // centre until slideX reaches the centring targetX.
            g.setClip(this.slideX, GameCanvas.screenHeight / 3, this.clipWidth << 1, this.portrait.getHeight());

            if (this.slideX > this.targetX)
            {
                this.slideX -= 3;
                this.clipWidth += 3;
            }
            else
            {
                this.phase = 1;
            }

            // Anchor 17 is HCENTER|TOP, so the portrait is centred and only its clipped part
            // shows; it keeps being drawn in later phases too.
            g.drawImage(this.portrait, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight / 3, 17);
            TextLayout.resetClip(g);
        }

        if (this.phase == 1 && this.mode != 1)
        {
            // Phase 1 lasts a single render before becoming 2, which lets tick start scrolling.
            this.phase = 2;
        }

        if (this.phase == 2)
        {
            if (this.mode == 1 || this.mode == 2)
            {
                this.drawLines(g);
                return;
            }

            // In mode 0 the title image is centred 3 px below the portrait.
            g.drawImage(this.titleImage, GameCanvas.screenWidth - this.titleImage.getWidth() >> 1, (GameCanvas.screenHeight / 3) + this.portrait.getHeight() + 3, 0);
            this.drawLines(g);
        }
    }

    // A method called internally to draw the lines over the story.
    private void drawLines(final Graphics g)
    {
        TextLayout.drawOutlined(g, "跳过", GameCanvas.screenWidth - 2, GameCanvas.screenHeight - GameCanvas.fontHeight - 2, Graphics.RIGHT | Graphics.TOP, 0, 0xFFFFFF);
        int lineCount = this.lines.length;
        int textWidth;

        for (int i = 0; i < lineCount; i++)
        {
            textWidth = GameCanvas.screenHeight - (GameCanvas.fontHeight + 1) + ((GameCanvas.fontHeight + (GameCanvas.fontHeight >> 1)) * i) - this.scrollOffset;

            // Lines still below the bottom row are not drawn yet.
            if (textWidth > GameCanvas.screenHeight - (GameCanvas.fontHeight + 1))
            {
                continue;
            }

            // Lines that rise past the cutoff (one row from the top in mode 1, otherwise 10 px
            // above two thirds of the screen) are set to null so they stay hidden.
            if (this.mode == 1)
            {
                if (textWidth < GameCanvas.fontHeight + 1)
                {
                    this.lines[i] = null;
                    continue;
                }
            }
            else if (textWidth < ((GameCanvas.screenHeight / 3) << 1) - 10)
            {
                this.lines[i] = null;
                continue;
            }

            // Null entries, including ones cleared above, and empty strings are skipped.
            if (this.lines[i] == null || this.lines[i].equals(""))
            {
                continue;
            }

            g.drawString(this.lines[i], GameCanvas.screenWidth >> 1, textWidth, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public final void tick()
    {
        switch (this.phase)
        {
            case 2:
                int targetY = 0;

                if (this.mode == 1)
                {
                    targetY = 5;
                }
                else
                {
                    targetY = (GameCanvas.screenHeight / 3) << 1;
                }

                // This uses the same y formula as drawLines, applied to the last line; once that
                // line is above targetY, the story ends.
                if (GameCanvas.screenHeight - (GameCanvas.fontHeight + 1) + ((GameCanvas.fontHeight + (GameCanvas.fontHeight >> 1)) * (this.lines.length - 1)) - this.scrollOffset < targetY)
                {
                    this.goNext();
                }

                this.scrollOffset += 2;
                break;
        }
    }

    public final void onKeyPressed(int keyCode)
    {
        // Keys are ignored until scrolling has started, so the portrait reveal cannot be skipped.
        if (this.phase != 2)
        {
            return;
        }

        switch (keyCode)
        {
            case 8192:
                this.goNext();
            break;
        }
    }

    private void goNext()
    {
        if (this.parent == null)
        {
            SceneManager.replaceLayer(new MapScreen());
            return;
        }

        if (this.mode == 1)
        {
            // Mode 1 also sets the phase to 1 and stores 2 in pairValues[1] before opening the
            // map.
            GameState2.phase = 1;
            this.parent.getParty().pairValues[GameState2.phase] = 2;
            SceneManager.replaceLayer(new MapScreen(this.parent));
        }
        else
        {
            SceneManager.replaceLayer(new MapScreen(this.parent));
        }
    }
}
