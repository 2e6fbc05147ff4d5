/*
 * Renders a scrolling, parallax battle backdrop for one scene type into an off-screen image each
 * frame, copies it to the screen, and then draws floating animated sprites on top. The constructor
 * picks layer images and random placements in initLayers and renders once. paint eases its own
 * camera toward GameState.stageIndex and stageCount, adds a short shake driven by GameState.flagB
 * and flagC, publishes the result as GameState.battleCountA and battleCountB, and redraws the
 * buffer through drawBackground. drawBackground paints four layers back to front at different
 * scroll rates via drawTiled, which wraps the offset and repeats each image across the width.
 */
package unnamed;

import engineModule.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleBackground {
   /**
    * Off-screen image the size of the screen; drawBackground repaints it in full each time and
    * paint copies it out.
    */
   private Image buffer;
   private Graphics bufferGraphics;
   private int scrollX = 0;
   private int scrollY = 0;
   /**
    * Shake offsets added to every tile position in drawTiled; they step 1, 2, 0 (or -1, -2, 0)
    * while a shake flag is set and are left at 0 when it clears.
    */
   private int driftX = 0;
   private int driftY = 0;
   private String[] layerPaths; // Background layers
   /**
    * Chooses the layer set: 2, 3 and 4 swap in other images and any other value keeps the default;
    * 4 also turns the sprites off and the fill black.
    */
   private int sceneType = 0;
   /**
    * Frame image paths /res/load/0 to /res/load/4, indexed by each sprite's current frame.
    */
   private String[] loadPaths;
   private FrameAnimator[] sprites; // Animated elements
   private EntityStats[] spriteData; // Positions of the animated elements
   private int[] layerOffsets; // Horizontal offsets
   private int[] layerBob; // Vertical bob
   /**
    * Eased camera position that trails GameState.stageIndex for x and GameState.stageCount for y.
    */
   private int targetX = 0;
   private int targetY = 0;

   /**
    * sceneType must be stored before initLayers, which reads it; the first drawBackground call
    * ensures the buffer holds an image before any paint.
    */
   public BattleBackground(int sceneType) {
      this.sceneType = sceneType;
      this.buffer = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
      this.bufferGraphics = this.buffer.getGraphics();
      this.initLayers();
      this.drawBackground();
   }

   public final void paint(Graphics graphics) {
      // ease towards the camera position by a fifth of the distance, at least one pixel
      if (this.targetX != GameState.stageIndex) {
         // Example: targetX 0 and stageIndex 23 give a step of 23/5 = 4; a gap under 5 divides to
         // 0 and is raised to 1 so the camera always arrives.
         int step = Math.abs(GameState.stageIndex - this.targetX) / 5;
         if (step < 1) {
            step = 1;
         }

         if (this.targetX > GameState.stageIndex) {
            this.targetX -= step;
            // Clamp so the last step never overshoots the target.
            if (this.targetX < GameState.stageIndex) {
               this.targetX = GameState.stageIndex;
            }
         } else if (this.targetX < GameState.stageIndex) {
            this.targetX += step;
            if (this.targetX > GameState.stageIndex) {
               this.targetX = GameState.stageIndex;
            }
         }
      }

      if (this.targetY != GameState.stageCount) {
         int step = Math.abs(GameState.stageCount - this.targetY) / 5;
         if (step < 1) {
            step = 1;
         }

         if (this.targetY > GameState.stageCount) {
            this.targetY -= step;
            if (this.targetY < GameState.stageCount) {
               this.targetY = GameState.stageCount;
            }
         } else if (this.targetY < GameState.stageCount) {
            this.targetY += step;
            if (this.targetY > GameState.stageCount) {
               this.targetY = GameState.stageCount;
            }
         }
      }

      // While flagB is 1, driftX runs 1, 2, then resets to 0 and counts one cycle in tickCounter;
      // after the third reset both the flag and the counter are cleared.
      if (GameState.flagB == 1) {
         if (this.driftX > 1) {
            this.driftX = 0;
            ++GameState.tickCounter;
            if (GameState.tickCounter > 2) {
               GameState.flagB = 0;
               GameState.tickCounter = 0;
            }
         } else {
            ++this.driftX;
         }
      }

      // Same cycle downward for flagC; it shares tickCounter with the flagB shake, so shakes
      // running together advance one count.
      if (GameState.flagC == 1) {
         if (this.driftY < -1) {
            this.driftY = 0;
            ++GameState.tickCounter;
            if (GameState.tickCounter > 2) {
               GameState.flagC = 0;
               GameState.tickCounter = 0;
            }
         } else {
            --this.driftY;
         }
      }

      // Publish the final camera position before redrawing, because drawBackground's clip height
      // reads battleCountB.
      GameState.battleCountA = this.targetX + this.driftX;
      GameState.battleCountB = this.targetY + this.driftY;
      this.scrollX = GameState.battleCountA;
      this.scrollY = GameState.battleCountB;
      this.drawBackground();
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      // Anchor 20 is Graphics.TOP | Graphics.LEFT.
      graphics.drawImage(this.buffer, 0, 0, 20);
      // Scene 4 never creates sprites, spriteData or loadPaths in initLayers, so this guard keeps
      // paint away from those null arrays.
      if (this.sceneType != 4) {
         for(int i = 0; i < this.sprites.length; ++i) {
            // Each sprite is drawn at the x and y held in its spriteData maxHp and maxMp, with the
            // load frame image its animator currently selects.
            this.sprites[i].draw(graphics, this.spriteData[i].maxHp, this.spriteData[i].maxMp, ImageCache2.getImage(this.loadPaths[this.sprites[i].getFrameIndex()]));
         }
      }

   }

   private void initLayers() {
      // Default layer set; scene types 2, 3 and 4 overwrite some or all slots, and slot 3 is the
      // image tiled four times in drawBackground.
      String[] paths = new String[]{"/res/battle/bg/snow/0", "/res/battle/bg/snow/1", "/res/battle/bg/snow/2", "/res/battle/bg/snow/3"};
      if (this.sceneType == 2) {
         paths[1] = "/res/battle/bg/tree/1";
         paths[2] = "/res/battle/bg/tree/2";
         paths[3] = "/res/battle/bg/tree/3";
      } else if (this.sceneType == 3) {
         paths[0] = "/res/battle/bg/tree/0";
         paths[1] = "/res/battle/bg/field/1";
         paths[2] = "/res/battle/bg/field/2";
         paths[3] = "/res/battle/bg/field/3";
      } else if (this.sceneType == 4) {
         paths[0] = "/res/battle/bg/cave/0";
         paths[1] = "/res/battle/bg/cave/1";
         paths[2] = "/res/battle/bg/cave/2";
         paths[3] = "/res/battle/bg/cave/3";
      }

      this.layerPaths = new String[paths.length];

      for(int i = 0; i < paths.length; ++i) {
         this.layerPaths[i] = paths[i];
      }

      ImageCache2.loadImages(this.layerPaths);
      this.layerOffsets = new int[4];
      this.layerBob = new int[4];
      // Placement ranges: offsetMin feeds layerOffsets and bobMin feeds layerBob; scene 2 lowers
      // bobMin to -10, and scenes 3 and 4 use -30 with an offsetMin of 0.
      int offsetMin = -50;
      int bobMin = 40;
      if (this.sceneType != 3 && this.sceneType != 4) {
         if (this.sceneType == 2) {
            bobMin = -10;
         }
      } else {
         bobMin = -30;
         offsetMin = 0;
      }

      for(int i = 0; i < this.layerOffsets.length; ++i) {
         this.layerOffsets[i] = TextLayout.randomRange(offsetMin, 100);
      }

      for(int i = 0; i < this.layerBob.length; ++i) {
         // Odd-numbered copies sit 20 pixels lower than even ones before the random term, so index
         // 1 gets 20 + randomRange(bobMin, 10).
         this.layerBob[i] = i % 2 * 20 + TextLayout.randomRange(bobMin, 10);
      }

      if (this.sceneType != 4) {
         this.loadPaths = new String[5];

         for(int i = 0; i < 5; ++i) {
            this.loadPaths[i] = (new StringBuffer("/res/load/")).append(i).toString();
         }

         ImageCache2.loadImages(this.loadPaths);
         this.sprites = new FrameAnimator[3];
         this.spriteData = new EntityStats[this.sprites.length];

         for(int i = 0; i < this.sprites.length; ++i) {
            this.sprites[i] = new FrameAnimator();
            this.spriteData[i] = new EntityStats();
            // Spread the three sprites rightward from mid-screen: with screenWidth 240, i = 2
            // starts at 120 + 174/2 = 207 before the random term.
            this.spriteData[i].maxHp = (short)(GameCanvas.screenWidth / 2 + i * 87 / 2 + TextLayout.randomRange(-40, 80));
            // Sprites that would land within 43 pixels of the right edge are pinned to screenWidth
            // - 43 and always take the -89 shift with randomRange(0, 40); elsewhere only odd
            // indices take -89. Both y values add the height of the first load frame.
            if (this.spriteData[i].maxHp < GameCanvas.screenWidth - 43) {
               this.spriteData[i].maxMp = (short)(i % 2 * -89 + TextLayout.randomRange(-60, 40) + ImageCache2.getImage(this.loadPaths[0]).getHeight());
            } else {
               this.spriteData[i].maxHp = (short)(GameCanvas.screenWidth - 43);
               this.spriteData[i].maxMp = (short)(-89 + TextLayout.randomRange(0, 40) + ImageCache2.getImage(this.loadPaths[0]).getHeight());
            }
         }

      }
   }

   private void drawBackground() {
      // Fill the whole buffer before the layers so nothing from the previous frame shows through
      // gaps; scene 4 uses 0, black.
      int color = 9295607;
      if (this.sceneType == 4) {
         color = 0;
      }

      this.bufferGraphics.setColor(color);
      this.bufferGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      // Cut the layers off at halfHeight + 40 plus the vertical camera, so the cut moves with
      // battleCountB; the clip is restored to full screen at the end.
      this.bufferGraphics.setClip(0, 0, GameCanvas.screenWidth, GameState2.halfHeight + 40 + GameState.battleCountB);
      // The back layer scrolls at a fifth of scrollX, layer 1 at a third, the tiled layer 3 at
      // half and layer 2 at full speed; draw order puts layer 2 in front. Layers 1 to 3 are
      // bottom-aligned to hudY by subtracting their own height.
      this.drawTiled(this.bufferGraphics, ImageCache2.getImage(this.layerPaths[0]), this.scrollX / 5, this.scrollY, 0, 0, 0);
      // Only scene 4 shifts layer 1 sideways, by layerOffsets[0].
      this.drawTiled(this.bufferGraphics, ImageCache2.getImage(this.layerPaths[1]), this.scrollX / 3, this.scrollY + 5, 0, GameState2.hudY - ImageCache2.getImage(this.layerPaths[1]).getHeight(), this.sceneType == 4 ? this.layerOffsets[0] : 0);

      for(int i = 0; i < this.layerOffsets.length; ++i) {
         // Four copies of layer 3, each shifted by i image widths plus its own random offset and
         // bob, with each copy repeating every image width plus screenWidth.
         this.drawTiled(this.bufferGraphics, ImageCache2.getImage(this.layerPaths[3]), this.scrollX / 2 + ImageCache2.getImage(this.layerPaths[3]).getWidth() * i, this.scrollY, this.layerOffsets[i], GameState2.hudY - ImageCache2.getImage(this.layerPaths[3]).getHeight() + 5 + this.layerBob[i], GameCanvas.screenWidth);
      }

      this.drawTiled(this.bufferGraphics, ImageCache2.getImage(this.layerPaths[2]), this.scrollX, this.scrollY, 0, GameState2.hudY - ImageCache2.getImage(this.layerPaths[2]).getHeight() + 5, 0);
      this.bufferGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
   }

   // draws the image repeated across the screen width, wrapping the scroll offset
   private void drawTiled(Graphics graphics, Image image, int offsetX, int offsetY, int extraX, int extraY, int spacing) {
      int width = image.getWidth();
      // count tiles of width+spacing span the screen, plus one to avoid a gap. Example: width 40,
      // spacing 0 and screenWidth 240 give count 7 and a period of 280.
      int count = GameCanvas.screenWidth / (width + spacing) + 1;
      // Wrap offsetX into the period: 300 becomes 300 % 280 - 280 = -260, which the next check
      // turns into 280 + (-260 % 280) = 20. Java's % keeps the dividend's sign, so -50 becomes 280
      // - 50 = 230.
      if (offsetX > count * (width + spacing)) {
         offsetX = offsetX % (count * (width + spacing)) - count * (width + spacing);
      }

      if (offsetX < 0) {
         offsetX = count * (width + spacing) + offsetX % (count * (width + spacing));
      }

      // Each pass draws one tile at offsetX plus i steps and its twin one full period to the left,
      // so both sides of the wrapped offset are covered.
      for(int i = 0; i <= count; ++i) {
         int drawX = offsetX + this.driftX + i * (width + spacing) + extraX;
         int drawY = offsetY + this.driftY + extraY;
         this.drawImageClipped(image, drawX, drawY, width);
         this.drawImageClipped(image, offsetX - count * (width + spacing) + this.driftX + i * (width + spacing) + extraX, drawY, width);
      }

   }

   private void drawImageClipped(Image image, int x, int y, int margin) {
      // Skip tiles lying more than margin pixels off either edge; x already includes the drift and
      // extra offsets.
      if (x >= -margin && x <= GameCanvas.screenWidth + margin) {
         this.bufferGraphics.drawImage(image, x, y, 20);
      }

   }
}
