/*
 * Cycles through an array of images, drawing the current one centred on a point inside a clip of
 * the image's size and stepping to the next image when the clock has moved since the previous
 * draw. The constructor fixes the frame count, loadImages and loadImage build the image array from
 * numbered PNG paths, and setAnchorClip turns an anchor into a clip rectangle for drawFrame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameAnimation {
    private Image[] images;

    private byte mainIndex;
    private byte subIndex;
    private byte mainCount; // total main images
    private byte subCount;  // total sub images
    private long lastFrameTime;
    private byte frameStep;

    private int imageWidth;
    private int imageHeight;

    private boolean advanceMain = true; // if true mainIndex advances, else subIndex
    private boolean drawImage = true;
    private boolean horizontal = true;
    private boolean looping;

    private int elapsed = 0;
    private byte flags = 0;

    /**
     * A count of zero or less returns early, leaving images null and mainCount 0.
     */
    public FrameAnimation(Image[] img, int count, int startFrame) {
        if (count <= 0) {
            return;
        }

        images = img;
        looping = false;
        mainCount = (byte) count;
        subCount = 1;
        lastFrameTime = System.currentTimeMillis();
    }

    public final void setStartFrame(int index) {
        // Wraps the index into range; for example, index 5 with 4 frames gives 1. With mainCount 0
        // the modulo throws ArithmeticException.
        mainIndex = (byte) (index % mainCount);
    }

    /**
     * The anchor argument is the clip width and frameCount its height. For example,
     * HCENTER|VCENTER at 50,40 with 20 and 10 gives the clip 40,35,20,10. An unmatched combination
     * leaves the clip unchanged.
     */
    private static void setAnchorClip(Graphics g, int x, int y, int posMode,
            int anchor, int frameCount) {
        switch (posMode) {
            case Graphics.HCENTER | Graphics.VCENTER:
                g.setClip(x - anchor / 2, y - frameCount / 2, anchor,
                        frameCount);
                break;

            case Graphics.LEFT | Graphics.VCENTER:
                g.setClip(x, y - frameCount / 2, anchor, frameCount);
                break;

            case Graphics.RIGHT | Graphics.VCENTER:
                g.setClip(x - anchor, y - frameCount / 2, anchor, frameCount);
                break;

            case Graphics.HCENTER | Graphics.TOP:
                g.setClip(x - anchor / 2, y, anchor, frameCount);
                break;

            case Graphics.LEFT | Graphics.TOP:
                g.setClip(x, y, anchor, frameCount);
                break;

            case Graphics.RIGHT | Graphics.TOP:
                g.setClip(x - anchor, y, anchor, frameCount);
                break;

            case Graphics.HCENTER | Graphics.BOTTOM:
                g.setClip(x - anchor / 2, y - frameCount, anchor, frameCount);
                break;

            case Graphics.LEFT | Graphics.BOTTOM:
                g.setClip(x, y - frameCount, anchor, frameCount);
                break;

            case Graphics.RIGHT | Graphics.BOTTOM:
                g.setClip(x - anchor, y - frameCount, anchor, frameCount);
                break;
            default:
                break;
        }
    }

    public final void drawFrame(Graphics g, int x, int y,
            int horizontalAnchor) {
        // Despite its name, this centre anchor is used for every draw; the horizontalAnchor
        // argument is not read.
        int verticalAnchor = Graphics.HCENTER | Graphics.VCENTER;

        if (frameStep <= 0) {
            // mainIndex + mainIndex * subIndex is mainIndex * (1 + subIndex), which equals
            // mainIndex while subIndex stays 0.
            imageWidth = images[mainIndex + mainIndex * subIndex].getWidth();
            imageHeight = images[mainIndex + mainIndex * subIndex].getHeight();

            if (horizontal) {
                // The clip replaces the caller's clip and is not restored afterwards.
                setAnchorClip(g, x, y, verticalAnchor, imageWidth,
                        imageHeight);
            } else {
                setAnchorClip(g, x, y, verticalAnchor, imageHeight,
                        imageWidth);
            }

            if (drawImage) {
                g.drawImage(images[mainIndex + mainIndex * subIndex], x, y,
                        verticalAnchor);
            }
        }

        // Advances at most one frame per call, and not at all if no millisecond has passed. For
        // example, with 4 frames, index 3 wraps to 0.
        if ((System.currentTimeMillis() - lastFrameTime) > 0L) {
            if (advanceMain) {
                mainIndex++;
                if (mainIndex >= mainCount) {
                    mainIndex = 0;
                }
            } else {
                subIndex++;
                if (subIndex >= subCount) {
                    subIndex = 0;
                }
            }

            lastFrameTime = System.currentTimeMillis();
        }
    }

    public static final Image[] loadImages(
            String path,
            int count) {
        Image[] images_1;
        images_1 = new Image[count];

        // Paths are numbered from 0. For example, "/a/b" with count 3 loads /a/b0.png, /a/b1.png
        // and /a/b2.png. A failed load leaves null in that slot.
        for (int i = 0; i < count; i++) {
            images_1[i] = loadImage(path + i);
        }

        return images_1;
    }

    public static final Image loadImage(String path) {
        try {
            return Image.createImage(path + ".png");
        } catch (Exception e) {
            return null;
        }
    }
}
