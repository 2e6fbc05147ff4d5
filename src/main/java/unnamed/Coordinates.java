/*
 * Holds a position (x, y, z), an extra w value and an angle, and exposes them through getters
 * whose names differ from the fields: getCount returns x, getLimit returns y and getIndex returns
 * the angle. moveY and moveYBack change only y.
 */
package unnamed;

public final class Coordinates implements Metrics {
    private int x;
    private int y;
    private int z;
    private int w;
    private int angle;

    // the fourth argument is not used; w always starts at 0
    public final void init(final int x, final int y, final int z, final int w, final int degree) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = 0;
        this.angle = degree;
    }

    public final void moveY(final int dy) {
        this.y += dy;
    }

    public final void moveYBack(final int dy) {
        this.y -= dy;
    }

    public final int getCount() {
        return this.x;
    }

    public final int getIndex() {
        return this.angle;
    }

    public final int getLimit() {
        return this.y;
    }

    public final int getZ() {
        return this.z;
    }

    public final int getW() {
        return this.w;
    }

    /**
     * setW is the only way to give w a value other than the 0 that init sets.
     */
    public final void setW(final int w) {
        this.w = w;
    }
}
