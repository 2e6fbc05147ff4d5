/*
 * Draws and drives the character status and equipment screen. drawOverlay paints the stat rows and
 * the six element values, then adds per-state layers: the equipped item's description in slot
 * selection (state 3), or the sliding item list with an optional stat-comparison panel (state 4).
 * onKeyPressed moves between state 0 (main menu), 3 (choosing one of two equipment slots) and 4
 * (picking an item), and opens or closes the sliding panels. tick watches those panels finish
 * closing to change state, clear the active flag and place the cursor. The list window, scroll
 * offsets and panel objects are fields shared by all three methods.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;
import engineModule.SceneManager;

// 角色状态与装备界面
public final class InventoryScreen extends SkillPanel {
    
    private String[] bigFontPaths = {
    	"/res/bfont/0", "/res/bfont/1", "/res/bfont/2", "/res/bfont/3",
    	"/res/bfont/4", "/res/bfont/5", "/res/bfont/6", "/res/bfont/7"
    };//大字号的属性名字 res/bfont/0-7
    private String[] elementIconPaths = {
    	"/res/part/water", "/res/part/fire", "/res/part/ice",
        "/res/part/light", "/res/part/thunder", "/res/part/dark"
    };//元素的图标0-5：水火冰光雷暗 
    private String[] numberFontPaths = {"/res/part/num"};//属性数值的字符图 
    private String itemIconPath = "/res/item/s0";//经验图标 
    private String[] equipIconPaths = {
    	"/res/part/ib",// 装备图标框
        "/res/item/icon"// 装备图标
    };//装备相关的图 
    /**
     * Indexed by the loop counter of the confirm/cancel pair in drawSkillList, so index 0 is the
     * confirm caption and index 1 the cancel caption.
     */
    private String[] rankFontPaths; // 确认/取消按钮的文字图
    
    private int scrollTrackHeight;//物品列表的高度
    private String[] statIconPaths; // 未使用
    /**
     * Also picks the slot that unequipSlot, equipToSlot and diffStats act on, and sets the cursor
     * row in tick (row 4 or 5).
     */
    private byte cursorColumn;//当前选中的装备槽(0或1)
    private String emptyMessage = "当前无装备！";//当前无装备 
    private int cursorX7;//装备列表x位置
    private int cursorY7;//装备列表y位置
    private int visibleCount4 = 5;//装备列表中显示物品数量 
    private byte selectedIndex5;//物品选中项绝对位置(范围0~4)
    private byte scrollOffset3;//物品列表滚动偏移量(范围0~totalCount - visibleCount4)

    private int totalCount;          //道具数量
    private int maxVisibleSub = 2;//描述列表中行数 
    private byte subScrollOffset;    //描述列表中行数偏移
    private int subTotal;          //涉及项目总数
    private byte subSelectedIndex;      //描述列表中选中行
    private int subCursorX;          // 确认选项中箭头的x
    private int subCursorY;          // 确认选项中箭头的y
    private byte blinkTimer3;         // 确定取消选择的闪烁计数器
    private byte subFocus;       // 0=确认, 1=取消
    private String[] confirmLabels = {"确定", "返回"};
    private int topEntryCount;  // 上方列表条目数量
    private int bottomEntryCount;  // 下方列表条目数量
    /**
     * Item IDs stored as strings and parsed with Integer.parseInt wherever they are used;
     * scrollOffset3 and cursorX index this vector as absolute positions.
     */
    private Vector itemIds;
    /**
     * True only while the comparison panel (bottomBar) is in use; it changes what keys do and
     * where the cursor goes in state 4.
     */
    private boolean hasDetailList;
    /**
     * Flat name/value pairs: even positions hold a fontPaths index as a string, odd positions the
     * value text, so the entry count is size() >> 1.
     */
    private Vector topEntries;
    private Vector bottomEntries;
    /**
     * Pixel height of the comparison panel, from calcRowSize(subTotal, lineHeight, 0); the
     * confirm/cancel buttons are placed relative to it.
     */
    private int detailHeight;
    /**
     * Sliding window of list entries: it always holds the ItemData for itemIds[scrollOffset3]
     * through itemIds[scrollOffset3 + visibleCount4 - 1], so row i on screen is element i here.
     */
    private Vector displayEntries;//可显示的列表

    private String description = "";         //物品描述

    /**
     * Chosen in state 0 from the menu index and read when a slot is confirmed in state 3.
     */
    private boolean equipMode;        // true=卸下装备, false=更换装备
	
	/**
	 * Builds the fixed layout from the stat row count; images are fetched from ImageCache2 later,
	 * so load() must run before drawing.
	 */
	public InventoryScreen(PlayerStats playerStats) {
		this.statIconPaths = new String[]{"/res/bfont/1", "/res/bfont/2", "/res/bfont/3", "/res/bfont/12", "/res/bfont/13",
				"/res/part/water", "/res/part/ice", "/res/part/thunder", "/res/part/light", "/res/part/dark",
				"/res/part/fire"};
		this.rankFontPaths = new String[]{"/res/rfont/11", "/res/rfont/7"};
		
		this.battle = (PlayerStats) playerStats;
        this.colCount = 8;//显示的属性行数
        // With a lineHeight of 12 this gives 8 * 14 = 112 pixels.
        this.panelHeight = this.colCount * (lineHeight + 2);//主面板高度
        this.scrollTrackHeight = (this.colCount + 1) * (lineHeight + 2);//物品列表的高度
        this.minX = marginX + 10;
        // Despite its name this is the top y of the stat rows: the panel is centred vertically and
        // moved down 16. With screenHeight 320 and panelHeight 112 it is (208 >> 1) + 16 = 120.
        this.maxX = ((screenHeight - this.panelHeight) >> 1) + 16;
        // Upper bound for selectedIndex in state 0, so the menu index runs 0..2, matching the
        // three label images.
        this.visibleCount = 2;
		this.labels = new String[] {"/res/rfont/11","/res/rfont/12","/res/rfont/7"};
        this.contentWidth = screenWidth - marginX * 3;//页面宽度
        this.header = new SlidingPanel(
        		ImageCache2.getImage(iconPaths[0]), 
        		ImageCache2.getImage(iconPaths[1]),
                marginX, this.contentWidth);
	}

	/** 按物品ID获取物品 */
    private Coordinates findSlot(int itemId) {
        // Looks up by the party's item ID; the caller passes the parsed string from itemIds.
        return battle.getParty().itemAt(itemId);
    }

    /** 获取当前选中条目的数据 */
    private ItemData getEntry(int index) {
        // index is a row on screen (0..visibleCount4-1), not a position in itemIds.
        return (ItemData) displayEntries.elementAt(index);
    }

    /** 从文件加载装备/物品界面所有资源 */
    public final void load() {
        background = ImageCache2.getImage("/res/rfont/2");
        ImageCache2.loadImages(bigFontPaths);
        ImageCache2.loadImages(elementIconPaths);
        ImageCache2.loadImages(numberFontPaths);
        ImageCache2.loadImages(labels);
        ImageCache2.loadImage(itemIconPath);
        ImageCache2.loadImages(equipIconPaths);
        ImageCache2.loadImages(fontPaths);
    }

	/**
	 * Paints the static status page every frame, then the layer for the current state; in every
	 * path the cursor image is drawn last so it sits on top.
	 */
	final void drawOverlay(Graphics g) {	
	    g.setColor(8464399);
	    

	    // 逐行读取玩家属性状态并绘制
	    for (int i = 0; i < this.colCount; i++) {
	        int statIdx;
	        // rowCount from the parent shifts which stat each row shows; only indices 0..7 draw
	        // anything.
	        switch (statIdx = i + this.rowCount) {
	            
	            case 0: 
	                this.drawLabel(g, ImageCache2.getImage(this.bigFontPaths[statIdx]), battle.getName(), this.minX, this.maxX + i * (lineHeight + 3), 2, 0);

	                break;
	            case 1: 
		            this.drawSkillSlot(g, ImageCache2.getImage(this.bigFontPaths[statIdx]), ImageCache2.getImage(this.numberFontPaths[0]), String.valueOf(new StringBuffer(String.valueOf(battle.getHp())).append("/").append(battle.getMaxHp()).toString()), this.minX, this.maxX + i * (lineHeight + 3), 4, (this.innerGap << 3) - this.innerGap, null);

	                break;
	            case 2: 
		            this.drawSkillSlot(g, ImageCache2.getImage(this.bigFontPaths[statIdx]), ImageCache2.getImage(this.numberFontPaths[0]), String.valueOf(battle.getExp()), this.minX, this.maxX + i * (lineHeight + 3), 2, this.innerGap * 3, ImageCache2.getImage(this.itemIconPath));

	                break;
	            case 3: 
	            
		            this.drawSkillSlot(g, ImageCache2.getImage(this.bigFontPaths[statIdx]), ImageCache2.getImage(this.numberFontPaths[0]), new StringBuffer(String.valueOf(String.valueOf(battle.totalGain))).append("/").append(100).toString(), this.minX, this.maxX + i * (lineHeight + 3), 2, (this.innerGap << 3) - this.innerGap, null);

	                break;
	            case 4:
	            case 5: 
	                // Cases 4 and 5 map to equipment slots 0 and 1 via statIdx - 4.
	                if (!battle.getParty().slotList(statIdx - 4).isEmpty()) {

			            // getW() selects a cell in a strip of 15-pixel icons; the horizontal shift
			            // -((star - 1) * 15) moves that cell under the drawing point, e.g. star 3
			            // shifts the strip 30 pixels left.
			            int star = battle.getParty().slotItem(statIdx-4).getW();
	                	// The equipment icon sheet is loaded on demand if it is not in the cache
	                	// yet.
	                	if(ImageCache2.getImage(this.equipIconPaths[1])==null) {
		            	ImageCache2.loadImage(this.equipIconPaths[1]);
		            	}
			            this.drawSkillSlot(g, ImageCache2.getImage(this.bigFontPaths[statIdx]), ImageCache2.getImage(this.equipIconPaths[1]), "+-719", this.minX, this.maxX + i * (lineHeight + 3), 5, -((star-1)*15), null);
	                }
	                else {

		            	// Empty slot: the same row is drawn with no icon image and no shift.
		            	this.drawSkillSlot(g, ImageCache2.getImage(this.bigFontPaths[statIdx]), null, "+-719", this.minX, this.maxX + i * (lineHeight + 3), 5, 0, null);
	                }
	                break;
	            case 6: 
	            
		            // Level and growth go into a second column at halfWidth; (i - 5) restarts
		            // their rows, so i = 6 lands on row 1 and i = 7 on row 2.
		            this.drawSkillSlot(g, ImageCache2.getImage(this.bigFontPaths[statIdx]), ImageCache2.getImage(this.numberFontPaths[0]), String.valueOf(battle.getLevel()), this.minX+this.halfWidth, this.maxX + (i-5) * (lineHeight + 3), 2, 0, null);

	                break;

	            case 7: 
		            this.drawSkillSlot(g, ImageCache2.getImage(this.bigFontPaths[statIdx]), ImageCache2.getImage(this.numberFontPaths[0]), String.valueOf(battle.growth), this.minX+this.halfWidth, this.maxX + (i-5) * (lineHeight + 3), 2, 0, null);

	                break;
	            default:
		            break;
	        }
	    }
	    
	    // 绘制六种元素的数值
	    int element;
	    // The six values form two columns of three: cases 0-2 use rows i + 4 (4, 5, 6) on the
	    // left, cases 3-5 use rows i + 1 (also 4, 5, 6) 53 pixels further right.
	    for (int i = 0; i < 6; i++) {
	        switch (element = i) {
	            case 0: // 水
		            this.drawSkillSlot(g, ImageCache2.getImage(this.elementIconPaths[element]), ImageCache2.getImage(this.numberFontPaths[0]), String.valueOf(battle.getAttack()), this.minX+this.halfWidth-10, this.maxX + (i+4) * (lineHeight + 1), 
				 		2, 0, null);
	                break;
	            case 1: // 火
		            this.drawSkillSlot(g, ImageCache2.getImage(this.elementIconPaths[element]), ImageCache2.getImage(this.numberFontPaths[0]), String.valueOf(battle.getAccuracy()), this.minX+this.halfWidth-10, this.maxX + (i+4) * (lineHeight + 1), 
				 		2, 0, null);
	                break;
	            case 2: // 冰
		            this.drawSkillSlot(g, ImageCache2.getImage(this.elementIconPaths[element]), ImageCache2.getImage(this.numberFontPaths[0]), String.valueOf(battle.getDefense()), this.minX+this.halfWidth-10, this.maxX + (i+4) * (lineHeight + 1), 
    				 	2, 0, null);
	                break;
	            case 3: // 光
		            this.drawSkillSlot(g, ImageCache2.getImage(this.elementIconPaths[element]), ImageCache2.getImage(this.numberFontPaths[0]), String.valueOf(battle.getSpeed()), this.minX+this.halfWidth+43, this.maxX + (i+1) * (lineHeight + 1), 
     			 		2, 0, null);
	                break;
	            case 4: // 雷
		            this.drawSkillSlot(g, ImageCache2.getImage(this.elementIconPaths[element]), ImageCache2.getImage(this.numberFontPaths[0]), String.valueOf(battle.getMagic()), this.minX+this.halfWidth+43, this.maxX + (i+1) * (lineHeight + 1), 
     			 		2, 0, null);
	                break;
	            case 5: // 暗
		            this.drawSkillSlot(g, ImageCache2.getImage(this.elementIconPaths[element]), ImageCache2.getImage(this.numberFontPaths[0]), String.valueOf(battle.getLuck()), this.minX+this.halfWidth+43, this.maxX + (i+1) * (lineHeight + 1), 
    			 		2, 0, null);
	                break;
	            default:
		            break;
	        }
	    }
	    
	    Graphics g2 = g;
	    InventoryScreen inventoryScreen = this;
	    switch (inventoryScreen.state) {
	        case 3: //标签选项
	            // In slot selection the equipped item's description is drawn only when that slot
	            // holds something; refreshDescription keeps description in step with cursorColumn.
	            switch (inventoryScreen.cursorColumn) {
	                case 0:
	                case 1:
	                    if (!inventoryScreen.battle.getParty().slotList(inventoryScreen.cursorColumn).isEmpty())
	                        inventoryScreen.drawTitleScroll(g2, inventoryScreen.description);
	                    drawCursor(g, labelX, labelY);//绘制光标
	                    return;
	                default:
	                    drawCursor(g, labelX, labelY);//绘制光标
	                    return;
	            }
	        case 4:
	            inventoryScreen.drawItemList(g2);//绘制道具列表
	            if(inventoryScreen.hasDetailList){//绘制详细信息列表
	            	inventoryScreen.drawSkillList(g2);
	            }
	            break;
	        default:
	            break;
	    }
	    drawCursor(g, labelX, labelY);//绘制光标
	}

	/**
	 * Stores the position in drawX/drawY and draws with anchor 36, which is BOTTOM | LEFT in MIDP,
	 * so the image's bottom-left corner sits at (x, y).
	 */
	final void drawCursor(Graphics g, int x, int y) {
	    this.drawX = x;
	    this.drawY = y;
	    g.drawImage(ImageCache2.getImage(this.iconPaths[4]), this.drawX, this.drawY, 36);
	}

	/**
	 * Draws the item list inside topBar; while drawAnimated reports the open or close animation is
	 * running, nothing else is drawn. It also records the cursor position for the selected row,
	 * which tick copies into labelX/labelY.
	 */
	private void drawItemList(Graphics g) {
	    if (this.topBar.drawAnimated(g, this.scrollTrackHeight, this.titleHeight)) //绘制打开动画
	        return;

	    g.setColor(8464399);
	    if (this.visibleCount4 != 0) {//如果道具列表有道具 
	        int listY = this.topBar.centerY - this.topBar.openAmount + 16;
	        for (int i = 0; i < this.visibleCount4; i++) {
	            if (i == this.selectedIndex5) {
	                this.cursorY7 = this.topBar.centerY - this.topBar.openAmount + 20 + (this.iconSize + 3) * i;
	                this.cursorX7 = this.topBar.left + this.topBar.width - 32;
	            }
	            
	            g.setColor(8464399);//列表中道具的背景框 
	            // Each row draws an icon frame, then clips to the 15x15 area inside it so only one
	            // cell of the icon strip shows: an armour stat of 3 shifts the strip 30 pixels
	            // left.
	            g.drawImage(ImageCache2.getImage(this.equipIconPaths[0]), this.topBar.left+16, listY + (this.iconSize+1) * i, 0);
	            g.setClip(this.topBar.left+16+3, listY + (this.iconSize+1) * i, 15, 15);
	            g.drawImage(ImageCache2.getImage(this.equipIconPaths[1]), this.topBar.left+16+3-15*(getEntry(i).getStat(ItemData.TYPE_ARMOR) - 1), listY + (this.iconSize+1) * i + 3, 0);
	            // The clip must be reset before drawing the name, or the text would be cut to the
	            // icon box.
	            TextLayout.resetClip(g);
	            //道具的名称
	            g.drawString(getEntry(i).getName(), 
	            		this.topBar.left + (this.iconSize<<1),
	            		listY + (this.iconSize + 1) * i, 0);

	        }
            if (this.totalCount > 0)//再绘制描述 
                this.drawTitleScroll(g, this.getEntry(this.selectedIndex5).getDescription());
	    } else {//如果道具列表无道具 
	    	this.cursorY7 = this.topBar.centerY - this.topBar.openAmount + 20;
	    	this.cursorX7 = this.topBar.left + this.topBar.width - 32;
	        // Anchor 17 is TOP | HCENTER, centring the message across the panel.
	        g.drawString(emptyMessage, //无装备 
	        		this.topBar.left+(this.topBar.width>>1), 
	        		this.topBar.centerY, 17);
	    }
	    //绘制滚动条 
	    if (this.totalCount > this.visibleCount4) {
	        this.drawSidebar(g, this.topBar.left+this.topBar.width, this.topBar.centerY - (this.scrollTrackHeight >> 1), this.scrollTrackHeight, 
				 this.topBar.centerY - (this.scrollTrackHeight >> 1) + (this.scrollTrackHeight -40) * this.scrollOffset3 / (this.totalCount - this.visibleCount4));
	    }
	}

	
	/**
	 * Draws the comparison panel: two columns of name bitmap plus digits, top entries first, a
	 * 1-pixel divider, bottom entries, then the confirm and cancel buttons.
	 */
	private void drawSkillList(Graphics g) {
	    if (this.bottomBar.drawAnimated(g, this.detailHeight, this.titleHeight))
	        return;

	    g.setColor(8464399);
	    int addtionRow = 0;
	    
	    // 绘制上方列表（两列布局）
	    for (int i = 0; i < topEntryCount; i++) {
	        int offset = 0;
	        // A single entry is pushed down 16 pixels, matching the two-row height that subTotal
	        // reserves for one entry.
	        if(topEntryCount == 1) {
	            offset = 16;
	        }
	        // 属性名称位图
	        g.drawImage(ImageCache2.getImage(this.fontPaths[Integer.parseInt((String) topEntries.elementAt(i << 1))]),
	            	bottomBar.left + 16 + (bottomBar.width-16 >> 1) * (i % 2), 
	            	bottomBar.slideY + 14 + (i >> 1) * (lineHeight + 3) + offset,
	            	0);
	        // 属性数值
	        TextLayout.drawDigits(g, 
	        		ImageCache2.getImage(this.numberFontPaths[0]),
					bottomBar.left + 16 + (gap * 3)+ (bottomBar.width-16 >> 1) * (i % 2)+(innerGap<<2),
					bottomBar.slideY + 14 + (i >> 1) * (lineHeight + 3) + offset, innerGap,
					this.textHeight,
					4,
					(String) topEntries.elementAt((i << 1) + 1));
	        // Ends as the number of rows the top list used: with 3 entries the last pass gives (2
	        // >> 1) + 1 = 2, so the bottom list starts on row 2.
	        addtionRow=(i>>1)+1;
	    }
	    // 绘制下方列表（两列布局）
	    for (int i = 0; i < bottomEntryCount; i++) {
	        int offset = 0;
	        // The 16-pixel shift for a lone bottom entry applies only when no top entries occupy
	        // rows.
	        if(bottomEntryCount == 1 && topEntryCount == 0) {
	            offset = 16;
	        }
	        // 分隔线
	        if (i == 0) {
		        // The divider is drawn once, just above the first bottom entry, on the row after
		        // the top list.
		        g.fillRect(bottomBar.left + 16, 
  				bottomBar.slideY+16 + ((i >> 1) + addtionRow) * (lineHeight + 3)+offset,
  				bottomBar.width-32, 1);
	        }
	        // 属性名称位图
	        g.drawImage(ImageCache2.getImage(this.fontPaths[Integer.parseInt((String) bottomEntries.elementAt(i << 1))]),
	            	bottomBar.left + 16 + (bottomBar.width-16 >> 1) * (i % 2), 
	            	bottomBar.slideY+16 + ((i >> 1) + addtionRow) * (lineHeight + 3)+offset+6,
	            	0);
	        // 属性数值
	        TextLayout.drawDigits(g, 
	        		ImageCache2.getImage(this.numberFontPaths[0]),
	        		bottomBar.left + 16 + (charWidth << 2) + (bottomBar.width-16 >> 1) * (i % 2)+(innerGap<<2),
					bottomBar.slideY+16 + ((i >> 1) + addtionRow) * (lineHeight + 3)+offset+6, innerGap,
					this.textHeight, 4, (String) bottomEntries.elementAt((i << 1) + 1));
	    }
	    // 绘制"确定"和"取消"
	    for (int i = 0; i < 2; i++) {	        
	        g.drawImage(ImageCache2.getImage(this.iconPaths[2]), 
	        		this.bottomBar.left + 5+(this.bottomBar.width-panelWidth-5)*i,
					this.bottomBar.slideY + this.detailHeight-6, 0);
	        if (i == this.subFocus) {//选项闪烁效果 
	            // The focused button's centre becomes the cursor target, which tick copies to
	            // labelX/labelY while the panel is open.
	            this.subCursorX = this.bottomBar.left + (panelWidth >> 1) + (bottomBar.width - panelWidth - 5)* i;
	            this.subCursorY = this.bottomBar.slideY + this.detailHeight +12;
	            // blinkTimer3 is set to 6 on confirm; each frame it steps down. From 6 the else
	            // branch runs (6 % 4 != 0) and it drops to 5, then 4, at which point this branch
	            // runs and lowers it to 3.
	            if (this.blinkTimer3 >= 0 && this.blinkTimer3 % 4 == 0) {
	            	g.drawImage(ImageCache2.getImage(this.iconPaths[3]),
	                			this.bottomBar.left + 5+(this.bottomBar.width-panelWidth-5)*i,
	        					this.bottomBar.slideY + this.detailHeight-6, 0);
	                if (this.blinkTimer3 > 0)
	                    --this.blinkTimer3;
	            }
	            else {
			        g.drawImage(ImageCache2.getImage(this.iconPaths[2]), 
			        		this.bottomBar.left + 5+(this.bottomBar.width-panelWidth-5)*i,
							this.bottomBar.slideY + this.detailHeight-6, 0);
	                --this.blinkTimer3;
	            }
	            g.drawImage(ImageCache2.getImage(this.iconPaths[3]), 
	            		this.bottomBar.left + 5+(this.bottomBar.width-panelWidth-5)*i,
						this.bottomBar.slideY + this.detailHeight-6, 0);
	        }
	        //确认取消
	        g.drawImage(ImageCache2.getImage(this.rankFontPaths[i]), 
        			this.bottomBar.left + 5+(bottomBar.width-panelWidth-5)*i+ this.iconOffsetX,
					this.bottomBar.slideY +this.detailHeight-3, 0);
	    }
	}

	/**
	 * Runs each frame: finishes closing transitions and sets the cursor target for the current
	 * state.
	 */
	public final void tick() {
	    switch (state) {
	        case 0: 
	            // When the header has fully closed, the scene is left and the image cache emptied,
	            // so the screen must be loaded again before reuse.
	            if (!this.header.opening && this.header.openAmount <= 0) {
	                SceneManager.changeScene(null);
	                ImageCache2.clearImages();
	            }
	            labelX = selectX;
		        labelY = selectY;
	            break;
	        case 1: 
	            break;
	        case 3://标签选项
	    		labelX = minX + gap*6;
		        // The cursor row follows the slot: row 4 for slot 0, row 5 for slot 1.
		        labelY = maxX + (4+cursorColumn) * (lineHeight + 4);
	            break;
	        case 4://道具列表打开动画
	            // Once the item list has fully closed, control returns to slot selection and keys
	            // are accepted again (confirmSelection sets active).
	            if (this.topBar.openAmount <= 0 && !this.topBar.opening) {
	                this.state = 3;
	                this.active = false;
	            }
	            if(!this.hasDetailList) {
	    	    	labelX = cursorX7;
	    	        labelY = cursorY7;
	            }
	            else {
		            // When the comparison panel finishes closing, the screen falls back to the
		            // plain item list, though topBar may still be closing as well.
		            if (this.bottomBar.openAmount <= 0 && !this.bottomBar.opening) {
		                this.active = false;
		                this.hasDetailList = false;
		            }
	    	        labelX = subCursorX;
	    	        labelY = subCursorY;            	
	            }
	            break;

	    }
	}

	/**
	 * Keys are ignored while active is set, which confirmSelection does until tick sees the panels
	 * closed; otherwise each key is routed by state.
	 */
	public final void onKeyPressed(int key) {
	    if (this.active)
	        return;
	    switch (state) {
	        case 0:
	        	switch (key) {
	        	case 8:
	        	case 262144:
                    if (this.selectedIndex > 0) {
	                    --this.selectedIndex;
	                }
                    break;
	        	case 16:
	        	case 4096:
	        	case 32768:
	        		this.blinkTimer = 12;
	                // The menu index becomes the state, then is remapped: 0 opens slot selection
	                // for changing gear, 1 opens it for removing gear, 2 starts closing the
	                // header, which tick turns into leaving the screen.
	                this.state = this.selectedIndex;
	                if (this.state == 0) {
	                    this.state = 3;
	                    this.refreshDescription();
	                    this.equipMode = false;
	                } else if (this.state == 1) {
	                    this.state = 3;
	                    this.equipMode = true;
	                } else if (this.state == 2) {
	                    this.state = 0;
	                    this.header.opening = false;
	                }
	                break;
	        	case 32:
	        	case 524288:
                    if (this.selectedIndex < this.visibleCount) {
	                    ++this.selectedIndex;
	                }
                    break;
	        	case 8192:
	            	this.header.opening=false;
	            	break;
	        	default:
	        		break;
	        	}
	            break;
	        case 1:
		        break;
	        case 3: //标签选项
	        	switch (key) {
	        	case 16:
	        	case 4096:
	        	case 32768:
	        		GameState2.dirty = true;
		            if (this.equipMode) {
		            	// Removing gear can lower max HP, so current HP is clamped down to it
		            	// before health is updated.
		            	this.battle.getParty().unequipSlot(this.cursorColumn);
		                if (this.battle.getHp() > this.battle.getMaxHp())
		                	this.battle.setHp(this.battle.getMaxHp());
		            	this.battle.getParty().updateHealth(false);
		            } else {
		                this.state = 4;
		                
		                itemIds = null;//道具ID列表 
		                itemIds = this.battle.getParty().indicesInRange();
		    	      	
		    	    	// Rebuilds the list from scratch each time: up to 5 rows, shrinking to the
		    	    	// item count, e.g. 3 items give 3 rows and 0 items give an empty list.
		    	    	visibleCount4 = 5;//道具列表中可显示道具数量
		    	    	scrollOffset3 = 0;//道具列表滚动偏移量
		    	    	totalCount = 0;//道具总数量 
		    	    	selectedIndex5 = 0;//道具列表选中位置 
		                if (itemIds != null)
		                    totalCount = itemIds.size();
		                else
		                    visibleCount4 = 0;//没有道具则可显示道具数量为0 
		                //道具数量小于5时则可见道具数量为道具数量 
		                if (visibleCount4 > totalCount)
		                    visibleCount4 = totalCount;
		    	         if(displayEntries == null) {
		    	        	displayEntries = new Vector();
		    	         }
		    	         displayEntries.removeAllElements();
		                        for (int i = 0; i < visibleCount4; i++) {
		                        	// Fills the window with the first visibleCount4 items, setting
		                        	// up the displayEntries invariant with scrollOffset3 = 0.
		                        	displayEntries.addElement(new ItemData(findSlot(Integer.parseInt((String)itemIds.elementAt(i))).getCount()));
		                        }    
		        	    	
			    	        scrollTrackHeight = SkillPanel.calcRowSize(visibleCount4, iconSize, 1);
		                	// Setting topBar to null forces a new panel on every opening, so its
		                	// open state and position always start fresh.
		                	topBar = null;
		                    if (this.topBar == null) {
		                    	
		                        this.topBar = new SlidingPanel(ImageCache2.getImage(this.iconPaths[0]),
		                        		ImageCache2.getImage(this.iconPaths[1]),
		                        		80, 
		                        		this.screenWidth-(this.marginX<<1)-80);
		                        // The parsed form is (screenHeight - panelHeight) >> 1, the same
		                        // centring used for the stat rows.
		                        this.topBar.centerY = this.screenHeight - this.panelHeight >> 1;
		                	    this.cursorY7 = this.topBar.centerY - this.topBar.openAmount + 16;
		                	    this.cursorX7 = this.topBar.left + this.topBar.width - 32;
		                    }
		                this.topBar.opening = true;
		                this.scrollPos = 0;
		            }
		            break;
	        	case 8192:
		            this.state = 0;
		            break;
	        	case 2:
	        	case 65536:
               		if (this.cursorColumn != 0) {
		                this.cursorColumn = 0;
		                this.scrollPos = 0;
		                this.refreshDescription();
		            }
               		break;
	        	case 128:
	        	case 131072:
	        		if (this.cursorColumn == 0) {
		                this.cursorColumn = 1;
		                this.scrollPos = 0;
		                this.refreshDescription();
		            }
	        		break;
	        	default:
	        		break;
	        	}
               	break;
	        case 4://道具列表打开动画
	            if (this.hasDetailList) {
	            	switch (key) {
	            	case 16:
	            	case 4096:
	            	case 32768:
			            // Focus 0 equips the item, which also closes both panels; focus 1 only
			            // closes the comparison panel and returns to the list.
			            if (this.subFocus == 0) {
			                this.confirmSelection();
			                this.battle.getParty().updateHealth(false);
			            } else
			                this.bottomBar.opening = false;
			            this.blinkTimer3 = 6;
			            break;
	            	case 8192:
			        	this.bottomBar.opening = false;
			        	break;
	            	case 8:
	            	case 262144:
		                if (this.subFocus > 0)
		                    this.subFocus = 0;
		                break;
	            	case 32:
	            	case 524288:
			            if (this.subFocus < 1)
			                this.subFocus = 1;
			            break;
	            	case 128:
	            	case 131072:
                        // Moves the detail selection within maxVisibleSub rows, scrolling
                        // subScrollOffset once the last visible row is passed and more rows
                        // remain.
                        ++this.subSelectedIndex;
                        if (this.maxVisibleSub > this.subTotal)
                            this.maxVisibleSub = this.subTotal;
                        if (this.subSelectedIndex > this.maxVisibleSub - 1) {
                            this.subSelectedIndex = (byte) (this.maxVisibleSub - 1);
                            if (this.subSelectedIndex + this.subScrollOffset < this.subTotal - 1)
                                ++this.subScrollOffset;
                        }
                        break;
	            	case 2:
	            	case 65536:
                        --this.subSelectedIndex;
                        if (this.subSelectedIndex < 0) {
                            this.subSelectedIndex = 0;
                            if (this.subScrollOffset > 0)
                                --this.subScrollOffset;
                        }
                        break;
	            	default:
	            		break;
			        }
	            } else {
	            	switch (key) {
	            	case 16:
	            	case 4096:
	            	case 32768:
		                // cursorX becomes the absolute index into itemIds: row 2 with offset 3
		                // selects itemIds[5].
		                this.cursorX = this.selectedIndex5 + this.scrollOffset3;
		                //道具列表选项 
		                if (this.visibleCount4 != 0) {
		                	// Reset to 4 here because scroll handling may have lowered it to an
		                	// earlier subTotal.
		                	this.maxVisibleSub = 4;//描述列表中行数 

		                    this.subTotal = 0;
		                    this.subSelectedIndex = 0;
		                    this.subScrollOffset = 0;
		                    this.topEntryCount = 0;
		                    this.bottomEntryCount = 0;
		                    
				            if (this.itemIds != null) {
				                // Two comparison lists are fetched for the chosen slot and item,
				                // mode 0 for the top group and 1 for the bottom; a null result
				                // means that group is absent.
				                this.topEntries = this.battle.getParty().diffStats(this.cursorColumn, Integer.parseInt((String)this.itemIds.elementAt(this.cursorX)), 0);
				                this.bottomEntries = this.battle.getParty().diffStats(this.cursorColumn, Integer.parseInt((String)this.itemIds.elementAt(this.cursorX)), 1);
                            }
				            this.hasDetailList = false;
		                    if (this.topEntries != null) {//两列布局
		                    	this.hasDetailList = true;
		                        this.topEntryCount = this.topEntries.size() >> 1;
		                        // subTotal counts cells in the two-column layout, rounded to an
		                        // even number: 0 stays 0, 1 becomes 2, 2 stays 2, 3 becomes 4.
		                        // Bottom entries are then added without rounding.
		                        if (this.topEntryCount == 0) {
				                    this.subTotal = this.topEntryCount;
				                }else if (this.topEntryCount == 1) {
				                    this.subTotal = 2;
				                    }
		                        else {
		                            this.subTotal = this.topEntryCount;
		                            if (this.topEntryCount % 2 == 1)
		                                ++this.subTotal;
		                        }
		                    }
		                    
		                    if (this.bottomEntries != null) {//两列布局
		                    	this.hasDetailList = true;
		                        this.subTotal += this.bottomEntries.size() >> 1;
		                        this.bottomEntryCount = this.bottomEntries.size() >> 1;
		                    }
		                    if (this.maxVisibleSub > this.subTotal)
		                        this.maxVisibleSub = this.subTotal;

		                    
		                    // With nothing to compare the item is equipped at once; otherwise the
		                    // comparison panel opens and confirmation waits for the next key.
		                    if (! this.hasDetailList) {
		                    	this.confirmSelection();
		                    }else {
		                    	this.detailHeight = SkillPanel.calcRowSize(this.subTotal, this.lineHeight, 0);
		                    	// Like topBar, the panel is rebuilt each time, and focus is reset
		                    	// to the confirm button.
		                    	this.bottomBar = null;
		                        if (this.bottomBar == null) {

				                	this.bottomBar = new SlidingPanel(ImageCache2.getImage(this.iconPaths[0]), 
			                    			ImageCache2.getImage(this.iconPaths[1]),
			                    			this.marginX, this.contentWidth);
			            		    this.subCursorX = this.bottomBar.left + this.panelWidth;
			                        this.bottomBar.centerY = (GameCanvas.screenHeight>> 1)-10;
			            		    this.subCursorY = (GameCanvas.screenHeight - this.detailHeight - 10 >> 1) + this.detailHeight + 6;
			            		    this.subFocus = 0;
		                        }             
	                            this.bottomBar.opening = true;
		                    }
		                    this.description = null;
	                        // The description is taken from the row on screen, which matches
	                        // itemIds[cursorX] through the window invariant.
	                        this.description = ((ItemData) this.displayEntries.elementAt(this.selectedIndex5)).getDescription();//获取当前选中条目的数据 
		                } else {
		                	// 列表为空时直接关闭
		                	this.topBar.opening = false;
		                }
		                break;
	            	case 8192:
		            	this.topBar.opening = false;
		            	break;
	            	case 2:
	            	case 65536:
		                // Moving above the first row scrolls when possible: the offset drops by
		                // one, the newly exposed item is inserted at the front and the last entry
		                // removed, keeping the window exactly visibleCount4 long.
		                --this.selectedIndex5;
		                if (this.selectedIndex5 < 0) {
		                    this.selectedIndex5 = 0;
		                    if (this.scrollOffset3 > 0) {
		                        --this.scrollOffset3;
		                        
		                        this.displayEntries.insertElementAt(new ItemData(findSlot(Integer.parseInt((String)this.itemIds.elementAt(this.scrollOffset3))).getCount()), 0);
			                    this.displayEntries.removeElementAt(this.visibleCount4);
		                    } else
		                        this.scrollPos = 0;
		                } else
		                    this.scrollPos = 0;
		                break;
	            	case 128:
	            	case 131072:
                        // Moving past the last row scrolls when items remain: with 8 items, 5 rows
                        // and offset 0, pressing at row 4 makes the offset 1, appends itemIds[5 +
                        // 1 - 1] = itemIds[5] and drops the first entry, so the window covers
                        // 1..5.
                        ++this.selectedIndex5;
                        if (this.visibleCount4 > this.totalCount) 
                            this.visibleCount4 = this.totalCount;
                        if (this.selectedIndex5 > this.visibleCount4 - 1){
                            this.selectedIndex5 = (byte) (this.visibleCount4 - 1);
                            if (this.selectedIndex5 + this.scrollOffset3 < this.totalCount - 1) {
                                ++this.scrollOffset3;
                                
                                this.displayEntries.addElement(new ItemData(findSlot(Integer.parseInt((String)this.itemIds.elementAt(this.visibleCount4 + this.scrollOffset3 - 1))).getCount()));
			                    this.displayEntries.removeElementAt(0);
                            } else
                                this.scrollPos = 0;
                        } else
                            this.scrollPos = 0;
                        break;
	            	default:
	            		break;
                    }

	            }
                	break;
	        default:
	        	break;
	    }
	}
	/**
	 * Rebuilds the slot's description when it holds an item; an empty slot keeps the previous
	 * text, which drawOverlay then skips drawing.
	 */
	private void refreshDescription() {
		    if (this.battle.getParty().slotList(this.cursorColumn).isEmpty())
		        return;
		    this.description = null;

		    this.description = new ItemData(true, this.battle.getParty().slotItem(this.cursorColumn).getCount()).getDescription();
		}

	
	/**
	 * Equips itemIds[cursorX] into the current slot, starts closing both panels and sets active so
	 * keys are ignored until tick sees the closing finish.
	 */
	private void confirmSelection() {
	    if (this.itemIds != null)
	    	this.battle.getParty().equipToSlot(this.cursorColumn, Integer.parseInt((String)itemIds.elementAt(cursorX)));
	    this.topBar.opening = false;
	    if (this.bottomBar != null)
	        this.bottomBar.opening = false;
	    this.active = true;
	    // The list is rebuilt from offset 0 on the next opening, so the offset is cleared to
	    // match.
	    this.scrollOffset3 = 0;
	}
}
