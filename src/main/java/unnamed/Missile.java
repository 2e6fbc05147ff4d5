/*
 * Moves a projectile in integer steps along one of three paths chosen by kind: 0 travels straight
 * from the start to the end point, 1 swings around a waypoint with a shrinking radius and then
 * closes on the end point, and 2 swings outward around the end point before closing in on it. A
 * constructor or setup fixes the geometry once; each call to step then advances one tick and
 * rewrites the drawn position maxHp/maxMp. The missile hides itself by clearing visible when its
 * remaining distance, drawX, runs out. Headings in frameW are degrees that step wraps back past 0
 * or 360.
 */
package unnamed;

final class Missile extends EntityStats
{
    private int targetX;
    private int targetY;
    /**
     * 0 while swinging around the waypoint (kind 1) or moving outward (kind 2); 1 once heading in
     * on the end point.
     */
    private int phase = 0;
    /**
     * Degrees turned per tick in kind 1's first phase; the later phase turns by turnStep instead.
     */
    private int turnRate = 5;
    private int turnStep;
    /**
     * Added to drawY every tick unless reversed; setup always overwrites the constructor default.
     */
    private int accel;
    private boolean hasTarget;
    /**
     * Set when setup received a negative speed; it suppresses acceleration.
     */
    private boolean reversed;
    private short kind;
    /**
     * 0 turns by adding to frameW and 1 by subtracting; step inverts it when mapX is 1.
     */
    private short turnSide;
    /**
     * Counts kind 1 first-phase ticks so the speed drops by one only every third tick.
     */
    private int stepCount;
    short imageIndex;

    /**
     * Setup receives a target of (0, 0), which leaves hasTarget false, so kinds 1 and 2 pick a
     * random waypoint.
     */
    public Missile(final int startX, final int startY, final int endX, final int endY, final int kind, final int speed, final int accel, final int turnStep, final int turnSide)
    {
        hasTarget = false;
        this.reversed = false;
        this.turnStep = 1;
        this.accel = 8;
        this.setup(startX, startY, endX, endY, 0, 0, kind, speed, accel, turnStep, turnSide);
    }

    /**
     * hasTarget is forced true even when targetX and targetY are both 0, so (0, 0) then serves as
     * a real waypoint instead of a random one.
     */
    public Missile(final int startX, final int startY, final int endX, final int endY, final int targetX, final int targetY, final int kind, final int speed, final int accel, final int turnStep, final int turnSide)
    {
        hasTarget = false;
        this.reversed = false;
        this.turnStep = 1;
        this.accel = 8;
        this.hasTarget = true;
        this.setup(startX, startY, endX, endY, targetX, targetY, kind, speed, accel, turnStep, turnSide);
    }

    /**
     * Must run before step; both argument constructors call it, the no-argument one does not. A
     * turnStep of 0 keeps the current value, which the constructors set to 1.
     */
    public final void setup(final int startX, final int startY, final int endX, final int endY, final int targetX, final int targetY, final int kind, final int speed, final int accel, final int turnStep, final int turnSide)
    {
        if (targetX != 0 || targetY != 0)
        {
            this.targetX = targetX;
            this.targetY = targetY;
            this.hasTarget = true;
        }

        if (turnStep != 0)
        {
            this.turnStep = turnStep;
        }

        this.attack = (short)startX;
        this.defense = (short)startY;
        this.level = (short)endX;
        this.exp = (short)endY;
        this.drawY = (short)speed;
        this.accel = accel;

        // A negative speed means constant speed without acceleration
        if (this.drawY < 0)
        {
            this.drawY = (short)(-speed);
            reversed = true;
        }

        frameW = (short)Trig.angleBetween(this.attack, this.defense, this.level, this.exp);
        this.kind = (short)kind;
        visible = true;
        // mapX is 1 when the end lies left of the start; aimAtTarget and step use it to choose the
        // waypoint offset and to invert the turning side.
        mapX = this.level < this.attack ? (short)1 : 0;
        this.turnSide = (short)turnSide;

        switch (this.kind)
        {
            case 0:
                // frameH counts the distance covered along the line; drawX below is the full
                // length.
                frameH = 0;
                // The radius passed is 0, so the drawn point starts exactly at the start position.
                maxHp = (short)(this.attack + Trig.cosScaled(frameW, 0));
                maxMp = (short)(this.defense + Trig.sinScaled(frameW, 0));
                drawX = (short)IntMath.isqrt((this.attack - this.level) * (this.attack - this.level) + (this.defense - this.exp) * (this.defense - this.exp));
                break;

            case 1:
                // drawX is now the distance to the pivot; speeds above 10 are reduced until
                // triangularSum(1, speed) falls under it.
                aimAtTarget();

                if (this.drawY > 10)
                {
                    this.drawY = clampSpeed(1, this.drawY, drawX);
                }

                break;

            case 2:
                aimAtTarget();
                // reach is the distance from the start to the waypoint; speed is capped against
                // two thirds of it, for example reach 90 gives a limit of 60.
                final int reach = IntMath.isqrt((this.attack - this.targetX) * (this.attack - this.targetX) + (this.defense - this.targetY) * (this.defense - this.targetY));

                if (this.drawY > 10)
                {
                    this.drawY = clampSpeed(1, this.drawY, (reach << 1) / 3);
                    break;
                }
        }
    }

    /**
     * Returns speed unchanged when triangularSum(1, speed) does not exceed limit; otherwise walks
     * down from speed - 1 to the first candidate whose sum is strictly below limit, falling back
     * to 1 when none is. With speed 12, if the sums for 11 and 10 are too large and the sum for 9
     * is below limit, the result is 9.
     */
    private static short clampSpeed(final int from, final short speed, final int limit)
    {
        short result = speed;

        if (IntMath.triangularSum(1, speed) > limit)
        {
            for (int candidate = result - 1; candidate >= 1; --candidate)
            {
                if (IntMath.triangularSum(1, candidate) < limit)
                {
                    result = (short)candidate;
                    break;
                }

                if (candidate == 1)
                {
                    result = 1;
                }
            }
        }

        return result;
    }

    private void aimAtTarget()
    {
        // Without an explicit target, pick a random waypoint near the start
        if (!hasTarget)
        {
            // The horizontal offset range depends on mapX, and turnSide picks the vertical side: 0
            // gives a smaller y than the start, any other value a larger one.
            if (mapX == 0)
            {
                targetX = attack + TextLayout.randomRange(-20, 10);
            }

            else
            {
                targetX = attack + TextLayout.randomRange(10, 10);
            }

            if (turnSide == 0)
            {
                targetY = (short)(defense - TextLayout.randomRange(20, 30));
            }

            else
            {
                targetY = (short)(defense + TextLayout.randomRange(20, 40));
            }
        }

        int pivotX = 0;
        int pivotY = 0;

        // Kind 2, or a waypoint that coincides with the start, skips the waypoint phase and pivots
        // on the end point directly.
        if (kind == 2 || targetY == defense && targetX == attack)
        {
            phase = 1;
            pivotX = level;
            pivotY = exp;
        }

        else
        {
            pivotX = targetX;
            pivotY = targetY;
        }

        // The drawn position is the pivot plus drawX along frameW - 180, the direction opposite
        // the heading; step then rotates this point around the same pivot.
        frameW = (short)Trig.angleBetween(attack, defense, pivotX, pivotY);
        drawX = (short)IntMath.isqrt((attack - pivotX) * (attack - pivotX) + (defense - pivotY) * (defense - pivotY));
        maxHp = (short)(pivotX + Trig.cosScaled(frameW - 180, drawX));
        maxMp = (short)(pivotY + Trig.sinScaled(frameW - 180, drawX));
    }

    public final void step()
    {
        // tileY counts ticks; kind 0 resets it when its flight ends.
        ++tileY;

        switch (kind)
        {
            case 0:
                // The check runs before moving, so the tick after frameH is clamped to drawX is
                // the one that clears visible.
                if (frameH >= drawX)
                {
                    visible = false;
                    tileY = 0;
                }

                if (visible)
                {
                    maxHp = (short)(attack + Trig.cosScaled(frameW, frameH));
                    maxMp = (short)(defense + Trig.sinScaled(frameW, frameH));
                    // The position uses the old frameH, then frameH advances by drawY, which grows
                    // by accel unless reversed; speed 2 with accel 8 advances 2, then 10, then 18.
                    frameH += drawY;

                    if (!reversed)
                    {
                        drawY += accel;
                    }

                    if (frameH > drawX)
                    {
                        frameH = drawX;
                        return;
                    }
                }

                break;

            case 1:
                // Reaching the waypoint ends phase 0: the missile re-aims from its current drawn
                // point toward the end point and restarts at speed 0; reaching the end point in
                // phase 1 hides it.
                if (drawX <= 0 && visible)
                {
                    if (phase == 0)
                    {
                        phase = 1;
                        frameW = (short)Trig.angleBetween(maxHp, maxMp, level, exp);
                        drawX = (short)IntMath.isqrt((maxHp - level) * (maxHp - level) + (maxMp - exp) * (maxMp - exp));
                        maxHp = (short)(level + Trig.cosScaled(frameW - 180, drawX));
                        maxMp = (short)(exp + Trig.sinScaled(frameW - 180, drawX));
                        drawY = (short)0;
                    }

                    else
                    {
                        drawX = 0;
                        visible = false;
                    }
                }

                if (visible)
                {
                    int pivotX = level;
                    int pivotY = exp;

                    if (phase == 0)
                    {
                        pivotX = targetX;
                        pivotY = targetY;
                    }

                    maxHp = (short)(pivotX + Trig.cosScaled(frameW - 180, drawX));
                    maxMp = (short)(pivotY + Trig.sinScaled(frameW - 180, drawX));
                    // Phase 0 turns by turnRate (5) per tick, phase 1 by turnStep.
                    int turn = turnStep;

                    if (phase == 0)
                    {
                        turn = turnRate;
                    }

                    int side = turnSide;

                    // When the end lies left of the start the turning side is inverted, mirroring
                    // the path.
                    if (mapX == 1)
                    {
                        side ^= 1;
                    }

                    switch (side)
                    {
                        case 0:
                            frameW += turn;

                            // Wraps the heading, for example 358 + 5 = 363 becomes 3; exactly 360
                            // is kept.
                            if (frameW > 360)
                            {
                                frameW -= 360;
                            }

                            break;

                        case 1:
                            frameW -= turn;

                            if (frameW < 0)
                            {
                                frameW = (short)(360 + frameW);
                            }
                    }

                    // The radius shrinks by the current speed each tick.
                    drawX -= drawY;

                    if (phase == 0)
                    {
                        // stepCount runs 0, 1, 2, so the speed drops by one on every third tick
                        // and never below 1.
                        if (stepCount > 1)
                        {
                            stepCount = 0;
                            --drawY;

                            if (drawY < 1)
                            {
                                drawY = 1;
                            }
                        }

                        else
                        {
                            ++stepCount;
                        }
                    }

                    else if (phase == 1)
                    {
                        if (!reversed)
                        {
                            drawY += accel;
                        }

                        else
                        {
                            // Reversed missiles in phase 1 move at a tenth of the remaining
                            // distance, at least 3: a distance of 45 gives 4, one of 25 gives 3.
                            drawY = (short)(IntMath.isqrt((maxHp - pivotX) * (maxHp - pivotX) + (maxMp - pivotY) * (maxMp - pivotY)) / 10);

                            if (drawY < 3)
                            {
                                drawY = 3;
                            }
                        }
                    }

                    // Clamping to 0 lets the check at the top of case 1 act on the next tick.
                    if (drawX <= 0)
                    {
                        drawX = 0;
                        return;
                    }
                }

                break;

            case 2:
                if (drawX <= 0 && visible)
                {
                    drawX = 0;
                    visible = false;
                }

                if (visible)
                {
                    // Kind 2 always swings around the end point; the phase only changes the turn
                    // amount and whether the radius grows or shrinks.
                    short pivotX = level;
                    short pivotY = exp;
                    maxHp = (short)(pivotX + Trig.cosScaled(frameW - 180, drawX));
                    maxMp = (short)(pivotY + Trig.sinScaled(frameW - 180, drawX));
                    int turn = turnStep;

                    if (phase == 0)
                    {
                        turn = 2;
                    }

                    int side = turnSide;

                    if (mapX == 1)
                    {
                        side ^= 1;
                    }

                    switch (side)
                    {
                        case 0:
                            frameW += turn;

                            if (frameW > 360)
                            {
                                frameW -= 360;
                            }

                            break;

                        case 1:
                            frameW -= turn;

                            if (frameW < 0)
                            {
                                frameW = (short)(360 + frameW);
                            }
                    }

                    // In phase 0 the radius grows while the speed drops by one per tick: starting
                    // at speed 4 it grows by 4, 3, 2, 1 and 0, ten in all, before phase 1 begins.
                    if (phase == 0)
                    {
                        drawX += drawY;
                    }

                    else
                    {
                        drawX -= drawY;
                    }

                    if (phase == 0)
                    {
                        --drawY;

                        if (drawY < 0)
                        {
                            drawY = 0;
                            phase = 1;
                            return;
                        }
                    }

                    else if (phase == 1 && !reversed)
                    {
                        // Phase 1 closes in, speeding up by accel each tick unless reversed.
                        drawY += accel;
                    }
                }
        }
    }

    /**
     * Leaves the geometry unset, so setup must be called before step.
     */
    public Missile()
    {
        hasTarget = false;
        this.reversed = false;
        this.turnStep = 1;
        this.accel = 8;
    }
}
