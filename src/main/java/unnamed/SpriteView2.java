package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteView2 {
    private int spriteId;
    private AnimatedSprite2 source;
    private int posX;
    private int posY;
    int[] parts;


    public SpriteView2(final AnimatedSprite2 source) {
        this.source = source;
        // Id and position are read once here; later changes in source are not seen.
        this.spriteId = source.getBottomEdge();
        this.posX = source.posX;
        this.posY = source.posY;
        // getParts hands out this same array reference.
        this.parts = this.source.getOutline();
    }


    /**
     * Paints this sprite view onto the graphics buffer
     * at the camera-relative position.
     */
    public final void draw(final Graphics g, final int x, final int y) {
        // paint the sprite at its stored position minus camera
        this.source.paint(g, this.posX - x, this.posY - y);
    }

    /**
     * Returns the value read from the source sprite on construction.
     */
    public final int getSpriteId() {
        return this.spriteId;
    }

    /**
     * Returns the rate of the source animated sprite.
     */
    public final short getFlag() {
        return this.source.rate;
    }

    /**
     * Returns the key of the source animated sprite.
     */
    public final String getName() {
        return this.source.key;
    }

    /**
     * Returns the parts array associated with this sprite.
     */
    public final int[] getParts() {
        return this.parts;
    }
}
