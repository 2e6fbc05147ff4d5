/*
 * Keeps loaded images in one static table keyed by resource path without the ".png" suffix, and
 * draws single frames from horizontal image strips. loadImage or loadImages must run before
 * getImage can return anything, and unloadImage and clearCache drop entries again.
 * drawRotatedTiles turns an anchor into a top-left point and clips to one frame. It then draws the
 * whole strip shifted so only the wanted frame shows, using Nokia DirectGraphics transforms when a
 * rotation or flip code is given.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A cache for loading and storing images by path. Cached images can be
 * fetched directly without being created again, and freed with
 * unloadImage() or clearCache().
 */
public final class ImageCache {
    /**
     * Created by the first loadImage call; keys are the paths as passed in, values the created
     * images.
     */
    private static Hashtable cache;

    public static void unloadImage(String path) {
		cache.remove(path);
    }

    public static Image getImage(String path) {
    	try {
            // Any exception, including the table not existing yet, yields null, as does a path
            // that was never loaded or failed to load.
            return (Image) cache.get(path);
    	} catch (Exception e) {
            return null;
		}
	}

    public static void loadImage(String string_image) {
		if (cache == null) {
			cache = new Hashtable();
		}
		// A path already present is not reloaded, so repeated calls only cost a lookup.
		if (!cache.containsKey(string_image)) {
            try {
				cache.put(string_image, Image
                        .createImage(string_image + ".png"));
            } catch (Exception e) {
                // A failed load only prints a message and leaves no entry, so later getImage calls
                // for this path return null.
                System.out.println(string_image + " is not found");
            }
        }
    }

    public static void loadImages(String[] string_image) {
        for (int i = 0; i < string_image.length; i++) {
            // Null entries are skipped, so arrays with gaps can be passed.
            if (string_image[i] != null) {
                loadImage(string_image[i]);
			}
		}
	}

	public static void clearCache() {
		if (cache != null) {
            Enumeration keys = cache.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                cache.remove(key);
            }
			cache.clear();
			System.out.println("释放图片");
		}
    }

	public static void drawRotatedTiles(Graphics graphics, Image image, int posX,
                                       int posY, int tileIndex, int totalFrames,
                                       int alignMode, int rotation) {
        // A zero frame count returns before the divisions by totalFrames below.
        if (totalFrames == 0) {
            return;
        }

        // 1. Adjust origin by alignment -> map to top-left
		int frameWidth = image.getWidth() / totalFrames;
		int imageHeight = image.getHeight();
        // Only these six anchor combinations are translated; any other value, including TOP |
        // LEFT, leaves the point as given. The shift uses the unrotated frame size in every case.
        switch (alignMode) {
        case Graphics.VCENTER | Graphics.HCENTER:
            posX -= frameWidth >> 1;
            posY -= imageHeight >> 1;
            break;
        case Graphics.TOP | Graphics.HCENTER:
            posX -= frameWidth >> 1;
            break;
        case Graphics.TOP | Graphics.RIGHT:
            posX -= frameWidth;
            break;
        case Graphics.BOTTOM | Graphics.HCENTER:
            posX -= frameWidth >> 1;
            posY -= imageHeight;
            break;
        case Graphics.BOTTOM | Graphics.LEFT:
            posY -= imageHeight;
            break;
        case Graphics.BOTTOM | Graphics.RIGHT:
            posX -= frameWidth;
            posY -= imageHeight;
            break;
        default:
            break;
        }

        // 2. Decide clip rect
		int displayWidth = image.getWidth() / totalFrames;
        int displayHeight = image.getHeight();

        // 3. Branch: No rotation
		if (rotation == 0) {
            // clipRect intersects with the clip already set, so the frame is also limited by any
            // earlier clip.
            int[] clip = TextLayout.copyRect(new int[] { posX, posY, displayWidth, displayHeight });
			graphics.clipRect(clip[0], clip[1], clip[2], clip[3]);

            // The strip's left edge is moved back by tileIndex frame widths so the chosen frame
            // lands in the clip: frame 2 of the strip above is drawn from posX - 60.
            graphics.drawImage(
                image,
                posX - (tileIndex * image.getWidth() / totalFrames),
                posY,
                Graphics.TOP | Graphics.LEFT
            );
        } else {
            // 4. Has rotation: use DirectGraphics for rotation
            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);

            // 4.1 Map rotation param -> transform
			int transform = rotation;
            // Codes 1 to 7 map to flip and rotate transforms; any other value is passed on as the
            // transform itself. Codes that turn by 90 or 270 degrees swap the clip's width and
            // height, because the frame then lies on its side.
            switch (rotation) {
            case 1:
			    transform = DirectGraphics.FLIP_HORIZONTAL;
                break;
            case 2:
            	transform = DirectGraphics.ROTATE_270;
                // Swap width / height for clip under 90/270 rotation
                displayWidth = image.getHeight();
                displayHeight = image.getWidth() / totalFrames;
                break;
            case 3:
                transform = DirectGraphics.ROTATE_180;
                break;
            case 4:
                transform = DirectGraphics.ROTATE_90;
                // Swap width / height for clip under 90/270 rotation
                displayWidth = image.getHeight();
                displayHeight = image.getWidth() / totalFrames;
                break;
            case 5:
                transform = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
                displayWidth = image.getHeight();
                displayHeight = image.getWidth() / totalFrames;
                break;
            case 6:
                transform = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180;
                break;
            case 7:
                transform = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270;
                displayWidth = image.getHeight();
                displayHeight = image.getWidth() / totalFrames;
                break;
            default:
                break;
            }

            // 4.2 Offset the drawing position by the frame index in the transformed space
            int[] clip = TextLayout.copyRect(new int[] { posX, posY, displayWidth, displayHeight });
			graphics.clipRect(clip[0], clip[1], clip[2], clip[3]);
            int gToX = 0;
            int gToY = 0;
            // In the transformed strip the frames run along x or y, and for some codes in reverse
            // order, so the offset counts frames from the matching end. Example: code 1 with 4
            // frames of 30 and tileIndex 0 gives (4 - 1 - 0) * 30 = 90, since the flip puts frame
            // 0 at the right.
            switch (rotation) {
            case 1:
            case 3:
                // tile index runs reversed along x
                gToX = (totalFrames - 1 - tileIndex) * image.getWidth() / totalFrames;
                break;
            case 4:
            case 5:
                // tile index runs reversed along y
                gToY = (totalFrames - 1 - tileIndex) * image.getWidth() / totalFrames;
                break;
            case 6:
                gToX = tileIndex * image.getWidth() / totalFrames;
                break;
            case 2:
            case 7:
                gToY = tileIndex * image.getWidth() / totalFrames;
                break;
            default:
                break;
            }

            directGraphics.drawImage(
                image,
                posX - gToX,
                posY - gToY,
                Graphics.TOP | Graphics.LEFT,
                transform
            );
        }

        // 5. Reset clip
        TextLayout.resetClip(graphics);
    }
}
