/*
 * Draws either one fixed item image or a list of icon-and-text rows, chosen by the type given at
 * construction; type 2 loads an icon strip that drawItem shows one frame at a time through a clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemIcon
{
    private Image icon;
    private byte spacing;
    private byte type;

    public ItemIcon(final int type)
    {
        this.spacing = 17;

        if (type == 1)
        {
            this.icon = ImageCache2.createImage("/res/item/s0");
        }
        else if (type == 2)
        {
            ImageCache2.createImage("/res/part/ib");
            this.icon = ImageCache2.createImage("/res/item/icon");
        }

        this.type = (byte) type;
    }

    public final void drawItem(final Graphics g, int offsetX, int offsetY, int itemCount, final String[] items)
    {
        // Both types draw 50 px to the right of the given x.
        offsetX += 50;

        switch (this.type)
        {
            case 1:
                g.drawImage(this.icon, offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
                break;

            case 2:
                for (int i = 0; i < itemCount; i++)
                {
                    // The clip is reset before each string so the previous row's 15x15 icon clip
                    // does not cut off the text.
                    TextLayout.resetClip(g);
                    // items is read in pairs from index 1: items[1+2i] is the strip frame and
                    // items[2+2i] the text, and row i sits i*(spacing+2) = 19i px lower, so row 1
                    // uses items[3] and items[4] at y+19.
                    g.drawString(items[2 + (i << 1)], offsetX + this.spacing + 2, offsetY + (i * (this.spacing + 2)) + 2, Graphics.LEFT | Graphics.TOP);
                    g.setClip(offsetX, offsetY + (i * (this.spacing + 2)) + 3, 15, 15);
                    // Shifting the strip left by frame*15 puts that frame under the clip; for
                    // example, frame 3 is drawn at x+1-45.
                    g.drawImage(this.icon, (offsetX + 1) - (Integer.parseInt(items[1 + (i << 1)]) * 15), offsetY + (i * (this.spacing + 2)) + 4, 0);
                }

                TextLayout.resetClip(g);
                break;
        }
    }
}
