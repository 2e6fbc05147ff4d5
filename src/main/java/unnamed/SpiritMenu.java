/*
 * Shows the party's spirits as a scrolling list with a four-entry command bar, confirmation
 * dialogs, a message box and a per-spirit detail sheet, all driven by the inherited state field.
 * The states are: 0 command bar, 1 picking a list row, 2 detail sheet, 3 set-leader confirm, 4
 * abandon confirm, 5 message box. onKeyPressed moves between states and records pendingAction.
 * tick copies cursor positions into labelX/labelY, falls back to state 1 once the sliding topBar
 * has shut, and leaves the scene once the header has shut in state 0. drawOverlay renders whatever
 * the current state needs, reading images that load() puts into ImageCache2.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.SceneManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 精灵管理菜单类 - 处理精灵栏、精灵属性显示等功能
public final class SpiritMenu extends SkillPanel {

    // 资源路径
    private String[] digitImagePaths =
    {
        "/res/bfont/0",
        "/res/bfont/6",
        "/res/bfont/9"
    };

    /**
     * Indexed both by a spirit's getSpeed() and by entries of elementIndices, so those values must
     * stay within 0..6 or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private String[] elementImagePaths =
    {
        "/res/part/wu",
        "/res/part/light",
        "/res/part/dark",
        "/res/part/fire",
        "/res/part/thunder",
        "/res/part/ice",
        "/res/part/water"
    };

    /**
     * Badges drawn at the right end of a list row. Entry 1 marks a spirit with exp 100, grade 9
     * and coins other than 3. Entries 0 and 2 are chosen by whether getFocus() is 1.
     */
    private String[] itemImagePaths =
    {
        "/res/item/f",
        "/res/item/u",
        "/res/battle/buf/6"
    };

    /**
     * One heading image per detail row 0..10. Its length of 11 also feeds into detailTotal, so
     * adding or removing an entry shifts where the skill rows start.
     */
    private String[] labelImagePaths =
    {
        "/res/bfont/0",
        "/res/bfont/26",
        "/res/bfont/3",
        "/res/bfont/1",
        "/res/bfont/14",
        "/res/bfont/13",
        "/res/bfont/19",
        "/res/bfont/20",
        "/res/bfont/21",
        "/res/bfont/22",
        "/res/bfont/28"
    };

    /**
     * Right-column heading for detail rows 0 and 2..8. Entry 1 is empty because row 1 draws
     * nothing in the right column. Rows 9 and above never read this array.
     */
    private String[] valueImagePaths =
    {
        "/res/bfont/32",
        "",
        "/res/bfont/15",
        "/res/bfont/16",
        "/res/bfont/17",
        "/res/bfont/18",
        "/res/bfont/23",
        "/res/bfont/24",
        "/res/bfont/25"
    };

    /**
     * Images drawn on the left and right buttons of both confirm dialogs. Entry 0 goes on the left
     * and entry 1 on the right.
     */
    private String[] arrowImagePaths =
    {
        "/res/rfont/24",
        "/res/rfont/7"
    };


    // 对话框文本
    private String[] confirmTexts =
    {
        "让此精灵首发，",
        "是否确认？"
    };

    /**
     * Second text line of the message box and of the abandon dialog. onKeyPressed sets it before
     * it switches into state 4 or 5.
     */
    private String hintText;

    /**
     * Entry 0 is the question asked in state 4. Entry 1 is the line shown in the message box after
     * a spirit has been removed.
     */
    private String[] abandonTexts =
    {
        "确定要舍弃？",
        "永远离开了你！"
    };

    // 命令提示文本
    private String[] commandTexts =
    {
        "点击产看精灵具体属性！",
        "将当前选中的精灵设定为首发",
        "遗弃选中的精灵"
    };

    // 光标位置
    private int cursorX5;
    /**
     * cursorX5/cursorY5 hold the screen position of the highlighted list row. drawOverlay computes
     * them while drawing, and tick copies them into labelX/labelY in state 1, so the cursor lags
     * the key press by one frame.
     */
    private int cursorY5;

    // 精灵属性相关字段
    private short[] elementIndices; // 技能属性标记
    /**
     * Parallel to elementIndices. Both are refilled whenever the detail sheet opens, and detail
     * row r (r >= 10) reads index r - 10.
     */
    private String[] skillNames; // 技能加成名字
    
    // 滚动相关
    private byte visibleCount2; // 可见数量
    /**
     * Index of the first detail row on screen. The row drawn in slot i is i + scrollOffset2.
     */
    private byte scrollOffset2; // 滚动偏移
    
    /**
     * Slot cursor for the detail sheet. It starts at 5 and is clamped to [5, visibleCount2 - 1],
     * so with six visible slots almost every up or down press scrolls scrollOffset2 instead of
     * moving the cursor.
     */
    private byte detailCursor;
    /**
     * Equals labelImagePaths.length + skillNames.length - 1, i.e. 10 stat rows (0..9) plus one row
     * per skill name. With 3 names it is 13: the rows run 0..12, and scrolling stops at
     * scrollOffset2 7 because 5 + 7 = 12.
     */
    private byte detailTotal; // 菜单总数

    private String messageTitle; // 消息标题
    /**
     * Height used for the confirm and message boxes. It is set to four rows when their narrower
     * panel is created. The detail sheet uses panelHeight instead.
     */
    private int boxHeight;
    /**
     * 0 highlights the left (confirm) button. Any other value is treated as the right (cancel)
     * button by both the key handling and the drawing.
     */
    private byte buttonSide; // 按钮选中侧 (0=A, 1=B)
    /**
     * Pushes detail rows two line heights below the panel origin. Field initializers run after the
     * superclass constructor, so lineHeight already holds its inherited value here. The byte cast
     * wraps results above 127.
     */
    private byte detailOffsetY = (byte)(lineHeight << 1);
    /**
     * Chosen while the command bar is active (state 0), then acted on in state 1 when a row is
     * confirmed. It decides which dialog opens and what the confirm button does.
     */
    private byte pendingAction; // 待执行动作: 0=查看属性, 1=设为首发, 2=遗弃

    // 构造函数
    public SpiritMenu(PlayerStats playerStats) {
        // battle is the inherited field every party lookup goes through, via getParty().
        battle = (PlayerStats)playerStats;
        // Rows shown per page, at most 5. initList lowers it to the party size.
        colCount = 5;
        // Eight row pitches of lineHeight + 2; with lineHeight 12 that is 112 pixels.
        panelHeight = 8 * (lineHeight + 2);
        minX = marginX + 10;
        // Used as the y origin of the list rows despite its name. Subtraction binds tighter than
        // >>, so this is half the free vertical space plus one row. For example, screenHeight 320
        // and panelHeight 112 give 104 + 14 = 118.
        maxX = (screenHeight - panelHeight >> 1) + (lineHeight + 2);
        // Upper bound for selectedIndex on the command bar, giving entries 0..3.
        visibleCount = 3;
        // Four inherited label paths. load() puts them into the cache; nothing in this class draws
        // them directly.
        labels = new String[]{
                "/res/rfont/0",
                "/res/rfont/17",
                "/res/rfont/16",
                "/res/rfont/7",
        };
        contentWidth = screenWidth - marginX * 3;
        // The outer sliding panel. Setting header.opening to false in state 0 starts closing it,
        // and tick leaves the scene once it is fully shut.
        header = new SlidingPanel(
                ImageCache2.getImage(iconPaths[0]),
                ImageCache2.getImage(iconPaths[1]),
                marginX,
                contentWidth
        );
        // Top edge of the list panel, centred vertically; the header images and the scrollbar hang
        // off it.
        scrollOffset = screenHeight - panelHeight >> 1;
        // Must run after battle is assigned, because it reads the party size.
        initList();
    }
    
    // 加载资源
    public final void load() {
        // The background is built with createImage rather than going through the path-list loading
        // below.
        background = ImageCache2.createImage("/res/rfont/3");
        ImageCache2.loadImages(digitImagePaths);
        ImageCache2.loadImages(labels);
        ImageCache2.loadImages(itemImagePaths);
        ImageCache2.loadImages(arrowImagePaths);
        ImageCache2.loadImages(elementImagePaths);
        ImageCache2.loadImages(valueImagePaths);
        ImageCache2.loadImages(labelImagePaths);
        // partPaths and iconPaths are inherited. Their images supply the digit strip and the
        // dialog icons used throughout drawing.
        ImageCache2.loadImages(partPaths);
    }

    // 初始化精灵列表
    private void initList() {
        // Resets paging to the top: rowCount is the index of the first shown spirit and spacing is
        // the highlighted on-screen row.
        colCount = 5;
        rowCount = 0;
        spacing = 0;
        cursorY = 0;
        // cursorY is reused to hold the party size. drawOverlay and the scrolling keys treat it as
        // the total item count.
        cursorY = battle.getParty().effectCount();
        // Clamps the page to the party size so rows never index past the end. A party of 3 gives
        // colCount 3; an empty party gives 0, which blocks every command-bar action.
        if (colCount > cursorY) {
            colCount = (byte)cursorY;
        }
    }

    // 绘制叠加层
    final void drawOverlay(Graphics graphics) {
        // 绘制表头
        graphics.drawImage(
                ImageCache2.getImage(digitImagePaths[0]),
                marginX + (gap << 1) + 6,
                scrollOffset + lineHeight,
                20
        );
        // The three column headings use anchor 20 (TOP|LEFT) at the left, middle and right
        // columns, all one lineHeight below the panel top.
        graphics.drawImage(
                ImageCache2.getImage(digitImagePaths[1]),
                marginX + (contentWidth >> 1) - 13,
                scrollOffset + lineHeight,
                20
        );
        graphics.drawImage(
                ImageCache2.getImage(digitImagePaths[2]),
                marginX + contentWidth - (gap << 2) - gap - 2,
                scrollOffset + lineHeight,
                20
        );

        // 绘制精灵列表
        for (int index = 0; index < colCount; index++) {
            // Only the highlighted row records its position here; tick then turns it into the
            // cursor location.
            if (index == spacing) {
                cursorX5 = marginX + contentWidth - 40;
                cursorY5 = scrollOffset + (lineHeight << 1) + index * (lineHeight + 2) + 6;
            }

            graphics.setColor(8464399);

            // Draws the spirit's element icon (selected by getSpeed()) followed by its name, with
            // every row offset by one pitch of lineHeight + 2.
            drawLabel(
                    graphics,
                    ImageCache2.getImage(elementImagePaths[getSpirit(index + rowCount).getSpeed()]), // 图片
                    getSpirit(index + rowCount).getName(), // 名字
                    minX - 2, // x
                    maxX + index * (lineHeight + 2) + lineHeight + 6 - 2, // y
                    -4,
                    -4
            );

            // Draws coins and grade joined by a dash as digit images. Coins 2 and grade 7 give
            // "2-7".
            TextLayout.drawDigits(
                    graphics,
                    ImageCache2.getImage(partPaths[0]),
                    marginX + (contentWidth >> 1) + (innerGap << 1),
                    maxX + index * (lineHeight + 2) + lineHeight + 6,
                    innerGap,
                    textHeight,
                    2,
                    new StringBuffer(String.valueOf(getSpirit(index + rowCount).getCoins()))
                            .append("-")
                            .append(getSpirit(index + rowCount).getGrade())
                            .toString()
            );

            // Right column: loyalty drawn with the same digit strip.
            TextLayout.drawDigits(
                    graphics,
                    ImageCache2.getImage(partPaths[0]),
                    marginX + contentWidth - (gap << 2) - gap + (innerGap << 1),
                    maxX + index * (lineHeight + 2) + lineHeight + 6,
                    innerGap,
                    textHeight,
                    2,
                    String.valueOf(getSpirit(index + rowCount).getLoyalty())
            );

            // Shift applied to the focus badge on the first row. It stays 8 unless the max-level
            // badge takes the slot, in which case the focus badge moves back to 0.
            int offset = 8;
            // The first spirit always gets a focus badge (entry 0 or 2). Other rows only get
            // badges when their conditions match.
            if (index + rowCount == 0) {
                if (getSpirit(index + rowCount).getExp() == 100 &&
                    getSpirit(index + rowCount).getGrade() == 9 &&
                    getSpirit(index + rowCount).getCoins() != 3) {
                    offset = 0;
                    // Anchor 0 places the max-level badge left-aligned at this x, so the
                    // right-anchored focus badge drawn next sits immediately to its left.
                    graphics.drawImage(
                            ImageCache2.getImage(itemImagePaths[1]),
                            marginX + contentWidth - (gap << 1) - 5,
                            maxX + index * (lineHeight + 2) + lineHeight + 6 - 3,
                            0
                    );
                }
                if (getSpirit(index + rowCount).getFocus() != 1) {
                    graphics.drawImage(
                            ImageCache2.getImage(itemImagePaths[0]),
                            marginX + contentWidth - (gap << 1) - 5 + offset,
                            maxX + index * (lineHeight + 2) + lineHeight + 6 - 3,
                            24
                    );
                } else {
                    graphics.drawImage(
                            ImageCache2.getImage(itemImagePaths[2]),
                            marginX + contentWidth - (gap << 1) - 5 + offset,
                            maxX + index * (lineHeight + 2) + lineHeight + 6 - 3,
                            24
                    );
                }
            } else if (getSpirit(index + rowCount).getExp() == 100 &&
                    getSpirit(index + rowCount).getGrade() == 9 &&
                    getSpirit(index + rowCount).getFocus() == 1 &&
                    getSpirit(index + rowCount).getCoins() != 3) {
                graphics.drawImage(
                        ImageCache2.getImage(itemImagePaths[2]),
                        marginX + contentWidth - (gap << 1) - 5,
                        maxX + index * (lineHeight + 2) + lineHeight + 6 - 3,
                        0
                );
                graphics.drawImage(
                        ImageCache2.getImage(itemImagePaths[1]),
                        marginX + contentWidth - (gap << 1) - 5,
                        maxX + index * (lineHeight + 2) + lineHeight + 6 - 3,
                        24
                );
            } else if (getSpirit(index + rowCount).getExp() == 100 &&
                    getSpirit(index + rowCount).getGrade() == 9 &&
                    getSpirit(index + rowCount).getCoins() != 3) {
                // Max-level badge alone, right-anchored 8 pixels further right, the same spot the
                // focus badge uses when no max-level badge is present.
                graphics.drawImage(
                        ImageCache2.getImage(itemImagePaths[1]),
                        marginX + contentWidth - (gap << 1) - 5 + 8,
                        maxX + index * (lineHeight + 2) + lineHeight + 6 - 3,
                        24
                );
            } else if (getSpirit(index + rowCount).getFocus() == 1) {
                graphics.drawImage(
                        ImageCache2.getImage(itemImagePaths[2]),
                        marginX + contentWidth - (gap << 1) - 5 + 8,
                        maxX + index * (lineHeight + 2) + lineHeight + 6 - 3,
                        24
                );
            }
        }

        // 绘制侧边栏
        if (cursorY > colCount) {
            // The thumb moves from the panel top through panelHeight - 40 pixels in proportion to
            // rowCount. The divisor is positive because of the guard above. For example,
            // panelHeight 112, party 8, colCount 5 and rowCount 3 give 72 * 3 / 3 = 72, the lowest
            // position.
            drawSidebar(graphics,
                    marginX + contentWidth,
                    scrollOffset,
                    panelHeight,
                    header.centerY - (panelHeight >> 1) + (panelHeight - 40) * rowCount / (cursorY - colCount)
            );
        }

        // 根据状态绘制相应内容
        switch (state) {
            case 0:
                // Entry 3 has no command text, so nothing scrolls in the title for it.
                if (selectedIndex != 3) {
                    drawTitleScroll(graphics, commandTexts[selectedIndex]);
                }
                drawCursor(graphics, labelX, labelY);
                // Returns here because the cursor is already drawn for this state, so the shared
                // call at the end is skipped.
                return;

            case 2: // 查看属性对话框
                // The detail sheet returns without drawing the cursor.
                drawDetail(graphics);
                return;

            case 3: // 设为首发确认
                drawSetFirst(graphics);
                // Confirm dialogs fall through to the shared cursor drawing at the end, so the
                // cursor appears over their buttons.
                break;

            case 4: // 遗弃确认
                drawAbandon(graphics);
                break;

            case 5: // 消息显示
                {
                    Graphics g = graphics;
                    SpiritMenu menu = this;
                    // The text is drawn only after drawAnimated returns false, the same early-out
                    // the dialog methods use while the panel is still sliding.
                    if (!menu.topBar.drawAnimated(g, menu.boxHeight, menu.titleHeight)) {
                        g.setColor(8464399);
                        // Anchor 33 (BOTTOM|HCENTER) and anchor 17 (TOP|HCENTER) place the two
                        // lines just above and just below the screen centre.
                        g.drawString(menu.messageTitle, menu.screenWidth >> 1, (menu.screenHeight >> 1) - 2, 33);
                        g.drawString(menu.hintText, menu.screenWidth >> 1, (menu.screenHeight >> 1) + 2, 17);
                    }
                    return;
                }
        }

        // 绘制光标
        drawCursor(graphics, labelX, labelY);
    }

    // 绘制光标
    final void drawCursor(Graphics graphics, int x, int y) {
        // The position is also stored in drawX/drawY. Anchor 36 (BOTTOM|LEFT) puts the image's
        // bottom-left corner at the given point.
        drawX = x;
        drawY = y;
        graphics.drawImage(
                ImageCache2.getImage(iconPaths[4]),
                drawX,
                drawY,
                36
        );
    }

    // 绘制设为首发界面
    private void drawSetFirst(Graphics graphics) {
        // Nothing is drawn while the panel is still sliding.
        if (topBar.drawAnimated(graphics, boxHeight, titleHeight)) {
            return;
        }

        graphics.setColor(8464399);

        for (int index = 0; index < 2; index++) {
            // The spirit name plus a suffix forms the question line above centre; the confirm line
            // from confirmTexts goes below it.
            graphics.drawString(
                    new StringBuffer(String.valueOf(getSpirit(cursorX).getName()))
                            .append("首发")
                            .toString(),
                    screenWidth >> 1,
                    (screenHeight >> 1) - 2,
                    33
            );

            graphics.drawString(
                    confirmTexts[1],
                    screenWidth >> 1,
                    (screenHeight >> 1) + 2,
                    17
            );

            // 绘制按钮
            graphics.drawImage(
                    ImageCache2.getImage(iconPaths[2]),
                    topBar.left + 5,
                    topBar.slideY + (topBar.openAmount << 1) - 5,
                    0
            );

            // Both buttons sit five pixels inside the panel's edges, at a y that follows slideY
            // plus twice the open amount, so they ride along with the slide.
            graphics.drawImage(
                    ImageCache2.getImage(iconPaths[2]),
                    topBar.left + topBar.width - 5,
                    topBar.slideY + (topBar.openAmount << 1) - 5,
                    24
            );

            // The highlighted button image is drawn over whichever side buttonSide selects.
            if (buttonSide == 0) {
                graphics.drawImage(
                        ImageCache2.getImage(iconPaths[3]),
                        topBar.left + 5,
                        topBar.slideY + (topBar.openAmount << 1) - 5,
                        0
                );
            } else {
                graphics.drawImage(
                        ImageCache2.getImage(iconPaths[3]),
                        topBar.left + topBar.width - 5,
                        topBar.slideY + (topBar.openAmount << 1) - 5,
                        24
                );
            }

            // The arrow images are inset from each button by iconOffsetX and raised by
            // iconOffsetY.
            graphics.drawImage(
                    ImageCache2.getImage(arrowImagePaths[0]),
                    topBar.left + 5 + iconOffsetX,
                    topBar.slideY + (topBar.openAmount << 1) - iconOffsetY + 5,
                    0
            );

            graphics.drawImage(
                    ImageCache2.getImage(arrowImagePaths[1]),
                    topBar.left + topBar.width - 5 - iconOffsetX,
                    topBar.slideY + (topBar.openAmount << 1) - iconOffsetY + 5,
                    24
            );
        }
    }

    // 绘制舍弃确认界面
    private void drawAbandon(Graphics graphics) {
        // Like the set-leader dialog, nothing is drawn until the slide finishes.
        if (topBar.drawAnimated(graphics, boxHeight, titleHeight)) {
            return;
        }

        graphics.setColor(8464399);

        // Stops before getSpirit is called on an empty party list.
        if (battle.getParty().effectList().isEmpty()) {
            return;
        }

        for (int index = 0; index < 2; index++) {
            graphics.drawString(
                    getSpirit(cursorX).getName(),
                    screenWidth >> 1,
                    (screenHeight >> 1) - 2,
                    33
            );

            // hintText holds the question set when state 4 was entered.
            graphics.drawString(
                    hintText,
                    screenWidth >> 1,
                    (screenHeight >> 1) + 2,
                    17
            );

            // 绘制按钮
            graphics.drawImage(
                    ImageCache2.getImage(iconPaths[2]),
                    topBar.left + 5,
                    topBar.slideY + (topBar.openAmount << 1) - 5,
                    0
            );

            graphics.drawImage(
                    ImageCache2.getImage(iconPaths[2]),
                    topBar.left + topBar.width - 5,
                    topBar.slideY + (topBar.openAmount << 1) - 5,
                    24
            );

            if (buttonSide == 0) {
                graphics.drawImage(
                        ImageCache2.getImage(iconPaths[3]),
                        topBar.left + 5,
                        topBar.slideY + (topBar.openAmount << 1) - 5,
                        0
                );
            } else {
                graphics.drawImage(
                        ImageCache2.getImage(iconPaths[3]),
                        topBar.left + topBar.width - 5,
                        topBar.slideY + (topBar.openAmount << 1) - 5,
                        24
                );
            }

            graphics.drawImage(
                    ImageCache2.getImage(arrowImagePaths[0]),
                    topBar.left + 5 + iconOffsetX,
                    topBar.slideY + (topBar.openAmount << 1) - iconOffsetY + 5,
                    0
            );

            graphics.drawImage(
                    ImageCache2.getImage(arrowImagePaths[1]),
                    topBar.left + topBar.width - 5 - iconOffsetX,
                    topBar.slideY + (topBar.openAmount << 1) - iconOffsetY + 5,
                    24
            );
        }
    }

    // 绘制详细属性界面
    private void drawDetail(Graphics graphics) {
        // The detail sheet uses the full panelHeight, unlike the shorter confirm boxes.
        if (topBar.drawAnimated(graphics, panelHeight, titleHeight)) {
            return;
        }

        graphics.setColor(8464399);

        // Column width used to offset the value text after each left-column heading; rows with
        // fractions add 32 pixels to fit the longer text.
        byte cjkWidth = GameCanvas.cjkCharWidth;

        // Row r sits at slot r - scrollOffset2 with a pitch of lineHeight + 3. Rows above 16 match
        // no case and draw nothing.
        for (int index = 0; index < visibleCount2; index++) {
            int row;
            switch (row = index + scrollOffset2) {
                case 0:
                    drawLabel(
                            graphics,
                            ImageCache2.getImage(labelImagePaths[row]),
                            getSpirit(cursorX).getName(),
                            minX,
                            detailOffsetY + maxX + index * (lineHeight + 3),
                            0,
                            -2
                    );

                    // The right column starts at halfWidth. Row 0 pairs the name with the rank
                    // name.
                    drawLabel(
                            graphics,
                            ImageCache2.getImage(valueImagePaths[row]),
                            getSpirit(cursorX).getRankName(),
                            minX + halfWidth,
                            detailOffsetY + maxX + index * (lineHeight + 3),
                            -6,
                            -2
                    );
                    break;

                case 1:
                    drawLabel(
                            graphics,
                            ImageCache2.getImage(labelImagePaths[row]),
                            getSpirit(cursorX).getTitle(),
                            minX,
                            detailOffsetY + maxX + index * (lineHeight + 3),
                            0,
                            -2
                    );
                    break;

                case 2:
                    // Experience shown against a fixed 100, e.g. "45/100".
                    drawSkillSlot(graphics,
                            ImageCache2.getImage(labelImagePaths[row]),
                            ImageCache2.getImage(partPaths[0]),
                            new StringBuffer(String.valueOf(String.valueOf(getSpirit(cursorX).getExp())))
                                    .append("/100")
                                    .toString(),
                            minX,
                            detailOffsetY + maxX + index * (lineHeight + 3),
                            2,
                            cjkWidth + 32,
                            null
                    );

                    // The right column shows the element icon chosen by getSpeed(), not text.
                    drawIconLabel(
                            graphics,
                            ImageCache2.getImage(valueImagePaths[row]),
                            ImageCache2.getImage(elementImagePaths[getSpirit(cursorX).getSpeed()]),
                            minX + halfWidth,
                            detailOffsetY + maxX + index * (lineHeight + 3),
                            -6,
                            0
                    );
                    break;

                case 3:
                    // Current over maximum HP, e.g. "30/50".
                    drawSkillSlot(graphics,
                            ImageCache2.getImage(labelImagePaths[row]),
                            ImageCache2.getImage(partPaths[0]),
                            new StringBuffer(String.valueOf(getSpirit(cursorX).getHp()))
                                    .append("/")
                                    .append(getSpirit(cursorX).getMaxHp())
                                    .toString(),
                            minX,
                            detailOffsetY + maxX + index * (lineHeight + 3),
                            4,
                            cjkWidth + 32,
                            null
                    );

                    drawLabel(
                            graphics,
                            ImageCache2.getImage(valueImagePaths[row]),
                            getSpirit(cursorX).getMoodName(),
                            minX + halfWidth,
                            detailOffsetY + maxX + index * (lineHeight + 3),
                            -6,
                            0
                    );
                    break;

                case 4:
                    // Current over maximum MP, using the same layout as HP.
                    drawSkillSlot(graphics,
                            ImageCache2.getImage(labelImagePaths[row]),
                            ImageCache2.getImage(partPaths[0]),
                            new StringBuffer(String.valueOf(getSpirit(cursorX).getMp()))
                                    .append("/")
                                    .append(getSpirit(cursorX).getMaxMp())
                                    .toString(),
                            minX,
                            detailOffsetY + maxX + index * (lineHeight + 3),
                            2,
                            cjkWidth + 32,
                            null
                    );

                    drawLabel(
                            graphics,
                            ImageCache2.getImage(valueImagePaths[row]),
                            getSpirit(cursorX).getElementName(),
                            minX + halfWidth,
                            detailOffsetY + maxX + index * (lineHeight + 3),
                            -6,
                            0
                    );
                    break;

                case 5:
                    // Row 5 is the only row whose left column is plain text rather than digits.
                    drawLabel(
                            graphics,
                            ImageCache2.getImage(labelImagePaths[row]),
                            getSpirit(cursorX).getWeaponName(),
                            minX,
                            detailOffsetY + maxX + index * (lineHeight + 3),
                            0,
                            0
                    );

                    drawSkillSlot(graphics,
                            ImageCache2.getImage(valueImagePaths[row]),
                            ImageCache2.getImage(partPaths[0]),
                            String.valueOf(getSpirit(cursorX).getCharm()),
                            minX + halfWidth,
                            detailOffsetY + maxX + index * (lineHeight + 3),
                            2,
                            0,
                            null
                    );
                    break;

                case 6:
                    drawSkillSlot(graphics,
                            ImageCache2.getImage(labelImagePaths[row]),
                            ImageCache2.getImage(partPaths[0]),
                            String.valueOf(getSpirit(cursorX).getStrength()),
                            minX,
                            detailOffsetY + maxX + index * (lineHeight + 3),
                            2,
                            cjkWidth,
                            null
                    );

                    drawSkillSlot(graphics,
                            ImageCache2.getImage(valueImagePaths[row]),
                            ImageCache2.getImage(partPaths[0]),
                            String.valueOf(getSpirit(cursorX).getFaith()),
                            minX + halfWidth,
                            detailOffsetY + maxX + index * (lineHeight + 3),
                            2,
                            0,
                            null
                    );
                    break;

                case 7:
                    drawSkillSlot(graphics,
                            ImageCache2.getImage(labelImagePaths[row]),
                            ImageCache2.getImage(partPaths[0]),
                            String.valueOf(getSpirit(cursorX).getLuck()),
                            minX,
                            detailOffsetY + maxX + index * (lineHeight + 3),
                            2,
                            cjkWidth,
                            null
                    );

                    drawSkillSlot(graphics,
                            ImageCache2.getImage(valueImagePaths[row]),
                            ImageCache2.getImage(partPaths[0]),
                            String.valueOf(getSpirit(cursorX).getIntellect()),
                            minX + halfWidth,
                            detailOffsetY + maxX + index * (lineHeight + 3),
                            2,
                            0,
                            null
                    );
                    break;

                case 8:
                    drawSkillSlot(graphics,
                            ImageCache2.getImage(labelImagePaths[row]),
                            ImageCache2.getImage(partPaths[0]),
                            String.valueOf(getSpirit(cursorX).getWit()),
                            minX,
                            detailOffsetY + maxX + index * (lineHeight + 3),
                            2,
                            cjkWidth,
                            null
                    );

                    drawSkillSlot(graphics,
                            ImageCache2.getImage(valueImagePaths[row]),
                            ImageCache2.getImage(partPaths[0]),
                            String.valueOf(getSpirit(cursorX).getStamina()),
                            minX + halfWidth,
                            detailOffsetY + maxX + index * (lineHeight + 3),
                            2,
                            0,
                            null
                    );
                    break;

                case 9:
                    // Row 9 has a left column only.
                    drawSkillSlot(graphics,
                            ImageCache2.getImage(labelImagePaths[row]),
                            ImageCache2.getImage(partPaths[0]),
                            String.valueOf(getSpirit(cursorX).getSpirit()),
                            minX,
                            detailOffsetY + maxX + index * (lineHeight + 3),
                            2,
                            cjkWidth,
                            null
                    );
                    break;

                case 10:
                    // The skills heading is drawn only on row 10, so it scrolls away with the
                    // first skill. Rows 11..16 list the remaining skills without a heading.
                    graphics.drawImage(
                            ImageCache2.getImage(labelImagePaths[row]),
                            minX,
                            detailOffsetY + maxX + index * (lineHeight + 3),
                            0
                    );

                    // Each skill row shows the element icon from elementIndices and the name from
                    // skillNames, both at index row - 10, indented by four gaps.
                    drawLabel(
                            graphics,
                            ImageCache2.getImage(elementImagePaths[elementIndices[row - 10]]),
                            skillNames[row - 10],
                            minX + (gap << 2),
                            detailOffsetY + maxX + index * (lineHeight + 3) + 4,
                            0,
                            -4
                    );
                    break;

                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    {
                        // Draws the same icon-plus-name pair as row 10. The name starts one gap
                        // right of the icon and is centred against its height; fontHeight 16 and
                        // an icon 12 high give y + 1 - 4 + 2.
                        Image image = ImageCache2.getImage(elementImagePaths[elementIndices[row - 10]]);
                        String name = skillNames[row - 10];
                        int startX = minX + (gap << 2);
                        int startY = detailOffsetY + maxX + index * (lineHeight + 3) + 4;
                        int offsetY = -4;
                        int offsetX = 0;
                        int y = startY;
                        int x = startX;
                        String text = name;
                        Image img = image;
                        Graphics g = graphics;
                        SkillPanel panel = this;

                        g.drawImage(img, x, y, 0);
                        g.drawString(
                                text,
                                img.getWidth() + x + panel.gap,
                                y + 1 - 4 + (GameCanvas.fontHeight - img.getHeight() >> 1),
                                0
                        );
                    }
                    break;
            }
        }

        // 绘制详细界面的侧边栏
        if (detailTotal > visibleCount2) {
            // The same thumb formula as the list, driven by scrollOffset2 over detailTotal -
            // visibleCount2, which the guard keeps positive.
            drawSidebar(
                    graphics,
                    topBar.left + topBar.width,
                    topBar.slideY,
                    panelHeight,
                    topBar.centerY - (panelHeight >> 1) + (panelHeight - 40) * scrollOffset2 / (detailTotal - visibleCount2)
            );
        }
    }

    // 每帧更新
    public final void tick() {
        switch (state) {
            case 1:
                // Adopts the row position drawOverlay recorded on the previous frame.
                labelX = cursorX5;
                labelY = cursorY5;
                return;

            case 2:
                // Once the panel has fully closed, the menu returns to the list and drops the
                // panel. The next action then builds a fresh panel with its own width and
                // position.
                if (!topBar.opening && topBar.openAmount <= 0) {
                    state = 1;
                    topBar = null;
                    return;
                }
                break;

            case 3:
            case 4:
                if (buttonSide == 0) {
                    // The cursor marks the confirm button, shifted by panelWidth, or the right
                    // edge of the cancel button.
                    labelX = topBar.left + 5 + panelWidth;
                } else {
                    labelX = topBar.left + topBar.width - 5;
                }

                // The cursor height follows the sliding panel each frame.
                labelY = topBar.slideY + (topBar.openAmount << 1);

                if (!topBar.opening && topBar.openAmount <= 0) {
                    state = 1;
                    topBar = null;
                    return;
                }
                break;

            case 5:
                // Unlike states 2–4, this state does not return, but since state is now 1 the
                // state-0 block below is still skipped.
                if (!topBar.opening && topBar.openAmount <= 0) {
                    state = 1;
                    topBar = null;
                }
                break;
        }

        if (state == 0) {
            // Leaving the scene and clearing the image cache only happens once the header has
            // fully slid shut after being told to close.
            if (!header.opening && header.openAmount <= 0) {
                SceneManager.changeScene(null);
                ImageCache2.clearImages();
            }
            labelX = selectX;
            labelY = selectY;
        }
    }

    // 按键处理
    public final void onKeyPressed(int keyCode) {
        // Every action path ends the method. break outer and the inner plain breaks (which reach
        // the trailing returns) both leave with nothing more run.
        outer:
        switch (state) {
            case 0:
                {
                    int key = keyCode;
                    SpiritMenu menu = this;

                    switch (key) {
                        case 8:
                        case 262144:
                            // Keys 8 and 262144 move back along the command bar, stopping at 0.
                            // scrollPos is reset on each move.
                            if (menu.selectedIndex > 0) {
                                menu.selectedIndex--;
                                menu.scrollPos = 0;
                            } else {
                                return;
                            }
                            break outer;

                        case 32:
                        case 524288:
                            // Keys 32 and 524288 move forward, stopping at visibleCount (3), so
                            // selectedIndex stays within 0..3.
                            if (menu.selectedIndex < menu.visibleCount) {
                                menu.selectedIndex++;
                                menu.scrollPos = 0;
                            } else {
                                return;
                            }
                            break outer;

                        case 16:
                        case 4096:
                        case 32768:
                            // Entry 3 closes the header even when the party is empty, because this
                            // check comes before the colCount test.
                            if (menu.selectedIndex == 3) {
                                menu.header.opening = false;
                            }

                            // colCount is 0 only for an empty party, so no row-picking state can
                            // be entered then.
                            if (menu.colCount != 0) {
                                if (menu.selectedIndex == 0) { // 查看
                                    menu.state = 1;
                                    menu.pendingAction = 0;
                                } else if (menu.selectedIndex == 1) { // 设为首发
                                    menu.state = 1;
                                    menu.pendingAction = 1;
                                    // GameState2.dirty is set as soon as the set-leader or abandon
                                    // command is chosen, before any dialog is confirmed.
                                    GameState2.dirty = true;
                                    menu.battle.resetItemCache();
                                } else if (menu.selectedIndex == 2) { // 遗弃
                                    menu.state = 1;
                                    menu.pendingAction = 2;
                                    GameState2.dirty = true;
                                } else {
                                    if (menu.selectedIndex != 3) {
                                        return;
                                    }
                                    menu.header.opening = false;
                                }
                            }
                            break outer;

                        case 8192:
                            // Key 8192 starts closing the header from any command entry; tick then
                            // leaves the scene.
                            menu.header.opening = false;
                            return;

                        default:
                            return;
                    }
                }

            case 1:
                {
                    int key = keyCode;
                    SpiritMenu menu = this;

                    switch (key) {
                        case 2:
                        case 65536:
                            // Moving above the top visible row scrolls the page back one spirit
                            // instead. At the very top nothing changes.
                            menu.spacing--;
                            if (menu.spacing < 0) {
                                menu.spacing = 0;
                                if (menu.rowCount > 0) {
                                    menu.rowCount--;
                                } else {
                                    break;
                                }
                            }
                            break outer;

                        case 128:
                        case 131072:
                            menu.spacing++;
                            // Re-clamps the page to the current party size (held in cursorY)
                            // before the bottom bound is checked.
                            if (menu.colCount > menu.cursorY) {
                                menu.colCount = (byte)menu.cursorY;
                            }

                            // Moving below the last visible row scrolls forward while the last
                            // shown index is below party size - 1. A party of 8 with 5 rows stops
                            // at spacing 4 and rowCount 3.
                            if (menu.spacing > menu.colCount - 1) {
                                menu.spacing = (byte)(menu.colCount - 1);
                                if (menu.spacing + menu.rowCount < menu.cursorY - 1) {
                                    menu.rowCount++;
                                } else {
                                    break;
                                }
                            }
                            break outer;

                        case 16:
                        case 4096:
                        case 32768:
                            // Absolute party index of the chosen spirit. Every dialog and the
                            // detail sheet read the spirit through this value.
                            menu.cursorX = menu.spacing + menu.rowCount;

                            switch (menu.pendingAction) {
                                case 0:  // 查看属性
                                    {
                                        // A full-width panel is created lazily and centred one
                                        // rowHeight below the screen middle.
                                        if (menu.topBar == null) {
                                            menu.topBar = new SlidingPanel(
                                                    ImageCache2.getImage(menu.iconPaths[0]),
                                                    ImageCache2.getImage(menu.iconPaths[1]),
                                                    menu.marginX,
                                                    menu.contentWidth
                                            );
                                            SlidingPanel panel = menu.topBar;
                                            int centerY = (menu.screenHeight >> 1) + menu.rowHeight;
                                            SlidingPanel alias = panel;
                                            panel.centerY = centerY;
                                        }

                                        menu.topBar.opening = true;
                                        menu.state = 2;
                                        SpiritMenu menuAlias = menu;
                                        // Opens with six visible rows, the top row first, and the
                                        // slot cursor at its lower clamp of 5.
                                        menu.visibleCount2 = 6;
                                        menuAlias.scrollOffset2 = 0;
                                        menuAlias.detailCursor = 5;
                                        menuAlias.skillNames = null;
                                        menuAlias.skillNames = menuAlias.battle.getParty().effectNames(menuAlias.cursorX);
                                        menuAlias.elementIndices = null;
                                        menuAlias.elementIndices = menuAlias.battle.getParty().effectAmounts(menuAlias.cursorX);
                                        System.out.println(menuAlias.battle.getParty().effectValues(menuAlias.cursorX).length);
                                        // Must follow the skillNames fetch, since the row total
                                        // depends on how many skills the spirit has.
                                        menuAlias.detailTotal = (byte)(menuAlias.labelImagePaths.length + menuAlias.skillNames.length - 1);

                                        // A spirit whose row total is below six shows fewer slots,
                                        // so the scrolling bounds stay valid.
                                        if (menuAlias.visibleCount2 > menuAlias.detailTotal) {
                                            menuAlias.visibleCount2 = menuAlias.detailTotal;
                                        }
                                    }
                                    break outer;

                                case 1:  // 设为首发
                                case 2:  // 遗弃
                                    if (menu.topBar == null) {
                                        // The confirm and message box is inset 30 pixels on each
                                        // side of the list width.
                                        menu.topBar = new SlidingPanel(
                                                ImageCache2.getImage(menu.iconPaths[0]),
                                                ImageCache2.getImage(menu.iconPaths[1]),
                                                menu.marginX + 30,
                                                menu.contentWidth - 60
                                        );
                                        menu.boxHeight = 4 * (menu.lineHeight + 2);
                                    }

                                    menu.topBar.opening = true;

                                    if (menu.pendingAction == 1) {
                                        // A spirit whose getFocus() is 1 cannot be made leader. A
                                        // message box names it instead of opening the confirm
                                        // dialog.
                                        if (menu.getSpirit(menu.spacing + menu.rowCount).getFocus() == 1) {
                                            menu.messageTitle = null;
                                            menu.messageTitle = menu.battle.getParty().effectAt(menu.cursorX).getName();
                                            menu.hintText = null;
                                            menu.hintText = "不能首发！";
                                            menu.state = 5;
                                        } else {
                                            menu.state = 3;
                                        }
                                    } else if (menu.pendingAction == 2) {
                                        // A spirit with one fixed name can never be abandoned; the
                                        // name comparison is exact.
                                        if (menu.battle.getParty().effectAt(menu.cursorX).getName().equals("莉莉丝")) {
                                            menu.messageTitle = null;
                                            menu.messageTitle = menu.battle.getParty().effectAt(menu.cursorX).getName();
                                            menu.hintText = null;
                                            menu.hintText = "不能丢弃！";
                                            menu.state = 5;
                                        } else if (menu.battle.getParty().effectCount() == 1 || menu.battle.getParty().levelTable[0] == 265) {
                                            menu.messageTitle = null;
                                            menu.messageTitle = "必须保留";
                                            menu.hintText = null;
                                            menu.hintText = "一个精灵！";
                                            menu.state = 5;
                                        } else {
                                            menu.state = 4;
                                            // The question text must be set here, because
                                            // drawAbandon shows hintText as its second line.
                                            menu.hintText = menu.abandonTexts[0];
                                        }
                                    }
                                    break outer;

                                default:
                                    break outer;
                            }

                        case 8192:
                            // Key 8192 returns to the command bar without changing the list
                            // position.
                            menu.state = 0;
                            return;

                        default:
                            return;
                    }
                    return;
                }

            case 2:
                {
                    int key = keyCode;
                    SpiritMenu menu = this;

                    switch (key) {
                        case 2:
                        case 65536:
                            // Up scrolls the detail sheet. Because the cursor is pinned at 5, each
                            // press moves scrollOffset2 until it reaches 0.
                            menu.detailCursor--;
                            if (menu.detailCursor < 5) {
                                menu.detailCursor = 5;
                                if (menu.scrollOffset2 > 0) {
                                    menu.scrollOffset2--;
                                } else {
                                    return;
                                }
                            }
                            break outer;

                        case 128:
                        case 131072:
                            menu.detailCursor++;
                            if (menu.visibleCount2 > menu.detailTotal) {
                                menu.visibleCount2 = menu.detailTotal;
                            }

                            if (menu.detailCursor > menu.visibleCount2 - 1) {
                                menu.detailCursor = (byte)(menu.visibleCount2 - 1);
                                // Scrolling stops once the bottom slot shows row detailTotal - 1.
                                if (menu.detailCursor + menu.scrollOffset2 < menu.detailTotal - 1) {
                                    menu.scrollOffset2++;
                                } else {
                                    return;
                                }
                            }
                            break outer;

                        case 16:
                        case 8192:
                        case 32768:
                            // Keys 16, 8192 and 32768 all close the sheet; tick then returns to
                            // the list.
                            menu.topBar.opening = false;
                            return;

                        default:
                            return;
                    }
                }

            case 3:
            case 4:
                {
                    int key = keyCode;
                    SpiritMenu menu = this;

                    switch (key) {
                        case 8:
                        case 262144:
                            // Keys 8 and 262144 pick the left button; keys 32 and 524288 below
                            // pick the right one. Pressing toward the side already chosen does
                            // nothing.
                            if (menu.buttonSide > 0) {
                                menu.buttonSide = 0;
                            } else {
                                return;
                            }
                            break outer;

                        case 32:
                        case 524288:
                            if (menu.buttonSide == 0) {
                                menu.buttonSide = 1;
                            } else {
                                return;
                            }
                            break outer;

                        case 16:
                        case 4096:
                        case 32768:
                            if (menu.buttonSide == 0) { // 确认
                                if (menu.pendingAction == 1) {
                                    Unit unit1;
                                    // When lastHealth is positive, the current leader's maxMp is
                                    // lowered by lastHealth and its mp clamped to the new maximum.
                                    // This happens before the chosen spirit moves to the front.
                                    if ((unit1 = menu.battle.getParty()).lastHealth > 0) {
                                        unit1.effectAt(0).setMaxMp(unit1.effectAt(0).getMaxMp() - unit1.lastHealth);
                                        if (unit1.effectAt(0).getMp() > unit1.effectAt(0).getMaxMp()) {
                                            unit1.effectAt(0).setMp(unit1.effectAt(0).getMaxMp());
                                        }
                                    }

                                    Unit unit2 = menu.battle.getParty();
                                    int index = menu.cursorX;
                                    Unit unit3 = unit2;
                                    Character character1 = unit2.effectAt(index);
                                    // Removes the spirit and reinserts it at index 0, shifting the
                                    // others back: [A, B, C] with cursorX 2 becomes [C, A, B].
                                    // updateHealth(true) then runs on the new order.
                                    unit3.effectList().removeElementAt(index);
                                    unit3.effectList().insertElementAt(character1, 0);
                                    menu.battle.getParty().updateHealth(true);
                                    menu.topBar.opening = false;
                                    // Jumps the list to the top so the new leader is highlighted
                                    // after the panel closes.
                                    menu.spacing = 0;
                                    menu.rowCount = 0;
                                } else if (menu.pendingAction == 2) {
                                    menu.hintText = null;
                                    menu.hintText = menu.abandonTexts[1];
                                    menu.messageTitle = null;
                                    // The name is captured before removal, because afterwards
                                    // cursorX points at the next spirit or past the end.
                                    menu.messageTitle = menu.getSpirit(menu.cursorX).getName();
                                    menu.battle.getParty().effectList().removeElementAt(menu.cursorX);
                                    menu.battle.getParty().updateHealth(true);
                                    // The message box reuses the panel that is already open, so no
                                    // slide animation plays again.
                                    menu.state = 5;
                                    // Recomputes the party size and page length and resets the
                                    // cursor to the top, so no row index points past the shortened
                                    // list.
                                    menu.initList();
                                } else {
                                    break;
                                }
                            } else {
                                // Choosing the cancel button only closes the panel; tick then
                                // returns to state 1 with nothing changed.
                                menu.topBar.opening = false;
                            }
                            break outer;

                        case 8192:
                            menu.topBar.opening = false;
                            return;

                        default:
                            return;
                    }
                    return;
                }

            case 5:
                {
                    SpiritMenu menu = this;
                    // Any key dismisses the message box by starting the panel's close slide.
                    menu.topBar.opening = false;
                    return;
                }

            default:
                return;
        }
    }

    // 根据索引获取精灵
    private Character getSpirit(int index) {
        // There is no bounds check here, so callers must pass an index below effectCount().
        return battle.getParty().effectAt(index);
    }
}
