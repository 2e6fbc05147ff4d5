package unnamed;

import javax.microedition.lcdui.Image;

public final class FontHolder {
    Image font;
    Image partImage;
    int offsetX;
    int offsetY;

    public FontHolder(int fontId, int offsetX, int offsetY) {
        ImageCache.loadImage(new StringBuffer("/res/rfont/").append(fontId).toString());
        this.font = ImageCache.getImage("/res/rfont/" + fontId);
        ImageCache.loadImage("/res/part/yf");
        this.partImage = ImageCache.getImage("/res/part/yf");
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        final String[] paths = {
            "/res/part/9G",
            "/res/part/9GT",
            "/res/part/0",
            "/res/part/2"
        };
        ResourceLoader.loadImages(paths);

    }


}
