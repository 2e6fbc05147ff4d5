/*
 * Loads one head portrait from /res/head/<index> at construction and draws it through
 * ImageCache.drawRotatedTiles, passing 0 as the last argument for mode 0 and 1 for any other mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PortraitIcon {
   int headIndex;
   int mode;
   private int x;
   private int y;
   private int size;
   private Image image;
   private boolean loaded;

   public PortraitIcon(BattleScene scene, int x, int y, int size, int headIndex, int mode) {
      this.mode = mode;
      this.size = size;
      this.x = x;
      this.y = y;
      this.loadHead(headIndex);
   }

   public final void paint(Graphics graphics) {
      TextLayout.resetClip(graphics);
      if (this.loaded) {
         if (this.mode == 0) {
            ImageCache.drawRotatedTiles(graphics, this.image, this.x, this.y, 0, 1, this.size, 0);
            return;
         }

         ImageCache.drawRotatedTiles(graphics, this.image, this.x, this.y, 0, 1, this.size, 1);
      }

   }

   private void loadHead(int headIndex) {
      this.headIndex = headIndex;
      String[] paths = new String[20];

      for(int i = 0; i < paths.length; ++i) {
         paths[i] = (new StringBuffer("/res/head/")).append(i).toString();
      }

      // headIndex must be 0 to 19, the size of the path table, or indexing it throws; loaded is
      // set only after the image is fetched, so paint draws nothing until then.
      ImageCache2.loadImage(paths[this.headIndex]);
      this.image = ImageCache2.getImage(paths[this.headIndex]);
      this.loaded = true;
   }
}
