/*
 * Runs the battle's visual effects: thirteen Vector lists each hold one kind of effect object, and
 * the layer advances, draws and discards them frame by frame. update() first steps every effect in
 * orbs, circles, pulses, fallers, banners, shooters, sparks, debrisGroups, fadings and movers, and
 * then makes a second pass that removes every entry whose visible, active or ready flag has gone
 * false. render() draws waves, sparks and rings, and it also advances the waves and rings, so
 * those two lists only change state while rendering. Most effects draw nothing directly; they
 * queue frames through addAnimation on an owner, screen or renderer object, and some spawn new
 * effects into another layer's sparks or debrisGroups lists. Several effects call applyHit or
 * GameState.setMode(1) at the moment they land, which ties the animation timeline to the battle.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import engineModule.GameCanvas;
import engineModule.Scene;

import javax.microedition.lcdui.Graphics;

public final class EffectLayer extends Scene {

    /**
     * Groups whose children are revealed one by one on a 24-pixel grid around the group's
     * position.
     */
    Vector orbs;
    /**
     * Groups whose children are revealed around a circle; each child is placed at its own angle
     * and a random radius.
     */
    Vector circles;
    /**
     * Effects that advance themselves through their own update(); this layer only calls it and
     * removes them once hidden.
     */
    Vector pulses;
    /**
     * Objects that fall along an accelerating polar path, hit the screen when they land, then
     * scatter their items as fragments.
     */
    Vector fallers;
    /**
     * One-shot effects that draw once, spawn debris and apply a hit in a single tick.
     */
    Vector banners;
    /**
     * Projectiles that close in on an anchor point and drop sparks along the way.
     */
    Vector shooters;
    /**
     * Gradient line sweeps; they are advanced and drawn only in render(), and update() only
     * removes the inactive ones.
     */
    Vector waves;
    /**
     * Small plus-shaped particles; the banner and shooter effects also add to this list on their
     * target's layer.
     */
    Vector sparks;
    /**
     * Debris bursts made of several stone particles that fly outward and then fall.
     */
    Vector debrisGroups;
    /**
     * Sprites that move outward along an accelerating polar path and are drawn until they reach
     * their end distance.
     */
    Vector fadings;
    /**
     * Sprites that draw themselves, move along an accelerating polar path and apply a hit when
     * they arrive.
     */
    Vector movers;
    /**
     * Entries that this layer never advances; update() only drops them once their ready flag is
     * false.
     */
    Vector markers;
    /**
     * Expanding or shrinking circles that are advanced and drawn in render().
     */
    Vector rings;

    /**
     * One enumeration slot shared by every loop in update() and render(); each loop reassigns it
     * before use, so nothing carries over from one loop to the next.
     */
    private Enumeration iterator;


    /**
     * Every list starts empty and non-null; the null checks in update() and render() only matter
     * if a package-level caller replaces a list with null.
     */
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

    /**
     * Key input is ignored; this layer only animates.
     */
    public final void onKeyPressed(int key) {
    }

    /**
     * The layer counts as idle when eleven of the lists are empty; movers and rings are not
     * consulted, so effects in those two lists do not keep it busy.
     */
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

    /**
     * Advances one tick of every effect list except waves, rings and markers, then removes
     * finished entries. Lists are handled in a fixed order, so an effect spawned into a list that
     * comes later in this pass is stepped in the same tick.
     */
    public final void update() {
        // Each visible group reveals children in index order and then ages every revealed child.
        if(this.orbs != null) {
            iterator = this.orbs.elements();
            while (iterator.hasMoreElements()) {
                EntityGroup orb;
                if ((orb = (EntityGroup) iterator.nextElement()).visible) {
                    EntityGroup group2 = orb;
                    if (orb.visible) {
                        // Grid size in 24-pixel cells; width must be at least 24, because gridCols
                        // is used below as a divisor in i % gridCols and i / gridCols.
                        int gridCols = group2.width / 24;
                        int gridRows = group2.height / 24;

                        // Reveal at most one member per tick, once the previous one has been shown long enough.
                        for (int i = 0; i < group2.children.length; i++) {
                            if (!group2.children[i].visible && (i == 0 || (i > 0 && group2.children[i - 1].tileY > 1))) {
                                group2.children[i].visible = true;
                                // Child i sits in column i % gridCols and row i / gridCols,
                                // centred on the group. Example: width 72 gives gridCols 3, and 3
                                // / 2 * 24 is 24, so child 4 (column 1) gets x = maxHp - 24 + 12 +
                                // 24 = maxHp + 12, before the jitter from
                                // TextLayout.randomRange(-5, 10).
                                group2.children[i].maxHp = (short) (group2.maxHp - gridCols / 2 * 24 + 12 + 24 * (i % gridCols) +
                                        TextLayout.randomRange(-5, 10));
                                group2.children[i].maxMp = (short) (group2.maxMp - gridRows / 2 * 24 + 12 + 24 * (i / gridCols) +
                                        TextLayout.randomRange(-5, 10));
        
                                // Each newly revealed child queues one animation at its own cell
                                // position on the group's owner.
                                group2.owner.addAnimation(group2.name, group2.children[i].maxHp, group2.children[i].maxMp,
                                        group2.mapX, group2.tileX, group2.childIds, 1);
                                // Revealing the last child hides the group, so the cleanup pass at
                                // the end of this tick removes it even though its children were
                                // just shown.
                                if (i == group2.children.length - 1) {
                                    group2.visible = false;
                                }
                                break;
                            }
                        }
        
                        // Every revealed child's tileY goes up once per tick and stops at 10 so
                        // the short stays bounded; the reveal check above reads this counter from
                        // the previous child.
                        for (int k = 0; k < group2.children.length; k++) {
                            if (group2.children[k].visible) {
                                group2.children[k].tileY++;
                                group2.children[k].tileY = (short) Math.min(group2.children[k].tileY, 10);
                            }
                        }
                    }
                }
            }
        } // End orbs.


        // Circle groups reveal children around the group centre, mirrored when mapX is 1.
        if (this.circles != null) {
            iterator = this.circles.elements();
            while (iterator.hasMoreElements()) {
                ActorGroup particle2;
                if ((particle2 = (ActorGroup) iterator.nextElement()).visible) {
                    ActorGroup part = particle2;
                    if (particle2.visible) {
                        // Frame width of the image, the image width divided by tileX, less 10; it
                        // is used as an argument when picking each child's random radius.
                        int drawnRadius = ImageCache2.getImage(part.label).getWidth() / part.tileX;
                        drawnRadius -= 10;

                        for (int i = 0; i < part.children.length; i++) {
                            // Unlike the orb loop there is no break, so several children can
                            // appear in one tick as long as each previous child's tileY beats a
                            // fresh random threshold.
                            if (!part.children[i].visible && (i == 0 || (i > 0 &&
                                    part.children[i - 1].tileY > TextLayout.randomRange(0, 3)))) {
                                part.children[i].visible = true;
                                // The child's radius, kept in frameH and used as the scale for the
                                // cos/sin offsets below.
                                part.children[i].frameH = (short) TextLayout.randomRange(drawnRadius, 5);

                                int revolver = 1;
                                int spinSeed = 0;
        
                                // With mapX 1 the angles start at 180 and step backwards, which
                                // mirrors the ring around the vertical axis.
                                if (part.mapX == 1) {
                                    spinSeed = 180;
                                    revolver = -1;
                                }
                                // The angle argument is spinSeed + revolver * (360 / n) * (i + 1).
                                // Example with 6 children: 60, 120, ... 360 normally, and 120, 60,
                                // 0, -60, ... when mirrored.
                                part.children[i].maxHp = (short) (part.maxHp +
                                        Trig.cosScaled(spinSeed + revolver * (360 / part.children.length) * (i + 1),
                                                part.children[i].frameH));
                                part.children[i].maxMp = (short) (part.maxMp +
                                        Trig.sinScaled(spinSeed + revolver * (360 / part.children.length) * (i + 1),
                                                part.children[i].frameH));

                                // The first reveal also queues one animation at the group centre,
                                // in addition to the child's own.
                                if (i == 0)
                                    part.parent.addAnimation(part.label, part.maxHp, part.maxMp, part.mapX, part.tileX, part.values, 1);
                                part.parent.addAnimation(part.label, part.children[i].maxHp, part.children[i].maxMp, part.mapX, part.tileX, part.values, 1);
        
                                if (i == part.children.length - 1) {
                                    part.visible = false;
                                }
                            }
                        }
        
                        // Revealed children age by one per tick, capped at 10, and the reveal
                        // condition above reads this counter.
                        for (int i = 0; i < part.children.length; i++) {
                            if (part.children[i].visible) {
                                part.children[i].tileY++;
                                part.children[i].tileY = (short) Math.min(part.children[i].tileY, 10);
                            }
                        }
        
                    }
                }
            }
        } // End circles.


        // Pulses only delegate to their own update(); they are removed once their visible flag is
        // false.
        if (this.pulses != null) {
            iterator = this.pulses.elements();
            while (iterator.hasMoreElements()) {
                TextEffect effect;
                if ((effect = (TextEffect) iterator.nextElement()).visible) {
                    effect.update();
                }
            }
        } // End pulses.


        // A faller first drops along an accelerating polar path; after landing, its items scatter
        // and leave trails until all of them are gone.
        if (fallers != null) {
            iterator = this.fallers.elements();
            while (iterator.hasMoreElements()) {
                int num;
                int num1;
                SelectionMenu faller;
                int initAngle;
                int arcMode;
                if ((faller = (SelectionMenu) iterator.nextElement()).visible) {
                    // Landing is detected at the start of the tick after maxMp reached exp (it is
                    // clamped to exp further down), and it fires only once because of the landed
                    // flag.
                    if (faller.maxMp >= faller.exp && !faller.landed) {
                        // Applies the impact to the screen at the faller's stored position and
                        // switches GameState to mode 1 before the fragments are set up.
                        faller.screen.applyHit(faller.mapX, faller.posX, faller.posY, true);
                        GameState.setMode(1);
                        faller.landed = true;

                        // Scatter the pieces upward in a fan when the faller lands.
                        for (int k = 0; k < faller.items.length; k++) {
                            num = 0;
                            num1 = 0;
                            // Fragment angles fan over 190 to 350 with a little jitter. Example
                            // with 4 items: 160 / 4 is 40, so item 1 gets 270 and item 2 gets 310,
                            // while the first and last items are forced to just above 180 and just
                            // below 360.
                            initAngle = 190 + 160 / faller.items.length * (k + 1) + TextLayout.randomRange(-3, 6);
        
                            if (k == 0) {
                                initAngle = 180 + TextLayout.randomRange(3, 7);
                            }
        
                            if (k == faller.items.length - 1) {
                                initAngle = 360 - TextLayout.randomRange(3, 7);
                            }
        
                            // Fragments aimed close to straight up (250 to 290) use arc mode 0,
                            // and all others use mode 1; the mode chooses the start-distance and
                            // travel-distance ranges below.
                            if(initAngle >= 250 && initAngle <= 290) {
                                arcMode = 0;
                            }else{
                                arcMode = 1;
                            }
        
                            int startDistance;
                            if (arcMode == 0) {
                                startDistance = TextLayout.randomRange(1, 1);
                            } else {
                                startDistance = -TextLayout.randomRange(3, 1);
                            }
        
                            if (arcMode == 0) {
                                num = TextLayout.randomRange(60, 20);
                            } else {
                                num = TextLayout.randomRange(k != 0 && k != faller.items.length - 1 ? 40 : 80, 50);
                            }
        
                            faller.items[k].imageIndex = (short) TextLayout.randomRange(0, 2);
                            // Each fragment starts near the landing point, offset by a radius of
                            // randomRange(0, 3) at an angle spread over the lower half circle.
                            faller.items[k].maxHp = (short) (faller.maxHp +
                                    Trig.cosScaled(180 + 180 / faller.items.length * k,
                                            TextLayout.randomRange(0, 3)));
                            faller.items[k].maxMp = (short) (faller.maxMp +
                                    Trig.sinScaled(180 + 180 / faller.items.length * k,
                                            TextLayout.randomRange(0, 3)));
        
                            // The end point is the start point plus a polar step of length num
                            // along initAngle.
                            int endX = faller.items[k].maxHp + Trig.cosScaled(initAngle, num);
                            int endY = faller.items[k].maxMp + Trig.sinScaled(initAngle, num);
        
                            // Hands start, end and mode to the item's own motion setup; step()
                            // then moves the item on each later tick.
                            faller.items[k].setup(faller.items[k].maxHp, faller.items[k].maxMp, endX, endY,
                                    faller.items[k].maxHp, faller.items[k].maxMp,
                                    arcMode, startDistance - 8, TextLayout.randomRange(1, 2), 2, 0);
                        }
                    }
        
                    // Fallback half sizes used to centre trail animations when the faller has no
                    // label images.
                    int halfWidth = 5;
                    int halfHeight = 4;
                    if (faller.labels != null) {
                        halfWidth = ImageCache2.getImage(faller.labels[faller.selectedIndex]).getWidth() / 2;
                    }
        
                    if (faller.labels != null) {
                        halfHeight = ImageCache2.getImage(faller.labels[faller.selectedIndex]).getHeight() / 2;
                    }
        
                    // After landing, each fragment steps along its own path, and the position from
                    // before the step is used as the trail point.
                    if (faller.landed) {
                        for (int p = 0; p < faller.items.length; p++) {
                            short lastX = faller.items[p].maxHp;
                            short lastY = faller.items[p].maxMp;
                            faller.items[p].step();
                            if (faller.items[p].visible) {
                                // A visible fragment drops a trail animation every third tick:
                                // tileY counts 0, 1, 2 and is reset once it passes 1.
                                if (faller.items[p].tileY > 1) {
                                    faller.renderer.addAnimation(faller.hints, lastX + halfWidth, lastY + halfHeight,
                                            0, faller.weights, faller.frameSets, faller.positions);
                                    faller.items[p].tileY = 0;
                                } else {
                                    faller.items[p].tileY++;
                                }
                            }
                        }
                    } else {
                        // While falling, the position is polar around (attack, defense), with
                        // angle frameW and distance frameH.
                        short lastX = faller.maxHp;
                        short lastY = faller.maxMp;
                        faller.maxHp = (short) (faller.attack +
                                Trig.cosScaled(faller.frameW, faller.frameH));
                        faller.maxMp = (short) (faller.defense +
                                Trig.sinScaled(faller.frameW, faller.frameH));
        
                        // A negative state works as a delay counter before trails start; once it
                        // reaches zero, trails are allowed on every tick.
                        if (faller.state >= 0) {
                            // Trails are spaced by distance, not by time: one is queued each time
                            // the fall distance has grown by at least 5 since the last one.
                            if (faller.frameH - faller.lastTrailDistance >= 5) {
                                faller.renderer.addAnimation(faller.hints, lastX + halfWidth, lastY + halfHeight,
                                        1, faller.weights, faller.frameSets, faller.positions);
                                faller.lastTrailDistance = faller.frameH;
                            }
                            faller.state = 0;
                        } else {
                            faller.state++;
                        }
        
                        // Distance grows by drawY, and drawY itself grows by 1 every fourth tick,
                        // so the fall speeds up.
                        faller.frameH += faller.drawY;
                        if (faller.tileY > 2) {
                            faller.drawY += 1;
                            faller.tileY = 0;
                        } else {
                            faller.tileY++;
                        }
        
                        // Clamps the vertical position at exp; the landing check at the top of the
                        // next tick then fires.
                        if (faller.maxMp >= faller.exp) {
                            faller.maxMp = faller.exp;
                        }
                    }
        
                    // The faller hides only when every fragment is invisible; with an empty items
                    // array the loop never reaches its last index, so the faller stays visible.
                    if (faller.landed) {
                        for (int p = 0; p < faller.items.length; p++) {
                            if (faller.items[p].visible)
                                break;
                            if (p == faller.items.length - 1) {
                                faller.visible = false;
                            }
                        }
                    }
        
                    // Before landing the selected label image is drawn at the faller's position,
                    // and afterwards each visible fragment is drawn; positions are shifted by half
                    // the image size.
                    if (faller.labels != null) {
                        if (!faller.landed) {
                            int[] frames = new int[1];
                            faller.renderer.addAnimation(faller.labels[faller.selectedIndex],
                                    faller.maxHp + ImageCache2.getImage(faller.labels[faller.selectedIndex]).getWidth() / 2,
                                    faller.maxMp + ImageCache2.getImage(faller.labels[faller.selectedIndex]).getHeight() / 2,
                                    faller.mapX, 1, frames, -1);
                        } else {
                            // Each fragment draws the label picked by its random imageIndex, so
                            // labels must have an entry for every index randomRange(0, 2) can
                            // return.
                            for (int k = 0; k < faller.items.length; k++) {
                                if (faller.items[k].visible) {
                                    int[] frames = new int[1];
                                    faller.renderer.addAnimation(faller.labels[faller.items[k].imageIndex],
                                            faller.items[k].maxHp +
                                                    ImageCache2.getImage(faller.labels[faller.items[k].imageIndex]).getWidth() / 2,
                                            faller.items[k].maxMp +
                                                    ImageCache2.getImage(faller.labels[faller.items[k].imageIndex]).getHeight() / 2,
                                            faller.items[k].mapX, 1, frames, -1);
                                }
                            }
                        }
                    }
        
                }
            }
        }// End fallers.


        // Banners act in a single tick: draw, set mode 1, spawn debris, apply a hit, then hide.
        if (this.banners != null) {
            iterator = this.banners.elements();
            while (iterator.hasMoreElements()) {
                LightEffect banner;
                if ((banner = (LightEffect) iterator.nextElement()).visible) {
                    if (banner.visible) {
                        // A four-entry frame sequence for the banner image, with frame 1 listed
                        // twice; it is drawn raised by half the image height.
                        int[] frames = new int[] { 0
                                                ,1
                                                ,1
                                                ,2
                                  };

                        banner.animation.addAnimation(banner.imagePath, banner.maxHp,
                                banner.maxMp - ImageCache2.getImage(banner.imagePath).getHeight() / 2, banner.mapX,
                                3, frames, -1);
                        GameState.setMode(1);

						// Five-stone debris goes into the target's animator; if that animator is
						// this layer, the stones are stepped later in this same pass, because
						// debris groups come after banners.
						banner.target.animator.debrisGroups.addElement(new StoneEffect(banner.animation, banner.maxHp, 
									banner.maxMp, 5));

                        banner.target.applyHit(banner.mapX, banner.startX, banner.startY, false);

                        // Hidden straight away, so the cleanup pass removes the banner in the same
                        // tick.
                        banner.visible = false;
                    }
                }
            }
        } // End banners.


        // Shooters spiral toward the anchor (level, exp), slowing as they get closer, and animate
        // their frames as they go.
        if (this.shooters != null) {
            iterator = this.shooters.elements();
            while (iterator.hasMoreElements()) {
                Caption shot;
                if ((shot = (Caption) iterator.nextElement()).visible) {
                    Caption shooter = shot;
                    if (shot.visible) {
                        // Every fourth tick a spark is spawned on the shooter's scene layer at a
                        // random x across one frame width, centred on the shooter.
                        if (shooter.sparkTimer > 2) {
                            shooter.scene.animator.sparks.addElement(new AnimatedSprite3(shooter.scene,
                                    shooter.maxHp -
                                            ImageCache2.getImage(shooter.label).getWidth() / shooter.tileX / 2 + TextLayout
                                            .randomRange(0, ImageCache2.getImage(shooter.label).getWidth() / shooter.tileX),
                                    shooter.maxMp,
                                    0, 1, shooter.color, TextLayout.randomRange(1, 2), TextLayout.randomRange(1, 2),
                                    TextLayout.randomRange(20, 20), true));
                            shooter.sparkTimer = 0;
                        } else {
                            shooter.sparkTimer++;
                        }
                        // Position is polar around (level, exp), with angle frameW and distance
                        // drawX.
                        shooter.maxHp = (short) (shooter.level +
                                Trig.cosScaled(shooter.frameW, shooter.drawX));
                        shooter.maxMp = (short) (shooter.exp +
                                Trig.sinScaled(shooter.frameW, shooter.drawX));
        
                        // The distance shrinks by the current speed drawY.
                        shooter.drawX -= shooter.drawY;
        
                        // On reaching the anchor, the distance is clamped to 0 and the fading flag
                        // is set; the shooter itself stays visible in this method.
                        if (shooter.drawX <= 0) {
                            shooter.drawX = 0;
                            shooter.fading = true;
                        } else {
                            // The new speed is a tenth of the distance from the anchor, and never
                            // below 1. Example: at 50 pixels out the next step is 5, and below 20
                            // pixels it is 1.
                            shooter.drawY = (short) (IntMath.isqrt((shooter.maxHp - shooter.level) *
                                    (shooter.maxHp - shooter.level) + (shooter.maxMp - shooter.exp) * (shooter.maxMp - shooter.exp)) / 10);
                            shooter.drawY = (short) Math.max(1, shooter.drawY);
                        }
                        // points[0] carries the current frame to the draw call; mode moves on
                        // every other tick and wraps back to 0 after frame tileX - 1.
                        shooter.points[0] = shooter.mode;
                        if (shooter.tileY > 0) {
                            shooter.mode++;
                            if (shooter.mode > shooter.tileX - 1)
                                shooter.mode = 0;
                            shooter.tileY = 0;
                        } else {
                            shooter.tileY++;
                        }
                        
                        // One draw request per tick at the updated position.
                        shooter.owner.addAnimation(shooter.label, shooter.maxHp, shooter.maxMp, shooter.mapX, shooter.tileX, shooter.points, -1);
                    }
                }
            }
        }// End shooters.

        // Every spark in the list is stepped, whether or not it is visible, until cleanup removes
        // it.
        if (this.sparks != null) {
            iterator = this.sparks.elements();
            while (iterator.hasMoreElements()) {
                AnimatedSprite3 spark = (AnimatedSprite3) iterator.nextElement();
                // Sparks with extra parameters orbit (attack, defense) at angle frameW, with
                // distance drawY growing by hitLeft each tick, shifted by GameState.battleCountA
                // and battleCountB.
                if (spark.hasExtraParams) {
                    spark.maxHp = (short) (spark.attack + Trig.cosScaled(spark.frameW, spark.drawY) + GameState.battleCountA);
                    spark.maxMp = (short) (spark.defense + Trig.sinScaled(spark.frameW, spark.drawY) + GameState.battleCountB);
                    spark.drawY += spark.hitLeft;
                }
                // The drift is added after the polar recompute, so for polar sparks it only shifts
                // the current tick, while for other sparks it builds up over time.
                spark.maxHp += spark.offsetX;
                spark.maxMp += spark.offsetY;
                // Pulsing sparks shrink to zero and grow back to their level, one step per period.
                if (spark.desc && spark.tileY % spark.tileX == 0) {
                    // On every tileX-th tick, a pulsing spark's size hitTop steps down to 0 and
                    // then back up to level. Example with level 3: 3, 2, 1, 0, 1, 2, 3, 2, and so
                    // on. tileX must not be 0, because it is used in the modulo.
                    if (spark.hitTop > 0 && !spark.growing) {
                        spark.hitTop--;
                        if (spark.hitTop <= 0) {
                            spark.growing = true;
                        }
                    } else if (spark.hitTop < spark.level && spark.growing) {
                        spark.hitTop++;
                        if (spark.hitTop >= spark.level) {
                            spark.growing = false;
                        }
                    } else {
                        // Any state that fits neither branch switches to growing.
                        spark.growing = true;
                    }
                }
                // tileY is the spark's age; it hides only once the age passes mapY while growing
                // is true, so a shrinking pulse outlives mapY until its next growth phase begins.
                spark.tileY++;
                if (spark.tileY > spark.mapY && spark.growing) {
                    spark.visible = false;
                }
            }
        } // End sparks.


        // Each active debris group steps its visible stones and draws them on the group's stage.
        if (this.debrisGroups != null) {
            iterator = this.debrisGroups.elements();
            while (iterator.hasMoreElements()) {
                StoneEffect stones;
                if ((stones = (StoneEffect) iterator.nextElement()).active) {
                    for (int i = 0; i < stones.particles.length; i++) {
                        if (stones.particles[i].visible) {
                            // While drawY is negative the stone flies outward from (attack,
                            // defense) along frameW, and subtracting the negative drawY pushes
                            // frameH further out each tick.
                            if (stones.particles[i].drawY < 0) {
                                stones.particles[i].maxHp = (short) (stones.particles[i].attack +
                                        Trig.cosScaled(stones.particles[i].frameW, stones.particles[i].frameH));
                                stones.particles[i].maxMp = (short) (stones.particles[i].defense +
                                        Trig.sinScaled(stones.particles[i].frameW, stones.particles[i].frameH));
                                stones.particles[i].frameH -= stones.particles[i].drawY;
                            } else {
                                // Once drawY reaches 0 the stone falls by drawY per tick and
                                // drifts 1 pixel on odd drawY values: left when its angle is below
                                // 270, right when above, and not at all at exactly 270.
                                if (stones.particles[i].frameW < 270) {
                                    stones.particles[i].maxHp -= stones.particles[i].drawY % 2;
                                } else if (stones.particles[i].frameW > 270) {
                                    stones.particles[i].maxHp += stones.particles[i].drawY % 2;
                                }
                                stones.particles[i].maxMp += stones.particles[i].drawY;
                            }
                            int[] frames = new int[1];
                            stones.stage.addAnimation(stones.stonePaths[stones.particles[i].level], stones.particles[i].maxHp,
                                    stones.particles[i].maxMp, 0, 1, frames, -1);
                            // drawY goes up each tick and the stone hides once it passes 5.
                            // Example: starting at -3 gives three outward ticks, then falling
                            // ticks at drawY 0 to 5.
                            stones.particles[i].drawY++;
                            if (stones.particles[i].drawY > 5) {
                                stones.particles[i].visible = false;
                                // The group deactivates only when the scan finds no visible stone
                                // up to the last index; this check runs only on the tick a stone
                                // expires.
                                for (int j = 0; j < stones.particles.length && !stones.particles[j].visible; j++) {
                                    if (j == stones.particles.length - 1) {
                                        stones.active = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } // End debrisGroups.

        // Fading sprites move outward from (attack, defense) along frameW with an accelerating
        // distance, and are drawn until they reach drawX.
        if (this.fadings != null) {
            iterator = this.fadings.elements();
            while (iterator.hasMoreElements()) {
                BattleUnit particle3;
                if ((particle3 = (BattleUnit) iterator.nextElement()).visible) {
                    if (particle3.visible) {
                        // The position uses the distance from before this tick's increment, so
                        // each frame is drawn one step behind the new frameH.
                        particle3.maxHp = (short) (particle3.attack +
                                Trig.cosScaled(particle3.frameW, particle3.frameH));
                        particle3.maxMp = (short) (particle3.defense +
                                Trig.sinScaled(particle3.frameW, particle3.frameH));
        
                        particle3.frameH += particle3.drawY;
                        particle3.drawY += 1;
        
                        // Example: frameH 0, drawY 1, drawX 10 gives frameH 1, 3, 6 and then 10,
                        // so the sprite is drawn on three ticks and hides on the fourth without
                        // being drawn.
                        if (particle3.frameH >= particle3.drawX) {
                            particle3.frameH = particle3.drawX;
                            particle3.visible = false;
                        } else {
                            // mapX 1 selects the flipped drawing.
                            int flip = 0;
                            if (particle3.mapX == 1) {
                                flip = 1;
                            }
        
                            particle3.character.addAnimation(particle3.name, particle3.maxHp, particle3.maxMp, particle3.tileX,
                                    particle3.frameTotal,
                                    particle3.stats, flip);
                        }
        
                    }
                }
            }
        } // End fadings.

        // Movers draw themselves first and then move outward along an accelerating polar path
        // until they pass drawX.
        if (this.movers != null) {
            iterator = this.movers.elements();
            while (iterator.hasMoreElements()) {
                Enemy particle4;
                if ((particle4 = (Enemy) iterator.nextElement()).visible) {
                    // Drawing happens before the move and before the visibility recheck, so a
                    // mover's drawSprite() call can itself hide it before it moves this tick.
                    particle4.drawSprite();
                    if (particle4.visible) {
                        particle4.maxHp = (short) (particle4.attack +
                                Trig.cosScaled(particle4.frameW, particle4.frameH));
                        particle4.maxMp = (short) (particle4.defense +
                                Trig.sinScaled(particle4.frameW, particle4.frameH));
        
                        // The speed drawY gains mode each tick, so mode works as the acceleration.
                        particle4.frameH += particle4.drawY;
                        particle4.drawY += particle4.mode;
        
                        // The end test is strict here (frameH must exceed drawX), unlike the >=
                        // test used by fadings.
                        if (particle4.frameH > particle4.drawX) {
                            particle4.frameH = particle4.drawX;
                            particle4.visible = false;
                            // Arrival hides the mover and applies a hit through its owner at the
                            // stored position.
                            particle4.owner.applyHit(particle4.mapX, particle4.startX, particle4.startY, false);
                        }
        
                    }
                }
            }
        } // End movers.

        // Remove finished effects from every list.

        if (this.orbs != null) {
            // Each entry is removed by looking up its current index, since removals shift the
            // positions of later entries.
            iterator = this.orbs.elements();
            while (iterator.hasMoreElements()) {
                EntityGroup orb;
                if (!(orb = (EntityGroup) iterator.nextElement()).visible)
                    this.orbs.removeElementAt(this.orbs.indexOf(orb));
            }
        }

        if (this.circles != null) {
            iterator = this.circles.elements();
            while (iterator.hasMoreElements()) {
                ActorGroup particle2;
                if (!(particle2 = (ActorGroup) iterator.nextElement()).visible)
                    this.circles.removeElementAt(this.circles.indexOf(particle2));
            }
        }

        if (this.pulses != null) {
            iterator = this.pulses.elements();
            while (iterator.hasMoreElements()) {
                TextEffect effect;
                if (!(effect = (TextEffect) iterator.nextElement()).visible)
                    this.pulses.removeElementAt(this.pulses.indexOf(effect));
            }
        }

        if (this.fallers != null) {
            iterator = this.fallers.elements();
            while (iterator.hasMoreElements()) {
                SelectionMenu faller;
                if (!(faller = (SelectionMenu) iterator.nextElement()).visible)
                    this.fallers.removeElementAt(this.fallers.indexOf(faller));
            }
        }

        if (this.banners != null) {
            iterator = this.banners.elements();
            while (iterator.hasMoreElements()) {
                LightEffect banner;
                if (!(banner = (LightEffect) iterator.nextElement()).visible)
                    this.banners.removeElementAt(this.banners.indexOf(banner));
            }
        }

        if (this.shooters != null) {
            iterator = this.shooters.elements();
            while (iterator.hasMoreElements()) {
                Caption shot;
                if (!(shot = (Caption) iterator.nextElement()).visible)
                    this.shooters.removeElementAt(this.shooters.indexOf(shot));
            }
        }

        // Waves are judged by their active flag, which only render() changes, so a wave that ends
        // while drawing is dropped on the next update.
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
                if (!(spark = (AnimatedSprite3) iterator.nextElement()).visible)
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
                if (!(particle3 = (BattleUnit) iterator.nextElement()).visible)
                    this.fadings.removeElementAt(this.fadings.indexOf(particle3));
            }
        }

        if (this.movers != null) {
            iterator = this.movers.elements();
            while (iterator.hasMoreElements()) {
                Enemy particle4;
                if (!(particle4 = (Enemy) iterator.nextElement()).visible)
                    this.movers.removeElementAt(this.movers.indexOf(particle4));
            }
        }

        // Markers are removed once their ready flag is false; nothing in this class changes that
        // flag.
        if (this.markers != null) {
            iterator = this.markers.elements();
            while (iterator.hasMoreElements()) {
                ImageSprite ms;
                if (!(ms = (ImageSprite) iterator.nextElement()).ready)
                    this.markers.removeElementAt(this.markers.indexOf(ms));
            }
        }

        // Rings are dropped once render() has cleared their active flag.
        if (this.rings != null) {
            iterator = this.rings.elements();
            while (iterator.hasMoreElements()) {
                ActionState action;
                if (!(action = (ActionState) iterator.nextElement()).active)
                    this.rings.removeElementAt(this.rings.indexOf(action));
            }
        }

    }

    /**
     * Draws the waves, sparks and rings, and advances the wave and ring animations as part of
     * drawing them.
     */
    public final void render(Graphics g) {
        GradientSprite entry;
        if (this.waves != null) {
            iterator = this.waves.elements();
            while (iterator.hasMoreElements()) {
                if ((entry = (GradientSprite) iterator.nextElement()).active) {
                    Graphics graphics = g;
                    GradientSprite gradientSprite = entry;

                    // Global offsets from GameState are copied into locals and added to every wave
                    // line.
                    int maxLevel = GameState.battleCountA;
                    int counter = GameState.battleCountB;

                    // A wave draws nothing until frameDelay, its current length, is above 0.
                    if (gradientSprite.frameDelay > 0 && gradientSprite.active) {
                        // Clips to the area above the HUD so waves never draw over it.
                        graphics.setClip(0, 0, GameCanvas.screenWidth, GameState2.hudY);

                        // A paused wave closes from both ends, one step every other frame.
                        if (gradientSprite.paused) {
                            // While paused, phase goes up every other frame, trimming one line
                            // from each end per step. With steps 5, (5 - 1) / 2 is 2, so the wave
                            // deactivates after two steps (four frames) and phase is reset.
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
                                // Paused waves skip the lines within phase of either edge, which
                                // is what makes the band close toward its centre.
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

                                    // stepX 180 and 0 draw horizontal segments of length
                                    // frameDelay, each on its own row below startY.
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
                                        // stepX 90 and 270 draw vertical segments, each in its own
                                        // column, extending down or up by frameDelay from stepY.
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
                                        // Any other angle draws a segment along stepX from
                                        // distance stepY to stepY + frameDelay, and each line is
                                        // offset along tick by |2 - step| % 3. Example with 5
                                        // lines: offsets 2, 1, 0, 1, 2, so the lines spread around
                                        // a centre line.
                                        graphics.drawLine(gradientSprite.startX + maxLevel + Trig.cosScaled(gradientSprite.tick,
                                                        Math.abs(2 - gradientStep) % 3) + Trig.cosScaled(gradientSprite.stepX,
                                                        gradientSprite.stepY + gradientSprite.frameDelay),
                                                gradientSprite.startY + counter + Trig.sinScaled(gradientSprite.tick,
                                                        Math.abs(2 - gradientStep) % 3) + Trig.sinScaled(gradientSprite.stepX,
                                                        gradientSprite.stepY + gradientSprite.frameDelay),
                                                gradientSprite.startX + maxLevel + Trig.cosScaled(gradientSprite.tick,
                                                        Math.abs(2 - gradientStep) % 3) + Trig.cosScaled(gradientSprite.stepX,
                                                        gradientSprite.stepY),
                                                gradientSprite.startY + counter + Trig.sinScaled(gradientSprite.stepX,
                                                                Math.abs(2 - gradientStep) % 3) +
                                                        Trig.sinScaled(gradientSprite.stepX, gradientSprite.stepY));
                                    }

                                }
                                gradientStep++;
                            }

                        }
                    }

                    // Looping waves lengthen with a speed that grows by 20 each frame. Example:
                    // speed 10 and repeatCount 100 give 10, 40, 90 and then a clamp at 100.
                    if (gradientSprite.looping && gradientSprite.active) {

                        gradientSprite.frameDelay += gradientSprite.speed;
                        gradientSprite.speed += 20;

                        if (gradientSprite.frameDelay > gradientSprite.repeatCount) {
                            gradientSprite.frameDelay = gradientSprite.repeatCount;

                            if (!gradientSprite.paused) {
                                // The first time the wave reaches full length it applies one hit
                                // and starts the paused closing phase; the paused flag stops the
                                // hit from repeating.
                                gradientSprite.owner.applyHit(gradientSprite.layer, gradientSprite.width, gradientSprite.height, false);
                                gradientSprite.paused = true;
                            }
                        }
                    }

                    // Keep the wave's bounding box up to date.
                    if (gradientSprite.active) {
                        // grid[0] holds the wave's box as x1, y1, x2, y2, with y spanning steps
                        // rows from startY for the horizontal cases.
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
                            // For vertical waves the x span is steps wide and the y span covers
                            // the frameDelay extension.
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
                            // Diagonal waves take the box from the two segment endpoints, with a
                            // fixed offset of 2 along tick.
                            int gradientX1 = gradientSprite.startX - maxLevel + Trig.cosScaled(gradientSprite.tick, 2) +
                                    Trig.cosScaled(gradientSprite.stepX, gradientSprite.stepY + gradientSprite.frameDelay);

                            int gradientX2 = gradientSprite.startX - maxLevel + Trig.cosScaled(gradientSprite.tick,
                                    Math.abs(2) + Trig.cosScaled(gradientSprite.stepX, gradientSprite.stepY));

                            int gradientY1 = gradientSprite.startY + Trig.sinScaled(gradientSprite.tick, 2) +
                                    Trig.sinScaled(gradientSprite.stepX, gradientSprite.stepY + gradientSprite.frameDelay);

                            int gradientY2 = gradientSprite.startY + Trig.sinScaled(gradientSprite.stepX,
                                    Math.abs(2) + Trig.sinScaled(gradientSprite.stepX, gradientSprite.stepY));

                            // The endpoints are sorted so that grid[0][0] <= grid[0][2] and
                            // grid[0][1] <= grid[0][3] whatever the angle.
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
        // Sparks are only drawn here; all of their motion happens in update().
        if (this.sparks != null) {
            iterator = this.sparks.elements();
            while (iterator.hasMoreElements()) {
                AnimatedSprite3 particle;
                if ((particle = (AnimatedSprite3) iterator.nextElement()).visible) {
                    Graphics graphics = g;
                    AnimatedSprite3 particle2 = particle;

                    // Sparks use the full screen clip, unlike waves, so they can draw over the HUD
                    // area.
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    graphics.setColor(particle2.frameIndex);
                    // A plus sign with arms of hitTop pixels, in the colour held in frameIndex; at
                    // size 0 it shrinks to a single point.
                    graphics.drawLine(particle2.maxHp - particle2.hitTop, particle2.maxMp,
                            particle2.maxHp + particle2.hitTop, particle2.maxMp);
                    graphics.drawLine(particle2.maxHp, particle2.maxMp - particle2.hitTop,
                            particle2.maxHp, particle2.maxMp + particle2.hitTop);

                }
            }
        } // End sparks.

        // Rings are drawn first and then resized, so each frame shows the size from before this
        // frame's step.
        if (this.rings != null) {
            ActionState particle10;
            iterator = this.rings.elements();
            while (iterator.hasMoreElements()) {
                if ((particle10 = (ActionState) iterator.nextElement()).active) {
                    Graphics gr = g;
                    ActionState partz = particle10;
                    // The clip is reset through TextLayout before each ring, since the wave and
                    // spark loops leave their own clip set.
                    TextLayout.resetClip(gr);
                    gr.setColor(partz.speed);
                    // A full circle whose diameter is counter, centred on (x, y) plus the global
                    // battle offsets; the colour comes from speed.
                    gr.drawArc(partz.x - partz.counter / 2 + GameState.battleCountA, partz.y - partz.counter / 2 + GameState.battleCountB, partz.counter, partz.counter, 0, 360);

                    // State 0 grows the ring up to its limit, state 1 shrinks it down to it.
                    if (partz.state == 0) {
                        // State 0 grows the ring with an accelerating step. Example: counter 0,
                        // maxLevel 2, limit 20 draws 0, 2, 5, 9, 14 and 20; it then overshoots to
                        // 27, is clamped and deactivates. Any state other than 0 or 1 leaves the
                        // ring unchanged here.
                        partz.counter += partz.maxLevel;
                        partz.maxLevel += 1;
                        if (partz.counter > partz.limit) {
                            partz.counter = partz.limit;
                            partz.active = false;
                        }
                    } else if (partz.state == 1) {
                        // State 1 mirrors state 0: the ring shrinks by the growing step until it
                        // drops below limit, and is then clamped and deactivated.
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
