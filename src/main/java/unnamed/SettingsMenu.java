/*
 * Runs an in-game menu as a small state machine on the inherited state field. State 0 shows four
 * entries beside status rows taken from the battle object and a play-time clock. Confirming an
 * entry opens the music on/off dialog (state 3), swaps in a SaveScreen, opens a two-row toggle
 * page (state 2) or closes the menu. onKeyPressed changes state and selections, tick drops the
 * scene once the header panel has shut, and drawOverlay paints the current state's page and then
 * the cursor at labelX and labelY. The toggle page writes bit 0 of the party's weight field, and
 * the music dialog pauses or resumes MusicPlayer directly.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.SceneManager;
import javax.microedition.lcdui.Graphics;

public final class SettingsMenu extends SkillPanel {
    private String[] bfontPaths = {"/res/bfont/0", "/res/bfont/6", "/res/bfont/3", "/res/bfont/2", "/res/bfont/33", "/res/bfont/10"};
    private String[] numPaths = {"/res/part/num"};
    /**
     * Row cursor on the state 2 page: 0 is the on/off row and 1 is the reset row. The constructor
     * seeds it from whether music is playing, and entering state 2 sets it to 0.
     */
    private byte toggleState;
    private String[] toggleLabels = {"开启", "关闭"};
    private String[] infoTexts;
    private HudPanel helpPanel;
    private String[] menuLabels = {"新手帮助设置", "新手帮助重置", "重置"};
    /**
     * Which of the two toggleLabels is chosen on the state 2 on/off row; on confirm, 0 clears bit
     * 0 of the party weight and 1 sets it.
     */
    private byte toggleSelected;
    private byte subSelected;
    /**
     * Music choice in state 3: 0 is the first label, which resumes music, and 1 is the second,
     * which pauses it.
     */
    private byte dialogSelected;
    public SettingsMenu(PlayerStats battle) {
        this.battle = battle;
        this.colCount = 6;
        this.panelHeight = (lineHeight + 2) * 8;
        this.minX = marginX + 10;
        // maxX is used as the top y of the first status row in drawOverlay: half the space left
        // beside an 8-row panel, plus 16.
        this.maxX = (screenHeight - panelHeight >> 1) + 16;
        this.visibleCount = 3;
        this.labels = new String[]{"/res/rfont/19", "/res/rfont/18", "/res/rfont/40", "/res/rfont/7"};
        this.contentWidth = screenWidth - (marginX * 3);
        this.header = new SlidingPanel(ImageCache2.getImage(iconPaths[0]), ImageCache2.getImage(iconPaths[1]), marginX, contentWidth);
        // Status strings are built once here, so the rows show the values from when the menu
        // opened.
        this.infoTexts = new String[]{
            String.valueOf(this.battle.getLevel()), 
            String.valueOf(this.battle.totalGain),
            String.valueOf(this.battle.getExp()), 
            this.battle.getParty().effectCount() + "/" + GameState2.lineHeight
        };
        if (MusicPlayer.isPlaying()) toggleState = 0;
        else toggleState = 1;
        // A clear bit 0 selects the first label and a set bit selects the second, matching how
        // confirm in state 2 writes the bit back.
        if ((this.battle.getParty().weight & 0x01) == 0) {
            toggleSelected = 0;
        } else {
            toggleSelected = 1;
        }
    }
    public final void load() {
        this.background = ImageCache2.getImage("/res/rfont/5");
        ImageCache2.loadImages(bfontPaths);
        ImageCache2.loadImages(numPaths);
        ImageCache2.loadImages(labels);
    }
    final void drawOverlay(Graphics g) {
        switch (state) {
            case 0:
                // Each row sits lineHeight + 3 below the last, starting at maxX; row numbers past
                // 5 fall to default and draw nothing.
                for (int i = 0; i < colCount; i++) {
                    switch (i + rowCount) {
                        case 0:
                            g.setColor(255);
                            this.drawLabel(g, ImageCache2.getImage(bfontPaths[(i + rowCount)]), this.battle.getName(), minX, maxX + (i * (lineHeight + 3)), this.gap << 1, 0);
                            break;
                        case 5:
                            String[] dt = null;
                            g.drawImage(ImageCache2.getImage(bfontPaths[(i + rowCount)]), minX, (i * (this.lineHeight + 3)) + maxX, 0);
                            // Play time in seconds is startTime plus the time since pauseTime,
                            // divided by 1000. For example, 3725 s gives hours 1 and minutes 125 /
                            // 60 = 2, padded to "01" and "02".
                            GameState2.endTime = System.currentTimeMillis() - GameState2.pauseTime;
                            long time = (GameState2.startTime + GameState2.endTime) / 1000;
                            long minutes, hours;
                            minutes = (time % 3600) / 60;
                            hours = (time / 3600);
                            String minuteStr = String.valueOf(minutes);
                            String hoursStr = String.valueOf(hours);
                            if (minuteStr.length() == 1) minuteStr = "0" + minuteStr;
                            if (hoursStr.length() == 1) hoursStr = "0" + hoursStr;
                            dt = new String[]{hoursStr, minuteStr};
                            // The full-width colon sits just left of centre, between the hour
                            // digits drawn from centre - 10 and the minute digits drawn from
                            // centre + 18.
                            g.drawString("：", (this.screenWidth >> 1) - 8, (this.maxX + (i * (this.lineHeight + 3))) + 1, 0);
                            TextLayout.drawDigits(g, ImageCache2.getImage(this.numPaths[0]), (this.screenWidth >> 1) - 10, (this.maxX + (i * (this.lineHeight + 3))) + 3, 8, 11, 2, dt[0]);
                            TextLayout.drawDigits(g, ImageCache2.getImage(this.numPaths[0]), (this.screenWidth >> 1) + 18, (this.maxX + (i * (this.lineHeight + 3))) + 3, 8, 11, 2, dt[1]);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            // Rows 1 to 4 take infoTexts[row - 1]. Row 4 starts its value at 3
                            // gaps instead of 4, so a gap of 5 gives 15 rather than 20.
                            if (i + rowCount == 4) {
                                this.drawSkillSlot(g, ImageCache2.getImage(bfontPaths[(i + rowCount)]), ImageCache2.getImage(numPaths[0]), this.infoTexts[(i + rowCount) - 1],
                                         minX, maxX + (i * (lineHeight + 3)), 2, (-this.gap) + (this.gap << 2), null);
                                break;
                            }
                            this.drawSkillSlot(g, ImageCache2.getImage(bfontPaths[(i + rowCount)]), ImageCache2.getImage(numPaths[0]), this.infoTexts[(i + rowCount) - 1],
                                     minX, maxX + (i * (lineHeight + 3)), 2, this.gap << 2, null);
                        default:
                            break;
                    }
                }
                break;
            case 1:
                break;
            case 2:
                g.drawString(this.menuLabels[0], screenWidth >> 1, header.slideY + (lineHeight + 2), 17);
                // In both branches the chosen toggle label is drawn in colour 255 and the other in
                // 8464399, which then stays set for menuLabels[2] and menuLabels[1].
                if (this.toggleState == 0) {
                    g.setColor(255);
                    if(this.toggleSelected == 0) {
                        g.drawString(this.toggleLabels[0], (screenWidth >> 1) - (this.gap << 2), header.slideY + (2 * (lineHeight + 4)), 0);
                        g.setColor(8464399);
                        g.drawString(this.toggleLabels[1], (screenWidth >> 1) + (this.gap << 1), header.slideY + (2 * (lineHeight + 4)), 0);
                    } else {
                        g.drawString(this.toggleLabels[1], (screenWidth >> 1) + (this.gap << 1), header.slideY + (2 * (lineHeight + 4)), 0);
                        g.setColor(8464399);
                        g.drawString(this.toggleLabels[0], (screenWidth >> 1) - (this.gap << 2), header.slideY + (2 * (lineHeight + 4)), 0);
                    }
                    g.drawString(this.menuLabels[2], screenWidth >> 1, header.slideY + (5 * (lineHeight + 3)), 17);
                } else {
                    if(this.toggleSelected == 0) {
                        g.setColor(255);
                        g.drawString(this.toggleLabels[0], (screenWidth >> 1) - (this.gap << 2), header.slideY + (2 * (lineHeight + 4)), 0);
                        g.setColor(8464399);
                        g.drawString(this.toggleLabels[1], (screenWidth >> 1) + (this.gap << 1), header.slideY + (2 * (lineHeight + 4)), 0);
                    } else {    
                        g.setColor(255);
                        g.drawString(this.toggleLabels[1], (screenWidth >> 1) + (this.gap << 1), header.slideY + (2 * (lineHeight + 4)), 0);
                        g.setColor(8464399);
                        g.drawString(this.toggleLabels[0], (screenWidth >> 1) - (this.gap << 2), header.slideY + (2 * (lineHeight + 4)), 0);
                    }
                    g.drawString(this.menuLabels[2], screenWidth >> 1, header.slideY + (5 * (lineHeight + 3)), 17);
                }
                g.setColor(8464399);
                g.drawString(this.menuLabels[1], screenWidth >> 1, header.slideY + (4 * (lineHeight + 2)), 17);
                // Cursor y moves three rows of lineHeight + 2 per toggleState: row 0 is 3 rows
                // below slideY and row 1 is 6 rows below. On row 0, x follows the chosen label; on
                // row 1 it is centre + 15.
                labelY = header.slideY + (3 * (lineHeight + 2)) + (toggleState * 3 * (lineHeight + 2));
                if (toggleState == 0) {
                    if (toggleSelected == 0) 
                        labelX = (screenWidth >> 1) - (this.gap << 2) + 5;
                    else labelX = (screenWidth >> 1) + (this.gap << 2) + 5;
                } else labelX = (screenWidth >> 1) + 10 + 5;
                break;
            case 3:
                // Anchors 24 (TOP|RIGHT) and 20 (TOP|LEFT) place the two label images on either
                // side of the centre line.
                g.drawImage(ImageCache2.getImage(labels[0]), screenWidth >> 1, header.slideY + 20, 24);
                g.drawImage(ImageCache2.getImage(labels[2]), screenWidth >> 1, header.slideY + 20, 20);
                // Only the current choice's text is drawn beside the outlined music label.
                if (dialogSelected == 0) {
                    g.drawString(toggleLabels[0], (screenWidth >> 1) + 16, (screenHeight >> 1) - lineHeight, 20);
                } else if(this.dialogSelected == 1) {
                     g.drawString(toggleLabels[1], (screenWidth >> 1) + 16, (screenHeight >> 1) - lineHeight, 20);
                }
                TextLayout.drawOutlined(g, "音乐", (GameCanvas.screenWidth >> 1) - (this.gap * 3), (GameCanvas.screenHeight >> 1) - lineHeight, 17, 16777215, 8464399);
                ImageCache2.drawFrame(g, ImageCache2.getImage("/res/battle/dl0"), (screenWidth >> 1) + 16, (screenHeight >> 1) - lineHeight, 0, 1, 24, 1);
                ImageCache2.drawFrame(g, ImageCache2.getImage("/res/battle/dl0"), (screenWidth >> 1) + 16 + (this.gap << 1), (screenHeight >> 1) - lineHeight, 0, 1, 20, 0);
                // Restores the full-screen clip before drawCursor runs after the switch.
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                break;
        }
        // State 1 draws nothing and takes no keys, so its cursor is skipped too.
        if(this.state != 1) {
            drawCursor(g, this.labelX, this.labelY);
        }
    }
    public final void tick() {
        switch (state) {
            case 0:
                // Closing takes two steps: a back key or the last entry sets header.opening to
                // false, and once openAmount reaches 0 the scene is dropped and all cached images
                // are cleared.
                if (!this.header.opening && this.header.openAmount <= 0) {
                    SceneManager.changeScene(null);
                    ImageCache2.clearImages();
                }
                // In state 0 the cursor follows selectX and selectY; states 2 and 3 set labelX and
                // labelY in drawOverlay and onKeyPressed instead.
                this.labelX = this.selectX;
                this.labelY = this.selectY;
                break;
            case 1:
                break;
            case 3:
                break;
            case 4:
                // State 4 waits for topBar to close and then shows the music dialog.
                if(this.topBar.openAmount <= 0 && !this.topBar.opening) this.state = 3;
                break;
        }
    }

    public final void onKeyPressed(int keyCode) {
        switch (state) {
            case 0:
                switch(keyCode) {
                    case 8: case 262144:
                        // selectedIndex stays between 0 and visibleCount (3), which covers four
                        // entries.
                        if (this.selectedIndex <= 0) break;
                        this.selectedIndex--;
                        break;
                    case 32: case 524288:
                        if (this.selectedIndex >= this.visibleCount) break;
                        this.selectedIndex++;
                        break;
                    case 16: case 4096: case 32768:
                    this.blinkTimer = 12;
                    // The entry index becomes the new state and is then remapped: 0 to the music
                    // dialog, 1 to a SaveScreen, 2 stays as the toggle page, and 3 goes back to 0
                    // with the header closing.
                    this.state = this.selectedIndex;
                    if (this.state == 0) {
                        this.state = 3;
                        ImageCache2.loadImage("/res/battle/dl0");
                        labelY = (GameCanvas.screenHeight >> 1) - lineHeight + 10;
                        // The dialog opens on the choice that matches the current music state,
                        // with labelX at that choice's x.
                        if(MusicPlayer.isPlaying()) {
                            this.dialogSelected = 0;
                            labelX = screenWidth >> 1;
                        } else {
                            this.dialogSelected = 1;
                            labelX = (screenWidth >> 1) + 30 + (this.gap << 1);
                        }
                        // This break matters: state is now 3, which the check below would treat as
                        // the close entry.
                        break;
                    }
                    if (this.state == 1) {
                        SceneManager.replaceLayer(new SaveScreen(this.battle, 1));
                        // battle is dropped after being handed to the SaveScreen.
                        this.battle = null;
                        break;
                    }
                    if (this.state == 2) {
                        if(this.helpPanel == null) this.helpPanel = new HudPanel();
                        toggleState = 0;
                        break;
                    }
                    if (this.state == 3) {
                        this.state = 0;
                        header.opening = false;
                    }
                    break;
                    case 8192: 
                        header.opening = false;
                        break;
                }
                break;
            case 1:
                break;
            case 2:
                switch(keyCode) {
                        case 2: case 65536:
                            if (this.toggleState == 1) {
                                this.toggleState--;
                            }
                            break;
                        case 128: case 131072:
                            if (this.toggleState == 0) {
                                this.toggleState++;
                            }
                            break;
                        case 16: case 4096: case 32768:
                            // Row 0 writes toggleSelected to bit 0 of weight; 65534 clears only
                            // that bit and keeps the others. Row 1 zeroes the whole field, which
                            // clears bit 0 too.
                            if (this.toggleState == 0) {
                                if(this.toggleSelected == 0) this.battle.getParty().weight &= 65534;
                                else this.battle.getParty().weight |= 1;
                            } else {
                                Unit party = this.battle.getParty();
                                short s = party.weight;
                                party.weight = (short)0;
                            }
                            // Confirm and back (8192) both return to state 0 and drop helpPanel;
                            // only confirm writes weight.
                            this.state = 0;
                            this.helpPanel = null;
                            break;
                        case 8192:
                            this.state = 0;
                            this.helpPanel = null;
                            break;
                        case 8: case 262144:
                            // Keys 8 and 32 switch toggleSelected only while row 0 is current.
                            if (this.toggleState == 0) {
                                if(this.toggleSelected == 1) {
                                    this.toggleSelected = 0;
                                }
                            }
                            break;
                        case 32: case 524288:
                            if (this.toggleState == 0) {
                                if(this.toggleSelected == 0) {
                                    this.toggleSelected = 1;
                                }
                            }
                            break;
                }
                break;
            case 3:
                switch(keyCode) {
                    case 2: case 65536:
                        // Keys 2/65536 move the cursor back onto the current choice without
                        // changing it.
                        this.subSelected = 0;
                        labelY = (GameCanvas.screenHeight >> 1) - lineHeight + 10;
                        if (dialogSelected == 0) {
                            labelX = screenWidth >> 1;
                        } else {
                            labelX = (screenWidth >> 1) + 30 + (this.gap << 1);
                        }
                        break;
                    // Moving to either choice applies it at once: 32 pauses music and 8 resumes
                    // it.
                    case 32: case 524288:
                        labelX = (screenWidth >> 1) + 30 + (this.gap << 1);
                        this.dialogSelected = 1;
                        MusicPlayer.pause();
                        break;
                    case 8: case 262144:
                        labelX = screenWidth >> 1;
                        this.dialogSelected = 0;
                        MusicPlayer.resume();
                        break; 
                    // Back returns to state 0 and keeps whatever music state was last applied.
                    case 8192:
                        this.state = 0;
                        break;
                    case 16: case 4096: case 32768:
                        // Confirm re-applies the choice, resuming only if music is not playing and
                        // pausing only if it is, and stays in state 3.
                        GameCanvas.setRepeatKeys(keyCode);
                        if ((dialogSelected == 0)) {
                            if(!MusicPlayer.isPlaying()) MusicPlayer.resume();
                        } else if ((dialogSelected == 1)) {
                            if(MusicPlayer.isPlaying()) MusicPlayer.pause();
                        } 
                        break;
                    }
                break;
        }
    }
    
    /**
     * Releases are ignored; all input is handled on press.
     */
    public final void onKeyReleased(int n) {
    }
}
