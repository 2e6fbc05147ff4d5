/*
 * An image-backed entity that keeps its coordinates in the inherited maxHp and maxMp fields,
 * truncated to short, and fetches its image from ImageCache2 by path after loading it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageSprite extends EntityStats {
    boolean ready;
    Image image;
    int slot;

    public ImageSprite(String path, int x, int y) {
        this.maxHp = (short)x;
        this.maxMp = (short)y;
        this.ready = true;
        ImageCache2.loadImage(path);
        this.image = ImageCache2.getImage(path);
    }
}
