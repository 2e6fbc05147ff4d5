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
            graphics.drawString(null, maxHp, maxMp, 3);
        }

        else
        {
            graphics.drawImage(image, maxHp, maxMp, 3);
        }
    }
}
