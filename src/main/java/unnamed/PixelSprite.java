/*
 * Draws a small fixed bitmap one pixel at a time in one of four layouts chosen when the sprite is
 * built. Each draw call first turns a MIDP Graphics anchor into a top-left corner, using the
 * bitmap's size in the chosen layout, and then plots every opaque cell with the graphics colour
 * set to that cell's value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PixelSprite {
    /**
     * Colour grid of 9 rows by 7 columns, each entry an RGB value passed to setColor. A value of
     * -1 marks a transparent cell that draw skips. In orientation 0, rows map to y and columns map
     * to x.
     */
    private int[][] pixels = new int[][] {
            {-1, -1, -1, 611415, -1, -1, -1},
            {-1, -1, 1929837, 1149828, 611415, -1, -1},
            {-1, -1, 1929837, 1149828, 611415, -1, -1},
            {-1, -1, 1929837, 6403761, 611415, -1, -1},
            {-1, 1929837, 7331287, 6403761, 1149828, 611415, -1},
            {-1, 1929837, 7331287, 6403761, 1149828, 611415, -1},
            {1929837, 7331287, 6403761, 6403761, 6403761, 1149828, 611415},
            {1929837, 7331287, 7331287, 7331287, 6403761, 6403761, 611415},
            {1929837, 1929837, 1929837, 1929837, 1929837, 1929837, 1929837}
    };
    /**
     * 0 draws upright, 1 flipped top to bottom, 2 turned a quarter turn counterclockwise, and 3 is
     * layout 2 mirrored left to right. Any other value draws nothing.
     */
    private byte orientation;

    public PixelSprite(byte orientation) {
        this.orientation = orientation;
    }

    public final void draw(Graphics g, int baseX, int baseY, int anchor) {
        int x = baseX;
        int y = baseY;
        if (orientation == 0) {
            // Anchors are Graphics bit flags: 33 bottom-centre, 36 bottom-left, 40 bottom-right,
            // 17 top-centre, 3 centre, 6 left-middle, 10 right-middle, 24 top-right. Any other
            // value, such as top-left, keeps (baseX, baseY) as the corner. For example, anchor 33
            // gives x = baseX - 3 (7 >> 1) and y = baseY - 9.
            switch (anchor) {
            case 33:
                x = baseX - (pixels[0].length >> 1);
                y = baseY - pixels.length;
                break;
            case 36:
                y = baseY - pixels.length;
                break;
            case 40:
                x = baseX - pixels[0].length;
                y = baseY - pixels.length;
                break;
            default:
                break;
            case 17:
                x = baseX - (pixels[0].length >> 1);
                break;
            case 3:
                x = baseX - (pixels[0].length >> 1);
                y = baseY - (pixels.length >> 1);
                break;
            case 6:
                y = baseY - (pixels.length >> 1);
                break;
            case 10:
                x = baseX - pixels[0].length;
                y = baseY - (pixels.length >> 1);
                break;
            case 24:
                x = baseX - pixels[0].length;
                break;
            }
            for (int row = 0; row < pixels.length; row++) {
                for (int col = 0; col < pixels[row].length; col++) {
                    if (pixels[row][col] != -1) {
                        g.setColor(pixels[row][col]);
                        // A line whose two end points are equal sets a single pixel in the current
                        // colour.
                        g.drawLine(x + col, y + row, x + col, y + row);
                    }
                }
            }

        } else if (orientation == 1) {
            // The offsets are the same as for orientation 0, because a vertical flip keeps the
            // 7-wide, 9-tall footprint.
            switch (anchor) {
            case 33:
                x = baseX - (pixels[0].length >> 1);
                y = baseY - pixels.length;
                break;
            case 36:
                y = baseY - pixels.length;
                break;
            case 40:
                x = baseX - pixels[0].length;
                y = baseY - pixels.length;
                break;
            default:
                break;
            case 17:
                x = baseX - (pixels[0].length >> 1);
                break;
            case 3:
                x = baseX - (pixels[0].length >> 1);
                y = baseY - (pixels.length >> 1);
                break;
            case 6:
                y = baseY - (pixels.length >> 1);
                break;
            case 10:
                x = baseX - pixels[0].length;
                y = baseY - (pixels.length >> 1);
                break;
            case 24:
                x = baseX - pixels[0].length;
                break;
            }
            for (int row = pixels.length - 1; row >= 0; row--) {
                for (int col = 0; col < pixels[row].length; col++) {
                    if (pixels[row][col] != -1) {
                        g.setColor(pixels[row][col]);
                        // Row r is drawn at y + (8 - r), so the grid's bottom row lands on top;
                        // the reversed loop order does not change what is drawn.
                        g.drawLine(x + col, y + (pixels.length - 1 - row), x + col, y + (pixels.length - 1 - row));
                    }
                }
            }
        } else if (orientation == 2) {
            // Turned layouts are 9 wide and 7 tall, so width and height swap in the offsets. For
            // anchor 33, x = baseX - 4 and y = baseY - 7.
            switch (anchor) {
            case 33:
                x = baseX - (pixels.length >> 1);
                y = baseY - pixels[0].length;
                break;
            case 36:
                y = baseY - pixels[0].length;
                break;
            case 40:
                x = baseX - pixels.length;
                y = baseY - pixels[0].length;
                break;
            default:
                break;
            case 17:
                x = baseX - (pixels.length >> 1);
                break;
            case 3:
                x = baseX - (pixels.length >> 1);
                y = baseY - (pixels[0].length >> 1);
                break;
            case 6:
                y = baseY - (pixels[0].length >> 1);
                break;
            case 10:
                x = baseX - pixels.length;
                y = baseY - (pixels[0].length >> 1);
                break;
            case 24:
                x = baseX - pixels.length;
                break;
            }
            for (int i = pixels[0].length - 1; i >= 0; i--) {
                for (int j = 0; j < pixels.length; j++) {
                    if (pixels[j][i] != -1) {
                        g.setColor(pixels[j][i]);
                        // Cell [row][col] goes to (x + row, y + 6 - col), so the grid's top-right
                        // cell lands at the top-left and its top-left cell at the bottom-left.
                        g.drawLine(x + j, y + (pixels[0].length - 1 - i), x + j, y + (pixels[0].length - 1 - i));
                    }
                }
            }
        } else if (orientation == 3) {
            switch (anchor) {
            case 33:
                x = baseX - (pixels.length >> 1);
                y = baseY - pixels[0].length;
                break;
            case 36:
                y = baseY - pixels[0].length;
                break;
            case 40:
                x = baseX - pixels.length;
                y = baseY - pixels[0].length;
                break;
            default:
                break;
            case 17:
                x = baseX - (pixels.length >> 1);
                break;
            case 3:
                x = baseX - (pixels.length >> 1);
                y = baseY - (pixels[0].length >> 1);
                break;
            case 6:
                y = baseY - (pixels[0].length >> 1);
                break;
            case 10:
                x = baseX - pixels.length;
                y = baseY - (pixels[0].length >> 1);
                break;
            case 24:
                x = baseX - pixels.length;
                break;
            }
            for (int row = pixels[0].length - 1; row >= 0; row--) {
                for (int col = pixels.length - 1; col >= 0; col--) {
                    if (pixels[col][row] != -1) {
                        g.setColor(pixels[col][row]);
                        // Cell [row][col] goes to (x + 8 - row, y + 6 - col), the placement of
                        // orientation 2 mirrored left to right, so the grid's top-left cell lands
                        // at the bottom-right.
                        g.drawLine(x + (pixels.length - 1 - col), y + (pixels[0].length - 1 - row), x + (pixels.length - 1 - col), y + (pixels[0].length - 1 - row));
                    }
                }
            }
        }
    }
}
