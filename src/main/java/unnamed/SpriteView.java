package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteView extends Sprite
{
    private Image image;

    public final void setImage(final Image image)
    {
        this.image = image;
    }

    public final void draw(final Graphics graphics, final int frame)
    {
        if (image == null)
        {
            graphics.drawString(null, drawX, drawY, 3);
        }

        else
        {
            graphics.drawImage(image, drawX, drawY, 3);
        }
    }
}
