package unnamed;

final class Missile extends Sprite
{
    private int targetX;
    private int targetY;
    private int phase = 0;
    private int turnRate = 5;
    private int turnStep;
    private int accel;
    private boolean hasTarget;
    private boolean reversed;

    public Missile(final int startX, final int startY, final int endX, final int endY, final int kind, final int speed, final int accel, final int turnStep, final int turnSide)
    {
        hasTarget = false;
        this.reversed = false;
        this.turnStep = 1;
        this.accel = 8;
        this.setup(startX, startY, endX, endY, 0, 0, kind, speed, accel, turnStep, turnSide);
    }

    public Missile(final int startX, final int startY, final int endX, final int endY, final int targetX, final int targetY, final int kind, final int speed, final int accel, final int turnStep, final int turnSide)
    {
        hasTarget = false;
        this.reversed = false;
        this.turnStep = 1;
        this.accel = 8;
        this.hasTarget = true;
        this.setup(startX, startY, endX, endY, targetX, targetY, kind, speed, accel, turnStep, turnSide);
    }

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

        this.startX = (short)startX;
        this.startY = (short)startY;
        this.endX = (short)endX;
        this.endY = (short)endY;
        this.speed = (short)speed;
        this.accel = accel;

        // A negative speed means constant speed without acceleration
        if (this.speed < 0)
        {
            this.speed = (short)(-speed);
            reversed = true;
        }

        angle = (short)Geometry.angleBetween(this.startX, this.startY, this.endX, this.endY);
        this.kind = (short)kind;
        active = true;
        direction = this.endX < this.startX ? (short)1 : 0;
        this.turnSide = (short)turnSide;

        switch (this.kind)
        {
            case 0:
                travelled = 0;
                drawX = (short)(this.startX + Geometry.cosScaled(angle, 0));
                drawY = (short)(this.startY + Geometry.sinScaled(angle, 0));
                distance = (short)MathUtil.isqrt((this.startX - this.endX) * (this.startX - this.endX) + (this.startY - this.endY) * (this.startY - this.endY));
                break;

            case 1:
                aimAtTarget();

                if (this.speed > 10)
                {
                    this.speed = clampSpeed(1, this.speed, distance);
                }

                break;

            case 2:
                aimAtTarget();
                final int reach = MathUtil.isqrt((this.startX - this.targetX) * (this.startX - this.targetX) + (this.startY - this.targetY) * (this.startY - this.targetY));

                if (this.speed > 10)
                {
                    this.speed = clampSpeed(1, this.speed, (reach << 1) / 3);
                    break;
                }
        }
    }

    private static short clampSpeed(final int from, final short speed, final int limit)
    {
        short result = speed;

        if (MathUtil.triangularSum(1, speed) > limit)
        {
            for (int candidate = result - 1; candidate >= 1; --candidate)
            {
                if (MathUtil.triangularSum(1, candidate) < limit)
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
            if (direction == 0)
            {
                targetX = startX + Randoms.range(-20, 10);
            }

            else
            {
                targetX = startX + Randoms.range(10, 10);
            }

            if (turnSide == 0)
            {
                targetY = (short)(startY - Randoms.range(20, 30));
            }

            else
            {
                targetY = (short)(startY + Randoms.range(20, 40));
            }
        }

        int pivotX = 0;
        int pivotY = 0;

        if (kind == 2 || targetY == startY && targetX == startX)
        {
            phase = 1;
            pivotX = endX;
            pivotY = endY;
        }

        else
        {
            pivotX = targetX;
            pivotY = targetY;
        }

        angle = (short)Geometry.angleBetween(startX, startY, pivotX, pivotY);
        distance = (short)MathUtil.isqrt((startX - pivotX) * (startX - pivotX) + (startY - pivotY) * (startY - pivotY));
        drawX = (short)(pivotX + Geometry.cosScaled(angle - 180, distance));
        drawY = (short)(pivotY + Geometry.sinScaled(angle - 180, distance));
    }

    public final void step()
    {
        ++age;

        switch (kind)
        {
            case 0:
                if (travelled >= distance)
                {
                    active = false;
                    age = 0;
                }

                if (active)
                {
                    drawX = (short)(startX + Geometry.cosScaled(angle, travelled));
                    drawY = (short)(startY + Geometry.sinScaled(angle, travelled));
                    travelled += speed;

                    if (!reversed)
                    {
                        speed += accel;
                    }

                    if (travelled > distance)
                    {
                        travelled = distance;
                        return;
                    }
                }

                break;

            case 1:
                if (distance <= 0 && active)
                {
                    if (phase == 0)
                    {
                        phase = 1;
                        angle = (short)Geometry.angleBetween(drawX, drawY, endX, endY);
                        distance = (short)MathUtil.isqrt((drawX - endX) * (drawX - endX) + (drawY - endY) * (drawY - endY));
                        drawX = (short)(endX + Geometry.cosScaled(angle - 180, distance));
                        drawY = (short)(endY + Geometry.sinScaled(angle - 180, distance));
                        speed = (short)0;
                    }

                    else
                    {
                        distance = 0;
                        active = false;
                    }
                }

                if (active)
                {
                    int pivotX = endX;
                    int pivotY = endY;

                    if (phase == 0)
                    {
                        pivotX = targetX;
                        pivotY = targetY;
                    }

                    drawX = (short)(pivotX + Geometry.cosScaled(angle - 180, distance));
                    drawY = (short)(pivotY + Geometry.sinScaled(angle - 180, distance));
                    int turn = turnStep;

                    if (phase == 0)
                    {
                        turn = turnRate;
                    }

                    int side = turnSide;

                    if (direction == 1)
                    {
                        side ^= 1;
                    }

                    switch (side)
                    {
                        case 0:
                            angle += turn;

                            if (angle > 360)
                            {
                                angle -= 360;
                            }

                            break;

                        case 1:
                            angle -= turn;

                            if (angle < 0)
                            {
                                angle = (short)(360 + angle);
                            }
                    }

                    distance -= speed;

                    if (phase == 0)
                    {
                        if (stepCount > 1)
                        {
                            stepCount = 0;
                            --speed;

                            if (speed < 1)
                            {
                                speed = 1;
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
                            speed += accel;
                        }

                        else
                        {
                            speed = (short)(MathUtil.isqrt((drawX - pivotX) * (drawX - pivotX) + (drawY - pivotY) * (drawY - pivotY)) / 10);

                            if (speed < 3)
                            {
                                speed = 3;
                            }
                        }
                    }

                    if (distance <= 0)
                    {
                        distance = 0;
                        return;
                    }
                }

                break;

            case 2:
                if (distance <= 0 && active)
                {
                    distance = 0;
                    active = false;
                }

                if (active)
                {
                    short pivotX = endX;
                    short pivotY = endY;
                    drawX = (short)(pivotX + Geometry.cosScaled(angle - 180, distance));
                    drawY = (short)(pivotY + Geometry.sinScaled(angle - 180, distance));
                    int turn = turnStep;

                    if (phase == 0)
                    {
                        turn = 2;
                    }

                    int side = turnSide;

                    if (direction == 1)
                    {
                        side ^= 1;
                    }

                    switch (side)
                    {
                        case 0:
                            angle += turn;

                            if (angle > 360)
                            {
                                angle -= 360;
                            }

                            break;

                        case 1:
                            angle -= turn;

                            if (angle < 0)
                            {
                                angle = (short)(360 + angle);
                            }
                    }

                    if (phase == 0)
                    {
                        distance += speed;
                    }

                    else
                    {
                        distance -= speed;
                    }

                    if (phase == 0)
                    {
                        --speed;

                        if (speed < 0)
                        {
                            speed = 0;
                            phase = 1;
                            return;
                        }
                    }

                    else if (phase == 1 && !reversed)
                    {
                        speed += accel;
                    }
                }
        }
    }

    public Missile()
    {
        hasTarget = false;
        this.reversed = false;
        this.turnStep = 1;
        this.accel = 8;
    }
}
