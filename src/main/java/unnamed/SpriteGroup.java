package unnamed;

import java.util.Enumeration;
import java.util.Vector;

// a row of status icons (BattleBuffer) beside one fighter's portrait
final class SpriteGroup {
    int originX;
    int originY; // 0 = icons grow rightwards, 1 = leftwards
    int spacing; // y of the first row
    Vector sprites = new Vector();

    public SpriteGroup(int x, int y, int align) {
        this.originX = x;
        this.spacing = y;
        this.originY = align;
    }

    // starts the expiry of a live status of this kind; false if there is none
    public final boolean markActive(int kind) {
        Enumeration e = this.sprites.elements();
        while (e.hasMoreElements()) {
            BattleBuffer buffer = (BattleBuffer) e.nextElement();
            if (buffer.visible && !buffer.active && buffer.hitTop == kind) {
                buffer.active = true;
                return true;
            }
        }
        return false;
    }
}
