/*
 * Holds a visible, live effect at x and y (kept in maxHp and maxMp) on the given side, kept in
 * mapX.
 */
package unnamed;

final class EffectSprite extends EntityStats {
   int count;
   boolean active4;

   public EffectSprite(DefenseArt art, int x, int y, int side) {
      this.maxHp = (short)x;
      this.maxMp = (short)y;
      this.visible = true;
      this.dead = false;
      this.active4 = true;
      this.mapX = (short)side;
   }
}
