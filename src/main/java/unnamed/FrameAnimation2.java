/*
 * Holds the setup of a frame animation on top of EntityStats: image names, frame sizes, a frame
 * index table and key offsets, plus a position, bounds, a repeat count and a looping flag. Each
 * constructor stores these either through initialize or inline, then reads the first frame from
 * frameTable.
 */
package unnamed;

import engineModule.GameCanvas;

final class FrameAnimation2 extends EntityStats {

    /**
     * Full-screen animation at the origin. repeatCount is zeroed before initialize so that a type
     * of 1 can raise it to 1, and looping is set true only after setup.
     */
    public FrameAnimation2(String[] imageNames, short col, short rom, byte time, int[] sizeInfo, int[][] frameIndexArray, int[] keyInfo) {
        this.looping = false;
        this.repeatCount = 0;
        initialize(imageNames, col, rom, time, sizeInfo, frameIndexArray, keyInfo);
        this.posX = 0;
        this.posY = 0;
        this.boundX = GameCanvas.screenWidth;
        this.boundY = GameCanvas.screenHeight;
        this.looping = true;
    }

    /**
     * The same setup inline but without a type, so hitTop keeps its prior value and repeatCount
     * comes straight from repeat.
     */
    public FrameAnimation2(String[] imageNames, short col, short rom, int[] sizeInfo, int[][] frameIndexArray, int[] keyInfo, int repeat) {
        this.ready = true;
        this.imageNames = imageNames;
            this.maxHp = col;
            this.maxMp = rom;
            this.ready = true;
            this.frameSizes = sizeInfo;
            this.tileX = (short)this.frameSizes[0];
            this.frameTable = frameIndexArray;
            this.frameOffsets = keyInfo;
            // rowIndex is still 0 here, so this reads row 0 at column speedStat.
            this.currentFrame = this.frameTable[this.rowIndex][this.speedStat];
        this.posX = 0;
        this.posY = 0;
        this.boundX = GameCanvas.screenWidth;
        this.boundY = GameCanvas.screenHeight;
        this.repeatCount = repeat;
        this.looping = true;
    }

    /**
     * Positioned animation with its own bounds. repeatCount is stored first, so initialize
     * replaces it with 1 when type is 1, and looping keeps its default of false.
     */
    public FrameAnimation2(String[] imageNames, short hp, short mp, byte type, int[] sizeInfo, int[][] frameIndexArray, int[] keyInfo, int posX, int posY, int rightBorder, int bottomBorder, int repeat) {
        this.posX = posX;
        this.posY = posY;
        this.boundX = rightBorder;
        this.boundY = bottomBorder;
        this.repeatCount = repeat;
        initialize(imageNames, hp, mp, type, sizeInfo, frameIndexArray, keyInfo);
    }

    /**
     * tileX takes frameSizes[0], so sizeInfo needs at least one entry, and frameTable needs a row
     * 0.
     */
    private void initialize(String[] imageNames, short hp, short mp, byte type, int[] sizeInfo, int[][] frameIndexArray, int[] keyInfo) {
        this.ready = true;
        this.imageNames = imageNames;
            this.maxHp = hp;
            this.maxMp = mp;
            this.hitTop = type;
            if (this.hitTop == 1) {
                this.repeatCount = 1;
            }
        this.ready = true;
        this.frameSizes = sizeInfo;
            this.tileX = (short)this.frameSizes[0];
            this.frameTable = frameIndexArray;
            this.frameOffsets = keyInfo;
            this.currentFrame = this.frameTable[this.rowIndex][this.speedStat];
    }

    boolean ready;
    int posX, boundX, posY, boundY, repeatCount;
    String[] imageNames;
    int currentFrame, frameCount, rowIndex;
    int[] frameSizes;
    int frameTable[][], frameOffsets[];
    boolean looping;
}
