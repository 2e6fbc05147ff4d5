/*
 * Loads a few frame images chosen by a numeric kind and plays them as a looping or pausing
 * animation. The constructor sets the path prefix, frame count, playback mode and optional step
 * order, loads each frame through ImageCache2 and sizes the sprite from the first one. update
 * advances frameIndex and may switch animMode on per-call counters, and paint reads both fields to
 * choose the image, so the picture changes only through update calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends AnimatedSprite2 {

    private Image[] frames2;
    private int frameIndex;
    private byte frameTimer;
    private int lastFrame;
    /**
     * Mode 0 steps through the frames in order, 1 steps through sequence2 and then waits, 2 is a
     * wait during which paint draws nothing, and 3 loops sequence2 without waiting.
     */
    private byte animMode;
    private byte frameDelay;
    private byte[] sequence2;
    private int frameCount;

    public AnimatedSprite(int kind) {
        this.frameTimer = 6;
        this.frameDelay = 40;
        String prefix = null;
        // Any kind not listed here leaves frameCount at 0, so frames2 is empty and reading
        // frames2[0] below throws.
        if (kind == 9) {
            prefix = "/res/fnpc/";
            frameCount = 2;
        } else if (kind == 78) {
            prefix = "/res/map/c";
            frameCount = 3;
        } else if (kind == 95) {
            prefix = "/res/map/hd";
            frameCount = 3;
        } else if (kind == 96) {
            prefix = "/res/map/b";
            animMode = 3;
            frameCount = 3;
            byte[] seq = new byte[4];
            seq[1] = 1;
            seq[2] = 2;
            seq[3] = 1;
            sequence2 = seq;
            frameDelay = 0;
        } else if (kind == 140) {
            prefix = "/res/map/p";
            frameCount = 3;
        } else if (kind == 162) {
            prefix = "/res/map/fish/";
            animMode = 1;
            frameCount = 4;
            byte[] seq = new byte[5];
            seq[1] = 1;
            seq[2] = 2;
            seq[3] = 3;
            sequence2 = seq;
        } else if (kind == 184) {
            prefix = "/res/map/m";
            animMode = 1;
            frameCount = 2;
            byte[] seq = new byte[5];
            seq[2] = 1;
            seq[3] = 1;
            sequence2 = seq;
        }
        frames2 = new Image[frameCount];
        lastFrame = frameCount - 1;
        for (int i = 0; i <= lastFrame; i++) {
            if (kind == 9) {
                // Kind 9 numbers its files from 8, giving prefix+8 and prefix+9.
                frames2[i] = ImageCache2.createImage(new StringBuffer(String.valueOf(prefix)).append(i + 8).toString());
            } else {
                frames2[i] = ImageCache2.createImage(new StringBuffer(String.valueOf(prefix)).append(i).toString());
            }
        }
        setSizeFromImage(frames2[0]);
        if (animMode == 1) {
            lastFrame = sequence2.length - 1;
            frameDelay = 40;
        }
    }

    public final void paint(Graphics g, int x, int y) {
        g.setClip(x, y, width, height);
        switch (this.animMode) {
            case 0:
                if (this.rate == 9) {
                    int adj = 0;
                    if (this.frameIndex == 1) {
                        adj = -3;
                    }
                    g.drawImage(this.frames2[this.frameIndex], x + adj, y, 0);
                    break;
                }
                g.drawImage(this.frames2[this.frameIndex], x, y, 0);
                break;
            case 1:
                g.drawImage(this.frames2[this.sequence2[this.frameIndex]], x, y, 0);
                break;
            case 3:
                g.drawImage(this.frames2[this.sequence2[this.frameIndex]], x, y, 0);
                break;
            default:
                break;
        }
    }

    public final void update() {
        switch (this.animMode) {
            case 0:
                // Post-decrement fires on the call that reads 0. Starting from 6, the first step
                // comes on the 7th call, then on every 4th call after the reset to 3.
                if (this.frameTimer-- == 0) {
                    this.frameTimer = 3;
                    this.frameIndex++;
                    if (this.frameIndex > this.lastFrame) {
                        this.frameIndex = 0;
                    }
                }
                break;
            case 1:
                // Short-circuit: frameTimer counts only after frameDelay has run down from 40 past
                // 0, which takes 41 calls. Steps then come every 3rd call, with the first one
                // after 7 calls.
                if (this.frameDelay-- <= 0 && this.frameTimer-- == 0) {
                    this.frameTimer = 2;
                    this.frameIndex++;
                    if (this.frameIndex > this.lastFrame) {
                        this.frameIndex = 0;
                        // sequence2[2] is 2 for kind 162, which moves into the hidden mode 2 wait,
                        // and 1 for kind 184, which waits visibly in mode 1 on the restored delay.
                        if (this.sequence2[2] != 1) {
                            this.animMode = 2;
                        } else {
                            this.animMode = 1;
                        }
                        this.frameDelay = 40;
                        return;
                    }
                }
                break;
            case 2:
                // After 41 calls frameDelay is -1, so mode 1 steps again at once with no second
                // wait.
                if (this.frameDelay-- == 0) {
                    this.animMode = 1;
                    break;
                }
                break;
            case 3:
                // Post-increment counts 0 to 4, so a step comes every 5th call; 4 is the length of
                // the kind 96 sequence.
                if (this.frameDelay++ == 4) {
                    this.frameDelay = 0;
                    this.frameIndex++;
                    if (this.frameIndex == 4) {
                        this.frameIndex = 0;
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    public final int[] getOutline() {
        // Rates 78 and 96 return fixed boxes; any other rate shrinks a default box by inset, e.g.
        // rate 9 gives left posX+8 and third value getRight()-14.
        int inset = 0;
        if (this.rate == 9) {
            inset = 6;
        } else if (this.rate == 78) {
            return new int[]{this.posX, this.posY + 26, getRight() - 2, getBottom() - 12};
        } else if (this.rate == 96) {
            return new int[]{this.posX + 8, this.posY + 16, getRight() - 8, getBottom() - 3};
        }
        return new int[]{this.posX + 2 + inset, this.posY + 16, (getRight() - 2) - (inset << 1), getBottom()};
    }
}
