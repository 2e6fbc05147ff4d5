/*
 * Plays a short badge animation from a horizontal strip of 19x18 frames, moving one step per
 * drawAnimation call. The strip is loaded on first draw from "/res/biao/" plus the type number
 * through ImageCache2 and is kept in sprite. Types 1, 8 and 12 run frames 0 to 3 once, types 2, 4
 * and 11 toggle frames 0 and 1 for two cycles, and types 3, 5, 6, 7, 9 and 10 run frames 0 to 2
 * faster. Any other type draws nothing. Once finished is set, later calls draw nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedBadge {
   byte frameTick;
   byte frameIndex;
   private byte loopCount;
   boolean finished;
   Image sprite;

   public final void drawAnimation(Graphics graphics, int type, int x, int y) {
      if(!this.finished) {
         switch(type) {
         case 1:
         case 8:
         case 12:
            if(this.sprite == null) {
               this.sprite = ImageCache2.createImage(new StringBuffer().append("/res/biao/").append(type).toString());
            }

            graphics.setClip(x, y - 18, 19, 18);
            // A frame advances on every tenth call, at tick values 9, 19 and 29. When the index
            // would pass 3 it is held at 3 and finished is set, so frame 3 is still drawn on that
            // call.
            if(this.frameTick++ % 10 == 9) {
               ++this.frameIndex;
               if(this.frameIndex > 3) {
                  this.frameIndex = 3;
                  this.finished = true;
               }
            }

            // Anchor 36 is BOTTOM|LEFT, so the strip sits with its bottom on y. Shifting it left
            // by 19 pixels per frame puts that frame inside the clip: index 2 draws the strip at x
            // - 38.
            graphics.drawImage(this.sprite, x - 19 * this.frameIndex, y, 36);
            return;
         case 2:
         case 4:
         case 11:
            if(this.sprite == null) {
               this.sprite = ImageCache2.createImage(new StringBuffer().append("/res/biao/").append(type).toString());
            }

            graphics.setClip(x, y - 18, 19, 18);
            // Each wrap from frame 1 back to 0 raises loopCount, so finishing at 2 gives two full
            // 0-1 cycles.
            if(this.frameTick++ % 10 == 9) {
               ++this.frameIndex;
               if(this.frameIndex > 1) {
                  this.frameIndex = 0;
                  ++this.loopCount;
                  if(this.loopCount >= 2) {
                     this.finished = true;
                  }
               }
            }

            graphics.drawImage(this.sprite, x - 19 * this.frameIndex, y, 36);
            return;
         case 3:
         case 5:
         case 6:
         case 7:
         case 9:
         case 10:
            if(this.sprite == null) {
               this.sprite = ImageCache2.createImage(new StringBuffer().append("/res/biao/").append(type).toString());
            }

            graphics.setClip(x, y - 18, 19, 18);
            // This group advances every seventh call and stops on frame 2.
            if(this.frameTick++ % 7 == 6) {
               ++this.frameIndex;
               if(this.frameIndex > 2) {
                  this.frameIndex = 2;
                  this.finished = true;
               }
            }

            graphics.drawImage(this.sprite, x - 19 * this.frameIndex, y, 36);
         default:
         }
      }
   }
}
