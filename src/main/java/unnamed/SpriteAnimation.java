/*
 * Loads a binary sprite description from a resource and draws the current frame of the current
 * sequence. The description has image regions, frames made of region placements, and sequences of
 * frame entries. load reads a header check, then the region table, the frame table and the
 * sequence table, and sets loaded only if every step succeeds and an image was given; otherwise
 * paint draws nothing. setSequence and nextFrame move the playhead, and paint looks up the frame
 * through currentFrameIndex. It then draws each main part from the shared image with
 * Graphics.drawRegion, skipping parts that lie outside the clip. A nonzero sequence transform
 * mirrors or rotates each part's offset around the draw point and merges it with the part's own
 * transform through TRANSFORMS.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimation {
    /**
     * Indexed as [partTransform][sequenceTransform], using the MIDP Sprite transform values 0 to
     * 7. Each row is a permutation of 0 to 7, and row 0 maps every value to itself.
     */
    private static int[][] TRANSFORMS;
    /**
     * Each row is laid out as [size, length, type, transform, entries...]. Type 1 stores two ints
     * per entry and any other type stores one.
     */
    private int[][] sequences;
    private int sequenceCount;
    /**
     * Each row is laid out as [size, numMain, numExtra, numPairs, four header ints], then four
     * ints per main part, four per extra part and two per pair. paint draws only the main parts,
     * each stored as region index, x offset, y offset, transform.
     */
    private int[][] frameParts;
    private int frameCount;
    /**
     * Each row holds srcX, srcY, width and height of a region in the image.
     */
    private int[][] regions;
    private int regionCount;
    private int currentSequence;
    private int currentFrame;
    private Image image;
    private boolean loaded;

    static {
        int[][] trans = new int[8][];
        int[] t0 = new int[8];
        t0[1] = 1;
        t0[2] = 2;
        t0[3] = 3;
        t0[4] = 4;
        t0[5] = 5;
        t0[6] = 6;
        t0[7] = 7;
        // Example: a part with TRANS_MIRROR (2) under a sequence with TRANS_ROT180 (3) is drawn
        // with TRANSFORMS[2][3] = 1, TRANS_MIRROR_ROT180.
        trans[0] = t0;
        int[] t1 = new int[8];
        t1[0] = 1;
        t1[2] = 3;
        t1[3] = 2;
        t1[4] = 5;
        t1[5] = 4;
        t1[6] = 7;
        t1[7] = 6;
        trans[1] = t1;
        int[] t2 = new int[8];
        t2[0] = 2;
        t2[1] = 3;
        t2[3] = 1;
        t2[4] = 6;
        t2[5] = 7;
        t2[6] = 4;
        t2[7] = 5;
        trans[2] = t2;
        int[] t3 = new int[8];
        t3[0] = 3;
        t3[1] = 2;
        t3[2] = 1;
        t3[4] = 7;
        t3[5] = 6;
        t3[6] = 5;
        t3[7] = 4;
        trans[3] = t3;
        int[] t4 = new int[8];
        t4[0] = 4;
        t4[1] = 6;
        t4[2] = 5;
        t4[3] = 7;
        t4[5] = 2;
        t4[6] = 1;
        t4[7] = 3;
        trans[4] = t4;
        int[] t5 = new int[8];
        t5[0] = 5;
        t5[1] = 7;
        t5[2] = 4;
        t5[3] = 6;
        t5[4] = 1;
        t5[5] = 3;
        t5[7] = 2;
        trans[5] = t5;
        int[] t6 = new int[8];
        t6[0] = 6;
        t6[1] = 4;
        t6[2] = 7;
        t6[3] = 5;
        t6[4] = 2;
        t6[6] = 3;
        t6[7] = 1;
        trans[6] = t6;
        int[] t7 = new int[8];
        t7[0] = 7;
        t7[1] = 5;
        t7[2] = 6;
        t7[3] = 4;
        t7[4] = 3;
        t7[5] = 1;
        t7[6] = 2;
        trans[7] = t7;
        TRANSFORMS = trans;
        int[][] corners = new int[8][];
        corners[0] = new int[]{6, 5, 2, 1};
        int[] corner1 = new int[4];
        corner1[0] = 7;
        corner1[1] = 4;
        corner1[2] = 3;
        corners[1] = corner1;
        int[] corner2 = new int[4];
        corner2[0] = 4;
        corner2[1] = 7;
        corner2[3] = 3;
        corners[2] = corner2;
        corners[3] = new int[]{5, 6, 1, 2};
        corners[4] = new int[]{1, 2, 5, 6};
        int[] corner5 = new int[4];
        corner5[1] = 3;
        corner5[2] = 4;
        corner5[3] = 7;
        corners[5] = corner5;
        int[] corner6 = new int[4];
        corner6[0] = 3;
        corner6[2] = 7;
        corner6[3] = 4;
        corners[6] = corner6;
        corners[7] = new int[]{2, 1, 6, 5};
    }

    public SpriteAnimation(String resPath, Image image) {
        this.load(resPath, image);
    }

    private void load(String path, Image image) {
        try {
            InputStream inputStream = getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(inputStream);
            // The stream must start with a fixed magic number, then version byte 33 and a byte of
            // 1. Any mismatch throws, the catch below prints it, and loaded stays false.
            if (dis.readInt() != 1397772888) {
                throw new Exception("invalid SpriteX format\n");
            }
            if (dis.readByte() != 33) {
                throw new Exception("version no matching\n");
            }
            if (dis.readByte() != 1) {
                throw new Exception("byte sequence error\n");
            }
            this.regionCount = dis.readInt();
            this.regions = new int[this.regionCount][4];
            for (int index = 0; index < this.regionCount; index++) {
                this.regions[index][0] = dis.readInt();
                this.regions[index][1] = dis.readInt();
                this.regions[index][2] = dis.readInt();
                this.regions[index][3] = dis.readInt();
            }
            this.frameCount = dis.readInt();
            this.frameParts = new int[this.frameCount][];
            for (int i = 0; i < this.frameCount; i++) {
                int numMain = dis.readInt();
                int numExtra = dis.readInt();
                int numPairs = dis.readInt();
                // Example: 2 main parts, 1 extra part and 3 pairs give 8 + 8 + 4 + 6 = 26 ints.
                int size = 8 + (numMain << 2) + (numExtra << 2) + (numPairs << 1);
                this.frameParts[i] = new int[size];
                this.frameParts[i][0] = size;
                this.frameParts[i][1] = numMain;
                this.frameParts[i][2] = numExtra;
                this.frameParts[i][3] = numPairs;
                this.frameParts[i][4] = dis.readInt();
                this.frameParts[i][5] = dis.readInt();
                this.frameParts[i][6] = dis.readInt();
                this.frameParts[i][7] = dis.readInt();
                int pos = 8;
                for (int j = 0; j < numMain; j++) {
                    this.frameParts[i][pos + 0] = dis.readInt();
                    this.frameParts[i][pos + 1] = dis.readInt();
                    this.frameParts[i][pos + 2] = dis.readInt();
                    this.frameParts[i][pos + 3] = dis.readInt();
                    pos += 4;
                }
                for (int j = 0; j < numExtra; j++) {
                    this.frameParts[i][pos + 0] = dis.readInt();
                    this.frameParts[i][pos + 1] = dis.readInt();
                    this.frameParts[i][pos + 2] = dis.readInt();
                    this.frameParts[i][pos + 3] = dis.readInt();
                    pos += 4;
                }
                for (int j = 0; j < numPairs; j++) {
                    this.frameParts[i][pos + 0] = dis.readInt();
                    this.frameParts[i][pos + 1] = dis.readInt();
                    pos += 2;
                }
            }
            this.sequenceCount = dis.readInt();
            this.sequences = new int[this.sequenceCount][];
            for (int k = 0; k < this.sequenceCount; k++) {
                int length = dis.readInt();
                byte type = dis.readByte();
                int size2;
                // Example: length 5 gives 14 ints for type 1 and 9 for any other type.
                if (type == 1) {
                    size2 = 4 + (length << 1);
                } else {
                    size2 = 4 + length;
                }
                this.sequences[k] = new int[size2];
                this.sequences[k][0] = size2;
                this.sequences[k][1] = length;
                this.sequences[k][2] = type;
                this.sequences[k][3] = dis.readInt();
                int pos2 = 4;
                if (type == 1) {
                    for (int m = 0; m < length; m++) {
                        this.sequences[k][pos2] = dis.readInt();
                        this.sequences[k][pos2 + 1] = dis.readInt();
                        pos2 += 2;
                    }
                } else {
                    for (int m = 0; m < length; m++) {
                        this.sequences[k][pos2] = dis.readInt();
                        pos2++;
                    }
                }
            }
            // Checked only after the whole stream has been parsed. The NullPointerException is
            // caught below, so a missing image, a missing resource or a short file all leave
            // loaded false.
            if (image == null) {
                throw new NullPointerException();
            }
            this.image = image;
            this.loaded = true;
            inputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void setSequence(int seq) {
        if (seq >= this.sequenceCount) {
            throw new IndexOutOfBoundsException();
        }
        this.currentSequence = seq;
        this.currentFrame = 0;
    }

    /**
     * Wraps to 0 after the last entry, so a length of 3 steps 0, 1, 2, 0. With a length of 0 or 1
     * it stays at 0.
     */
    public final void nextFrame() {
        if (this.currentFrame >= this.sequences[this.currentSequence][1] - 1) {
            this.currentFrame = 0;
        } else {
            this.currentFrame++;
        }
    }

    /**
     * Type 1 entries are pairs with the frame index first, so frame 2 reads slot 8; other types
     * would read slot 6.
     */
    public final int currentFrameIndex() {
        boolean isFrames;
        if (this.sequences[this.currentSequence][2] == 1) {
            isFrames = true;
        } else {
            isFrames = false;
        }
        if (isFrames) {
            return this.sequences[this.currentSequence][4 + (this.currentFrame << 1)];
        }
        return this.sequences[this.currentSequence][4 + this.currentFrame];
    }

    /**
     * The comparisons include the edges, so rectangles that only touch count as overlapping; a
     * part at x 0 with width 10 still draws when the clip starts at x 10.
     */
    private static boolean intersects(int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight) {
        if (clipY + clipHeight < y || clipY > y + height || clipX + clipWidth < x || clipX > x + width) {
            return false;
        }
        return true;
    }

    public final void paint(Graphics graphics, int x, int y) {
        // Throws for a null Graphics even when nothing is loaded.
        if (graphics == null) {
            throw new NullPointerException();
        }
        if (this.loaded) {
            // The clip is read once and used to test every part of the frame.
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipW = graphics.getClipWidth();
            int clipH = graphics.getClipHeight();
            int trans = this.sequences[this.currentSequence][3];
            int cf;
            int idx; 		// region index
            int ox; 		// offset x
            int oy; 		// offset y
            int partTrans;
            int srcX;
            int srcY;
            int w;			// width
            int h;			// height
            // With no sequence transform, offsets are used as stored and each part keeps its own
            // transform.
            if (trans == 0) {
                cf = this.currentFrameIndex();
                int p = 8;
                int np = this.frameParts[cf][1];
                for (int i = 0; i < np; i++) {
                    idx = this.frameParts[cf][p + 0];
                    ox = this.frameParts[cf][p + 1] + x;
                    oy = this.frameParts[cf][p + 2] + y;
                    partTrans = this.frameParts[cf][p + 3];
                    srcX = this.regions[idx][0];
                    srcY = this.regions[idx][1];
                    w = this.regions[idx][2];
                    h = this.regions[idx][3];
                    if (intersects(ox, oy, w, h, clipX, clipY, clipW, clipH)) {
                        drawRegion(graphics, image, srcX, srcY, w, h, partTrans, ox, oy, 20);
                    }
                    p += 4;
                }
                return;
            }
            // the sequence transform moves each part around the origin and is combined with the part's own transform
            cf = this.currentFrameIndex();
            int p = 8;
            int np = this.frameParts[cf][1];
            for (int i = 0; i < np; i++) {
                idx = this.frameParts[cf][p + 0];
                ox = this.frameParts[cf][p + 1] + x;
                oy = this.frameParts[cf][p + 2] + y;
                partTrans = this.frameParts[cf][p + 3];
                srcX = this.regions[idx][0];
                srcY = this.regions[idx][1];
                w = this.regions[idx][2];
                h = this.regions[idx][3];
                // dx and dy are the negated stored offsets, so the cases below can reflect or swap
                // them around the draw point.
                int dx = x - ox;
                int dy = y - oy;
                int t = TRANSFORMS[partTrans][trans];
                // Example for case 2, TRANS_MIRROR: offset 5 and width 10 give dx -5 and ox = x -
                // 15. The part spanned x+5 to x+15 and now spans x-15 to x-5. In cases 4 to 7 the
                // axes swap, so the x offset feeds the new y and width and height trade places.
                switch (trans) {
                    case 1:
                        oy = y - (h - dy);
                        break;
                    case 2:
                        ox = x - (w - dx);
                        break;
                    case 3:
                        ox = x - (w - dx);
                        oy = y - (h - dy);
                        break;
                    case 4:
                        ox = x - dy;
                        oy = y - dx;
                        break;
                    case 5:
                        ox = x - (h - dy);
                        oy = y - dx;
                        break;
                    case 6:
                        ox = x - dy;
                        oy = y - (w - dx);
                        break;
                    case 7:
                        ox = x - (h - dy);
                        oy = y - (w - dx);
                        break;
                    default:
                        break;
                }
                if (intersects(ox, oy, w, h, clipX, clipY, clipW, clipH)) {
                    drawRegion(graphics, image, srcX, srcY, w, h, t, ox, oy, 20);
                }
                p += 4;
            }
        }
    }

    private static void drawRegion(Graphics g, Image img, int x, int y, int w, int h, int trans, int x2, int y2, int anchor) {
        // The region is drawn with anchor 20, TOP | LEFT.
        g.drawRegion(img, x, y, w, h, trans, x2, y2, 20);
    }
}
