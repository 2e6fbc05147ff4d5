/*
 * Shows a scrolling battle list: row 0 is the player from PlayerStats and each later row k reads
 * battle.getItems()[k - 1], with its name, a status icon and HP/MP drawn in a bitmap digit font.
 * The constructor loads images through ImageCache2 and builds the captions. Each frame, render
 * draws the panel, scrollbar, cursor, visible rows and two buttons, and onKeyPressed moves the
 * cursor. The outcome goes back through the caller's int array: slot 0 holds the outcome code and
 * slot 1 the chosen row, both written before SceneManager.pushScene(null) is called.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleMenu2 extends Scene {

    /**
     * Row captions: index 0 is the player's name and index k is the name of battle.getItems()[k -
     * 1].
     */
    private String[] labels;
    /**
     * The caller's result array is written in place, not copied, and it needs at least two slots
     * when a row is confirmed.
     */
    private int[] values;
    private int panelX;
    private int panelY;
    private SlidingPanel window;
    private Image backgroundImage;
    private Image scrollImage;
    private Image digitFont;
    private PlayerStats battle;
    private Image selectedIcon;
    private Image disabledIcon;
    /**
     * Character order of the digit sheet; its 13 entries make the glyph width the sheet width
     * divided by 13.
     */
    private char[] digitChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '/', '+', '-'};
    private FontHolder[] buttons;
    /**
     * Rows drawn at once; the list is laid out from visibleRows / 2 rows above panelY.
     */
    private int visibleRows = 4;
    /**
     * Pixels per row, shared by captions, icons, digits and the cursor.
     */
    private int rowHeight = 25;
    /**
     * Glyph height is the sheet height divided by this.
     */
    private int digitRows = 5;
    /**
     * Cursor position inside the visible window, kept between 0 and visibleRows - 1.
     */
    private int scrollIndex;
    /**
     * Label shown in the first visible row; the highlighted label is topRow + scrollIndex.
     */
    private int topRow;

    public BattleMenu2(Image backgroundImage, Image scrollImage, PlayerStats battle, int[] result, int panelX, int panelY) {
        this.backgroundImage = backgroundImage;
        this.battle = battle;
        this.values = result;
        this.values[0] = 1; // 1 = cancelled, 2 = entry selected
        this.scrollImage = scrollImage;
        this.panelX = panelX;
        this.panelY = panelY;
        String[] imagePaths = {"/res/part/9G", "/res/part/9GT", "/res/part/0", "/res/part/2"};
        ImageCache2.loadImages(imagePaths);
        // The panel leaves an 11-pixel margin in width, and its vertical centre follows panelY.
        window = new SlidingPanel(ImageCache2.getImage(imagePaths[0]), ImageCache2.getImage(imagePaths[1]), 3, GameCanvas.screenWidth - 11);
        window.centerY = panelY;
        buttons = new FontHolder[2];

        for (int i = 0; i < buttons.length; i++) {
            // Both buttons share one row 65 pixels below screen centre, each 28 pixels in from its
            // own side.
            buttons[i] = new FontHolder(i == 0 ? 24 : 7, i == 0 ? 28 : GameCanvas.screenWidth - 28, GameCanvas.screenHeight / 2 + 65);
        }
        
        // set font
        String fontPath = "/res/part/num";
        ImageCache2.loadImage(fontPath);
        digitFont = ImageCache2.getImage(fontPath);
               
        int totalLabels = 0;
        
        // fill labels
        // first count
        for (int i = 0; i < this.battle.getItems().length; i++) {
            if (this.battle.getItems()[i] != null){
                totalLabels++;
            }
        }

        this.labels = new String[totalLabels + 1];
        for (int i = 0; i < this.labels.length; i++) {
            if (i == 0) {
                this.labels[i] = this.battle.getName(); // first one is player
                continue;
            }
            // Fills from the start of the item array, so row k always shows item k - 1.
            this.labels[i] = this.battle.getItems()[i - 1].getName(); // the rest are partners
        }

        // decorations
        String selectedIconFile = "/res/battle/buf/6";
        ImageCache2.loadImage(selectedIconFile);
        this.selectedIcon = ImageCache2.getImage(selectedIconFile);
        String disabledIconFile = "/res/battle/buf/si";
        ImageCache2.loadImage(disabledIconFile);
        this.disabledIcon = ImageCache2.getImage(disabledIconFile);
    }

    /**
     * Row i's top is panelY - (visibleRows / 2) * rowHeight + i * rowHeight. With 4 rows of 25
     * pixels, the first row sits 50 pixels above panelY, and the cursor at scrollIndex 2 is drawn
     * at panelY + 8.
     */
    public final void render(Graphics arg0) {
        window.drawAnimated(arg0, 120, 120);
        // After the panel is drawn, the clip is set to the full screen so the rest of the frame is
        // not cut by any clip left behind.
        arg0.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // scrollbar
        if (labels.length > visibleRows) {
            // The scrollbar appears only when labels outnumber the visible rows, so the last index
            // given to scaleValue is at least 4.
            int barX = GameCanvas.screenWidth - 18;
            int barY = panelY - rowHeight - 10;
            arg0.setColor(10374455);
            // A 4-pixel-wide, 80-pixel track with a 2-pixel inner stripe; the thumb is offset down
            // it by TextLayout.scaleValue of the selected index against the last index, with 72 as
            // the span.
            arg0.fillRect(barX, barY, 4, 80);
            arg0.setColor(5970954);
            arg0.fillRect(barX + 1, barY, 2, 80);
            arg0.drawImage(scrollImage, barX + 2, barY + TextLayout.scaleValue(getSelectedIndex(), labels.length - 1, 72), 3);
        }

        // draw selection cursor
        GameState.drawAnimated(backgroundImage, arg0, GameCanvas.screenWidth - panelX + 65, panelY + 8 - ((visibleRows / 2) * rowHeight) + scrollIndex * rowHeight);

        // now rendering
        for (int i = 0; i < visibleRows; i++) {
            // index
            int index = topRow + i;
            // no labels
            if (labels.length == 0) {
                continue;
            }

            // beyond visible range
            if (index >= labels.length) {
                // Rows past the end stay blank; for example, 3 labels leave the fourth row empty.
                continue;
            }

            if (labels[index] != null) {
                // colors
                if (index > 0 && battle.getItems()[index - 1].getFocus() == 1) {
                    // A focused item gets this color first and a fallen item (HP 0 or below) the
                    // next; the player row always uses the default.
                    arg0.setColor(16711680);
                } else if (index > 0 && battle.getItems()[index - 1].getHp() <= 0) {
                    arg0.setColor(5658198);
                } else {
                    arg0.setColor(7407367);
                }

                // The caption is anchored top-left at x 20.
                arg0.drawString(labels[index], 20, (panelY - ((visibleRows / 2) * rowHeight)) + (i * rowHeight), 20);

                // status
                if (index > 0) {
                    // The icon follows the same priority as the color, so focus 1 wins over a
                    // fallen state.
                    if (battle.getItems()[index - 1].getFocus() == 1) {
                        arg0.drawImage(selectedIcon, panelX - 30, panelY - ((visibleRows / 2) * rowHeight) + (i * rowHeight), 20);
                    } else if (battle.getItems()[index - 1].getHp() <= 0) {
                        arg0.drawImage(disabledIcon, panelX - 30, panelY - ((visibleRows / 2) * rowHeight) + (i * rowHeight), 20);
                    }
                }

                // hp and mp as num font
                String curHp = "";

                // Pass 0 builds current/max HP and pass 1 current/max MP as strings such as
                // 35/120, both drawn with the digit sheet.
                for (int j = 0; j < 2; j++) {
                    if (j == 0) {
                        if (index == 0) { // about player
                            curHp = new StringBuffer().append(battle.getHp()).append("/").append(battle.getMaxHp()).toString();
                        } else // about partner
                        {
                            int hp = battle.getItems()[index - 1].getHp();
                            // Partner HP below zero is shown as 0; player HP and all MP values are
                            // shown as stored.
                            if (hp <= 0) {
                                hp = 0;
                            }
                            curHp = new StringBuffer().append(hp).append("/").append(battle.getItems()[index - 1].getMaxHp()).toString();
                        }
                    } else if (j == 1) {
                        if (index == 0) { // about player
                            curHp = new StringBuffer().append(battle.getMp()).append("/").append(battle.getMaxMp()).toString();
                        } else // about partner
                        {
                            curHp = new StringBuffer().append(battle.getItems()[index - 1].getMp()).append("/").append(battle.getItems()[index - 1].getMaxMp()).toString();
                        }
                    }

                    // draw
                    int spaceW = 4;
                    // The MP line uses 2 pixels of spacing instead of 4.
                    if (j == 1) {
                        spaceW = 2;
                    }
                    TextLayout.drawGlyphs(arg0, digitFont, panelX - 10, panelY - ((visibleRows / 2) * rowHeight) + (i * rowHeight) + (j * digitFont.getHeight() / digitRows), digitFont.getWidth() / digitChars.length, digitFont.getHeight() / digitRows, spaceW, digitChars, String.valueOf(curHp));
                }
            }
        }

        // Buttons are drawn last so they sit above the list.
        paintButtons(arg0);
    }

    /**
     * Each button draws its part image and then its font image, both centred, with the font 2
     * pixels higher.
     */
    private void paintButtons(Graphics arg0) {
        TextLayout.resetClip(arg0);

        for (int i = 0; i < buttons.length; i++) {
            FontHolder btn = buttons[i];
            arg0.drawImage(btn.partImage, btn.offsetX, btn.offsetY, 3);
            arg0.drawImage(btn.font, btn.offsetX, btn.offsetY - 2, 3);
        }
    }

    /**
     * Turns topRow + scrollIndex into a label index. One past the end wraps back by labels.length,
     * and anything below zero becomes 0. Example: 6 labels, topRow 2 and scrollIndex 3 give 5.
     */
    private int getSelectedIndex() {
        // usefulVar is actual row
        int usefulVar = topRow + scrollIndex + 1;

        if (usefulVar > labels.length) {
            usefulVar -= labels.length;
        }

        if (usefulVar - 1 < 0) {
            usefulVar = 1;
        }
        return usefulVar - 1;
    }

    public final void onKeyPressed(int arg0) {
        switch (arg0) {
            case 2:
            case 65536: {
                if (labels != null) {
                    // Moving up lowers the cursor; at the top of the window it scrolls the list
                    // back one row instead, stopping at row 0.
                    scrollIndex--;

                    if (scrollIndex < 0) {
                        scrollIndex = 0;
                        topRow--;
                        if (topRow < 0) {
                            topRow = 0;
                        }
                    }
                }
                break;
            }
            case 128:
            case 131072: {
                if (labels != null) {
                    // Moving down keeps the cursor below both labels.length and visibleRows. Past
                    // the window bottom the list scrolls, with topRow capped so the last label
                    // stays in the last row. Example: 6 labels, cursor 3, topRow 2; another press
                    // leaves both unchanged.
                    scrollIndex++;

                    if (scrollIndex > labels.length - 1) {
                        scrollIndex = (short)(labels.length - 1);
                    }

                    if (scrollIndex > visibleRows - 1) {
                        scrollIndex = (short)(visibleRows - 1);
                        topRow++;

                        if (topRow > labels.length - 1 - scrollIndex) {
                            topRow = (byte)(labels.length - 1 - scrollIndex);

                            if (labels.length == 0) {
                                topRow = 0;
                            }
                        }
                    }

                    if (scrollIndex < 0) {
                        scrollIndex = 0;
                    }
                }
                break;
            }
            case 16:
            case 4096:
            case 32768:
                // Confirm codes store outcome 2 and the label index (0 for the player, k for item
                // k - 1) before the scene call.
                values[0] = 2;
                values[1] = getSelectedIndex();
                SceneManager.pushScene(null);
                break;
            case 8192:
                // Code 8192 stores only the cancelled code and leaves slot 1 as it was.
                values[0] = 1;
                SceneManager.pushScene(null);
                break;
        // other keys do nothing
        }
    }
}
