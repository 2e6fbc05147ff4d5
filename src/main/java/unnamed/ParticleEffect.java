/*
 * Animates an image breaking into particles in one of five modes, chosen by the mode argument and
 * kept in the inherited hitTop field. Modes 0 and 1 release ten particles one per frame that sink
 * to a fixed depth, mode 1 also fanning them sideways; modes 2 and 3 hold a grid with one row per
 * image pixel row whose cells fly from their origin toward a target and are respawned when a row
 * completes; mode 4 bursts particles outward, then sends them to the target. A constructor fills
 * the particles through init, update advances one frame, spawnAt resets one grid cell, and alive
 * turns false when the mode finishes.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ParticleEffect extends EntityStats {

   Image image;
   int gap;
   int cellWidth;
   Particle[] particles;
   Particle[][] grid;
   boolean alive;
   /**
    * Counts grid rows spawned in mode 2; each newly spawned row takes this value as its origin y,
    * and the effect ends once it reaches the image height.
    */
   int rowsSpawned;
   /**
    * Counts column pairs spawned in mode 3; it moves the left and right strips inward by one cell
    * per respawn.
    */
   int colsSpawned;
   /**
    * When true, the inherited level and exp fields hold the target point given to the second
    * constructor, and spawnAt and init leave them unchanged.
    */
   boolean customTarget;
   /**
    * Set in mode 4 once every particle has finished its outward burst; update then runs the flight
    * to the target instead.
    */
   boolean returning;

   /**
    * Repurposes inherited EntityStats fields: attack and defense hold the origin, hitTop the mode
    * and speedStat the spread, and the particle arrays are built to match the mode.
    */
   private void init(Image image, int originX, int originY, int mode, int spread, int width, int height) {
      this.image = image;
      this.attack = (short)originX;
      this.defense = (short)originY;
      this.hitTop = (short)mode;
      this.alive = true;
      this.gap = height;
      this.cellWidth = width;
      this.speedStat = (short)spread;
      switch(mode) {
         case 0:
         case 1:
            this.particles = new Particle[10];

            for (int particleIdx = 0; particleIdx < this.particles.length; particleIdx++) {
               this.particles[particleIdx] = new Particle(this);
            }
            break;
         case 2:
            // One row per image pixel row and one column per cellWidth-wide cell; for example, an
            // 80-pixel-wide image with width 4 gives 20 columns.
            this.grid = new Particle[this.image.getHeight()][this.image.getWidth() / width];

            for (int rowIdx = 0; rowIdx < this.grid.length; rowIdx++) {
               for (int colIdx = 0; colIdx < this.grid[rowIdx].length; colIdx++) {
                  this.grid[rowIdx][colIdx] = new Particle(this);
               }
            }
            break;
         case 3:
            // Mode 3 keeps only two columns per row, a left strip and a right strip that spawnAt
            // moves inward over time.
            this.grid = new Particle[this.image.getHeight()][2];

            for (int rowIdx = 0; rowIdx < this.grid.length; rowIdx++) {
               for (int colIdx = 0; colIdx < this.grid[rowIdx].length; colIdx++) {
                  this.grid[rowIdx][colIdx] = new Particle(this);
               }
            }
            break;
         case 4:
            // One particle per 100 square pixels plus one, but at least ten; a 35x20 image gives
            // 700/100+1 = 8, which is raised to 10.
            this.particles = new Particle[this.image.getWidth() * this.image.getHeight() / 100 + 1];
            if (this.particles.length < 10) {
               this.particles = new Particle[10];
            }

            for (int index = 0; index < this.particles.length; index++) {
               this.particles[index] = new Particle(this);
               // Particles are laid on a 10-pixel grid that is ceil(width/10) cells wide; for a
               // 35-pixel-wide image that is 4 cells, so index 5 sits at x=10, y=10.
               this.particles[index].posX = (short)(
                  index
                     % (
                        this.image.getWidth() % 10 == 0
                           ? this.image.getWidth() / 10
                           : (this.image.getWidth() / 10 + 1)
                     )
                     * 10
               );
               this.particles[index].posY = (short)(
                  index
                     / (
                        this.image.getWidth() % 10 == 0
                           ? this.image.getWidth() / 10
                           : (this.image.getWidth() / 10 + 1)
                     )
                     * 10
               );
               this.particles[index].originX = this.attack;
               this.particles[index].originY = this.defense;
               // Spreads angles evenly up to 180 using integer division; with ten particles the
               // step is 18, giving 18, 36, up to 180.
               this.particles[index].angle = (short)(180 / this.particles.length * (index + 1));
               this.particles[index].speed = (short)TextLayout.randomRange(0, 1);
               this.particles[index].progress = 0;
               this.particles[index].range = (short)TextLayout.randomRange(30, 30);
               this.particles[index].wobbleX = (short)TextLayout.randomRange(3, 7);
               this.particles[index].wobbleY = (short)TextLayout.randomRange(3, 7);
               // Without a custom target, particles head to half the image's cell count across and
               // 30 above the top.
               if (!this.customTarget) {
                  this.particles[index].targetX = (short)(this.image.getWidth() / this.cellWidth / 2);
                  this.particles[index].targetY = -30;
               } else {
                  this.particles[index].targetX = this.level;
                  this.particles[index].targetY = this.exp;
               }

               this.particles[index].mode = 0;
               this.particles[index].visible = true;
            }
      }
   }

   public ParticleEffect(EntryList layer, Image image, int originX, int originY, int mode, int spread, int width, int height) {
      this.init(image, originX, originY, mode, spread, width, height);
   }

   /**
    * customTarget and the target must be set before init, because init reads them when placing
    * mode 4 targets.
    */
   public ParticleEffect(EntryList layer, Image image, int originX, int originY, int targetX, int targetY, int mode, int spread, int width, int height) {
      this.level = (short)targetX;
      this.exp = (short)targetY;
      this.customTarget = true;
      this.init(image, originX, originY, mode, spread, width, height);
   }

   /**
    * Advances the effect by one frame for the mode stored in hitTop.
    */
   public final void update() {
      switch(this.hitTop) {
         case 0:
            for (int particleIdx = 0; particleIdx < this.particles.length; particleIdx++) {
               // Reveals at most one particle per frame, the first hidden one whose predecessor is
               // already visible, so particles appear in index order.
               if (!this.particles[particleIdx].visible && (particleIdx == 0 || particleIdx > 0 && this.particles[particleIdx - 1].visible)) {
                  this.particles[particleIdx].visible = true;
                  break;
               }
            }

            for (int particleIdx = 0; particleIdx < this.particles.length; particleIdx++) {
               if (this.particles[particleIdx].visible) {
                  // tickCount is tested before it is incremented, so a particle sinks one pixel on
                  // every second frame.
                  if (this.particles[particleIdx].tickCount++ % 2 == 0) {
                     this.particles[particleIdx].posY++;
                  }

                  // The sink depth is height/count + height%count; a 45-pixel-high image with ten
                  // particles gives 4 + 5 = 9.
                  if (this.particles[particleIdx].posY >= this.image.getHeight() / this.particles.length + this.image.getHeight() % this.particles.length) {
                     this.particles[particleIdx].posY = (short)(this.image.getHeight() / this.particles.length + this.image.getHeight() % this.particles.length);
                  }
               }
            }

            // Returns from update at the first particle not yet at the sink depth; alive becomes
            // false only when all of them have reached it.
            for (int particleIdx = 0; particleIdx < this.particles.length; particleIdx++) {
               if (this.particles[particleIdx].posY != this.image.getHeight() / this.particles.length + this.image.getHeight() % this.particles.length) {
                  return;
               }

               if (particleIdx == this.particles.length - 1) {
                  this.alive = false;
               }
            }
            break;
         case 1:
            for (int particleIdx = 0; particleIdx < this.particles.length; particleIdx++) {
               if (!this.particles[particleIdx].visible && (particleIdx == 0 || particleIdx > 0 && this.particles[particleIdx - 1].visible)) {
                  this.particles[particleIdx].visible = true;
                  break;
               }
            }

            for (int particleIdx = 0; particleIdx < this.particles.length; particleIdx++) {
               if (this.particles[particleIdx].visible) {
                  // Even-indexed particles drift left and odd ones right by two pixels each frame
                  // while sinking.
                  if (particleIdx % 2 == 0) {
                     this.particles[particleIdx].posX -= 2;
                  } else {
                     this.particles[particleIdx].posX += 2;
                  }

                  if (this.particles[particleIdx].tickCount++ % 2 == 0) {
                     this.particles[particleIdx].posY++;
                  }

                  if (this.particles[particleIdx].posY >= this.image.getHeight() / this.particles.length + this.image.getHeight() % this.particles.length) {
                     this.particles[particleIdx].posY = (short)(this.image.getHeight() / this.particles.length + this.image.getHeight() % this.particles.length);
                  }
               }
            }

            for (int particleIdx = 0; particleIdx < this.particles.length; particleIdx++) {
               if (this.particles[particleIdx].posY != this.image.getHeight() / this.particles.length + this.image.getHeight() % this.particles.length) {
                  return;
               }

               if (particleIdx == this.particles.length - 1) {
                  this.alive = false;
               }
            }
            break;
         case 2:
            for (int rowIdx = 0; rowIdx < this.grid.length; rowIdx++) {
               for (int colIdx = 0; colIdx < this.grid[rowIdx].length; colIdx++) {
                  // Any cell not yet visible is spawned, so the first frame spawns every cell in
                  // the grid.
                  if (this.grid[rowIdx][colIdx] != null && !this.grid[rowIdx][colIdx].visible) {
                     this.spawnAt(rowIdx, colIdx);
                  }
               }
            }

            for (int rowIdx = 0; rowIdx < this.grid.length; rowIdx++) {
               for (int colIdx = 0; colIdx < this.grid[rowIdx].length; colIdx++) {
                  if (this.grid[rowIdx][colIdx] != null && this.grid[rowIdx][colIdx].visible && !this.grid[rowIdx][colIdx].arrived) {
                     // The cell is drawn at its origin offset by the Trig cosine and sine terms
                     // for its angle and current progress.
                     this.grid[rowIdx][colIdx].posX = (short)(
                        this.grid[rowIdx][colIdx].originX + Trig.cosScaled(this.grid[rowIdx][colIdx].angle, this.grid[rowIdx][colIdx].progress)
                     );
                     this.grid[rowIdx][colIdx].posY = (short)(
                        this.grid[rowIdx][colIdx].originY + Trig.sinScaled(this.grid[rowIdx][colIdx].angle, this.grid[rowIdx][colIdx].progress)
                     );
                     // A cell only advances when it is at a row edge or its neighbour toward the
                     // nearer edge has progress above 2, so motion ripples from both ends of the
                     // row toward the middle; the colIdx tests come first so no neighbour lookup
                     // goes out of bounds.
                     if (colIdx == 0
                        || colIdx == this.grid[rowIdx].length - 1
                        || this.grid[rowIdx][colIdx - 1] == null
                        || colIdx > 0 && colIdx <= this.grid[rowIdx].length / 2 && this.grid[rowIdx][colIdx - 1].progress > 2
                        || this.grid[rowIdx][colIdx + 1] == null
                        || colIdx > this.grid[rowIdx].length / 2 && colIdx < this.grid[rowIdx].length - 1 && this.grid[rowIdx][colIdx + 1].progress > 2) {
                        // speed is post-incremented, so progress grows by 2, 3, 4 and so on; with
                        // range 10 it goes 2, 5, 9, then 14 is clamped to 10 and the cell is
                        // marked arrived.
                        this.grid[rowIdx][colIdx].progress = (short)(this.grid[rowIdx][colIdx].progress + this.grid[rowIdx][colIdx].speed++);
                        if (this.grid[rowIdx][colIdx].progress >= this.grid[rowIdx][colIdx].range) {
                           this.grid[rowIdx][colIdx].progress = this.grid[rowIdx][colIdx].range;
                           this.grid[rowIdx][colIdx].arrived = true;
                        }
                     }
                  }
               }
            }

            // The scan of a row stops at its first non-null cell that has not arrived, so only a
            // fully arrived row reaches the last-column check.
            for (int rowIdx = 0; rowIdx < this.grid.length; rowIdx++) {
               for (int colIdx = 0; colIdx < this.grid[rowIdx].length; colIdx++) {
                  if (this.grid[rowIdx][colIdx] != null && !this.grid[rowIdx][colIdx].arrived) {
                     break;
                  }

                  if (colIdx == this.grid[rowIdx].length - 1 && this.grid[rowIdx][colIdx] != null && this.grid[rowIdx][colIdx].visible) {
                     // A completed row is respawned with fresh origins while fewer than
                     // image-height rows have been spawned; otherwise the effect ends.
                     if (this.rowsSpawned < this.image.getHeight()) {
                        for (int swapIdx = 0; swapIdx < this.grid[rowIdx].length; swapIdx++) {
                           this.spawnAt(rowIdx, swapIdx);
                        }
                     } else {
                        this.alive = false;
                     }
                  }
               }
            }
            break;
         case 3:
            for (int rowIdx = 0; rowIdx < this.grid.length; rowIdx++) {
               for (int colIdx = 0; colIdx < this.grid[rowIdx].length; colIdx++) {
                  // Mode 3 cells are all created in init, so no null checks are made here.
                  if (!this.grid[rowIdx][colIdx].visible) {
                     this.spawnAt(rowIdx, colIdx);
                  }
               }
            }

            for (int rowIdx = 0; rowIdx < this.grid.length; rowIdx++) {
               for (int colIdx = 0; colIdx < this.grid[rowIdx].length; colIdx++) {
                  if (this.grid[rowIdx][colIdx].visible && !this.grid[rowIdx][colIdx].arrived) {
                     this.grid[rowIdx][colIdx].posX = (short)(
                        this.grid[rowIdx][colIdx].originX + Trig.cosScaled(this.grid[rowIdx][colIdx].angle, this.grid[rowIdx][colIdx].progress)
                     );
                     this.grid[rowIdx][colIdx].posY = (short)(
                        this.grid[rowIdx][colIdx].originY + Trig.sinScaled(this.grid[rowIdx][colIdx].angle, this.grid[rowIdx][colIdx].progress)
                     );
                     // The same ripple as mode 2 but down the columns: the top half waits on the
                     // row above and the bottom half on the row below, so motion starts at the
                     // first and last rows.
                     if (rowIdx == 0
                        || rowIdx == this.grid.length - 1
                        || rowIdx > 0 && rowIdx < this.grid.length / 2 && this.grid[rowIdx - 1][colIdx].progress > 2
                        || rowIdx >= this.grid.length / 2 && rowIdx < this.grid.length - 1 && this.grid[rowIdx + 1][colIdx].progress > 2) {
                        // speed grows by 10 before being added; from the spawn value of 2,
                        // progress goes 12, 34, 66.
                        this.grid[rowIdx][colIdx].progress = (short)(this.grid[rowIdx][colIdx].progress + (this.grid[rowIdx][colIdx].speed += 10));
                        if (this.grid[rowIdx][colIdx].progress >= this.grid[rowIdx][colIdx].range) {
                           this.grid[rowIdx][colIdx].progress = this.grid[rowIdx][colIdx].range;
                           this.grid[rowIdx][colIdx].arrived = true;
                        }
                     }
                  }
               }
            }

            for (int rowIdx = 0; rowIdx < this.grid.length; rowIdx++) {
               // The inner loop runs only while cells have arrived, so the last-column check is
               // reached only when both strips of the row are done.
               for (int colIdx = 0; colIdx < this.grid[rowIdx].length && this.grid[rowIdx][colIdx].arrived; colIdx++) {
                  if (colIdx == this.grid[rowIdx].length - 1 && this.grid[rowIdx][colIdx].visible) {
                     // The strips stop after half the cell count has been spawned, which is when
                     // they meet in the middle.
                     if (this.colsSpawned < this.image.getWidth() / this.cellWidth / 2) {
                        for (int swapIdx = 0; swapIdx < this.grid[rowIdx].length; swapIdx++) {
                           this.spawnAt(rowIdx, swapIdx);
                        }
                     } else {
                        this.alive = false;
                     }
                  }
               }
            }
            break;
         case 4:
            // first phase: spread outward; once all have stopped, fly each one to its target
            if (!this.returning) {
               for (int particleIdx = 0; particleIdx < this.particles.length; particleIdx++) {
                  if (!this.particles[particleIdx].arrived) {
                     this.particles[particleIdx].originX = (short)(
                        this.attack + Trig.cosScaled(this.particles[particleIdx].angle, this.particles[particleIdx].progress)
                     );
                     this.particles[particleIdx].originY = (short)(
                        this.defense + Trig.sinScaled(this.particles[particleIdx].angle, this.particles[particleIdx].progress)
                     );
                     int distanceToTarget;
                     // Each step covers a third of the remaining distance, at least 1, so the
                     // burst eases out; with range 30 progress goes 10, 16, 20, 23, 25, 26, and so
                     // on.
                     if ((distanceToTarget = Math.abs(this.particles[particleIdx].progress - this.particles[particleIdx].range) / 3) <= 0) {
                        distanceToTarget = 1;
                     }

                     this.particles[particleIdx].progress += distanceToTarget;
                     // At the end of the burst the position is saved as the start of the second
                     // flight, progress resets, and angle and range are recomputed toward the
                     // target.
                     if (this.particles[particleIdx].progress >= this.particles[particleIdx].range) {
                        this.particles[particleIdx].progress = 0;
                        this.particles[particleIdx].arrived = true;
                        this.particles[particleIdx].savedX = this.particles[particleIdx].originX;
                        this.particles[particleIdx].savedY = this.particles[particleIdx].originY;
                        this.particles[particleIdx].angle = (short)Trig.angleBetween(
                           this.particles[particleIdx].originX, this.particles[particleIdx].originY,
                           this.particles[particleIdx].targetX, this.particles[particleIdx].targetY
                        );
                        this.particles[particleIdx].range = (short)IntMath.isqrt(
                           (this.particles[particleIdx].originX - this.particles[particleIdx].targetX) * (this.particles[particleIdx].originX - this.particles[particleIdx].targetX)
                              + (this.particles[particleIdx].originY - this.particles[particleIdx].targetY) * (this.particles[particleIdx].originY - this.particles[particleIdx].targetY)
                        );
                     }
                  }
               }

               // Returns until every particle has finished its burst, so all of them start the
               // flight to the target together.
               for (int particleIdx = 0; particleIdx < this.particles.length; particleIdx++) {
                  if (!this.particles[particleIdx].arrived) {
                     return;
                  }

                  if (particleIdx == this.particles.length - 1) {
                     this.returning = true;
                  }
               }
            } else if (this.returning) {
               for (int particleIdx = 0; particleIdx < this.particles.length; particleIdx++) {
                  if (this.particles[particleIdx].visible) {
                     this.particles[particleIdx].originX = (short)(
                        this.particles[particleIdx].savedX + Trig.cosScaled(this.particles[particleIdx].angle, this.particles[particleIdx].progress)
                     );
                     this.particles[particleIdx].originY = (short)(
                        this.particles[particleIdx].savedY + Trig.sinScaled(this.particles[particleIdx].angle, this.particles[particleIdx].progress)
                     );
                     // Progress grows by speed and speed then rises by one, so the flight speeds
                     // up; a particle hides once it passes its range.
                     this.particles[particleIdx].progress = (short)(this.particles[particleIdx].progress + this.particles[particleIdx].speed);
                     this.particles[particleIdx].speed++;
                     if (this.particles[particleIdx].progress > this.particles[particleIdx].range) {
                        this.particles[particleIdx].visible = false;
                     }
                  }
               }

               // The loop stops at the first visible particle; alive becomes false only when the
               // last one is also hidden.
               for (int particleIdx = 0; particleIdx < this.particles.length && !this.particles[particleIdx].visible; particleIdx++) {
                  if (particleIdx == this.particles.length - 1) {
                     this.alive = false;
                  }
               }
            }
      }
   }

   /**
    * Resets one grid cell for modes 2 and 3: it places its origin, aims it at the target and
    * counts the spawn.
    */
   private void spawnAt(int rowIdx, int colIdx) {
      // Without a custom target, level and exp are reset to the default target of half the cell
      // count across and 30 above the top.
      if (!this.customTarget) {
         this.level = (short)(this.image.getWidth() / this.cellWidth / 2);
         this.exp = -30;
      }

      this.grid[rowIdx][colIdx].visible = true;
      this.grid[rowIdx][colIdx].speed = 2;
      if (this.hitTop == 2) {
         this.grid[rowIdx][colIdx].originX = (short)colIdx;
         this.grid[rowIdx][colIdx].originY = (short)this.rowsSpawned;
      } else if (this.hitTop == 3) {
         // The left column starts colsSpawned cells in from the left edge and the right column the
         // same distance from the right; with 10 cells and colsSpawned 1 they sit at 1 and 8.
         this.grid[rowIdx][colIdx].originX = (short)(
            colIdx >= this.grid[rowIdx].length / 2
               ? this.image.getWidth() / this.cellWidth - this.colsSpawned - (this.grid[rowIdx].length - colIdx)
               : colIdx + this.colsSpawned
         );
         this.grid[rowIdx][colIdx].originY = (short)rowIdx;
      }

      this.grid[rowIdx][colIdx].posX = this.grid[rowIdx][colIdx].originX;
      this.grid[rowIdx][colIdx].posY = this.grid[rowIdx][colIdx].originY;
      // range is IntMath.isqrt of dx*dx + dy*dy; for origin (3,0) and target (5,-30) that input is
      // 4 + 900 = 904.
      this.grid[rowIdx][colIdx].range = (short)IntMath.isqrt(
         (this.grid[rowIdx][colIdx].posX - this.level) * (this.grid[rowIdx][colIdx].posX - this.level)
            + (this.grid[rowIdx][colIdx].posY - this.exp) * (this.grid[rowIdx][colIdx].posY - this.exp)
      );
      this.grid[rowIdx][colIdx].arrived = false;
      this.grid[rowIdx][colIdx].progress = 0;
      this.grid[rowIdx][colIdx].angle = (short)Trig.angleBetween(
         this.grid[rowIdx][colIdx].posX, this.grid[rowIdx][colIdx].posY, this.level, this.exp
      );
      // Counters rise only when a row's last cell (mode 2), or the bottom-right cell (mode 3), is
      // spawned, so each full respawn counts once.
      if (this.hitTop == 2) {
         if (colIdx == this.grid[rowIdx].length - 1) {
            this.rowsSpawned++;
         }
      } else if (this.hitTop == 3 && rowIdx == this.grid.length - 1 && colIdx == this.grid[rowIdx].length - 1) {
         this.colsSpawned++;
      }
   }
}
