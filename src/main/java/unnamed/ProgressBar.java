/*
 * An animated bar drawn from cached images. paint runs once per frame and eases value toward
 * target, moving faster when the gap is larger, while trailing follows value downward one unit per
 * frame. The two-image constructor uses mode 0, which draws the trailing image under the value
 * image through drawSegment. The path-list constructor uses mode 1, which draws images[0] as a
 * full frame and clips images[1] to the value as a percentage of fullWidth, offset by padX and
 * padY. Direction 0 treats the origin as the left edge; direction 1 treats it as the right edge,
 * with the fill anchored on the right.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar {
    private Image[] images;
    /**
     * Pixel width that 100 percent maps to in drawSegment; a width argument of 0 means the first
     * image's own width.
     */
    private int segmentWidth;
    private int direction;
    private int fullWidth;
    boolean dirty;
    private byte mode;
    private int padX;
    private int padY;
    private int target;
    private int value;
    int trailing;
    boolean changed;
    private int step;
    private int originX;
    private int originY;

    public ProgressBar(int x, int y, int direction, int initial, int width) {
        String[] paths = new String[]{"/res/part/hp1", "/res/part/hp2"};
        this.images = new Image[2];
        this.step = 0;
        ImageCache.loadImages(paths);
        this.images[0] = ImageCache.getImage(paths[0]);
        this.images[1] = ImageCache.getImage(paths[1]);
        this.initialize(x, y, direction, 0, width);
        if(width == 0) {
            this.fullWidth = this.images[0].getWidth();
        } else {
            this.fullWidth = width;
        }

    }

    private void initialize(int x, int y, int direction, int initial, int width) {
        this.value = initial;
        this.trailing = this.value;
        this.target = this.value;
        this.direction = direction;
        this.originX = x;
        this.originY = y;
        if(width == 0) {
            this.segmentWidth = this.images[0].getWidth();
        } else {
            this.segmentWidth = width;
        }

    }

    public ProgressBar(int x, int y, int direction, int initial, int width, String[] paths, int padX, int padY) {
        this.images = new Image[2];
        this.step = 0;
        this.images = new Image[paths.length];
        ImageCache.loadImages(paths);

        for(int i = 0; i < paths.length; ++i) {
            this.images[i] = ImageCache.getImage(paths[i]);
        }

        this.initialize(x, y, direction, initial, width);
        this.mode = 1;
        this.padX = padX;
        this.padY = padY;
        if(width == 0) {
            this.fullWidth = this.images[1].getWidth();
        } else {
            this.fullWidth = width;
        }

    }

    public final void paint(Graphics graphics) {
        // The step is gap / 10 + 2, capped at 5. For example, value 60 and target 100 give 6,
        // capped to 5; a gap of 5 gives 2.
        this.step = Math.abs(this.target - this.value) / 10 + 2;
        if(this.step >= 5) {
            this.step = 5;
        }

        if(this.step < 1) {
            if(this.value != this.target) {
                this.step = 1;
            } else {
                this.step = 0;
            }
        }

        // Trailing snaps up at once but falls only one unit per frame, so a drop leaves a lagging
        // trailing segment that shrinks over the following frames.
        if(this.trailing > this.value) {
            --this.trailing;
        } else {
            this.trailing = this.value;
        }

        // Downward moves are not clamped, so value can pass target by less than one step. For
        // example, 61 toward 60 becomes 59, and the next upward step clamps it back to 60.
        if(this.value > this.target) {
            this.value -= this.step;
        } else if(this.value < this.target) {
            this.value += this.step;
            if(this.value > this.target) {
                this.value = this.target;
            }
        }

        if(this.mode == 1) {
            int x = this.originX;
            int y = this.originY;
            int percent = this.value;
            int dir = this.direction;

            drawSegment(graphics, this.images[0], x, y, 100, dir);
            if(dir == 1) {
                // For direction 1, the origin is the right edge, so x moves left by the bar width
                // plus padding on both sides.
                x = x - this.fullWidth - (this.padX << 1);
            }

            int filled;
            // Filled pixels for the current percentage, capped at fullWidth + 2.
            if((filled = TextLayout.scaleValue(percent, 100, this.fullWidth)) > this.fullWidth + 2) {
                filled = this.fullWidth + 2;
            }

            if(dir == 0) {
                int inset = this.padX << 1;
                // When fullWidth equals the fill image's width, no padding inset is taken off the
                // clip.
                if(this.fullWidth == this.images[1].getWidth()) {
                    inset = 0;
                }

                graphics.setClip(x + this.padX, y + this.padY, filled - inset, this.images[1].getHeight());
            } else {
                int empty = TextLayout.scaleValue(100 - percent, 100, this.fullWidth);
                int inset = this.padX << 1;
                if(this.fullWidth == this.images[1].getWidth()) {
                    inset = 0;
                }

                // The empty part is measured from the left, so the visible fill is right-aligned
                // and shrinks toward the right.
                graphics.setClip(x + this.padX + empty + inset, y + this.padY, this.fullWidth - empty - inset, this.images[1].getHeight());
            }

            // The clip set above limits this full draw to the filled region.
            graphics.drawImage(this.images[1], x + this.padX, y + this.padY, 20);
        } else {
            drawSegment(graphics, this.images[1], this.originX, this.originY, this.trailing, this.direction);
            drawSegment(graphics, this.images[0], this.originX, this.originY, this.value, this.direction);
        }

    }

    /**
     * Unlike setPercent, this does not clamp the value, and it raises the changed flag.
     */
    public final void setTarget(int target) {
        this.target = target;
        this.changed = true;
    }

    public final void setPercent(int percent) {
        this.target = percent;
        if(this.target < 0) {
            this.target = 0;
        } else if(this.target > 100) {
            this.target = 100;
        }

    }

    public final void setOriginY(int originY) {
        this.originY = originY;
    }

    /**
     * Draws a 2 px end cap at the fill boundary, then the filled body. For direction 0, the cap is
     * the image's last 2 columns, placed so the image's right end sits at x + filled. For
     * direction 1, the cap is the image's first 2 columns at the left edge of the fill. Each final
     * draw is clipped to the body.
     */
    private void drawSegment(Graphics graphics, Image image, int x, int y, int percent, int dir) {
        if(dir == 1) {
            x -= image.getWidth();
        }

        int filled;
        if((filled = TextLayout.scaleValue(percent, 100, this.segmentWidth)) > this.segmentWidth) {
            filled = this.segmentWidth;
        }

        if(dir == 0) {
            graphics.setClip(x - 2 + filled, y, 2, image.getHeight());
            graphics.drawImage(image, x - (image.getWidth() - filled), y, 20);
            graphics.setClip(x, y, filled - 2, image.getHeight());
        } else {
            int offset;
            // The offset is the scaled empty width plus any extra image width beyond segmentWidth,
            // and it never goes below that extra width.
            if((offset = TextLayout.scaleValue(100 - percent, 100, this.segmentWidth) + image.getWidth() - this.segmentWidth) < image.getWidth() - this.segmentWidth) {
                offset = image.getWidth() - this.segmentWidth;
            }

            graphics.setClip(x + offset, y, 2, image.getHeight());
            graphics.drawImage(image, x + offset, y, 20);
            graphics.setClip(x + offset + 2, y, image.getWidth() - offset - 2, image.getHeight());
        }

        graphics.drawImage(image, x, y, 20);
    }
}
