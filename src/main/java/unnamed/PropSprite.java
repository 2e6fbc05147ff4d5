package unnamed;

// Static scenery object (ids 143, 167, 170, 173), image "/res/map/" + id, standing on its tile.
public final class PropSprite extends AnimatedSprite2 {
    public PropSprite(int id) {
        this.image = ImageCache2.createImage(new StringBuffer().append("/res/map/").append(id).toString());
        setSizeFromImage(this.image);
    }

    public final void setTilePosition(int column, int row) {
        this.posX = (column << 4) + 8 - (this.width >> 1);
        this.posY = ((row + 1) << 4) - this.height;
    }

    // 16x16 box at the prop's foot
    public final int[] getOutline() {
        return new int[]{this.posX + (this.width >> 1) - 8, this.posY + this.height - 16, this.posX + (this.width >> 1) + 8, this.posY + this.height};
    }
}
