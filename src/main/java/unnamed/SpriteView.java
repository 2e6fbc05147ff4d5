/*
 * Draws an entity at (maxHp, maxMp) using its assigned image, or a question-mark placeholder when
 * none is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteView extends EntityStats
{
    private Image image;
    short variant;

    public final void setImage(final Image image)
    {
        this.image = image;
    }

    public final void draw(final Graphics graphics, final int frame)
    {
        if (image == null)
        {
            graphics.drawString("?", maxHp, maxMp, Graphics.HCENTER | Graphics.BASELINE);
        }

        else
        {
            // Anchor 3 combines HCENTER and VCENTER, centring the image on the point.
            graphics.drawImage(image, maxHp, maxMp, 3);
        }
    }
}
