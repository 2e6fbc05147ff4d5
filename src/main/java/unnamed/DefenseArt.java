/*
 * Loads one battle image through ImageCache2 in the constructor and keeps it in image; list starts
 * as an empty Vector.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class DefenseArt
{
	Vector list = new Vector();
	Image image;

    public DefenseArt()
    {
        String[] defenseImages;
        ImageCache2.loadImages(defenseImages = new String[] { "/res/battle/def/4" });
        this.image = ImageCache2.getImage(defenseImages[0]);
    }
}
