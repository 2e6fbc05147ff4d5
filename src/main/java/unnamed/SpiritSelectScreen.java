/*
 * Lets the player browse a party of spirits, open a scrollable attribute sheet for one, and pick
 * up to three starters or discard one. A single `state` byte ties the methods together: 0 is the
 * top menu, 1 the spirit list, 2 the detail sheet, 3 and 4 a yes/no popup, and 5 a one-shot
 * message. `onKeyPressed` changes state and scroll fields, `tick` turns them into a cursor
 * position and finishes popup closes, and `drawOverlay` paints whichever layer `state` names. Once
 * three spirits are picked, or every spirit in a smaller party, `tick` queues them in
 * `GameState2.pending` and hands over to `CoverScreen`.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engineModule.SceneManager;

/**
 * 精灵选择屏幕。
 * 管理精灵列表的显示、属性查看、首发选择和舍弃。
 */
public final class SpiritSelectScreen extends SkillPanel{
	/**
	 * Party indices of the chosen starters, in pick order; null until the first pick, then grown
	 * by one slot per confirmed pick.
	 */
	private byte[] selectedSpirits;
	/**
	 * Column header images for the list: name, value-grade and loyalty columns.
	 */
	private String[] caField={"/res/bfont/0","/res/bfont/6","/res/bfont/9"}; 
	/**
	 * Element icons, indexed by the value each spirit's `getSpeed()` returns, so that value must
	 * stay within 0..6.
	 */
	private String[] caPart={"/res/part/wu","/res/part/light","/res/part/dark","/res/part/fire","/res/part/thunder","/res/part/ice","/res/part/water"};

	/**
	 * Badge images drawn at the right end of list rows, chosen by exp, grade and focus in
	 * `drawOverlay`.
	 */
	private String[] caUI={"/res/item/f","/res/item/u","/res/battle/buf/6"};
	
	/**
	 * Left-hand label images of the detail sheet, indexed by sheet row 0..10; row 10 is the skills
	 * heading.
	 */
	private String[] caTitle={"/res/bfont/0","/res/bfont/26","/res/bfont/3","/res/bfont/1","/res/bfont/14","/res/bfont/13","/res/bfont/19","/res/bfont/20","/res/bfont/21","/res/bfont/22","/res/bfont/28"};
	/**
	 * Right-hand label images of the detail sheet, indexed by the same row number; entry 1 is
	 * never read because row 1 has no right-hand field.
	 */
	private String[] caOption={"/res/bfont/6","","/res/bfont/15","/res/bfont/16","/res/bfont/17","/res/bfont/18","/res/bfont/23","/res/bfont/24","/res/bfont/25"};
	/**
	 * Left and right button labels of the yes/no popup.
	 */
	private String[] caWorld={"/res/rfont/24","/res/rfont/7"};
	/**
	 * Only entry 1 is drawn, as the second line of the confirm popup.
	 */
	private String[] choiceTexts={"选择此精灵，","是否确认？"};
	private String msg2desc;
	/**
	 * Entry 1 becomes the second line of the state-5 message after a spirit is discarded.
	 */
	private String[] caMoney={"确定要舍弃？","永远离开了你！"};
	/**
	 * Menu hints indexed by `selectedIndex` (0..2), scrolled in the title area while `state` is 0.
	 */
	private String[] caDesc={"点击产看精灵具体属性！","将当前选中的精灵设定为首发","遗弃选中的精灵"};

	/**
	 * Pixel position of the list cursor, recorded while the list is drawn and copied into
	 * `labelX`/`labelY` by `tick` in state 1.
	 */
	private int cursorX8,cursorY8;
	/**
	 * Parallel to `skillNames`: icon index into `caPart` for each skill of the spirit on the
	 * detail sheet.
	 */
	private short[] skillIndices;
	private String[] skillNames;

	/** 属性列表可见行数 */
	private byte visibleRows;
	/** 属性列表滚动位置 */
	private byte p4;
	/**
	 * Cursor row inside the detail sheet; it starts at 5 and is clamped to 5..visibleRows-1, so
	 * with 6 visible rows each up or down press scrolls `p4`.
	 */
	private byte cursorRow;
	/**
	 * Total number of rows on the detail sheet: 10 attribute rows plus one per skill.
	 */
	private byte maxScrollOffset;

	/**
	 * First line of the state-5 message, usually a spirit name.
	 */
	private String msg1desc;
	/**
	 * Height passed to `drawAnimated` for the small popup; set only when that popup is first
	 * created.
	 */
	private int popupY;

	/**
	 * Popup button under the cursor: 0 is the left (confirm) button, 1 the right one.
	 */
	private byte choice;
	/** 属性列表的顶部留白 */
	private byte cGrid = (byte) (lineHeight << 1);
	
	/** 列表确认后的操作：0为查看属性，1为选择出战，2为舍弃 */
	private byte mode;
	
	/**
	 * Sets up layout: `scrollOffset` centres a panel of nine (lineHeight+2) rows vertically, and
	 * `maxX` is the y of the first list row one row below that. `initCursor` then overrides
	 * `colCount` with the real visible-row count.
	 */
	public SpiritSelectScreen(PlayerStats tr){
		this.battle = tr;
		colCount=5;
		panelHeight=(lineHeight+2)*9;
		minX=marginX+10;
		maxX=(screenHeight-panelHeight>>1)+(lineHeight+2);
		visibleCount=2;
		labels=new String[] {"/res/rfont/0", "/res/rfont/43", "/res/rfont/7"};
		contentWidth=screenWidth-marginX*3;
		header=new SlidingPanel(ImageCache2.getImage(iconPaths[0]),ImageCache2.getImage(iconPaths[1]),marginX,contentWidth);
		scrollOffset=screenHeight-panelHeight>>1;
		initCursor();
	}
	
	/**
	 * Loads every image path the draw methods later fetch with `getImage`; `background` is created
	 * separately from its own path.
	 */
	public final void load() {
		background=ImageCache2.createImage("/res/rfont/3");
		ImageCache2.loadImages(caField);
		ImageCache2.loadImages(labels);
		ImageCache2.loadImages(caUI);
		ImageCache2.loadImages(caWorld);
		ImageCache2.loadImages(caPart);
		ImageCache2.loadImages(caOption);
		ImageCache2.loadImages(caTitle);
		ImageCache2.loadImages(partPaths);
	}

	/**
	 * Resets the list to the top: `cursorY` becomes the party size, `colCount` the number of
	 * visible rows (at most 6), `rowCount` the first visible index and `spacing` the cursor row.
	 * With 4 spirits `colCount` is 4; with 10 it stays 6. It also runs after a discard so the list
	 * matches the shorter party.
	 */
	private void initCursor() {
		colCount = 6;
		rowCount = 0;
		spacing = 0;
		cursorY = 0;
		cursorY=battle.getParty().effectCount();
		if (colCount > cursorY) {
			colCount = (byte) cursorY;
		}
	}

	/**
	 * Draws the list every frame, then the layer for the current `state`. States 0, 2 and 5 return
	 * early, so only states 1, 3 and 4 reach the trailing `drawCursor`.
	 */
	@Override
	final void drawOverlay(Graphics g) {
		g.drawImage(ImageCache2.getImage(caField[0]), marginX+(gap<<1)+2, scrollOffset+lineHeight, 20);
		g.drawImage(ImageCache2.getImage(caField[1]), marginX+(contentWidth>>1)-13, scrollOffset+lineHeight, 20);
		g.drawImage(ImageCache2.getImage(caField[2]), marginX+(contentWidth)-(gap<<2)-gap-3, scrollOffset+lineHeight, 20);
		for (int i = 0; i < colCount; i++) {
			// The row under the cursor stores its pixel position here; `tick` reads it in state 1,
			// so the cursor lags one frame behind a move.
			if (i == spacing) {
				cursorX8 = marginX+(contentWidth) - 40;
				cursorY8 = scrollOffset+(lineHeight << 1) + i * (lineHeight + 2) + 6;
			}
			g.setColor(8464399);
			// 已选中的精灵用蓝色显示
			if(selectedSpirits!=null){
				for(int c=0;c<selectedSpirits.length;c++){
					// Rows hold absolute party index i+rowCount, which is the value stored in
					// `selectedSpirits`.
					if(i+rowCount==selectedSpirits[c]){
						g.setColor(0x0000ff);		
					}
				}
			}
			drawLabel(g,ImageCache2.getImage(caPart[getSpirit(i + rowCount).getSpeed()]), getSpirit(i + rowCount).getName(), minX-2, maxX+i * (lineHeight + 2) +lineHeight+6,-4,-4);
			g.setColor(8464399);
			g.drawString(new StringBuffer(String.valueOf(getSpirit(i + rowCount).getCoins())).append("-").append(getSpirit(i + rowCount).getGrade()).toString(), marginX+(contentWidth>>1)-10, maxX+i * (lineHeight+2) +lineHeight+6, 0);
			g.drawString(String.valueOf(getSpirit(i + rowCount).getLoyalty()), marginX+(contentWidth)-(gap<<2)-gap+5, maxX+i * (lineHeight+2) +lineHeight+6, 0);
			// `shift` moves the `caUI[0]` badge 8 pixels right unless a `caUI[1]` badge takes that
			// spot; both are drawn at the first row's y.
			int shift=8;
			if(rowCount==0){
				if(getSpirit(i + rowCount).getExp()==0&&getSpirit(i + rowCount).getGrade()==9){
					shift=0;
					g.drawImage(ImageCache2.getImage(caUI[1]),marginX+(contentWidth)-(gap<<1)-5, maxX+lineHeight+6, 0);
				}
				g.drawImage(ImageCache2.getImage(caUI[0]),marginX+(contentWidth)-(gap<<1)-5+shift, maxX+lineHeight+6, 24);
			} else if(getSpirit(i + rowCount).getExp()==0&&getSpirit(i + rowCount).getGrade()==9&&getSpirit(i + rowCount).getFocus()==1){
				g.drawImage(ImageCache2.getImage(caUI[2]),marginX+(contentWidth)-(gap<<1)-5, maxX+lineHeight+6, 0);
				g.drawImage(ImageCache2.getImage(caUI[1]),marginX+(contentWidth)-(gap<<1)-5, maxX+lineHeight+6, 24);	
			} else if(getSpirit(i + rowCount).getExp()==0&&getSpirit(i + rowCount).getGrade()==9){
				g.drawImage(ImageCache2.getImage(caUI[1]),marginX+(contentWidth)-(gap<<1)-5+8, maxX+lineHeight+6, 24);
			} else if(getSpirit(i + rowCount).getFocus()==1){
				g.drawImage(ImageCache2.getImage(caUI[2]),marginX+(contentWidth)-(gap<<1)-5+8, maxX+lineHeight+6, 24);
			}
		}	
		
		// The sidebar shows only when the party has more spirits than visible rows. The thumb
		// offset is (panelHeight-40)*rowCount/(count-colCount); with 10 spirits, 6 rows and
		// rowCount 2 it moves half its travel.
		if (cursorY > colCount) {
			drawSidebar(g, marginX+(contentWidth), scrollOffset, panelHeight, header.centerY-(panelHeight>>1)+(panelHeight-40)*rowCount/(cursorY - colCount));
		}
		switch (state) {
			case 0 :
				// Index 3 has no entry in `caDesc`, so no hint is drawn for it.
				if(selectedIndex!=3){
					drawTitleScroll(g, caDesc[selectedIndex]);
				}
				drawCursor(g, labelX, labelY);
				return;
			case 2 :
				paintDetails(g);
				return;
			case 3 :
				paintConfirm(g);
				break;	
			case 4 :
				paintMessage(g);
				break;
			case 5 :
				if (!topBar.drawAnimated(g,popupY, titleHeight)) {
					g.setColor(8464399);
					g.drawString(msg1desc,screenWidth >> 1, (screenHeight >> 1) - 2, Graphics.BOTTOM | Graphics.HCENTER);
					g.drawString(msg2desc, screenWidth >> 1, (screenHeight >> 1)+2, Graphics.TOP | Graphics.HCENTER);
				}
				return;
			default :
				break;
		}
		drawCursor(g, labelX, labelY);
	}

	/**
	 * Records the pointer position in `drawX`/`drawY` and draws the pointer with its bottom-left
	 * corner at that point.
	 */
	final void drawCursor(Graphics g, int x, int y) {
		drawX = x;
		drawY = y;
		g.drawImage(ImageCache2.getImage(iconPaths[4]), drawX, drawY,
			Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Draws the yes/no popup for choosing the spirit at `cursorX`. Nothing else is drawn while
	 * `drawAnimated` returns true; the highlight frame goes on the left button when `choice` is 0
	 * and on the right one otherwise.
	 */
	private void paintConfirm(Graphics g) {
		if (topBar.drawAnimated(g, popupY, titleHeight)) {
			return;
		}
		g.setColor(8464399);
		for (int i = 0; i < 2; i++) {
			g.drawString(new StringBuffer("保留").append(getSpirit(cursorX).getName())
						.toString(), screenWidth >> 1, (screenHeight >> 1) - 2,
				Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString(choiceTexts[1], screenWidth >> 1,
				(screenHeight >> 1) + 2, Graphics.TOP | Graphics.HCENTER);

			g.drawImage(ImageCache2.getImage(iconPaths[2]), topBar.left + 5,
				topBar.slideY + (topBar.openAmount << 1) - 5, 0);
			g.drawImage(ImageCache2.getImage(iconPaths[2]), (topBar.left
					+ topBar.width - 5), topBar.slideY + (topBar.openAmount << 1) - 5, Graphics.RIGHT | Graphics.TOP);
			if (choice == 0)
				g.drawImage(ImageCache2.getImage(iconPaths[3]), topBar.left + 5, topBar.slideY + (topBar.openAmount << 1) - 5,
					0);
			else
				g.drawImage(ImageCache2.getImage(iconPaths[3]), (topBar.left + topBar.width - 5),
					topBar.slideY + (topBar.openAmount << 1) - 5, Graphics.RIGHT | Graphics.TOP);
			
			g.drawImage(ImageCache2.getImage(caWorld[0]), topBar.left + 5+iconOffsetX,
				topBar.slideY + (topBar.openAmount << 1) - iconOffsetY + 5, 0);
			g.drawImage(ImageCache2.getImage(caWorld[1]), (topBar.left
					+ topBar.width - 5-iconOffsetX), topBar.slideY + (topBar.openAmount << 1) - iconOffsetY + 5, Graphics.RIGHT | Graphics.TOP);
		}
	}
	
	/**
	 * Same popup as `paintConfirm`, but it shows the spirit name and `msg2desc`.
	 */
	private void paintMessage(Graphics g) {
		if (topBar.drawAnimated(g, popupY, titleHeight)) {
			return;
		}
		g.setColor(8464399);
		// An empty party has nothing for `getSpirit(cursorX)` to return, so the text and buttons
		// are skipped.
		if(battle.getParty().effectList().isEmpty()){
			return;
		}

		for (int i = 0; i < 2; i++) {
			g.drawString(getSpirit(cursorX).getName(), screenWidth >> 1,
				(screenHeight >> 1) - 2, Graphics.BOTTOM | Graphics.HCENTER);
		
			g.drawString(msg2desc, screenWidth >> 1,
				(screenHeight >> 1) + 2, Graphics.TOP | Graphics.HCENTER);

			g.drawImage(ImageCache2.getImage(iconPaths[2]), topBar.left + 5,
				topBar.slideY + (topBar.openAmount << 1) - 5, 0);
			g.drawImage(ImageCache2.getImage(iconPaths[2]), (topBar.left
					+ topBar.width - 5), topBar.slideY + (topBar.openAmount << 1) - 5, Graphics.RIGHT | Graphics.TOP);
			if (choice == 0)
				g.drawImage(ImageCache2.getImage(iconPaths[3]), topBar.left + 5, topBar.slideY + (topBar.openAmount << 1) - 5,
					0);
			else
				g.drawImage(ImageCache2.getImage(iconPaths[3]), (topBar.left + topBar.width - 5),
					topBar.slideY + (topBar.openAmount << 1) - 5, Graphics.RIGHT | Graphics.TOP);
			
			g.drawImage(ImageCache2.getImage(caWorld[0]), topBar.left + 5+iconOffsetX,
				topBar.slideY + (topBar.openAmount << 1) - iconOffsetY + 5, 0);
			g.drawImage(ImageCache2.getImage(caWorld[1]), (topBar.left
					+ topBar.width - 5-iconOffsetX), topBar.slideY + (topBar.openAmount << 1) - iconOffsetY + 5, Graphics.RIGHT | Graphics.TOP);
		}
	}

	/**
	 * Draws `visibleRows` sheet rows starting at row `p4`, each row (lineHeight+3) pixels below
	 * the last. Rows 0-9 show fixed attributes with a left and a right field; rows from 10 on each
	 * show one skill.
	 */
	private void paintDetails(Graphics g) {
		if (topBar.drawAnimated(g, panelHeight, titleHeight)) {
			return;
		}
		g.setColor(8464399);

		for (int p = 0; p < visibleRows; p++) {
			switch(p+p4){
				case 0 :
					drawLabel(g,ImageCache2.getImage(caTitle[p+p4]),getSpirit(cursorX).getName(),
						minX, maxX+cGrid+ p * (lineHeight + 3), 0, 0);	
					drawLabel(g,ImageCache2.getImage(caOption[p+p4]),getSpirit(cursorX).getRankName(),
						minX+halfWidth, maxX+cGrid+ p * (lineHeight + 3), 0, 0);	
					break;
				case 1 :
					drawLabel(g,ImageCache2.getImage(caTitle[p+p4]),getSpirit(cursorX).getTitle(),
						minX, maxX+cGrid+ p * (lineHeight + 3), 0, 0);	
					break;
				case 2 :
					drawSkillSlot(g,ImageCache2.getImage(caTitle[p+p4]),ImageCache2.getImage(partPaths[0]),String.valueOf(getSpirit(cursorX).getExp()),
						minX, maxX+cGrid+ p * (lineHeight + 3), p+p4-1, 0, null);
					drawIconLabel(g,ImageCache2.getImage(caOption[p+p4]),ImageCache2.getImage(caPart[getSpirit(cursorX).getSpeed()]),
						minX+halfWidth, maxX+cGrid+ p * (lineHeight + 3), 0, 0);
					break;
				case 3 :
					drawSkillSlot(g,ImageCache2.getImage(caTitle[p+p4]),ImageCache2.getImage(partPaths[0]),String.valueOf(getSpirit(cursorX).getLimit()),
						minX,maxX+cGrid+ p * (lineHeight + 3), p+p4-1, 0, null);
					drawLabel(g,ImageCache2.getImage(caOption[p+p4]),getSpirit(cursorX).getWeaponName(),
						minX+halfWidth, maxX+cGrid+ p * (lineHeight + 3), 0, 0);
					break;
				case 4 :
					drawSkillSlot(g,ImageCache2.getImage(caTitle[p+p4]),ImageCache2.getImage(partPaths[0]),String.valueOf(getSpirit(cursorX).getMp()),
						minX,maxX+cGrid+ p * (lineHeight + 3), p+p4-1, 0, null);	
					drawLabel(g,ImageCache2.getImage(caOption[p+p4]),getSpirit(cursorX).getMoodName(),
						minX+halfWidth, maxX+cGrid+ p * (lineHeight + 3), 0, 0);
					break;
				case 5 :
					drawLabel(g,ImageCache2.getImage(caTitle[p+p4]),getSpirit(cursorX).getElementName(),
						minX,maxX+cGrid+ p * (lineHeight + 3), 0, 0);
					drawSkillSlot(g,ImageCache2.getImage(caOption[p+p4]),ImageCache2.getImage(partPaths[0]),String.valueOf(getSpirit(cursorX).getCharm()),
						minX+halfWidth, maxX+cGrid+ p * (lineHeight + 3), 3, 0, null);
					break;
				case 6 :
					drawSkillSlot(g,ImageCache2.getImage(caTitle[p+p4]),ImageCache2.getImage(partPaths[0]),String.valueOf(getSpirit(cursorX).getStrength()),
						minX,maxX+cGrid+ p * (lineHeight + 3), 3, 0, null);	
					drawSkillSlot(g,ImageCache2.getImage(caOption[p+p4]),ImageCache2.getImage(partPaths[0]),String.valueOf(getSpirit(cursorX).getFaith()),
						minX+halfWidth, maxX+cGrid+ p * (lineHeight + 3), 3, 0, null);		  
					break;
				case 7 :
					drawSkillSlot(g,ImageCache2.getImage(caTitle[p+p4]),ImageCache2.getImage(partPaths[0]),String.valueOf(getSpirit(cursorX).getLuck()),
						minX,maxX+cGrid+ p * (lineHeight + 3), 3, 0, null);	
					drawSkillSlot(g,ImageCache2.getImage(caOption[p+p4]),ImageCache2.getImage(partPaths[0]),String.valueOf(getSpirit(cursorX).getIntellect()),
						minX+halfWidth, maxX+cGrid+ p * (lineHeight + 3), 3, 0, null);
					break;
				case 8 :
					drawSkillSlot(g,ImageCache2.getImage(caTitle[p+p4]),ImageCache2.getImage(partPaths[0]),String.valueOf(getSpirit(cursorX).getWit()),
						minX, maxX+cGrid+ p * (lineHeight + 3), 3, 0, null);	
					drawSkillSlot(g,ImageCache2.getImage(caOption[p+p4]),ImageCache2.getImage(partPaths[0]),String.valueOf(getSpirit(cursorX).getStamina()),
						minX+halfWidth, maxX+cGrid+ p * (lineHeight + 3), 3, 0, null);
					break;
				case 9 :
					drawSkillSlot(g,ImageCache2.getImage(caTitle[p+p4]),ImageCache2.getImage(partPaths[0]),String.valueOf(getSpirit(cursorX).getSpirit()),
						minX, maxX+cGrid+ p * (lineHeight + 3), 3, 0, null);	 
					break;
				// Row 10 draws the skills heading and falls through, so it also shows skill 0.
				case 10 :	
					g.drawImage(ImageCache2.getImage(caTitle[p+p4]),minX, maxX+cGrid+ p * (lineHeight + 3),0);
					// 继续绘制第一条技能
				case 11 :
				case 12 :
				case 13 :
				case 14 :
				case 15 :
				case 16 :
					// Skill i sits on row 10+i. With 3 skills, `maxScrollOffset` is 13 and rows
					// 10, 11 and 12 show skills 0, 1 and 2; the cases stop at 16, so no more than
					// seven skills are drawn.
					drawLabel(g,ImageCache2.getImage(caPart[skillIndices[p+p4-10]]), skillNames[p+p4-10], minX+(gap<<2), maxX+
						cGrid +
						p * (lineHeight + 3)+4,
						0, -4);
					break;
				default :
					break;
			}
		}
		// Same thumb formula as the list, using `p4` over (rows - visible rows).
		if (maxScrollOffset > visibleRows) {
			drawSidebar(g, (topBar.left + topBar.width), topBar.slideY, panelHeight,topBar.centerY-(panelHeight>>1)
					+ (panelHeight - 40) * p4 / (maxScrollOffset- visibleRows));
		}
	}

	/**
	 * Per-frame update: it turns the current state into a cursor position and, once an opening
	 * panel has fully closed, returns to the previous state. Setting `topBar` to null means the
	 * next popup builds a fresh panel with its own geometry.
	 */
	public final void tick(){
		switch(state){
			case 0:
				// State 0 ends the whole screen once the header panel has closed, and it releases
				// the cached images with it.
				if (!header.opening&&header.openAmount <=0) {
					SceneManager.changeScene(null);
					ImageCache2.clearImages();
				}
				labelX=selectX;
				labelY=selectY;
				return;
			case 1:
				labelX = cursorX8;
				labelY = cursorY8;
				return;
			case 2 :
				if (!topBar.opening&&topBar.openAmount <= 0) {
					state=1;
					topBar=null;
					return;
				}
				break;
			case 3 :
			case 4 :
				// The cursor follows the highlighted popup button: the left one is offset by
				// `panelWidth` and the right one sits at the panel's right edge.
				if(choice==0){
					labelX=topBar.left+5+panelWidth;
				}else{
					labelX=topBar.left+topBar.width-5;
				}
				labelY=topBar.slideY+(topBar.openAmount<<1);	
				if (!topBar.opening&&topBar.openAmount <= 0) {
					state=1;
					topBar=null;
					// 选满三只或选完全部精灵后进入下一场景
					if(selectedSpirits!=null&&selectedSpirits.length==3||selectedSpirits!=null&&selectedSpirits.length==battle.getParty().effectCount()){
						Unit party=battle.getParty();
						if(GameState2.pending==null){
							GameState2.pending=new Vector();
						}
						GameState2.pending.removeAllElements();
						// Starters are queued in pick order, not party order.
						for(int i=0;i<selectedSpirits.length;i++){
							GameState2.pending.addElement(party.effectAt(selectedSpirits[i]));
						}
						battle.recordStats();
						SceneManager.changeScene(null);
						ImageCache2.clearImages();
						battle=null;
						// `battle` is already null here, so nothing below this may touch it.
						GameState2.turn = 2;
						SceneManager.replaceLayer(new CoverScreen());
						return;
					}
				}	
				break;
			case 5 :
				if (!topBar.opening&&topBar.openAmount <= 0) {
					state=1;
					topBar=null;
				}
				break;
			default :
				break;
		}
	}	
	
	/**
	 * Key handler for each state. 8/262144 and 32/524288 move up and down in the menu and popup,
	 * 2/65536 and 128/131072 move in the list and sheet, 16/32768 confirm, and 8192 goes back.
	 */
	public final void onKeyPressed(int key) {
		switch(state){
			case 0 :
				switch (key) {
					case 8:
					case 262144:
						if(selectedIndex>0){
							selectedIndex--;
							scrollPos=0;
						}
						return;
					case 16:
					case 32768:
						// With an empty party only menu item 2 does anything: it closes the
						// header, which `tick` then turns into leaving the screen.
						if(selectedIndex==2&&colCount==0){
							header.opening=false;
							battle.setMapY(battle.getMapY()+4);
							GameState2.turn=0;
						}
						if(colCount!=0){
							if(selectedIndex==0){
								state=1;
								mode=0;
								return;
							}
							if(selectedIndex==1){
								state=1;
								mode=1;
								GameState2.dirty=true;
								return;
							}
							if(selectedIndex==2){
								// Item 2 breaks out of the switch and takes the same exit path as
								// the back key below.
								break;
							}
						}
						return;
					case 32:
					case 524288:
						// `visibleCount` (2) is the last menu index.
						if(selectedIndex<visibleCount){
							selectedIndex++;
							scrollPos=0;
						}
						return;
					case 8192:
						break;
					default:
						return;
				}
				header.opening=false;
				battle.setMapY(battle.getMapY()+4);
				GameState2.turn=0;
				return;
			case 1 :
				switch (key) {
					case 2:
					case 65536:
						// Up moves the cursor row first. Only at the top row does the list scroll,
						// and scrolling keeps the cursor on row 0.
						spacing--;
						if(spacing<0){
							spacing=0;
							if(rowCount>0){
								rowCount--;
								return;
							}
						}
						break;
					case 16:
					case 32768:
						// Converts the window-relative cursor row into an absolute party index.
						cursorX=spacing+rowCount;
						switch(mode){
							case 0 :
								// Reuses an existing panel; the panel is created only when none
								// exists, so its centre is set only then.
								if(topBar==null){
									topBar=new SlidingPanel(ImageCache2.getImage(iconPaths[0]),ImageCache2.getImage(iconPaths[1]),marginX,contentWidth);
									topBar.centerY=(screenHeight>>1)+rowHeight;
								}
								topBar.opening=true;
								state=2;
								// Starts at the top of the sheet with the cursor row clamped at 5,
								// so every later up or down press scrolls by one.
								visibleRows=6;
								p4=0;
								cursorRow=5;		
								skillNames=null;	
								skillNames= battle.getParty().effectNames(cursorX);
								skillIndices =null;
								skillIndices= battle.getParty().effectAmounts(cursorX);
								System.out.println(battle.getParty().effectValues(cursorX).length);
								// 11 title rows minus 1 plus one row per skill gives 10+skills
								// rows in all.
								maxScrollOffset=(byte)(caTitle.length+skillNames.length-1);
								if (visibleRows > maxScrollOffset) {
									visibleRows= maxScrollOffset;
								}
								return;
							case 1:
							case 2 :
								if(topBar==null){
									// Popup is 60 pixels narrower than the list and centred within
									// it.
									topBar=new SlidingPanel(ImageCache2.getImage(iconPaths[0]),ImageCache2.getImage(iconPaths[1]),marginX+30,contentWidth-60);
									popupY=4*(lineHeight+2);
								}
								topBar.opening=true;
								if(mode==1){
									if(selectedSpirits!=null){
										for(int c=0;c<selectedSpirits.length;c++){
											// A spirit already picked gets the state-5 "already
											// chosen" message instead of the confirm popup.
											if(selectedSpirits[c]==cursorX){
												msg1desc=null;
												msg1desc=battle.getParty().effectAt(cursorX).getName();
												msg2desc=null;
												msg2desc="已选择！";
												state=5;
												return;
											}
										}
									}
									// Choosing a spirit clears its focus flag, which affects the
									// `caUI[2]` badge in the list.
									if(getSpirit(spacing+rowCount).getFocus()==1){
										getSpirit(spacing+rowCount).setFocus(0);
									}
									state=3;
								}
								break;
							default :
								break;
						}
						return;
					case 128:
					case 131072:
						spacing++;
						// Clamps the window to the party size before testing the bottom edge.
						if(colCount>cursorY){
							colCount=(byte)cursorY;
						}
						// At the bottom row the list scrolls only while spirits remain below. With
						// 8 spirits, 6 rows, cursor row 5 and `rowCount` 0, `rowCount` becomes 1;
						// at `rowCount` 2 the last spirit, index 7, is already visible and nothing
						// moves.
						if(spacing>colCount-1){
							spacing=(byte)(colCount-1);
							if(spacing+rowCount<cursorY-1){
								rowCount++;
								return;
							}
						}
						break;
					case 8192:
						state = 0;
						break;
					default :
						break;
				}
				return;
			case 2 :
				switch (key) {
					case 2:
					case 65536:
						// Mirrors the list's up handling, but with row 5 as the floor.
						cursorRow--;
						if(cursorRow<5){
							cursorRow=5;
							if(p4>0){
								p4--;
								return;
							}
						}
						break;
					case 16:
					case 8192:
					case 32768:
						topBar.opening=false;
						break;
					case 128:
					case 131072:
						cursorRow++;
						// When `cursorRow+p4` reaches the last row, index `maxScrollOffset-1`,
						// scrolling stops. With 13 rows, `p4` tops out at 7, showing rows 7-12.
						if(visibleRows > maxScrollOffset){
							visibleRows=maxScrollOffset;
						}
						if(cursorRow>visibleRows-1){
							cursorRow=(byte)(visibleRows-1);
							if(cursorRow+p4<maxScrollOffset-1){
								p4++;
								return;
							}
						}
						break;
					default :
						break;
				}
				return;
			case 3 :
			case 4 :
				switch (key) {
					case 8:
					case 262144:
						if(choice>0){
							choice=0;
							return;
						}
						break;
					case 16:
					case 32768:
						if(choice==0){
							if(mode==1){
								// Adds a slot marked -1 and fills the first -1 slot. Earlier slots
								// hold party indices of 0 or more, so the new index lands in the
								// last slot. The byte cast keeps an index correct only up to 127.
								if(selectedSpirits==null){
									selectedSpirits=new byte[1];
									selectedSpirits[0]=-1;
								}else{
									selectedSpirits=TextLayout.growBytes(selectedSpirits,1);
									selectedSpirits[selectedSpirits.length-1]=-1;
								}
								for(int c=0;c<selectedSpirits.length;c++){
									if(selectedSpirits[c]==-1){
										selectedSpirits[c]=(byte)cursorX;
										break;
									}
								}
								// Closing the popup lets `tick` return to the list and check
								// whether enough spirits are picked.
								topBar.opening=false;
								return;
							}
							if(mode==2){
								msg2desc=null;
								msg2desc=caMoney[1];
								msg1desc=null;
								msg1desc=getSpirit(cursorX).getName();
								// Removes the spirit at `cursorX` from the party, then reports it
								// in the state-5 message and resets the list to the top.
								battle.getParty().effectList().removeElementAt(cursorX);
								state=5;
								initCursor();
								return;
							}
							break;
						}
						// Confirming with `choice` 1 just closes the popup.
						topBar.opening=false;
						return;
					case 32:
					case 524288:
						if(choice==0){
							choice=1;
							return;
						}
						break;
					case 8192:
						topBar.opening=false;
						break;
					default :
						break;
				}
				return;
			case 5:
				// Any key dismisses the message; `tick` returns to the list once the panel has
				// closed.
				topBar.opening=false;
				break;
			default :
				break;
		}
	}

	/**
	 * Reads a spirit by absolute party index straight from the live party list, so indices follow
	 * any removal.
	 */
	private Character getSpirit(int index) {
		return battle.getParty().effectAt(index);
	}
}
