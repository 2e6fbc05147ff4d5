/*
 * Data holder for one particle's position, origin, motion and target; the constructor ignores its
 * owner and sets nothing.
 */
package unnamed;

final class Particle {

   short posX;
   short posY;
   short originX;
   short originY;
   short angle;
   short speed;
   short progress;
   short range;
   short wobbleX;
   short wobbleY;
   short targetX;
   short targetY;
   short mode;
   short tickCount;
   short savedX;
   short savedY;
   boolean visible;
   boolean arrived;

   public Particle(ParticleEffect owner) {
   }
}
