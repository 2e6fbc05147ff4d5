/*
 * Loading screen: tiles its own background across the screen width and draws five FrameAnimator
 * actors at random spots. Each actor picks its frame from a shared five-image sequence. A caption
 * below them gains up to three trailing dots as tick advances.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Scene;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 载入画面：地图与战斗在后台加载时代为绘制
 * 图片自己保存，不放进共用缓存（加载期间缓存会被清空）；
 * 加载完毕后整个对象随即丢弃，图片也一起释放
 */
public final class LoadingScreen extends Scene {
    private Image background;
    private Image[] frames;
    private FrameAnimator[] actors;
    private short[] xPositions = new short[5];
    private short[] yPositions = new short[5];
    private int tileCount;
    private int tileWidth;
    private int tickCount;

    public LoadingScreen() {
        this.background = ImageCache2.createImage("/res/load/lbj");
        this.tileWidth = this.background.getWidth();
        // Rounds up so that a partial tile covers the right edge; for example 240 / 100 gives 2
        // with 40 left over, so 3 tiles.
        this.tileCount = GameCanvas.screenWidth / this.tileWidth;
        if (GameCanvas.screenWidth % this.tileWidth != 0) {
            this.tileCount++;
        }
        this.frames = ImageCache2.createImageSequence("/res/load/", 5);
        this.actors = new FrameAnimator[5];
        // The width is cut into ten columns, and actor i sits in column 2i plus a random offset,
        // so the actors are spread across the width.
        int cellWidth = GameCanvas.screenWidth / 10;
        for (int i = 0; i < 5; i++) {
            this.xPositions[i] = (short) (TextLayout.randomRange(0, cellWidth - 1) + (cellWidth * i << 1));
            this.yPositions[i] = (short) (TextLayout.randomRange(0, 119) + 50);
            this.actors[i] = new FrameAnimator();
        }
    }

    public final void render(Graphics g) {
        for (int i = 0; i < this.tileCount; i++) {
            g.drawImage(this.background, i * this.tileWidth, 0, 0);
        }
        for (int i = 0; i < 5; i++) {
            this.actors[i].draw(g, this.xPositions[i], this.yPositions[i], this.frames[this.actors[i].getFrameIndex()]);
        }
        // tickCount / 5 % 4 gives 0 to 3 dots, one more every five ticks; tick 12 gives 2, so
        // "..".
        String dots = "...".substring(0, this.tickCount / 5 % 4);
        // x centres a three-character CJK caption, ignoring the dots, and moves it 4 pixels left;
        // y is two font heights above the bottom.
        TextLayout.drawOutlined(g, "载入中" + dots, (GameCanvas.screenWidth - GameCanvas.cjkCharWidth * 3 >> 1) - 4, GameCanvas.screenHeight - (GameCanvas.fontHeight << 1), Graphics.LEFT | Graphics.TOP, 0, 0xFFFFFF);
    }

    public final void tick() {
        this.tickCount++;
    }
}
