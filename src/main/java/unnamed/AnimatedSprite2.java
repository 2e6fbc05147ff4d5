/*
 * Holds a sprite's position, size and a sheet-based animation. The sheet image has one row per
 * sequence and one column per frame, and each cell is width by height pixels. setSequence picks
 * the row offset, setFrame maps a frame index through frames[sequence] to a column offset, and
 * advance steps frames on a countdown. paint clips to one cell and shifts the whole sheet so that
 * the cell lands at (x, y). Width and height must be set, for example by setSizeFromImage, before
 * setSequence or setFrame, because both offsets are computed from them at call time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite2 {
    byte sequence = 0;
    byte orientation = 0;
    String key;
    int interval;
    int delay;
    int posX;
    int posY;
    private byte countdown;
    short rate;
    /**
     * frames[s][i] is the sheet column shown for frame i of sequence s.
     */
    byte[][] frames;
    private byte frameIndex;
    private byte period;
    int width;
    int height;
    /**
     * Pixel offsets of the current cell inside the sheet; paint subtracts them from the draw
     * position.
     */
    int columnOffset;
    int rowOffset;
    Image image;

    public AnimatedSprite2() {
        this.interval = 4;
        this.period = 2;
    }

    public final byte getSequence() {
        return this.sequence;
    }

    public final void moveY(int dy) {
        this.posY += dy;
    }

    public final void moveX(int dx) {
        this.posX += dx;
    }

    public final void setDelay(int delay) {
        this.delay = delay;
    }

    public final int getDelay() {
        return this.delay;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getPosY() {
        return this.posY;
    }

    public final void setPosX(int posX) {
        this.posX = posX;
    }

    public final void setPosY(int posY) {
        this.posY = posY;
    }

    public final int getInterval() {
        return this.interval;
    }

    public final void setInterval(int interval) {
        this.interval = interval;
    }

    public final void setRate(int rate) {
        this.rate = (short)rate;
    }

    public final void setKey(int first, int second) {
        this.key = null;
        this.key = (new StringBuffer()).append(first).append(second).toString();
    }

    // aligns the sprite's bottom-right corner with the 16-pixel tile at (column, row)
    public void setTilePosition(int column, int row) {
        // The shift binds looser than the addition, so this is (column + 1) * 16; for example,
        // column 2 and width 24 give 48 - 24 = 24.
        this.posX = (column + 1 << 4) - this.width;
        this.posY = (row + 1 << 4) - this.height;
    }

    public final void setSizeFromImage(Image source) {
        this.width = source.getWidth();
        this.height = source.getHeight();
    }

    public final void advance() {
        // The countdown is post-decremented, so with period 2 the frame changes on the 2nd call
        // and then once every 4 calls (2, 1, 0, -1, then reset).
        if(this.countdown-- < 0) {
            this.countdown = this.period;
            // Wraps to frame 0 after the last entry of the current sequence's frame list.
            this.setFrame(this.frameIndex >= this.frames[this.sequence].length - 1?0:this.frameIndex + 1);
        }

    }

    public final void setOrientation(byte orientation) {
        this.orientation = orientation;
    }

    public final byte getOrientation() {
        return this.orientation;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getHalfWidth() {
        return this.width >> 1;
    }

    public final int getCenterX() {
        return this.posX + this.getHalfWidth();
    }

    public final void setFrame(int index) {
        this.frameIndex = (byte)index;
        // The column offset uses the width as it is now, so a later size change needs another
        // setFrame.
        this.columnOffset = this.frames[this.sequence][index] * this.width;
    }

    public final void setSequence(byte sequence) {
        // Passing the current sequence again does nothing and keeps the existing row offset.
        if(this.sequence != sequence) {
            this.sequence = sequence;
            this.rowOffset = this.sequence * this.height;
        }

    }

    public final int getRight() {
        return this.posX + this.width;
    }

    public final int getBottom() {
        return this.posY + this.height;
    }

    public int getBottomEdge() {
        return this.getBottom();
    }

    public void paint(Graphics graphics, int x, int y) {
        graphics.setClip(x, y, this.width, this.height);
        // Anchor 20 is TOP|LEFT; drawing the sheet shifted by both offsets puts the selected cell
        // under the clip.
        graphics.drawImage(this.image, x - this.columnOffset, y - this.rowOffset, 20);
    }

    public int[] getOutline() {
        return null;
    }

    /**
     * Returns {left, top, right, bottom}, where right and bottom are posX + width and posY +
     * height.
     */
    public int[] getBounds() {
        int[] bounds;
        (bounds = new int[4])[0] = this.posX;
        bounds[1] = this.posY;
        bounds[2] = this.getRight();
        bounds[3] = this.getBottom();
        return bounds;
    }
}
