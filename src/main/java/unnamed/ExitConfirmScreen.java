/*
 * A full-screen confirmation scene that paints a black background, centred white option text and
 * two soft-key icons in the bottom corners. Key handling depends on stage. Stage 1, set by the
 * constructor, quits on key 4096 and hands null to SceneManager.pushScene on 8192. The stage 0
 * branch swaps those roles, and on 8192 it tries to open the stored URL before quitting.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;

public final class ExitConfirmScreen extends Scene {
    private Image leftIcon;
    private Image rightIcon;
    private int stage;
    private String[] currentOptions;
    private String[] questionLines;
    private String[] exitOptions;
    private String gameUrl;

    public ExitConfirmScreen(int type) {
        String[] question = new String[]{"\u4f60\u786e\u5b9a\u8bbf\u95ee\u6e38\u620f\u9891\u9053", "\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f"};
        this.exitOptions = new String[]{"\u786e\u8ba4\u9000\u51fa"};
        this.gameUrl = "http://wap.portal.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID";
        this.stage = 1;
        this.currentOptions = this.exitOptions;

        // A failed icon load is ignored, and the icon field stays null.
        try {
            this.leftIcon = Image.createImage("/res/rfont/24.png");
            this.rightIcon = Image.createImage("/res/rfont/7.png");
        } catch (IOException e) {
        }

        this.questionLines = question;
    }

    public final void render(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(16777215);

        // Options are stacked 24 px apart, starting 24 px above the vertical centre. Anchor 33 is
        // HCENTER|BOTTOM, so on a 320 px tall screen the first line's bottom sits at y = 136.
        for(byte i = 0; i < this.currentOptions.length; ++i) {
            graphics.drawString(this.currentOptions[i], GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 24 + i * 24, 33);
        }

        drawSoftKey(graphics, this.leftIcon, 0);
        drawSoftKey(graphics, this.rightIcon, 1);
    }

    public final void onKeyPressed(int key) {
        if(this.stage == 0) {
            switch(key) {
                case 4096:
                    SceneManager.pushScene(null);
                    break;
                case 8192:
                    // A failure to open the URL is swallowed, so the game still quits afterwards.
                    try {
                        GameCanvas.openUrl(this.gameUrl);
                    } catch (ConnectionNotFoundException e) {
                    }

                    GameCanvas.quit();
            }

        } else {
            if(this.stage == 1) {
                switch(key) {
                    case 4096:
                        GameCanvas.quit();
                        break;
                    case 8192:
                        SceneManager.pushScene(null);
                }
            }

        }
    }

    /**
     * Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) pin the icon 2 px in from the lower corners;
     * any side other than 0 or 1 draws nothing.
     */
    private static void drawSoftKey(Graphics graphics, Image icon, int side) {
        if(side == 0) {
            graphics.drawImage(icon, 2, GameCanvas.screenHeight - 2, 36);
        } else if(side == 1) {
            graphics.drawImage(icon, GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2, 40);
        }

    }
}
