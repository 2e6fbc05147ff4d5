/*
 * Runs the spirit fusion screen. From a four-entry menu the player picks a primary and a secondary
 * spirit from the party, injects up to five fusion stones from the bag, starts the fusion, or
 * exits, which returns unused stones. onKeyPressed changes three shared fields: state (which
 * screen has input), popupMode (which popup sits on top) and stage (the animation step). tick
 * advances closing panels, the orbit and glow animation, and at stage 6 rolls success once,
 * rewrites the primary spirit and removes the secondary from the party. The draw methods only
 * paint from those same fields, and reset restores the per-fusion fields after a result is
 * dismissed.
 */
package unnamed;

import java.util.Vector;

import engineModule.GameCanvas;
import engineModule.SceneManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * state picks the screen: 0 is the main menu, 1 the spirit list, 2 the stone list, 3 the fusion
 * animation, and 10 is held while a confirmation or result popup owns input. The key handler deals
 * with popupMode first, so the state switch only sees keys when no popup is shown.
 */
public final class FusionPanel extends SkillPanel {
    // 精灵融合面板：覆盖列表、选择流程、融合动画和结果提示。
    private PlayerStats game;
    /**
     * Created on the first tick of stage 1 and dropped by reset. Stage 1 ends when its particle
     * list becomes empty, and it is painted only while stage is 1.
     */
    private ParticleSystem particles;//粒子效果类
    private String[] bigFontPaths;
    private String[] iconPaths4;//融合时的界面图标图
    private String[] elementPaths;
    private String[] itemPaths;
    private String magicPath;            //精灵融合界面的光环
    private String[] smallFontPaths;
    private String[] selectPromptTexts;            // 选择提示文本。
    private String[] resultTexts;
    private String[] confirmTexts;
    private String[] menuTexts;            // 完整中文文本：精灵融合菜单。
    private String[] fusionResultTexts;               /*融合结果提示*/
    private String title;
    private String subtitle;
    private String circlePath;
    private Image frontImage;  //前景融合精灵资源
    private Image backImage;     //背景融合精灵资源
    private Image glowImage; //精灵融合界面的光环
    private byte selectStep;                           //选择步骤：0 选主精灵，1 选副精灵，2 已选完
    private byte savedState;
    /**
     * primaryType and secondaryType are the item codes a stone must have, compared against
     * getCount() of the bag item. The matching counts record how many of each sit in the slots,
     * and they feed both the success chance and the refund on exit.
     */
    private byte primaryType;
    private byte primaryCount;
    private byte secondaryType;
    private byte secondaryCount;
    /**
     * Third code passed to indicesNear when the stone list is built, together with both stone
     * codes.
     */
    private byte listFilterType;
    private int[] slotUsed;                // 已注入融合石的槽位类型。
    private int[] slotOffset;                 // 槽位图标在图标图中的帧序号。
    /**
     * Cursor position for the highlighted list row. It is computed while the list is drawn and
     * copied into labelX/labelY by the next tick, so the cursor trails the list by one frame.
     */
    private int cursorX4;
    private int cursorY4;
    /**
     * Size argument passed to bottomBar.drawAnimated for the current popup, and set by whichever
     * code opens it. Fusion results use (lineHeight + 3) * 3 and short messages use (lineHeight +
     * 2) * 4.
     */
    private int popupWidth;
    private Vector listIds;                     // 物品ID的字符串Vector。
    /**
     * listScroll is the listIds index of the first shown row and listCursor is the row within the
     * visible window, so listCursor + listScroll is the absolute entry. listSize is the number of
     * entries in listIds.
     */
    private byte listScroll;
    private int listCursor;
    private int listSize;
    /**
     * At most 6, clamped down to listSize. It is 0 when indicesNear returns null, which makes
     * every loop over the list do nothing.
     */
    private byte listVisibleRows;
    private int selectedIndex3;
    private int centerX;
    /**
     * Window of ItemData mirroring listIds[listScroll] to listIds[listScroll + listVisibleRows -
     * 1]. Each scroll adds one entry at one end and removes one at the other, so the window's size
     * stays listVisibleRows.
     */
    private Vector listEntries;
    /**
     * Gauge drawn during stage 4 and created on the first draw of that stage. It is set to null
     * after the roll, so the next fusion starts with a fresh gauge.
     */
    private GaugeBar spriteAnim;
    /**
     * Cycles 0, 1, 2, 3 once per tick and chooses which quarter of glowImage each glow shows.
     */
    private byte frameCounter;
    private byte glowOffset;
    /**
     * Stays 0 until stage 2 sets it to the front sprite's height, and the back glow is not drawn
     * while it is 0. The back glow is placed this far above the front glow.
     */
    private int glowHeight;
    /**
     * Size of the window through which one glow frame is shown, starting 25 pixels left of
     * centerX.
     */
    private byte clipWidth;
    private byte clipHeight;
    /**
     * Runs from 0 to 7 during a fusion: 0 orbit, 1 particles, 2 pause, 3 sprite closes, 4 gauge, 5
     * sprite reopens, 6 roll and result popup, 7 result display. tick advances every step except 4
     * to 5, which the draw path makes.
     */
    private byte stage;                           //动画状态。
    /**
     * Grows by one per tick in stage 3 until it reaches half the front sprite's height, then
     * shrinks back to 0 in stage 5. It pushes the two glows apart and narrows the clip window the
     * sprite is shown through.
     */
    private int slideOffset;
    private String frontPath;
    private String backPath;
    /**
     * Subtracted from the front sprite's x and from both circles' x. After a success it grows by 4
     * per tick up to a quarter of the screen width, moving the fused sprite aside so the result
     * text has room.
     */
    private byte popupSlide;
    /**
     * Counts ticks in stage 2; see the post-increment test in tick.
     */
    private byte stageTimer;
    /**
     * Set when a spirit is picked, so keys are ignored while the spirit list closes. tick clears
     * it once topBar has fully closed.
     */
    private boolean inputLocked;
    private byte popupChoice;                                 //确定。取消
    private byte slot1 = -1;                       // 第1个融合精灵原始下标。
    private byte slot2 = -1;                           //第2个融合精灵原始下标。
    /**
     * 0 no popup, 1 one-line message, 2 two-line message, 3 stone confirmation, 4 success notice,
     * 5 failure notice, 6 waiting for a key after the success display.
     */
    private byte popupMode;
    /**
     * Becomes true once both spirits are chosen. The next time the spirit list is opened with a
     * fresh topBar, the picks are cleared and selection starts over.
     */
    private boolean slotsChanged;
    /**
     * The primary's Character.speed stat, captured when it is picked. Together with the
     * candidate's value it rules out some secondary spirits.
     */
    private byte slot1Element;
    /**
     * Set to 3 when a picked spirit's Character.cycle stat is 3. The fuse menu entry then refuses
     * with resultTexts[5].
     */
    private byte slot1Special;
    /**
     * Makes the success roll and all its stat changes run only once per fusion. It is cleared
     * after the roll and restored by reset.
     */
    private boolean fuseReady;
    private boolean fuseSucceeded;
    /**
     * Counts ticks after the fused sprite has slid aside. The name shows once it passes 1, the
     * rank name past 10, the coins-grade text past 20, and past 30 the screen waits for a key.
     */
    private byte resultTimer;
    private String[] messageFontPaths;
    /**
     * Center the two sprites orbit around: mid-screen horizontally, 5 pixels above the vertical
     * middle.
     */
    private int centerPosX;
    private int centerPosY;
    private int frontX;                  //前精灵X
    private int frontY;                // 前精灵Y
    private int backX;               //后精灵X
    private int backY;               //后精灵Y
    private int[] orbitAngles; // 角度列表。
    /**
     * Index into orbitAngles. It is advanced one step per tick and wraps from 5 to 0, so the pair
     * jumps 60 degrees on each tick.
     */
    private int orbitIndex;
    private int orbitRadius; // 半径

    /**
     * Builds the resource path tables and the starting layout from the screen size. The sprites
     * start at a quarter and three quarters of the width, and the orbit radius starts at a quarter
     * of the width. host supplies the party and the bag for every later lookup.
     */
    public FusionPanel(PlayerStats host) {
        bigFontPaths = new String[]{"/res/bfont/0", "/res/bfont/6", "/res/bfont/9"};
        iconPaths4 = new String[]{"/res/item/icon", "/res/part/ib"};
        elementPaths = new String[]{"/res/part/wu", "/res/part/light", "/res/part/dark",
                "/res/part/fire", "/res/part/thunder", "/res/part/ice", "/res/part/water"};
        itemPaths = new String[]{"/res/item/f", "/res/item/u", "/res/item/u"};
        magicPath = "/res/part/magicZ";
        smallFontPaths = new String[]{"/res/rfont/24", "/res/rfont/7"};
        selectPromptTexts = new String[]{"选择你想融合的主精灵",
                "选择你想融合的副精灵", "选择融合之石！"};
        resultTexts = new String[]{"你已选过此精灵！", "这个精灵不能", "作为副精灵融合。",
                "请选择精灵！", "请注入融合石！", "王位精灵不能融合！"};
        confirmTexts = new String[]{"确认加入", "不能再注入宝石"};
        menuTexts = new String[]{"融合精灵！", "选择需要融合的精灵", "注入融合石", "退出融合界面！"};
        fusionResultTexts = new String[]{"融合成功,", "按任意键返回！", "融合失败"};
        circlePath = "/res/part/fp1";
        primaryType = 26;
        secondaryType = 25;
        listFilterType = 34;
        slotUsed = new int[5];
        slotOffset = new int[5];
        centerX = screenWidth >> 1;
        glowOffset = 12;
        clipWidth = 51;
        clipHeight = 17;
        fuseReady = true;
        messageFontPaths = new String[]{"/res/bfont/0", "/res/bfont/32", "/res/bfont/6"};
        centerPosX = GameCanvas.screenWidth >> 1;
        centerPosY = (GameCanvas.screenHeight >> 1) - 5;
        frontX = GameCanvas.screenWidth >> 2;
        frontY = (GameCanvas.screenHeight >> 1) - 5;
        backX = GameCanvas.screenWidth - (GameCanvas.screenWidth >> 2);
        backY = (GameCanvas.screenHeight >> 1) - 5;
        orbitAngles = new int[]{330, 30, 90, 150, 210, 270};
        orbitRadius = GameCanvas.screenWidth >> 2;
        game = host;
        colCount = 5;
        // The list panel is eight rows tall, each row lineHeight + 2 pixels.
        panelHeight = 8 * (lineHeight + 2);
        minX = marginX + 10;
        maxX = ((screenHeight - panelHeight) >> 1) + 16;
        visibleCount = 3;
        labels = new String[]{"/res/rfont/29", "/res/rfont/3", "/res/rfont/30", "/res/rfont/7"};
        contentWidth = screenWidth - marginX * 3;
        // The header panel uses the same two frame images as every other SlidingPanel opened here;
        // only width and offset differ between them.
        header = new SlidingPanel(ImageCache2.getImage(iconPaths[0]),
                ImageCache2.getImage(iconPaths[1]), marginX, contentWidth);
    }

    /**
     * background and glowImage are assigned only here, so drawing before load would reach a null
     * glowImage in the glow methods.
     */
    public final void load() {
        // 装载精灵融合面板用到的图片资源。
        background = ImageCache2.createImage("/res/rfont/29");
        ImageCache2.loadImages(labels);
        ImageCache2.loadImages(iconPaths4);
        ImageCache2.loadImages(elementPaths);
        ImageCache2.loadImages(itemPaths);
        ImageCache2.loadImages(partPaths);
        ImageCache2.loadImages(smallFontPaths);
        ImageCache2.loadImages(bigFontPaths);
        glowImage = ImageCache2.createImage(magicPath);
        ImageCache2.loadImages(messageFontPaths);
        ImageCache2.loadImage(circlePath);
    }

    /**
     * index is a bag position, parsed from one of the strings held in listIds.
     */
    private Coordinates getItem(int index) {
        // 按编号读取背包物品。
        return game.getParty().itemAt(index);
    }

    /**
     * index is a row in the visible window, not a position in listIds; add listScroll to get that.
     */
    private ItemData getListEntry(int index) {
        // 读取当前可见的列表条目。
        return (ItemData) listEntries.elementAt(index);
    }

    /**
     * Paints in layers: the title banner for the highlighted menu entry, then the circles and
     * sprites, then slots, lists and popups on top of them.
     */
    final void drawOverlay(Graphics graphics) {
        drawTitleScroll(graphics, menuTexts[selectedIndex]);
        drawFusionAnimation(graphics);
        drawMainLayer(graphics);
    }

    private void drawFusionAnimation(Graphics graphics) {
        // Both base circles follow the sprites' current positions, so they orbit with them in
        // state 3 and shift left by popupSlide afterwards.
        graphics.drawImage(ImageCache2.getImage(circlePath), this.frontX - this.popupSlide, this.frontY - 3, 3);
        graphics.drawImage(ImageCache2.getImage(circlePath), this.backX - this.popupSlide, this.backY - 3, 3);
        switch (stage) {
            case 0:
            case 1:
                drawOrbitCrests(graphics);
                break;
            case 2:
            case 3:
                drawFusionGlows(graphics);
                break;
            // The change from stage 4 to stage 5 happens here in the draw path, once the gauge
            // reports full; tick has no case for stage 4.
            case 4:
                drawFusionGlows(graphics);
                if (spriteAnim == null) {
                    spriteAnim = new GaugeBar(1);
                }
                TextLayout.resetClip(graphics);
                spriteAnim.draw(graphics, 0, GameCanvas.screenHeight >> 1);
                if (spriteAnim.isFull()) {
                    stage = 5;
                }
                break;
            case 5:
                drawFusionGlows(graphics);
                break;
            // In stages 6 and 7 only the front sprite, which is now the fused primary, is drawn.
            case 6:
                graphics.drawImage(frontImage, this.frontX - this.popupSlide, frontY, 3);
                break;
            case 7:
                graphics.drawImage(frontImage, this.frontX - this.popupSlide, frontY, 3);
                break;
            default:
                break;
        }
    }

    /**
     * A sprite is drawn only once its slot has been chosen, so the primary appears alone after the
     * first pick.
     */
    private void drawOrbitCrests(Graphics graphics) {
        // 先画位置靠后的精灵，再画靠前的精灵。
        if (frontY <= backY) {
            if (slot2 >= 0) {
                ImageCache2.drawFrame(graphics, backImage, backX, backY, 0, 1, 3, 1);
            }
            if (slot1 >= 0) {
                ImageCache2.drawFrame(graphics, frontImage, this.frontX - this.popupSlide, this.frontY, 0, 1, 3, 0);
            }
        } else {
            if (slot1 >= 0) {
                ImageCache2.drawFrame(graphics, frontImage, this.frontX - this.popupSlide, this.frontY, 0, 1, 3, 1);
            }
            if (slot2 >= 0) {
                ImageCache2.drawFrame(graphics, backImage, backX, backY, 0, 1, 3, 0);
            }
        }
        TextLayout.resetClip(graphics);
    }

    private void drawFusionGlows(Graphics graphics) {
        // Order matters: front glow, then the sprite through a shrinking clip window, then the
        // back glow, so both glows frame the sprite.
        drawFrontGlow(graphics);
        // The clip window closes symmetrically as slideOffset grows: its top moves down by
        // slideOffset and its height shrinks by twice that. With a 40 pixel sprite and glowOffset
        // 12, slideOffset 0 gives top centerY - 32 and height 50; slideOffset 20 gives top centerY
        // - 12 and height 10.
        graphics.setClip(centerX - frontImage.getWidth(),
                header.centerY - frontImage.getHeight() + glowOffset + slideOffset - 4, frontImage.getWidth() << 1,
                frontImage.getHeight() + 10 - (slideOffset << 1));
        graphics.drawImage(frontImage, this.frontX - this.popupSlide, frontY, 3);
        drawBackGlow(graphics);
    }

    private void drawMainLayer(Graphics graphics) {
        // Result text is revealed in steps as resultTimer rises in stage 7; slot1 has already been
        // shifted to the fused spirit's new position in the party.
        if (resultTimer > 1) {
            this.drawLabel(graphics, ImageCache2.getImage(messageFontPaths[0]), getSpirit(slot1).getName(), (screenWidth >> 1) - 20, header.slideY + 2 * (lineHeight + 3), 0, -3);
        }
        if (resultTimer > 10) {
            this.drawLabel(graphics, ImageCache2.getImage(messageFontPaths[1]), getSpirit(slot1).getRankName(), (screenWidth >> 1) - 20, header.slideY + 3 * (lineHeight + 3), 0, -2);
        }
        // Coins and grade are shown as one digit string, e.g. coins 2 and grade 3 give "2-3".
        if (resultTimer > 20) {
            this.drawSkillSlot(graphics, ImageCache2.getImage(messageFontPaths[2]), ImageCache2.getImage(partPaths[0]),
                    new StringBuffer(String.valueOf(getSpirit(slot1).getCoins())).append("-").append(getSpirit(slot1).getGrade()).toString(), (screenWidth >> 1) - 20,
                    header.slideY + 4 * (lineHeight + 3), 2, 16, null);
        }
        // The five stone slots are shown only on the menu and list screens, not during the fusion
        // or while a result popup is up.
        if (state < 3) {
            for (int a = 0; a < 5; a++) {

                // Slots sit screenWidth / 6 apart. With a width of 240 that is 40 pixels, so slot
                // 2 is drawn at x = 8 + 40 - iconSize + 80.
                graphics.drawImage(ImageCache2.getImage(iconPaths4[1]), 8 + screenWidth / 6 - iconSize + screenWidth / 6 * a, header.slideY + (header.openAmount << 1) - (iconSize << 1), 0);

                if (slotUsed[a] != 0) {
                    // A 15x15 clip inside the slot frame shows one cell of the icon strip; the
                    // strip is shifted left by 15 * slotOffset so the chosen cell lands in the
                    // window.
                    graphics.setClip(8 + screenWidth / 6 - iconSize + screenWidth / 6 * a + 3, header.slideY + (header.openAmount << 1) - (iconSize << 1) + 3, 15, 15);

                    graphics.drawImage(ImageCache2.getImage(iconPaths4[0]), 8 + screenWidth / 6 - iconSize + screenWidth / 6 * a + 3 - 15 * slotOffset[a], header.slideY + (header.openAmount << 1) - (iconSize << 1) + 3, 0);
                    TextLayout.resetClip(graphics);
                }

            }
        }
        // Particles are painted only in stage 1, after the slots so they appear above them.
        if (particles != null && stage == 1) {
            particles.paint(graphics);
        }
        // Resets the clip so that the list and popup drawing below is not cut by any earlier clip.
        TextLayout.resetClip(graphics);
        // States 10 and 11 fall to the default branch, so only popups and the fusion scene are
        // drawn then.
        switch (state) {
            case 0:
                drawCursor(graphics, labelX, labelY);
                break;
            case 1:
                drawSelectList(graphics);
                drawCursor(graphics, labelX, labelY);
                break;
            case 2:
                drawListPanel(graphics);
                drawCursor(graphics, labelX, labelY);
                break;
            default:
                break;
        }
        switch (popupMode) {
            case 1:
            case 2:
                // drawAnimated returning true skips the text for this frame; the same convention
                // applies to every panel drawn here.
                if (!bottomBar.drawAnimated(graphics, popupWidth, titleHeight)) {
                    graphics.setColor(0x81280F);
                    if (popupMode == 1) {
                        graphics.drawString(title,
                                screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
                    } else if (popupMode == 2) {
                        graphics.drawString(title,
                                screenWidth >> 1, (screenHeight >> 1) - 1, Graphics.HCENTER | Graphics.BOTTOM);
                        graphics.drawString(subtitle, screenWidth >> 1, (screenHeight >> 1) + 1, Graphics.HCENTER | Graphics.TOP);
                    }
                }
                break;
            case 3:
            case 4:
            case 5:
                drawPopup(graphics);
                // Only the stone confirmation popup, mode 3, has choices, so only it gets a
                // cursor, 10 pixels left of labelX.
                if (popupMode < 4) {
                    drawCursor(graphics, labelX - 10, labelY);
                }
                break;
            default:
                break;
        }
    }

    private void drawFrontGlow(Graphics graphics) {
        graphics.setClip(centerX - 25, header.centerY + glowOffset - 8 - slideOffset, clipWidth, clipHeight);
        // glowImage is a strip of four equal frames and frameCounter chooses one. With a 200 pixel
        // strip, frame 2 shifts the image 100 pixels left behind the window.
        graphics.drawImage(glowImage, centerX - 25 - (glowImage.getWidth() >> 2) * frameCounter, header.centerY - 8 + glowOffset - slideOffset, 0);
        TextLayout.resetClip(graphics);
    }

    private void drawBackGlow(Graphics graphics) {
        if (glowHeight > 0) {
            graphics.setClip(centerX - 25, header.centerY + glowOffset - glowHeight - 8 + slideOffset, clipWidth, clipHeight);
            // Uses 3 - frameCounter, so the back glow plays its four frames in reverse order from
            // the front glow.
            graphics.drawImage(glowImage, centerX - 25 - (glowImage.getWidth() >> 2) * (3 - frameCounter), header.centerY - 8 + glowOffset - glowHeight + slideOffset, 0);
            TextLayout.resetClip(graphics);
        }
    }

    /**
     * Stores the position in drawX/drawY as well as drawing the cursor icon with its bottom-left
     * corner at the point.
     */
    final void drawCursor(Graphics graphics, int x, int y) {
        drawX = x;
        drawY = y;
        graphics.drawImage(ImageCache2.getImage(iconPaths[4]), drawX, drawY, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Shows colCount spirits starting at rowCount. The cursor row is spacing, and cursorY holds
     * the number of spirits in the party.
     */
    private void drawSelectList(Graphics graphics) {
        if (topBar.drawAnimated(graphics, panelHeight, titleHeight)) {
            return;
        }
        graphics.drawImage(ImageCache2.getImage(bigFontPaths[0]),
                marginX + (gap << 1) + 6, topBar.slideY + (lineHeight >> 1), Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(ImageCache2.getImage(bigFontPaths[1]),
                marginX + (contentWidth >> 1) - 13, topBar.slideY + (lineHeight >> 1), Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(ImageCache2.getImage(bigFontPaths[2]),
                marginX + contentWidth - (gap << 2) - gap - 3, topBar.slideY + (lineHeight >> 1), Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0x81280F);
        for (int index = 0; index < colCount; index++) {
            // Only the cursor row records cursor coordinates, which tick then copies to
            // labelX/labelY.
            if (index == spacing) {
                cursorX4 = marginX + contentWidth - 40;
                cursorY4 = topBar.slideY + (lineHeight << 1) + index * (lineHeight + 2) + 8;
            }
            // The row holding the already chosen primary spirit is drawn in red.
            if ((index + rowCount) == slot1) {
                graphics.setColor(0xff0000);
            } else {
                graphics.setColor(0x81280F);
            }
            // The spirit's element value indexes elementPaths to choose the small badge drawn
            // before its name.
            this.drawLabel(graphics, ImageCache2.getImage(elementPaths[getSpirit(index + rowCount).getElement()]), getSpirit(index + rowCount).getName(), minX - 2, topBar.slideY + 8 + index * (lineHeight + 2) + lineHeight + 8, -4, -4);
            TextLayout.drawDigits(graphics, ImageCache2.getImage(partPaths[0]),
                    marginX + (contentWidth >> 1) + (innerGap << 1),
                    topBar.slideY + 8 + index * (lineHeight + 2) + lineHeight + 8, innerGap, textHeight, 2,
                    new StringBuffer(String.valueOf(getSpirit(index + rowCount).getCoins())).append("-").append(getSpirit(index + rowCount).getGrade()).toString());

            TextLayout.drawDigits(graphics, ImageCache2.getImage(partPaths[0]),
                    marginX + contentWidth - (gap << 2) - gap + 5 + (innerGap << 1),
                    topBar.slideY + 8 + index * (lineHeight + 2) + lineHeight + 8, innerGap, textHeight, 2,
                    String.valueOf(getSpirit(index + rowCount).getLoyalty()));
        }
        // The sidebar appears only when the party has more spirits than fit. Its offset is
        // (panelHeight - 40) * rowCount / (spirits - colCount); with panelHeight 160, 9 spirits, 5
        // rows and rowCount 2 that is 120 * 2 / 4 = 60.
        if (cursorY > colCount) {
            drawSidebar(graphics, marginX + contentWidth, topBar.slideY, panelHeight, topBar.centerY - (panelHeight >> 1) + ((panelHeight - 40) * rowCount) / (cursorY - colCount));
        }
    }

    /**
     * Renders listVisibleRows stone rows from the listEntries window, plus the bag count for each
     * from listIds.
     */
    private void drawListPanel(Graphics graphics) {
        if (topBar.drawAnimated(graphics, panelHeight, titleHeight)) {
            return;
        }
        graphics.setColor(0x81280F);

        // With no stones, the panel is drawn again at a smaller size and shows only the empty-list
        // message.
        if (listSize == 0) {
            if (topBar.drawAnimated(graphics, lineSpan << 1, titleHeight)) {
                return;
            }
            graphics.setColor(0x81280F);
            graphics.drawString("没有可用融合石",
                    screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            graphics.drawString(title, screenWidth >> 1, topBar.slideY + 8, Graphics.HCENTER | Graphics.TOP);
            for (int i = 0; i < listVisibleRows; i++) {
                if (i == listCursor) {
                    cursorX4 = marginX + contentWidth - 40;
                    cursorY4 = topBar.slideY + (lineHeight << 1) + i * (lineHeight + 2) + 8;
                }
                graphics.setColor(0x81280F);
                graphics.drawImage(ImageCache2.getImage(iconPaths4[1]), marginX + 10, topBar.slideY + 8 + i * (iconSize + 2) + lineHeight + 8, 0);

                graphics.setClip(topBar.left + 13, topBar.slideY + 4 + i * (iconSize + 2) + iconSize + 8 + 3, 15, 15);
                // Each stone's TYPE_ARMOR stat, minus one, selects its 15 pixel cell in the icon
                // strip, the same cell later stored in slotOffset when the stone is injected.
                graphics.drawImage(ImageCache2.getImage(iconPaths4[0]), topBar.left + 13 - 15 * (getListEntry(i).getStat(ItemData.TYPE_ARMOR) - 1), topBar.slideY + 4 + i * (iconSize + 2) + iconSize + 8 + 3, 0);
                TextLayout.resetClip(graphics);

                graphics.drawString(getListEntry(i).getName(),
                        topBar.left + (iconSize << 1), topBar.slideY + 10 + i * (iconSize + 2) + iconSize, 0);
                // The count shown at the right of each row comes from the bag item at listIds[i +
                // listScroll], not from the window entry.
                TextLayout.drawDigits(graphics, ImageCache2.getImage(partPaths[0]),
                        topBar.left + (topBar.width) - (gap << 1),
                        topBar.slideY + 2 + i * (iconSize + 2) + iconSize + 8, innerGap, textHeight, 4,
                        new StringBuffer().append(getItem(Integer.parseInt((String) listIds.elementAt(i + listScroll))).getLimit()).toString());
            }
            if (listSize > listVisibleRows) {
                // Same proportional thumb placement as the spirit list, using listScroll over
                // listSize - listVisibleRows.
                drawSidebar(graphics, marginX + contentWidth, topBar.slideY, panelHeight, topBar.centerY - (panelHeight >> 1) + ((panelHeight - 40) * listScroll) / (listSize - listVisibleRows));
            }
        }
    }

    /**
     * Mode 4 shows two lines around the middle, mode 5 two lines near the popup's top, and mode 3
     * shows the stone name, the prompt and the two choice buttons.
     */
    private void drawPopup(Graphics graphics) {
        if (bottomBar.drawAnimated(graphics, popupWidth, titleHeight)) {
            return;
        }
        graphics.setColor(0x81280F);
        if (popupMode == 4) {
            graphics.drawString(title,
                    screenWidth >> 1, (screenHeight >> 1) - 2, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(subtitle,
                    screenWidth >> 1, (screenHeight >> 1) + 2, Graphics.HCENTER | Graphics.TOP);
        } else if (popupMode == 5) {
            graphics.drawString(title,
                    screenWidth >> 1, bottomBar.slideY + lineHeight, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString(subtitle,
                    screenWidth >> 1, bottomBar.slideY + (lineHeight << 1), Graphics.HCENTER | Graphics.TOP);
        } else {
            graphics.drawString(getListEntry(listCursor).getName(),
                    screenWidth >> 1, (screenHeight >> 1) - 2, Graphics.HCENTER | Graphics.BOTTOM);

            graphics.drawString(title,
                    screenWidth >> 1, (screenHeight >> 1) + 2, Graphics.HCENTER | Graphics.TOP);
            for (int i = 0; i < 2; i++) {
                graphics.drawImage(ImageCache2.getImage(iconPaths[2]), bottomBar.left + 5, bottomBar.slideY + (bottomBar.openAmount << 1) - 5, 0);
                graphics.drawImage(ImageCache2.getImage(iconPaths[2]), bottomBar.left + bottomBar.width - 5, bottomBar.slideY + (bottomBar.openAmount << 1) - 5, Graphics.TOP | Graphics.RIGHT);
                // The highlight frame goes on the right button when popupChoice is 1 and on the
                // left one when it is 0.
                if (1 == popupChoice) {
                    graphics.drawImage(ImageCache2.getImage(iconPaths[3]), bottomBar.left + bottomBar.width - 5, bottomBar.slideY + (bottomBar.openAmount << 1) - 5, Graphics.TOP | Graphics.RIGHT);
                } else {
                    graphics.drawImage(ImageCache2.getImage(iconPaths[3]), bottomBar.left + 5, bottomBar.slideY + (bottomBar.openAmount << 1) - 5, 0);
                }
                graphics.drawImage(ImageCache2.getImage(smallFontPaths[0]), bottomBar.left + 5 + iconOffsetX, bottomBar.slideY + (bottomBar.openAmount << 1) - iconOffsetY + 5, 0);
                graphics.drawImage(ImageCache2.getImage(smallFontPaths[1]), bottomBar.left + bottomBar.width - 5 - iconOffsetX, bottomBar.slideY + (bottomBar.openAmount << 1) - iconOffsetY + 5, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    /**
     * Per-frame logic: advances the glow frame, runs the current state, then the current popup.
     * Closing panels are detected as not opening and openAmount at or below 0, after which the
     * panel reference is dropped.
     */
    public final void tick() {
        frameCounter = (frameCounter == 3) ? 0 : (byte) (frameCounter + 1);
        switch (state) {
            case 0: /* 关闭面板 */
                // Leaving the screen waits until the header has fully closed, then changes scene
                // and clears every cached image.
                if (!header.opening && header.openAmount <= 0) {
                    SceneManager.changeScene(null);
                    ImageCache2.clearImages();
                }
                labelX = selectX;
                labelY = selectY;
                break;
            // Back on the menu once the list panel finishes closing. This also ends the input lock
            // set when a spirit was picked.
            case 1:
                labelX = cursorX4;
                labelY = cursorY4;
                if (!topBar.opening && topBar.openAmount <= 0) {
                    state = 0;
                    topBar = null;
                    inputLocked = false;
                }
                break;
            case 2:
                labelX = cursorX4;
                labelY = cursorY4;
                if (!topBar.opening && topBar.openAmount <= 0) {
                    state = 0;
                    topBar = null;
                    inputLocked = false;
                }
                break;
            case 3: //融合动画状态
                if (orbitRadius > 0) {
                    // 两个精灵绕中心旋转并逐渐靠拢。
                    if (orbitIndex < 5) {
                        orbitIndex++;
                    } else {
                        orbitIndex = 0;
                    }
                    // The radius shrinks by one per tick and drops to 0 once it reaches 20. With a
                    // width of 240 it falls from 60 to 20 over 40 ticks, and the next tick places
                    // both sprites on the center.
                    if (orbitRadius > 20) {
                        orbitRadius--;
                    } else {
                        orbitRadius = 0;
                    }
                    // The two sprites are 180 degrees apart on the same circle, so they always
                    // face each other across the center.
                    frontX = centerPosX + Trig.cosScaled(orbitAngles[orbitIndex], orbitRadius);
                    frontY = centerPosY + Trig.sinScaled(orbitAngles[orbitIndex], orbitRadius);
                    backX = centerPosX + Trig.cosScaled(orbitAngles[orbitIndex] + 180, orbitRadius);
                    backY = centerPosY + Trig.sinScaled(orbitAngles[orbitIndex] + 180, orbitRadius);
                    break;
                }
                // Entered on the first tick with radius 0. frontY is raised to the higher of the
                // two y values, so the front sprite and its clip line up on one row.
                if (stage == 0) {
                    stage = 1;
                    stageTimer = 0;
                    if (backY < frontY) {
                        frontY = backY;
                    }
                }
                switch (stage) {
                    case 1:
                        if (particles == null) {
                            particles = new ParticleSystem(50, screenWidth >> 1, screenHeight >> 1);
                        }
                        if (particles.particles.size() == 0) {
                            stage = 2;
                        }
                        break;
                    case 2:
                        // stageTimer is tested before it increments, so stage 2 lasts 16 ticks.
                        // glowHeight is set on each of them, which lets the back glow appear.
                        if (stageTimer++ >= 15) {
                            stage = 3;
                        }
                        glowHeight = frontImage.getHeight();
                        break;
                    case 3:
                        slideOffset++;
                        // Closes until slideOffset reaches half the sprite's height, e.g. 20 ticks
                        // for a 40 pixel sprite.
                        if (slideOffset >= (frontImage.getHeight() >> 1)) {
                            stage = 4;
                        }
                        break;
                    case 5:
                        slideOffset--;
                        if (slideOffset <= 0) {
                            stage = 6;
                        }
                        break;
                    case 6:
                        if (fuseReady) {
                            // 融合成功率：两精灵属性按等级折算，加上注入的融合石数量。
                            int craftFactor = getSpirit(slot1).getCharm() / (getSpirit(slot1).getCoins() << 1) + getSpirit(slot2).getCharm() / (getSpirit(slot2).getCoins() << 1) + (primaryCount << 2) + (secondaryCount << 1);
                            // The chance is charm / (2 * coins) for each spirit plus 4 per primary
                            // stone and 2 per secondary stone. Charm 40 with coins 2 gives 10,
                            // charm 30 with coins 1 gives 15, and two primary stones plus one
                            // secondary add 10, so 35 in total. The fusion succeeds when the roll,
                            // randomRange(0, 99) + 1, is at most that.
                            int fuseRoll = TextLayout.randomRange(0, 100 - 1) + 1;
                            fuseSucceeded = fuseRoll <= craftFactor;
                            if (fuseSucceeded) {
                                int slot1Level = getSpirit(slot1).getCoins();
                                int slot2Level = getSpirit(slot2).getCoins();
                                int slot1Extra = 0;
                                int slot2Extra = 0;
                                switch (slot1Level) {
                                    case 2:
                                        slot1Extra = 9;
                                        break;
                                    case 3:
                                        slot1Extra = 81;
                                        break;
                                    default:
                                        break;
                                }
                                switch (slot2Level) {
                                    case 2:
                                        slot2Extra = 9;
                                        break;
                                    case 3:
                                        slot2Extra = 81;
                                        break;
                                    default:
                                        break;
                                }
                                // Each spirit's coins and grade become one value: grade times 9 to
                                // the power coins - 1, plus 9 at coins 2 or 81 at coins 3. Coins 2
                                // with grade 3 give 3 * 9 + 9 = 36; coins 1 with grade 5 give 5.
                                int slot1Value = getSpirit(slot1).getGrade() * IntMath.power(9, slot1Level - 1) + slot1Extra;
                                int slot2Value = getSpirit(slot2).getGrade() * IntMath.power(9, slot2Level - 1) + slot2Extra;
                                // The smaller value is halved before the two are added; on a tie
                                // the secondary's value is halved.
                                if (slot1Value >= slot2Value) {
                                    slot2Value = (slot2Value >> 1) + TextLayout.randomRange(0, slot2Value % 2 - 1);
                                } else {
                                    slot1Value = (slot1Value >> 1) + TextLayout.randomRange(0, slot1Value % 2 - 1);
                                }
                                int totalValue = slot1Value + slot2Value;
                                int newCoins;
                                // The sum is split back into coins and grade: 9 or less means
                                // coins 1, up to 81 coins 2, above that coins 3. For 36 + 2 = 38
                                // that is coins 2, grade (38 - 9) / 9 = 3, and 29 % 9 = 2 added as
                                // experience.
                                if (totalValue <= 9) {
                                    newCoins = 1;
                                } else if (totalValue > 9 && totalValue <= 81) {
                                    newCoins = 2;
                                } else {
                                    newCoins = 3;
                                }
                                getSpirit(slot1).setCoins(newCoins);
                                int newGrade = 0;
                                int rollover = 0;
                                switch (newCoins) {
                                    case 1:
                                        newGrade = totalValue;
                                        break;
                                    case 2:
                                        newGrade = (totalValue - 9) / 9;
                                        rollover = (totalValue - 9) % 9;
                                        break;
                                    case 3:
                                        newGrade = (totalValue - 81) / 81;
                                        rollover = (totalValue - 81) % 81;
                                        break;
                                    default:
                                        break;
                                }
                                // At coins 3 the grade is capped at 9; the rollover is added as
                                // experience regardless.
                                if (newCoins == 3 && newGrade > 9) {
                                    newGrade = 9;
                                }
                                getSpirit(slot1).setGrade(newGrade);
                                getSpirit(slot1).addExp(rollover);
                                // The primary's coins and grade are already the fused values from
                                // here on, and the later checks in this block read those new
                                // values.
                                int slot1Exp = getSpirit(slot1).getExp();
                                int slot2Exp = getSpirit(slot2).getExp();
                                int slot1Kind = getSpirit(slot1).getElement();
                                int slot2Kind = getSpirit(slot2).getElement();
                                int slot1Weapon = getSpirit(slot1).getWeapon();
                                int slot2Weapon = getSpirit(slot2).getWeapon();

                                int[] slot1Stats = collectStats(slot1);
                                int[] slot2Stats = collectStats(slot2);
                                // The spirit with more experience supplies the main stat block and
                                // the other the supporting one; on equal experience the primary's
                                // block leads.
                                if (slot1Exp >= slot2Exp) {
                                    applyStats(slot2Kind, slot1Kind, slot1Weapon, slot2Weapon, slot1Stats, slot2Stats);
                                } else {
                                    applyStats(slot2Kind, slot1Kind, slot1Weapon, slot2Weapon, slot2Stats, slot1Stats);
                                }
                                if (TextLayout.randomRange(0, 1 - 1) == 1) {
                                    getSpirit(slot1).setStat(11, getSpirit(slot2).getElement());
                                }

                                // Below seven skill entries the primary learns from the secondary
                                // and at random; with seven or more, one existing skill is
                                // upgraded instead.
                                int[] mainSkills = getSpirit(slot1).getSkills();
                                int mainSlotCount = mainSkills.length;
                                if (mainSlotCount < 7) {
                                    int[] supportSkills = getSpirit(slot2).getSkills();
                                    int[] extraSkills = null;
                                    for (int i = 0; i < supportSkills.length; i++) {
                                        // Secondary skill ids from 1 to 6 are skipped; every other
                                        // id is collected into extraSkills, which grows one entry
                                        // at a time.
                                        if (supportSkills[i] > 0 && supportSkills[i] < 7) {
                                        } else {
                                            if (extraSkills == null) {
                                                extraSkills = new int[1];
                                                extraSkills[0] = supportSkills[i];
                                            } else {
                                                extraSkills = TextLayout.growInts(extraSkills, 1);
                                                extraSkills[extraSkills.length - 1] = supportSkills[i];
                                            }
                                        }
                                    }
                                    if (extraSkills != null) {
                                        for (int i = 0; i < extraSkills.length; i++) {
                                            boolean duplicate = false;
                                            // Stops adding once the primary holds seven entries.
                                            if (mainSlotCount == 7) {
                                                break;
                                            }
                                            for (int s = 0; s < mainSkills.length; s++) {
                                                if (mainSkills[s] == extraSkills[i]) {
                                                    duplicate = true;
                                                    break;
                                                }
                                            }
                                            if (!duplicate && canUseSpirit(extraSkills[i])) {
                                                int[] oneSkill = new int[1];
                                                oneSkill[0] = extraSkills[i];
                                                // A learned skill is written both to the next skill
                                                // stat (Character.skillBase + count) and to the unit
                                                // list, which keeps the two aligned.
                                                getSpirit(slot1).setStat(Character.skillBase + mainSlotCount, extraSkills[i]);
                                                getSpirit(slot1).addUnits(oneSkill);
                                                mainSlotCount++;
                                            }
                                        }
                                    }
                                    if (mainSlotCount < 7) {
                                        // When room remains after merging, one random id,
                                        // randomRange(0, 41) + 6, is offered under the same
                                        // duplicate and canUseSpirit tests.
                                        int randomSkill = TextLayout.randomRange(0, 42 - 1) + 6;
                                        boolean duplicate = false;
                                        for (int s = 0; s < mainSkills.length; s++) {
                                            if (mainSkills[s] == randomSkill) {
                                                duplicate = true;
                                                break;
                                            }
                                        }
                                        if (!duplicate && canUseSpirit(randomSkill)) {
                                            int[] oneSkill = new int[1];
                                            oneSkill[0] = randomSkill;
                                            getSpirit(slot1).setStat(Character.skillBase + mainSlotCount, randomSkill);
                                            getSpirit(slot1).addUnits(oneSkill);
                                        }
                                    }
                                } else {
                                    // 技能已满：随机升级一个技能。
                                    int skillSlot;
                                    // Picks a random slot from 1 to 6 and repeats while that
                                    // slot's skill stat equals 4.
                                    do {
                                        skillSlot = TextLayout.randomRange(0, 6 - 1) + 1;
                                    } while (getSpirit(slot1).getStat(Character.skillBase + skillSlot) == 4);
                                    // Upgrades to the next skill id only while the unit's stat1 is
                                    // below 10 and the next id passes canUseSpirit; the stat and
                                    // the unit are replaced together.
                                    if (getSpirit(slot1).getUnit(skillSlot).getStat1() < 10 && canUseSpirit(getSpirit(slot1).getUnit(skillSlot).getStat0() + 1)) {
                                        boolean duplicate = false;
                                        int upgradedSkill = getSpirit(slot1).getUnit(skillSlot).getStat0() + 1;
                                        getSpirit(slot1).setStat(Character.skillBase + skillSlot, upgradedSkill);
                                        getSpirit(slot1).getUnits().setElementAt(new SkillInfo(upgradedSkill), skillSlot);
                                    }
                                }

                                int slot1Defense = getSpirit(slot1).getWeapon();
                                int slot2Defense = getSpirit(slot2).getWeapon();
                                // The bonus applies only when (weapon - 1) >> 1 differs between
                                // the two spirits. Weapons 1 and 3 give groups 0 and 1, bonus 4;
                                // groups 0 and 2 give bonus 2; any other pair gives 0.
                                if ((slot1Defense - 1) >> 1 != (slot2Defense - 1) >> 1) {
                                    int slot1Wind = (slot1Defense - 1) >> 1;
                                    int slot2Wind = (slot2Defense - 1) >> 1;
                                    int bonusValue;
                                    if (slot1Wind + slot2Wind == 1 && Math.abs(slot1Wind - slot2Wind) == 1) {
                                        bonusValue = 4;
                                    } else if (slot1Wind + slot2Wind == 2 && Math.abs(slot1Wind - slot2Wind) == 2) {
                                        bonusValue = 2;
                                    } else {
                                        bonusValue = 0;
                                    }
                                    // The bonus is computed against the spirit with more coins,
                                    // with grade breaking a tie and the primary winning an equal
                                    // grade; the result always lands on the primary.
                                    if (getSpirit(slot1).getCoins() > getSpirit(slot2).getCoins()) {
                                        addStat(bonusValue, slot1);
                                    } else if (getSpirit(slot1).getCoins() < getSpirit(slot2).getCoins()) {
                                        addStat(bonusValue, slot2);
                                    } else if (getSpirit(slot1).getCoins() == getSpirit(slot2).getCoins()) {
                                        if (getSpirit(slot1).getGrade() >= getSpirit(slot2).getGrade()) {
                                            addStat(bonusValue, slot1);
                                        } else {
                                            addStat(bonusValue, slot2);
                                        }
                                    }
                                }

                                int slot1Speed = getSpirit(slot1).getElement();
                                int slot2Speed = getSpirit(slot2).getElement();
                                // Different speed values are mapped to a new one by their sum and
                                // difference. Values 3 and 6 have sum 9 and difference 3, giving
                                // 5; any pair not listed gives 1.
                                if (slot1Speed != slot2Speed) {
                                    // 两精灵属性不同时，按属性组合决定新属性。
                                    int newCycle = (slot1Speed + slot2Speed == 9 && Math.abs(slot1Speed - slot2Speed) == 3) ? 5
                                            : (slot1Speed + slot2Speed == 8 && Math.abs(slot1Speed - slot2Speed) == 2) ? 6
                                            : (slot1Speed + slot2Speed == 7 && Math.abs(slot1Speed - slot2Speed) == 1) ? 1
                                            : (slot1Speed + slot2Speed == 7 && Math.abs(slot1Speed - slot2Speed) == 5) ? 4
                                            : (slot1Speed + slot2Speed == 4 && Math.abs(slot1Speed - slot2Speed) == 2) ? 4
                                            : (slot1Speed + slot2Speed == 8 && Math.abs(slot1Speed - slot2Speed) == 4) ? 2
                                            : (slot1Speed + slot2Speed == 8 && Math.abs(slot1Speed - slot2Speed) == 1) ? 2
                                            : (slot1Speed + slot2Speed == 9 && Math.abs(slot1Speed - slot2Speed) == 1) ? 3
                                            : (slot1Speed + slot2Speed == 6 && Math.abs(slot1Speed - slot2Speed) == 4) ? 6
                                            : (slot1Speed + slot2Speed == 7 && Math.abs(slot1Speed - slot2Speed) == 3) ? 2
                                            : (slot1Speed + slot2Speed == 10 && Math.abs(slot1Speed - slot2Speed) == 2) ? 3
                                            : (slot1Speed + slot2Speed == 11 && Math.abs(slot1Speed - slot2Speed) == 1) ? 1
                                            : (slot1Speed + slot2Speed == 5 && Math.abs(slot1Speed - slot2Speed) == 3) ? 5
                                            : (slot1Speed + slot2Speed == 6 && Math.abs(slot1Speed - slot2Speed) == 2) ? 2
                                            : 1;
                                    getSpirit(slot1).setStat(Character.speed, newCycle);
                                }
                                //副精灵被融合后从精灵列表中删除
                                game.getParty().effectList().removeElementAt(slot2);
                                // The secondary has just been removed from the party list; if it
                                // sat before the primary, the primary's index drops by one so
                                // slot1 still names the fused spirit.
                                if (slot2 < slot1) {
                                    slot1--;
                                }
                            }
                            fuseReady = false;
                            // Clearing fuseReady keeps the roll from repeating on later ticks of
                            // stage 6.
                            spriteAnim = null;
                        }
                        // A success waits in stage 6 behind the success popup; its closing moves
                        // stage to 7. A failure goes to stage 7 at once.
                        if (fuseSucceeded) {
                            if (bottomBar == null) {
                                bottomBar = new SlidingPanel(
                                        ImageCache2.getImage(iconPaths[0]), ImageCache2.getImage(iconPaths[1]), marginX, contentWidth);
                                popupWidth = (lineHeight + 3) * 3;
                                bottomBar.opening = true;
                                title = null;
                                subtitle = null;
                                title = fusionResultTexts[0];
                                subtitle = fusionResultTexts[1];
                                popupMode = 4;
                            }
                        } else {
                            stage = 7;
                        }
                        break;
                    case 7:
                        if (fuseSucceeded) {
                            // After a success the sprite slides aside, then resultTimer runs to 31
                            // before popupMode 6 and state 10 hand control to the next key press.
                            if (popupSlide < (screenWidth >> 2)) {
                                popupSlide += 4;
                            } else if (resultTimer <= 30) {
                                resultTimer++;
                            } else {
                                popupMode = 6;
                                state = 10;
                            }
                        } else if (bottomBar == null) {
                            // The failure popup opens only once, guarded by bottomBar being null.
                            // The secondary's name is read for the message before the spirit is
                            // removed from the party.
                            bottomBar = new SlidingPanel(
                                    ImageCache2.getImage(iconPaths[0]), ImageCache2.getImage(iconPaths[1]), marginX, contentWidth);
                            popupWidth = (lineHeight + 3) * 3;
                            bottomBar.opening = true;
                            title = null;
                            subtitle = null;
                            title = fusionResultTexts[2];
                            subtitle = new StringBuffer("精灵").append(getSpirit(slot2).getName()).append("消失！").toString();
                            game.getParty().effectList().removeElementAt(slot2);
                            popupMode = 5;
                            state = 10;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                if (!topBar.opening && topBar.openAmount <= 0) {
                    topBar = null;
                    state = 0;
                }
                break;
            default:
                break;
        }
        // Popup bookkeeping runs after the state logic on every tick.
        switch (popupMode) {
            case 1:
            case 2:
                // When a message closes, the screen returns to the spirit list unless it was on
                // the menu.
                if (!bottomBar.opening && bottomBar.openAmount <= 0) {
                    popupMode = 0;
                    bottomBar = null;
                    if (state != 0) {
                        state = 1;
                    }
                }
                break;
            // Keeps the cursor on the chosen button. When the popup closes, choice 1 returns to
            // the stone list (state 2) and choice 0 goes back to the menu and drops the list
            // panel.
            case 3: //融合石确认框打开中
                if (popupChoice == 0) {
                    labelX = bottomBar.left + 5 + panelWidth;
                } else {
                    labelX = bottomBar.left + bottomBar.width - 5;
                }
                labelY = bottomBar.slideY + (bottomBar.openAmount << 1);
                if (!bottomBar.opening && bottomBar.openAmount <= 0) {
                    bottomBar = null;
                    popupMode = 0;
                    if (popupChoice == 1) {
                        state = 2;
                    } else {
                        state = 0;
                        topBar = null;
                    }
                }
                break;
            case 4:
            case 5:
                // Closing the success popup in stage 6 starts the stage 7 display; closing it in
                // any other stage returns to the menu.
                if (bottomBar != null && !bottomBar.opening && bottomBar.openAmount <= 0) {
                    bottomBar = null;
                    if (stage == 6) {
                        stage = 7;
                    } else {
                        state = 0;
                    }
                    popupMode = 0;
                }
                break;
            default:
                break;
        }
        // State 11 is set when the final result is dismissed and is turned into the menu state
        // here.
        if (state == 11) {
            state = 0;
        }
    }

    /**
     * Key codes are matched as raw ints, with several codes sharing each action. Popup handling
     * comes first, and the state switch runs only while popupMode is 0.
     */
    public final void onKeyPressed(int keyCode) {
        if (inputLocked) {
            return;
        }
        switch (popupMode) {
            case 1:
            case 2:
                // Any key closes a one-line or two-line message.
                bottomBar.opening = false;
                break;
            case 3: //融合石确认框
                switch (keyCode) {
                    // Codes 8 and 262144 select the left button, 32 and 524288 the right one, and
                    // 8192 cancels as if the right button were chosen.
                    case 8:
                    case 262144:
                        if (popupChoice > 0) {
                            popupChoice = 0;
                        }
                        break;
                    case 16:
                    case 4096:
                    case 32768: {
                        // Confirming with popupChoice 1 only closes the popup, which tick then
                        // turns back into the stone list.
                        if (popupChoice == 1) {
                            bottomBar.opening = false;
                            break;
                        }
                        // 注入选中的融合石，放进第一个空槽位。
                        int spIndex = Integer.parseInt((String) listIds.elementAt(selectedIndex3));
                        // selectedIndex3 is the absolute list entry saved when the popup opened.
                        // The bag item's getCount() value decides which stone kind it is, and
                        // anything else is ignored.
                        int type = getItem(spIndex).getCount();
                        // A stone goes into the first empty slot, one item is taken from the bag,
                        // and the slot records the icon cell. With all five slots full, nothing is
                        // consumed.
                        if (type == primaryType) {
                            for (int i = 0; i < slotUsed.length; i++) {
                                if (slotUsed[i] == 0) {
                                    slotUsed[i] = primaryType;
                                    primaryCount++;
                                    game.getParty().reduceItem(spIndex, 1);
                                    slotOffset[i] = getListEntry(listCursor).getStat(ItemData.TYPE_ARMOR) - 1;
                                    break;
                                }
                            }
                        } else if (type == secondaryType) {
                            for (int i = 0; i < slotUsed.length; i++) {
                                if (slotUsed[i] == 0) {
                                    slotUsed[i] = secondaryType;
                                    secondaryCount++;
                                    game.getParty().reduceItem(spIndex, 1);
                                    slotOffset[i] = getListEntry(listCursor).getStat(ItemData.TYPE_ARMOR) - 1;
                                    break;
                                }
                            }
                        }
                        // The popup closes with popupChoice still 0, so tick sends the screen back
                        // to the menu.
                        bottomBar.opening = false;
                        active = true;
                        break;
                    }
                    case 32:
                    case 524288:
                        if (popupChoice != 1) {
                            popupChoice = 1;
                        }
                        break;
                    case 8192:
                        bottomBar.opening = false;
                        popupChoice = 1;
                        break;
                    default:
                        break;
                }
                break;
            case 4:
            case 5:
            case 6:
                // In stage 6 only the success notice reacts to a key, by closing.
                if (stage == 6) {
                    if (popupMode == 4) {
                        bottomBar.opening = false;
                    }
                } else if (stage == 7) {
                    // After the success display a key resets the fusion and sets state 11; after a
                    // failure it resets and closes the popup.
                    if (popupMode == 6) {
                        reset();
                        popupMode = 0;
                        state = 11;
                        bottomBar = null;
                    } else if (popupMode == 5) {
                        reset();
                        popupMode = 0;
                        state = 0;
                        bottomBar.opening = false;
                    } else {
                        bottomBar.opening = false;
                        popupChoice = 0;
                        active = true;
                    }
                }
                break;
            default:
                break;
        }
        // While any popup is shown, keys go no further; this also holds for popups opened by the
        // branches above.
        if (popupMode > 0) {
            return;
        }
        switch (state) {
            case 0:
                switch (keyCode) {
                    case 8:
                    case 262144:
                        // Codes 8 and 262144 move the menu selection back, 32 and 524288 move it
                        // forward; scrollPos restarts with each move.
                        if (selectedIndex > 0) {
                            selectedIndex--;
                            scrollPos = 0;
                        }
                        return;
                    case 32:
                    case 524288:
                        if (selectedIndex < visibleCount) {
                            selectedIndex++;
                            scrollPos = 0;
                        }
                        return;
                    case 8192:
                        break;
                    case 16:
                    case 4096:
                    case 32768:
                        blinkTimer = 12;
                        // Entry 0 starts the fusion only when both spirits are chosen, at least
                        // one stone is injected and no picked spirit has marked slot1Special;
                        // state 3 then drives the animation.
                        if (selectedIndex == 0) {
                            if (selectStep < 2) {
                                showMessage(3);
                                return;
                            }
                            if (0 + primaryCount + secondaryCount == 0) {
                                showMessage(4);
                                return;
                            }
                            if (slot1Special == 3) {
                                showMessage(5);
                                return;
                            }
                            state = 3;
                            return;
                        } else if (selectedIndex == 1) {
                            // Entry 1 opens the spirit list showing at most five rows, fewer when
                            // the party is smaller; cursorY holds the party size for later
                            // clamping.
                            colCount = 5;
                            rowCount = 0;
                            spacing = 0;
                            cursorY = 0;
                            cursorY = game.getParty().effectCount();
                            if (colCount > cursorY) {
                                colCount = (byte) cursorY;
                            }
                            state = 1;
                            if (topBar == null) {
                                topBar = new SlidingPanel(
                                        ImageCache2.getImage(iconPaths[0]), ImageCache2.getImage(iconPaths[1]), marginX, contentWidth);
                                topBar.centerY = (screenHeight >> 1) + lineHeight;
                                // 上次已选完两个精灵时，重新开始选择。
                                if (slotsChanged) {
                                    // Clearing the picks here means choosing the spirits again
                                    // discards the previous pair.
                                    slotsChanged = false;
                                    slot1 = -1;
                                    slot2 = -1;
                                    selectStep = 0;
                                    slot1Special = 0;
                                }
                            }
                            topBar.opening = true;
                            cursorX4 = marginX + contentWidth - 40;
                            // The cursor starts at the first row of the list; later frames take it
                            // from cursorX4/cursorY4.
                            cursorY4 = topBar.centerY - (panelHeight >> 1) + (lineHeight << 1) + 14;
                            title = null;
                            if (selectStep == 0) {
                                title = selectPromptTexts[0];
                            } else if (selectStep == 1) {
                                title = selectPromptTexts[1];
                            }
                            stage = 0;
                            slideOffset = 0;
                            return;
                        } else if (selectedIndex == 2) {
                            // Entry 2 refuses once five stones are in, since there are only five
                            // slots.
                            if (secondaryCount + primaryCount >= 5) {
                                title = null;
                                title = confirmTexts[1];
                                popupMode = 1;
                                if (bottomBar == null) {
                                    bottomBar = new SlidingPanel(
                                            ImageCache2.getImage(iconPaths[0]), ImageCache2.getImage(
                                            iconPaths[1]), marginX + 30, contentWidth - 60);
                                    popupWidth = (lineHeight + 2) * 4;
                                }
                                return;
                            }
                            listVisibleRows = 6;
                            listScroll = 0;
                            listCursor = 0;
                            listSize = 0;
                            // listIds holds bag positions as strings, matching either stone code
                            // or the filter code.
                            listIds = game.getParty().indicesNear(
                                    secondaryType, primaryType, listFilterType);
                            if (listIds != null) {
                                listSize = listIds.size();
                            } else {
                                listVisibleRows = 0;
                            }
                            if (listVisibleRows > listSize) {
                                listVisibleRows = (byte) listSize;
                            }
                            if (listEntries == null) {
                                listEntries = new Vector();
                            }
                            listEntries.removeAllElements();
                            // Fills the window with the first listVisibleRows entries, each built
                            // from the bag item's getCount() value.
                            for (int i = 0; i < listVisibleRows; i++) {
                                listEntries.addElement(new ItemData(
                                        getItem(Integer.parseInt((String) listIds.elementAt(i))).getCount()));
                            }
                            state = 2;
                            if (topBar == null) {
                                topBar = new SlidingPanel(
                                        ImageCache2.getImage(iconPaths[0]), ImageCache2.getImage(
                                        iconPaths[1]), marginX, contentWidth);
                                topBar.centerY = (screenHeight >> 1) + lineHeight;
                            }
                            title = null;
                            title = selectPromptTexts[2]; //选择融合之石
                            cursorX4 = marginX + contentWidth - 40;
                            cursorY4 = topBar.centerY - topBar.openAmount + (lineHeight << 1) + 8;
                            return;
                        } else if (selectedIndex != 3) {
                            // Entries past 3 are ignored; entry 3 and code 8192 fall through to
                            // leave the screen.
                            return;
                        }
                        break;
                    default:
                        return;
                }
                // 退出融合界面，归还已注入的融合石。
                header.opening = false;
                // Closing the header makes tick leave the scene once it is shut; the stones are
                // refunded right away.
                applyFusionResult();
                return;
            case 1: // 选择精灵
                if (popupMode > 0) {
                    return;
                }
                switch (keyCode) {
                    // Codes 2 and 65536 move up; at the top row the window scrolls back by one
                    // spirit when possible.
                    case 2:
                    case 65536:
                        spacing--;
                        if (spacing < 0) {
                            spacing = 0;
                            if (rowCount > 0) {
                                rowCount--;
                                return;
                            }
                        }
                        break;
                    case 16:
                    case 32768:
                        // With an empty party, confirming does nothing.
                        if (!game.getParty().effectList().isEmpty()) {
                            cursorX = spacing + rowCount;
                            // Picking the primary again as the secondary opens the "already
                            // chosen" message.
                            if (selectStep == 1 && slot1 == cursorX) {
                                popupMode = 1;
                                if (bottomBar == null) {
                                    bottomBar = new SlidingPanel(
                                            ImageCache2.getImage(iconPaths[0]), ImageCache2.getImage(
                                            iconPaths[1]), marginX, contentWidth);
                                    popupWidth = (lineHeight + 3) * 4;
                                    bottomBar.opening = true;
                                }
                                title = null;
                                title = resultTexts[0];//你已选过此精灵！
                                return;
                            }
                            // When choosing the secondary, spirits with grade 8 or less are
                            // rejected.
                            if (selectStep >= 1 && getSpirit(cursorX).getGrade() <= 8) {
                                showNoSelection();
                                return;
                            }
                            if (selectStep == 1) {
                                // A secondary is also refused when the primary's speed value is 1
                                // and the candidate's is 2, or the other way round.
                                if (slot1Element == 1 && getSpirit(cursorX).getStat(Character.speed) == 2) {
                                    showNoSelection();
                                    return;
                                }
                                if (slot1Element == 2 && getSpirit(cursorX).getStat(Character.speed) == 1) {
                                    showNoSelection();
                                    return;
                                }
                            }
                            // The cycle check runs for both picks, so either spirit can block the
                            // fusion.
                            if (getSpirit(cursorX).getStat(Character.cycle) == 3) {
                                slot1Special = 3;
                            }
                            // A valid pick closes the list. The first pick loads the primary's
                            // battle sprite for the front position, the second loads the
                            // secondary's for the back.
                            topBar.opening = false;
                            if (selectStep == 0) {                           //主精灵
                                selectStep = 1;
                                slot1 = (byte) cursorX;
                                frontPath = null;
                                frontPath = new StringBuffer(
                                        "/res/battle/role/role").append(getSpirit(cursorX).getStat(Character.defense)).append("/0").toString();
                                frontImage = null;
                                frontImage = ImageCache2.createImage(frontPath);
                                slot1Element = (byte) getSpirit(cursorX).getStat(Character.speed);
                            } else if (selectStep == 1) {                         //副精灵
                                slot2 = (byte) cursorX;
                                selectStep = 2;
                                slotsChanged = true;
                                backPath = null;
                                backPath = new StringBuffer(
                                        "/res/battle/role/role").append(getSpirit(cursorX).getStat(Character.defense)).append("/0").toString();
                                backImage = null;
                                backImage = ImageCache2.createImage(backPath);
                            }
                            // Input stays locked until tick sees the list fully closed.
                            inputLocked = true; //暂停操作，播放动画
                            return;
                        }
                        break;
                    case 128:
                    case 131072:
                        // Moving down clamps the cursor to the last shown row and then scrolls.
                        // With 8 spirits and 5 rows, spacing 4 and rowCount 0 become spacing 4 and
                        // rowCount 1.
                        spacing++;
                        if (colCount > cursorY) {
                            colCount = (byte) cursorY;
                        }
                        if (spacing > colCount - 1) {
                            spacing = (byte) (colCount - 1);
                            if (spacing + rowCount < cursorY - 1) {
                                rowCount++; //选择标号超出范围，整列表滚动
                                return;
                            }
                        }
                        break;
                    case 8192:
                        topBar.opening = false;
                        break;
                    default:
                        break;
                }
                return;
            case 2:     //融合石选择界面
                switch (keyCode) {
                    case 2:
                    case 65536:
                        listCursor--;
                        if (listCursor < 0) {
                            listCursor = 0;
                            if (listScroll > 0) {
                                /** 滚动列表 */
                                listScroll--;
                                // Scrolling up loads the entry before the window at index 0 and
                                // drops the one that slid past the end, at index listVisibleRows
                                // after the insert.
                                listEntries.insertElementAt(new ItemData(getItem(Integer.parseInt((String) listIds.elementAt(listScroll))).getCount()), 0);
                                listEntries.removeElementAt(listVisibleRows);
                                return;
                            }
                        }
                        break;
                    case 16:
                    case 4096:
                    case 32768:
                        if (listSize != 0) {
                            // Saves the absolute entry, then opens the confirmation. Adding 8
                            // moves state from 2 to 10, so the list gets no keys while the popup
                            // is up.
                            selectedIndex3 = listCursor + listScroll;
                            if (bottomBar == null) {
                                bottomBar = new SlidingPanel(ImageCache2.getImage(iconPaths[0]), ImageCache2.getImage(iconPaths[1]), marginX + 3, contentWidth - 6);
                                popupWidth = (lineHeight + 2) * 4;
                            }
                            bottomBar.opening = true;
                            state += 8;
                            popupMode = 3;
                            title = null;
                            title = confirmTexts[0];
                            return;
                        }
                        break;
                    case 128:
                    case 131072:
                        listCursor++;
                        if (listVisibleRows > listSize) {
                            listVisibleRows = (byte) listSize;
                        }
                        // At the bottom row the window scrolls if entries remain. With six rows,
                        // going from listScroll 0 to 1 appends listIds[6] and drops the first
                        // entry.
                        if (listCursor > listVisibleRows - 1) {
                            listCursor = (byte) (listVisibleRows - 1);
                            /** 选择标号超出范围，整列表滚动 */
                            if (listCursor + listScroll < listSize - 1) {
                                listScroll++;
                                listEntries.addElement(
                                        new ItemData(getItem(Integer.parseInt((String) listIds.elementAt(
                                                listVisibleRows + listScroll - 1))).getCount()));
                                listEntries.removeElementAt(0);
                                return;
                            }
                        }
                        break;
                    // Closing the stone list leaves the screen on the menu once tick sees it shut.
                    case 8192:
                        topBar.opening = false;
                        active = true;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the two-line "cannot be used as secondary" message, reusing bottomBar when one already
     * exists.
     */
    private void showNoSelection() {
        popupMode = 2;
        if (bottomBar == null) {
            bottomBar = new SlidingPanel(
                    ImageCache2.getImage(iconPaths[0]), ImageCache2.getImage(
                    iconPaths[1]), marginX, contentWidth);
            popupWidth = (lineHeight + 3) * 4;
            bottomBar.opening = true;
        }
        title = resultTexts[1];
        subtitle = resultTexts[2];
    }

    /**
     * index selects one of resultTexts; the popup is narrower than the full-width ones.
     */
    private void showMessage(int index) {
        title = null;
        title = resultTexts[index];
        popupMode = 1;
        if (bottomBar == null) {
            bottomBar = new SlidingPanel(ImageCache2.getImage(iconPaths[0]), ImageCache2.getImage(iconPaths[1]), marginX + 30, contentWidth - 60);
            popupWidth = (lineHeight + 2) * 4;
        }
    }

    private void applyFusionResult() {
        // 把已注入但未使用的融合石归还到背包。
        for (int i = 0; i < 5; i++) {
            // Scans slots up to the first empty one; the first slot of each kind refunds that
            // kind's whole count and zeroes it, so each kind is refunded once. Slots [26, 25, 26,
            // 0, 0] with counts 2 and 1 refund 2 of code 26 and 1 of code 25.
            if (slotUsed[i] == 0) {
                break;
            } else if (slotUsed[i] == secondaryType && secondaryCount != 0) {
                game.getParty().addItem(slotUsed[i], secondaryCount);
                secondaryCount = 0;
            } else if (slotUsed[i] == primaryType && primaryCount != 0) {
                game.getParty().addItem(slotUsed[i], primaryCount);
                primaryCount = 0;
            }
        }
    }

    /**
     * Returns the per-fusion fields to their constructor values so a new fusion can start; list
     * fields and loaded images stay as they are.
     */
    private void reset() {
        secondaryCount = 0;
        primaryCount = 0;
        savedState = 0;
        slot1 = -1;
        slot2 = -1;
        selectStep = 0;
        for (int i = 0; i < 5; i++) {
            slotUsed[i] = 0;
            slotOffset[i] = 0;
        }
        centerX = (screenWidth >> 1);
        glowHeight = 0;
        particles = null;
        slot1Element = 0;
        slot1Special = 0;
        stage = 0;
        slideOffset = 0;
        frontX = GameCanvas.screenWidth >> 2;
        frontY = (GameCanvas.screenHeight >> 1) - 5;
        backX = GameCanvas.screenWidth - (GameCanvas.screenWidth >> 2);
        backY = (GameCanvas.screenHeight >> 1) - 5;
        orbitRadius = GameCanvas.screenWidth >> 2;
        resultTimer = 0;
        fuseReady = true;
        fuseSucceeded = false;
        popupSlide = 0;
    }

    private Character getSpirit(int index) {
        // 按位置读取队伍精灵。
        return game.getParty().effectAt(index);
    }

    /**
     * Arguments are the two elements and the two weapons. Mode 0 is used when both match, 2 when
     * both differ, 1 when exactly one matches.
     */
    private void applyStats(int baseValue0, int baseValue1, int skill0, int skill1, int[] values0, int[] values1) {
        if (baseValue0 == baseValue1 && skill0 == skill1) {
            applyStatBlock(values0, values1, 0);
        } else if (baseValue0 != baseValue1 && skill0 != skill1) {
            applyStatBlock(values0, values1, 2);
        } else {
            applyStatBlock(values0, values1, 1);
        }
    }

    /**
     * For primary 100 and support 60, mode 0 gives 100 + 30 = 130, mode 1 gives |100 - 30| = 70,
     * mode 2 gives |100 - 60| = 40. Modes 1 and 2 never write less than 1.
     */
    private void applyStatBlock(int[] primary, int[] support, int mode) {
        // Stat ids in the same order as the values collectStats gathers; the two lists must stay
        // aligned.
        byte[] offsets = new byte[]{9, 10, 12, 14, 17, 18, 19, 20, 21};
        int attr = 0;
        for (int i = 0; i < offsets.length; i++) {
            switch (mode) {
                case 0:
                    attr = primary[i] + (support[i] >> 1);
                    break;
                case 1:
                    attr = Math.abs(primary[i] - (support[i] >> 1));
                    if (attr == 0) {
                        attr = 1;
                    }
                    break;
                case 2:
                    attr = Math.abs(primary[i] - support[i]);
                    if (attr == 0) {
                        attr = 1;
                    }
                    break;
                default:
                    break;
            }
            getSpirit(slot1).setStat(offsets[i], attr);
            // The first two stats also overwrite the current hp and mp with the new value.
            if (offsets[i] == 9) {
                getSpirit(slot1).setStat(Character.hp, attr);
            } else if (offsets[i] == 10) {
                getSpirit(slot1).setStat(Character.mp, attr);
            }
        }
    }

    /**
     * Gathers nine stats of a party spirit in the fixed order that applyStatBlock's offset table
     * expects.
     */
    private int[] collectStats(int spriteIndex) {
        int[] stats = new int[9];
        stats[0] = getSpirit(spriteIndex).getHp();
        stats[1] = getSpirit(spriteIndex).getMp();
        stats[2] = getSpirit(spriteIndex).getCharm();
        stats[3] = getSpirit(spriteIndex).getStrength();
        stats[4] = getSpirit(spriteIndex).getFaith();
        stats[5] = getSpirit(spriteIndex).getIntellect();
        stats[6] = getSpirit(spriteIndex).getStamina();
        stats[7] = getSpirit(spriteIndex).getSpirit();
        stats[8] = getSpirit(spriteIndex).getWit();
        return stats;
    }

    /**
     * Builds a SkillInfo for the id and allows it only when its stat3 is at most the primary's
     * coins and its stat4 at most the primary's grade.
     */
    private boolean canUseSpirit(int spriteTag) {
        SkillInfo tempSprite = new SkillInfo(spriteTag);
        if (tempSprite.getStat3() <= getSpirit(slot1).getCoins() && tempSprite.getStat4() <= getSpirit(slot1).getGrade()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * index is the bonus value: 1 is added when the chosen spirit's weapon value is odd and 2
     * otherwise, and the sum becomes the primary's attack stat.
     */
    private void addStat(int index, int spriteIndex) {
        // 按精灵武器值的奇偶调整后写入主精灵。
        if ((getSpirit(spriteIndex).getWeapon() % 2) == 1) {
            index += 1;
        } else {
            index += 2;
        }
        getSpirit(slot1).setStat(Character.attack, index);
    }
}
