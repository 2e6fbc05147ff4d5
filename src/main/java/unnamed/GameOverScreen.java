/*
 * Game-over notice: opens a SlidingPanel and shows the given message followed by a press-any-key
 * prompt. Any key starts closing the panel. Once it has fully closed, the image cache is cleared
 * and the scene stack is reset to the title screen.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;
import javax.microedition.lcdui.Graphics;

/**
 * 全队倒下：在冻结的地图上显示“某某气绝!”，任意键后回到标题画面
 */
public final class GameOverScreen extends Scene {
    private SlidingPanel panel;
    private int panelHeight;
    private String message;

    public GameOverScreen(int kind, String message) {
        this.panel = new SlidingPanel(null, null, 4, GameCanvas.screenWidth - 12);
        this.panelHeight = GameCanvas.fontHeight << 2;
        this.message = message + "按任意键返回主菜单！";
        TextLayout.autoScroll = false;
    }

    public final void render(Graphics g) {
        // While the panel is still animating, only its frame is drawn.
        if (this.panel.drawAnimated(g, this.panelHeight, 16)) {
            return;
        }
        TextLayout.drawPagedText(g, 20, this.panel.slideY + GameCanvas.fontHeight, this.panel.width, (GameCanvas.fontHeight + 1) << 1, this.message, 8464399);
    }

    public final void tick() {
        // opening is cleared by a key press, but openAmount reaches 0 only after drawAnimated has
        // shrunk it, so the switch waits for the close animation.
        if (!this.panel.opening && this.panel.openAmount <= 0) {
            ImageCache2.clearImages();
            // 离开地图层：清掉背景图，整个场景栈换成标题画面
            SceneManager.setBackground(0, 0);
            SceneManager.reset(new CoverScreen());
        }
    }

    public final void onKeyPressed(int key) {
        this.panel.opening = false;
    }
}
