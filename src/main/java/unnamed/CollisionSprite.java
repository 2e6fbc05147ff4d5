/*
 * Places an image on a grid of 16-pixel tiles, centred across its tile with its bottom on the
 * tile's bottom edge, and reports that one-tile box.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class CollisionSprite extends HighlightBox {
   public final void setTilePosition(int tileX, int tileY) {
      // For tileX 2 and a 20-wide sprite, posX is 32 + 8 - 10 = 30, which centres it on the tile.
      this.posX = (tileX << 4) + 8 - (this.width >> 1);
      this.posY = (tileY + 1 << 4) - this.height;
   }

   public final int[] getOutline() {
      int[] outline;
      (outline = new int[4])[0] = this.posX + (this.width >> 1) - 8;
      outline[1] = this.posY + this.height - 16;
      outline[2] = this.posX + (this.width >> 1) + 8;
      outline[3] = this.posY + this.height;
      return outline;
   }

   public CollisionSprite(Image image) {
      super(image, 1);
   }
}
