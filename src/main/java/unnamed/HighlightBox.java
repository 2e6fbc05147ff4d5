/*
 * Wraps one image as an AnimatedSprite2 whose frame table has four identical rows. paint clips the
 * drawing to a single cell and shifts the whole image by columnOffset and rowOffset, so only that
 * cell shows. computeBounds works out a strip along the bottom edge and caches its edges, which
 * getLeft, getTop and getOutline then return; they give zeros until computeBounds has run.
 * getPhase takes one bit of a time value, and which bit depends on the current sequence.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HighlightBox extends AnimatedSprite2 {
    public boolean visible;
    public boolean focused;
    private Image image2;
    private byte[][] cellTable;
    private int boundsLeft;
    private int boundsTop;
    private int boundsRight;
    private int boundsBottom;

    public HighlightBox(Image img, int type) {
        // Each of the four rows ends up as {0, 1, 0, 2}, because new byte arrays start zeroed.
        cellTable = new byte[4][];
        byte[] a1 = new byte[4];
        a1[1] = 1;
        a1[3] = 2;
        cellTable[0] = a1;
        a1 = new byte[4];
        a1[1] = 1;
        a1[3] = 2;
        cellTable[1] = a1;
        a1 = new byte[4];
        a1[1] = 1;
        a1[3] = 2;
        cellTable[2] = a1;
        a1 = new byte[4];
        a1[1] = 1;
        a1[3] = 2;
        cellTable[3] = a1;
        this.frames = this.cellTable;
        // Type 0 treats the image as a 3-column by 4-row grid, so a 96x128 image gives 32x32
        // cells. Type 1 uses the whole image, and any other type leaves the inherited width and
        // height unchanged.
        switch (type) {
            case 0:
                this.width = img.getWidth() / 3;
                this.height = img.getHeight() >> 2;
                break;
            case 1:
                this.width = img.getWidth();
                this.height = img.getHeight();
                break;
            default:
                break;
        }
        this.image2 = img;
    }

    public final void paint(Graphics g, int absX, int absY) {
        g.setColor(16711680);
        // The clip is left set after drawing, so later drawing on the same Graphics stays inside
        // this cell until something resets it.
        g.setClip(absX, absY, this.width, this.height);
        g.drawImage(this.image2, absX - this.columnOffset, absY - this.rowOffset, 20);
    }

    /**
     * Draws with no clip, so the whole image appears, shifted by the same offsets as paint.
     */
    public final void drawIcon(Graphics g, int xAdj, int yAdj) {
        g.drawImage(this.image2, xAdj - this.columnOffset, yAdj - this.rowOffset, 20);
    }

    /**
     * Adds a fixed 32 pixels whatever the real height is.
     */
    public final int getBottomEdge() {
        return this.posY + 32;
    }

    /**
     * Returns x, y, width, height for a strip 13 pixels tall, inset 3 pixels on each side. The
     * cached outline stores left, top, right, bottom instead. Example: posX 10, posY 20, width 40,
     * height 32 gives {13, 39, 34, 13} and an outline of 13, 39, 47, 52.
     */
    public final int[] computeBounds() {
        int[] res = new int[4];
        res[0] = this.posX + 3;
        res[1] = (this.posY + this.height) - 13;
        res[2] = this.width - 6;
        res[3] = 13;
        this.boundsLeft = res[0];
        this.boundsTop = (this.posY + this.height) - 13;
        this.boundsRight = this.boundsLeft + res[2];
        this.boundsBottom = this.posY + this.height;
        return res;
    }

    public final int getLeft() {
        return this.boundsLeft;
    }

    public final int getTop() {
        return this.boundsTop;
    }

    public int[] getOutline() {
        return new int[]{this.boundsLeft, this.boundsTop, this.boundsRight, this.boundsBottom};
    }

    public final int[] getBounds() {
        return new int[]{this.posX - this.interval, this.posY - this.interval, this.getRight() + (this.interval << 1), this.getBottom() + (this.interval << 1)};
    }

    /**
     * Sequences 0 to 3 read bits 2, 0, 1 and 3, and any other sequence gives 0. Example: time 5
     * (binary 101) in sequence 0 reads bit 2 and returns 1.
     */
    public final int getPhase(int time) {
        int result = 0;
        switch (this.sequence) {
            case 0:
                result = getBit(time, 2);
                break;
            case 1:
                result = getBit(time, 0);
                break;
            case 2:
                result = getBit(time, 1);
                break;
            case 3:
                result = getBit(time, 3);
                break;
            default:
                break;
        }
        return result;
    }

    private static int getBit(int value, int index) {
        // The shifted value is reduced with %, so for a negative input with an odd shifted value
        // the result is -1 rather than 1.
        short result = (short) ((value >> index) % 2);
        return result;
    }
}
