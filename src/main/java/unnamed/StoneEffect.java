/*
 * Sets up a burst of five stone debris pieces that start at the given origin. Each piece stores
 * its origin in attack and defense and a spread angle in frameW, and maxHp and maxMp get the
 * origin offset by the Trig cosine and sine terms. Each also gets a random negative drawY and a
 * random level, and the three stone image paths are kept in stonePaths.
 */
package unnamed;

final class StoneEffect {

   EntityStats[] particles;
   boolean active;
   SpriteLayer stage;
   String[] stonePaths = new String[] {"/res/battle/effect/stone/1", "/res/battle/effect/stone/2", "/res/battle/effect/stone/3"};

   public StoneEffect(SpriteLayer stage, int originX, int originY, int mode) {
      this.active = true;
      this.stage = stage;
      this.particles = new EntityStats[5];

      for (int particleIdx = 0; particleIdx < this.particles.length; particleIdx++) {
         this.particles[particleIdx] = new EntityStats();
         this.particles[particleIdx].attack = (short)originX;
         this.particles[particleIdx].defense = (short)originY;
         // Angles step by 180/5 = 36 from 216 up to 360, plus a random jitter, so the five pieces
         // fan across half a circle.
         this.particles[particleIdx].frameW = (short)(180 + (particleIdx + 1) * 180 / this.particles.length + TextLayout.randomRange(0, 5));
         this.particles[particleIdx].maxHp = (short)(
            this.particles[particleIdx].attack + Trig.cosScaled(this.particles[particleIdx].frameW, this.particles[particleIdx].frameH)
         );
         this.particles[particleIdx].maxMp = (short)(
            this.particles[particleIdx].defense + Trig.sinScaled(this.particles[particleIdx].frameW, this.particles[particleIdx].frameH)
         );
         this.particles[particleIdx].drawY = (short)(-TextLayout.randomRange(5, 2));
         this.particles[particleIdx].visible = true;
         this.particles[particleIdx].level = (short)TextLayout.randomRange(0, 2);
      }
   }
}
