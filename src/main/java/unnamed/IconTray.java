/*
 * Shows a row of selectable icons that fly into place one after another and then follow a
 * scrolling selection. The constructor loads fourteen icon images, two per item, and layoutItems
 * gives each of the seven items a target slot plus an angle and a distance from its start point.
 * Each render call moves the items along a shrinking, slowly turning polar offset from the target
 * until the last visible one lands. After that, positions come straight from the slot grid and the
 * selected item switches image. onKeyPressed moves cursor and firstVisible, which getSelectedIndex
 * combines into an item index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconTray extends engineModule.Scene {

    /**
     * Two images per item, indexed hitTop * 2 + variant, so variant 0 or 1 picks the member of the
     * pair.
     */
    private Image[] icons;
    private SpriteView[] items = null;
    /**
     * Position of the selection inside the visible window, kept between 0 and visibleItems - 1 by
     * the key handler.
     */
    private int cursor;
    private int visibleItems;
    /**
     * Becomes true once the last visible item's distance reaches zero; from then on render uses
     * the fixed slot layout instead of the polar offset.
     */
    private boolean settled;
    /**
     * Index of the item drawn in the leftmost slot; the key handler keeps it between 0 and
     * items.length - 1 - cursor.
     */
    private int firstVisible;
    private int slotWidth;

    public IconTray() {
        cursor = 0;
        visibleItems = 6;
        settled = false;
        firstVisible = 0;
        slotWidth = 0;

        String[] ss = new String[14];
        for (int i = 0; i < ss.length; i++) {
            ss[i] = new StringBuffer().append("/res/battle/icon/").append(i).
                    toString();
        }
        ImageCache2.loadImages(ss);
        icons = new Image[ss.length];
        for (int i = 0; i < ss.length; i++) {
            icons[i] = ImageCache2.getImage(ss[i]);
        }
        items = new SpriteView[ss.length / 2];
        // Must run after items is allocated, since it fills every entry and reads visibleItems for
        // the slot math.
        layoutItems();
    }

    public final void render(Graphics graphics) {
        Graphics graphics1 = graphics;
        IconTray tray = this;
        TextLayout.resetClip(graphics1);
        int i = 0;
        while (true) {
            if (i >= tray.visibleItems) {
                return;
            }
            int i1 = tray.firstVisible + i;
            // While flying in, x is the target x plus the cosine part of the polar offset (angle
            // frameW, length frameH); once frameH is 0 the item sits on its target.
            if (!tray.settled) {
                tray.items[i1].maxHp = (short) (tray.items[i1].attack +
                                               Trig.
                                               cosScaled(tray.items[i1].frameW,
                                                        tray.items[i1].frameH));
            } else {
                // Settled x comes from the screen column alone: with slotWidth 35, column 0 gives
                // 0 * 35 + 35 - 3 = 32, the same as that column's fly-in target.
                tray.items[i1].maxHp = (short) ((i % tray.visibleItems) *
                                               tray.slotWidth +
                                               tray.slotWidth - 3);
            }
            tray.items[i1].maxMp = (short) (tray.items[i1].defense +
                                           Trig.
                                           sinScaled(tray.items[i1].frameW,
                                                    tray.items[i1].frameH));
            tray.items[i1].setImage(tray.icons[(tray.items[i1].hitTop << 1) +
                                    tray.items[i1].variant]);
            EntityStats stats1 = tray.items[i1];
            short s = tray.items[i1].maxHp;
            // The vertical position gets GameState.battleCountB added on top of the computed y
            // before drawing.
            int i2 = tray.items[i1].maxMp + GameState.battleCountB;
            EntityStats stats2 = stats1;
            short s1 = s;
            stats1.maxHp = (short) s1;
            stats2.maxMp = (short) i2;
            // Anchor 3 is HCENTER | VCENTER, so maxHp and maxMp are the icon's centre.
            tray.items[i1].draw(graphics1, 3);
            int i3 = i1;
            IconTray tray2 = tray;
            // Only after settling: the selected item gets variant 0 while GameState.flagA is below
            // 3, every other item variant 1; the new image shows from the next frame.
            if (tray.settled) {
                if (tray2.getSelectedIndex() == i3 && GameState.flagA < 3) {
                    tray2.items[i3].variant = 0;
                } else {
                    tray2.items[i3].variant = 1;
                }
            }
            // Items move in turn: an item advances only if it is the first one or the item before
            // it already has a non-negative x, which staggers the entries.
            if (tray.items[i3].frameH > 0 &&
                (i3 == 0 ||
                 (i3 > 0 && tray2.items[i3 - 1].maxHp >= 0))) {
                tray2.items[i3].frameW++;
                // Each step removes a quarter of the remaining distance, at least 1, while the
                // angle turns by one: 100 becomes 75, 57, 43 and so on, easing into the slot.
                tray2.items[i3].drawY = (short) (tray2.items[i3].frameH / 4);
                tray2.items[i3].drawY = (short) Math.max(1,
                        tray2.items[i3].drawY);
                tray2.items[i3].frameH -= tray2.items[i3].drawY;
                if (tray2.items[i3].frameH <= 0) {
                    tray2.items[i3].frameH = 0;
                    // i3 is an absolute index, so settling happens when item visibleItems - 1 or a
                    // later one lands.
                    if (i3 >= tray2.visibleItems - 1) {
                        tray2.settled = true;
                    }
                }
            }
            i++;
        }
    }

    /**
     * Item under the cursor: firstVisible + cursor, wrapped back by items.length if it passes the
     * end and floored at 0. Example: firstVisible 1 and cursor 5 give 6, the last of the seven
     * items.
     */
    public final int getSelectedIndex() {
        int i;
        i = firstVisible + cursor + 1;
        if (i > items.length) {
            i -= items.length;
        }
        if (i - 1 < 0) {
            i = 1;
        }

        return i - 1;
    }

    public final void onKeyPressed(int i) {
        switch (i) {
        // Codes 8 and 262144 step back; at the left edge the cursor stays at 0 and the window
        // scrolls back one item, never below 0.
        case 8:
        case 262144:
            IconTray tray = this;
            if (items != null) {
                tray.cursor--;
                if (tray.cursor < 0) {
                    tray.cursor = 0;
                    tray.firstVisible--;
                    if (tray.firstVisible < 0) {
                        tray.firstVisible = 0;
                    }
                }
            }
            break;

        // Codes 32 and 524288 step forward: the cursor is capped at the last item, then at the
        // last visible slot, and beyond that the window scrolls. With seven items and six slots
        // the cursor stops at 5 and firstVisible at 7 - 1 - 5 = 1.
        case 32:
        case 524288:
            IconTray icanvasscreen = this;
            if (items != null) {
                icanvasscreen.cursor++;
                if (icanvasscreen.cursor > icanvasscreen.items.length - 1) {
                    icanvasscreen.cursor = (short) (icanvasscreen.items.length - 1);
                }
                if (icanvasscreen.cursor > icanvasscreen.visibleItems - 1) {
                    icanvasscreen.cursor = (short) (icanvasscreen.visibleItems - 1);
                    icanvasscreen.firstVisible++;
                    if (icanvasscreen.firstVisible >
                        icanvasscreen.items.length - 1 - icanvasscreen.cursor) {
                        icanvasscreen.firstVisible =
                                (byte) (icanvasscreen.items.length - 1 -
                                        icanvasscreen.cursor);
                        if (icanvasscreen.items.length == 0) {
                            icanvasscreen.firstVisible = 0;
                        }
                    }
                }
                if (icanvasscreen.cursor < 0) {
                    icanvasscreen.cursor = 0;
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * The screen minus 10 pixels is split into visibleItems columns, less 3: a 240-pixel screen
     * gives 230 / 6 - 3 = 35.
     */
    private void layoutItems() {
        slotWidth = (engineModule.GameCanvas.screenWidth - 10) / visibleItems - 3;
        int i = 0;
        do {
            if (i >= items.length) {
                return;
            }
            items[i] = new SpriteView();
            items[i].hitTop = (byte) i;
            // Every item starts at x -15 on the line half the screen height plus 22; item i's
            // target is x (i + 1) * slotWidth - 3 on the same line.
            items[i].maxHp = -15;
            items[i].maxMp = (short) (engineModule.GameCanvas.screenHeight / 2 +
                                     22);
            items[i].attack = (short)
                    ((i + 1) *
                     ((engineModule.GameCanvas.screenWidth - 10) /
                      visibleItems - 3) - 3);
            items[i].defense = (short) (engineModule.GameCanvas.screenHeight / 2 +
                                      22);
            // frameW and frameH hold the angle and distance between target and start, which render
            // shrinks as the polar offset; drawX keeps the original distance.
            items[i].frameW =
                    (short) Trig.angleBetween(items[i].attack,
                                             items[i].defense,
                                             items[i].maxHp,
                                             items[i].maxMp);
            items[i].frameH =
                    (short) IntMath.isqrt((items[i].attack - items[i].maxHp) *
                                        (items[i].attack - items[i].maxHp) +
                                        (items[i].defense - items[i].maxMp) *
                                        (items[i].defense - items[i].maxMp));
            items[i].drawX = items[i].frameH;
            // Items beyond the visible slots start on their target with zero distance, so they are
            // already in place when scrolled into view.
            if (i > visibleItems - 1) {
                items[i].maxHp = items[i].attack;
                items[i].maxMp = items[i].defense;
                items[i].frameH = 0;
            }
            i++;
        } while (true);
    }
}
