/*
 * Text-based battle effects with three modes chosen by the constructor. In path mode, a Missile
 * carries the texts from start to target and queues them on the renderer every third update. In
 * trail mode, each update queues one frame, cycling through textFrames[0], and adds an
 * AnimatedSprite3 to the shared effects vector. In burst mode, count particles fly outward from a
 * centre with growing speed until each reaches its own stop radius. When the effect turns
 * invisible, update calls screen.applyHit once with mapX and the stored position.
 */
package unnamed;

import java.util.Vector;

public final class TextEffect extends EntityStats {
    private SpriteLayer renderer;
    private Missile animator;
    private BattleScreen screen;
    private String[] texts;
    private int[] colors;
    private int[][] textFrames;
    private Vector effects;
    private int effectType;
    private boolean effectMode = false;
    private boolean burst;
    private EntityStats[] particles;
    private int posX = 0;
    private int posY = 0;

    public TextEffect(BattleScreen owner, int posX, int posY, SpriteLayer renderer, String[] texts, int startX, int startY, int targetX, int targetY, int mapX, int speed, int[] colors, int[][] textFrames, int accel, int curve, int delay, int lifetime) {
        this.posX = posX;
        this.posY = posY;
        this.screen = owner;
        this.renderer = renderer;
        this.animator = new Missile(startX, startY, targetX, targetY, speed, accel, curve, delay, lifetime);
        // tileY serves as a frame counter; starting it above 1 makes the first update draw at
        // once.
        this.animator.tileY = 10;
        this.setContent(texts, colors, textFrames, mapX);
    }

    public TextEffect(BattleScreen owner, int posX, int posY, SpriteLayer renderer, String text, int startX, int startY, int targetX, int targetY, int speed, int accel, int mapX, int extra1, int extra2, int[] frames, int extra3, int extra4, int extra5, int extra6, Vector effects, int effectType) {
        this.screen = owner;
        this.effectType = effectType;
        this.renderer = renderer;
        this.posX = posX;
        this.posY = posY;
        this.animator = new Missile(startX, startY, targetX, targetY, speed, accel, 0, 8, 0, 1, 0);
        this.effects = effects;
        this.setContent(new String[]{text}, new int[]{5}, new int[][]{frames}, mapX);
        this.effectMode = true;
    }

    public TextEffect(BattleScreen owner, int ignoredX, int ignoredY, SpriteLayer renderer, String[] texts, int[] colors, int[][] textFrames, int centerX, int centerY, int mapX, int count) {
        this.burst = true;
        this.screen = owner;
        this.posX = this.posY = 0;
        this.renderer = renderer;
        this.maxHp = (short)centerX;
        this.maxMp = (short)centerY;
        this.particles = new EntityStats[count];

        for(int i = 0; i < this.particles.length; ++i) {
            this.particles[i] = new EntityStats();
            this.particles[i].visible = true;
            this.particles[i].maxHp = this.maxHp;
            this.particles[i].maxMp = this.maxMp;
            // spread the particles evenly around the circle with a little jitter
            this.particles[i].frameW = (short)((count == 4 ? 45 + i * 90 : 360 / count * (i + 1)) + TextLayout.randomRange(-10, 20));
            // drawY is the starting radial speed and grows by 1 each update; drawX is the stop
            // radius, 50 for even and 30 for odd particles.
            this.particles[i].drawY = (short)TextLayout.randomRange(0, 2);
            this.particles[i].drawX = (short)((i % 2 == 0 ? 50 : 20) + i % 2 * 10);
        }

        this.setContent(texts, colors, textFrames, mapX);
    }

    private void setContent(String[] texts, int[] colors, int[][] textFrames, int mapX) {
        this.texts = texts;
        this.colors = colors;
        this.textFrames = textFrames;
        this.visible = true;
        this.mapX = (short)mapX;
    }

    public final void update() {
        if(this.visible) {
            if(this.burst) {
                int[] indexes = createIndexArray(this.texts);

                for(int i = 0; i < this.particles.length; ++i) {
                    if(this.particles[i].visible) {
                        // Each position is the centre plus the Trig offset for angle frameW and
                        // radius frameH. With drawY starting at 1, the radius runs 0, 1, 3, 6, 10.
                        this.particles[i].maxHp = (short)(this.maxHp + Trig.cosScaled(this.particles[i].frameW, this.particles[i].frameH));
                        this.particles[i].maxMp = (short)(this.maxMp + Trig.sinScaled(this.particles[i].frameW, this.particles[i].frameH));
                        this.particles[i].frameH += this.particles[i].drawY;
                        ++this.particles[i].drawY;
                        // On reaching its stop radius, a particle is clamped there and hidden.
                        // That last update is the only one that draws textFrames; earlier updates
                        // draw frame {0}.
                        if(this.particles[i].frameH >= this.particles[i].drawX) {
                            this.particles[i].frameH = this.particles[i].drawX;
                            this.particles[i].visible = false;
                        }

                        int[][] frames = new int[][]{new int[1]};
                        if(this.particles[i].frameH >= this.particles[i].drawX) {
                            frames = this.textFrames;
                        }

                        this.renderer.addAnimation(this.texts, this.particles[i].maxHp, this.particles[i].maxMp, this.mapX, this.colors, frames, indexes);
                    }
                }

                // The loop advances only while particles are hidden, so reaching the last index
                // means all are hidden. With zero particles, the loop never runs and the effect
                // stays visible.
                for(int i = 0; i < this.particles.length && !this.particles[i].visible; ++i) {
                    if(i == this.particles.length - 1) {
                        this.visible = false;
                    }
                }
            } else {
                String text = this.texts[0];
                int color = this.colors[0];
                this.animator.step();
                if(this.effectMode) {
                    // The inherited speedStat is the frame cursor and wraps back to 0 after the
                    // last entry.
                    int[] frame = new int[]{this.textFrames[0][this.speedStat]};
                    ++this.speedStat;
                    if(this.speedStat > this.textFrames[0].length - 1) {
                        this.speedStat = 0;
                    }

                    this.renderer.addAnimation(text, this.animator.maxHp, this.animator.maxMp, this.mapX, color, frame, -1);
                    // colors[0], which this constructor sets to 5, divides the image width to give
                    // one frame's width. The spawn x is the missile x, less half a frame, plus a
                    // random amount up to one frame.
                    this.effects.addElement(new AnimatedSprite3(this.screen, this.animator.maxHp - ImageCache2.getImage(text).getWidth() / color / 2 + TextLayout.randomRange(0, ImageCache2.getImage(text).getWidth() / color), this.animator.maxMp, 0, 1, this.effectType, TextLayout.randomRange(1, 2), TextLayout.randomRange(1, 2), TextLayout.randomRange(20, 20), true));
                } else if(this.animator.tileY > 1) {
                    this.renderer.addAnimation(this.texts, this.animator.maxHp, this.animator.maxMp, this.mapX, this.colors, this.textFrames, createIndexArray(this.texts));
                    this.animator.tileY = 0;
                } else {
                    ++this.animator.tileY;
                }

                if(!this.animator.visible) {
                    this.visible = false;
                }
            }

            if(!this.visible) {
                // Runs only once, because a hidden effect no longer enters the body of update.
                this.screen.applyHit(this.mapX, this.posX, this.posY, false);
            }

        }
    }

    /**
     * Returns one -1 per text key, matching the length that addAnimation receives for the texts.
     */
    private static int[] createIndexArray(String[] keys) {
        int[] indexes = new int[keys.length];
        for(int i = 0; i < indexes.length; ++i) {
            indexes[i] = -1;
        }

        return indexes;
    }
}
