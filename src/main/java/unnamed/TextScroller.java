/*
 * A Scene that shows lines from a string array as a growing list of messages in a 90-pixel-high
 * box, each with an icon and a bobbing arrow. Once the text passes the bottom, the oldest message
 * is dropped, one per render. In normal mode messages advance on a key press or after delay render
 * ticks. In battle mode key presses are ignored and the array is read as command and value pairs:
 * codes 1000, 2000 and 3000 apply rewards through battle.roleData, and "-1" shows the value as a
 * message. When the lines run out, finish resets GameState.turnCounter and calls
 * SceneManager.pushScene(null). While GameState.alertLevel is nonzero, normal-mode advancing
 * waits.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;

public final class TextScroller extends Scene {
    private Vector messages;
    private int x;
    private int y;
    private int width;
    private int height;
    private String[] lines;
    private int textColor;
    private Image icon;
    private int iconIndex;
    private String arrowPath = "/res/part/m";
    private boolean autoAdvance = true;
    private BattleRole battle;
    private int lineIndex = 0;
    private int lineCount = 0;
    /**
     * The auto-advance wait, in render calls; battle mode lowers it to 20 at its first advance.
     */
    private byte delay = 40;
    private int tickCounter;
    private int frame;
    private boolean overflow;
    private int idleTicks;
    private boolean firstLine = true;
    private boolean battleMode;

    public TextScroller(String[] lines, int x, int y, int width, int height, int textColor, int iconIndex) {
        // Passes a fixed left edge of 20 and a height of 90 to init.
        this.init(lines, 20, y, width, 90, textColor, iconIndex);
    }

    private void init(String[] lines, int x, int y, int width, int height, int textColor, int iconIdx) {
        this.lines = lines;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.textColor = textColor;
        // Stays 1 while this scroller runs; finish sets it back to 0.
        GameState.turnCounter = 1;
        ImageCache2.loadImage(this.arrowPath);
        this.lineCount = this.lines.length;
        this.iconIndex = iconIdx;
        this.messages = new Vector();
        // Normal mode shows lines[0] first; battle mode shows lines[1], the value that goes with
        // the first command slot.
        this.addLine();
        // iconIndex selects one of these two paths, so only 0 and 1 are valid.
        String[] imgs = new String[]{"/res/battle/dl0", "/res/battle/dl1"};
        ImageCache2.loadImage(imgs[this.iconIndex]);
        this.icon = ImageCache2.getImage(imgs[this.iconIndex]);
    }

    public final void render(Graphics g) {
        // The bottom 10 pixels stay outside the clip, and the whole box moves down by
        // GameState.battleCountB.
        g.setClip(this.x, this.y + GameState.battleCountB, this.width, this.height - 10);
        Enumeration msgs = this.messages.elements();
        int row = 0;
        while (msgs.hasMoreElements()) {
            String msg = (String) msgs.nextElement();
            g.drawImage(this.icon, this.x, (this.y + (row * 20)) + GameState.battleCountB, 20);
            TextLayout.drawPagedText(g, this.x + 20, (this.y + (row * 20)) + GameState.battleCountB, this.width - 20, this.height, msg, this.textColor);
            // Each message takes as many 20-pixel rows as wrapText returns for it.
            row += TextLayout.wrapText(GameCanvas.font, msg, this.width - 40).size();
        }
        // With height 90 this triggers once rows * 20 exceeds 80, so at 5 or more rows.
        if (this.y + (row * 20) > (this.y + this.height) - 10) {
            this.overflow = true;
        } else {
            this.overflow = false;
        }
        if (this.overflow) {
            Enumeration removeList = this.messages.elements();
            if (removeList.hasMoreElements()) {
                this.messages.removeElementAt(this.messages.indexOf(removeList.nextElement()));
            }
        }
        // Anchor 40 is BOTTOM | RIGHT. frame lifts the arrow's bottom edge by 0 to 2 pixels.
        g.drawImage(ImageCache2.getImage(this.arrowPath), (this.x + this.width) - (ImageCache2.getImage(this.arrowPath).getWidth() / 2), (((this.y - 20) + GameState.battleCountB) + this.frame) + this.height, 40);
        // tickCounter counts 0 to 3, so frame steps through 0, 1, 2 once every four renders.
        if (this.tickCounter > 2) {
            this.frame++;
            if (this.frame > 2) {
                this.frame = 0;
            }
            this.tickCounter = 0;
        } else {
            this.tickCounter++;
        }
        if (this.autoAdvance) {
            // idleTicks climbs by one per render and fires once it exceeds delay. With delay 40
            // that happens on the 42nd render after a reset.
            if (this.idleTicks > this.delay) {
                this.advance();
                this.idleTicks = 0;
                return;
            }
            this.idleTicks++;
        }
    }

    public final synchronized void onKeyPressed(int keyCode) {
        if (this.battleMode) {
            return;
        }
        this.advance();
    }

    private void advance() {
        if (!this.battleMode) {
            // Normal mode ignores advances while an alert is up. A key press resets the idle count
            // only after this check passes.
            if (GameState.alertLevel != 0) {
                return;
            }
            this.idleTicks = 0;
            // With more than one line, the first advance raises alertLevel and selectedTab to 1
            // instead of moving on. Further advances then wait until other code clears alertLevel.
            if (this.firstLine && this.lineCount != 1) {
                GameState.alertLevel = 1;
                GameState.selectedTab = 1;
                this.firstLine = false;
                return;
            }
            this.lineIndex++;
            // Going past the last line holds the index on it and closes the scene.
            if (this.lineIndex > this.lineCount - 1) {
                this.lineIndex = this.lineCount - 1;
                this.finish();
                return;
            }
            this.addLine();
            return;
        }
        // Skips the value slot to reach the next command slot. A "-1" command shows its value as a
        // message, and processCommands then returns without handling it.
        this.lineIndex += 2;
        this.delay = 20;
        if (this.lineIndex < this.lines.length - 1 && this.lines[this.lineIndex].equals("-1")) {
            this.addLine();
        }
        this.processCommands();
    }

    private void finish() {
        GameState.turnCounter = 0;
        // When flagA is 5 at finish, it becomes 6 and lineIndex moves back to the second-last
        // line.
        if (GameState.flagA == 5) {
            GameState.flagA = 6;
            this.lineIndex = this.lineCount - 2;
        }
        SceneManager.pushScene(null);
    }

    private void addLine() {
        int idx = this.lineIndex;
        // In battle mode lineIndex points at a command, so the message is the value stored just
        // after it.
        if (this.battleMode) {
            idx = this.lineIndex + 1;
        }
        this.messages.addElement(new String(this.lines[idx]));
    }

    private boolean processCommands() {
        boolean handled = true;
        // Reaching past the end finishes the scene before any parse is tried.
        if (this.lineIndex > this.lineCount - 1) {
            this.lineIndex = this.lineCount - 2;
            this.finish();
            return handled;
        }
        switch (Integer.parseInt(this.lines[this.lineIndex])) {
            case 1000:
                // The count starts at 1, so the value is split among the flagged members plus one
                // share. Example: 100 with two flagged members gives 100 / 3 = 33, and the result
                // is never below 1.
                int trueCount = 1;
                for (int i = 0; i < this.battle.actionFlags.length; i++) {
                    if (this.battle.actionFlags[i] == 1) {
                        trueCount++;
                    }
                }
                int amount = Integer.parseInt(this.lines[this.lineIndex + 1]) / trueCount;
                if (amount < 1) {
                    amount = 1;
                }
                this.battle.roleData.setGain(amount);
                for (int i2 = 0; i2 < this.battle.actionFlags.length; i2++) {
                    // Only flagged members with hp above 0 gain exp. Loyalty rises by ((growth +
                    // coins) / 40 * mood) / 100 in integer maths: growth 60, coins 20 and mood 50
                    // give 2 * 50 / 100 = 1.
                    if (this.battle.actionFlags[i2] == 1 && this.battle.roleData.getItems()[i2].getHp() > 0) {
                        this.battle.roleData.getItems()[i2].addExp(amount);
                        this.battle.roleData.getItems()[i2].setLoyalty(this.battle.roleData.getItems()[i2].getLoyalty() + (((this.battle.roleData.growth + this.battle.roleData.getItems()[i2].getCoins()) / 40) * this.battle.roleData.getItems()[i2].getMood()) / 100);
                    }
                }
                break;
            case 2000:
                // Passes the value, wrapped in a ConstantCounter built around this scroller, to
                // roleData.hasItem.
                this.battle.roleData.hasItem(new ConstantCounter(this, Integer.parseInt(this.lines[this.lineIndex + 1])));
                break;
            case 3000:
                // Adds the value straight onto the role's exp.
                this.battle.roleData.setExp(this.battle.roleData.getExp() + Integer.parseInt(this.lines[this.lineIndex + 1]));
                break;
            default:
                handled = false;
                break;
        }
        if (!handled) {
            return handled;
        }
        // After a handled command it moves to the next pair. A positive code is applied straight
        // away by recursion, so chained rewards land in one advance. Otherwise the pair's value is
        // shown, or the scene finishes if no lines are left.
        this.lineIndex += 2;
        if (this.lineIndex < this.lines.length && Integer.parseInt(this.lines[this.lineIndex]) > 0) {
            this.processCommands();
            return handled;
        }
        if (this.lineIndex <= this.lines.length - 1) {
            this.addLine();
            return handled;
        }
        this.lineIndex = this.lineCount - 2;
        this.finish();
        return handled;
    }

    public TextScroller(String[] texts, BattleRole battleRef, int x, int yPos, short maxWidth, int unused, int textCol) {
        // battleMode has to be set before init, because init's first addLine reads the value slot
        // only in battle mode.
        this.battle = battleRef;
        this.battleMode = true;
        this.init(texts, 20, yPos, maxWidth, 90, textCol, 0);
    }
}
