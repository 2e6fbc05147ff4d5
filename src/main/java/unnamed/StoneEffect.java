package unnamed;

final class StoneEffect {

   Sprite[] particles;
   boolean active;
   BattleCanvas stage;
   String[] stonePaths = new String[] {"/res/battle/effect/stone/1", "/res/battle/effect/stone/2", "/res/battle/effect/stone/3"};

   public StoneEffect(BattleCanvas stage, int originX, int originY, int mode) {
      this.active = true;
      this.stage = stage;
      this.particles = new Sprite[5];

      for (int particleIdx = 0; particleIdx < this.particles.length; particleIdx++) {
         this.particles[particleIdx] = new Sprite();
         this.particles[particleIdx].originX = (short)originX;
         this.particles[particleIdx].originY = (short)originY;
         this.particles[particleIdx].angle = (short)(180 + (particleIdx + 1) * 180 / this.particles.length + RandomUtil.randomRange(0, 5));
         this.particles[particleIdx].posX = (short)(
            this.particles[particleIdx].originX + Geometry.cosScaled(this.particles[particleIdx].angle, this.particles[particleIdx].progress)
         );
         this.particles[particleIdx].posY = (short)(
            this.particles[particleIdx].originY + Geometry.sinScaled(this.particles[particleIdx].angle, this.particles[particleIdx].progress)
         );
         this.particles[particleIdx].speed = (short)(-RandomUtil.randomRange(5, 2));
         this.particles[particleIdx].visible = true;
         this.particles[particleIdx].mode = (short)RandomUtil.randomRange(0, 2);
      }
   }
}
