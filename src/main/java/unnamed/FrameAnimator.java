/*
 * Moves a frame counter back and forth between 0 and 4, one step every frameDelay + 1 draw calls,
 * where the delay comes from TextLayout.randomRange. Each draw call also draws the given image,
 * and callers read the current frame through getFrameIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 动画生成器
 */
public final class FrameAnimator
{
    private byte frameIndex;
    private byte tickCount;
    private byte frameDelay = (byte) TextLayout.randomRange(3, 1);
    private boolean reversing;

    private byte minFrame;
    private byte maxFrame;

    public FrameAnimator()
    {
        this.frameIndex = ((byte) TextLayout.randomRange(0, 4));
        this.minFrame = 0;
        this.maxFrame = 4;
    }

    public final void draw(Graphics g, int x, int y, Image img)
    {
        // Counts calls up to frameDelay, and the frame changes only on the call after that, so a
        // delay of 2 moves the frame on every third draw.
        if (tickCount < frameDelay)
        {
            tickCount = ((byte) (tickCount + 1));
        }
        else
        {
            tickCount = 0;
            if (reversing)
            {
                frameIndex = ((byte) (frameIndex - 1));
                if (frameIndex <= 0)
                {
                    frameIndex = 0;
                    reversing = false;
                }
            }
            else
            {
                frameIndex = ((byte) (frameIndex + 1));
                // Reaching maxFrame turns the direction around: a step from 3 to 4 sets reversing,
                // then the frames run 3, 2, 1, 0, and 0 switches the direction forward again.
                if (frameIndex >= maxFrame)
                {
                    reversing = true;
                    frameIndex = maxFrame;
                }
            }
        }
        // Anchor 36 is BOTTOM|LEFT, so (x, y) is the image's bottom-left corner. The image drawn
        // does not depend on frameIndex.
        g.drawImage(img, x, y, 36);
    }

    public final byte getFrameIndex()
    {
        return frameIndex;
    }
}
