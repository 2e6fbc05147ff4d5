/*
 * Shows the last entry of the party's effect list as a panel: name and rank name on the first row,
 * title on the second, then the description paged by TextLayout with a scroll thumb. Keys turn
 * pages or clear header.opening, and once the header has fully closed, tick pushes a null scene
 * and releases the images and references.
 */
package unnamed;

import engineModule.SceneManager;
import javax.microedition.lcdui.Graphics;

public final class ScrollTextScreen extends SkillPanel
{
    private String[] fontPaths2 = new String[]{"/res/bfont/0", "/res/bfont/32", "/res/bfont/26"};
    private PlayerStats game; // The game parent.

    public ScrollTextScreen(final PlayerStats game)
    {
        this.game = game;
        this.colCount = 5;
        this.panelHeight = (this.lineHeight + 2) * 7;
        this.minX = this.marginX + 10;
        // maxX serves as the top y of the text: the panel is centred vertically and the text
        // starts one row below its top.
        this.maxX = ((this.screenHeight - this.panelHeight) >> 1) + (this.lineHeight + 2);
        this.visibleCount = 5;
        this.labels = new String[]{"/res/rfont/7"};
        this.contentWidth = this.screenWidth - (this.marginX * 3);
        this.header = new SlidingPanel(ImageCache2.getImage(this.iconPaths[0]), ImageCache2.getImage(this.iconPaths[1]), this.marginX, this.contentWidth);
        this.scrollOffset = this.screenHeight - this.panelHeight >> 1;
        TextLayout.autoScroll = false;
    }

    public final void load()
    {
        this.background = ImageCache2.createImage("/res/rfont/0");
        ImageCache2.loadImages(this.labels);
        ImageCache2.loadImages(this.fontPaths2);
    }

    public final void drawOverlay(final Graphics g)
    {
        // 8464399 is 0x81280F, the same colour passed to drawPagedText.
        g.setColor(8464399);

        for (int i = 0; i < 2; i++)
        {
            switch (i)
            {
                case 0:
                    this.drawLabel(g, ImageCache2.getImage(this.fontPaths2[0]), this.game.getName(), this.minX, this.maxX + ((this.lineHeight + 3) * 0), 0, 0);
                    this.drawLabel(g, ImageCache2.getImage(this.fontPaths2[1]), this.game.getParty().effectAt(this.game.getParty().effectList().size() - 1).getRankName(), this.minX + (this.contentWidth >> 1) - 5, this.maxX + ((this.lineHeight + 3) * 0), 0, 0);
                    break;

                default:
                    this.drawLabel(g, ImageCache2.getImage(this.fontPaths2[2]), this.game.getParty().effectAt(this.game.getParty().effectList().size() - 1).getTitle(), this.minX, this.maxX + ((this.lineHeight + 3) * 1), 0, 0);
                    break;
            }
        }

        // The description area starts on row 2, two rows of lineHeight+3 below maxX, is 20 px
        // narrower than the content and stops 32 px above the panel bottom.
        TextLayout.drawPagedText(g, this.minX, this.maxX + ((this.lineHeight + 3) * 2), this.contentWidth - 20, this.panelHeight - 32 - ((this.lineHeight + 3) * 2), this.game.getParty().effectAt(this.game.getParty().effectList().size() - 1).getDescription(), 0x81280F);

        if (TextLayout.pageCount > 1)
        {
            // The pageCount>1 guard keeps pageCount-1 from being zero; thumb y is top +
            // track*pageIndex/(pageCount-1), so with a 60 px track, page index 1 of 3 gives top+30
            // and the last page reaches the track end.
            this.drawSidebar(g, this.marginX + this.contentWidth, this.maxX + ((this.lineHeight + 3) * 2), this.panelHeight - 40 - ((this.lineHeight + 3) * 2), this.maxX + ((this.lineHeight + 3) * 2) + (((this.panelHeight - 40 - ((this.lineHeight + 3) * 2)) * TextLayout.pageIndex) / (TextLayout.pageCount - 1)));
        }
    }

    final void drawSidebar(Graphics g, int x, int startY, int trackHeight, int thumbY)
    {
        g.setColor(8464399);
        g.fillRect(x - 18, startY, 3, trackHeight);
        // The thumb image sits 6 px left of the 3 px wide track and 6 px above thumbY.
        g.drawImage(ImageCache2.getImage(iconPaths[5]), x - 24, thumbY - 6, 0);
    }

    public final void tick()
    {
        switch (this.state)
        {
            case 0:
                // The header counts as closed only when it is not opening and openAmount is 0 or
                // below, so the close animation finishes before the scene is pushed and the images
                // are freed.
                if (!this.header.opening && this.header.openAmount <= 0)
                {
                    SceneManager.pushScene(null);
                    ImageCache2.clearImages();
                    this.background = null;
                    this.game = null;
                }
                
                break;
        }
    }

    public final void onKeyPressed(int keyCode)
    {
        // Codes 2 and 65536 go back a page and 128 and 131072 go forward, both clamped to
        // 0..pageCount-1; 8192 clears header.opening, which tick then waits on.
        switch (keyCode)
        {
            case 2:
            case 65536:
                if (TextLayout.pageIndex > 0)
                {
                    TextLayout.pageIndex--;
                }

                break;

            case 128:
            case 131072:
                if (TextLayout.pageIndex < TextLayout.pageCount - 1)
                {
                    TextLayout.pageIndex++;
                }

                break;

            case 8192:
                this.header.opening = false;
                break;
        }
    }
}
