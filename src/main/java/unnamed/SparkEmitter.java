/*
 * A battle effect entity that, in mode 0, rises one pixel per frame and then hides. In mode 1 it
 * runs a ring of 20 child points that collapse inward, dropping trail sprites into the owner's
 * animator, and then bursts. It reuses EntityStats fields: maxHp and maxMp as screen position,
 * attack and defense as a child's centre, frameW as angle, frameH as radius, drawY as speed,
 * hitTop as mode and tileY as a frame counter. update is called once per frame and clears visible
 * when the effect is over.
 */
package unnamed;

final class SparkEmitter extends EntityStats {

    /**
     * hasLabel and label are set only by the String constructor.
     */
    boolean hasLabel;
    String label;
    /**
     * Passed to every spark sprite this emitter spawns.
     */
    int kind;
    private EntityStats[] children;
    /**
     * Its animator's sparks and rings vectors receive the sprites spawned in update.
     */
    private BattleScreen owner;
    /**
     * In mode 1, true once every child has collapsed, which starts the wait before the final ring;
     * mode 0 sets it on its first update.
     */
    boolean finished;

    public SparkEmitter(BattleScreen _owner, String _label, int _kind, int mode,
            int x, int y) {
        hasLabel = false;
        owner = _owner;
        init(_kind, mode, x, y);
        label = _label;
        hasLabel = true;
    }

    public SparkEmitter(BattleScreen _owner, int params, int _kind, int mode,
            int x, int y) {
        hasLabel = false;
        owner = _owner;
        // The int parameter is kept in hitRight.
        hitRight = (short) params;
        init(_kind, mode, x, y);
    }

    /**
     * Does nothing once the emitter is dead. New children and hidden, live ones are placed on the
     * ring with a random centre near the emitter, angle 18 * (i + 1) degrees for 20 children, and
     * random radius and speed from TextLayout.randomRange. Children already visible or dead
     * instead get radius 0 and a new random speed, which pins them to their centres after the
     * collapse.
     */
    private void initChildren() {
        for (int i = 0; i < children.length; i++) {
            if (!dead) {
                if (children[i] == null) {
                    children[i] = new EntityStats();
                }
                if (children[i].visible || children[i].dead) {
                    children[i].drawY = (short) TextLayout.randomRange(0, 5);
                    children[i].frameH = 0;
                } else {
                    children[i].visible = true;
                    children[i].attack =
                            (short) (maxHp +
                                TextLayout.randomRange(-17, 34));
                    children[i].defense =
                            (short) (maxMp +
                                TextLayout.randomRange(-7, 15));
                    children[i].frameW =
                            (short) ((int) (360 / children.length) * (i + 1));
                    children[i].frameH =
                            (short) TextLayout.randomRange(30, 10);
                    children[i].drawY =
                            (short) TextLayout.randomRange(0, 2);
                }
            }
        }

    }

    /**
     * Position is offset by GameState.battleCountA and battleCountB, which the spawned sprites
     * subtract again. Only modes 1 and 2 get the 20-child array; other modes return without
     * children.
     */
    private void init(int _kind, int mode, int x, int y) {
        maxHp = (short) (x + GameState.battleCountA);
        maxMp = (short) (y + GameState.battleCountB);
        kind = _kind;
        visible = true;
        hitTop = (short) mode;
        dead = false;
        if (mode != 1 && mode != 2) {
            if (mode == 2) {
                maxHp = (short) x;
                maxMp = (short) y;
                finished = true;
                initChildren();
            }
            return;
        }
        children = new EntityStats[20];
        finished = false;
        initChildren();
    }

    public final void update() {
        // Each visible child's position is its centre plus the polar offset with angle frameW and
        // radius frameH.
        if ((int) hitTop == 1) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null && children[i].visible) {
                    children[i].maxHp =
                            (short) (children[i].attack +
                                Trig.cosScaled(children[i].frameW,
                                            children[i].frameH));
                    children[i].maxMp =
                            (short) (children[i].defense +
                                Trig.sinScaled(children[i].frameW,
                                           children[i].frameH));
                    // Once the emitter is dead, each visible child emits one burst sprite at its
                    // position, with the battle offsets removed, and hides.
                    if (dead || finished) {
                        if (dead) {
                            owner.animator.sparks
                                    .addElement(
                                    new AnimatedSprite3(
                                            children[i].maxHp -
                                            GameState.battleCountA,
                                            children[i].maxMp -
                                            GameState.battleCountB, 0, 0, kind,
                                            TextLayout.randomRange(
                                            1, 2), TextLayout.randomRange(1, 2),
                                            TextLayout.randomRange(5, 5), true,
                                            TextLayout.randomRange(0, 360),
                                            TextLayout.randomRange(1, 2)));
                            children[i].visible = false;
                        }
                    } else {
                        // While collapsing, the radius shrinks by the speed and the speed grows by
                        // 2: radius 30 at speed 1 goes 29, 26, 21, 14, 5 and turns negative on the
                        // sixth step, where the child is clamped to 0 and marked dead; each step
                        // before that leaves a trail sprite.
                        children[i].frameH -= children[i].drawY;
                        children[i].drawY += 2;
                        if (children[i].frameH < 0) {
                            children[i].frameH = 0;
                            children[i].dead = true;
                        } else {
                            owner.animator.sparks
                                    .addElement(new AnimatedSprite3(owner,
                                            children[i].maxHp,
                                            children[i].maxMp, 0, 0, kind,
                                            TextLayout.randomRange(1, 2), 1, 2,
                                            true));
                        }
                    }
                }
            }
            if (dead || finished) {
                if (finished) {
                    // After all children collapse, tileY counts up until it passes 25; then the
                    // emitter dies and adds one ring effect at its position.
                    if (tileY > 25 && !dead) {
                        dead = true;
                        owner.animator.rings
                                .addElement(new ActionState(maxHp -
                                    GameState.battleCountA,
                                    maxMp - GameState.battleCountB, 6869734, 0,
                                    50, 3));
                    } else {
                        tileY++;
                    }

                }
            } else {
                // The scan stops at the first child that is null or still moving; only when all 20
                // are dead does finished become true and initChildren pin them.
                for (int i = 0; i < children.length; i++) {
                    if (children[i] != null && children[i].dead) {
                        if (i == children.length - 1) {
                            finished = true;
                            initChildren();
                        }
                    } else {
                        break;
                    }
                }
            }
            // The emitter hides itself once no child is visible.
            for (int i = 0; i < children.length; i++) {
                if (children[i].visible) {
                    break;
                }
                if (i == children.length - 1) {
                    visible = false;
                }
            }
        } else if ((int) hitTop == 0) {
            finished = true;
            if (tileY > 20) {
                visible = false;
            } else {
                tileY++;
                maxMp--;
            }
        }
    }
}
