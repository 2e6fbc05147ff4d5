/*
 * A two-step exit menu scene that sits on a SlidingPanel. It first offers a choice between two
 * labels, then asks for confirmation with OK and cancel buttons. render draws nothing of its own
 * while panel.drawAnimated reports true. onKeyPressed switches between the choice state and the
 * confirm state and moves the cursor target, and drawCursor eases the drawn cursor toward that
 * target on every frame. Leaving goes one of two ways. Closing the panel lets tick drop the scene
 * once the panel is shut, and confirming the first choice clears the scene and replaces the layer
 * with a CoverScreen.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExitMenuScreen extends Scene {
    /**
     * Index of the highlighted entry, 0 or 1: the upper or lower label in state 0, the OK or
     * cancel button in state 1.
     */
    private byte selectedIndex;
    /**
     * 0 while choosing between the two labels and 1 while asking for confirmation; render and
     * onKeyPressed both branch on it.
     */
    private byte state;
    private String imagePath = "/res/part/m";
    private int buttonWidth = 67;
    /**
     * Copied once when the object is built, so itemHeight is derived from the font height of that
     * moment.
     */
    private int fontHeight = GameCanvas.fontHeight;
    private Image background;
    private Image cursorImage;
    private Image okImage;
    private Image cancelImage;
    private Image selectedImage;
    private SlidingPanel panel;
    private String mainMenuLabel;
    private String quitLabel;
    private int itemHeight;
    /**
     * Set when state 1 was entered from the upper label, which picks the prompt text and, on OK,
     * the cover-screen exit instead of pushing ExitConfirmScreen.
     */
    private boolean confirmReturn;
    private int cursorX;
    private int cursorY;
    /**
     * Where the cursor should be; drawCursor moves cursorX and cursorY toward these a step per
     * frame, so a change here animates rather than jumps.
     */
    private int targetX;
    private int targetY;

    public ExitMenuScreen() {
        ImageCache2.loadImage("/res/part/9G");
        ImageCache2.loadImage("/res/part/9GT");
        this.background = ImageCache2.createImage(this.imagePath);
        this.mainMenuLabel = "回主菜单";
        this.quitLabel = "退出游戏";
    }

    @Override
    public final void load() {
        // These images are looked up each time load runs, after the constructor has already set
        // background.
        this.cursorImage = ImageCache2.createImage("/res/part/yf");
        this.okImage = ImageCache2.createImage("/res/rfont/44");
        this.cancelImage = ImageCache2.createImage("/res/rfont/45");
        this.selectedImage = ImageCache2.createImage("/res/part/bf");
        // The panel body is four font heights tall, and the two labels sit at one third and two
        // thirds of it.
        this.itemHeight = this.fontHeight << 2;
        // The panel starts half a button left of the centred button and is two buttons wide, so it
        // is centred on screen; with screenWidth 240 it spans x 53 to 187.
        this.panel = new SlidingPanel(null, null, ((GameCanvas.screenWidth - this.buttonWidth) >> 1) - (this.buttonWidth >> 1), this.buttonWidth << 1);
        // Start the cursor just right of the centre column (240 wide gives 163) and level with the
        // upper label of a screen-centred panel.
        this.targetX = (GameCanvas.screenWidth >> 1) + (this.buttonWidth >> 1) + 10;
        this.targetY = ((GameCanvas.screenHeight - this.itemHeight) >> 1) + (this.itemHeight / 3);
    }

    @Override
    public final void render(Graphics graphics) {
        // Menu content is drawn only once drawAnimated returns false; until then the panel alone
        // is drawn for this frame.
        if (!this.panel.drawAnimated(graphics, this.itemHeight, 16)) {
            switch (this.state) {
                case 0:
                    graphics.setColor(235, 153, 68);
                    graphics.setColor(8464399);
                    // Anchor 17 is HCENTER|TOP, and subtracting half the font height centres each
                    // label vertically on the same rows that onKeyPressed uses for targetY.
                    graphics.drawString(this.mainMenuLabel, GameCanvas.screenWidth >> 1, (this.panel.slideY + (this.itemHeight / 3)) - (GameCanvas.fontHeight >> 1), 17);
                    graphics.drawString(this.quitLabel, GameCanvas.screenWidth >> 1, (this.panel.slideY + ((this.itemHeight / 3) << 1)) - (GameCanvas.fontHeight >> 1), 17);
                    // Both buttons are centred on the panel's left and right edges by shifting
                    // half the frame width, matching the x targets used in state 1.
                    drawButton(graphics, this.cursorImage, this.okImage, this.panel.left - (this.cursorImage.getWidth() >> 1), (this.panel.slideY + this.itemHeight) - 5, 17, 4);
                    drawButton(graphics, this.cursorImage, this.cancelImage, (this.panel.left + this.panel.width) - (this.cursorImage.getWidth() >> 1), (this.panel.slideY + this.itemHeight) - 5, 17, 4);
                    drawCursor(graphics, this.targetX, this.targetY);
                    break;
                case 1:
                    graphics.setColor(10227728);
                    if (this.confirmReturn) {
                        graphics.drawString("确定返回？", GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - (GameCanvas.fontHeight >> 1), 17);
                    } else {
                        graphics.drawString("确定退出？", GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - (GameCanvas.fontHeight >> 1), 17);
                    }
                    // In the confirm state the highlighted button swaps its frame to
                    // selectedImage, still positioned by cursorImage's width.
                    if (this.selectedIndex == 0) {
                        drawButton(graphics, this.selectedImage, this.okImage, this.panel.left - (this.cursorImage.getWidth() >> 1), (this.panel.slideY + this.itemHeight) - 5, 17, 4);
                    } else {
                        drawButton(graphics, this.cursorImage, this.okImage, this.panel.left - (this.cursorImage.getWidth() >> 1), (this.panel.slideY + this.itemHeight) - 5, 17, 4);
                    }
                    if (this.selectedIndex == 1) {
                        drawButton(graphics, this.selectedImage, this.cancelImage, (this.panel.left + this.panel.width) - (this.cursorImage.getWidth() >> 1), (this.panel.slideY + this.itemHeight) - 5, 17, 4);
                    } else {
                        drawButton(graphics, this.cursorImage, this.cancelImage, (this.panel.left + this.panel.width) - (this.cursorImage.getWidth() >> 1), (this.panel.slideY + this.itemHeight) - 5, 17, 4);
                    }
                    // In state 1 the cursor target row is fixed just below the panel body, so only
                    // targetX moves between the buttons.
                    drawCursor(graphics, this.targetX, this.panel.slideY + this.itemHeight + 10);
                    break;
            }
        }
    }

    @Override
    public final void tick() {
        // Waits until the panel is no longer opening and its openAmount has fallen to zero or
        // below, then releases the images and hands SceneManager a null scene.
        if (!this.panel.opening && this.panel.openAmount <= 0) {
            releaseImages();
            SceneManager.changeScene(null);
        }
    }

    @Override
    public final void onKeyPressed(int i) {
        switch (this.state) {
            case 0:
                switch (i) {
                    case 2:
                    case 65536:
                        this.selectedIndex = (byte) 0;
                        // Moving to the upper label points the cursor at the first label row, one
                        // third into the panel body.
                        this.targetY = this.panel.slideY + (this.itemHeight / 3);
                        return;
                    case 16:
                    case 4096:
                    case 32768:
                        // Enters confirmation, recording which label was chosen and moving the
                        // cursor to the OK button on the left edge or the cancel button on the
                        // right edge.
                        if (this.selectedIndex == 0) {
                            this.confirmReturn = true;
                            this.state = (byte) 1;
                            this.targetX = this.panel.left;
                            return;
                        }
                        this.confirmReturn = false;
                        this.state = (byte) 1;
                        this.targetX = this.panel.left + this.panel.width;
                        return;
                    case 128:
                    case 131072:
                        this.selectedIndex = (byte) 1;
                        this.targetY = this.panel.slideY + ((this.itemHeight / 3) << 1);
                        return;
                    case 8192:
                        // Close the panel; tick() leaves the scene once it is shut
                        this.panel.opening = false;
                        return;
                    default:
                        return;
                }
            case 1:
                switch (i) {
                    // In state 1 these keys only move the highlight and cursor between OK at
                    // panel.left and cancel at the right edge.
                    case 8:
                    case 262144:
                        this.selectedIndex = (byte) 0;
                        this.targetX = this.panel.left;
                        return;
                    case 16:
                    case 4096:
                    case 32768:
                        if (this.selectedIndex == 0) {
                            // Images are released and the scene cleared before the layer is
                            // replaced, so the new CoverScreen does not share this menu's images.
                            if (this.confirmReturn) {
                                releaseImages();
                                SceneManager.changeScene(null);
                                SceneManager.replaceLayer(new CoverScreen());
                                return;
                            }
                            SceneManager.pushScene(new ExitConfirmScreen(0));
                            return;
                        }
                        // Cancel returns to state 0 with the upper label selected, whichever label
                        // led here; the cursor x becomes three quarters of the width minus 10 (170
                        // for a 240-wide screen).
                        this.confirmReturn = true;
                        this.targetY = this.panel.slideY + (this.itemHeight / 3);
                        this.state = (byte) 0;
                        this.targetX = (GameCanvas.screenWidth - (GameCanvas.screenWidth >> 2)) - 10;
                        this.selectedIndex = (byte) 0;
                        return;
                    case 32:
                    case 524288:
                        this.selectedIndex = (byte) 1;
                        this.targetX = this.panel.left + this.panel.width;
                        return;
                    // This key backs out of confirmation exactly like choosing cancel.
                    case 8192:
                        this.confirmReturn = true;
                        this.targetY = this.panel.slideY + (this.itemHeight / 3);
                        this.state = (byte) 0;
                        this.targetX = (GameCanvas.screenWidth - (GameCanvas.screenWidth >> 2)) - 10;
                        this.selectedIndex = (byte) 0;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Each frame passes the targets and current positions to TextLayout.approach and keeps the
     * results; the image from imagePath serves as the cursor and is drawn BOTTOM|LEFT (anchor 36).
     */
    private void drawCursor(Graphics graphics, int i, int i2) {
        this.cursorX = TextLayout.approach(i, this.cursorX);
        this.cursorY = TextLayout.approach(i2, this.cursorY);
        graphics.drawImage(this.background, this.cursorX, this.cursorY, 36);
    }

    private static void drawButton(Graphics graphics, Image image, Image image2, int i, int i2, int i3, int i4) {
        // Anchor 0 is treated as TOP|LEFT, and the icon is laid over the frame 17 pixels right and
        // 4 down.
        graphics.drawImage(image, i, i2, 0);
        graphics.drawImage(image2, i + 17, i2 + 4, 0);
    }

    /**
     * Only the image references are dropped; panel, labels and cursor state stay, so rendering
     * after this call is not expected.
     */
    private void releaseImages() {
        this.background = null;
        this.cursorImage = null;
        this.okImage = null;
        this.cancelImage = null;
        this.selectedImage = null;
    }
}
