/*
 * Places a map image loaded from /res/map/ on a 16-pixel tile grid.
 */
package unnamed;

public final class MapLayer extends AnimatedSprite2 {
    public MapLayer(int i) {
        this.image = ImageCache2.createImage(new StringBuffer().append("/res/map/").append(i).toString());
        setSizeFromImage(this.image);
    }

    /**
     * Centers the image on tile column i and rests its bottom on row j's lower edge: i = 2, j = 3,
     * width 40 and height 50 give posX 20 and posY 14.
     */
    public final void setTilePosition(int i, int j) {
        this.posX = (i << 4) + 8 - (this.width >> 1);
        this.posY = ((j + 1) << 4) - this.height;
    }

    public final int getBottomEdge()
    {
        return getBottom() - 3;
    }

    public final int[] getOutline() {
        int[] outline = {
                this.posX + (this.width >> 1) - 8, this.posY + this.height - 16, this.posX + (this.width >> 1) + 8, this.posY + this.height
        };
        return outline;
    }
}
