/*
 * Holds map size and camera position for a tile layout of 16-pixel tiles, and for maps numbered
 * above 28 it draws room walls and decorations. The constructor derives map size, view size,
 * visible tile counts and, for those maps, a centring offset and the number of wall pieces.
 * centerOn moves the camera so a point sits mid-view, clamped to the map, and render draws every
 * piece at its map position minus cameraX and cameraY. Images are loaded through ImageCache2 by
 * path and reloaded in render if the cache reports empty.
 */
package unnamed;

import engineModule.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView {
    private String[] roomImagePaths;
    private String[] trImagePaths;
    private String[] tImagePaths;

    public MapView(Image image, int[][] layout) {
        this.roomImagePaths = new String[]{"/res/room/muce", "/res/room/muheng", "/res/room/mulian"};
        this.trImagePaths = new String[]{"/res/room/tr1", "/res/room/tr2", "/res/room/tr3", "/res/room/tr4"};
        this.tImagePaths = new String[]{"/res/room/t1", "/res/room/t2", "/res/room/t3"};
        // Rows come from the outer array and columns from the first row, so layout must have at
        // least one row and rows are assumed to share its length.
        this.mapCols = layout[0].length;
        this.mapRows = layout.length;
        this.tileWidth = 16;
        this.tileHeight = 16;
        this.mapHeight = this.mapRows * this.tileHeight;
        this.mapWidth = this.mapCols * this.tileWidth;
        if (MapData.currentMap > 28) {
            // Centres the map on screen (layout size times 16 via the shift), clamped at 0 when
            // the map is larger than the screen; for other maps both offsets keep their default of
            // 0.
            this.offsetX = (GameCanvas.screenWidth - (layout[0].length << 4)) >> 1;
            this.offsetY = (GameCanvas.screenHeight - (layout.length << 4)) >> 1;
            if (this.offsetX < 0) {
                this.offsetX = 0;
            }
            if (this.offsetY < 0) {
                this.offsetY = 0;
            }
        }
        this.viewWidth = GameCanvas.screenWidth;
        this.viewHeight = GameCanvas.screenHeight;
        // On turn 5 the view is 115 pixels tall, which changes the visible row count and vertical
        // camera limits.
        if (GameState2.turn == 5) {
            this.viewHeight = 115;
        }
        // Rounds up, since a partly visible tile still needs drawing: 240/16 gives 15, but 250/16
        // gives 15 with remainder 10, so 16; then caps at the map's column count.
        this.maxVisibleCols = this.viewWidth / this.tileWidth;
        if (this.viewWidth % this.tileWidth != 0) {
            this.maxVisibleCols++;
        }
        if (this.maxVisibleCols > this.mapCols) {
            this.maxVisibleCols = this.mapCols;
        }
        this.maxVisibleRows = this.viewHeight / this.tileHeight;
        if (this.viewHeight % this.tileHeight != 0) {
            this.maxVisibleRows++;
        }
        if (this.maxVisibleRows > this.mapRows) {
            this.maxVisibleRows = this.mapRows;
        }
        if (MapData.currentMap <= 10 || (MapData.currentMap >= 13 && MapData.currentMap <= 15) || (MapData.currentMap >= 18 && MapData.currentMap <= 20) || (MapData.currentMap >= 22 && MapData.currentMap <= 23)) {
            image.getWidth();
        }
        if (MapData.currentMap > 28) {
            ImageCache2.loadImages(this.roomImagePaths);
            ImageCache2.loadImages(this.trImagePaths);
            ImageCache2.loadImages(this.tImagePaths);
            // One wall piece per 32 pixels after the first 32, at least 4: a 320-wide map gives
            // 288/32+1 = 10, a 96-wide map gives 3 raised to 4.
            this.tileDrawCount = (byte) (((this.mapWidth - 32) / 32) + 1);
            if (this.tileDrawCount < 4) {
                this.tileDrawCount = 4;
            }
        }
    }

    public final void render(Graphics graphics) {
        if (MapData.currentMap > 28) {
            // Reloads the same three image sets if the cache has been emptied since construction.
            if (ImageCache2.isCacheEmpty()) {
                ImageCache2.loadImages(this.roomImagePaths);
                ImageCache2.loadImages(this.trImagePaths);
                ImageCache2.loadImages(this.tImagePaths);
            }
            for (int i = 0; i < this.tileDrawCount; i++) {
                // The first four iterations also place side-wall pieces 48 pixels apart from y =
                // -24, on the left edge and at mapWidth; each iteration adds a top piece at 16 +
                // 32*i, so i = 2 gives x 80.
                if (i < 4) {
                    ImageCache2.drawFrame(graphics, ImageCache2.getImage(this.roomImagePaths[0]), 0 - this.cameraX, (i * 48) + -24 - this.cameraY, 0, 1, 24, 0);
                    ImageCache2.drawFrame(graphics, ImageCache2.getImage(this.roomImagePaths[0]), this.mapWidth - this.cameraX, (i * 48) + -24 - this.cameraY, 0, 1, 20, 1);
                }
                ImageCache2.drawFrame(graphics, ImageCache2.getImage(this.roomImagePaths[1]), (-this.cameraX) + 16 + (i << 5), -this.cameraY, 0, 1, 36, 0);
            }
            // Corner pieces at both top corners are drawn after the walls so they overlap them.
            ImageCache2.drawFrame(graphics, ImageCache2.getImage(this.roomImagePaths[2]), -this.cameraX, 0 - this.cameraY, 0, 1, 36, 0);
            ImageCache2.drawFrame(graphics, ImageCache2.getImage(this.roomImagePaths[2]), this.mapWidth - this.cameraX, 0 - this.cameraY, 0, 1, 40, 1);
            // Per-room decoration positions and image indices
            if (MapData.currentMap == 30) {
                short[] trX = {68, 11, 141, -27, 173};
                short[] trY = {-4, -25, -15, 47, 2};
                byte[] trFrames = new byte[5];
                trFrames[1] = 1;
                trFrames[2] = 1;
                trFrames[3] = 2;
                trFrames[4] = 3;
                short[] tX = {-33, 10, 50, 70, 177, 65, 56};
                short[] tY = {53, -18, -13, 1, 6, 8, -16};
                short[] tFrames = new short[7];
                tFrames[5] = 1;
                tFrames[6] = 2;
                // Loops from the last entry down, so lower-numbered pieces are drawn later and
                // cover higher-numbered ones; tr pieces exist only for the first five indices.
                for (int index = tX.length - 1; index >= 0; index--) {
                    if (index <= 4) {
                        ImageCache2.drawFrame(graphics, ImageCache2.getImage(this.trImagePaths[trFrames[index]]), trX[index] - this.cameraX, trY[index] - this.cameraY, 0, 1, 20, 0);
                    }
                    if (index == 3 || index == 4) {
                        ImageCache2.drawFrame(graphics, ImageCache2.getImage(this.tImagePaths[tFrames[index]]), tX[index] - this.cameraX, tY[index] - this.cameraY, 0, 1, 20, 1);
                    } else {
                        ImageCache2.drawFrame(graphics, ImageCache2.getImage(this.tImagePaths[tFrames[index]]), tX[index] - this.cameraX, tY[index] - this.cameraY, 0, 1, 20, 0);
                    }
                }
            } else if (MapData.currentMap == 29) {
                // tX is built as zeros plus assigned entries, so entry 0 sits at map x 0.
                short[] trX = {111, 11, 158};
                short[] trY = {4, -6, -1};
                byte[] trFrames = new byte[3];
                trFrames[1] = 1;
                trFrames[2] = 2;
                short[] tX = new short[5];
                tX[1] = 9;
                tX[2] = 157;
                tX[3] = 114;
                tX[4] = 9;
                short[] tY = {-9, -18, 11, 2, -10};
                short[] tFrames = new short[5];
                tFrames[3] = 1;
                tFrames[4] = 2;
                // The loop runs over the five t entries while trX has three, so tr pieces are
                // drawn only for indices up to 2.
                for (int index = tY.length - 1; index >= 0; index--) {
                    if (index < 2) {
                        ImageCache2.drawFrame(graphics, ImageCache2.getImage(this.trImagePaths[trFrames[index]]), trX[index] - this.cameraX, trY[index] - this.cameraY, 0, 1, 20, 0);
                    } else if (index == 2) {
                        ImageCache2.drawFrame(graphics, ImageCache2.getImage(this.trImagePaths[trFrames[index]]), trX[index] - this.cameraX, trY[index] - this.cameraY, 0, 0, 20, 1);
                    }
                    if (index == 3) {
                        ImageCache2.drawFrame(graphics, ImageCache2.getImage(this.tImagePaths[tFrames[index]]), tX[index] - this.cameraX, tY[index] - this.cameraY, 0, 1, 20, 1);
                    } else {
                        ImageCache2.drawFrame(graphics, ImageCache2.getImage(this.tImagePaths[tFrames[index]]), tX[index] - this.cameraX, tY[index] - this.cameraY, 0, 1, 20, 0);
                    }
                }
            } else if (MapData.currentMap == 31) {
                short[] trX = {137, -27, 23};
                short[] trY = {-26, -46, -22};
                byte[] trFrames = {1, 2, 3};
                short[] tX = {41, 145, 35, 107, 112};
                short[] tY = {-15, -19, -12, -20, -12};
                short[] tFrames = new short[5];
                tFrames[2] = 1;
                tFrames[3] = 1;
                tFrames[4] = 2;
                for (int index = tY.length - 1; index >= 0; index--) {
                    if (index == 0) {
                        ImageCache2.drawFrame(graphics, ImageCache2.getImage(this.trImagePaths[trFrames[index]]), trX[index] - this.cameraX, trY[index] - this.cameraY, 0, 0, 20, 1);
                    } else if (index < 2) {
                        ImageCache2.drawFrame(graphics, ImageCache2.getImage(this.trImagePaths[trFrames[index]]), trX[index] - this.cameraX, trY[index] - this.cameraY, 0, 1, 20, 0);
                    }
                    ImageCache2.drawFrame(graphics, ImageCache2.getImage(this.tImagePaths[tFrames[index]]), tX[index] - this.cameraX, tY[index] - this.cameraY, 0, 1, 20, 0);
                }
            } else if (MapData.currentMap == 32) {
                // This room's loop covers five t pieces and four tr pieces, then adds two more
                // side-wall pieces lower down at map y 136.
                short[] trX = {11, 57, 25, 141};
                short[] trY = {-5, -25, -22, 93};
                byte[] trFrames = new byte[4];
                trFrames[1] = 2;
                trFrames[2] = 3;
                trFrames[3] = 3;
                short[] tX = {52, 15, 71, 145, 65};
                short[] tY = {-20, 4, -17, 99, -12};
                short[] tFrames = new short[5];
                tFrames[1] = 1;
                tFrames[2] = 1;
                tFrames[3] = 1;
                tFrames[4] = 2;
                for (int index = tY.length - 1; index >= 0; index--) {
                    if (index < 4) {
                        ImageCache2.drawFrame(graphics, ImageCache2.getImage(this.trImagePaths[trFrames[index]]), trX[index] - this.cameraX, trY[index] - this.cameraY, 0, 1, 20, 0);
                    }
                    ImageCache2.drawFrame(graphics, ImageCache2.getImage(this.tImagePaths[tFrames[index]]), tX[index] - this.cameraX, tY[index] - this.cameraY, 0, 1, 20, 0);
                }
                ImageCache2.drawFrame(graphics, ImageCache2.getImage(this.roomImagePaths[0]), 0 - this.cameraX, (120 - this.cameraY) + 16, 0, 1, 24, 0);
                ImageCache2.drawFrame(graphics, ImageCache2.getImage(this.roomImagePaths[0]), this.mapWidth - this.cameraX, (120 - this.cameraY) + 16, 0, 1, 20, 1);
            }
            // Resets the clip to the whole screen so later drawing is not limited to any clip left
            // in place.
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    public final void centerOn(int i, int i2) {
        // Centres only on an axis where the map is larger than the view; otherwise that camera
        // coordinate keeps its previous value.
        if (this.mapWidth - this.viewWidth > 0) {
            this.cameraX = i - (this.viewWidth >> 1);
        }
        if (this.mapHeight - this.viewHeight > 0) {
            this.cameraY = i2 - (this.viewHeight >> 1);
        }
        // Clamps to 0 .. mapWidth-viewWidth: with mapWidth 480 and viewWidth 240, x 50 gives -70
        // then 0, and x 400 gives 280 then 240.
        if (this.cameraX < 0) {
            this.cameraX = 0;
        }
        if (this.cameraY < 0) {
            this.cameraY = 0;
        }
        if (this.mapWidth - this.viewWidth > 0 && this.cameraX > this.mapWidth - this.viewWidth) {
            this.cameraX = this.mapWidth - this.viewWidth;
        }
        if (this.mapHeight - this.viewHeight > 0 && this.cameraY > this.mapHeight - this.viewHeight) {
            this.cameraY = this.mapHeight - this.viewHeight;
        }
    }

    public final int getX() {
        return this.cameraX;
    }

    public final int getY() {
        return this.cameraY;
    }

    public int mapRows;
    public int mapWidth;
    public int mapHeight;
    public int mapCols;
    public int viewWidth;
    public int viewHeight;
    public int maxVisibleCols;
    public int maxVisibleRows;
    /**
     * Camera position in map pixels, subtracted from every map coordinate in render to get screen
     * coordinates.
     */
    int cameraX;
    int cameraY;
    private int tileWidth;
    private int tileHeight;
    byte reserved1;
    byte reserved2;
    byte reserved3;
    byte reserved4;
    /**
     * Screen offset that centres the map, set only for maps above 28.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Number of top wall pieces render draws; also bounds the side-wall loop, which stops at four.
     */
    private byte tileDrawCount;
}
