/*
 * Animates one logo slot. It spins the shared frames until its delay has passed, then shows a
 * still image that bounces down and up before settling. The owner sets startTime and then calls
 * update and draw once per tick.
 */
package unnamed;

import engineModule.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpinningLogo {

    public FrameAnimation sprite;

    private Image image;

    public byte state;

    private int index;
    private int offsetY;
    public long startTime;
    private long delay;


    public SpinningLogo(int index, Image[] img, Image bottomImg, long delay) {
        this.index = index;
        this.sprite = new FrameAnimation(img, img.length, 1);
        this.image = bottomImg;
        this.delay = delay;
    }


    public final void draw(Graphics g) {
        switch (state) {
            case 0:
                this.sprite.drawFrame(g, 67 + index * 52, GameCanvas.screenHeight >> 1, 3);
                break;

            case 1:
            case 2:
            case 3:
            case 4:
                // States 1 to 4 show the still image under a clip that ends at row 190, and a
                // positive offsetY moves it down.
                g.setClip(0, 0, GameCanvas.screenWidth, 190);
                g.drawImage(this.image, 67 + index * 52, (GameCanvas.screenHeight >> 1) + offsetY, 3);
                break;
        }
    }


    public final void update() {
        switch (state) {

            case 0:
                // startTime is 0 until the owner sets it, and against 0 the delay has already
                // passed, so update must not run before then.
                if (System.currentTimeMillis() - startTime > delay) {
                    state = 1;
                }
                break;

            case 1:
                // Steps of 2 take offsetY from 0 to 16 over eight ticks. It then drops to -10 and
                // climbs back to 0, where state 4 stops all motion.
                if (offsetY < 15) {
                    offsetY += 2;
                } else {
                    state = 2;
                }
                break;

            case 2:
                if (offsetY > -10) {
                    offsetY -= 2;
                } else {
                    state = 3;
                }
                break;

            case 3:
                if (offsetY < 0) {
                    offsetY += 2;
                }else{
                    offsetY = 0;
                    state = 4;
                }
                break;
        }
    }
}
