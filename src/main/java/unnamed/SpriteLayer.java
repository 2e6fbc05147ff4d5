/*
 * Holds a list of FrameAnimation2 items for one scene and plays them. Each addAnimation overload
 * loads its images into ImageCache2, wraps single values into one-element arrays and appends a new
 * item. render draws each ready item shifted by GameState.battleCountA and battleCountB, advances
 * its frame on a render-count timer, and afterwards drops items whose ready flag has been cleared.
 */
package unnamed;

import engineModule.Scene;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteLayer extends Scene {
   Vector items = new Vector();

   /**
    * Single-image form; x and y are narrowed to short, so values outside that range wrap.
    */
   public final void addAnimation(String imageName, int x, int y, int frameSize, int[] frames, int delay, int repeatCount) {
      ImageCache2.loadImage(imageName);
      String[] names = new String[]{imageName};
      int[] sizes = new int[]{frameSize};
      int[][] frameTable = new int[][]{frames};
      int[] delays = new int[]{delay};
      this.items.addElement(new FrameAnimation2(names, (short)x, (short)y, sizes, frameTable, delays, repeatCount));
   }

   public final void addAnimation(String imageName, int x, int y, int facing, int frameSize, int[] frames, int delay) {
      ImageCache2.loadImage(imageName);
      String[] names = new String[]{imageName};
      int[] sizes = new int[]{frameSize};
      int[][] frameTable = new int[][]{frames};
      int[] delays = new int[]{delay};
      this.items.addElement(new FrameAnimation2(names, (short)x, (short)y, (byte)facing, sizes, frameTable, delays));
   }

   public final void addAnimation(String imageName, int x, int y, int facing, int frameSize, int[] frames, int delay, int clipX, int clipY, int clipWidth, int clipHeight, int mode) {
      ImageCache2.loadImage(imageName);
      String[] names = new String[]{imageName};
      // the frame size argument is not used; a single size of 1 is stored
      int[] sizes = new int[]{1};
      int[][] frameTable = new int[][]{frames};
      int[] delays = new int[]{delay};
      this.items.addElement(new FrameAnimation2(names, (short)x, (short)y, (byte)facing, sizes, frameTable, delays, clipX, clipY, clipWidth, clipHeight, mode));
   }

   public final void addAnimation(String[] imageNames, int x, int y, int facing, int[] frameSizes, int[][] frameTable, int[] delays) {
      ImageCache2.loadImages(imageNames);
      this.items.addElement(new FrameAnimation2(imageNames, (short)x, (short)y, (byte)facing, frameSizes, frameTable, delays));
   }

   public final void render(Graphics graphics) {
      Enumeration elements = this.items.elements();

      FrameAnimation2 anim;
      while(elements.hasMoreElements()) {
         if((anim = (FrameAnimation2)elements.nextElement()).ready) {
            int offsetX = GameState.battleCountA;
            int offsetY = GameState.battleCountB;
            if(!anim.looping) {
               // Items that don't loop are clipped to their bounds moved by the battle offsets.
               // The clip width grows by the absolute horizontal offset, while the height adds the
               // vertical offset with its sign.
               TextLayout.clipArea(graphics, anim.posX + offsetX, anim.posY + offsetY, anim.boundX + (offsetX < 0?-offsetX:offsetX), anim.boundY + offsetY);
            } else {
               TextLayout.resetClip(graphics);
            }

            ImageCache.drawRotatedTiles(graphics, ImageCache2.getImage(anim.imageNames[anim.rowIndex]), anim.maxHp + offsetX, anim.maxMp + offsetY, anim.currentFrame, anim.tileX, 3, anim.repeatCount);
            TextLayout.resetClip(graphics);
            FrameAnimation2 current;
            // frameCount counts renders. Once it passes frameOffsets[rowIndex] the item steps and
            // frameCount goes back to 0, so a value of 2 steps every fourth render. speedStat is
            // the position within the current row of frameTable.
            if((current = anim).frameCount > current.frameOffsets[current.rowIndex]) {
               if(current.ready) {
                  ++current.speedStat;
                  if(current.imageNames.length > 1) {
                     if(current.speedStat > current.frameTable[current.rowIndex].length - 1) {
                        // At the end of a row, a multi-image item moves to the next image row and
                        // takes that row's frame size. Past the last row, or at the end of a
                        // single row, the item stops being ready.
                        if(current.rowIndex < current.imageNames.length - 1) {
                           ++current.rowIndex;
                           current.speedStat = 0;
                           current.tileX = (short)current.frameSizes[current.rowIndex];
                        } else {
                           current.ready = false;
                        }
                     }
                  } else if(current.speedStat > current.frameTable[current.rowIndex].length - 1) {
                     current.ready = false;
                  }
               }

               current.frameCount = 0;
            } else {
               ++current.frameCount;
            }

            if(current.ready) {
               // The new currentFrame shows from the next render, since this render has already
               // drawn.
               current.currentFrame = current.frameTable[current.rowIndex][current.speedStat];
            }
         }
      }

      // The second pass removes items cleared during drawing; each one was still drawn on the
      // render that cleared it.
      Enumeration remaining = this.items.elements();

      while(remaining.hasMoreElements()) {
         if(!(anim = (FrameAnimation2)remaining.nextElement()).ready) {
            this.items.removeElementAt(this.items.indexOf(anim));
         }
      }

   }

   /**
    * Key presses have no effect on this layer.
    */
   public final void onKeyPressed(int keyCode) {
   }
}
