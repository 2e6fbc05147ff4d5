/*
 * Base screen for skill-style panels: a row of selectable tiles under an animated header, plus
 * drawing helpers for labels, numbered slots, a sidebar marker and a scrolling title band. The
 * constructor fixes the layout constants, preloads the images listed in iconPaths and derives
 * tileCount from their width. render draws the header and, on frames where header.drawAnimated
 * returns false, the tiles, the selection blink and finally the drawOverlay hook. header, labels
 * and background are read but not assigned here, so they must be set before render runs. Most
 * images are drawn with anchor 36, BOTTOM | LEFT.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SkillPanel extends engineModule.Scene {

    Image background;
    byte panelWidth;
    byte rowHeight;
    byte iconSize;
    byte iconOffsetX;
    byte iconOffsetY;
    /**
     * Image cache keys, one per tile, drawn through ImageCache2.getImage rather than as text.
     */
    String[] labels;
    byte rowCount;
    byte colCount;
    byte spacing;
    int cursorX;
    int cursorY;
    int marginX;
    int screenWidth;
    int screenHeight;
    int halfWidth;
    int scrollOffset;
    int contentWidth;
    int minX;
    int maxX;
    byte state;
    SlidingPanel header;
    SlidingPanel topBar;
    SlidingPanel bottomBar;
    int panelHeight;
    PlayerStats battle;
    int pageCount;
    byte gap;
    byte lineHeight;
    byte titleHeight;
    byte innerGap;
    byte textHeight;
    String emptyLabel;
    byte selectedIndex;
    byte visibleCount;
    /**
     * Centre of the selected tile, refreshed by render each time it draws that tile.
     */
    int selectX;
    int selectY;
    int drawX;
    int drawY;
    int labelX;
    int labelY;
    /**
     * Pixel offset of the scrolling title text, advanced by 2 on each drawTitleScroll call.
     */
    short scrollPos;
    /**
     * Drives the selection blink in render; counts down each frame and rests at 0.
     */
    byte blinkTimer;
    byte charWidth;
    byte lineSpan;
    String[] fontPaths;
    String[] partPaths;
    String[] iconPaths;
    /**
     * Number of middle tiles in the title band, less one, since drawTitleScroll draws tileCount +
     * 1 of them.
     */
    private byte tileCount;
    private byte edgeWidth;
    private byte edgeHeight;
    boolean active;

    public SkillPanel() {
        marginX = 4;
        panelWidth = 55;
        rowHeight = 26;
        iconSize = 23;
        iconOffsetX = 10;
        iconOffsetY = 6;
        screenWidth = engineModule.GameCanvas.screenWidth;
        screenHeight = engineModule.GameCanvas.screenHeight;
        halfWidth = engineModule.GameCanvas.screenWidth >> 1;
        contentWidth = screenWidth - marginX * 3;
        gap = engineModule.GameCanvas.cjkCharWidth;
        lineHeight = engineModule.GameCanvas.fontHeight;
        titleHeight = 16;
        innerGap = 8;
        textHeight = 11;
        // Text shown in slot index 5 of drawSkillSlot when no number image is given.
        emptyLabel = "\u65e0";
        charWidth = engineModule.GameCanvas.cjkCharWidth;
        lineSpan = engineModule.GameCanvas.fontHeight;
        fontPaths = new String[] { "/res/bfont/1",
                                   "/res/bfont/14",
                                   "/res/bfont/12",
                                   "/res/bfont/13",
                                   "/res/part/water",
                                   "/res/part/ice",
                                   "/res/part/thunder",
                                   "/res/part/light",
                                   "/res/part/dark",
                                   "/res/bfont/29",
                                   "/res/part/fire" };
        partPaths = new String[] { "/res/part/num" };
        iconPaths = new String[] { "/res/part/9G",
                                   "/res/part/9GT",
                                   "/res/part/yf",
                                   "/res/part/bf",
                                   "/res/part/m",
                                   "/res/part/xia",
                                   "/res/part/0",
                                   "/res/part/2"
        };
        edgeWidth = 39;
        edgeHeight = 34;
        // Only the iconPaths images are preloaded here; fontPaths and partPaths are not loaded by
        // this class.
        ImageCache2.loadImages(iconPaths);
        // Centre of the first tile; panelHeight has not been assigned at this point, so it counts
        // as 0 in labelY.
        labelX =
                marginX + 2 + (panelWidth >> 1);
        labelY =
                (screenHeight + panelHeight >> 1) +
                        18 - (rowHeight >> 1);
        // How many cap-width tiles fit between two end caps, plus one: a 240-pixel screen and a
        // 40-pixel cap image give (240 - 80) / 40 + 1 = 5.
        tileCount =
                (byte) ((engineModule.GameCanvas.screenWidth -
                        (ImageCache2.getImage(iconPaths[6]).getWidth() << 1)) /
                        ImageCache2.getImage(iconPaths[6]).getWidth() +
                        1);
    }

    public final void render(Graphics graphics) {
        if (!header.drawAnimated(graphics, panelHeight, titleHeight)) {
            graphics.setColor(8464399);
            graphics.drawImage(ImageCache2.getImage(iconPaths[2]),
                               marginX + 2,
                               (screenHeight - panelHeight >> 1) + 8,
                               36);
            graphics.drawImage(background, marginX + 2 + (int) iconOffsetX,
                               (screenHeight -
                                      panelHeight >> 1) + 8 - (int) iconOffsetY,
                               36);
            Graphics gc = graphics;
            SkillPanel self = this;
            // Draws visibleCount + 1 tiles, so labels needs at least that many entries.
            for (int i = 0; i <= self.visibleCount; i++) {
                int offset = 0;
                // Column shifts: the last tile moves one column right unless visibleCount is 3, or
                // two columns when visibleCount is 1; with visibleCount 5 only tile 0 is drawn,
                // three columns right. Example with panelWidth 55 and visibleCount 2: tiles land
                // at x 6, 63 and, shifted, 6 + 3 * 57 = 177.
                if (i == self.visibleCount && i != 3) {
                    offset = 1;
                }
                if (i == self.visibleCount && self.visibleCount == 1) {
                    offset = 2;
                }
                if (i == 0 && self.visibleCount == 5) {
                    offset = 3;
                } else if (i == 1 && self.visibleCount == 5) {
                    break;
                }
                int x = self.marginX + 2
                        + (i + offset) * (self.panelWidth + 2);
                int y = (self.screenHeight + self.panelHeight >> 1) + 18;
                // The selected tile shows the highlighted image when blinkTimer is a non-negative
                // multiple of 4, and the timer counts down every frame until it rests at 0 on the
                // highlight. From 8 the tile shows highlight, three plain frames, highlight, three
                // plain frames, then a steady highlight; a negative timer shows the plain image.
                if (i == self.selectedIndex) {
                    self.selectX = x + (self.panelWidth >> 1);
                    self.selectY = y - (self.rowHeight >> 1);
                    if (self.blinkTimer >= 0
                            && self.blinkTimer % 4 == 0) {
                        gc.drawImage(ImageCache2.getImage
                                (self.iconPaths[3]), x, y, 36);
                        if (self.blinkTimer > 0) {
                            self.blinkTimer--;
                        }
                    } else {
                        gc.drawImage(ImageCache2.getImage
                                (self.iconPaths[2]), x, y, 36);
                        self.blinkTimer--;
                    }
                } else {
                    gc.drawImage(ImageCache2.getImage
                            (self.iconPaths[2]), x, y, 36);
                }
                // Each label sits iconOffsetX right of and iconOffsetY above its tile's anchor
                // point.
                gc.drawImage(ImageCache2.getImage(self.labels[i]),
                        x + self.iconOffsetX, y - self.iconOffsetY, 36);
            }
            drawOverlay(graphics);
        }
    }

    /**
     * Empty here; render calls it last, so an overriding subclass draws on top of the tiles.
     */
    void drawOverlay(Graphics graphics) {
    }

    /**
     * The cursor position persists between calls and is moved through TextLayout.approach toward
     * the requested point before the cursor image is drawn.
     */
    void drawCursor(Graphics graphics, int x, int y) {
        cursorX = TextLayout.approach(x, cursorX);
        cursorY = TextLayout.approach(y, cursorY);
        graphics.drawImage(ImageCache2.getImage(iconPaths[4]),
                cursorX, cursorY, 36);
    }

    /**
     * Text goes right of the icon after gap plus dx and is shifted down by half the height
     * difference between icon and font: a 20-pixel icon with a 12-pixel font puts the text 4
     * pixels lower. Both branches shift downward. Anchor 0 means TOP | LEFT.
     */
    final void drawLabel(Graphics graphics, Image icon, String text,
                         int x, int y, int dx, int dy) {
        graphics.drawImage(icon, x, y, 0);
        if (icon.getHeight() >= engineModule.GameCanvas.fontHeight) {
            graphics.drawString(text, icon.getWidth() + x + gap + dx,
                    y + dy + (icon.getHeight() -
                            engineModule.GameCanvas.fontHeight >> 1), 0);
        } else {
            graphics.drawString(text, icon.getWidth() + x + gap + dx,
                    y + dy + (engineModule.GameCanvas.fontHeight -
                            icon.getHeight() >> 1), 0);
        }
    }

    /**
     * Draws bg, then icon to its right after gap plus dx and one pixel lower.
     */
    final void drawIconLabel(Graphics graphics, Image bg, Image icon, int x,
                             int y, int dx, int dy) {
        graphics.drawImage(bg, x, y, 0);
        graphics.drawImage(icon, bg.getWidth() + x + gap + dx, y + 1, 0);
    }

    /**
     * Row size in pixels for n entries. Layout 0 uses ceil(n / 2) columns, at least 1, and a
     * column width that always ends up as 24: n = 5 with unit 10 gives 48 + 13 * 3 = 87. Layout 1
     * uses n columns, at least 1, with width 32 / n floored at 16: n = 1 with unit 10 gives 64 +
     * 13 = 77. Any other layout returns 0.
     */
    static int calcRowSize(int n, int unit, int layout) {
        if (layout == 0) {
            int cols;
            if (n == 1) {
                cols = 1;
            } else {
                cols = (n / 2) + (n % 2);
            }
            if (cols == 0) {
                cols = 1;
            }
            int colWidth = 24 / cols;
            if (colWidth < 24) {
                colWidth = 24;
            }
            return (colWidth * 2) + (unit + 3) * cols;
        } else if (layout == 1) {
            int perCol = n;
            if (n == 0) {
                perCol = 1;
            }
            int colWidth = 32 / perCol;
            if (colWidth < 16) {
                colWidth = 16;
            }
            return (colWidth * 2) + (unit + 3) * perCol;
        }
        return 0;
    }

    /**
     * Slots 0 to 4 draw digits from the num strip through TextLayout.drawDigits, plus the optional
     * icon four gaps past bg; slot 5 shows num inside a 15 by 15 clip, or emptyLabel when num is
     * null; higher indexes draw only bg.
     */
    final void drawSkillSlot(Graphics graphics, Image bg, Image num,
                             String text, int x, int y, int index,
                             int dx, Image icon) {
        graphics.drawImage(bg, x, y, 0);
        if (index < 5) {
            TextLayout.drawDigits(graphics, num,
                    x + bg.getWidth() + (int) gap + dx + innerGap,
                    y + 2, innerGap, textHeight, index, text);
            if (icon != null) {
                graphics.drawImage(icon,
                                   x + bg.getWidth() + ((int) gap << 2),
                                   y, 0);
            }
        }
        if (index == 5) {
            if (num != null) {
                graphics.setClip(x + bg.getWidth() + (int) gap,
                                 y, 15, 15);
                graphics.drawImage(num,
                                   x + bg.getWidth() + (int) gap + dx,
                                   y, 0);
                TextLayout.resetClip(graphics);
            } else {
                graphics.drawString(emptyLabel,
                                    x + bg.getWidth() + (int) gap + dx,
                                    y, 0);
            }
        }
    }

    /**
     * Draws a 3-pixel-wide bar at x width - 18, from top + 16 and height - 39 long, then the
     * marker image at x width - 24 with its top at anchor + 12; anchor here is a y coordinate, not
     * a Graphics anchor.
     */
    void drawSidebar(Graphics graphics, int width, int top, int height,
                     int anchor) {
        graphics.setColor(8464399);
        graphics.fillRect(width - 18, top + 16, 3, height - 39);
        graphics.drawImage(ImageCache2.getImage(iconPaths[5]),
                           width - 24, anchor + 12, 0);
    }

    /**
     * Draws the bottom band: a left cap at x -19, tileCount + 1 middle tiles every edgeWidth
     * pixels from x 20, and a right cap through ImageCache2.drawFrame, all bottom-anchored at
     * screenHeight.
     */
    final void drawTitleScroll(Graphics graphics, String text) {
        graphics.drawImage(ImageCache2.getImage(iconPaths[6]),
                           -19, screenHeight, 36);
        for (int i = tileCount; i >= 0; i--) {
            graphics.drawImage(ImageCache2.getImage(iconPaths[7]),
                               i * edgeWidth + 20, screenHeight, 36);
        }
        ImageCache2.drawFrame(graphics,
                              ImageCache2.getImage(iconPaths[6]),
                              screenWidth + 20, screenHeight, 0, 1, 40, 1);
        // Text is clipped to the band between the caps, edgeHeight tall at the bottom of the
        // screen.
        graphics.setClip(edgeWidth, screenHeight - edgeHeight,
                         screenWidth - (edgeWidth << 1), edgeHeight);
        int length = text.length();
        // Each character starts at half the screen minus edgeWidth minus scrollPos plus its index
        // times charWidth, and is drawn only while that x lies between edgeWidth and screenWidth -
        // edgeWidth; on a 240-pixel screen the first character starts at 81 and drifts left.
        for (int i = 0; i < length; i++) {
            int offset = (screenWidth >> 1) - edgeWidth
                    - (int) scrollPos + i * charWidth;
            if (offset >= edgeWidth
                    && offset <= screenWidth - edgeWidth) {
                graphics.drawChar(text.charAt(i),
                        offset, screenHeight - 7, 36);
            }
        }
        // scrollPos grows by 2 per call until the whole text has passed the window, then restarts
        // at 0: with charWidth 12, four characters and edgeWidth 39 on a 240-pixel screen the
        // limit is 48 + 162 = 210, reached after 105 calls.
        if ((int) scrollPos < charWidth * length
                + screenWidth - (edgeWidth << 1)) {
            scrollPos += 2;
        } else {
            scrollPos = 0;
        }
        TextLayout.resetClip(graphics);
    }
}
