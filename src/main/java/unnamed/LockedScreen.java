/*
 * Notice box: opens a SlidingPanel with a two-line not-yet-open message and starts closing on any
 * key. Once the close has finished, it changes scene to null.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;
import javax.microedition.lcdui.Graphics;

/**
 * 尚未开放的提示（融合屋开启之前）；任意键关闭
 */
public final class LockedScreen extends Scene {
    private SlidingPanel panel;
    private int panelHeight;

    public LockedScreen(int msgId) {
        this.panel = new SlidingPanel(null, null, 4, GameCanvas.screenWidth - 12);
        this.panelHeight = GameCanvas.fontHeight << 2;
    }

    public final void render(Graphics g) {
        if (this.panel.drawAnimated(g, this.panelHeight, 16)) {
            return;
        }
        g.setColor(8464399);
        g.drawString("此功能尚未开启！", GameCanvas.screenWidth >> 1, this.panel.slideY + GameCanvas.fontHeight, 17);
        // The second line sits one font height plus 2 pixels below the first.
        g.drawString("按任意键返回！", GameCanvas.screenWidth >> 1, this.panel.slideY + (GameCanvas.fontHeight << 1) + 2, 17);
    }

    public final void tick() {
        if (!this.panel.opening && this.panel.openAmount <= 0) {
            SceneManager.changeScene(null);
        }
    }

    public final void onKeyPressed(int key) {
        this.panel.opening = false;
    }
}
