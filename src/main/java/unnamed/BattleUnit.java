/*
 * Builds a battle combatant by copying its name, sprite, stats array and numbers into EntityStats
 * fields, each narrowed to short. index starts at -1, maxHp and maxMp are seeded from attack and
 * defense, and frameW gets a random start of 110 plus randomRange(0, 140) on side 0, or 290 plus
 * it otherwise.
 */
package unnamed;

public final class BattleUnit extends EntityStats {
   String name;
   SpriteLayer character;
   int[] stats;
   int index;
   int frameTotal;

   public BattleUnit(SpriteLayer character, String name, int tile, int[] stats, int frameTotal, int attack, int defense, int side, int drawX, int drawY) {
      this.name = name;
      this.tileX = (short)tile;
      this.stats = stats;
      this.frameTotal = frameTotal;
      this.index = -1;
      this.attack = (short)attack;
      this.defense = (short)defense;
      this.drawX = (short)drawX;
      this.mapX = (short)side;
      this.drawY = (short)drawY;
      if (this.mapX == 0) {
         this.frameW = (short)(110 + TextLayout.randomRange(0, 140));
      } else {
         this.frameW = (short)(290 + TextLayout.randomRange(0, 140));
      }

      this.character = character;
      this.visible = true;
      this.maxHp = this.attack;
      this.maxMp = this.defense;
      this.frameH = 0;
   }
}
