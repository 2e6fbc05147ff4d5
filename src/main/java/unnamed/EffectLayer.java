package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import engineModule.GameCanvas;
import engineModule.Scene;

import javax.microedition.lcdui.Graphics;

public final class EffectLayer extends Scene {

    Vector orbs;
    Vector circles;
    Vector pulses;
    Vector fallers;
    Vector banners;
    Vector shooters;
    Vector waves;
    Vector sparks;
    Vector debrisGroups;
    Vector fadings;
    Vector movers;
    Vector markers;
    Vector rings;

    private Enumeration iterator;


    public EffectLayer() {
        this.orbs = new Vector();
        this.circles = new Vector();
        this.pulses = new Vector();
        this.fallers = new Vector();
        this.banners = new Vector();
        this.shooters = new Vector();
        this.waves = new Vector();
        this.sparks = new Vector();
        this.debrisGroups = new Vector();
        this.fadings = new Vector();
        this.movers = new Vector();
        this.markers = new Vector();
        this.rings = new Vector();
    }

    public final void onKeyPressed(int key) {
    }

    public final boolean isIdle() {
        if(!this.orbs.isEmpty()) return false;
        if(!this.circles.isEmpty()) return false;
        if(!this.pulses.isEmpty()) return false;
        if(!this.fallers.isEmpty()) return false;
        if(!this.banners.isEmpty()) return false;
        if(!this.shooters.isEmpty()) return false;
        if(!this.waves.isEmpty()) return false;
        if(!this.sparks.isEmpty()) return false;
        if(!this.debrisGroups.isEmpty()) return false;
        if(!this.fadings.isEmpty()) return false;
        if(!this.markers.isEmpty()) return false;
        return true;
    }

    public final void update() {
        if(this.orbs != null) {
            iterator = this.orbs.elements();
            while (iterator.hasMoreElements()) {
                EntityGroup orb;
                if ((orb = (EntityGroup) iterator.nextElement()).visible3) {
                    EntityGroup group2 = orb;
                    if (orb.visible3) {
                        int gridCols = group2.areaWidth / 24;
                        int gridRows = group2.areaHeight / 24;

                        // Reveal at most one member per tick, once the previous one has been shown long enough.
                        for (int i = 0; i < group2.members.length; i++) {
                            if (!group2.members[i].visible3 && (i == 0 || (i > 0 && group2.members[i - 1].timer > 1))) {
                                group2.members[i].visible3 = true;
                                group2.members[i].posX = (short) (group2.posX - gridCols / 2 * 24 + 12 + 24 * (i % gridCols) +
                                        RandomUtil.randomRange(-5, 10));
                                group2.members[i].posY = (short) (group2.posY - gridRows / 2 * 24 + 12 + 24 * (i / gridCols) +
                                        RandomUtil.randomRange(-5, 10));
        
                                group2.spawner.spawn(group2.imageId, group2.members[i].posX, group2.members[i].posY,
                                        group2.direction, group2.frameCount, group2.frames, 1);
                                if (i == group2.members.length - 1) {
                                    group2.visible3 = false;
                                }
                                break;
                            }
                        }
        
                        for (int k = 0; k < group2.members.length; k++) {
                            if (group2.members[k].visible3) {
                                group2.members[k].timer++;
                                group2.members[k].timer = (short) Math.min(group2.members[k].timer, 10);
                            }
                        }
                    }
                }
            }
        } // End orbs.


        if (this.circles != null) {
            iterator = this.circles.elements();
            while (iterator.hasMoreElements()) {
                ActorGroup particle2;
                if ((particle2 = (ActorGroup) iterator.nextElement()).visible3) {
                    ActorGroup part = particle2;
                    if (particle2.visible3) {
                        int drawnRadius = ImageCache.getImage(part.imageId).getWidth() / part.frameCount;
                        drawnRadius -= 10;

                        for (int i = 0; i < part.parts.length; i++) {
                            if (!part.parts[i].visible3 && (i == 0 || (i > 0 &&
                                    part.parts[i - 1].timer > RandomUtil.randomRange(0, 3)))) {
                                part.parts[i].visible3 = true;
                                part.parts[i].distance = (short) RandomUtil.randomRange(drawnRadius, 5);

                                int revolver = 1;
                                int spinSeed = 0;
        
                                if (part.direction == 1) {
                                    spinSeed = 180;
                                    revolver = -1;
                                }
                                part.parts[i].posX = (short) (part.posX +
                                        Geometry.cosScaled(spinSeed + revolver * (360 / part.parts.length) * (i + 1),
                                                part.parts[i].distance));
                                part.parts[i].posY = (short) (part.posY +
                                        Geometry.sinScaled(spinSeed + revolver * (360 / part.parts.length) * (i + 1),
                                                part.parts[i].distance));

                                if (i == 0)
                                    part.spawner.spawn(part.imageId, part.posX, part.posY, part.direction, part.frameCount, part.frames, 1);
                                part.spawner.spawn(part.imageId, part.parts[i].posX, part.parts[i].posY, part.direction, part.frameCount, part.frames, 1);
        
                                if (i == part.parts.length - 1) {
                                    part.visible3 = false;
                                }
                            }
                        }
        
                        for (int i = 0; i < part.parts.length; i++) {
                            if (part.parts[i].visible3) {
                                part.parts[i].timer++;
                                part.parts[i].timer = (short) Math.min(part.parts[i].timer, 10);
                            }
                        }
        
                    }
                }
            }
        } // End circles.


        if (this.pulses != null) {
            iterator = this.pulses.elements();
            while (iterator.hasMoreElements()) {
                TextEffect effect;
                if ((effect = (TextEffect) iterator.nextElement()).visible3) {
                    effect.update();
                }
            }
        } // End pulses.


        if (fallers != null) {
            iterator = this.fallers.elements();
            while (iterator.hasMoreElements()) {
                int num;
                int num1;
                SelectionMenu faller;
                int initAngle;
                int arcMode;
                if ((faller = (SelectionMenu) iterator.nextElement()).visible3) {
                    if (faller.posY >= faller.targetY && !faller.landed) {
                        faller.target.hit(faller.direction, faller.hitX, faller.hitY, true);
                        GameFlags.setFlag(1);
                        faller.landed = true;

                        // Scatter the pieces upward in a fan when the faller lands.
                        for (int k = 0; k < faller.pieces.length; k++) {
                            num = 0;
                            num1 = 0;
                            initAngle = 190 + 160 / faller.pieces.length * (k + 1) + RandomUtil.randomRange(-3, 6);
        
                            if (k == 0) {
                                initAngle = 180 + RandomUtil.randomRange(3, 7);
                            }
        
                            if (k == faller.pieces.length - 1) {
                                initAngle = 360 - RandomUtil.randomRange(3, 7);
                            }
        
                            if(initAngle >= 250 && initAngle <= 290) {
                                arcMode = 0;
                            }else{
                                arcMode = 1;
                            }
        
                            int startDistance;
                            if (arcMode == 0) {
                                startDistance = RandomUtil.randomRange(1, 1);
                            } else {
                                startDistance = -RandomUtil.randomRange(3, 1);
                            }
        
                            if (arcMode == 0) {
                                num = RandomUtil.randomRange(60, 20);
                            } else {
                                num = RandomUtil.randomRange(k != 0 && k != faller.pieces.length - 1 ? 40 : 80, 50);
                            }
        
                            faller.pieces[k].imageIndex = (short) RandomUtil.randomRange(0, 2);
                            faller.pieces[k].posX = (short) (faller.posX +
                                    Geometry.cosScaled(180 + 180 / faller.pieces.length * k,
                                            RandomUtil.randomRange(0, 3)));
                            faller.pieces[k].posY = (short) (faller.posY +
                                    Geometry.sinScaled(180 + 180 / faller.pieces.length * k,
                                            RandomUtil.randomRange(0, 3)));
        
                            int endX = faller.pieces[k].posX + Geometry.cosScaled(initAngle, num);
                            int endY = faller.pieces[k].posY + Geometry.sinScaled(initAngle, num);
        
                            faller.pieces[k].launch(faller.pieces[k].posX, faller.pieces[k].posY, endX, endY,
                                    faller.pieces[k].posX, faller.pieces[k].posY,
                                    arcMode, startDistance - 8, RandomUtil.randomRange(1, 2), 2, 0);
                        }
                    }
        
                    int halfWidth = 5;
                    int halfHeight = 4;
                    if (faller.images != null) {
                        halfWidth = ImageCache.getImage(faller.images[faller.currentImage]).getWidth() / 2;
                    }
        
                    if (faller.images != null) {
                        halfHeight = ImageCache.getImage(faller.images[faller.currentImage]).getHeight() / 2;
                    }
        
                    if (faller.landed) {
                        for (int p = 0; p < faller.pieces.length; p++) {
                            short lastX = faller.pieces[p].posX;
                            short lastY = faller.pieces[p].posY;
                            faller.pieces[p].update();
                            if (faller.pieces[p].visible3) {
                                if (faller.pieces[p].timer > 1) {
                                    faller.spawner.spawn(faller.trailImage, lastX + halfWidth, lastY + halfHeight,
                                            0, faller.trailFrameCount, faller.trailFrames, faller.trailMode);
                                    faller.pieces[p].timer = 0;
                                } else {
                                    faller.pieces[p].timer++;
                                }
                            }
                        }
                    } else {
                        short lastX = faller.posX;
                        short lastY = faller.posY;
                        faller.posX = (short) (faller.originX +
                                Geometry.cosScaled(faller.angle, faller.distance));
                        faller.posY = (short) (faller.originY +
                                Geometry.sinScaled(faller.angle, faller.distance));
        
                        if (faller.frameTick >= 0) {
                            if (faller.distance - faller.lastTrailDistance >= 5) {
                                faller.spawner.spawn(faller.trailImage, lastX + halfWidth, lastY + halfHeight,
                                        1, faller.trailFrameCount, faller.trailFrames, faller.trailMode);
                                faller.lastTrailDistance = faller.distance;
                            }
                            faller.frameTick = 0;
                        } else {
                            faller.frameTick++;
                        }
        
                        faller.distance += faller.velocity;
                        if (faller.timer > 2) {
                            faller.velocity += 1;
                            faller.timer = 0;
                        } else {
                            faller.timer++;
                        }
        
                        if (faller.posY >= faller.targetY) {
                            faller.posY = faller.targetY;
                        }
                    }
        
                    if (faller.landed) {
                        for (int p = 0; p < faller.pieces.length; p++) {
                            if (faller.pieces[p].visible3)
                                break;
                            if (p == faller.pieces.length - 1) {
                                faller.visible3 = false;
                            }
                        }
                    }
        
                    if (faller.images != null) {
                        if (!faller.landed) {
                            int[] frames = new int[1];
                            faller.spawner.spawn(faller.images[faller.currentImage],
                                    faller.posX + ImageCache.getImage(faller.images[faller.currentImage]).getWidth() / 2,
                                    faller.posY + ImageCache.getImage(faller.images[faller.currentImage]).getHeight() / 2,
                                    faller.direction, 1, frames, -1);
                        } else {
                            for (int k = 0; k < faller.pieces.length; k++) {
                                if (faller.pieces[k].visible3) {
                                    int[] frames = new int[1];
                                    faller.spawner.spawn(faller.images[faller.pieces[k].imageIndex],
                                            faller.pieces[k].posX +
                                                    ImageCache.getImage(faller.images[faller.pieces[k].imageIndex]).getWidth() / 2,
                                            faller.pieces[k].posY +
                                                    ImageCache.getImage(faller.images[faller.pieces[k].imageIndex]).getHeight() / 2,
                                            faller.pieces[k].direction, 1, frames, -1);
                                }
                            }
                        }
                    }
        
                }
            }
        }// End fallers.


        if (this.banners != null) {
            iterator = this.banners.elements();
            while (iterator.hasMoreElements()) {
                LightEffect banner;
                if ((banner = (LightEffect) iterator.nextElement()).visible3) {
                    if (banner.visible3) {
                        int[] frames = new int[] { 0
                                                ,1
                                                ,1
                                                ,2
                                  };

                        banner.spawner.spawn(banner.imageId, banner.posX,
                                banner.posY - ImageCache.getImage(banner.imageId).getHeight() / 2, banner.direction,
                                3, frames, -1);
                        GameFlags.setFlag(1);

						banner.scene.sparks.debrisGroups.addElement(new StoneEffect(banner.spawner, banner.posX, 
									banner.posY, 5));

                        banner.scene.hit(banner.direction, banner.hitX, banner.hitY, false);

                        banner.visible3 = false;
                    }
                }
            }
        } // End banners.


        if (this.shooters != null) {
            iterator = this.shooters.elements();
            while (iterator.hasMoreElements()) {
                Caption shot;
                if ((shot = (Caption) iterator.nextElement()).visible3) {
                    Caption shooter = shot;
                    if (shot.visible3) {
                        if (shooter.sparkTimer > 2) {
                            shooter.scene.sparks.sparks.addElement(new AnimatedSprite3(shooter.scene,
                                    shooter.posX -
                                            ImageCache.getImage(shooter.imageId).getWidth() / shooter.frameCount / 2 + RandomUtil
                                            .randomRange(0, ImageCache.getImage(shooter.imageId).getWidth() / shooter.frameCount),
                                    shooter.posY,
                                    0, 1, shooter.sparkColor, RandomUtil.randomRange(1, 2), RandomUtil.randomRange(1, 2),
                                    RandomUtil.randomRange(20, 20), true));
                            shooter.sparkTimer = 0;
                        } else {
                            shooter.sparkTimer++;
                        }
                        shooter.posX = (short) (shooter.targetX +
                                Geometry.cosScaled(shooter.angle, shooter.maxDistance));
                        shooter.posY = (short) (shooter.targetY +
                                Geometry.sinScaled(shooter.angle, shooter.maxDistance));
        
                        shooter.maxDistance -= shooter.velocity;
        
                        if (shooter.maxDistance <= 0) {
                            shooter.maxDistance = 0;
                            shooter.arrived = true;
                        } else {
                            shooter.velocity = (short) (MathUtil.isqrt((shooter.posX - shooter.targetX) *
                                    (shooter.posX - shooter.targetX) + (shooter.posY - shooter.targetY) * (shooter.posY - shooter.targetY)) / 10);
                            shooter.velocity = (short) Math.max(1, shooter.velocity);
                        }
                        shooter.frames[0] = shooter.frameTick;
                        if (shooter.timer > 0) {
                            shooter.frameTick++;
                            if (shooter.frameTick > shooter.frameCount - 1)
                                shooter.frameTick = 0;
                            shooter.timer = 0;
                        } else {
                            shooter.timer++;
                        }
                        
                        shooter.spawner.spawn(shooter.imageId, shooter.posX, shooter.posY, shooter.direction, shooter.frameCount, shooter.frames, -1);
                    }
                }
            }
        }// End shooters.

        if (this.sparks != null) {
            iterator = this.sparks.elements();
            while (iterator.hasMoreElements()) {
                AnimatedSprite3 spark = (AnimatedSprite3) iterator.nextElement();
                if (spark.orbiting) {
                    spark.posX = (short) (spark.originX + Geometry.cosScaled(spark.angle, spark.velocity) + GameFlags.offsetX);
                    spark.posY = (short) (spark.originY + Geometry.sinScaled(spark.angle, spark.velocity) + GameFlags.offsetY);
                    spark.velocity += spark.acceleration;
                }
                spark.posX += spark.driftX;
                spark.posY += spark.driftY;
                // Pulsing sparks shrink to zero and grow back to their level, one step per period.
                if (spark.pulsing && spark.timer % spark.frameCount == 0) {
                    if (spark.size > 0 && !spark.growing) {
                        spark.size--;
                        if (spark.size <= 0) {
                            spark.growing = true;
                        }
                    } else if (spark.size < spark.level && spark.growing) {
                        spark.size++;
                        if (spark.size >= spark.level) {
                            spark.growing = false;
                        }
                    } else {
                        spark.growing = true;
                    }
                }
                spark.timer++;
                if (spark.timer > spark.lifetime && spark.growing) {
                    spark.visible3 = false;
                }
            }
        } // End sparks.


        if (this.debrisGroups != null) {
            iterator = this.debrisGroups.elements();
            while (iterator.hasMoreElements()) {
                StoneEffect stones;
                if ((stones = (StoneEffect) iterator.nextElement()).active) {
                    for (int i = 0; i < stones.pieces.length; i++) {
                        if (stones.pieces[i].visible3) {
                            if (stones.pieces[i].velocity < 0) {
                                stones.pieces[i].posX = (short) (stones.pieces[i].originX +
                                        Geometry.cosScaled(stones.pieces[i].angle, stones.pieces[i].distance));
                                stones.pieces[i].posY = (short) (stones.pieces[i].originY +
                                        Geometry.sinScaled(stones.pieces[i].angle, stones.pieces[i].distance));
                                stones.pieces[i].distance -= stones.pieces[i].velocity;
                            } else {
                                if (stones.pieces[i].angle < 270) {
                                    stones.pieces[i].posX -= stones.pieces[i].velocity % 2;
                                } else if (stones.pieces[i].angle > 270) {
                                    stones.pieces[i].posX += stones.pieces[i].velocity % 2;
                                }
                                stones.pieces[i].posY += stones.pieces[i].velocity;
                            }
                            int[] frames = new int[1];
                            stones.spawner.spawn(stones.images[stones.pieces[i].level], stones.pieces[i].posX,
                                    stones.pieces[i].posY, 0, 1, frames, -1);
                            stones.pieces[i].velocity++;
                            if (stones.pieces[i].velocity > 5) {
                                stones.pieces[i].visible3 = false;
                                for (int j = 0; j < stones.pieces.length && !stones.pieces[j].visible3; j++) {
                                    if (j == stones.pieces.length - 1) {
                                        stones.active = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } // End debrisGroups.

        if (this.fadings != null) {
            iterator = this.fadings.elements();
            while (iterator.hasMoreElements()) {
                BattleUnit particle3;
                if ((particle3 = (BattleUnit) iterator.nextElement()).visible3) {
                    if (particle3.visible3) {
                        particle3.posX = (short) (particle3.originX +
                                Geometry.cosScaled(particle3.angle, particle3.distance));
                        particle3.posY = (short) (particle3.originY +
                                Geometry.sinScaled(particle3.angle, particle3.distance));
        
                        particle3.distance += particle3.velocity;
                        particle3.velocity += 1;
        
                        if (particle3.distance >= particle3.maxDistance) {
                            particle3.distance = particle3.maxDistance;
                            particle3.visible3 = false;
                        } else {
                            int flip = 0;
                            if (particle3.direction == 1) {
                                flip = 1;
                            }
        
                            particle3.spawner.spawn(particle3.imageId, particle3.posX, particle3.posY, particle3.frameCount,
                                    particle3.frameTotal,
                                    particle3.frames, flip);
                        }
        
                    }
                }
            }
        } // End fadings.

        if (this.movers != null) {
            iterator = this.movers.elements();
            while (iterator.hasMoreElements()) {
                Enemy particle4;
                if ((particle4 = (Enemy) iterator.nextElement()).visible3) {
                    particle4.update();
                    if (particle4.visible3) {
                        particle4.posX = (short) (particle4.originX +
                                Geometry.cosScaled(particle4.angle, particle4.distance));
                        particle4.posY = (short) (particle4.originY +
                                Geometry.sinScaled(particle4.angle, particle4.distance));
        
                        particle4.distance += particle4.velocity;
                        particle4.velocity += particle4.gravity;
        
                        if (particle4.distance > particle4.maxDistance) {
                            particle4.distance = particle4.maxDistance;
                            particle4.visible3 = false;
                            particle4.target.hit(particle4.direction, particle4.hitX, particle4.hitY, false);
                        }
        
                    }
                }
            }
        } // End movers.

        // Remove finished effects from every list.

        if (this.orbs != null) {
            iterator = this.orbs.elements();
            while (iterator.hasMoreElements()) {
                EntityGroup orb;
                if (!(orb = (EntityGroup) iterator.nextElement()).visible3)
                    this.orbs.removeElementAt(this.orbs.indexOf(orb));
            }
        }

        if (this.circles != null) {
            iterator = this.circles.elements();
            while (iterator.hasMoreElements()) {
                ActorGroup particle2;
                if (!(particle2 = (ActorGroup) iterator.nextElement()).visible3)
                    this.circles.removeElementAt(this.circles.indexOf(particle2));
            }
        }

        if (this.pulses != null) {
            iterator = this.pulses.elements();
            while (iterator.hasMoreElements()) {
                TextEffect effect;
                if (!(effect = (TextEffect) iterator.nextElement()).visible3)
                    this.pulses.removeElementAt(this.pulses.indexOf(effect));
            }
        }

        if (this.fallers != null) {
            iterator = this.fallers.elements();
            while (iterator.hasMoreElements()) {
                SelectionMenu faller;
                if (!(faller = (SelectionMenu) iterator.nextElement()).visible3)
                    this.fallers.removeElementAt(this.fallers.indexOf(faller));
            }
        }

        if (this.banners != null) {
            iterator = this.banners.elements();
            while (iterator.hasMoreElements()) {
                LightEffect banner;
                if (!(banner = (LightEffect) iterator.nextElement()).visible3)
                    this.banners.removeElementAt(this.banners.indexOf(banner));
            }
        }

        if (this.shooters != null) {
            iterator = this.shooters.elements();
            while (iterator.hasMoreElements()) {
                Caption shot;
                if (!(shot = (Caption) iterator.nextElement()).visible3)
                    this.shooters.removeElementAt(this.shooters.indexOf(shot));
            }
        }

        if (this.waves != null) {
            iterator = this.waves.elements();
            while (iterator.hasMoreElements()) {
                GradientSprite entry;
                if (!(entry = (GradientSprite) iterator.nextElement()).active)
                    this.waves.removeElementAt(this.waves.indexOf(entry));
            }
        }

        if (this.sparks != null) {
            iterator = this.sparks.elements();
            while (iterator.hasMoreElements()) {
                AnimatedSprite3 spark;
                if (!(spark = (AnimatedSprite3) iterator.nextElement()).visible3)
                    this.sparks.removeElementAt(this.sparks.indexOf(spark));
            }
        }

        if (this.debrisGroups != null) {
            iterator = this.debrisGroups.elements();
            while (iterator.hasMoreElements()) {
                StoneEffect stones;
                if (!(stones = (StoneEffect) iterator.nextElement()).active)
                    this.debrisGroups.removeElementAt(this.debrisGroups.indexOf(stones));
            }
        }

        if (this.fadings != null) {
            iterator = this.fadings.elements();
            while (iterator.hasMoreElements()) {
                BattleUnit particle3;
                if (!(particle3 = (BattleUnit) iterator.nextElement()).visible3)
                    this.fadings.removeElementAt(this.fadings.indexOf(particle3));
            }
        }

        if (this.movers != null) {
            iterator = this.movers.elements();
            while (iterator.hasMoreElements()) {
                Enemy particle4;
                if (!(particle4 = (Enemy) iterator.nextElement()).visible3)
                    this.movers.removeElementAt(this.movers.indexOf(particle4));
            }
        }

        if (this.markers != null) {
            iterator = this.markers.elements();
            while (iterator.hasMoreElements()) {
                ImageSprite ms;
                if (!(ms = (ImageSprite) iterator.nextElement()).active)
                    this.markers.removeElementAt(this.markers.indexOf(ms));
            }
        }

        if (this.rings != null) {
            iterator = this.rings.elements();
            while (iterator.hasMoreElements()) {
                ActionState action;
                if (!(action = (ActionState) iterator.nextElement()).active)
                    this.rings.removeElementAt(this.rings.indexOf(action));
            }
        }

    }

    public final void render(Graphics g) {
        GradientSprite entry;
        if (this.waves != null) {
            iterator = this.waves.elements();
            while (iterator.hasMoreElements()) {
                if ((entry = (GradientSprite) iterator.nextElement()).active) {
                    Graphics graphics = g;
                    GradientSprite gradientSprite = entry;

                    int maxLevel = GameFlags.offsetX;
                    int counter = GameFlags.offsetY;

                    if (gradientSprite.frameDelay > 0 && gradientSprite.active) {
                        graphics.setClip(0, 0, GameCanvas.screenWidth, Clock.height);

                        // A paused wave closes from both ends, one step every other frame.
                        if (gradientSprite.paused) {
                            if (gradientSprite.index <= 0) {
                                gradientSprite.index++;
                            } else {
                                gradientSprite.phase++;
                                if (gradientSprite.phase >= (gradientSprite.steps - 1) / 2) {
                                    gradientSprite.active = false;
                                    gradientSprite.phase = 0;
                                }
                                gradientSprite.index = 0;
                            }
                        }

                        if (gradientSprite.active) {
                            int gradientStep = 0;
                            while (gradientStep < gradientSprite.steps) {
                                if (!gradientSprite.paused ||
                                        (gradientSprite.paused && gradientStep > gradientSprite.phase &&
                                                gradientStep < gradientSprite.steps - 1 - gradientSprite.phase)) {

                                    if (gradientStep < gradientSprite.steps / 2) {
                                        GradientSprite.fillGradient(graphics, gradientStep, 0, gradientSprite.steps / 2,
                                                gradientSprite.colorTo, gradientSprite.colorFrom, 0);
                                    } else {
                                        GradientSprite.fillGradient(graphics,
                                                gradientSprite.steps - 1 - gradientStep,
                                                0, gradientSprite.steps / 2,
                                                gradientSprite.colorTo, gradientSprite.colorFrom, 0);
                                    }

                                    if (gradientStep < 2) {
                                        gradientSprite.tick =
                                                90 - gradientSprite.stepX >= 0 ? 90 - gradientSprite.stepX : gradientSprite.stepX - 90;
                                    } else if (gradientStep > 2) {
                                        gradientSprite.tick = 90 + gradientSprite.stepX;
                                    }

                                    if (gradientSprite.stepX == 180 || gradientSprite.stepX == 0) {
                                        if (gradientSprite.stepX == 180) {
                                            graphics.drawLine(gradientSprite.startX + maxLevel + gradientSprite.stepY -
                                                            gradientSprite.frameDelay,
                                                    gradientSprite.startY + gradientStep + counter,
                                                    gradientSprite.startX + maxLevel + gradientSprite.stepY,
                                                    gradientSprite.startY + counter + gradientStep);
                                        } else {
                                            graphics.drawLine(gradientSprite.startX + maxLevel + gradientSprite.stepY +
                                                            gradientSprite.frameDelay,
                                                    gradientSprite.startY + gradientStep + counter,
                                                    gradientSprite.startX + maxLevel,
                                                    gradientSprite.startY + gradientStep + counter);
                                        }
                                    } else if (gradientSprite.stepX == 90 || gradientSprite.stepX == 270) {
                                        if (gradientSprite.stepX == 90) {
                                            graphics.drawLine(gradientSprite.startX - 2 + gradientStep + maxLevel,
                                                    gradientSprite.startY + gradientSprite.stepY + gradientSprite.frameDelay + counter,
                                                    gradientSprite.startX + maxLevel - 2 + gradientStep,
                                                    gradientSprite.startY + counter + gradientSprite.stepY);
                                        } else {
                                            graphics.drawLine(gradientSprite.startX - 2 + gradientStep + maxLevel,
                                                    gradientSprite.startY + gradientSprite.stepY - gradientSprite.frameDelay + counter,
                                                    gradientSprite.startX + maxLevel - 2 + gradientStep,
                                                    gradientSprite.startY + counter + gradientSprite.stepY);
                                        }
                                    } else {
                                        graphics.drawLine(gradientSprite.startX + maxLevel + Geometry.cosScaled(gradientSprite.tick,
                                                        Math.abs(2 - gradientStep) % 3) + Geometry.cosScaled(gradientSprite.stepX,
                                                        gradientSprite.stepY + gradientSprite.frameDelay),
                                                gradientSprite.startY + counter + Geometry.sinScaled(gradientSprite.tick,
                                                        Math.abs(2 - gradientStep) % 3) + Geometry.sinScaled(gradientSprite.stepX,
                                                        gradientSprite.stepY + gradientSprite.frameDelay),
                                                gradientSprite.startX + maxLevel + Geometry.cosScaled(gradientSprite.tick,
                                                        Math.abs(2 - gradientStep) % 3) + Geometry.cosScaled(gradientSprite.stepX,
                                                        gradientSprite.stepY),
                                                gradientSprite.startY + counter + Geometry.sinScaled(gradientSprite.stepX,
                                                                Math.abs(2 - gradientStep) % 3) +
                                                        Geometry.sinScaled(gradientSprite.stepX, gradientSprite.stepY));
                                    }

                                }
                                gradientStep++;
                            }

                        }
                    }

                    if (gradientSprite.looping && gradientSprite.active) {

                        gradientSprite.frameDelay += gradientSprite.speed;
                        gradientSprite.speed += 20;

                        if (gradientSprite.frameDelay > gradientSprite.repeatCount) {
                            gradientSprite.frameDelay = gradientSprite.repeatCount;

                            if (!gradientSprite.paused) {
                                gradientSprite.owner.hit(gradientSprite.layer, gradientSprite.width, gradientSprite.height, false);
                                gradientSprite.paused = true;
                            }
                        }
                    }

                    // Keep the wave's bounding box up to date.
                    if (gradientSprite.active) {
                        if (gradientSprite.stepX == 180 || gradientSprite.stepX == 0) {

                            if (gradientSprite.stepX == 180) {
                                gradientSprite.grid[0][0] = (short) (gradientSprite.startX - maxLevel + gradientSprite.stepY -
                                        gradientSprite.frameDelay);

                                gradientSprite.grid[0][1] = (short) gradientSprite.startY;

                                gradientSprite.grid[0][2] =
                                        (short) (gradientSprite.startX - maxLevel + gradientSprite.stepY);

                                gradientSprite.grid[0][3] = (short) (gradientSprite.startY + gradientSprite.steps);

                            } else {
                                gradientSprite.grid[0][0] = (short) (gradientSprite.startX - maxLevel + gradientSprite.stepY);

                                gradientSprite.grid[0][1] = (short) gradientSprite.startY;

                                gradientSprite.grid[0][2] = (short) ((gradientSprite.startX - maxLevel + gradientSprite.stepY) +
                                        gradientSprite.frameDelay);

                                gradientSprite.grid[0][3] = (short) (gradientSprite.startY + gradientSprite.steps);
                            }

                        } else if (gradientSprite.stepX == 90 || gradientSprite.stepX == 270) {
                            if (gradientSprite.stepX == 90) {
                                gradientSprite.grid[0][0] = (short) (gradientSprite.startX - 2 - maxLevel);

                                gradientSprite.grid[0][1] = (short) (gradientSprite.startY + gradientSprite.stepY);

                                gradientSprite.grid[0][2] =
                                        (short) (gradientSprite.startX - 2 - maxLevel + gradientSprite.steps);

                                gradientSprite.grid[0][3] =
                                        (short) (gradientSprite.startY + gradientSprite.stepY + gradientSprite.frameDelay);
                            } else {
                                gradientSprite.grid[0][0] = (short) (gradientSprite.startX - 2 - maxLevel);

                                gradientSprite.grid[0][1] = (short) (gradientSprite.startY + gradientSprite.stepY -
                                        gradientSprite.frameDelay);

                                gradientSprite.grid[0][2] =
                                        (short) (gradientSprite.startX - 2 - maxLevel + gradientSprite.steps);

                                gradientSprite.grid[0][3] =
                                        (short) (gradientSprite.startY + gradientSprite.stepY);
                            }
                        } else {
                            int gradientX1 = gradientSprite.startX - maxLevel + Geometry.cosScaled(gradientSprite.tick, 2) +
                                    Geometry.cosScaled(gradientSprite.stepX, gradientSprite.stepY + gradientSprite.frameDelay);

                            int gradientX2 = gradientSprite.startX - maxLevel + Geometry.cosScaled(gradientSprite.tick,
                                    Math.abs(2) + Geometry.cosScaled(gradientSprite.stepX, gradientSprite.stepY));

                            int gradientY1 = gradientSprite.startY + Geometry.sinScaled(gradientSprite.tick, 2) +
                                    Geometry.sinScaled(gradientSprite.stepX, gradientSprite.stepY + gradientSprite.frameDelay);

                            int gradientY2 = gradientSprite.startY + Geometry.sinScaled(gradientSprite.stepX,
                                    Math.abs(2) + Geometry.sinScaled(gradientSprite.stepX, gradientSprite.stepY));

                            if (gradientX1 > gradientX2) {
                                gradientSprite.grid[0][0] = (short) gradientX2;
                                gradientSprite.grid[0][2] = (short) gradientX1;
                            } else {
                                gradientSprite.grid[0][0] = (short) gradientX1;
                                gradientSprite.grid[0][2] = (short) gradientX2;
                            }

                            if (gradientY1 > gradientY2) {
                                gradientSprite.grid[0][1] = (short) gradientY2;
                                gradientSprite.grid[0][3] = (short) gradientY1;
                            } else {
                                gradientSprite.grid[0][1] = (short) gradientY1;
                                gradientSprite.grid[0][3] = (short) gradientY2;
                            }
                        }

                    }
                }
            }
        }
        if (this.sparks != null) {
            iterator = this.sparks.elements();
            while (iterator.hasMoreElements()) {
                AnimatedSprite3 particle;
                if ((particle = (AnimatedSprite3) iterator.nextElement()).visible3) {
                    Graphics graphics = g;
                    AnimatedSprite3 particle2 = particle;

                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    graphics.setColor(particle2.frameIndex);
                    graphics.drawLine(particle2.posX - particle2.size, particle2.posY,
                            particle2.posX + particle2.size, particle2.posY);
                    graphics.drawLine(particle2.posX, particle2.posY - particle2.size,
                            particle2.posX, particle2.posY + particle2.size);

                }
            }
        } // End sparks.

        if (this.rings != null) {
            ActionState particle10;
            iterator = this.rings.elements();
            while (iterator.hasMoreElements()) {
                if ((particle10 = (ActionState) iterator.nextElement()).active) {
                    Graphics gr = g;
                    ActionState partz = particle10;
                    RandomUtil.prepareGraphics(gr);
                    gr.setColor(partz.speed);
                    gr.drawArc(partz.x - partz.counter / 2 + GameFlags.offsetX, partz.y - partz.counter / 2 + GameFlags.offsetY, partz.counter, partz.counter, 0, 360);

                    // State 0 grows the ring up to its limit, state 1 shrinks it down to it.
                    if (partz.state == 0) {
                        partz.counter += partz.maxLevel;
                        partz.maxLevel += 1;
                        if (partz.counter > partz.limit) {
                            partz.counter = partz.limit;
                            partz.active = false;
                        }
                    } else if (partz.state == 1) {
                        partz.counter -= partz.maxLevel;
                        partz.maxLevel += 1;
                        if (partz.counter < partz.limit) {
                            partz.counter = partz.limit;
                            partz.active = false;
                        }
                    }
                }
            }
        } // End rings.
    }

}
