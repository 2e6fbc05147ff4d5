/*
 * Shows a battle status icon with a counter. While inactive it draws the icon with its remaining
 * count in the bottom-right corner. Once adjust drives the count to zero it turns active, blinks
 * for a set number of frames, then hides itself. The inherited tileY field holds the count first
 * and the blink frame counter afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BattleBuffer extends EntityStats {
   private Image image;
   private Image numberImage;
   boolean fixed = false;
   private static char[] digits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '/', '?'};

   /**
    * Builds a fixed entry that adjust never counts down, and it loads no image.
    */
   public BattleBuffer(int kind) {
      this.hitTop = (byte)kind;
      this.fixed = true;
   }

   public BattleBuffer(int kind, int amount) {
      this.tileY = (byte)amount;
      this.hitTop = (byte)kind;
      String[] paths = new String[13];

      for(int i = 0; i < paths.length; ++i) {
         paths[i] = (new StringBuffer("/res/battle/buf/")).append(i).toString();
      }

      // The icon index is kind minus one, so kind must lie in 1 to 13.
      ImageCache2.loadImage(paths[this.hitTop - 1]);
      this.image = ImageCache2.getImage(paths[this.hitTop - 1]);
      ImageCache2.loadImage("/res/part/num1");
      this.numberImage = ImageCache2.getImage("/res/part/num1");
      this.visible = true;
   }

   public final void render(Graphics g, int x, int y) {
      // blinks while expiring, solid otherwise
      if (this.active && this.tileY % 5 < 3 || !this.active) {
         g.setClip(x, y, this.image.getWidth(), this.image.getHeight());
         g.drawImage(this.image, x, y, 20);
      }

      // Frames are counted up from 0, and the render that raises tileY to 26 hides the buffer, so
      // the blink lasts 26 renders.
      if (this.active) {
         ++this.tileY;
         if (this.tileY > 25) {
            this.visible = false;
         }
      }

      if (!this.active) {
         // The digit strip is split into 11 equal cells, and the count is right-aligned one pixel
         // inside the icon. For example, count 12 with a 110-pixel strip starts 20 pixels left of
         // the icon's right edge.
         TextLayout.drawGlyphs(g, this.numberImage, x - 1 + this.image.getWidth() - String.valueOf(this.tileY).length() * this.numberImage.getWidth() / 11, y - 1 + this.image.getHeight() - this.numberImage.getHeight(), this.numberImage.getWidth() / 11, this.numberImage.getHeight(), 0, digits, String.valueOf(this.tileY));
      }

   }

   /**
    * Reaching zero or below clamps the count to 0 and starts the blink countdown.
    */
   public final void adjust(int delta) {
      if (!this.fixed) {
         this.tileY += delta;
         if (this.tileY <= 0) {
            this.tileY = 0;
            this.active = true;
         }
      }

      this.flipped = false;
   }

   public final int getWidth() {
      return this.image.getWidth();
   }

   public final int getHeight() {
      return this.image.getHeight();
   }
}
