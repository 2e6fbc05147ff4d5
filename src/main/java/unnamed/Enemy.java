/*
 * Positions and draws one battle figure: a body image picked from labels by type, stance and pose,
 * plus a part image placed by per-pose tile data from a LevelData layout. maxHp and maxMp hold the
 * figure's bottom-centre anchor, and mapX equal to 1 mirrors it. setState sets stance and
 * substate, and drawSprite reads them to queue sprites on the SpriteLayer or to add
 * ParticleEffects to the effects list. drawSprite then moves the state on, so each effect is
 * spawned once.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Enemy extends EntityStats {
   byte type;
   private byte stance;
   private byte substate;
   private EntryList effects;
   private LevelData frameLayout;
   int mode;
   int startX;
   int startY;
   BattleScreen owner;
   int frameIndex;
   private SpriteLayer spriteLayer;
   private int timer = 0;
   private int parity;
   private int offset;
   private int drawX2;
   private int drawY2;
   String[] imageNames;
   private String[] labels;
   boolean active2;
   int level2;

   public Enemy(BattleScreen owner, int startX, int startY, SpriteLayer spriteLayer, LevelData frameLayout, String[] labels, String[] imageNames, byte type, int facing, int fromX, int fromY, int toX, int toY, int speed, int direction, int power, int range) {
      this.active2 = true;
      this.startX = startX;
      this.startY = startY;
      this.owner = owner;
      // hitRight and frameW get the angle Trig.angleBetween gives for the two points, but setup
      // below overwrites hitRight with direction, so only frameW keeps the angle.
      this.hitRight = (short)(this.frameW = (short)Trig.angleBetween(fromX, fromY, toX, toY));
      this.attack = (short)fromX;
      this.defense = (short)fromY;
      this.frameH = 0;
      this.drawY = 5;
      this.mode = 2;
      // drawX holds IntMath.isqrt of the squared distance; for (0,0) to (3,4) that squared
      // distance is 25.
      this.drawX = (short)IntMath.isqrt((fromX - toX) * (fromX - toX) + (fromY - toY) * (fromY - toY));
      this.visible = true;
      this.level = (short)toX;
      this.exp = (short)toY;
      this.type = type;
      this.setup(spriteLayer, frameLayout, labels, imageNames, facing, fromX, fromY, 1, direction);
   }

   /**
    * Shared by both constructors: frame is 1 on the battle path and -1 on the other, and
    * drawSprite later passes it to addAnimation as frameIndex.
    */
   private void setup(SpriteLayer layer, LevelData layout, String[] labelNames, String[] spriteNames, int facing, int x, int y, int frame, int direction) {
      this.spriteLayer = layer;
      this.frameLayout = layout;
      this.labels = labelNames;
      this.imageNames = spriteNames;
      this.mapX = (short)facing;
      this.maxHp = (short)x;
      this.maxMp = (short)y;
      this.frameIndex = frame;
      this.hitRight = (short)direction;
   }

   /**
    * Only this constructor sets effects, which drawSprite uses whenever it spawns a
    * ParticleEffect.
    */
   public Enemy(SpriteLayer spriteLayer, EntryList effects, LevelData frameLayout, String[] labels, String[] imageNames, int facing, int x, int y, int z, int direction) {
      this.effects = effects;
      this.setup(spriteLayer, frameLayout, labels, imageNames, facing, x, y, -1, direction);
   }

   /**
    * Picks the index into labels for the body image, and below flagA 2 returns speedStat
    * unchanged. Otherwise type maps straight to an index: types 2 and 7 give 2 unless stance is
    * -2, which falls through to the default of 0. Pose hitRight can then override it; for example
    * type 4 with hitRight 15 first gets 4, then 1.
    */
   private int chooseFrame() {
      if(GameState.flagA >= 2) {
         switch(this.type) {
         case 0:
            this.speedStat = 0;
            break;
         case 1:
            this.speedStat = 1;
            break;
         case 2:
         case 7:
            if(this.stance != -2) {
               this.speedStat = 2;
               break;
            }
         default:
            this.speedStat = 0;
            break;
         case 3:
            this.speedStat = 3;
            break;
         case 4:
            this.speedStat = 4;
            break;
         case 5:
            this.speedStat = 5;
            break;
         case 6:
            this.speedStat = 6;
         }

         // Poses 1 to 13 and 20 change only types 3, 4, 5 and 6; poses 14 to 19 give 1 for types 3
         // and 4 and 0 for every other type.
         if(this.hitRight >= 1 && this.hitRight <= 13 || this.hitRight == 20) {
            if(this.type == 5) {
               this.speedStat = 1;
            } else if(this.type != 3 && this.type != 4) {
               if(this.type == 6) {
                  this.speedStat = 0;
               }
            } else {
               this.speedStat = 3;
            }
         } else if(this.hitRight >= 14 && this.hitRight <= 19) {
            if(this.type == 3 || this.type == 4) {
               this.speedStat = 1;
            } else {
               this.speedStat = 0;
            }
         }
      }

      return this.speedStat;
   }

   /**
    * Mirrors the part index when mapX is 1 (except 7), stores its parity and matching offset, and
    * returns the parity, which selects one of the first two imageNames. Example: mirrored index 1
    * becomes 5, giving parity 1 and offset 3. An index outside 0 to 7 leaves offset as it was.
    */
   private byte computeParity(int index) {
      if(this.mapX == 1 && index != 7) {
         index = 6 - index;
      }

      if(index % 2 == 0) {
         this.parity = 0;
      } else {
         this.parity = 1;
      }

      switch(index) {
      case 0:
      case 1:
         this.offset = 0;
         break;
      case 2:
      case 3:
         this.offset = 4;
         break;
      case 4:
      case 5:
         this.offset = 3;
         break;
      case 6:
      case 7:
         this.offset = 2;
      }

      return (byte)this.parity;
   }

   public final void setState(int newStance, int newSubstate) {
      this.stance = (byte)newStance;
      this.substate = (byte)newSubstate;
   }

   public final void drawSprite() {
      String label = this.labels[this.chooseFrame()];
      // The body image is bottom-centred on (maxHp, maxMp): left sits half its width before the
      // anchor, and top its full height above it.
      int left = this.maxHp - ImageCache2.getImage(label).getWidth() / 2;
      int top = this.maxMp - ImageCache2.getImage(label).getHeight();
      int width = ImageCache2.getImage(label).getWidth();
      int height = ImageCache2.getImage(label).getHeight();
      ImageCache2.getImage(label).getWidth();
      ImageCache2.getImage(label).getHeight();
      if(this.stance <= 0) {
         if(GameState.flagA >= 3) {
            int[] frames;
            // At flagA 3 or more, a still body is queued half its height above the anchor, clipped
            // to a rectangle covering the body image.
            this.spriteLayer.addAnimation(label, this.maxHp, this.maxMp - ImageCache2.getImage(label).getHeight() / 2, this.mapX, 1, frames = new int[1], this.frameIndex, left, top, width, height, 0);
         }
      } else if(this.stance == 1) {
         int flip = 0;
         if(this.mapX == 1) {
            flip = 1;
         }

         EntryList list = this.effects;
         Image image = ImageCache2.getImage(label);
         short x = this.maxHp;
         short y = this.maxMp;
         int kind = TextLayout.randomRange(0, 1);
         int flipFlag = flip;
         int step = 1;
         int start = 0;
         list.entries.addElement(new ParticleEffect(list, image, x, y, kind, 0, 1, flipFlag));
         // Moving to stance 2 makes this body effect fire only once per setState(1, ...).
         this.stance = 2;
      }

      int frame = this.chooseFrame();
      int[] tile;
      // tile holds the part's x, y and part index for this pose and frame. x and y are offsets
      // from the body image's top-left, corrected by the layout's width and height for that index.
      // Mirroring negates the horizontal shift about the anchor.
      int shiftX = (tile = this.frameLayout.getTileData(this.hitRight, frame))[0] - this.frameLayout.setWidthFor(tile[2]) - ImageCache2.getImage(label).getWidth() / 2;
      if(this.mapX == 1) {
         shiftX = -shiftX;
      }

      this.drawX2 = (short)(shiftX + this.maxHp);
      this.drawY2 = (short)(tile[1] + this.maxMp - ImageCache2.getImage(label).getHeight() - this.frameLayout.setHeightFor(tile[2]));
      Image partImage;
      int halfWidth = (partImage = ImageCache2.getImage(this.imageNames[this.computeParity(tile[2])])).getWidth() / 2;
      if(this.mapX == 1) {
         halfWidth = -halfWidth;
      }

      int lift = 0;
      // Below flagA 3, level2 adds 1 or 2 to the part's y; poses in neither list, such as 19, get
      // no lift.
      if(GameState.flagA < 3) {
         switch(this.hitRight) {
         case 0:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 12:
         case 13:
         case 14:
         case 15:
         case 17:
         case 18:
            if(this.level2 == 2) {
               lift = 1;
            }
            break;
         case 1:
         case 9:
         case 10:
         case 11:
         case 16:
         case 20:
            if(this.level2 == 2) {
               lift = 2;
            } else if(this.level2 == 1) {
               lift = 1;
            }
         }
      }

      // A negative part index means the pose shows no part.
      if(this.active2 && tile[2] >= 0) {
         if(this.substate == 0 && (this.stance == 0 || this.stance == -2)) {
            int[] frames;
            this.spriteLayer.addAnimation(this.imageNames[this.computeParity(tile[2])], this.drawX2 + halfWidth, this.drawY2 + partImage.getHeight() / 2 + lift, 1, frames = new int[1], -1, this.offset);
         } else if((this.stance > 0 || this.substate == 1 || this.substate == 3) && this.substate != 2 && this.substate != 4 && this.substate != 5) {
            // Spawns a particle from the part towards a point 10 right of the anchor and halfway
            // up the body. Substates 2, 4 and 5 block this branch, so it runs once until setState
            // resets substate.
            int kind = TextLayout.randomRange(0, 1);
            if(this.substate == 3) {
               kind = 4;
            }

            EntryList list = this.effects;
            Image image = ImageCache2.getImage(this.imageNames[this.computeParity(tile[2])]);
            int fromX = this.drawX2 + halfWidth;
            int fromY = this.drawY2 + lift + partImage.getHeight();
            int toX = this.maxHp + 10;
            int toY = this.maxMp - ImageCache2.getImage(label).getHeight() / 2;
            int partOffset = this.offset;
            int step = 1;
            int start = 0;
            list.entries.addElement(new ParticleEffect(list, image, fromX, fromY, toX, toY, kind, 0, 1, partOffset));
            // Substate 3 uses kind 4 and ends in 4; any other trigger ends in 2.
            if(this.substate == 3) {
               this.substate = 4;
            } else {
               this.substate = 2;
            }
         }

      }
   }
}
