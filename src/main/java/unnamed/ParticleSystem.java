/*
 * The constructor spreads count streaks around the centre. Each paint draws every streak as a line
 * trailing away from the centre, then moves it inward by its speed. A streak is removed once it is
 * within one step of the centre, so an empty vector means the effect is over.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Streaks that fly in from a ring around the centre and vanish there (fusion / evolution).
 */
final class ParticleSystem {

    private static final int[] COLORS = new int[]{16777215, 16772556, 6914815};

    Vector particles;
    private int centerX;
    private int centerY;

    public ParticleSystem(int count, int centerX, int centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.particles = new Vector();
        for (int i = 0; i < count; i++) {
            // 360 / count uses integer division plus a small random jitter: count 12 gives 30
            // degrees apart, and count 7 gives 51, leaving a small gap in the ring.
            int angle = 360 / count * i + TextLayout.randomRange(0, 10);
            int radius = TextLayout.randomRange(40, 40);
            this.particles.addElement(new SpawnParams(this, centerX + Trig.cosScaled(angle, radius),
                    centerY + Trig.sinScaled(angle, radius), TextLayout.randomRange(2, 3)));
        }
    }

    public final void paint(Graphics g) {
        TextLayout.resetClip(g);
        // Walks backwards so that removeElementAt(i) does not shift a streak that is still to be
        // visited.
        for (int i = this.particles.size() - 1; i >= 0; i--) {
            SpawnParams p = (SpawnParams) this.particles.elementAt(i);
            // The angle toward the centre is recomputed each frame, so the streak heads straight
            // in while its tail is drawn p.length back along the same line.
            int angle = Trig.angleBetween(p.posX, p.posY, this.centerX, this.centerY);
            g.setColor(COLORS[p.kind]);
            g.drawLine(p.posX, p.posY, p.posX - Trig.cosScaled(angle, p.length), p.posY - Trig.sinScaled(angle, p.length));
            int dx = this.centerX - p.posX;
            int dy = this.centerY - p.posY;
            // Stops once the distance is no more than one step, so the streak never overshoots the
            // centre.
            if (IntMath.isqrt(dx * dx + dy * dy) <= p.speed) {
                this.particles.removeElementAt(i);
            } else {
                p.posX += Trig.cosScaled(angle, p.speed);
                p.posY += Trig.sinScaled(angle, p.speed);
            }
        }
    }
}
