/*
 * Moves a wandering map sprite by one straight step per call and turns it when it cannot move.
 * updateMovement checks the room left before the map edge, lets computeSteps count how many pixels
 * (up to interval) the tile map allows in the current sequence (0 up, 1 down, 2 left, 3 right),
 * then shortens that step against the sprites queued in targets. If the step ends at zero,
 * refreshState turns the sprite onto the other axis and records whether it has stayed in place.
 * Tiles are 16 pixels wide, hence the >> 4 conversions from pixel bounds to tile indices.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Monster extends HighlightBox
{
    /**
     * Sprites to avoid on the next move; callers fill it through getTargets, and updateMovement
     * empties it whenever the computed step is positive.
     */
    private Vector targets;
    /**
     * When false, queued targets are dropped and the step is taken without any overlap checks.
     */
    private boolean active;
    /**
     * When true, updateMovement returns before changing anything.
     */
    private boolean paused;
    public byte turnRate;
    public boolean moved;
    /**
     * Number of consecutive refreshState calls that found an unchanged position.
     */
    private byte rep;
    /**
     * Set to 0 once rep reaches 5.
     */
    public byte stuck;
    /**
     * Last recorded position; (0, 0) means nothing has been recorded yet.
     */
    private int prevX;
    private int prevY;
    private int curX;
    private int curY;

    /**
     * Returns the field itself, so elements a caller adds are seen by the next updateMovement.
     */
    public final Vector getTargets()
    {
        return targets;
    }

    public final void setActive(final boolean active)
    {
        this.active = active;
    }

    public final void setPaused(final boolean paused)
    {
        this.paused = paused;
    }

    public final void updateMovement(final MapData mapData, final int[][] tiles, final MapView view)
    {
        if (paused)
        {
            return;
        }

        // orientation 1 means a move is applied at the end of this call; stop and the
        // direction-change path set it to 0.
        orientation = 1;
        advance();

        switch (sequence)
        {
            case 0:
                // Moving needs room for twice the step beyond the outline; with interval 1, a top
                // edge at y = 2 fails because 2 - 2 is not above 0, and delay becomes 0.
                if (getOutline()[1] - (interval << 1) > 0)
                {
                    computeSteps(mapData, tiles, view);
                }

                else
                {
                    delay = 0;
                }

                break;

            case 1:
                // Down compares the bottom edge, outline index 3, against view.mapHeight.
                if (getOutline()[3] + (interval << 1) < view.mapHeight)
                {
                    computeSteps(mapData, tiles, view);
                }

                else
                {
                    delay = 0;
                }

                break;

            case 2:
                // Unlike up, left also accepts a result of exactly 0.
                if (getOutline()[0] - (interval << 1) >= 0)
                {
                    computeSteps(mapData, tiles, view);
                }

                else
                {
                    delay = 0;
                }

                break;

            case 3:
                if (getOutline()[2] + (interval << 1) < view.mapWidth)
                {
                    computeSteps(mapData, tiles, view);
                }

                else
                {
                    delay = 0;
                }
        }

        // Leaving this block early keeps the current direction; falling through picks a new one
        moveBlock:
        {
            // A blocked or edge-limited move arrives here with delay 0 and goes straight to
            // choosing a new direction.
            if (delay > 0)
            {
                if (!active)
                {
                    targets.removeAllElements();
                    break moveBlock;
                }

                // With no targets, delay is zeroed and breaking out skips refreshState, so the
                // heading is kept and the final move adds 0.
                if (targets.isEmpty())
                {
                    delay = 0;
                    break moveBlock;
                }

                for (Enumeration elements = targets.elements(); elements.hasMoreElements();)
                {
                    final SpriteView2 target = (SpriteView2)elements.nextElement();
                    // Each target starts from the step left by the targets before it.
                    byte step = (byte)delay;
                    int tries;

                    // Shorten the step until it no longer overlaps the target
                    switch (sequence)
                    {
                        case 0:
                            // Up makes at most interval tries; each overlapping try shortens the
                            // step by one, and reaching 0 calls stop.
                            for (tries = 0; tries < interval; ++tries)
                            {
                                if (TextLayout.rectsIntersect(target.parts[0], target.parts[1], target.parts[2], target.parts[3], getOutline()[0], getOutline()[1] - step, getOutline()[2], getOutline()[3] - step) && --step == 0)
                                {
                                    stop();
                                    break;
                                }
                            }

                            delay = step;
                            break;

                        case 1:
                            // Same shortening as up, but it loops until the shifted outline clears
                            // the target or the step reaches 0.
                            while (true)
                            {
                                if (TextLayout.rectsIntersect(target.parts[0], target.parts[1], target.parts[2], target.parts[3], getOutline()[0], getOutline()[1] + step, getOutline()[2], getOutline()[3] + step))
                                {
                                    if (--step != 0)
                                    {
                                        continue;
                                    }

                                    stop();
                                }

                                delay = step;
                                break;
                            }

                            break;

                        case 2:
                            while (true)
                            {
                                if (TextLayout.rectsIntersect(target.parts[0], target.parts[1], target.parts[2], target.parts[3], getOutline()[0] - step, getOutline()[1], getOutline()[2] - step, getOutline()[3]))
                                {
                                    if (--step != 0)
                                    {
                                        continue;
                                    }

                                    stop();
                                }

                                delay = step;
                                break;
                            }

                            break;

                        case 3:
                            while (true)
                            {
                                if (TextLayout.rectsIntersect(target.parts[0], target.parts[1], target.parts[2], target.parts[3], getOutline()[0] + step, getOutline()[1], getOutline()[2] + step, getOutline()[3]))
                                {
                                    if (--step != 0)
                                    {
                                        continue;
                                    }

                                    stop();
                                }

                                delay = step;
                                break;
                            }
                    }

                    // Further targets are checked only while the step is still the full interval.
                    if (step != (byte)interval)
                    {
                        break;
                    }
                }

                // Targets are consumed on every tick that reaches this point.
                targets.removeAllElements();

                // A surviving step keeps the heading; a step shortened to 0 falls through to pick
                // a new one.
                if (delay != 0)
                {
                    break moveBlock;
                }
            }

            // orientation 0 suppresses the move below.
            orientation = 0;
            refreshState();
        }

        // The current sequence is re-applied before moving delay pixels along its axis.
        if (orientation == 1)
        {
            switch (sequence)
            {
                case 0:
                    setSequence((byte)0);
                    orientation = 1;
                    moveY(-delay);
                    break;

                case 1:
                    setSequence((byte)1);
                    orientation = 1;
                    moveY(delay);
                    break;

                case 2:
                    setSequence((byte)2);
                    orientation = 1;
                    moveX(-delay);
                    break;

                case 3:
                    setSequence((byte)3);
                    orientation = 1;
                    moveX(delay);
            }
        }
    }

    /**
     * Turns the sprite onto the other axis: sequences 0 and 1 become 2 plus randomRange(0, 1), and
     * sequences 2 and 3 become randomRange(0, 1). Along the way it counts calls made at an
     * unchanged position, sets stuck to 0 once five are in a row, and always sets moved.
     */
    private void refreshState()
    {
        // A recorded (0, 0) counts as unset and is seeded from the current position, so the first
        // call compares equal and counts as a repeat.
        if (prevX == 0 && prevY == 0)
        {
            prevX = posX;
            prevY = posY;
        }

        curX = posX;
        curY = posY;

        if (prevX == curX && prevY == curY)
        {
            ++rep;
        }

        else
        {
            prevX = curX;
            prevY = curY;
            rep = 0;
        }

        if (rep >= 5)
        {
            stuck = 0;
        }

        moved = true;

        switch (sequence)
        {
            case 0:
                setSequence((byte)(TextLayout.randomRange(0, 1) + 2));
                break;

            case 1:
                setSequence((byte)(TextLayout.randomRange(0, 1) + 2));
                break;

            case 2:
                setSequence((byte)TextLayout.randomRange(0, 1));
                break;

            case 3:
                setSequence((byte)TextLayout.randomRange(0, 1));
        }
    }

    /**
     * Sets delay to the number of one-pixel offsets, up to interval, whose tile check passes,
     * scanning outward from the bounds edge in the current sequence. With interval 1 and a top at
     * y = 33, up checks tile row (33 - 1) >> 4 = 2, and delay is 1 if that row passes.
     */
    private void computeSteps(final MapData mapData, final int[][] tiles, final MapView view)
    {
        byte steps = 0;
        byte next = 1;
        int edge = 0;
        final byte maxSteps = (byte)interval;

        switch (sequence)
        {
            case 0:
                // computeBounds indices 0 and 1 are the left and top pixels; indices 2 and 3 are
                // added to them, so they act as width and height.
                edge = computeBounds()[1] - 1 >> 4;
                final int topLeft = computeBounds()[0] >> 4;
                final int topRight = computeBounds()[0] + computeBounds()[2] >> 4;

                // Only the first edge is clamped to the map; edges for later offsets are not.
                if (edge < 0)
                {
                    edge = 0;
                }

                // Up stops at the first failing offset; the other directions keep looping on a
                // failure but leave edge and next unchanged.
                for (int i = 0; i < maxSteps && isBlockedColumn(edge, topLeft, topRight, mapData, tiles); ++i)
                {
                    steps = next;

                    // next is the offset tested after this one; stopping at maxSteps + 1 caps
                    // delay at interval.
                    if (++next == maxSteps + 1)
                    {
                        break;
                    }

                    edge = computeBounds()[1] - next >> 4;
                }

                delay = steps;
                break;

            case 1:
                edge = computeBounds()[1] + computeBounds()[3] + 1 >> 4;
                final int bottomLeft = computeBounds()[0] >> 4;
                final int bottomRight = computeBounds()[0] + computeBounds()[2] >> 4;

                // Clamp to the last tile row, mapHeight / 16 - 1.
                if (edge > (view.mapHeight >> 4) - 1)
                {
                    edge = (view.mapHeight >> 4) - 1;
                }

                for (int i = 0; i < maxSteps; ++i)
                {
                    if (isBlockedColumn(edge, bottomLeft, bottomRight, mapData, tiles))
                    {
                        steps = next;

                        if (++next == maxSteps + 1)
                        {
                            break;
                        }

                        edge = computeBounds()[1] + computeBounds()[3] + next >> 4;
                    }
                }

                delay = steps;
                break;

            case 2:
                edge = computeBounds()[0] - 1 >> 4;
                final int leftBottom = computeBounds()[1] + computeBounds()[3] >> 4;
                final int leftTop = computeBounds()[1] >> 4;

                if (edge < 0)
                {
                    edge = 0;
                }

                for (int i = 0; i < maxSteps; ++i)
                {
                    if (isBlockedRow(leftBottom, leftTop, edge, mapData, tiles))
                    {
                        steps = next;

                        if (++next == maxSteps + 1)
                        {
                            break;
                        }

                        edge = computeBounds()[0] - next >> 4;
                    }
                }

                delay = steps;
                break;

            case 3:
                edge = computeBounds()[0] + computeBounds()[2] + 1 >> 4;
                final int rightBottom = computeBounds()[1] + computeBounds()[3] >> 4;
                final int rightTop = computeBounds()[1] >> 4;

                if (edge > (view.mapWidth >> 4) - 1)
                {
                    edge = (view.mapWidth >> 4) - 1;
                }

                for (int i = 0; i < maxSteps; ++i)
                {
                    if (isBlockedRow(rightBottom, rightTop, edge, mapData, tiles))
                    {
                        steps = next;

                        if (++next == maxSteps + 1)
                        {
                            break;
                        }

                        edge = computeBounds()[0] + computeBounds()[2] + next >> 4;
                    }
                }

                delay = steps;
        }
    }

    /**
     * Checks the packed tile values at rows rowA and rowB of one column using MapData.extractByte
     * bytes 0 and 1. Identical tiles fail when byte 1 passes containsTile with 2, and otherwise
     * pass when byte 1 passes with 3 or byte 0 passes with 1. Different tiles fail if either byte
     * 1 passes with 2; otherwise they pass only when both byte 1 values pass with 3 or both byte 0
     * values pass with 1.
     */
    private static boolean isBlockedRow(int rowA, int rowB, int column, final MapData mapData, final int[][] tiles)
    {
        // Indices are clamped only against the upper bounds; rows index the first dimension of
        // tiles and columns the second.
        if (rowA > tiles.length - 1)
        {
            rowA = tiles.length - 1;
        }

        if (column > tiles[0].length - 1)
        {
            column = tiles[0].length - 1;
        }

        if (rowB > tiles.length - 1)
        {
            rowB = tiles.length - 1;
        }

        if (tiles[rowA][column] == tiles[rowB][column])
        {
            if (mapData.containsTile(MapData.extractByte(1, tiles[rowA][column]), 2))
            {
                return false;
            }

            if (!mapData.containsTile(MapData.extractByte(1, tiles[rowA][column]), 3) && !mapData.containsTile(MapData.extractByte(0, tiles[rowA][column]), 1))
            {
                return false;
            }
        }

        else if (!mapData.containsTile(MapData.extractByte(1, tiles[rowA][column]), 2) && !mapData.containsTile(MapData.extractByte(1, tiles[rowB][column]), 2))
        {
            if (!mapData.containsTile(MapData.extractByte(1, tiles[rowA][column]), 3) || !mapData.containsTile(MapData.extractByte(1, tiles[rowB][column]), 3))
            {
                if (!mapData.containsTile(MapData.extractByte(0, tiles[rowA][column]), 1) || !mapData.containsTile(MapData.extractByte(0, tiles[rowB][column]), 1))
                {
                    return false;
                }
            }
        }

        else
        {
            return false;
        }

        return true;
    }

    /**
     * Applies the same tile rule as isBlockedRow, but compares two columns within one row.
     */
    private static boolean isBlockedColumn(int row, int columnA, int columnB, final MapData mapData, final int[][] tiles)
    {
        if (row > tiles.length - 1)
        {
            row = tiles.length - 1;
        }

        if (columnA > tiles[0].length - 1)
        {
            columnA = tiles[0].length - 1;
        }

        if (columnB > tiles[0].length - 1)
        {
            columnB = tiles[0].length - 1;
        }

        if (tiles[row][columnA] == tiles[row][columnB])
        {
            if (mapData.containsTile(MapData.extractByte(1, tiles[row][columnA]), 2))
            {
                return false;
            }

            if (!mapData.containsTile(MapData.extractByte(1, tiles[row][columnA]), 3) && !mapData.containsTile(MapData.extractByte(0, tiles[row][columnA]), 1))
            {
                return false;
            }
        }

        else if (!mapData.containsTile(MapData.extractByte(1, tiles[row][columnA]), 2) && !mapData.containsTile(MapData.extractByte(1, tiles[row][columnB]), 2))
        {
            if (!mapData.containsTile(MapData.extractByte(1, tiles[row][columnA]), 3) || !mapData.containsTile(MapData.extractByte(1, tiles[row][columnB]), 3))
            {
                if (!mapData.containsTile(MapData.extractByte(0, tiles[row][columnA]), 1) || !mapData.containsTile(MapData.extractByte(0, tiles[row][columnB]), 1))
                {
                    return false;
                }
            }
        }

        else
        {
            return false;
        }

        return true;
    }

    /**
     * Cancels the pending move and resets the animation frame to 0.
     */
    private void stop()
    {
        orientation = 0;
        setFrame(0);
    }

    /**
     * interval 1 limits each move to one pixel, and the starting sequence comes from
     * randomRange(0, 3).
     */
    public Monster(final Image image, final int type)
    {
        super(image, 0);
        targets = new Vector();
        interval = 1;
        setSequence((byte)TextLayout.randomRange(0, 3));
    }
}
