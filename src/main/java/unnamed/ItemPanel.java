/*
 * Runs the item menu for the player and their party, built on SkillPanel's layout fields and its
 * sliding panels. An integer state set by onKeyPressed decides what drawOverlay paints and what
 * tick does: 0 is the top menu, 4 the scrolling item list, 5 and 7 the selected item's stat
 * bonuses (7 adds a discard confirmation), 8 a message box, 9 the list of targets for a usable
 * item, 10 the apply-or-cancel choice and 11 a personality picker. Drawing code computes the
 * pointer and cursor coordinates, and tick then copies them into labelX/labelY, so each frame
 * needs a draw followed by a tick. Panels slide shut when their opening flag is cleared, and tick
 * leaves states 5, 7, 8, 9 and 10 only after the matching panel reports openAmount of zero or
 * less; lists and panels are freed at that point.
 */
package unnamed;

import java.util.Vector;

import engineModule.GameCanvas;
import engineModule.SceneManager;
import javax.microedition.lcdui.Graphics;

/**
 * Final subclass of SkillPanel that reuses the parent's cursor, scroll and panel fields for an
 * item list. The field names inherited from the parent do not match how this class uses them:
 * colCount is the number of visible rows, rowCount the scroll offset, spacing the highlighted row
 * and cursorX the total item count.
 */
public final class ItemPanel extends SkillPanel {

	// ========== 字段 ==========

	private ProgressBar[] progressBars;

	/**
	 * Element 0 is drawn at the top left of the item list and as the first column heading of the
	 * target list; element 1 is drawn at the top right of the item list.
	 */
	private String[] arrowPaths = { "/res/bfont/0", "/res/bfont/27" };

	/**
	 * Element 0 is the label background behind each item name, and element 1 is a strip of icons
	 * from which a 15-pixel frame is clipped per item.
	 */
	private String[] iconPaths3 = { "/res/part/ib", "/res/item/icon", "/res/item/e" };

	/**
	 * Screen position of the highlighted item row. drawOverlay recomputes it, and tick in state 4
	 * copies it into the label cursor.
	 */
	private int cursorX3;
	private int cursorY3;

	/**
	 * Cursor position for the pop-up panels (states 7, 9, 10 and 11). It is computed while those
	 * panels are drawn, and tick copies it into labelX/labelY.
	 */
	private int pointerX;
	private int pointerY;

	/**
	 * Indexed by the numbers stored at even positions of buffList and debuffList; each image marks
	 * which stat a bonus applies to.
	 */
	private String[] elementPaths = { "/res/bfont/1", "/res/bfont/14", "/res/bfont/12", "/res/bfont/13",
			"/res/part/water", "/res/part/ice", "/res/part/thunder", "/res/part/light", "/res/part/dark",
			"/res/bfont/29", "/res/part/fire" };

	/**
	 * Shown centred when the party holds no items; the text reads "no items at present".
	 */
	private String emptyText;

	/**
	 * Element 0 is the fixed notice used by showNotice. Elements 1 and 2 are overwritten by every
	 * showMessage call, so their initial texts are replaced the first time a message is shown.
	 */
	private String[] messages;

	/**
	 * Window of ItemData for the visible rows: entry i always mirrors party slot i + rowCount, and
	 * scrolling inserts at one end and removes at the other to keep that true.
	 */
	private Vector entries;

	/**
	 * Chooses which message lines state 8 draws. 0 shows messages[0]; 2 shows messages[1]; 3 shows
	 * messages[1] plus messages[2] beneath it.
	 */
	private byte messageMode;

	/**
	 * Number of (element, value) pairs in buffList and debuffList, which is each list's size
	 * divided by two.
	 */
	private int buffCount;
	private int debuffCount;

	/**
	 * Flat lists of alternating strings from Unit.describeStats: index 2k holds an elementPaths
	 * index, and index 2k+1 holds the number printed after a "+".
	 */
	private Vector buffList;
	private Vector debuffList;

	/**
	 * Height of the detail panel used in states 5 and 7, computed from rowCount2 by
	 * SkillPanel.calcRowSize.
	 */
	private int listHeight;

	/**
	 * Counted down while the discard buttons are drawn. It controls whether the highlighted or the
	 * plain button image is drawn first for the selected button.
	 */
	private byte blinkTimer2;

	/**
	 * Rows reserved for the detail panel: buff rows come first, then one row for each debuff.
	 */
	private int rowCount2;

	private String[] modePaths;

	/**
	 * Draws the two choice buttons in state 10. It is created lazily on entering that state and
	 * set to null when tick leaves it.
	 */
	private HudPanel itemDrawer;

	/**
	 * Column headings and icons for the target list and the effect preview, picked by itemKind or
	 * itemType.
	 */
	private String[] statusPaths = { "/res/bfont/1", "/res/bfont/14", "/res/bfont/20", "/res/bfont/19",
			"/res/bfont/17", "/res/bfont/6" };

	/**
	 * The selected item's TYPE_WEAPON stat. It decides which party members are offered as targets
	 * and what using the item changes.
	 */
	private byte itemKind;

	/**
	 * Name of the item being used, inserted into the "no need to use" messages.
	 */
	private String itemName;

	/**
	 * Parallel per-row columns of the target list: itemNames holds the row label, and itemValues
	 * and itemDetails hold the "current/max" or stat text. They are filled by appending, so they
	 * must have been emptied by clearLists before the next use starts.
	 */
	private Vector itemNames;
	private Vector itemValues;
	private Vector itemDetails;

	/**
	 * Scroll state of the target list. visibleRows is clamped to totalRows, and scrollTop only
	 * grows while cursorRow + scrollTop < totalRows - 1. Because of this, j + scrollTop stays a
	 * valid row for every drawn j.
	 */
	private int visibleRows;
	private int scrollTop;
	private int cursorRow;
	private int totalRows;
	/**
	 * True when row 0 of the target list is the player rather than a party member. In that case
	 * row r maps to itemIndices entry r - 1.
	 */
	private boolean usesStash;
	private int boxHeight;

	/**
	 * Choices shown in state 11. Choosing index i later sets the target's mood stat to i + 1.
	 */
	private String[] personalityNames;

	private String[] sliderPaths = { "/res/rfont/23", "/res/rfont/7" };

	/**
	 * The selected item's price, narrowed to a byte. Within item kind 7 it picks which stat the
	 * item raises, and the value 72 skips the target list.
	 */
	private byte itemType;

	/**
	 * Party indices, stored as strings, for the party-member rows of the target list. getItemIndex
	 * parses them back to ints.
	 */
	private Vector itemIndices;

	/**
	 * Cursor, window and final choice for the personality list of state 11, which mirror the
	 * target-list fields.
	 */
	private byte subCursorRow;
	private byte subVisibleLines;
	private byte subScrollTop;
	private byte subTotalLines;
	private byte subSelected;

	/**
	 * choiceIndex picks in state 10: 0 applies the item and 1 goes back to the target list.
	 * confirmIndex picks in state 7: 0 discards and 1 keeps.
	 */
	private byte choiceIndex;
	private byte confirmIndex;

	/**
	 * Absolute row chosen in the target list, equal to cursorRow + scrollTop.
	 */
	private int selectedIndex2;
	/**
	 * Set when the top menu's third option is taken. A confirm in the item list then leads to the
	 * discard checks instead of the plain detail view.
	 */
	private boolean equipMode;
	/**
	 * Effect preview text for item kind 4, which clears a party member's focus flag.
	 */
	private String sealText;

	// ========== 构造函数 ==========

	public ItemPanel(PlayerStats battle, ProgressBar[] progressBars) {
		// The strings below are shown on screen; the Chinese texts are game dialogue and must keep
		// their array positions, because messages and personalityNames are read by index.
		this.emptyText = "当前无物品";
		this.messages = new String[] { "无法丢弃该物品!", "请先将装备卸下。", "无选择对象" };
		this.sliderPaths = new String[] { "/res/rfont/23", "/res/rfont/7" };
		this.modePaths = new String[] { "/res/rfont/13", "/res/rfont/7" };
		this.personalityNames = new String[] { "王气", "孤高", "冷漠", "无", "可爱", "善良", "热情" };
		this.sealText = "解除封印状态！";
		this.visibleRows = 5;
		// The target-list panel is five font lines tall.
		this.boxHeight = 5 * GameCanvas.fontHeight;

		this.battle = (PlayerStats) battle;
		this.progressBars = progressBars;

		this.colCount = 5;
		// The item list panel holds seven rows, each iconSize plus a 2-pixel gap.
		this.panelHeight = 7 * (this.iconSize + 2);
		this.minX = marginX + 10;
		// maxX serves as the y origin of the item rows in drawOverlay: the top of the vertically
		// centred panel plus one header line and 4 pixels.
		this.maxX = (screenHeight - this.panelHeight >> 1) + (lineHeight + 4);
		// The top menu offers options 0 to 3; selectedIndex is capped at this value.
		this.visibleCount = 3;

		this.labels = new String[] { "/res/rfont/0", "/res/rfont/13", "/res/rfont/23", "/res/rfont/7" };

		this.contentWidth = screenWidth - marginX * 3;
		this.header = new SlidingPanel(ImageCache2.getImage(iconPaths[0]),
				ImageCache2.getImage(iconPaths[1]), marginX, contentWidth);
		this.topBar = new SlidingPanel(ImageCache2.getImage(iconPaths[0]),
				ImageCache2.getImage(iconPaths[1]), marginX, contentWidth);
		// pageCount is reused as the height of the message and choice panels: four lines here,
		// five for the choice and personality panels.
		this.pageCount = 4 * (lineHeight + 2);
		// Top of the item list panel, centred vertically on the screen.
		this.scrollOffset = screenHeight - this.panelHeight >> 1;

		// Initial cursor spot beside the first row; drawOverlay moves it to the highlighted row.
		this.cursorX3 = marginX + contentWidth - 40;
		this.cursorY3 = this.scrollOffset + 20 + 6;

		// Counts the items and fills the first window of entries before anything is drawn.
		refreshItems();

		// Builds a fresh vector with the same first colCount slots, replacing the one refreshItems
		// just filled.
		this.entries = new Vector();
		for (int i = 0; i < colCount; i++) {
			this.entries.addElement(new ItemData(getSlot(i).getCount()));
		}
	}

	// ========== 缓存读取方法 ==========

	private Coordinates getSlot(int i) {
		return battle.getParty().itemAt(i);
	}

	/**
	 * Visible-window entry at row index, not at absolute slot index.
	 */
	private ItemData getEntry(int index) {
		return (ItemData) entries.elementAt(index);
	}

	// ========== 私有方法 ==========

	private void refreshItems() {
		this.colCount = 5;
		this.rowCount = 0;
		this.spacing = 0;

		this.cursorX = battle.getParty().itemList().size();

		if (this.colCount > this.cursorX) {
			this.colCount = (byte) this.cursorX;
		}

		if (this.entries == null) {
			this.entries = new Vector();
		}

		// Clearing first keeps entries exactly colCount long, because the scroll code relies on
		// the element at index colCount being the one to drop.
		this.entries.removeAllElements();

		for (int i = 0; i < colCount; i++) {
			this.entries.addElement(new ItemData(getSlot(i).getCount()));
		}
	}

	/**
	 * Opens the bottom panel for the target list. On first creation it places the panel just below
	 * screen centre; on every call it moves the pointer to the panel's right edge minus 40.
	 */
	private void openSelector() {
		if (this.bottomBar == null) {
			this.bottomBar = new SlidingPanel(ImageCache2.getImage(iconPaths[0]),
					ImageCache2.getImage(iconPaths[1]), marginX, contentWidth);
			SlidingPanel bottomBar2 = this.bottomBar;
			int panelY = (screenHeight >> 1) + rowHeight;
			bottomBar2.centerY = panelY;
			this.pointerX = this.bottomBar.left + this.panelWidth;
			this.pointerY = this.bottomBar.centerY + (this.listHeight >> 1) + 6;
		}

		this.bottomBar.opening = true;
		this.pointerX = this.bottomBar.left + this.bottomBar.width - 40;
	}

	/**
	 * Switches to the message state with one or two lines of text. The top panel is created if
	 * needed and opened at four lines tall; tick returns to the item list when the panel has
	 * closed.
	 */
	private void showMessage(String message1, String message2) {
		this.state = 8;
		this.messageMode = 2;
		this.messages[1] = null;
		this.messages[1] = message1;

		if (message2 != null) {
			this.messages[2] = null;
			this.messages[2] = message2;
			this.messageMode = 3;
		}

		if (this.topBar == null) {
			this.topBar = new SlidingPanel(ImageCache2.getImage(iconPaths[0]),
					ImageCache2.getImage(iconPaths[1]), marginX, contentWidth);
		}

		this.topBar.opening = true;
		this.pageCount = 4 * (lineHeight + 2);
	}

	/**
	 * Opens the target list when at least one target was collected; otherwise it shows "no need to
	 * use" with the item's name.
	 */
	private void checkUsable() {
		if (!this.itemNames.isEmpty()) {
			openSelector();
		} else {
			showMessage("你无需使用" + this.itemName + "!", null);
		}
	}

	// ========== load() ==========

	public final void load() {
		background = ImageCache2.getImage("/res/rfont/4");
		ImageCache2.loadImages(arrowPaths);
		ImageCache2.loadImages(labels);
		ImageCache2.loadImages(iconPaths3);
		ImageCache2.loadImages(elementPaths);
		ImageCache2.loadImages(partPaths);
	}

	// ========== drawOverlay(Graphics) ==========

	final void drawOverlay(Graphics g) {
		// Anchors 20 (TOP|LEFT) and 24 (TOP|RIGHT) place the two header images at opposite ends of
		// the list.
		g.drawImage(ImageCache2.getImage(arrowPaths[0]), marginX + panelWidth,
				this.scrollOffset + 6, 20);
		g.drawImage(ImageCache2.getImage(arrowPaths[1]),
				marginX + contentWidth - panelWidth + 10, this.scrollOffset + 6, 24);

		if (colCount == 0) {
			// Anchor 33 is BASELINE|HCENTER, so the text is centred on the screen midpoint.
			g.drawString(this.emptyText, screenWidth >> 1, screenHeight >> 1, 33);
		} else {
			for (int i = 0; i < colCount; i++) {
				// Records where the pointer should sit for the highlighted row; each row is
				// iconSize + 2 pixels below the one before.
				if (i == this.spacing) {
					this.cursorX3 = marginX + contentWidth - 40;
					this.cursorY3 = this.scrollOffset + 20 + 6 + i
							* (this.iconSize + 2);
					g.setColor(15374660);
				}

				g.setColor(8464399);
				drawLabel(g,
						ImageCache2.getImage(iconPaths3[0]),
						getEntry(i).getName(), minX, maxX + i * (this.iconSize + 2) + 4, 0, 0);
				// Prints the quantity held in the slot for this row; i + rowCount converts the
				// window row to the absolute slot.
				TextLayout.drawDigits(g, ImageCache2.getImage(partPaths[0]),
						marginX + contentWidth - panelWidth, maxX + i
						* (this.iconSize + 2) + 5 + 4, innerGap, textHeight, 4,
						String.valueOf(getSlot(i + this.rowCount).getLimit()));
				// Clips a 15x15 window and shifts the icon strip left by (TYPE_ARMOR stat - 1) *
				// 15. Example: stat 3 shifts it 30 pixels, showing the third frame.
				g.setClip(minX + 3, maxX + i
						* (this.iconSize + 2) + 2 + 4, 15, 15);
				g.drawImage(
						ImageCache2.getImage(iconPaths3[1]),
						minX + 4 - (getEntry(i).getStat(ItemData.TYPE_ARMOR) - 1)
						* 15,
						maxX + i
						* (this.iconSize + 2) + 4 + 4, 0);
				TextLayout.resetClip(g);

				// Scroll bar only when there are more items than rows. The thumb travels
				// panelHeight - 40 pixels in proportion to rowCount / (cursorX - colCount).
				// Example: 10 items, 5 rows and rowCount 5 puts the thumb at the bottom.
				if (this.cursorX > this.colCount) {
					drawSidebar(g, marginX + contentWidth, this.scrollOffset, this.panelHeight,
							this.header.centerY
							- (this.panelHeight >> 1)
							+ (this.panelHeight - 40)
							* this.rowCount
							/ (this.cursorX - this.colCount));
				}
			}
		}

		// 根据状态绘制不同内容
		switch (this.state) {
		case 4: {
			if (!battle.getParty().itemList().isEmpty()) {
				// Shows the highlighted item's description in a scrolling title; it is skipped
				// when the party's item list is empty.
				drawTitleScroll(g, getEntry(this.spacing).getDescription());
			}

			drawCursor(g, this.labelX, this.labelY);
			break;

		}

		case 5:
		case 7:
			paintBuffs(g);
			break;

		case 8:
			// drawAnimated returns true while the panel is still sliding, and the content is drawn
			// only once it has finished.
			if (!this.topBar.drawAnimated(g, this.pageCount, this.titleHeight)) {
				g.setColor(8464399);
				switch (this.messageMode) {
				case 0:
					g.drawString(this.messages[0],
							this.screenWidth >> 1,
							this.screenHeight >> 1, 33);
					break;

				case 1:
					for (int i = 0; i < 2; i++) {
						g.drawString(this.messages[i], this.screenWidth >> 1,
								(this.screenHeight >> 1) + this.lineSpan * i, 33);
					}
					break;

				case 2:
					g.drawString(this.messages[1],
							this.screenWidth >> 1,
							this.screenHeight >> 1, 33);
					break;
				case 3:
					g.drawString(this.messages[1],
							this.screenWidth >> 1,
							this.screenHeight >> 1, 33);
					// Anchor 17 is TOP|HCENTER, so this line hangs just below the baseline of the
					// first line.
					g.drawString(this.messages[2],
							this.screenWidth >> 1,
							(this.screenHeight >> 1) + 2, 17);
				}
			}
			break;

		case 9:
			// Target list: a first-column heading, then for each visible row the target's name on
			// the left quarter and its numbers on the right quarter or at the centre.
			if (!this.bottomBar.drawAnimated(g, this.boxHeight, this.titleHeight)) {
				g.setColor(8464399);
				g.drawImage(ImageCache2.getImage(this.arrowPaths[0]),
						this.contentWidth >> 2, this.bottomBar.slideY + 10, 17);

				int j;
				switch (this.itemKind) {
				case 1: {
					g.drawImage(ImageCache2.getImage(this.statusPaths[1]), this.contentWidth
							- (this.contentWidth >> 2),
							this.bottomBar.slideY + 10, 17);

					// Each loop draws visibleRows rows starting at scrollTop and records the
					// pointer beside the row at cursorRow.
					for (j = 0; j < this.visibleRows; j++) {
						if (j == this.cursorRow) {
							this.pointerX = this.bottomBar.left
									+ this.bottomBar.width - 40;
							this.pointerY = this.bottomBar.slideY + 20 + 9 + j
									* (this.lineHeight + 2);
						}

						g.setColor(8464399);
						g.drawString(
								(String) this.itemNames.elementAt(j + this.scrollTop),
								this.contentWidth >> 2,
								this.bottomBar.slideY + 10 + this.lineHeight + (this.lineHeight + 2)
								* j, 17);
						g.drawString((String) this.itemDetails.elementAt(j + this.scrollTop),
								this.contentWidth - (this.contentWidth >> 2),
								this.bottomBar.slideY + 10 + this.lineHeight + (this.lineHeight + 2)
								* j, 17);
					}
					break;
				}

				case 2: {
					g.drawImage(ImageCache2.getImage(this.statusPaths[0]), this.contentWidth
							- (this.contentWidth >> 2),
							this.bottomBar.slideY + 10, 17);

					for (j = 0; j < this.visibleRows; j++) {
						if (j == this.cursorRow) {
							this.pointerX = this.bottomBar.left
									+ this.bottomBar.width - 40;
							this.pointerY = this.bottomBar.slideY + 20 + 9 + j
									* (this.lineHeight + 2);
						}

						g.setColor(8464399);
						g.drawString(
								(String) this.itemNames.elementAt(j + this.scrollTop),
								this.contentWidth >> 2,
								this.bottomBar.slideY + 10 + this.lineHeight + (this.lineHeight + 2)
								* j, 17);
						g.drawString((String) this.itemValues.elementAt(j + this.scrollTop),
								this.contentWidth - (this.contentWidth >> 2),
								this.bottomBar.slideY + 10 + this.lineHeight + (this.lineHeight + 2)
								* j, 17);
					}
					break;
				}

				case 3: {
					g.drawImage(ImageCache2.getImage(this.statusPaths[0]), this.contentWidth
							- (this.contentWidth >> 1),
							this.bottomBar.slideY + 10, 17);
					g.drawImage(ImageCache2.getImage(this.statusPaths[1]), this.contentWidth
							- (this.contentWidth >> 2),
							this.bottomBar.slideY + 10, 17);

					for (j = 0; j < this.visibleRows; j++) {
						if (j == this.cursorRow) {
							this.pointerX = this.bottomBar.left + this.bottomBar.width - 40;
							this.pointerY = this.bottomBar.slideY + 20 + 9 + j
									* (this.lineHeight + 2);
						}

						g.setColor(8464399);
						g.drawString(
								(String) this.itemNames.elementAt(j + this.scrollTop),
								this.contentWidth >> 2,
								this.bottomBar.slideY + 10 + this.lineHeight + (this.lineHeight + 2)
								* j, 17);
						g.drawString((String) this.itemValues.elementAt(j + this.scrollTop),
								this.contentWidth - (this.contentWidth >> 1),
								this.bottomBar.slideY + 10 + this.lineHeight + (this.lineHeight + 2)
								* j, 17);
						g.drawString((String) this.itemDetails.elementAt(j + this.scrollTop),
								this.contentWidth - (this.contentWidth >> 2),
								this.bottomBar.slideY + 10 + this.lineHeight + (this.lineHeight + 2)
								* j, 17);
					}
					break;
				}

				// Curable targets show the status icon from /res/battle/buf/6 beside each name,
				// anchored TOP|RIGHT.
				case 4: {
					for (j = 0; j < this.visibleRows; j++) {
						if (j == this.cursorRow) {
							this.pointerX = this.bottomBar.left
									+ this.bottomBar.width - 40;
							this.pointerY = this.bottomBar.slideY + 20 + 9 + j
									* (this.lineHeight + 2);
						}

						g.setColor(8464399);
						g.drawString(
								(String) this.itemNames.elementAt(j + this.scrollTop),
								this.contentWidth >> 2,
								this.bottomBar.slideY + 10 + this.lineHeight + (this.lineHeight + 2)
								* j, 17);
						g.drawImage(ImageCache2.getImage("/res/battle/buf/6"),
								this.contentWidth - (this.contentWidth >> 2),
								this.bottomBar.slideY + 10 + this.lineHeight + (this.lineHeight + 2)
								* j, 24);
					}
					break;
				}

				// Stat-raising items draw a heading that matches the stat they raise.
				case 7:
					switch (this.itemType) {
					case 27:
						g.drawImage(ImageCache2.getImage(this.statusPaths[0]), this.contentWidth
								- (this.contentWidth >> 2),
								this.bottomBar.slideY + 10, 17);
						break;

					case 28:
						g.drawImage(ImageCache2.getImage(this.statusPaths[1]), this.contentWidth
								- (this.contentWidth >> 2),
								this.bottomBar.slideY + 10, 17);
						break;

					case 29:
						g.drawImage(ImageCache2.getImage(this.statusPaths[2]), this.contentWidth
								- (this.contentWidth >> 2),
								this.bottomBar.slideY + 10, 17);
						break;

					case 30:
						g.drawImage(ImageCache2.getImage(this.statusPaths[3]), this.contentWidth
								- (this.contentWidth >> 2),
								this.bottomBar.slideY + 10, 17);
						break;

					case 31:
						g.drawImage(ImageCache2.getImage(this.statusPaths[4]), this.contentWidth
								- (this.contentWidth >> 2),
								this.bottomBar.slideY + 10, 17);
						break;

					case 32:
						g.drawImage(ImageCache2.getImage(this.statusPaths[5]), this.contentWidth
								- (this.contentWidth >> 2),
								this.bottomBar.slideY + 10, 17);
					}

					for (j = 0; j < this.visibleRows; j++) {
						if (j == this.cursorRow) {
							this.pointerX = this.bottomBar.left + this.bottomBar.width - 40;
							this.pointerY = this.bottomBar.slideY + 20 + 9 + j
									* (this.lineHeight + 2);
						}

						g.setColor(8464399);
						g.drawString(
								(String) this.itemNames.elementAt(j + this.scrollTop),
								this.contentWidth >> 2,
								this.bottomBar.slideY + 10 + this.lineHeight + (this.lineHeight + 2)
								* j, 17);
						// itemType 72 lists only a name, so no detail column is drawn for it.
						if (this.itemType != 72) {
							g.drawString((String) this.itemDetails.elementAt(j + this.scrollTop),
									this.contentWidth - (this.contentWidth >> 2),
									this.bottomBar.slideY + 10 + this.lineHeight + (this.lineHeight + 2)
									* j, 17);
						}
					}
				}

				// Same scroll bar formula as the item list, using scrollTop over the rows hidden
				// beyond visibleRows.
				if (this.totalRows > this.visibleRows) {
					this.drawSidebar(
							g,
							this.bottomBar.left + this.bottomBar.width,
							this.bottomBar.slideY,
							this.panelHeight,
							this.bottomBar.centerY
							- (this.boxHeight >> 1)
							+ (this.boxHeight - 40)
							* this.scrollTop
							/ (this.totalRows - this.visibleRows));
				}
			}

			drawCursor(g, this.labelX, this.labelY);
			break;

		case 10:
			// Apply-or-cancel dialog: two buttons, with the highlighted image on the one at
			// choiceIndex, and below them a preview of the item's effect.
			if (!this.topBar.drawAnimated(g, this.pageCount, this.titleHeight)) {
				g.setColor(8464399);

				for (int i = 0; i < 2; i++) {
					if (this.choiceIndex == i) {
						this.itemDrawer.drawPair(g, ImageCache2.getImage(this.iconPaths[3]),
								ImageCache2.getImage(this.modePaths[i]), 4
								+ (this.panelWidth + 2) * 3 * i,
								this.topBar.slideY + this.pageCount - 5);
						// Buttons are three (panelWidth + 2) widths apart; the pointer sits under
						// the chosen one.
						this.pointerX = this.panelWidth + (this.panelWidth + 2) * 3 * i;
						this.pointerY = this.topBar.slideY + this.pageCount + 5;
					} else {
						this.itemDrawer.drawPair(g, ImageCache2.getImage(this.iconPaths[2]),
								ImageCache2.getImage(this.modePaths[i]), 4
								+ (this.panelWidth + 2) * 3 * i,
								this.topBar.slideY + this.pageCount - 5);
					}
				}

				switch (this.itemKind) {
				case 1:
					// Previews the MP amount, stat 6, of the selected item.
					this.drawSkillSlot(g, ImageCache2.getImage(this.statusPaths[1]),
							ImageCache2.createImage(this.partPaths[0]),
							String.valueOf(this.getEntry(this.spacing).getStat((byte) 6)),
							(this.topBar.width >> 1) - (GameCanvas.cjkCharWidth << 1),
							this.topBar.slideY
							+ (this.lineHeight << 1), 2, 10, null);
					break;

				case 2:
					// Previews the HP amount, stat 5.
					this.drawSkillSlot(g, ImageCache2.getImage(this.statusPaths[0]),
							ImageCache2.createImage(this.partPaths[0]),
							String.valueOf(this.getEntry(this.spacing).getStat((byte) 5)),
							(this.topBar.width >> 1) - (GameCanvas.cjkCharWidth << 1),
							this.topBar.slideY
							+ (this.lineHeight << 1), 2, 10, null);
					break;

				case 3:
					// Items that restore both show HP and MP side by side.
					this.drawSkillSlot(g, ImageCache2.getImage(this.statusPaths[0]),
							ImageCache2.createImage(this.partPaths[0]),
							String.valueOf(this.getEntry(this.spacing).getStat((byte) 5)),
							this.marginX + 20,
							this.topBar.slideY
							+ (this.lineHeight << 1), 2, 0, null);
					this.drawSkillSlot(g, ImageCache2.getImage(this.statusPaths[1]),
							ImageCache2.createImage(this.partPaths[0]),
							String.valueOf(this.getEntry(this.spacing).getStat((byte) 6)),
							this.marginX + (this.contentWidth >> 1),
							this.topBar.slideY
							+ (this.lineHeight << 1), 2, 0, null);
					break;

				case 4:
					g.drawString(this.sealText,
							this.screenWidth >> 1,
							this.topBar.slideY + this.gap + 5, 17);
					break;

				case 7:
					// The preview texts say, in order: max HP +10, max energy +10, max purity +10,
					// max bond +10, change the spirit's personality, raise the spirit's level, and
					// a short map movement speed boost.
					switch (this.itemType) {
					case 27:
						g.drawString("生命上限加10",
								this.topBar.width >> 1,
								this.topBar.slideY + this.lineHeight, 17);
						break;

					case 28:
						g.drawString("气力上限加10",
								this.topBar.width >> 1,
								this.topBar.slideY + this.lineHeight, 17);
						break;

					case 29:
						g.drawString("纯度上限加10",
								this.topBar.width >> 1,
								this.topBar.slideY + this.lineHeight, 17);
						break;

					case 30:
						g.drawString("结合度上限加10",
								this.topBar.width >> 1,
								this.topBar.slideY + this.lineHeight, 17);
						break;

					case 31:
						g.drawString("改变精灵性格", this.topBar.width >> 1,
								this.topBar.slideY + this.lineHeight, 17);
						break;

					case 32:
						g.drawString("提升精灵等级", this.topBar.width >> 1,
								this.topBar.slideY + this.lineHeight, 17);
						break;

					case 72:
						g.drawString("短暂增加人物在", this.topBar.width >> 1,
								this.topBar.slideY + this.lineHeight, 17);
						g.drawString("地图上的移动速度", this.topBar.width >> 1,
								this.topBar.slideY + (this.lineHeight + 1 << 1), 17);
					}
				}
			}

			this.drawCursor(g, this.labelX, this.labelY);
			break;

		case 11:
			// Personality picker: subVisibleLines names starting at subScrollTop, with a scroll
			// bar when all seven do not fit.
			if (!topBar.drawAnimated(g, this.pageCount, this.titleHeight)) {
				g.drawImage(ImageCache2.getImage(this.statusPaths[4]), this.screenWidth >> 1,
						this.topBar.slideY + 6, 17);

				for (int i = 0; i < this.subVisibleLines; i++) {
					if (i == this.subCursorRow) {
						this.pointerX = this.topBar.left
								+ this.bottomBar.width - 40;
						this.pointerY = this.topBar.slideY + 29 + i
								* (this.lineHeight + 2);
					}

					g.setColor(8464399);
					g.drawString(this.personalityNames[i + this.subScrollTop],
							this.screenWidth >> 1,
							this.topBar.slideY + 4 + (this.lineHeight + 1)
							* (i + 1),
							17);
				}

				if (this.subTotalLines > this.subVisibleLines) {
					this.drawSidebar(
							g,
							this.topBar.left + this.topBar.width,
							this.topBar.slideY,
							this.pageCount,
							this.topBar.centerY
							- (this.pageCount >> 1)
							+ (this.pageCount - 40)
							* this.subScrollTop
							/ (this.subTotalLines - this.subVisibleLines));
				}
			}

			drawCursor(g, this.labelX, this.labelY);
			break;

		default:
			drawCursor(g, this.labelX, this.labelY);
		}
	}

	// ========== drawCursor(Graphics, int, int) ==========

	final void drawCursor(Graphics g, int x, int y) {
		this.drawX = x;
		this.drawY = y;
		g.drawImage(ImageCache2.getImage(this.iconPaths[4]), this.drawX,
				this.drawY, 20 + 16);
	}

	// ========== paintBuffs(Graphics) ==========

	private void paintBuffs(Graphics g) {
		if (!this.bottomBar.drawAnimated(g, this.listHeight, this.titleHeight)) {
			g.setColor(8464399);
			int i = 0;

			int xOff;
			int yOff;
			for (int k = 0; k < this.buffCount; k++) {
				yOff = 0;
				xOff = 0;
				// A lone buff is moved 16 pixels down and 88 pixels right. The later assignment of
				// 88 replaces the 80 set just before, so 80 never takes effect.
				if (this.buffCount == 1) {
					yOff = 16;
					xOff = 80;
				}

				if (this.buffCount == 1) {
					xOff = 88;
				}

				// Column is k % 2 and row is k / 2, so buffs fill left then right.
				g.drawImage(
						ImageCache2.getImage(this.elementPaths[Integer.parseInt((String) this.buffList
										.elementAt(k << 1))]),
						this.bottomBar.left
						+ 16
						+ (this.bottomBar.width - 16 >> 1)
						* (k % 2) + xOff,
						this.bottomBar.slideY
						+ 10 + 4 + (k >> 1) * (this.lineHeight + 3) + yOff, 0);
				TextLayout.drawDigits(
						g,
						ImageCache2.getImage(this.partPaths[0]),
						this.bottomBar.left
						+ 16
						+ ImageCache2.getImage(
								this.elementPaths[Integer
								                  .parseInt((String) this.buffList.elementAt(k << 1))])
								                  .getWidth() + this.charWidth
								                  + (this.bottomBar.width - 16 >> 1)
								                  * (k % 2)
								                  + xOff + (this.innerGap << 1) + 10, this.bottomBar.slideY
								                  + 10 + 4 + (k >> 1) * (this.lineHeight + 3)
								                  + yOff + 2, this.innerGap, this.textHeight, 2, "+"
								                  + (String) this.buffList.elementAt((k << 1) + 1));
				// After the loop, i holds the number of buff rows used. Example: 3 buffs leave i =
				// 2, so the debuffs start on the third row.
				i = (k >> 1) + 1;
			}

			for (int k = 0; k < this.debuffCount; k++) {
				yOff = 0;
				xOff = 0;
				// A lone debuff with no buffs is moved down 16 pixels; any lone debuff is moved
				// right 80 pixels.
				if (this.debuffCount == 1 && this.buffCount == 0) {
					yOff = 16;
				}

				if (this.debuffCount == 1) {
					xOff = 80;
				}

				// 第一项减益前画一条分隔线
				if (k == 0) {
					g.fillRect(this.bottomBar.left + 16,
							this.bottomBar.slideY + 16 + ((k >> 1) + i) * (this.lineHeight + 3)
							+ yOff, this.bottomBar.width - 32, 1);
				}

				g.drawImage(
						ImageCache2.getImage(this.elementPaths[Integer.parseInt((String) this.debuffList
										.elementAt(k << 1))]),
						this.bottomBar.left
						+ 16
						+ (this.bottomBar.width - 16 >> 1)
						* (k % 2) + xOff,
						this.bottomBar.slideY
						+ 16 + ((k >> 1) + i) * (this.lineHeight + 3) + yOff + 6, 0);
				TextLayout.drawDigits(
						g,
						ImageCache2.getImage(this.partPaths[0]),
						this.bottomBar.left
						+ 16
						+ ImageCache2.getImage(
								this.elementPaths[Integer
								                  .parseInt((String) this.debuffList.elementAt(k << 1))])
								                  .getWidth() + this.charWidth
								                  + (this.bottomBar.width - 16 >> 1)
								                  * (k % 2)
								                  + xOff + (this.innerGap << 2), this.bottomBar.slideY
								                  + 16 + ((k >> 1) + i) * (this.lineHeight + 3)
								                  + yOff + 5, this.innerGap, this.textHeight, 4, "+"
								                  + (String) this.debuffList.elementAt((k << 1) + 1));
			}

			// With no bonuses at all, the panel shows the description wrapped into three font-line
			// pages.
			if (this.buffCount == 0 && this.debuffCount == 0) {
				TextLayout.drawPagedText(g,
						this.marginX + 10,
						this.bottomBar.slideY + 16,
						this.bottomBar.width - 20,
						((GameCanvas.fontHeight + 1) * 3), getEntry(this.spacing).getDescription(),
						8464399);
			}

			if (this.equipMode) {
				for (i = 0; i < 2; i++) {
					g.drawImage(ImageCache2.getImage(this.iconPaths[2]),
							this.bottomBar.left
							+ 5
							+ (this.bottomBar.width - this.panelWidth - 5) * i,
							this.bottomBar.slideY + this.listHeight - 6, 0);
					// Only the button at confirmIndex gets the pointer and the blink handling; the
					// extra draw at the end leaves it showing the highlighted image.
					if (i == this.confirmIndex) {
						this.pointerX = this.bottomBar.left
								+ (this.panelWidth >> 1)
								+ (this.bottomBar.width - this.panelWidth - 5) * i;
						this.pointerY = this.bottomBar.slideY + this.listHeight + 12;
						if (this.blinkTimer2 >= 0 && this.blinkTimer2 % 4 == 0) {
							g.drawImage(ImageCache2.getImage(this.iconPaths[3]), this.bottomBar.left
									+ 5
									+ (this.bottomBar.width - this.panelWidth - 5) * i,
									this.bottomBar.slideY + this.listHeight - 6, 0);
							if (this.blinkTimer2 > 0) {
								--this.blinkTimer2;
							}
						} else {
							g.drawImage(ImageCache2.getImage(this.iconPaths[2]), this.bottomBar.left
									+ 5
									+ (this.bottomBar.width - this.panelWidth - 5) * i,
									this.bottomBar.slideY + this.listHeight - 6, 0);
							--this.blinkTimer2;
						}

						g.drawImage(ImageCache2.getImage(this.iconPaths[3]), this.bottomBar.left
								+ 5
								+ (this.bottomBar.width - this.panelWidth - 5) * i,
								this.bottomBar.slideY + this.listHeight - 6, 0);
					}

					// Draws the label image of each button on top of the button.
					g.drawImage(
							ImageCache2.getImage(this.sliderPaths[i]),
							this.bottomBar.left
							+ 5
							+ (this.bottomBar.width - this.panelWidth - 5) * i
							+ this.iconOffsetX, this.bottomBar.slideY + this.listHeight
							- 3, 0);
				}
			}
		}

	}

	// ========== tick() ==========

	public final void tick() {
		switch (this.state) {
		case 0:
			// The screen ends only after the header panel has fully closed; then every cached
			// image and list is released.
			if (!this.header.opening && this.header.openAmount <= 0) {
				SceneManager.changeScene(null);
				this.progressBars = null;
				ImageCache2.clearImages();
				this.clearLists();
				this.itemDrawer = null;
			}

			this.labelX = this.selectX;
			this.labelY = this.selectY;
			break;

		case 4:
			this.labelX = this.cursorX3;
			this.labelY = this.cursorY3 + 4;
			break;

		case 5:
			// Closing the detail panel returns to the item list and frees the bonus lists.
			if (!this.bottomBar.opening && this.bottomBar.openAmount <= 0) {
				this.state = 4;
				this.bottomBar = null;
				clearLists();
			}
			break;

		case 7:
			if (!this.bottomBar.opening && this.bottomBar.openAmount <= 0) {
				this.state = 4;
				this.bottomBar = null;
				clearLists();
			}

			this.labelX = this.pointerX;
			this.labelY = this.pointerY;
			break;

		case 8:
			// Both panel references are dropped because the message may have been opened from the
			// item-list confirm, which also opened the bottom panel.
			if (!this.topBar.opening && this.topBar.openAmount <= 0) {
				this.state = 4;
				this.topBar = null;
				this.bottomBar = null;
			}
			break;

		case 9:
			if (!this.bottomBar.opening && this.bottomBar.openAmount <= 0) {
				this.state = 4;
				this.bottomBar = null;
				clearLists();
			}

			this.labelX = this.pointerX;
			this.labelY = this.pointerY;
			break;

		case 10:
			if (!this.topBar.opening && this.topBar.openAmount <= 0) {
				// Cancelling the choice returns to the target list, with its lists kept. Applying
				// returns to the item list and frees them.
				if (this.choiceIndex == 1) {
					this.state = 9;
					this.itemDrawer = null;
				} else {
					this.state = 4;
					this.bottomBar = null;
					this.itemDrawer = null;
					clearLists();
				}

				this.topBar = null;
			}

			this.labelX = this.pointerX;
			this.labelY = this.pointerY;
			break;

		case 11:
			this.labelX = this.pointerX;
			this.labelY = this.pointerY;
		}

	}

	// ========== onKeyPressed(int) ==========

	public final void onKeyPressed(int c) {
		switch (this.state) {
		case 0:
			switch (c) {
			case 8:
			case 262144:
				// Codes 8 and 262144 move up the menu and codes 32 and 524288 move down, staying
				// within 0 to visibleCount.
				if (this.selectedIndex > 0) {
					--this.selectedIndex;
				}
				break;
			case 32:
			case 524288:
				if (this.selectedIndex < this.visibleCount) {
					++this.selectedIndex;
				}
				break;
			case 16:
			case 4096:
			case 32768:
				// Option 3 closes the header panel, which makes tick leave the screen.
				if (this.selectedIndex == 3) {
					this.header.opening = false;
				}

				// Options 0, 1 and 2 open the item list only when the party holds items. Option 2
				// enables equip mode, so a later confirm leads to discarding.
				if (!this.battle.getParty().itemList().isEmpty()) {
					if (this.selectedIndex == 0) {
						this.state = 4;
						this.equipMode = false;
						break;
					}

					if (this.selectedIndex == 1) {
						this.state = 4;
						GameState2.dirty = true;
						break;
					}

					if (this.selectedIndex == 2) {
						this.state = 4;
						this.equipMode = true;
					}
				}
				break;
			case 8192:
				this.header.opening = false;
			}
			break;
		case 4:
			int j;
			switch (c) {
			case 2:
			case 65536:
				// Moving above the first visible row scrolls the window up one slot by inserting
				// the previous slot at the front and dropping the last entry.
				--this.spacing;
				if (this.spacing < 0) {
					this.spacing = 0;
					if (this.rowCount > 0) {
						--this.rowCount;
						this.entries.insertElementAt(new ItemData(getSlot(this.rowCount).getCount()), 0);
						this.entries.removeElementAt(this.colCount);
					}
				}

				// Resets the description scroll so the new item's text starts from its beginning.
				this.scrollPos = 0;
				break;
			case 128:
			case 131072:
				++this.spacing;
				// colCount is clamped again here in case the item count shrank since the window
				// was built.
				if (this.colCount > this.cursorX) {
					this.colCount = (byte) this.cursorX;
				}

				if (this.spacing > this.colCount - 1) {
					this.spacing = (byte) (this.colCount - 1);
					// Scrolls down only while slots remain below. Example: 8 items, 5 rows,
					// spacing 4 and rowCount 0: the move adds slot 5 and drops slot 0, so rowCount
					// becomes 1.
					if (this.spacing + this.rowCount < this.cursorX - 1) {
						++this.rowCount;
						this.entries.addElement(new ItemData(getSlot(this.colCount + this.rowCount - 1).getCount()));
						this.entries.removeElementAt(0);
					}
				}

				this.scrollPos = 0;
				break;
			case 16:
			case 4096:
			case 32768:
				// cursorY becomes the absolute slot of the highlighted item, which the use,
				// discard and reduceItem calls below rely on.
				this.cursorY = this.spacing + this.rowCount;
				if (this.selectedIndex == 1) {
					if (this.entries.isEmpty()) {
						break;
					}

					this.state = 9;
					this.itemName = null;
					this.itemName = getEntry(this.spacing).getName();
					this.itemKind = (byte) getEntry(this.spacing).getStat(ItemData.TYPE_WEAPON);
					this.itemType = (byte) getEntry(this.spacing).getPrice();
					// Type 72 affects only the player, so it goes straight to the apply-or-cancel
					// dialog without a target list.
					if (this.itemType == 72) {
						this.state = 10;
						if (this.topBar == null) {
							this.topBar = new SlidingPanel(null, null, this.marginX, this.contentWidth);
						}

						this.topBar.opening = true;
						this.pageCount = 5 * (this.lineHeight + 2);
						if (this.itemDrawer == null) {
							this.itemDrawer = new HudPanel();
						}
					} else {
						if (this.itemNames == null) {
							this.itemNames = new Vector();
						}

						this.visibleRows = 3;
						this.scrollTop = 0;
						this.cursorRow = 0;
						this.totalRows = 0;
						this.usesStash = false;
						// Walks the party members; each qualifying member appends one row to the
						// name and number columns and its index to itemIndices.
						int size = this.battle.getParty().effectList()
								.size();
						switch (this.itemKind) {
						case 1:
							if (this.itemDetails == null) {
								this.itemDetails = new Vector();
							}

							if (this.itemIndices == null) {
								this.itemIndices = new Vector();
							}

							// MP items list only members below their maximum MP.
							for (j = 0; j < size; j++) {
								if (this.battle.getParty().effectAt(j)
										.getMp() < this.battle.getParty()
										.effectAt(j).getMaxMp()) {
									this.itemNames.addElement(this.battle.getParty()
											.effectAt(j).getName());
									this.itemDetails.addElement(String.valueOf(this.battle.getParty()
											.effectAt(j).getMp())
											+ "/"
											+ this.battle.getParty()
											.effectAt(j).getMaxMp());
									this.itemIndices.addElement(String.valueOf(j));
								}
							}

							if (!this.itemNames.isEmpty()) {
								ImageCache2.loadImage(this.statusPaths[1]);
								openSelector();
							} else {
								showMessage("你的精神很好，", "无需使用" + this.itemName + "!");
							}
							break;
						case 2:
							if (this.itemValues == null) {
								this.itemValues = new Vector();
							}

							if (this.itemIndices == null) {
								this.itemIndices = new Vector();
							}

							// HP items can also target the player, who goes in row 0 without an
							// itemIndices entry. usesStash records the resulting one-row shift.
							if (this.battle.getHp() < this.battle.getMaxHp()) {
								this.itemNames
								.addElement(this.battle.getName());
								this.itemValues.addElement(String.valueOf(this.battle.getHp())
										+ "/" + this.battle.getMaxHp());
								this.usesStash = true;
							}

							for (j = 0; j < size; j++) {
								if (this.battle.getParty().effectAt(j)
										.getHp() < this.battle.getParty()
										.effectAt(j).getMaxHp()) {
									this.itemNames.addElement(this.battle.getParty()
											.effectAt(j).getName());
									this.itemValues.addElement(String.valueOf(this.battle.getParty()
											.effectAt(j).getHp())
											+ "/"
											+ this.battle.getParty()
											.effectAt(j).getMaxHp());
									this.itemIndices.addElement(String.valueOf(j));
								}
							}

							if (!this.itemNames.isEmpty()) {
								ImageCache2.loadImage(this.statusPaths[0]);
								openSelector();
							} else {
								showMessage("你的精神很好，", "无需使用" + this.itemName + "!");
							}
							break;
						case 3:
							if (this.itemValues == null) {
								this.itemValues = new Vector();
							}

							if (this.itemDetails == null) {
								this.itemDetails = new Vector();
							}

							if (this.itemIndices == null) {
								this.itemIndices = new Vector();
							}

							// Items that restore both qualify when either HP or MP is below its
							// maximum.
							if (this.battle.getMp() < this.battle.getMaxMp()
									|| this.battle.getHp() < this.battle
									.getMaxHp()) {
								this.itemNames
								.addElement(this.battle.getName());
								this.itemValues.addElement(String.valueOf(this.battle.getHp())
										+ "/" + this.battle.getMaxHp());
								this.itemDetails.addElement(String.valueOf(this.battle.getMp())
										+ "/" + this.battle.getMaxMp());
								this.usesStash = true;
							}

							for (j = 0; j < size; j++) {
								if (this.battle.getParty().effectAt(j)
										.getMp() < this.battle.getParty()
										.effectAt(j).getMaxMp()
										|| this.battle.getParty()
										.effectAt(j).getHp() < this.battle
										.getParty().effectAt(j)
										.getMaxHp()) {
									this.itemNames.addElement(this.battle.getParty()
											.effectAt(j).getName());
									this.itemValues.addElement(String.valueOf(this.battle.getParty()
											.effectAt(j).getHp())
											+ "/"
											+ this.battle.getParty()
											.effectAt(j).getMaxHp());
									this.itemDetails.addElement(String.valueOf(this.battle.getParty()
											.effectAt(j).getMp())
											+ "/"
											+ this.battle.getParty()
											.effectAt(j).getMaxMp());
									this.itemIndices.addElement(String.valueOf(j));
								}
							}

							if (!this.itemNames.isEmpty()) {
								ImageCache2.loadImage(this.statusPaths[0]);
								ImageCache2.loadImage(this.statusPaths[1]);
								openSelector();
							} else {
								showMessage("你的精神很好，", "无需使用" + this.itemName + "!");
							}
							break;
						case 4:
							if (this.itemIndices == null) {
								this.itemIndices = new Vector();
							}

							for (j = 0; j < size; j++) {
								// Only members whose focus flag equals 1 are offered; applying the
								// item sets the flag back to 0.
								if (this.battle.getParty().effectAt(j)
										.getFocus() == 1) {
									this.itemNames.addElement(this.battle.getParty()
											.effectAt(j).getName());
									this.itemIndices.addElement(String.valueOf(j));
								}
							}

							if (!this.itemNames.isEmpty()) {
								ImageCache2.loadImage("/res/battle/buf/6");
							}

							checkUsable();
							break;
						case 7:
							switch (this.itemType) {
							case 27:
								if (this.itemValues == null) {
									this.itemValues = new Vector();
								}

								if (this.itemIndices == null) {
									this.itemIndices = new Vector();
								}

								// Stat-raising items list every party member, except type 32,
								// which stops listing a member once its grade reaches 9.
								for (j = 0; j < size; j++) {
									this.itemNames.addElement(this.battle.getParty()
											.effectAt(j).getName());
									this.itemValues.addElement(String.valueOf(this.battle.getParty()
											.effectAt(j).getHp())
											+ "/"
											+ this.battle.getParty().effectAt(
													j).getMaxHp());
									this.itemIndices.addElement(String.valueOf(j));
								}
								break;

							case 28:
								if (this.itemDetails == null) {
									this.itemDetails = new Vector();
								}

								if (this.itemIndices == null) {
									this.itemIndices = new Vector();
								}

								for (j = 0; j < size; j++) {
									this.itemNames.addElement(this.battle.getParty()
											.effectAt(j).getName());
									this.itemDetails.addElement(String.valueOf(this.battle.getParty()
											.effectAt(j).getMp())
											+ "/"
											+ this.battle.getParty().effectAt(
													j).getMaxMp());
									this.itemIndices.addElement(String.valueOf(j));
								}
								break;

							case 29:
								ImageCache2.loadImage(this.statusPaths[2]);
								if (this.itemDetails == null) {
									this.itemDetails = new Vector();
								}

								if (this.itemIndices == null) {
									this.itemIndices = new Vector();
								}

								for (j = 0; j < size; j++) {
									this.itemNames.addElement(this.battle.getParty()
											.effectAt(j).getName());
									this.itemDetails.addElement(String.valueOf(this.battle.getParty()
											.effectAt(j).getLuck()));
									this.itemIndices.addElement(String.valueOf(j));
								}
								break;

							case 30:
								ImageCache2.loadImage(this.statusPaths[3]);
								if (this.itemDetails == null) {
									this.itemDetails = new Vector();
								}

								if (this.itemIndices == null) {
									this.itemIndices = new Vector();
								}

								for (j = 0; j < size; j++) {
									this.itemNames.addElement(this.battle.getParty()
											.effectAt(j).getName());
									this.itemDetails.addElement(String.valueOf(this.battle.getParty()
											.effectAt(j).getStrength()));
									this.itemIndices.addElement(String.valueOf(j));
								}
								break;

							case 31:
								ImageCache2.loadImage(this.statusPaths[4]);
								if (this.itemDetails == null) {
									this.itemDetails = new Vector();
								}

								if (this.itemIndices == null) {
									this.itemIndices = new Vector();
								}

								for (j = 0; j < size; j++) {
									this.itemNames.addElement(this.battle.getParty()
											.effectAt(j).getName());
									this.itemDetails.addElement(this.battle.getParty()
											.effectAt(j).getMoodName());
									this.itemIndices.addElement(String.valueOf(j));
								}
								break;

							case 32:
								ImageCache2.loadImage(this.statusPaths[5]);
								if (this.itemDetails == null) {
									this.itemDetails = new Vector();
								}

								if (this.itemIndices == null) {
									this.itemIndices = new Vector();
								}

								for (j = 0; j < size; j++) {
									if (this.battle.getParty().effectAt(j)
											.getGrade() < 9) {
										this.itemNames.addElement(this.battle.getParty()
												.effectAt(j).getName());
										this.itemDetails.addElement(String.valueOf(this.battle.getParty()
												.effectAt(j).getGrade()));
										this.itemIndices.addElement(String.valueOf(j));
									}
								}
								break;

							case 72:
								if (this.itemIndices == null) {
									this.itemIndices = new Vector();
								}

								this.itemNames
								.addElement(this.battle.getName());
								this.usesStash = true;
							}

							checkUsable();
							break;

						default:
							showMessage("你无需使用" + this.itemName + "!", null);
						}

						// Clamps the visible window so a short list draws no empty rows. Example:
						// two targets make visibleRows 2.
						this.totalRows = this.itemNames.size();
						if (this.visibleRows > this.totalRows) {
							this.visibleRows = (byte) this.totalRows;
						}
					}
				} else {
					if (!this.equipMode) {
						this.state = 5;
					} else {
						if (this.entries.isEmpty()) {
							break;
						}

						// A slot with getW() above 0 cannot be discarded and shows the fixed
						// notice instead.
						if (getSlot(this.cursorY).getW() > 0) {
							showNotice();
							break;
						}

						// 这些编号的物品不能丢弃
						if (getSlot(this.cursorY).getCount() >= 66 && getSlot(this.cursorY).getCount() <= 71) {
							showNotice();
							break;
						}

						// Item 73 is blocked unless the first level table entry has reached 264.
						if (getSlot(this.cursorY).getCount() == 73
								&& this.battle.getParty().levelTable[0] < 264) {
							showNotice();
							break;
						}

						this.state = 7;
						this.confirmIndex = 0;
					}

					this.rowCount2 = 0;
					if (this.battle.getParty().itemList().size() > 0) {
						// Builds the bonus pairs for the highlighted slot: mode 0 gives buffs and
						// mode 1 gives debuffs.
						this.buffList = Unit.describeStats(this.cursorY, 0, this.battle
										.getParty().itemList());
						this.debuffList = Unit.describeStats(this.cursorY, 1, this.battle
										.getParty().itemList());
					}

					this.buffCount = 0;
					this.debuffCount = 0;
					if (this.buffList != null) {
						this.buffCount = this.buffList.size() >> 1;
						// Buff rows: none for 0 buffs, 2 for a single buff, otherwise the count
						// rounded up to even. Example: 3 buffs reserve 4 rows; adding 2 debuffs
						// makes rowCount2 6.
						if (this.buffCount == 0) {
							this.rowCount2 = this.buffCount;
						} else if (this.buffCount == 1) {
							this.rowCount2 = 2;
						} else {
							this.rowCount2 = this.buffCount;
							if (this.buffCount % 2 == 1) {
								++this.rowCount2;
							}
						}
					}

					if (this.debuffList != null) {
						this.rowCount2 += this.debuffList.size() >> 1;
						this.debuffCount = this.debuffList.size() >> 1;
					}

					this.listHeight = SkillPanel.calcRowSize(this.rowCount2, this.lineHeight, 0);
				}

				// Opens the bottom panel for the detail, discard and target views. The breaks
				// above skip this when a notice was shown or the list was empty.
				if (this.bottomBar == null) {
					this.bottomBar = new SlidingPanel(ImageCache2.getImage(this.iconPaths[0]), ImageCache2
							.getImage(this.iconPaths[1]), marginX, contentWidth);
					this.pointerX = this.bottomBar.left + this.panelWidth;
					this.pointerY = this.bottomBar.centerY + (this.panelHeight >> 1) + 6;
					this.confirmIndex = 0;
				}

				this.bottomBar.opening = true;
				break;
			case 8192:
				this.state = 0;
			}
			break;
		case 5:
		case 8:
			// Any key closes whichever panel is open, and tick then returns to the item list.
			if (this.bottomBar != null) {
				this.bottomBar.opening = false;
			}

			if (this.topBar != null) {
				this.topBar.opening = false;
			}
			break;
		case 7:
			switch (c) {
			case 8:
			case 262144:
				if (this.confirmIndex > 0) {
					this.confirmIndex = 0;
				}
				break;
			case 32:
			case 524288:
				if (this.confirmIndex < 1) {
					this.confirmIndex = 1;
				}
				break;
			case 16:
			case 4096:
			case 32768:
				// confirmIndex 0 removes the slot and rebuilds the window. The case has no break,
				// so both choices fall through and close the panel.
				if (this.confirmIndex != 1) {
					this.battle.getParty().removeAt(
							this.spacing + this.rowCount);
					refreshItems();
				}
			case 8192:
				this.bottomBar.opening = false;
			}
			break;
		case 9:
			switch (c) {
			case 2:
			case 65536:
				--this.cursorRow;
				// Moving above the top row scrolls the list up while scrollTop is above 0.
				if (this.cursorRow < 0) {
					this.cursorRow = 0;
					if (this.scrollTop > 0) {
						--this.scrollTop;
					}
				}
				break;
			case 128:
			case 131072:
				++this.cursorRow;
				if (this.visibleRows > this.totalRows) {
					this.visibleRows = (byte) this.totalRows;
				}

				// Stops at the last visible row and scrolls only while rows remain below, keeping
				// j + scrollTop within the list.
				if (this.cursorRow > this.visibleRows - 1) {
					this.cursorRow = (byte) (this.visibleRows - 1);
					if (this.cursorRow + this.scrollTop < this.totalRows - 1) {
						++this.scrollTop;
					}
				}
				break;
			case 16:
			case 4096:
			case 32768:
				this.selectedIndex2 = 0;
				// Stores the absolute target row for the apply step in state 10.
				this.selectedIndex2 = this.cursorRow + this.scrollTop;
				if (this.topBar == null) {
					this.topBar = new SlidingPanel(null, null, this.marginX, this.contentWidth);
				}

				this.topBar.opening = true;
				// Type 31 first asks for a personality, starting at the top of the seven names
				// with five shown.
				if (this.itemType == 31) {
					this.state = 11;
					this.pageCount = 5 * (this.lineHeight + 2);
					this.subCursorRow = 0;
					this.subVisibleLines = 5;
					this.subScrollTop = 0;
					this.subTotalLines = 0;
					this.subSelected = 0;
					this.subTotalLines = (byte) this.personalityNames.length;
					if (this.subVisibleLines > this.subTotalLines) {
						this.subVisibleLines = this.subTotalLines;
					}
					break;
				}

				this.state = 10;
				this.pageCount = 5 * (this.lineHeight + 2);
				if (this.itemDrawer == null) {
					this.itemDrawer = new HudPanel();
				}
				break;
			case 8192:
				this.bottomBar.opening = false;
			}
			break;
		case 10:
			switch (c) {
			case 8:
			case 262144:
				if (this.choiceIndex > 0) {
					this.choiceIndex = 0;
				}
				break;
			case 32:
			case 524288:
				if (this.choiceIndex < 1) {
					this.choiceIndex = 1;
				}
				break;
			case 16:
			case 4096:
			case 32768:
				// Choice 0 applies the effect to the chosen target and uses up one item. Without a
				// break, every confirm then falls into the back case, which closes the top panel.
				if (this.choiceIndex != 1) {
					this.topBar.opening = false;
					switch (this.itemKind) {
					case 1:
						// MP items add stat 6 to the member at itemIndices[selectedIndex2]; no
						// player row exists for this kind.
						getItemAt(getItemIndex(this.selectedIndex2))
						.setMp(getItemAt(getItemIndex(this.selectedIndex2))
								.getMp()
								+ this.getEntry(this.spacing).getStat((byte) 6));
						if (this.cursorY == 0) {
							this.progressBars[1].setPercent((this.getEntry(this.spacing).getStat((byte) 6) + getItemAt(
									getItemIndex(this.selectedIndex2)).getMp())
									* 100
									/ getItemAt(getItemIndex(this.selectedIndex2))
									.getMaxMp());
						}
						break;
					case 2:
						// Row 0 is the player when usesStash is set, otherwise the first party
						// member in itemIndices.
						if (this.selectedIndex2 == 0) {
							if (this.usesStash) {
								this.battle
								.setHp(this.battle.getHp()
										+ this.getEntry(this.spacing).getStat((byte) 5));
								this.progressBars[2]
										.setPercent((this.getEntry(this.spacing).getStat((byte) 5) + this.battle.getHp())
												* 100 / this.battle.getMaxHp());
							} else {
								getItemAt(getItemIndex(0))
								.setHp(getItemAt(getItemIndex(0)).getHp()
										+ this.getEntry(this.spacing).getStat((byte) 5));
								this.progressBars[0].setPercent((this.getEntry(this.spacing).getStat((byte) 5) + getItemAt(getItemIndex(0)).getHp())
										* 100
										/ getItemAt(getItemIndex(0)).getMaxHp());
							}
						} else if (this.usesStash) {
							// With the player in row 0, the party member for row r is at
							// itemIndices entry r - 1.
							getItemAt(getItemIndex(this.selectedIndex2 - 1)).setHp(getItemAt(
									getItemIndex(this.selectedIndex2 - 1)).getHp()
									+ this.getEntry(this.spacing).getStat((byte) 5));
							if (this.cursorY == 1) {
								this.progressBars[0].setPercent((this.getEntry(this.spacing).getStat((byte) 5) + getItemAt(
										getItemIndex(this.selectedIndex2 - 1)).getHp())
										* 100
										/ getItemAt(getItemIndex(this.selectedIndex2 - 1)).getMaxHp());
							}
						} else {
							getItemAt(getItemIndex(this.selectedIndex2))
							.setHp(getItemAt(getItemIndex(this.selectedIndex2))
									.getHp()
									+ this.getEntry(this.spacing).getStat((byte) 5));
							this.progressBars[0].setPercent((this.getEntry(this.spacing).getStat((byte) 5) + getItemAt(
									getItemIndex(this.selectedIndex2)).getHp())
									* 100
									/ getItemAt(getItemIndex(this.selectedIndex2))
									.getMaxHp());
						}
						break;
					case 3:
						if (this.selectedIndex2 == 0) {
							if (this.usesStash) {
								this.battle
								.setHp(this.battle.getHp()
										+ this.getEntry(this.spacing).getStat((byte) 5));
								this.battle.setMp(this.battle.getMp() + this.getEntry(this.spacing).getStat((byte) 6));
								this.progressBars[2].setPercent((this.getEntry(this.spacing).getStat((byte) 5) + this.battle
										.getHp())
										* 100
										/ this.battle
										.getMaxHp());
							} else {
								getItemAt(getItemIndex(0))
								.setHp(getItemAt(getItemIndex(0)).getHp()
										+ this.getEntry(this.spacing).getStat((byte) 5));
								getItemAt(getItemIndex(0))
								.setMp(getItemAt(getItemIndex(0)).getMp()
										+ this.getEntry(this.spacing).getStat((byte) 6));
								this.progressBars[0].setPercent((this.getEntry(this.spacing).getStat((byte) 5) + getItemAt(getItemIndex(0))
										.getHp())
										* 100
										/ getItemAt(getItemIndex(0)).getMaxHp());
								this.progressBars[1].setPercent((this.getEntry(this.spacing).getStat((byte) 6) + getItemAt(getItemIndex(0))
										.getMp())
										* 100
										/ getItemAt(getItemIndex(0)).getMaxMp());
							}
						} else if (this.usesStash) {
							getItemAt(getItemIndex(this.selectedIndex2 - 1)).setHp(getItemAt(
									getItemIndex(this.selectedIndex2 - 1)).getHp()
									+ this.getEntry(this.spacing).getStat((byte) 5));
							getItemAt(getItemIndex(this.selectedIndex2 - 1)).setMp(getItemAt(
									getItemIndex(this.selectedIndex2 - 1)).getMp()
									+ this.getEntry(this.spacing).getStat((byte) 6));
							if (this.cursorY == 1) {
								this.progressBars[0].setPercent((this.getEntry(this.spacing).getStat((byte) 5) + getItemAt(
										getItemIndex(this.selectedIndex2 - 1)).getHp())
										* 100
										/ getItemAt(getItemIndex(this.selectedIndex2 - 1)).getMaxHp());
								this.progressBars[1].setPercent((this.getEntry(this.spacing).getStat((byte) 6) + getItemAt(
										getItemIndex(this.selectedIndex2 - 1)).getMp())
										* 100
										/ getItemAt(getItemIndex(this.selectedIndex2 - 1)).getMaxMp());
							}
						} else {
							getItemAt(getItemIndex(this.selectedIndex2))
							.setMp(getItemAt(getItemIndex(this.selectedIndex2))
									.getMp()
									+ this.getEntry(this.spacing).getStat((byte) 6));
							getItemAt(getItemIndex(this.selectedIndex2))
							.setHp(getItemAt(getItemIndex(this.selectedIndex2))
									.getHp()
									+ this.getEntry(this.spacing).getStat((byte) 5));
							this.progressBars[0].setPercent((this.getEntry(this.spacing).getStat((byte) 5) + getItemAt(
									getItemIndex(this.selectedIndex2)).getHp())
									* 100
									/ getItemAt(getItemIndex(this.selectedIndex2))
									.getMaxHp());
							this.progressBars[1].setPercent((this.getEntry(this.spacing).getStat((byte) 6) + getItemAt(
									getItemIndex(this.selectedIndex2)).getMp())
									* 100
									/ getItemAt(getItemIndex(this.selectedIndex2))
									.getMaxMp());
						}
						break;
					case 4:
						// Clears the member's focus flag, which removes it from the next cure
						// list.
						getItemAt(getItemIndex(this.selectedIndex2)).setFocus(0);
						break;
					case 7:
						switch (this.itemType) {
						case 27:
							getItemAt(getItemIndex(this.selectedIndex2)).setStat(Character.maxHp,
									getItemAt(getItemIndex(this.selectedIndex2)).getMaxHp()
									+ 10);
							break;
						case 28:
							getItemAt(getItemIndex(this.selectedIndex2)).setStat(Character.maxMp,
									getItemAt(getItemIndex(this.selectedIndex2)).getMaxMp()
									+ 10);
							break;
						case 29:
							getItemAt(getItemIndex(this.selectedIndex2)).setStat(Character.luck,
									getItemAt(getItemIndex(this.selectedIndex2)).getLuck()
									+ 1);
							break;
						case 30:
							getItemAt(getItemIndex(this.selectedIndex2)).setStat(Character.strength,
									getItemAt(getItemIndex(this.selectedIndex2)).getStrength() + 1);
							break;
						case 31:
							// Mood is stored one above the chosen list index. Example: choosing
							// the second name stores 2.
							getItemAt(getItemIndex(this.selectedIndex2)).setStat(Character.mood, this.subSelected + 1);
							break;
						case 32:
							getItemAt(getItemIndex(this.selectedIndex2)).setGrade(getItemAt(getItemIndex(this.selectedIndex2)).getGrade() + 1);
							break;
						case 72:
							// Type 72 applies to the player by switching the player into mode 6.
							this.battle.setMode(6);
						}
					}

					// 最后一个用完时从列表中移除
					if (getSlot(this.cursorY).getLimit() == 1) {
						this.entries.removeElementAt(this.spacing);
						this.battle.getParty().reduceItem(this.cursorY, 1);
						refreshItems();
					} else {
						this.battle.getParty().reduceItem(this.cursorY, 1);
					}
				}
			case 8192:
				this.topBar.opening = false;
			}
			break;
		case 11:
			switch (c) {
			case 2:
			case 65536:
				--this.subCursorRow;
				// Same scrolling rules as the target list, applied to the personality window.
				if (this.subCursorRow < 0) {
					this.subCursorRow = 0;
					if (this.subScrollTop > 0) {
						--this.subScrollTop;
					}
				}
				break;
			case 128:
			case 131072:
				++this.subCursorRow;
				if (this.subVisibleLines > this.subTotalLines) {
					this.subVisibleLines = this.subTotalLines;
				}

				if (this.subCursorRow > this.subVisibleLines - 1) {
					this.subCursorRow = (byte) (this.subVisibleLines - 1);
					if (this.subCursorRow + this.subScrollTop < this.subTotalLines - 1) {
						++this.subScrollTop;
					}
				}
				break;
			case 16:
			case 4096:
			case 32768:
				this.subSelected = (byte) (this.subCursorRow + this.subScrollTop);
				this.state = 10;
				// A new top panel replaces the picker's panel so the choice dialog slides in
				// fresh.
				this.topBar = null;
				if (this.topBar == null) {
					this.topBar = new SlidingPanel(null, null, this.marginX, this.contentWidth);
				}

				this.topBar.opening = true;
				this.pageCount = 5 * (this.lineHeight + 2);
				if (this.itemDrawer == null) {
					this.itemDrawer = new HudPanel();
				}
				break;
			case 8192:
				// Back returns to the target list without choosing.
				this.topBar = null;
				this.state = 9;
			}
		}

	}

	// ========== 私有辅助 ==========

	private int getItemIndex(int i) {
		return Integer.parseInt((String) this.itemIndices.elementAt(i));
	}

	/**
	 * Empties and drops the six lists built for the detail and target views. It is called whenever
	 * those views close, so the next use starts from empty lists.
	 */
	private void clearLists() {
		if (this.buffList != null) {
			this.buffList.removeAllElements();
			this.buffList = null;
		}

		if (this.debuffList != null) {
			this.debuffList.removeAllElements();
			this.debuffList = null;
		}

		if (this.itemNames != null) {
			this.itemNames.removeAllElements();
			this.itemNames = null;
		}

		if (this.itemValues != null) {
			this.itemValues.removeAllElements();
			this.itemValues = null;
		}

		if (this.itemDetails != null) {
			this.itemDetails.removeAllElements();
			this.itemDetails = null;
		}

		if (this.itemIndices != null) {
			this.itemIndices.removeAllElements();
			this.itemIndices = null;
		}

	}

	/**
	 * Party member at the given party index, the object whose HP, MP and stats the item changes.
	 */
	private Character getItemAt(int index) {
		return this.battle.getParty().effectAt(index);
	}

	/**
	 * Shows the fixed "cannot discard this item" notice, messages[0], in the top panel four lines
	 * tall.
	 */
	private void showNotice() {
		this.state = 8;
		this.messageMode = 0;
		if (this.topBar == null) {
			this.topBar = new SlidingPanel(ImageCache2.getImage(iconPaths[0]), ImageCache2
					.getImage(iconPaths[1]), marginX, contentWidth);
		}

		this.topBar.opening = true;
		this.pageCount = 4 * (lineHeight + 2);
	}
}
