/*
 * Holds the settings of a colour-stepping effect owned by a BattleScreen and provides
 * fillGradient, which sets the Graphics colour to one step of a linear blend between two packed
 * RGB colours.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.Scene;

public final class GradientSprite extends Scene {
    short[][] grid = new short[][]{new short[4]};
    boolean active;
    int tick = 0;
    int startX;
    int startY;
    int stepX;
    int stepY;
    int frameDelay;
    int repeatCount;
    int speed;
    boolean looping;
    int width;
    int height;
    BattleScreen owner;
    int layer;
    boolean paused;
    int phase;
    int index;
    /**
     * Number of blend steps; the full constructor replaces this default with 7.
     */
    int steps = 5;
    int colorFrom = 16777215;
    int colorTo = 6914815;

    public GradientSprite() {
        this.active = true;
    }

    public GradientSprite(BattleScreen battleScreen, int x, int y, int stepX,
                          int light, int color, int spanH, int spanV, int repeatCount,
                          int colorFrom, int colorTo, int width, int height, int layer) {
        this.layer = layer;
        this.owner = battleScreen;
        this.width = width;
        this.height = height;
        this.startX = x;
        this.startY = y;
        this.index = 0;
        this.stepX = stepX;
        this.stepY = 0;
        this.frameDelay = 10;
        this.active = true;
        this.paused = false;
        this.steps = 7;
        this.repeatCount = repeatCount;
        this.speed = 10;
        this.looping = true;
        this.colorFrom = colorFrom;
        this.colorTo = colorTo;
    }

    /**
     * 按第 index 步（共 steps 步）在两色之间插值，并设为当前颜色。
     */
    public static void fillGradient(Graphics g, int index,
                                    int height, int steps,
                                    int colorFrom, int colorTo, int direction
	) {
        // Each channel is taken from the packed 0xRRGGBB value by shifting and masking with 255.
        int r1 = colorFrom >>> 16 & 255;
        int g1 = colorFrom >>> 8 & 255;
        int b1 = colorFrom & 255;
        int r2 = colorTo >>> 16 & 255;
        int g2 = colorTo >>> 8 & 255;
        int b2 = colorTo & 255;
        int deltaR = r2 - r1;
        int deltaG = g2 - g1;
        int deltaB = b2 - b1;
        // Index 0 gives colorFrom and index equal to steps gives colorTo; the division truncates
        // toward zero, so black to (200,100,50) at index 1 of 3 gives (66,33,16). A steps value of
        // 0 throws ArithmeticException.
        g.setColor(r1 + deltaR * index / steps, g1 + deltaG * index / steps,
                b1 + deltaB * index / steps);
    }

}
