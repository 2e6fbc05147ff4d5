/*
 * Loads images through ImageCache2 when constructed: a font image picked by fontId, the shared
 * "yf" part image, and four more part images that are loaded but not kept here.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FontHolder {
    Image font;
    Image partImage;
    int offsetX;
    int offsetY;

    public FontHolder(int fontId, int offsetX, int offsetY) {
        // Each path is loaded first and then fetched under the same string, so fontId 3 loads and
        // then gets "/res/rfont/3".
        ImageCache2.loadImage(new StringBuffer("/res/rfont/").append(fontId).toString());
        this.font = ImageCache2.getImage("/res/rfont/" + fontId);
        ImageCache2.loadImage("/res/part/yf");
        this.partImage = ImageCache2.getImage("/res/part/yf");
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        final String[] paths = {
            "/res/part/9G",
            "/res/part/9GT",
            "/res/part/0",
            "/res/part/2"
        };
        ImageCache2.loadImages(paths);

    }


}
