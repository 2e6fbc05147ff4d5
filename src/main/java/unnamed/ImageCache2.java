/*
 * Keeps a static table of Images keyed by resource name, loaded from the key plus ".png". It also
 * has uncached loaders and a routine that draws one frame of a horizontal strip image. loadImage
 * creates the table lazily, so removeImage and isCacheEmpty need a prior loadImage call, while
 * getImage returns null before then.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCache2 {
    private static Hashtable imageCache;

    public static void removeImage(String str) {
        imageCache.remove(str);
    }

    public static Image getImage(String key) {
        try {
            // A missing key, or a table not yet created, yields null.
            return (Image)imageCache.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static void loadImage(String key) {
        if(imageCache == null)
            imageCache = new Hashtable();
        // A key already present is skipped, so each image is created once. A failed load is only
        // printed and leaves the key absent, so a later call tries again.
        if(!imageCache.containsKey(key)) {
            try {
                Image image = Image.createImage(new StringBuffer().append(key).append(".png").toString());
                imageCache.put(key, image);
                return;
            } catch(Exception e) {
                System.out.println(new StringBuffer().append(key).append(" is not found").toString());
            }
        }
    }

    public static void loadImages(String key[])
    {
        // Null entries are skipped.
        for(int i = 0; i < key.length; i++)
            if(key[i] != null)
                loadImage(key[i]);

    }

    public static void clearImages() {
        // Does nothing if no image has ever been loaded.
        if(imageCache != null) {
            String tmpStr;
            for(Enumeration keys = imageCache.keys(); keys.hasMoreElements(); imageCache.remove(tmpStr))
                tmpStr = (String)keys.nextElement();

            imageCache.clear();
        }
    }

    /**
     * Loads without caching and returns null on any failure.
     */
    public static Image createImage(String s) {
        try {
            return Image.createImage(new StringBuffer().append(s).append(".png").toString());
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Loads s0 through s(j-1): s = "/f" and j = 3 put /f0.png, /f1.png and /f2.png at indices 0 to
     * 2, with null wherever a load fails. A j of 0 gives an empty array.
     */
    public static final Image[] createImageSequence(String s, int j) {
        Image[] image;
        int i = j - 1;
        image = new Image[j];
        for(; i >= 0; i--)
            image[i] = createImage(new StringBuffer().append(s).append(i).toString());

        return image;
    }

    public static boolean isCacheEmpty()
    {
        return imageCache.isEmpty();
    }

    /**
     * Draws frame frameIndex of an image split into frameCount equal columns. align uses the
     * Graphics anchor bits, and the image is then drawn with TOP|LEFT (20), so x and y are first
     * moved to the frame's top-left corner. A frameCount of 0 draws nothing, and the clip is left
     * set to the frame's rectangle.
     */
    public static void drawFrame(Graphics g2d, Image image, int x, int y, int frameIndex, int frameCount, int align, int transform) {
        if(frameCount == 0)
            return;
        int frameWidth = image.getWidth() / frameCount;
        int frameHeight = image.getHeight();
        switch(align) {
        // Cases 3 and 33 fall through to pick up the vertical shift of 6 and 36. HCENTER|VCENTER
        // centers both ways, and HCENTER|BOTTOM centers horizontally and lifts by the full height.
        case 3:
            x -= frameWidth >> 1;

        case 6:
            y -= frameHeight >> 1;
            break;

        case 17:
            x -= frameWidth >> 1;
            break;

        case 24:
            x -= frameWidth;
            break;

        case 33:
            x -= frameWidth >> 1;

        case 36:
            y -= frameHeight;
            break;

        case 40:
            x -= frameWidth;
            y -= frameHeight;
            break;

        default:
            break;
        }
        {
            // Clips to one frame and shifts the whole strip left past the earlier frames. Width
            // 96, 3 frames and frameIndex 2 give a 32-wide clip with the image drawn at x - 64.
            if(transform == 0) {
                g2d.setClip(x, y, image.getWidth() / frameCount, image.getHeight());
                g2d.drawImage(image, x - (frameIndex * image.getWidth()) / frameCount, y, 20);
                return;
            }
            // map the transform code to the Sprite transform constant and swap the clip size for rotations
            int newTransform = transform;
            int rotateWidth = image.getWidth() / frameCount;
            int rotateHeight = image.getHeight();
            // Codes 2, 4, 5 and 7 map to quarter-turn transforms, which stand the strip on end, so
            // the clip swaps the frame's width and height.
            if(newTransform == 1)
                newTransform = 2;
            else
            if(newTransform == 2) {
                newTransform = 5;
                rotateWidth = image.getHeight();
                rotateHeight = image.getWidth() / frameCount;
            } else
            if(newTransform == 3)
                newTransform = 3;
            else
            if(newTransform == 4) {
                newTransform = 6;
                rotateWidth = image.getHeight();
                rotateHeight = image.getWidth() / frameCount;
            } else
            if(newTransform == 5) {
                newTransform = 7;
                rotateWidth = image.getHeight();
                rotateHeight = image.getWidth() / frameCount;
            } else
            if(newTransform == 6)
                newTransform = 1;
            else
            if(newTransform == 7) {
                newTransform = 4;
                rotateWidth = image.getHeight();
                rotateHeight = image.getWidth() / frameCount;
            }
            g2d.setClip(x, y, rotateWidth, rotateHeight);
            // After the transform, the frames run along x or y, in strip order or reversed. The
            // offset moves the drawn region so the chosen frame lands in the clip, counting from
            // the far end when the order is reversed.
            int rotateOffsetX = 0;
            int rotateOffsetY = 0;
            switch(newTransform) {
            default:
                break;

            case 1:
                rotateOffsetX = (frameIndex * image.getWidth()) / frameCount;
                break;

            case 2:
            case 3:
                rotateOffsetX = ((frameCount - 1 - frameIndex) * image.getWidth()) / frameCount;
                break;

            case 4:
            case 5:
                rotateOffsetY = (frameIndex * image.getWidth()) / frameCount;
                break;

            case 6:
            case 7:
                rotateOffsetY = ((frameCount - 1 - frameIndex) * image.getWidth()) / frameCount;
                break;
            }
            g2d.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), newTransform, x - rotateOffsetX, y - rotateOffsetY, 20);
            return;
        }
    }

}
