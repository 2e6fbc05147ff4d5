/*
 * Plays a door animation built from images under /res/door, then shows a HighlightBox sprite, with
 * the steps driven by the shared static MapScreen.mode. While mode is 2, every third paint call
 * advances frameIndex2 until it reaches 7. The paint that reaches 7 sets mode to 3 and starts a
 * looping strip offset, and from mode 3 on the sprite is drawn through a clip chosen by state. The
 * state field, 0 to 3, picks offsets that are set once on the first paint, and the order in which
 * two scrolling strips are layered around the door frame. posX2, posY2 and state must be set
 * before createSprite, and createSprite must run before the first paint.
 */
package unnamed;

import engineModule.GameCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * Any state outside 0 to 3 falls through both switch arms in paint, so nothing is drawn for it.
 */
public final class DoorActor extends AnimatedSprite2 {
    /**
     * Entries 0 to 7 are the opening frames picked by frameIndex2; entry 8 is the image tiled in
     * the scrolling strips once the door is open.
     */
    private String[] doorFrames = {"/res/door/1", "/res/door/2", "/res/door/3", "/res/door/4", "/res/door/5", "/res/door/6", "/res/door/7", "/res/door/8", "/res/door/9"};
    public int posX2, posY2;
    public int limitX, limitY;
    /**
     * Counts paint calls only while mode is 2, because the && in paint short-circuits before the
     * increment in any other mode.
     */
    private byte tickCounter;
    /**
     * Starts at -1 and is never moved past 7, so the frame lookup in paint depends on at least one
     * mode-2 call having raised it to 0.
     */
    private byte frameIndex2 = -1;
    /**
     * Rows 0 to 7 give the x and y offset of each opening frame; rows 8 and 9 anchor the two
     * scrolling strips.
     */
    private byte[][] frameOffsets = {{7, 45}, {7, 39}, {0, 29}, {0, 16}, {0, 8}, {0, 0}, {0, 0}, {0, 0}, {9, 4}, {16, 11}};
    /**
     * Cycles 0 to 41 once the door is fully open, shifting both strip copies down one pixel per
     * paint.
     */
    private byte bobOffset;
    public short width2;
    public byte state;
    private HighlightBox sprite;
    /**
     * Cleared after the first paint, so the per-state offsets below are assigned only once even if
     * state changes later.
     */
    private boolean firstFrame = true;
    private byte offsetX = 0;
    private byte offsetY = 0;
    private byte padX = 0;
    private byte padY = 0;

    /**
     * The 56 set here is the same height that getBottomEdge adds.
     */
    public DoorActor() {
        this.width = 42;
        this.height = 56;
    }

    /**
     * Builds the sprite only once and copies posX2 and posY2 at call time, so later changes to
     * them do not move it. The state becomes the initial sequence; states 0 and 1 replace it on
     * the first paint.
     */
    public final void createSprite() {
        if (this.sprite == null) {
            this.sprite = new HighlightBox(ImageCache2.createImage("/res/game/player/si"), 0);
            this.sprite.posX = this.posX2;
            this.sprite.posY = this.posY2;
            this.sprite.setSequence(this.state);
        }
    }

    /**
     * Uses offsetY, which is 0 until the first paint sets it. For example, posY2 100, offsetY -15
     * (state 0) and width2 0 give 141.
     */
    public final int getBottomEdge() {
        return this.posY2 + this.offsetY + 56 + this.width2;
    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        // Resets the clip, because every earlier paint leaves it narrowed to a strip or to the
        // sprite.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        switch (this.state) {
            case 0:
            case 3:
                // the door opens one frame every third tick while in mode 2
                if (MapScreen.mode == 2 && this.tickCounter++ % 3 == 0
                        && this.frameIndex2 < 7) {
                    // From -1, the first mode-2 call (counter 0) gives frame 0, and frame 7 comes
                    // on the 22nd mode-2 call (counter 21).
                    ++this.frameIndex2;
                }
                // The state-0 branch dereferences sprite, which is why createSprite must already
                // have run.
                if (this.firstFrame) {
                    switch (this.state) {
                        case 0:
                            this.offsetX = (byte) -30;
                            this.offsetY = (byte) -15;
                            this.padX = 8;
                            this.padY = 3;
                            // Moves the sprite 20 pixels left and switches it to sequence 3,
                            // replacing the position and sequence that createSprite gave it.
                            this.sprite.posX = this.posX2 - 20;
                            this.sprite.setSequence((byte) 3);
                            break;
                        case 3:
                            this.offsetX = (byte) -10;
                            this.offsetY = (byte) -15;
                            this.padX = 8;
                            this.padY = 3;
                            break;
                    }
                    this.firstFrame = false;
                }
                // This strip, anchored at frameOffsets[9], is drawn before the door frame, so the
                // frame covers it.
                if ((this.state == 0 || this.state == 3)
                        && this.frameIndex2 == 7) {
                    g.setClip(this.posX2 + this.frameOffsets[9][0]
                            + this.offsetX + this.padX,
                            this.posY2 + this.frameOffsets[9][1]
                            + this.offsetY + this.padY, 7, 30);
                    g.drawImage(
                            ImageCache2.getImage(this.doorFrames[8]),
                            this.posX2 + this.frameOffsets[9][0]
                            + this.offsetX + this.padX,
                            this.posY2 + this.frameOffsets[9][1] + this.bobOffset
                            + this.offsetY + this.padY,
                            0);
                    // A second copy 41 pixels higher fills the gap above the first, so the image
                    // appears to scroll inside the 7 by 30 window while bobOffset cycles.
                    g.drawImage(
                            ImageCache2.getImage(this.doorFrames[8]),
                            this.posX2 + this.frameOffsets[9][0]
                            + this.offsetX + this.padX,
                            this.posY2 + this.frameOffsets[9][1] + this.bobOffset
                            + this.offsetY + this.padY - 41, 0);
                }
                switch (this.state) {
                    case 0:
                    case 3:
                        // The clip is widened again so the door frame is not cut by the strip
                        // window set above.
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        ImageCache2.drawFrame(g,
                                ImageCache2.getImage(this.doorFrames[this.frameIndex2]),
                                this.posX2
                                + this.frameOffsets[this.frameIndex2][0]
                                + this.offsetX,
                                this.posY2
                                + this.frameOffsets[this.frameIndex2][1]
                                + this.offsetY, 0, 1, 20, 1);
                        break;
                }
                // The sprite shows only after the door has fully opened and switched mode to 3, or
                // when some other caller has set a higher mode.
                if (MapScreen.mode >= 3) {
                    switch (this.state) {
                        case 0:
                            g.setClip(0, 0, GameCanvas.screenWidth,
                                    GameCanvas.screenHeight);
                            break;
                        case 3:
                            // Limits the sprite to a band 60 pixels tall, running from the door's
                            // frameOffsets[8] x position across limitX - posX2 pixels.
                            g.setClip(this.posX2
                                    + this.frameOffsets[8][0] + this.offsetX,
                                    this.posY2 + this.offsetY,
                                    this.limitX - this.posX2, 60);
                            break;
                    }
                    // clipRect intersects with the band above, so the sprite is cut to both its
                    // own bounds and the state's region.
                    g.clipRect(this.sprite.posX, this.sprite.posY,
                            this.sprite.width, this.sprite.height);
                    this.sprite.paint(g, this.sprite.posX, this.sprite.posY);
                }
                // This strip, at frameOffsets[8], is drawn after the sprite and lies on top of it.
                // Its window starts 5 pixels lower and is 25 tall.
                if ((this.state == 0 || this.state == 3)
                        && this.frameIndex2 == 7) {
                    g.setClip(this.posX2 + this.frameOffsets[8][0]
                            + this.offsetX + this.padX,
                            this.posY2 + this.frameOffsets[8][1] + this.offsetY
                            + this.padY + 5,
                            7, 25);
                    g.drawImage(
                            ImageCache2.getImage(this.doorFrames[8]),
                            this.posX2 + this.frameOffsets[8][0] + this.offsetX
                            + this.padX,
                            this.posY2 + this.frameOffsets[8][1] + this.bobOffset
                            + this.offsetY + this.padY,
                            0);
                    g.drawImage(
                            ImageCache2.getImage(this.doorFrames[8]),
                            this.posX2 + this.frameOffsets[8][0] + this.offsetX
                            + this.padX,
                            this.posY2 + this.frameOffsets[8][1] + this.bobOffset
                            + this.offsetY + this.padY - 41, 0);
                }
                // Switching mode to 3 here lets the sprite start drawing on the next paint and
                // stops tickCounter from advancing.
                if (this.frameIndex2 == 7) {
                    if (MapScreen.mode == 2) {
                        MapScreen.mode = 3;
                    }
                    ++this.bobOffset;
                    // Wrapping above 41 gives a 42-step cycle: 0, 1, …, 41, 0.
                    if (this.bobOffset > 41) {
                        this.bobOffset = 0;
                    }
                }
                break;

            case 1:
            case 2:
                if (MapScreen.mode == 2
                        && this.tickCounter++ % 3 == 0 &&
                        this.frameIndex2 < 7) {
                    ++this.frameIndex2;
                }
                // padX and padY are not assigned for states 1 and 2, so they keep their initial 0,
                // and the +2 in the strip positions is the only extra horizontal shift.
                if (this.firstFrame) {
                    switch (this.state) {
                        case 1:
                            this.offsetX = 0;
                            this.offsetY = (byte) -20;
                            // Moves the sprite 20 pixels right and switches it to sequence 2;
                            // state 2 keeps the position and sequence from createSprite.
                            this.sprite.posX = this.posX2 + 20;
                            this.sprite.setSequence((byte) 2);
                            break;

                        case 2:
                            this.offsetX = (byte) -20;
                            this.offsetY = (byte) -15;
                            break;
                    }
                    this.firstFrame = false;
                }
                // The layering is the reverse of states 0 and 3: the frameOffsets[8] strip goes
                // behind the door frame and the frameOffsets[9] strip in front.
                if ((this.state == 2 || this.state == 1)
                        && this.frameIndex2 == 7) {
                    g.setClip(this.posX2 + this.frameOffsets[8][0]
                            + this.offsetX + this.padX + 2,
                            this.posY2 + this.frameOffsets[8][1]
                            + this.offsetY + this.padY, 7, 30);
                    g.drawImage(
                            ImageCache2.getImage(this.doorFrames[8]),
                            this.posX2 + this.frameOffsets[8][0] + this.offsetX
                            + this.padX + 2,
                            this.posY2 + this.frameOffsets[8][1] + this.bobOffset
                            + this.offsetY + this.padY,
                            0);
                    g.drawImage(
                            ImageCache2.getImage(this.doorFrames[8]),
                            this.posX2 + this.frameOffsets[8][0] + this.offsetX
                            + this.padX + 2,
                            this.posY2 + this.frameOffsets[8][1] + this.bobOffset
                            + this.offsetY + this.padY - 41, 0);
                }
                switch (this.state) {
                    case 1:
                    case 2:
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        ImageCache2.drawFrame(
                                g,
                                ImageCache2.getImage(this.doorFrames[this.frameIndex2]),
                                this.posX2
                                + this.frameOffsets[this.frameIndex2][0]
                                + this.offsetX,
                                this.posY2
                                + this.frameOffsets[this.frameIndex2][1]
                                + this.offsetY, 0, 1, 20, 0);
                        break;
                }
                if (MapScreen.mode >= 3) {
                    switch (this.state) {
                        case 1:
                            // The sprite region starts at limitX, is one sprite width wide and 100
                            // pixels tall.
                            g.setClip(this.limitX,
                                    this.posY2 + this.offsetY,
                                    this.sprite.width, 100);
                            break;

                        case 2:
                            // The region spans from limitX to posX2 and is 40 pixels tall from
                            // limitY.
                            g.setClip(this.limitX, this.limitY,
                                    this.posX2 - this.limitX, 40);
                            break;
                    }
                    g.clipRect(this.sprite.posX, this.sprite.posY,
                            this.sprite.width, this.sprite.height);
                    this.sprite.paint(g, this.sprite.posX, this.sprite.posY);
                }
                if ((this.state == 2 || this.state == 1)
                        && this.frameIndex2 == 7) {
                    g.setClip(this.posX2 + this.frameOffsets[9][0]
                            + this.offsetX + this.padX + 2,
                            this.posY2 + this.frameOffsets[9][1]
                            + this.offsetY + this.padY, 7, 30);
                    g.drawImage(
                            ImageCache2.getImage(this.doorFrames[8]),
                            this.posX2 + this.frameOffsets[9][0] + this.offsetX
                            + this.padX + 2,
                            this.posY2 + this.frameOffsets[9][1] + this.bobOffset
                            + this.offsetY + this.padY,
                            0);
                    g.drawImage(
                            ImageCache2.getImage(this.doorFrames[8]),
                            this.posX2 + this.frameOffsets[9][0] + this.offsetX
                            + this.padX + 2,
                            this.posY2 + this.frameOffsets[9][1] + this.bobOffset
                            + this.offsetY + this.padY - 41, 0);
                }
                if (this.frameIndex2 == 7) {
                    if (MapScreen.mode == 2) {
                        MapScreen.mode = 3;
                    }
                    ++this.bobOffset;
                    if (this.bobOffset > 41) {
                        this.bobOffset = 0;
                    }
                }
                break;
        }
    }

    /**
     * Returns null until createSprite has run.
     */
    public final HighlightBox getSprite() {
        return this.sprite;
    }

    /**
     * Returns a new array each call: a 1 by 1 box at 0,0 that does not follow the actor's
     * position.
     */
    public final int[] getCollisionBox() {
        int[] box = new int[4];
        box[2] = 1;
        box[3] = 1;
        return box;
    }
}
