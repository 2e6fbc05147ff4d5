package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Chest on the map. The sheet holds two frames side by side: closed, opened.
public final class ChestSprite extends AnimatedSprite2 {
    private byte state;

    public ChestSprite(int id, Image sheet) {
        this.image = sheet;
        this.width = sheet.getWidth() >> 1;
        this.height = sheet.getHeight();
        setRate(id);
    }

    // 1 = opened
    public final void setState(int state) {
        this.state = (byte) state;
    }

    public final void paint(Graphics g, int x, int y) {
        g.setClip(x, y, this.width, this.height);
        g.drawImage(this.image, x - this.state * this.width, y, 20);
    }

    // bottom 16 pixels of the chest
    public final int[] getOutline() {
        return new int[]{this.posX, this.posY + this.height - 16, getRight(), getBottom()};
    }
}
