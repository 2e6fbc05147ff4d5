package unnamed;

import javax.microedition.lcdui.Image;

public final class CollisionSprite extends HighlightBox {
   public final void setTilePosition(int tileX, int tileY) {
      this.spriteX = (tileX << 4) + 8 - (this.spriteWidth >> 1);
      this.spriteY = (tileY + 1 << 4) - this.spriteHeight;
   }

   public final int[] getOutline() {
      int[] outline;
      (outline = new int[4])[0] = this.spriteX + (this.spriteWidth >> 1) - 8;
      outline[1] = this.spriteY + this.spriteHeight - 16;
      outline[2] = this.spriteX + (this.spriteWidth >> 1) + 8;
      outline[3] = this.spriteY + this.spriteHeight;
      return outline;
   }

   public CollisionSprite(Image image) {
      super(image, 1);
   }
}
