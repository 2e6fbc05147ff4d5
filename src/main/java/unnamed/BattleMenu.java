/*
 * Battle command submenu: for the command currently selected in the IconTray it builds a list of
 * rows (attack or special skills, party creatures to summon, scrolls, items, or fixed system
 * options), draws them with a scroll bar, header images, a cursor and a scrolling description, and
 * turns key presses into the player's row of actionPlan. render rebuilds the list through
 * refreshMenu and loadEntries whenever the selected command differs from mode or dirty is set, and
 * it also commits queued item actions. Each committed player action is followed by decideAction,
 * which picks the enemy's move from weighted tables through chooseSkill and loadSkill, and then
 * GameState.flagA is set to 3. Row data (name, 20 stat shorts, description) is read from indexed
 * resource files, and pendingAction is shared with the BattleMenu2 scene so that an item's target
 * can be filled in there.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;

public final class BattleMenu extends Scene {
	private Image cursorImage;
	private Image barImage;
	private Image sealIcon; // /res/battle/buf/6
	private Image faintIcon; // /res/battle/buf/si
	private String[] names;
	private String[] descriptions;
	/**
	 * One row of 20 shorts per listed entry, in list order. The columns read here are 1 and 17
	 * (item use check), 2 (item icon frame), 4 (skill category, where 4 marks special skills), 5
	 * (element icon index), 13 (compared with hitCount) and 14 (compared with the lead creature's
	 * mp).
	 */
	private short[][] stats;
	/**
	 * Ids whose rows were loaded. A null value makes render show the message text instead of the
	 * list for every mode except summon and system.
	 */
	private int[] filterIds;
	/**
	 * Filled from fontPaths, not iconPaths, so it holds one header image per column and is drawn
	 * by drawSkillIcons above columnX.
	 */
	private Image[] elementIcons;

	/**
	 * Second-column value for scroll and item rows, taken from getLimit. Only one of the two fill
	 * loops in refreshMenu runs for a given mode.
	 */
	private int[] levels;
	private Metrics[] spirits;
	private IconTray state; // selected command / slot information
	BattleRole[] players; // [0] = player, [1] = enemy
	private Image selectIcon; // /res/item/f
	/**
	 * Starts true so the first render builds the list even though mode already equals the selected
	 * index.
	 */
	private boolean dirty = true;
	/**
	 * Command index the current list was built for. It is compared with the IconTray each frame
	 * and in onKeyPressed.
	 */
	private int mode = 0;
	private String[] iconPaths;
	private String[] fontPaths;
	private String message; // pending dialog text
	private int maxPower = 20; // player spirit power
	private int maxLimit = 50; // player hit count
	private boolean showMessage; // true if a non-actionable status should show a box
	/**
	 * Row layout: [1] is the action type (0 skill, 1 defend-type skill, 2 summon, 3 scroll, 4
	 * item, 5 flee, -1 no action), [2] is the skill, item or slot id, and [3] is a target flag or
	 * slot.
	 */
	int[][] actionPlan = new int[][] { new int[4], new int[] {1,0,0,0} }; // [0]=player, [1]=enemy; [x][1]=action type
	private boolean initialized;
	private int[] options; // skill/item ids mapped to rows
	private int scrollOffset;
	/**
	 * Frames the description has stayed still. The marquee starts moving only after this passes
	 * 30.
	 */
	private int pauseTimer;
	private byte rowCount = 3; // visible rows
	private byte topIndex = 0;
	private byte rowHeight = 20;
	private int cursorRow;
	private int[] columnX; // column x positions for names/stats/costs
	/**
	 * Set when a select is refused. The next render pushes a MessageBox, and the refused select
	 * never reaches decideAction.
	 */
	private boolean pendingMessage = false;
	/**
	 * Shared with BattleMenu2. A value of 2 at [0] makes the next render commit an item action,
	 * and 1 hides the cursor in drawList.
	 */
	private int[] pendingAction = new int[3]; // [0]=state (2=ready), [1]=target, [2]=item id
	/**
	 * Overwritten by every loadSkill call, so after chooseSkill it holds whichever skill was
	 * loaded last.
	 */
	short[] skillStats; // loaded skill stats cache
	int[] skillIds; // candidate skill ids for the enemy
	/**
	 * chooseSkill(0) reads context.stats, so this must be set before decideAction can roll slot 0.
	 */
	BattleEngine context; // battle engine

	public BattleMenu(BattleRole[] players, IconTray state, EffectLayer2 effectLayer) {
		this.players = players;
		this.state = state;

		ImageCache2.loadImage("/res/part/m");
		this.cursorImage = ImageCache2.getImage("/res/part/m");

		ImageCache2.loadImage("/res/part/xia");
		this.barImage = ImageCache2.getImage("/res/part/xia");

		// mode is taken from the current selection, but dirty still forces refreshMenu on the
		// first frame.
		this.mode = this.state.getSelectedIndex();

		ImageCache2.loadImage("/res/item/f");
		this.selectIcon = ImageCache2.getImage("/res/item/f");

		ImageCache2.loadImage("/res/battle/buf/6");
		this.sealIcon = ImageCache2.getImage("/res/battle/buf/6");

		ImageCache2.loadImage("/res/battle/buf/si");
		this.faintIcon = ImageCache2.getImage("/res/battle/buf/si");
	}

	/**
	 * Loads header and icon images and column positions for the current command, then reads each
	 * id's row from the resource file. Summon mode skips the row reads because its rows come from
	 * the party. With null or empty ids it instead clears filterIds and sets the explanation text
	 * for the mode.
	 */
	private void loadEntries(int[] ids) {
		if (ids != null && ids.length > 0 || this.state.getSelectedIndex() == 2) {
			String[] iconList = { "/res/part/wu", "/res/part/light", "/res/part/dark", "/res/part/fire",
					"/res/part/thunder", "/res/part/ice", "/res/part/water" };
			String[] fontList = new String[] { "/res/bfont/11", "/res/bfont/14", "/res/bfont/12" };
			// Modes 0 and 1 keep the element icons and three headers, mode 2 swaps in other
			// headers, and modes 3 and 4 use one item icon sheet with two headers.
			switch (this.state.getSelectedIndex()) {
			case 2:
				fontList = new String[] { "/res/bfont/0", "/res/bfont/6", "/res/bfont/9" };
				break;

			case 3:
			case 4:
				iconList = new String[] { "/res/item/icon" };
				fontList = new String[] { "/res/bfont/0", "/res/bfont/27" };
				ImageCache2.loadImages(iconList);
				break;
			}
			this.iconPaths = iconList;
			ImageCache2.loadImages(this.iconPaths);
			this.fontPaths = fontList;
			ImageCache2.loadImages(this.fontPaths);
			this.elementIcons = new Image[this.fontPaths.length];
			for (int idx = 0; idx < this.elementIcons.length; idx++)
				this.elementIcons[idx] = ImageCache2.getImage(this.fontPaths[idx]);

			// The number of columns equals the number of header images for each mode, because
			// drawSkillIcons and drawList index columnX by column position.
			int[] columns = new int[] { 60, 138, 190 };
			if (this.state.getSelectedIndex() == 3 || this.state.getSelectedIndex() == 4)
				columns = new int[] { 60, 190 };
			this.columnX = columns;

			if (this.state.getSelectedIndex() != 2) {
				this.filterIds = ids;
				this.names = new String[this.filterIds.length];
				this.stats = new short[this.filterIds.length][];
				this.descriptions = new String[this.filterIds.length];

				for (int idx = 0; idx < this.filterIds.length; idx++) {
					int id = this.filterIds[idx];
					int slot = idx;
					BattleMenu menu = this;
					// Ids are 1-based in the file, so id n uses table slot n-1.
					id--;
					String path = "/res/skill.png";
					if (menu.state.getSelectedIndex() > 2)
						path = "/res/item.png";

					DataInputStream msd = new DataInputStream("".getClass().getResourceAsStream(path));
					try {
						// Skipping (n-1)*4+4 bytes lands on slot n-1's offset int, and reading it
						// advances 4 more bytes. The second skip then leaves the stream at offset
						// + 4*(n-1); for id 1 that is byte offset exactly.
						msd.skip((id << 2) + 4);
						msd.skip(msd.readInt() - 8);

						menu.names[slot] = msd.readUTF();
						menu.stats[slot] = new short[20];

						for (byte i = 0; i < menu.stats[slot].length; i++)
							menu.stats[slot][i] = msd.readShort();

						menu.descriptions[slot] = msd.readUTF();
						msd.close();
					} catch (Exception exception) {
						System.out.println(exception.toString());
					}
				}
			}
		} else {
			// Mode 6 gets no message here and keeps its three fixed names set by refreshMenu.
			this.filterIds = null;
			if (this.state.getSelectedIndex() == 0 || this.state.getSelectedIndex() == 1)
				this.message = "你的精灵气绝了,不能使用此指令";
			else if (this.state.getSelectedIndex() == 3)
				this.message = "歌咏：你现在没有歌咏所需要使用的$ff0000卷轴Y，你可以在$ff0000村庄中的商人y处购买到，每种$ff0000卷轴y都有自己的作用，详情可以查看帮助。";
			else if (this.state.getSelectedIndex() == 4)
				this.message = "物品：你现在没有在战斗中可以使用的物品，你可以在村庄的商人处购买到各种消耗品，它们可以$ff0000恢复你的生命或者状态y等。详情可以查看帮助。";
			else if (this.state.getSelectedIndex() == 5)
				this.message = "逃跑：真的要逃跑吗？逃跑会降低$ff0000所有精灵y的$ff0000好感度y哦~";
		}
	}

	private void resetCursor() {
		this.cursorRow = this.topIndex = 0;
	}

	private int getStat(int index, int statIndex) {
		return this.stats[index][statIndex];
	}

	public final void render(Graphics graphics) {
		// The list area starts 50 px below the screen centre, shifted by GameState.battleCountB.
		int listTop = GameCanvas.screenHeight / 2 + 50 + GameState.battleCountB;
		// Refreshed every frame so drawList greys out skills whose costs exceed the lead
		// creature's current mp or the player's hitCount.
		this.maxPower = this.players[0].roleData.getItems()[0].getMp();
		this.maxLimit = this.players[0].hitCount;

		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// The rebuild runs before mode is updated, so refreshMenu and loadEntries read the new
		// selection from the IconTray.
		if (this.mode != this.state.getSelectedIndex() || this.dirty) {
			this.dirty = false;
			this.refreshMenu();
			this.mode = this.state.getSelectedIndex();
		}

		// the chosen command is blocked for the player
		if (this.players[0].damageTable[this.mode] == 1 && this.state.getSelectedIndex() != 6
				&& this.state.getSelectedIndex() != 1) {
			// The surrounding condition excludes selections 1 and 6, so the blocked message only
			// names attack, summon, scroll, item or flee.
			String actionName = "";
			switch (this.mode) {
				case 0:
					actionName = "攻击";
					break;
				case 1:
					actionName = "防御";
					break;
				case 2:
					actionName = "召唤";
					break;
				case 3:
					actionName = "歌唱";
					break;
				case 4:
					actionName = "物品";
					break;
				case 5:
					actionName = "逃跑";
					break;
			}

			String prefix = "";
			// The prefix is added when the lead creature's hp is at or below 0, explaining why the
			// command is blocked.
			if (this.players[0].roleData.getItems()[0].getHp() <= 0)
				prefix = "精灵气绝了,";
			this.message = new StringBuffer().append(prefix).append("无法使用$ff0000").append(actionName).append("y指令!")
					.toString();
			this.showMessage = true;
		} else
			this.showMessage = false;

		BattleMenu menu = this;
		// Commits a turn when an item action is queued or when the player cannot act. Clearing
		// pendingAction[0] makes this happen once, and flagA 3 then stops key handling, which
		// needs flagA 2.
		if (menu.pendingAction[0] == 2 || !menu.players[0].active3) {
			if (!menu.players[0].active3)
				menu.actionPlan[0][1] = -1;

			// Item action: the target and item id come from pendingAction, set either by the
			// select handler for immediate items or by BattleMenu2.
			if (menu.pendingAction[0] == 2) {
				menu.actionPlan[0][1] = 4;
				menu.actionPlan[0][3] = menu.pendingAction[1];
				menu.actionPlan[0][2] = menu.pendingAction[2];
			}

			menu.pendingAction[0] = 0;
			menu.decideAction(menu.actionPlan);
			GameState.flagA = 3;
		}

		// Text is shown instead of the list when there are no entries outside summon and system,
		// or when a message is pending or the command is blocked. A damageTable value of 6 for the
		// mode suppresses the text.
		if ((this.filterIds == null && this.state.getSelectedIndex() != 2 && this.state.getSelectedIndex() != 6
				|| this.pendingMessage || this.showMessage) && this.players[0].damageTable[this.mode] != 6) {
			if (this.pendingMessage) {
				// The flag is cleared before the push so the box is opened only once.
				this.pendingMessage = false;
				SceneManager.pushScene(new MessageBox(this.message, GameCanvas.screenWidth / 2,
						GameCanvas.screenHeight / 2));
			} else {
				TextLayout.resetClip(graphics);
				TextLayout.drawPagedText(graphics, 20, listTop, GameCanvas.screenWidth - 20, 80,
						this.message, 7407367);
				// A page bar appears only for multi-page text, with range holding the current page
				// and the last page index.
				if (TextLayout.pageCount > 1) {
					int[] range = new int[] { TextLayout.pageIndex, TextLayout.pageCount - 1 };
					this.drawBar(graphics, GameCanvas.screenWidth - 18, listTop + 10, 65, 5970954, 10374455,
							range);
				}
			}
		} else {
			// column header icons (not in the system menu)
			if (this.state.getSelectedIndex() != 6)
				this.drawSkillIcons(graphics, -15, listTop);

			this.drawList(graphics, 2, listTop + 20);

			// The description marquee is drawn only for modes that have descriptions, which
			// excludes summon and system.
			int bottomY = GameCanvas.screenHeight - 20;
			if (this.state.getSelectedIndex() != 2 && this.state.getSelectedIndex() != 6) {
				int rowY = bottomY;
				int indent = 30;
				BattleMenu menu2 = this;
				Graphics g = graphics;
				g.setClip(20, rowY, GameCanvas.screenWidth - 40, 20);
				g.setColor(7407367);
				g.drawString(menu2.descriptions[menu2.getSelectedIndex()], 30 + menu2.scrollOffset, rowY, 20);
				if (menu2.pauseTimer > 30) {
					menu2.scrollOffset -= 2;
					// Example: 10 characters with cjkCharWidth 12 wrap once scrollOffset drops
					// below -140. The text then restarts from the right at screenWidth - 20.
					if (menu2.scrollOffset < -menu2.descriptions[menu2.getSelectedIndex()].length()
							* TextLayout.cjkCharWidth - 20)
						menu2.scrollOffset = GameCanvas.screenWidth - 20;
				} else
					menu2.pauseTimer++;
			}
		}

		if (!this.initialized)
			this.initialized = true;
	}

	/**
	 * Chooses the ids to list for the current command, loads their rows, and puts the cursor and
	 * marquee back at the start.
	 */
	public final void refreshMenu() {
		this.rowCount = 3;
		// Flee has no rows, and loadEntries(null) sets its confirmation text.
		if (this.state.getSelectedIndex() == 5) {
			this.loadEntries(null);
			return;
		} else if (this.state.getSelectedIndex() == 6) {
			// loadEntries(null) clears filterIds, and the three fixed names are then set after it.
			this.loadEntries(null);
			this.names = new String[3];
			this.names[0] = "查看游戏帮助";
			this.names[1] = "设置游戏音乐";
			this.names[2] = "退出游戏";
			this.resetCursor();
			return;
		}

		BattleMenu menu = this;
		int[] choice;
		switch (this.state.getSelectedIndex()) {
		case 0:
		case 1: {
			BattleMenu menu2 = menu;
			int[] skills = null;
			// All skills are loaded first so getStat(idx, …) lines up with skills[idx] while
			// splitting them.
			skills = menu2.players[0].roleData.getItems()[0].getSkills();
			menu2.loadEntries(skills);

			// The split is stable and keyed on stat 4. Example: categories [0,4,2] give plain
			// [s0,s2] for mode 0 and special [s1] for mode 1. loadEntries runs again later with
			// the chosen half so stats rows match the shown rows.
			int count = 0;
			for (int idx = 0; idx < skills.length; idx++) {
				if (menu2.getStat(idx, 4) == 4)
					count++;
			}
			int[] plainSkills = new int[skills.length - count];
			int[] specialSkills = new int[count];
			int specialIdx = 0;
			int plainIdx = 0;
			for (int scan = 0; scan < skills.length; scan++) {
				if (menu2.getStat(scan, 4) != 4) {
					plainSkills[plainIdx] = skills[scan];
					plainIdx++;
				} else {
					specialSkills[specialIdx] = skills[scan];
					specialIdx++;
				}
			}

			choice = menu2.state.getSelectedIndex() == 0 ? plainSkills : specialSkills;
			break;
		}

		// Summon falls through to default, so choice is null. loadEntries(null) still loads summon
		// headers because its first condition accepts mode 2.
		case 2: // 召唤
			menu.loadCreatureNames();
		default:
			choice = null;
			break;

		case 3: // 歌唱
		case 4: { // 物品
			BattleMenu menu2 = menu;
			// Items count entries whose getIndex is at most 4, and scrolls count those equal to 8.
			// Each counter only increments in its own mode, so only one id array is ever built.
			menu.spirits = menu2.players[0].roleData.getSkills();
			if (menu2.spirits != null) {
				int lowCount = 0;
				int highCount = 0;
				for (int idx = 0; idx < menu2.spirits.length; idx++) {
					if (menu2.spirits[idx].getIndex() <= 4 && menu2.state.getSelectedIndex() == 4)
						lowCount++;
					if (menu2.spirits[idx].getIndex() == 8 && menu2.state.getSelectedIndex() == 3)
						highCount++;
				}

				int[] lowIds = null;
				int[] highIds = null;

				if (lowCount != 0) {
					lowIds = new int[lowCount];
					menu2.levels = new int[lowIds.length];
					int lowIdx = 0;
					for (int scan = 0; scan < menu2.spirits.length; scan++) {
						if (menu2.spirits[scan].getIndex() <= 4) {
							lowIds[lowIdx] = menu2.spirits[scan].getCount();
							menu2.levels[lowIdx] = menu2.spirits[scan].getLimit();
							lowIdx++;
						}

						// The loop stops once every counted slot is filled. The count used the
						// same predicate, so the array cannot overflow.
						if (lowIdx > lowIds.length - 1)
							break;
					}
				}

				if (highCount != 0) {
					highIds = new int[highCount];
					menu2.levels = new int[highIds.length];
					int highIdx = 0;
					for (int scan = 0; scan < menu2.spirits.length; scan++) {
						if (menu2.spirits[scan].getIndex() == 8) {
							highIds[highIdx] = menu2.spirits[scan].getCount();
							menu2.levels[highIdx] = menu2.spirits[scan].getLimit();
							highIdx++;
						}

						if (highIdx > highIds.length - 1)
							break;
					}
				}

				choice = menu2.state.getSelectedIndex() == 3 ? highIds : lowIds;
			} else
				choice = null;
		}
		}

		// options keeps the listed ids in row order, which the select handler uses to turn the
		// selected row into an id.
		this.options = choice;
		if (this.state.getSelectedIndex() != 2)
			this.loadEntries(this.options);
		else
			this.loadEntries(null);

		this.resetCursor();
		this.resetScroll();
	}

	/**
	 * Counts the non-null party slots, then names row i from slot i. drawList and the summon
	 * select use that same index to read hp, focus and element.
	 */
	public final void loadCreatureNames() {
		int count = 0;
		for (int idx = 0; idx < this.players[0].roleData.getItems().length; idx++) {
			if (this.players[0].roleData.getItems()[idx] != null)
				count++;
		}
		this.names = new String[count];
		for (int idx = 0; idx < this.names.length; idx++)
			this.names[idx] = this.players[0].roleData.getItems()[idx].getName();
	}

	/**
	 * Draws a 4 px track in outerColor with a 2 px inner strip, then the thumb at an offset
	 * TextLayout.scaleValue derives from range[0] and range[1] over a 57 px span.
	 */
	private void drawBar(Graphics graphics, int x, int y, int height, int innerColor, int outerColor, int[] range) {
		graphics.setColor(outerColor);
		graphics.fillRect(x, y, 4, 65);
		graphics.setColor(innerColor);
		graphics.fillRect(x + 1, y, 2, 65);
		graphics.drawImage(this.barImage, x + 2, y + TextLayout.scaleValue(range[0], range[1], 57), 3);
	}

	private void drawList(Graphics graphics, int x, int y) {
		y += 5;
		// refreshMenu always sets rowCount to 3, so this shift only applies if rowCount is changed
		// elsewhere.
		if (this.rowCount == 4)
			y -= 20;
		// The scroll bar appears only when there are more rows than fit.
		if (this.names.length > this.rowCount)
			this.drawBar(graphics, GameCanvas.screenWidth - 18 + 2, y - 10, 65, 5970954, 10374455,
					new int[] { this.getSelectedIndex(), this.names.length - 1 });

		graphics.setColor(5970954);
		// A flagA of -1 hides the rows and the cursor altogether.
		if (GameState.flagA != -1) {
			Image hpIcon;
			for (int row = 0; row < this.rowCount; row++) {
				int index = this.topIndex + row;
				if (this.names.length != 0 && index < this.names.length && this.names[index] != null) {
					if (this.state.getSelectedIndex() == 6) {
						graphics.setColor(7407367);
						graphics.drawString(this.names[index], GameCanvas.screenWidth / 2,
								y + row % this.rowCount * this.rowHeight - 2, 17);
					} else if (this.state.getSelectedIndex() != 0 && this.state.getSelectedIndex() != 1) {
						// Summon rows: slot 0 is marked with selectIcon, and the select handler
						// refuses to summon it. The seal marker takes precedence over the faint
						// marker.
						if (this.state.getSelectedIndex() == 2) {
							graphics.drawImage(ImageCache2.getImage(this.iconPaths[this.players[0].roleData.getItems()[index].getElement()]),
									20, y + row % this.rowCount * this.rowHeight - 2, 20);

							if (index == 0)
								graphics.drawImage(this.selectIcon, GameCanvas.screenWidth - 60,
										y + row % this.rowCount * this.rowHeight - 4, 24);

							if (this.players[0].roleData.getItems()[index].getFocus() == 1)
								graphics.drawImage(this.sealIcon, 2, y + row % this.rowCount * this.rowHeight - 4, 20);
							else if (this.players[0].roleData.getItems()[index].getHp() <= 0)
								graphics.drawImage(this.faintIcon, 2, y + row % this.rowCount * this.rowHeight - 4, 20);
						} else if (this.state.getSelectedIndex() == 3 || this.state.getSelectedIndex() == 4) {
							// The item sheet holds 16 frames side by side. The clip shows one
							// frame, and the sheet is shifted left by (stat 2 - 1) frames.
							// Example: a 320 px sheet with stat 2 = 3 gives 20 px frames, drawn at
							// x = -20 so the third frame appears at x 20.
							hpIcon = ImageCache2.getImage(this.iconPaths[0]);
							graphics.setClip(20, y + row % this.rowCount * this.rowHeight - 4, hpIcon.getWidth() / 16,
									hpIcon.getHeight());
							graphics.drawImage(hpIcon,
									20 - (this.getStat(index, 2) - 1) * hpIcon.getWidth() / 16,
									y + row % this.rowCount * this.rowHeight - 4, 20);
						}
					} else
						graphics.drawImage(ImageCache2.getImage(this.iconPaths[this.getStat(index, 5)]), 20,
								y + row % this.rowCount * this.rowHeight - 2, 20);

					if (this.state.getSelectedIndex() != 6) {
						TextLayout.resetClip(graphics);
						if (this.state.getSelectedIndex() != 2) {
							if (this.state.getSelectedIndex() != 4 && this.state.getSelectedIndex() != 3) {
								if (this.getStat(index, 14) > this.maxPower || this.getStat(index, 13) > this.maxLimit)
									graphics.setColor(6115151);
								else
									graphics.setColor(7407367);
							} else
								graphics.setColor(7407367);
						} else if (this.players[0].roleData.getItems()[index].getFocus() == 1)
							graphics.setColor(16711680);
						else if (this.players[0].roleData.getItems()[index].getHp() <= 0)
							graphics.setColor(5658198);
						else
							graphics.setColor(7407367);

						for (int col = 0; col < this.columnX.length; col++) {
							String text = "";
							if (col == 0)
								text = this.names[index];
							else if (col == 1) {
								if (this.state.getSelectedIndex() >= 3 && this.state.getSelectedIndex() <= 4)
									text = String.valueOf(this.levels[index]);
								else if (this.state.getSelectedIndex() == 2)
									text = String.valueOf(new StringBuffer()
											.append(this.players[0].roleData.getItems()[index].getCoins()).append("-")
											.append(this.players[0].roleData.getItems()[index].getGrade()).toString());
								else
									text = String.valueOf(this.getStat(index, 14));
							} else if (col == 2) {
								if (this.state.getSelectedIndex() != 2)
									text = String.valueOf(this.getStat(index, 13));
								else
									text = String.valueOf(this.players[0].roleData.getItems()[index].getLoyalty());
							}

							// 20 is TOP|LEFT for the name, and 17 is TOP|HCENTER for the numeric
							// columns.
							int align = 17;
							if (col == 0)
								align = 20;

							int offset = 0;
							if (col == 0) {
								this.state.getSelectedIndex();
								offset = -15;
							}
							graphics.drawString(text, 2 + this.columnX[col] + offset,
									y + row % this.rowCount * this.rowHeight - 5, align);
						}
					}
				}
			}

			if (this.pendingAction[0] != 1)
				GameState.drawAnimated(this.cursorImage, graphics, GameCanvas.screenWidth - 32,
						y + 8 + this.cursorRow * this.rowHeight);
		}
	}

	private void resetScroll() {
		this.scrollOffset = this.pauseTimer = 0;
	}

	/**
	 * Returns topIndex + cursorRow and wraps it by names.length. Example: 5 names with top 3 and
	 * row 2 gives 6, wrapped to 1, so 0 is returned. Empty names also give 0.
	 */
	private int getSelectedIndex() {
		int index;
		if ((index = this.topIndex + this.cursorRow + 1) > this.names.length)
			index -= this.names.length;
		if (index - 1 < 0)
			index = 1;
		return index - 1;
	}

	/**
	 * Each header image is centred 5 px right of its columnX.
	 */
	private void drawSkillIcons(Graphics graphics, int offsetX, int y) {
		y -= 3;
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		for (int idx = 0; idx < this.elementIcons.length; idx++)
			graphics.drawImage(this.elementIcons[idx], -15 + this.columnX[idx] + 20, y, 17);
	}

	public final void onKeyPressed(int key) {
		// Keys are ignored before the first render, while a refusal message waits, when the player
		// cannot act, when the list is stale for the selection, and unless flagA is 2.
		if (!this.pendingMessage && this.initialized) {
			if (this.players[0].active3 && this.mode == this.state.getSelectedIndex() && GameState.flagA == 2) {
				// Once an item action is queued, keys wait until render commits it.
				if (this.pendingAction[0] == 2)
					return;
				int previous;
				switch (key) {
				case 2: // up
				case 65536:
					// For scroll and item modes with nothing to list, up and down page through the
					// explanation text instead.
					if ((this.mode != 4 && this.mode != 3) || this.filterIds != null) {
						BattleMenu menu = this;
						if (menu.names != null) {
							previous = menu.getSelectedIndex();

							// At the top visible row, moving up scrolls the window up one row, and
							// stops at the first entry.
							if (--menu.cursorRow < 0) {
								menu.cursorRow = 0;
								if (--menu.topIndex < 0)
									menu.topIndex = 0;
							}

							// The marquee restarts only when the selected entry actually changed.
							if (menu.getSelectedIndex() != previous && menu.state.getSelectedIndex() != 2
									&& menu.state.getSelectedIndex() != 6)
								menu.resetScroll();
						}
					} else
						scrollText(0);
					break;

				case 128: // down
				case 131072:
					if ((this.mode != 4 && this.mode != 3) || this.filterIds != null) {
						BattleMenu menu = this;
						if (menu.names != null) {
							previous = menu.getSelectedIndex();

							// Example with 5 names and 3 rows: pressing down at row 2 with top 0
							// keeps row 2 and makes top 1. More presses reach top 2 (5-1-2) and
							// then stay there.
							menu.cursorRow++;
							if (menu.cursorRow > menu.names.length - 1)
								menu.cursorRow = (short) (menu.names.length - 1);

							if (menu.cursorRow > menu.rowCount - 1) {
								menu.cursorRow = (short) (menu.rowCount - 1);

								menu.topIndex++;
								if (menu.topIndex > menu.names.length - 1 - menu.cursorRow) {
									menu.topIndex = (byte) (menu.names.length - 1 - menu.cursorRow);
									if (menu.names.length == 0)
										menu.topIndex = 0;
								}
							}

							if (menu.cursorRow < 0)
								menu.cursorRow = 0;

							if (menu.getSelectedIndex() != previous && menu.state.getSelectedIndex() != 2
									&& menu.state.getSelectedIndex() != 6)
								menu.resetScroll();
						}
					} else
						scrollText(1);
					break;

				case 16: // select
				case 4096:
				case 32768:
					// System rows open help, sound settings or the exit screen, each after setting
					// the scene background.
					if (this.mode == 6)
						switch (this.getSelectedIndex()) {
						case 0:
							SceneManager.setBackground(GameCanvas.screenWidth, GameCanvas.screenHeight);
							SceneManager.changeScene(new HelpScreen());
							return;
						case 1:
							SceneManager.setBackground(GameCanvas.screenWidth, GameCanvas.screenHeight);
							SceneManager.changeScene(new SoundScreen());
							return;
						case 2:
							SceneManager.setBackground(GameCanvas.screenWidth, GameCanvas.screenHeight);
							SceneManager.changeScene(new ExitMenuScreen());
						}
					else if ((this.filterIds != null || this.mode == 5 || this.mode == 2)
							&& this.players[0].damageTable[this.mode] == 0 || this.mode == 6 || this.mode == 1) {
						// Mode 0 gives type 0 with target flag 1, and mode 1 gives type 1 with
						// flag 0. Both then go through the cost check below.
						if (this.mode <= 1) {
							if (this.mode == 1) {
								this.actionPlan[0][3] = 0;
								this.actionPlan[0][1] = 1;
							} else {
								this.actionPlan[0][3] = 1;
								this.actionPlan[0][1] = 0;
							}
						} else if (this.mode == 2) {
							// Summoning is refused for fainted or sealed creatures and for slot 0.
							// Otherwise the slot goes into [3], and also into [2] further down.
							if (this.players[0].roleData.getItems()[this.getSelectedIndex()].getHp() <= 0
									|| this.players[0].roleData.getItems()[this.getSelectedIndex()].getFocus() == 1) {
								this.pendingMessage = true;
								if (this.players[0].roleData.getItems()[this.getSelectedIndex()].getHp() <= 0)
									this.message = "气绝状态无法召唤";
								else
									this.message = "封印状态无法召唤";
							} else if (this.getSelectedIndex() > 0) {
								this.actionPlan[0][1] = 2;
								this.actionPlan[0][3] = this.getSelectedIndex();
							} else {
								this.pendingMessage = true;
								this.message = "无法召唤出战精灵";
							}
						} else if (this.mode == 4)
							this.actionPlan[0][1] = 4;
						else if (this.mode == 3) {
							this.actionPlan[0][1] = 3;
							this.actionPlan[0][3] = 0;
							// Scroll ids 35 and 73 are refused once the party size reaches
							// GameState2.lineHeight.
							if ((this.options[this.getSelectedIndex()] == 35
									|| this.options[this.getSelectedIndex()] == 73)
									&& this.players[0].roleData.getItems().length >= GameState2.lineHeight) {
								this.pendingMessage = true;
								this.message = "精灵数量已满";
							}
						} else if (this.mode == 5) {
							// Fleeing is allowed only when the battle type is 0.
							if (this.players[0].battle.gameState.getBattleType() == 0) {
								this.actionPlan[0][1] = 5;
								this.actionPlan[0][2] = -1;
							} else {
								this.pendingMessage = true;
								this.message = "无法逃跑";
							}
						}

						if (this.mode != 2) {
							if (this.mode != 5) {
								// Modes 0 and 1 need hitCount and mp to cover stats 13 and 14 of
								// the row. Mode 0 is also refused when damageTable[category + 5]
								// is 1; for example, category 2 checks damageTable[7]. Scroll and
								// item ids pass straight through.
								if (this.mode != 0 && this.mode != 1
										|| (this.actionPlan[0][1] == 0 || this.actionPlan[0][1] == 1)
										&& this.players[0].hitCount >= this.getStat(this.getSelectedIndex(), 13)
										&& this.players[0].roleData.getItems()[0].getMp() >= this
										.getStat(this.getSelectedIndex(), 14)) {
									if (this.mode != 0 || this.mode == 0
											&& this.players[0].damageTable[this.getStat(this.getSelectedIndex(), 4) + 5] != 1)
										this.actionPlan[0][2] = this.options[this.getSelectedIndex()];
									else {
										this.pendingMessage = true;
										this.message = "无法使用";
									}
								} else {
									this.pendingMessage = true;
									this.message = "无法使用";
								}
							}
						} else
							this.actionPlan[0][2] = this.getSelectedIndex();

						// Items with stat 1 equal to 4 and stat 17 not equal to 7 are queued with
						// target 0 and committed on the next render. Other items open BattleMenu2
						// to fill pendingAction.
						if (this.mode == 4) {
							this.pendingAction[2] = this.options[this.getSelectedIndex()];
							if (this.stats[this.getSelectedIndex()][1] == 4
									&& this.stats[this.getSelectedIndex()][17] != 7) {
								this.pendingAction[0] = 2;
								this.pendingAction[1] = 0;
								return;
							}

							SceneManager.pushScene(new BattleMenu2(this.cursorImage, this.barImage, this.players[0].roleData,
									this.pendingAction, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2));
							return;
						}

						// A refused select leaves pendingMessage set for render to show, and no
						// turn is committed.
						if (!this.pendingMessage) {
							this.decideAction(this.actionPlan);
							GameState.flagA = 3;
						}
					}
					break;

				case 262144:
				case 524288:
					break;
				}
			}
		}
	}

	/**
	 * Moves the shared TextLayout page index, clamping it to 0 and pageCount - 1.
	 */
	private static void scrollText(int direction) {
		if (direction == 0) {
			if (--TextLayout.pageIndex < 0)
				TextLayout.pageIndex = 0;
		} else if (++TextLayout.pageIndex > TextLayout.pageCount - 1)
			TextLayout.pageIndex = TextLayout.pageCount - 1;
	}

	/**
	 * Uses the same file layout as loadEntries. The name and description are read only to move
	 * past them, and any stats not read before an exception stay 0.
	 */
	public final void loadSkill(int skillId) {
		this.skillStats = new short[20];
		int index = skillId;
		BattleMenu menu = this;
		index--;
		DataInputStream msd = new DataInputStream("".getClass().getResourceAsStream("/res/skill.png"));
		try {
			msd.skip((index << 2) + 4);
			msd.skip(msd.readInt() - 8);

			msd.readUTF();

			for (byte i = 0; i < menu.skillStats.length; i++)
				menu.skillStats[i] = msd.readShort();

			msd.readUTF();
			msd.close();
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}

	public final void unload() {
		this.state = null;
		this.players = null;
		this.context = null;
	}

	/**
	 * Fills plan[1] with the enemy's action for this turn.
	 */
	private void decideAction(int[][] plan) {
		// In battle type 514, once menuIndex is set or either side's hp is at or below 0, the
		// enemy is given type 0 with id 5 and the AI is skipped.
		if (this.players[0].battle.gameState.getBattleType() == 514
				&& (GameState.menuIndex >= 0 || this.players[1].roleData.getHp() <= 0 || this.players[0].roleData
				.getHp() <= 0)) {
			plan[1][1] = 0;
			plan[1][2] = 5;
			return;
		}

		if (this.players[1].active3) {
			if (this.players[1].roleData.getItems()[0].getHp() > 0) {
				// getWeapon values 1 to 6 pick a table by hp percentage band (at most 30, at most
				// 60, at most 100). Any other value keeps the defaults. Each pair holds a skill
				// slot and its weight.
				int skillType = this.players[1].roleData.getItems()[0].getWeapon();
				BattleMenu menu = this;
				int[][] defaults = new int[][] { new int[] { 2, 30 }, new int[] { 3, 50 }, new int[] { 0, 20 } };
				int[][] chosen = defaults;

				int rate = TextLayout.scaleValue(menu.players[1].roleData.getItems()[0].getHp(),
						menu.players[1].roleData.getItems()[0].getMaxHp(), 100);
				switch (skillType) {
				case 1:
					if (rate <= 30)
						chosen = new int[][] { new int[] { 2, 30 }, new int[] { 3, 50 }, new int[] { 0, 20 } };
					else if (rate <= 60)
						chosen = new int[][] { new int[] { 1, 20 }, new int[] { 2, 40 }, new int[] { 3, 30 },
								new int[] { 0, 10 } };
					else if (rate <= 100)
						chosen = new int[][] { new int[] { 1, 50 }, new int[] { 2, 50 } };
					break;

				case 2:
					if (rate <= 30)
						chosen = new int[][] { new int[] { 2, 10 }, new int[] { 3, 35 }, new int[] { 4, 40 },
								new int[] { 0, 15 } };
					else if (rate <= 60)
						chosen = new int[][] { new int[] { 2, 20 }, new int[] { 3, 30 }, new int[] { 4, 30 },
								new int[] { 0, 20 } };
					else if (rate <= 100)
						chosen = new int[][] { new int[] { 1, 40 }, new int[] { 2, 40 }, new int[] { 3, 40 } };
					break;

				case 3:
					if (rate <= 30)
						chosen = new int[][] { new int[] { 3, 10 }, new int[] { 4, 25 }, new int[] { 5, 40 },
								new int[] { 6, 20 }, new int[] { 0, 15 } };
					else if (rate <= 60)
						chosen = new int[][] { new int[] { 2, 10 }, new int[] { 3, 20 }, new int[] { 4, 25 },
								new int[] { 5, 20 }, new int[] { 6, 10 }, new int[] { 0, 15 } };
					else if (rate <= 100)
						chosen = new int[][] { new int[] { 1, 5 }, new int[] { 2, 30 }, new int[] { 3, 40 },
								new int[] { 4, 20 }, new int[] { 6, 5 } };
					break;

				case 4:
					if (rate <= 30)
						chosen = new int[][] { new int[] { 2, 25 }, new int[] { 3, 35 }, new int[] { 0, 40 } };
					else if (rate <= 60)
						chosen = new int[][] { new int[] { 1, 20 }, new int[] { 2, 45 }, new int[] { 0, 35 } };
					else if (rate <= 100)
						chosen = new int[][] { new int[] { 1, 50 }, new int[] { 2, 50 } };
					break;

				case 5:
					if (rate <= 30)
						chosen = new int[][] { new int[] { 2, 5 }, new int[] { 3, 25 }, new int[] { 4, 35 },
								new int[] { 0, 35 } };
					else if (rate <= 60)
						chosen = new int[][] { new int[] { 2, 15 }, new int[] { 3, 25 }, new int[] { 4, 20 },
								new int[] { 0, 40 } };
					else if (rate <= 100)
						chosen = new int[][] { new int[] { 1, 20 }, new int[] { 2, 40 }, new int[] { 3, 40 } };
					break;

				case 6:
					if (rate <= 30)
						chosen = new int[][] { new int[] { 3, 10 }, new int[] { 4, 20 }, new int[] { 5, 25 },
								new int[] { 6, 15 }, new int[] { 0, 30 } };
					else if (rate <= 60)
						chosen = new int[][] { new int[] { 2, 5 }, new int[] { 3, 15 }, new int[] { 4, 25 },
								new int[] { 5, 15 }, new int[] { 6, 5 }, new int[] { 0, 35 } };
					else if (rate <= 100)
						chosen = new int[][] { new int[] { 1, 5 }, new int[] { 2, 30 }, new int[] { 3, 45 },
								new int[] { 4, 20 } };
					break;
				}

				int skillId = -1;
				do {
					// weighted pick of a skill slot from the chosen table
					int roll = TextLayout.randomRange(1, 99);
					int outValue = 0;
					int idx = 0;
					int cumulative = 0;
					while (true) {
						if (idx >= chosen.length) {
							outValue = 0;
							break;
						}
						if (roll <= cumulative + chosen[idx][1]) {
							outValue = chosen[idx][0];
							break;
						}
						cumulative += chosen[idx][1];
						idx++;
					}
					skillId = menu.chooseSkill(outValue);
				} while (skillId == -1);

				menu.actionPlan[1][2] = skillId;

				// A chosen skill type is cancelled to -1 when damageTable blocks it. For type 0
				// the category check uses skillStats, which holds the last loaded skill.
				if (plan[1][1] == 0) {
					if (this.players[1].damageTable[0] == 1) {
						plan[1][1] = -1;
						return;
					}
					if (this.players[1].damageTable[this.skillStats[4] + 5] == 1) {
						plan[1][1] = -1;
						return;
					}
				} else if (plan[1][1] == 1 && this.players[1].damageTable[1] == 1) {
					plan[1][1] = -1;
					return;
				}
			} else if (this.players[1].damageTable[2] != 0)
				plan[1][1] = -1;
			else {
				// The enemy's lead creature has fainted, so it summons the first creature that is
				// neither sealed nor fainted. If none exists the plan becomes -1.
				plan[1][1] = 2;
				for (int idx = 0; idx < this.players[1].roleData.getItems().length; idx++) {
					if (this.players[1].roleData.getItems()[idx].getFocus() != 1
							&& this.players[1].roleData.getItems()[idx].getHp() > 0) {
						plan[1][3] = idx;
						return;
					}
					if (idx == this.players[1].roleData.getItems().length - 1)
						plan[1][1] = -1;
				}
			}
		} else
			plan[1][1] = -1;
	}

	/**
	 * Slot 0 tries the skillIds list in order as a type 1 action, taking the first whose two costs
	 * fit the enemy's mp, but only while context.stats[1][12] and [13] are both below 80;
	 * otherwise it becomes slot 1. Slot n > 0 uses skill index n-1 as a type 0 action.
	 * Special-category skills and skill 5 against a sealed player return -1 so the roll repeats.
	 */
	private int chooseSkill(int index) {
		if (index == 0) {
			if (this.context.stats[1][13] < 80 && this.context.stats[1][12] < 80) {
				for (int idx = 0; idx < this.skillIds.length; idx++) {
					this.loadSkill(this.skillIds[idx]);
					if (this.skillStats[14] + this.skillStats[13] <= this.players[1].roleData.getItems()[0].getMp()) {
						this.actionPlan[1][3] = 0;
						this.actionPlan[1][1] = 1;
						return this.skillIds[idx];
					}
				}
				return -1;
			}
			return this.chooseSkill(1);
		}
		if (--index < 0)
			return 0;

		// An index past the list recurses with index - 1. Example with 2 skills: chooseSkill(3)
		// calls chooseSkill(1), which uses skills[0].
		if (index > this.players[1].roleData.getItems()[0].getSkills().length - 1)
			return this.chooseSkill(index - 1);

		int skill = this.players[1].roleData.getItems()[0].getSkills()[index];
		this.loadSkill(skill);
		if (this.skillStats[4] == 4)
			return -1;

		if (this.skillStats[14] + this.skillStats[13] <= this.players[1].roleData.getItems()[0].getMp()) {
			this.actionPlan[1][3] = 1;
			this.actionPlan[1][1] = 0;
			if (skill == 5 && this.players[0].roleData.getItems()[0].getFocus() == 1)
				return -1;
			return skill;
		}
		// Unaffordable skills step down. Stepping down from index 1 calls chooseSkill(0), which
		// re-enters the skillIds branch, while from index 0 it ends with skill id 0.
		return this.chooseSkill(index - 1);
	}
}
