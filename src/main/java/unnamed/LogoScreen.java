/*
 * Runs the opening logo sequence as a stage machine: tick advances it, render draws it and
 * onKeyPressed steers it. The stages are the cover (0), the sound question (1), a pause (2), three
 * logos falling (3), three spinners bouncing into place (4), and a hold (5) before CoverScreen
 * replaces this scene. startTime is reset at each timed step, so each wait is measured from the
 * start of its own stage.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen extends Scene {
    private Image coverImage;
    private Image xingjiImage;
    private Image soundAskImage;
    private Image bgImage;
    private Image[] logoImages;
    private Image[] zhuanImages;
    private byte stage;
    private int offsetY;
    private int speed;
    private long startTime;
    private SpinningLogo[] spinners;

    {
        this.coverImage = FrameAnimation.loadImage("/res/cover/jj");
        this.bgImage = FrameAnimation.loadImage("/res/logo/bg1");
    }


    public LogoScreen() {
        this.xingjiImage = FrameAnimation.loadImage("/res/logo/xingji");
        this.soundAskImage = FrameAnimation.loadImage("/res/logo/soundAsk");
        this.logoImages = FrameAnimation.loadImages("/res/logo/logo", 5);
        this.zhuanImages = FrameAnimation.loadImages("/res/logo/zhuan", 4);

        this.spinners = new SpinningLogo[3];
        // Slots 0, 1 and 2 end on logo images 3, 0 and 4 after delays of 1500, 1000 and 2000 ms,
        // and each starts its spin on a different frame.
        this.spinners[0] = new SpinningLogo(0, this.zhuanImages, this.logoImages[3], 1500);
        this.spinners[0].sprite.setStartFrame(1);
        this.spinners[1] = new SpinningLogo(1, this.zhuanImages, this.logoImages[0], 1000);
        this.spinners[1].sprite.setStartFrame(2);
        this.spinners[2] = new SpinningLogo(2, this.zhuanImages, this.logoImages[4], 2000);
        this.spinners[2].sprite.setStartFrame(3);
        this.startTime = System.currentTimeMillis();
    }


    public final void render(Graphics g) {
        switch (this.stage) {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // Anchor 17 is HCENTER|TOP, so both images are centered across the screen with
                // their tops at rows 15 and 150.
                g.drawImage(this.coverImage, GameCanvas.screenWidth >> 1, 15, 17);
                g.drawImage(this.xingjiImage, GameCanvas.screenWidth >> 1, 150, 17);
                break;

            case 1:
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.drawImage(this.coverImage, GameCanvas.screenWidth >> 1, 15, 17);
                g.drawImage(this.xingjiImage, GameCanvas.screenWidth >> 1, 150, 17);
                // Anchor 36 is LEFT|BOTTOM, which pins the prompt to the bottom-left corner.
                g.drawImage(this.soundAskImage, 0, GameCanvas.screenHeight, 36);
                break;

            case 2:
            case 3:
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.drawImage(this.bgImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                // Clipping at row 190 hides the logos as they slide down past it; the three slots
                // sit at x 67, 119 and 171.
                g.setClip(0, 0, GameCanvas.screenWidth, 190);
                for (byte index = 0; index < 3; index++) {
                    g.drawImage(this.logoImages[index], 67 + index * 52, (GameCanvas.screenHeight >> 1) + this.offsetY, 3);
                }
                break;

            case 4:
            case 5:
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.drawImage(this.bgImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                for (byte index = 0; index < this.spinners.length; index++) {
                    this.spinners[index].draw(g);
                }
                break;
        }
    }


    public final void tick() {
        switch (this.stage) {
            case 0:
                if (System.currentTimeMillis() - this.startTime > 2000) {
                    this.stage = 1;
                    this.startTime = System.currentTimeMillis();
                }
                break;

            // Stage 1 has no case in this switch, so the sound question stays until a key is
            // pressed.
            case 2:
                if (System.currentTimeMillis() - this.startTime > 1000) {
                    this.stage = 3;
                }
                break;

            case 3:
                // speed starts at 0 and grows by one each tick, so offsetY runs 0, 1, 3, 6, 10 and
                // on up to 78 and 91; once it reaches 90 or more, the next tick moves to stage 4.
                if (this.offsetY < 90) {
                    this.offsetY += this.speed;
                    this.speed++;
                } else {
                    // Every spinner gets the same start time, so their delays count from the end
                    // of the drop.
                    for (byte index = 0; index < this.spinners.length; index++) {
                        this.spinners[index].startTime = System.currentTimeMillis();
                    }
                    this.stage = 4;
                }
                break;

            case 4:
                for (byte index = 0; index < this.spinners.length; index++) {
                    this.spinners[index].update();
                    // All spinners run the same bounce, so slot 2, which has the longest delay,
                    // finishes last, and waiting on it waits on all three.
                    if (this.spinners[2].state == 4) {
                        this.startTime = System.currentTimeMillis();
                        this.stage = 5;
                    }
                }
                break;

            case 5:
                if (System.currentTimeMillis() - this.startTime > 1500) {
                    // Measured from the stage-4 timestamp, this gives a 1.5 second hold on the
                    // final logos.
                    SceneManager.replaceLayer(new CoverScreen());
                }
                break;
        }
    }


    public final void onKeyPressed(int keyCode) {
        switch (keyCode) {
            // These three codes act alike: in stage 0 they skip the cover wait, and in stage 1
            // they turn music on at volume 80.
            case 16:
            case 4096:
            case 32768:
                switch (this.stage) {
                    case 0:
                        this.stage = 1;
                        break;

                    case 1:
                        MusicPlayer.resume();
                        MusicPlayer.setVolume(80);
                        MusicPlayer.play("/mid/logo.mid", 1);
                        this.startTime = System.currentTimeMillis();
                        this.stage = 2;
                        break;
                }
                break;

            // This code answers the sound question with the music paused at volume 0 and does
            // nothing in any other stage.
            case 8192:
                switch (this.stage) {
                    case 1:
                        MusicPlayer.pause();
                        MusicPlayer.setVolume(0);
                        this.startTime = System.currentTimeMillis();
                        this.stage = 2;
                        break;
                }
                break;
        }
    }
}
