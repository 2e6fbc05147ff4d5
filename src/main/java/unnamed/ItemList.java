/*
 * Each render draws, lifts and sways every visible note, switches on the next note of a group once
 * its predecessor has risen far enough, and then drops groups with no live note. Only notes after
 * the first are switched on here, so the first note must already be visible when its group is
 * added.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// the music notes of a singing fighter: groups of notes (UnitGroup) that rise one after another and fade
final class ItemList {
    Vector sprites = new Vector();

    public final void render(Graphics g) {
        Enumeration e = this.sprites.elements();
        while (e.hasMoreElements()) {
            UnitGroup group = (UnitGroup) e.nextElement();
            // Recomputed every frame: a group stays alive while any of its notes is not dead.
            group.alive = false;
            for (int i = 0; i < group.units.length; ++i) {
                EntityStats note = group.units[i];
                // the next note sets off when the one before has risen 10 pixels
                if (i > 0 && !note.visible && !note.dead && group.units[i - 1].defense - group.units[i - 1].maxMp > 10) {
                    note.visible = true;
                }
                if (note.visible) {
                    TextLayout.resetClip(g);
                    ImageCache.drawRotatedTiles(g, ImageCache2.getImage(group.musicPath), note.maxHp + GameState.battleCountA, note.maxMp + GameState.battleCountB, note.hitTop % 5, 5, 33, 0);
                    --note.maxMp;
                    // x sways up to 6 pixels around the start x (attack), at 12 degrees per pixel
                    // risen; after 15 pixels the angle is 180.
                    note.maxHp = (short) (note.attack + Trig.sinScaled((note.defense - note.maxMp) * 12, 6));
                    // After 40 pixels the note ends, and dead keeps it from being switched on
                    // again.
                    if (note.defense - note.maxMp > 40) {
                        note.visible = false;
                        note.dead = true;
                    }
                }
                if (!note.dead) {
                    group.alive = true;
                }
            }
        }

        // Dead groups are removed in a second pass, after every group has been drawn.
        e = this.sprites.elements();
        while (e.hasMoreElements()) {
            UnitGroup group = (UnitGroup) e.nextElement();
            if (!group.alive) {
                this.sprites.removeElementAt(this.sprites.indexOf(group));
            }
        }
    }
}
