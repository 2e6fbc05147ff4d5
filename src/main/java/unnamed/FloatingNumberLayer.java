package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.GameCanvas;
import engineModule.Scene;

// the damage numbers that pop up over the fighters: each ItemInfo rises, drifts away and fades
final class FloatingNumberLayer extends Scene {
    private Vector entries = new Vector();
    private Image digits;

    public FloatingNumberLayer(Scene delegate) {
        super(delegate);
        ImageCache2.loadImage("/res/part/num");
        this.digits = ImageCache2.getImage("/res/part/num");
    }

    // label (may be ""), its colour, the number, position, side to drift to, digit colour row
    public final void addText(String name, int color, String text, int x, int y, int side, int row) {
        this.entries.addElement(new ItemInfo(name, color, text, x, y, side, row));
    }

    public final void render(Graphics g) {
        int cellWidth = this.digits.getWidth() / 13;
        int cellHeight = this.digits.getHeight() / 5;
        Enumeration e = this.entries.elements();
        while (e.hasMoreElements()) {
            ItemInfo info = (ItemInfo) e.nextElement();
            int x = info.width + GameState.battleCountA;
            int y = info.height + GameState.battleCountB;
            TextLayout.resetClip(g);
            if (info.name.length() > 0) {
                TextLayout.drawOutlined(g, info.name, x, y - GameCanvas.fontHeight, 20, 0, info.color);
            }
            TextLayout.drawDigits(g, this.digits, x, y, cellWidth, cellHeight, info.flags, info.text);
            // offsetY is the rising speed: it slows down to 0, then the number rests until it goes
            if (info.offsetY < 0) {
                info.height += info.offsetY;
                ++info.offsetY;
                info.width += info.align == 1 ? 1 : -1;
            }
            ++info.state;
        }
        TextLayout.resetClip(g);

        e = this.entries.elements();
        while (e.hasMoreElements()) {
            ItemInfo info = (ItemInfo) e.nextElement();
            if (info.state > 30) {
                this.entries.removeElementAt(this.entries.indexOf(info));
            }
        }
    }
}
