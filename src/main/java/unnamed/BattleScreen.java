/*
 * Drives one two-sided battle scene: the constructor loads the HUD images and places per-side
 * widgets, `render` and `paintScene` draw them each frame, and `paintScene` also advances the turn
 * as a state machine. The phases are kept in static `GameState` fields: `flagA` selects menu (2),
 * action resolution (3), end-of-round effects (4) or finished (5). `lastSlot` and `pauseFlag` step
 * through order, plan and wait within phase 3. A phase-3 round lasts until `turnManager.messages`
 * drains, then moves to phase 4. Phase 4 applies buffer effects and, once every fighter is ready,
 * returns to 2 and checks for an end. `showResult` sets `flagA` to 5 and pushes a `TextScroller`
 * listing the outcome. `tick` and `onKeyPressed` forward to the overlay, controller and animator,
 * and `unload` drops every reference.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends Scene {
	/**
	 * Indices 0 and 1 sit on the left for player 0, and 2 and 3 sit on the right for player 1.
	 * `render` treats each button's `dirty` flag as "draw this one".
	 */
	ProgressBar[] actionButtons;
	ProgressBar[] itemButtons;
	private SlidingPanel panel;
	private Vector menuItems;
	private PortraitIcon[] statusItems;
	private Image[] barImages;
	
	private Image vsImage;
	private IconTray overlay;
	DefenseBar[] leftActions;
	DefenseBar[] rightActions;
	/**
	 * One group per side slot. `render` lays out only `leftRows`, while `paintScene` reaches both
	 * arrays through each unit's `battle` and `slot` fields.
	 */
	SpriteGroup[] leftRows;
	SpriteGroup[] rightRows;
	BattleMenu controller;
	EffectLayer animator;
	BattleScene gameState;
	EffectLayer2 inputHandler;

	/**
	 * Rebuilt from scratch by `rebuildMenus`. They stay null until its first run, which `render`
	 * checks before painting them.
	 */
	private PortraitIcon[] leftMenuItems;
	private PortraitIcon[] rightMenuItems;

	/**
	 * Construction order matters: `gameState` is set first because the button, status and menu
	 * setup read its players. `inputHandler` must exist before the `DefenseBar`s and `controller`
	 * that receive it.
	 */
	public BattleScreen(BattleScene gameState) {
		this.barImages = new Image[2];
		this.gameState = gameState;
		final String[] spritePaths = new String[] { "/res/part/9G", "/res/part/9GT", "/res/part/0", "/res/part/2" };
		final String[] spritePaths2 = spritePaths;
		// Paths 2 and 3 are loaded again singly and kept as the bar end-cap image (index 0) and
		// the repeating middle tile (index 1) used by `drawBar`.
		ImageCache2.loadImages(spritePaths);
		ImageCache2.loadImage(spritePaths2[2]);
		ImageCache2.loadImage(spritePaths2[3]);
		this.barImages[0] = ImageCache2.getImage(spritePaths2[2]);
		this.barImages[1] = ImageCache2.getImage(spritePaths2[3]);
		this.panel = new SlidingPanel(ImageCache2.getImage(spritePaths2[0]), ImageCache2.getImage(spritePaths2[1]), 0, GameCanvas.screenWidth - 1);
		final SlidingPanel panel = this.panel;
		final int n = GameCanvas.screenHeight - 70;
		final SlidingPanel slidingPanel = panel;
		slidingPanel.centerY = n;
		this.actionButtons = new ProgressBar[4];
		for (int i = 0; i < this.actionButtons.length; ++i) {
			// X is mirrored per side and stepped by 16 per odd index. For example, i = 3 gives x =
			// screenWidth - 16 - 32, y = 20, side flag 1 and last argument 50.
			this.actionButtons[i] = new ProgressBar((i < 2) ? ((i % 2 << 4) + 32) : (GameCanvas.screenWidth - (i % 2 << 4) - 32), i % 2 * 20, (i < 2) ? 0 : 1, 0, (i % 2 == 0) ? 0 : 50);
			// Because an odd index already has `i % 2 == 1`, this reduces to: odd buttons are
			// hidden when the player's name equals its first item's name. Even buttons are always
			// drawn.
			if (i % 2 != 0 && (i % 2 != 1 || this.gameState.players[i / 2].getName().equals(this.gameState.players[i / 2].getItems()[0].getName()))) {
				final ProgressBar menuButton = this.actionButtons[i];
				final boolean b = false;
				final ProgressBar menuButton2 = menuButton;
				menuButton2.dirty = b;
			}
			else {
				final ProgressBar menuButton3 = this.actionButtons[i];
				final boolean b2 = true;
				final ProgressBar menuButton4 = menuButton3;
				menuButton4.dirty = b2;
			}
		}
		this.itemButtons = new ProgressBar[4];
		for (int j = 0; j < this.itemButtons.length; ++j) {
			// A fresh path pair is built on each pass so that only index 0 gets the tone images.
			// The other three keep the m1/m2 pair.
			final String[] array = { "/res/part/m1", "/res/part/m2" };
			if (j == 0) {
				array[0] = "/res/part/tone1";
				array[1] = "/res/part/tone2";
			}
			// Same placement as `actionButtons` but 11 pixels lower, so each item button sits
			// under its action button.
			this.itemButtons[j] = new ProgressBar((j < 2) ? ((j % 2 << 4) + 32) : (GameCanvas.screenWidth - (j % 2 << 4) - 32), j % 2 * 20 + 11, (j < 2) ? 0 : 1, 0, (j % 2 == 0) ? 0 : 50, array, 2, 2);
			if (j % 2 != 0 && (j % 2 != 1 || this.gameState.players[j / 2].getName().equals(this.gameState.players[j / 2].getItems()[0].getName()))) {
				final ProgressBar menuButton5 = this.itemButtons[j];
				final boolean b3 = false;
				final ProgressBar menuButton6 = menuButton5;
				menuButton6.dirty = b3;
			}
			else {
				final ProgressBar menuButton7 = this.itemButtons[j];
				final boolean b4 = true;
				final ProgressBar menuButton8 = menuButton7;
				menuButton8.dirty = b4;
			}
		}
		final BattleScreen battleScreen = this;
		battleScreen.statusItems = new PortraitIcon[2];
		for (int k = 0; k < battleScreen.statusItems.length; ++k) {
			// The left icon uses mode 1 and size 20, and the right one mode 0 and size 24,
			// matching how `rebuildMenus` tags the two sides.
			battleScreen.statusItems[k] = new PortraitIcon(battleScreen.gameState, (k < 1) ? 0 : GameCanvas.screenWidth, 0, (k < 1) ? 20 : 24, battleScreen.gameState.players[k].getAttrB(), (k == 0) ? 1 : 0);
		}
		battleScreen.rebuildMenus();
		ImageCache2.loadImage("/res/part/vs");
		this.vsImage = ImageCache2.getImage("/res/part/vs");
		this.overlay = new IconTray();
		this.leftActions = new DefenseBar[2];
		this.rightActions = new DefenseBar[2];
		this.inputHandler = new EffectLayer2(this);
		for (int l = 0; l < this.leftActions.length; ++l) {
			this.leftActions[l] = new DefenseBar(this.inputHandler, this.gameState.effects, 0, (l == 0) ? 2 : (GameCanvas.screenWidth - 11), GameState2.hudY - 55, 2, 2);
			this.rightActions[l] = new DefenseBar(this.inputHandler, this.gameState.effects, 1, (l == 0) ? 11 : (GameCanvas.screenWidth - 20), GameState2.hudY - 55, 2, 2);
		}
		this.leftRows = new SpriteGroup[2];
		this.rightRows = new SpriteGroup[2];
		for (int n2 = 0; n2 < this.leftRows.length; ++n2) {
			if (n2 == 0) {
				this.leftRows[n2] = new SpriteGroup(16, 48, 0);
				this.rightRows[n2] = new SpriteGroup(16, 48, 0);
			}
			else if (n2 == 1) {
				this.leftRows[n2] = new SpriteGroup(GameCanvas.screenWidth - 16, 48, 1);
				this.rightRows[n2] = new SpriteGroup(GameCanvas.screenWidth - 16, 48, 1);
			}
		}
		this.animator = new EffectLayer();
		this.controller = new BattleMenu(this.gameState.units, overlay, inputHandler);
		// Starting in phase 2 makes the first `paintScene` calls render the controller menu,
		// unless `hintState` is 2.
		GameState.flagA = 2;
	}

	/**
	 * Reads from an offset table at the front of the resource. For n = 1 it skips 4 bytes and
	 * reads the int `n4` at byte 4. The later skip of `n4 - 8` then lands on byte `n4`, where a
	 * UTF string is read. Any stream error prints and yields null.
	 */
	private static String readItemName(final int n, final int n2) {
		final int n3 = n - 1;
		InputStream resourceAsStream = null;
		resourceAsStream = "".getClass().getResourceAsStream("/res/item.png");
		final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
		try {
			// Each table entry is 4 bytes, so entry n - 1 starts at byte 4n.
			dataInputStream.skip((n3 << 2) + 4);
			final int n4 = dataInputStream.readInt();
			dataInputStream.skip(n4 - 8);
			final String utf = dataInputStream.readUTF();
			dataInputStream.close();
			return utf;
		}
		catch (Exception ex) {
			System.out.println(ex.toString());
			return null;
		}
	}

	/**
	 * `n2` doubles as the mode: 1 for player 0's side with size 20, anything else with size 24.
	 * The zero position is replaced when `rebuildMenus` copies the icon.
	 */
	private void addMenuItem(final int n, final int n2) {
		menuItems.addElement(new PortraitIcon(gameState, 0, 0, (n2 == 1) ? 20 : 24, n, n2));
	}

	/**
	 * Called from the constructor and can be called again. It reuses the vector and replaces both
	 * menu arrays, so the icons always reflect current item hp and focus.
	 */
	public final void rebuildMenus() {
		if (this.menuItems == null) {
			this.menuItems = new Vector();
		}
		else {
			this.menuItems.removeAllElements();
		}
		int n = 0;
		for (int i = 0; i < this.gameState.players[0].getItems().length; ++i) {
			// At most three entries per side. Items with focus 1 or no hp are skipped, and later
			// qualifying items beyond the third are ignored.
			if (n < 3 && this.gameState.players[0].getItems()[i].getFocus() != 1 && this.gameState.players[0].getItems()[i].getHp() > 0) {
				this.addMenuItem(this.gameState.players[0].getItems()[i].getAttack(), 1);
				++n;
			}
		}
		int n2 = 0;
		for (int j = 0; j < this.gameState.players[1].getItems().length; ++j) {
			// Player 1's list also leaves out the item named like the player itself.
			if (n2 < 3 && this.gameState.players[1].getItems()[j].getFocus() != 1 && this.gameState.players[1].getItems()[j].getHp() > 0 && !this.gameState.players[1].getItems()[j].getName().equals(this.gameState.players[1].getName())) {
				this.addMenuItem(this.gameState.players[1].getItems()[j].getAttack(), 0);
				++n2;
			}
		}
		int n3 = 0;
		int n4 = 0;
		// The first pass only counts modes so that the two arrays can be sized exactly. The second
		// pass fills them in vector order.
		final Enumeration elements = this.menuItems.elements();
		while (elements.hasMoreElements()) {
			final PortraitIcon item = (PortraitIcon)elements.nextElement();
			if (item.mode == 1) {
				++n3;
			}
			else {
				++n4;
			}
		}
		this.leftMenuItems = new PortraitIcon[n3];
		this.rightMenuItems = new PortraitIcon[n4];
		int n5 = 0;
		int n6 = 0;
		final Enumeration elements2 = this.menuItems.elements();
		while (elements2.hasMoreElements()) {
			final PortraitIcon item2 = (PortraitIcon)elements2.nextElement();
			if (item2.mode == 1) {
				// Icons fan out diagonally. The third left icon (n5 = 2) lands at x = 4, y = 27,
				// and the right side mirrors this by adding 6 per step from screenWidth - 16.
				this.leftMenuItems[n5] = new PortraitIcon(this.gameState, 16 + n5 * -6, 19 + (n5 << 2), 20, item2.headIndex, 1);
				++n5;
			}
			else {
				this.rightMenuItems[n6] = new PortraitIcon(this.gameState, GameCanvas.screenWidth - 16 + n6 * 6, 19 + (n6 << 2), 24, item2.headIndex, 0);
				++n6;
			}
		}
	}
	/**
	 * Draws the static HUD in layers: buttons, then menu and status portraits, then the left
	 * sprite groups, the vs image, and the defense bars last so they sit on top.
	 */
	public final void render(final Graphics graphics) {
		final Graphics graphics2 = graphics;
		final BattleScreen battleScreen = this;
		for (int i = 0; i < battleScreen.actionButtons.length; ++i) {
			if (battleScreen.actionButtons[i].dirty) {
				battleScreen.actionButtons[i].paint(graphics2);
			}
		}
		for (int j = 0; j < battleScreen.itemButtons.length; ++j) {
			if (battleScreen.actionButtons[j].dirty) {
				battleScreen.itemButtons[j].paint(graphics2);
			}
		}
		final Graphics graphics3 = graphics;
		final BattleScreen battleScreen2 = this;
		if (battleScreen2.leftMenuItems != null) {
			// Painted from last to first so that index 0 is drawn last and overlaps its
			// neighbours.
			for (int k = battleScreen2.leftMenuItems.length - 1; k >= 0; --k) {
				battleScreen2.leftMenuItems[k].paint(graphics3);
			}
		}
		if (battleScreen2.rightMenuItems != null) {
			for (int l = battleScreen2.rightMenuItems.length - 1; l >= 0; --l) {
				battleScreen2.rightMenuItems[l].paint(graphics3);
			}
		}
		for (int n = battleScreen2.statusItems.length - 1; n >= 0; --n) {
			battleScreen2.statusItems[n].paint(graphics3);
		}
		final Graphics graphics4 = graphics;
		final BattleScreen battleScreen3 = this;
		// Visible, non-fixed sprites are packed five per row using each sprite's own width and
		// height. With 16-pixel sprites, the eighth one (n3 = 7) goes to column 2, row 1, at y =
		// spacing + 16.
		for (int n2 = 0; n2 < battleScreen3.leftRows.length; ++n2) {
			final SpriteGroup spriteGroup = battleScreen3.leftRows[n2];
			final Graphics graphics5 = graphics4;
			final SpriteGroup spriteGroup2 = spriteGroup;
			final Enumeration elements = spriteGroup.sprites.elements();
			int n3 = 0;
			while (elements.hasMoreElements()) {
				final BattleBuffer battleBuffer = (BattleBuffer)elements.nextElement();
				if (battleBuffer.visible && !battleBuffer.fixed) {
					final int n4 = 0;
					final int n5 = spriteGroup2.spacing;
					int n6;
					// When `originY` is 0 the row grows rightward from `originX`. Otherwise it
					// grows leftward, and the extra width subtraction makes each sprite's right
					// edge end at the computed column.
					if (spriteGroup2.originY == 0) {
						n6 = spriteGroup2.originX + n3 % 5 * battleBuffer.getWidth();
					}
					else {
						n6 = spriteGroup2.originX - n3 % 5 * battleBuffer.getWidth() - battleBuffer.getWidth();
					}
					battleBuffer.render(graphics5, n6, n5 + n3 / 5 * battleBuffer.getHeight());
					++n3;
				}
			}
			// A second pass removes the hidden, non-fixed sprites, so a sprite is drawn until it
			// becomes invisible and is dropped on the next frame.
			final Enumeration elements2 = spriteGroup2.sprites.elements();
			while (elements2.hasMoreElements()) {
				final BattleBuffer battleBuffer2 = (BattleBuffer)elements2.nextElement();
				if (!battleBuffer2.visible && !battleBuffer2.fixed) {
					spriteGroup2.sprites.removeElementAt(spriteGroup2.sprites.indexOf(battleBuffer2));
				}
			}
		}
		TextLayout.resetClip(graphics);
		// Anchor 17 is `Graphics.HCENTER | Graphics.TOP`, which centres the image on the screen's
		// top edge.
		graphics.drawImage(this.vsImage, GameCanvas.screenWidth / 2, 0, 17);
		final Graphics graphics6 = graphics;
		final BattleScreen battleScreen4 = this;
		for (int n7 = 0; n7 < battleScreen4.leftActions.length; ++n7) {
			battleScreen4.leftActions[n7].paint(graphics6);
			battleScreen4.rightActions[n7].paint(graphics6);
		}
	}
	/**
	 * Draws the sliding panel and two bars, all offset by `GameState.battleCountB`. It then either
	 * shows the menu, runs the turn phases, or, when neither applies and `alertLevel` is set, lets
	 * the turn manager process the current action.
	 */
	public final void paintScene(final Graphics graphics) {
		final Graphics graphics2 = graphics;
		final BattleScreen battleScreen = this;
		final SlidingPanel panel = battleScreen.panel;
		final int n = GameCanvas.screenHeight - 70 + GameState.battleCountB;
		final SlidingPanel slidingPanel = panel;
		slidingPanel.centerY = n;
		battleScreen.panel.drawAnimated(graphics2, 120, 120);
		battleScreen.drawBar(graphics2, -15, GameCanvas.screenHeight / 2 + 15 + GameState.battleCountB, GameCanvas.screenWidth + 30);
		battleScreen.drawBar(graphics2, -15, GameCanvas.screenHeight - battleScreen.barImages[1].getHeight() + 6 + GameState.battleCountB, GameCanvas.screenWidth + 30);
		this.overlay.render(graphics);
		// Phases below 3 only show the controller menu. The phase logic below runs only while
		// `turnCounter` is 0 and the battle is not finished.
		if (GameState.flagA < 3 && GameState.hintState != 2) {
			final Graphics graphics3 = graphics;
			final BattleScreen battleScreen2 = this;
			battleScreen2.controller.render(graphics3);
		}
		else if (GameState.flagA != 5 && GameState.turnCounter == 0) {
			final BattleScreen battleScreen3 = this;
			final int n2 = GameState2.hudY + 30;
			if (GameState.flagA != 4 && GameState.flagA != 2) {
				if (GameState.flagA == 3) {
					// In phase 3, each player whose first item has fallen is notified with -10.
					// Its left buffer sprites are cleared and its passives are reapplied before
					// fighters reset. This runs on every phase-3 frame while that item stays at
					// zero hp.
					for (int i = 0; i < battleScreen3.gameState.players.length; ++i) {
						if (battleScreen3.gameState.players[i].getItems()[0].getHp() <= 0) {
							BattleEngine.notifySkills(battleScreen3.gameState.units[i], -10);
							battleScreen3.gameState.units[i].battle.leftRows[battleScreen3.gameState.units[i].slot].sprites.removeAllElements();
							battleScreen3.gameState.turnManager.applyEquipPassives(battleScreen3.gameState.units[i]);
							battleScreen3.gameState.turnManager.applyStartPassives(battleScreen3.gameState.units[i]);
							battleScreen3.gameState.turnManager.resetFighters();
						}
					}
					final BattleEngine battleEngine = battleScreen3.gameState.turnManager;
					final int[][] actions = battleScreen3.controller.actionPlan;
					// The sub-steps run only while `alertLevel` is 0. Each step sets `lastSlot` to
					// the next one, so a round moves through -2, then 2, then 3, which loops back
					// to 2 for the second actor, then 4.
					if (GameState.alertLevel == 0) {
						switch (GameState.lastSlot) {
							case -2: {
								// decide which side acts first, then copy each side's chosen actions
								final int[][] array = actions;
								final int power = battleEngine.fighters[1].roleData.getItems()[0].getGrade();
								final int level = battleEngine.fighters[1].roleData.getItems()[0].getCoins();
								// Bonus is the first item's grade times `IntMath.power(9, coins -
								// 1)`, plus that same power once more unless coins is 1. Coins 1
								// therefore contributes just the grade.
								final int bonus = power * IntMath.power(9, level - 1) + ((level == 1) ? 0 : IntMath.power(9, level - 1));
								final int power2 = battleEngine.fighters[0].roleData.getItems()[0].getGrade();
								final int level2 = battleEngine.fighters[0].roleData.getItems()[0].getCoins();
								final int bonus2 = power2 * IntMath.power(9, level2 - 1) + ((level2 == 1) ? 0 : IntMath.power(9, level2 - 1));
								final int[][] order = new int[2][array[0].length];
								// Each side's score is speed, plus bonus, plus a random roll
								// bounded by its speed. A difference of zero or more lets fighter
								// 0 go first, so ties favour fighter 0.
								if (battleEngine.fighters[0].roleData.getSpeed() + bonus2 + TextLayout.randomRange(0, battleEngine.fighters[0].roleData.getSpeed())
										- (battleEngine.fighters[1].roleData.getSpeed() + bonus + TextLayout.randomRange(0, battleEngine.fighters[1].roleData.getSpeed())) >= 0) {
									order[0][0] = 0;
									order[1][0] = 1;
								}
								else {
									order[0][0] = 1;
									order[1][0] = 0;
								}
								// Column 0 of each queue row holds the fighter index. Columns 1
								// and up are copied from that fighter's row of `actionPlan`.
								for (int i = 0; i < order.length; ++i) {
									for (int j = 1; j < order[i].length; ++j) {
										if (order[i][0] == 1) {
											order[i][j] = array[1][j];
										}
										else {
											order[i][j] = array[0][j];
										}
									}
								}
								battleEngine.actionQueue = order;
								GameState.pauseFlag = 0;
								GameState.lastSlot = 2;
								break;
							}
							case 2: {
								// `pauseFlag` picks the queue row, so 0 is the first actor and 1
								// the second.
								final BattleRole actor = battleEngine.fighters[battleEngine.actionQueue[GameState.pauseFlag][0]];
								final Enumeration elements = actor.battle.leftRows[actor.slot].sprites.elements();
								while (elements.hasMoreElements()) {
									final EntityStats entityStats = (BattleBuffer)elements.nextElement();
									// A hitTop 13 buffer clears `active3` before the action is
									// planned. Setting `flipped` keeps it from applying twice.
									if (entityStats.visible && !entityStats.active && !entityStats.flipped) {
										switch (entityStats.hitTop) {
											case 13: {
												actor.active3 = false;
												entityStats.flipped = true;
												continue;
											}
										}
									}
								}
								battleEngine.planAction(battleEngine.actionQueue[GameState.pauseFlag]);
								GameState.lastSlot = 3;
								break;
							}
							case 3: {
								// Waits until the planned action's messages have all been shown
								// before judging the outcome.
								if (battleEngine.messages.isEmpty()) {
									int n3 = 0;
									while (n3 < battleEngine.fighters.length) {
										// A fighter passes if it is alive, not in `subMode` 1 and
										// not at `reactionState` -3; battle type 514 waives those
										// checks. In type 514, however, a fighter with `skillId` 5
										// fails anyway.
										if (((battleEngine.fighters[n3].subMode != 1 && battleEngine.fighters[n3].reactionState != -3 && battleEngine.stats[n3][0] > 0) || battleEngine.battleScreen.gameState.getBattleType() == 514)
												&& (battleEngine.battleScreen.gameState.getBattleType() != 514 || battleEngine.fighters[n3].skillId != 5)) {
											if (n3 == battleEngine.fighters.length - 1) {
												// Only after the last fighter passes does the queue
												// advance. After the second actor the round goes to
												// step 4, otherwise back to step 2 for the next
												// actor.
												if (++GameState.pauseFlag > 1) {
													GameState.lastSlot = 4;
												}
												else {
													GameState.lastSlot = 2;
												}
											}
											++n3;
											continue;
										}
										// The first failing fighter decides the result: `skillId`
										// 5 in type 514 gives 2, zero stats gives its own index,
										// and `reactionState` -3 gives 3.
										if (battleEngine.battleScreen.gameState.getBattleType() == 514 && battleEngine.fighters[n3].skillId == 5) {
											battleEngine.battleScreen.showResult(2);
										}
										if (battleEngine.stats[n3][0] <= 0) {
											battleEngine.battleScreen.showResult(n3);
										}
										if (battleEngine.fighters[n3].reactionState == -3) {
											battleEngine.battleScreen.showResult(3);
										}
										GameState.lastSlot = 4;
										break;
									}
								}
								break;
							}
						}
					}
				}
				// At most one ready message is turned into a scroller per frame because of the
				// `break`. Later messages wait for following frames.
				final Enumeration elements = battleScreen3.gameState.turnManager.messages.elements();
				while (elements.hasMoreElements()) {
					final BattleMessages battleMessages = (BattleMessages)elements.nextElement();
					if (battleMessages.ready) {
						SceneManager.pushScene(new TextScroller(battleMessages.messages2, 20, n2, GameCanvas.screenWidth, 90, 7407367, battleMessages.actor));
						battleMessages.ready = false;
						break;
					}
				}
				// Shown (no longer ready) messages are removed, so the queue empties only after
				// each message has been displayed.
				final Enumeration elements2 = battleScreen3.gameState.turnManager.messages.elements();
				while (elements2.hasMoreElements()) {
					final BattleMessages battleMessages2 = (BattleMessages)elements2.nextElement();
					if (!battleMessages2.ready) {
						battleScreen3.gameState.turnManager.messages.removeElementAt(battleScreen3.gameState.turnManager.messages.indexOf(battleMessages2));
					}
				}
				// The round ends once the queue is empty and step 4 is reached. It moves to phase
				// 4, resets `lastSlot` to -2 for the next round and refreshes the menu.
				if (battleScreen3.gameState.turnManager.messages.isEmpty() && GameState.turnCounter == 0 && GameState.lastSlot == 4 && GameState.flagA != 5) {
					++GameState.menuIndex;
					GameState.flagA = 4;
					GameState.lastSlot = -2;
					battleScreen3.controller.refreshMenu();
					battleScreen3.gameState.turnManager.resetFighters();
					if (GameState.hintState != 0) {
						GameState.hintState = 1;
					}
				}
			}
			BattleScreen battleScreen4 = this;
			// Phase 4 applies end-of-round buffers for each living player, marks it ready, and
			// leaves for phase 2 when all fighters are ready.
			if (GameState.flagA == 4) {
				for (int i = 0; i < battleScreen4.gameState.players.length; ++i) {
					if (battleScreen4.gameState.players[i].getHp() > 0) {
						final BattleEngine turnManager = battleScreen4.gameState.turnManager;
						final BattleRole battle = battleScreen4.gameState.units[i];
						final BattleEngine battleEngine = turnManager;
						// Right-row buffers with hitTop 9, 10 or 11 restore life, qi or both by 5.
						// After the scan, slot stats 0 and 19 are copied from hp and the first
						// item's mp.
						final Enumeration elements3 = battle.battle.rightRows[battle.slot].sprites.elements();
						while (true) {
							if (!elements3.hasMoreElements()) {
								battleEngine.stats[battle.slot][0] = battle.roleData.getHp();
								battleEngine.stats[battle.slot][19] = battle.roleData.getItems()[0].getMp();
								break;
                            }
							final EntityStats lastObj = (BattleBuffer)elements3.nextElement();
                            switch (lastObj.hitTop) {
                                case 9: {
                                    battle.addStatus(2, 5, "生命", 2840168);
                                    lastObj.flipped = true;
                                    continue;
                                }
                                case 10: {
                                    battle.addStatusShort(5, "气力", 5000353);
                                    lastObj.flipped = true;
                                    continue;
                                }
                                case 11: {
                                    battle.addStatusShort(5, "气力", 5000353);
                                    battle.addStatus(2, 5, "生命", 2840168);
                                    lastObj.flipped = true;
                                    continue;
                                }
                            }
                        }
					}
				}
				for (int j = 0; j < battleScreen4.gameState.players.length; ++j) {
					if (battleScreen4.gameState.players[j].getHp() > 0) {
						final BattleEngine turnManager2 = battleScreen4.gameState.turnManager;
						final BattleRole battle2 = battleScreen4.gameState.units[j];
						final BattleEngine battleEngine2 = turnManager2;
						// Left-row buffers that are inactive and not yet flipped deal damage by
						// hitTop: 1 → 10, 3 → 10, 6 → 5, 8 → 20, 10 → 20, 13 → 25 (13 also clears
						// `active3`). Flipping each one makes it fire only once.
						final Enumeration elements2 = battle2.battle.leftRows[battle2.slot].sprites.elements();
						while (elements2.hasMoreElements()) {
							EntityStats entityStats = null;
                            entityStats = (BattleBuffer)elements2.nextElement();
                            if (!entityStats.active && !entityStats.flipped) {
                                switch (entityStats.hitTop) {
                                    case 1: {
                                        battle2.addStatus(0, -10, "燃烧", 16711680);
                                        entityStats.flipped = true;
                                        continue;
                                    }
                                    case 3: {
                                        battle2.addStatusShort(-10, "雷击", 24575);
                                        entityStats.flipped = true;
                                        continue;
                                    }
                                    case 6: {
                                        battle2.addStatus(0, -5, "黑暗", 16711680);
                                        entityStats.flipped = true;
                                        continue;
                                    }
                                    case 8: {
                                        battle2.addStatus(0, -20, "爆燃", 16711680);
                                        entityStats.flipped = true;
                                        continue;
                                    }
                                    case 10: {
                                        battle2.addStatusShort(-20, "雷极", 24575);
                                        entityStats.flipped = true;
                                        continue;
                                    }
                                    case 13: {
                                        battle2.active3 = false;
                                        battle2.addStatus(0, -25, "深渊", 16711680);
                                        entityStats.flipped = true;
                                        continue;
                                    }
                                }
                            }
                        }
						battleEngine2.stats[battle2.slot][0] = battle2.roleData.getHp();
						battleEngine2.stats[battle2.slot][19] = battle2.roleData.getItems()[0].getMp();
						// Only living players become ready, so a dead player's fighter keeps phase
						// 4 from finishing in this pass.
						battle2.ready = true;
					}
				}
				final BattleEngine turnManager3 = battleScreen4.gameState.turnManager;
				boolean b = false;
				final int k = 0;
				final BattleEngine battleEngine3 = turnManager3;
				int l = k;
				// `b` becomes true only if the scan reaches the last fighter with every fighter
				// ready. One unready fighter leaves it false.
				while (l < battleEngine3.fighters.length && battleEngine3.fighters[l].ready) {
					if (l == battleEngine3.fighters.length - 1) {
						b = true;
					}
					++l;
				}
				if (b) {
					final BattleScreen battleScreen5 = battleScreen4;
					// Any living player returns the game to phase 2.
					for (int m = 0; m < battleScreen5.gameState.players.length; ++m) {
						if (battleScreen5.gameState.players[m].getHp() > 0) {
							GameState.flagA = 2;
						}
					}
					// Start-of-round bookkeeping for living players: notify with -1, clear left
					// buffers if the first item has fallen, then reapply passives.
					for (int n5 = 0; n5 < battleScreen5.gameState.players.length; ++n5) {
						if (battleScreen5.gameState.players[n5].getHp() > 0) {
							BattleEngine.notifySkills(battleScreen5.gameState.units[n5], -1);
							if (battleScreen5.gameState.players[n5].getItems()[0].getHp() <= 0) {
								battleScreen5.gameState.units[n5].battle.leftRows[battleScreen5.gameState.units[n5].slot].sprites.removeAllElements();
							}
							battleScreen5.gameState.turnManager.applyEquipPassives(battleScreen5.gameState.units[n5]);
							battleScreen5.gameState.turnManager.applyStartPassives(battleScreen5.gameState.units[n5]);
						}
					}
				}
			}
			battleScreen4 = this;
			// End checks run here right after phase 4 returns to 2 in the same frame, and also
			// whenever phase 2 reaches this branch.
			if (GameState.flagA == 2 && GameState.flagA != 5) {
				if (battleScreen4.gameState.getBattleType() != 514) {
					int n6 = 0;
					boolean b2 = false;
					// Only these three battle types set a win threshold. Every other type keeps 0,
					// so it wins only when unit 1's scaled hp reaches 0.
					switch (battleScreen4.gameState.getBattleType()) {
						case 1285: {
							n6 = 10;
							break;
						}
						case 1283: {
							n6 = 20;
							break;
						}
						case 1281: {
							n6 = 30;
							break;
						}
					}
					// Unit 1's hp is scaled against its max onto 100 by `TextLayout.scaleValue`.
					// At or below the threshold the battle is won (result 1), and `b2` stops a
					// second result below.
					if (battleScreen4.gameState.getBattleType() != 0 && TextLayout.scaleValue(battleScreen4.gameState.units[1].roleData.getHp(), battleScreen4.gameState.units[1].roleData.getMaxHp(), 100) <= n6) {
						battleScreen4.showResult(1);
						b2 = true;
					}
					for (int n7 = 0; n7 < battleScreen4.gameState.units.length; ++n7) {
						boolean b3 = false;
						int n8 = 0;
						// `b3` ends up true only when the loop reaches the last item without
						// meeting a living, unfocused one. An empty item array leaves it false.
						while (n8 < battleScreen4.gameState.units[n7].roleData.getItems().length) {
							if (battleScreen4.gameState.units[n7].roleData.getItems()[n8].getHp() > 0 && battleScreen4.gameState.units[n7].roleData.getItems()[n8].getFocus() != 1) {
								break;
							}
							if (n8 == battleScreen4.gameState.units[n7].roleData.getItems().length - 1) {
								b3 = true;
							}
							++n8;
						}
						// A unit with no hp or no usable item ends the battle. Result 0 is shown
						// as a loss and result 1 as a win, from the unit's index.
						if (battleScreen4.gameState.units[n7].roleData.getHp() <= 0 || b3) {
							if (!b2) {
								battleScreen4.showResult(n7);
							}
							return;
						}
						// A unit in `subMode` 1 ends the battle with result 2.
						if (battleScreen4.gameState.units[n7].subMode == 1) {
							battleScreen4.showResult(2);
							return;
						}
					}
				}
				else {
					// In type 514 the battle ends with result 2 only once unit 0's first item has
					// focus 1.
					if (battleScreen4.gameState.getBattleType() != 514 || battleScreen4.gameState.units[0].roleData.getItems()[0].getFocus() != 1) {
						return;
					}
					battleScreen4.showResult(2);
				}
			}
		}
		else if (GameState.alertLevel != 0) {
			this.gameState.turnManager.processAction();
		}
	}

	/**
	 * For each casting unit, updates its opponent (`j2 ^ 1`, so exactly two units are assumed). A
	 * zero `i` and `j` sets `reactionState` -2, otherwise -1. `b` chooses whether the caster or
	 * the target holds the camera.
	 */
	public final void applyHit(final int n, int i, final int j, final boolean b) {
		for (int j2 = 0; j2 < gameState.units.length; ++j2) {
			if (gameState.units[j2].casting) {
				if (i == 0 && j == 0) {
					gameState.units[j2 ^ 1].reactionState = -2;
				}
				else {
					gameState.units[j2 ^ 1].reactionState = -1;
				}
				gameState.units[j2 ^ 1].side = (n ^ 0x1);
				if (!gameState.units[j2].skillActive) {
					gameState.units[j2 ^ 1].pendingAnim = -1;
				}
				else {
					gameState.units[j2 ^ 1].pendingAnim = 1;
				}
				if (b) {
					gameState.units[j2].cameraLocked = false;
					gameState.units[j2 ^ 1].cameraLocked = true;
				}
				else {
					gameState.units[j2].cameraLocked = true;
					gameState.units[j2 ^ 1].cameraLocked = false;
				}
				// The target's index array is rebuilt from the caster's move offset before the
				// damage numbers are shown.
				gameState.units[j2 ^ 1].createIndexArray(gameState.units[j2].getMoveOffset());
				// A fallen target gets one combined number. With i = 30, j = 12 it shows 42, while
				// a living target shows 30 in style 0 and 12 in style 2.
				if (gameState.units[j2 ^ 1].roleData.getItems()[0].getHp() <= 0) {
					i += j;
				}
				if (i != 0) {
					gameState.hud.addText("", 0, String.valueOf(i), gameState.units[j2 ^ 1].getLeftX() - gameState.units[j2 ^ 1].relX, gameState.units[j2 ^ 1].getBodyY() - gameState.units[j2 ^ 1].relY - 40, gameState.units[j2 ^ 1].side, 0);
				}
				if (j != 0 && gameState.units[j2 ^ 1].roleData.getItems()[0].getHp() > 0) {
					gameState.hud.addText("", 0, String.valueOf(j), gameState.units[j2 ^ 1].getLeftX() - gameState.units[j2 ^ 1].relX, gameState.units[j2 ^ 1].getBodyY() - gameState.units[j2 ^ 1].relY - 40, gameState.units[j2 ^ 1].side, 2);
				}
			}
		}
	}

	/**
	 * Builds code/text pairs for the result scroller. Codes are "-1" for a display line, "1000"
	 * with the experience total, "2000" with an item id, and "3000" with a gem count. Result 1 is
	 * a win with rewards, 2 and 3 are ends with fixed lines, and anything else is a loss.
	 */
	public final void showResult(final int n) {
		// Phase 5 stops the phase logic in `paintScene`, so no further turns run after a result.
		GameState.flagA = 5;
		final String[] array = new String[2];
		Vector elements = new Vector();
		if (n == 1) {
			array[0] = "-1";
			array[1] = "战斗胜利";
			elements.addElement(new StringList(this, array));
			int removeProperty = 0;
			// Experience is the sum of `getExp` over unit 1's non-null items.
			for (int i = 0; i < gameState.units[1].roleData.getItems().length; ++i) {
				if (gameState.units[1].roleData.getItems()[i] != null) {
					removeProperty += gameState.units[1].roleData.getItems()[i].getExp();
				}
			}
			array[0] = "-1";
			array[1] = new StringBuffer("获得总经验").append(removeProperty).toString();
			elements.addElement(new StringList(this, array));
			array[0] = "1000";
			array[1] = String.valueOf(removeProperty);
			elements.addElement(new StringList(this, array));
			final WaveTable waveTable = new WaveTable();
			// The drop row is chosen by the opponent's first item's coins minus one. A roll of
			// 1–99 at or under `row[2]` enables drops.
			int[] row = waveTable.getRow(this.gameState.units[1].roleData.getItems()[0].getCoins() - 1);
			if (TextLayout.randomRange(1, 99) <= row[2]) {
				// From index 3 the row holds id/chance pairs. Each id is granted when its own roll
				// is below the chance, and a trailing unpaired value is ignored.
				for (int k = 3; k < row.length; k += 2) {
					if (k + 1 < row.length && TextLayout.randomRange(1, 99) < row[k + 1]) {
						array[0] = "2000";
						array[1] = String.valueOf(row[k]);
						elements.addElement(new StringList(this, array));
						array[0] = "-1";
						array[1] = new StringBuffer("获得道具$037F4C").append(BattleScreen.readItemName(row[k], 1)).append("y ").toString();
						elements.addElement(new StringList(this, array));
					}
				}
			}
			int m = 0;
			int n2 = 0;
			while (m < this.gameState.units[1].roleData.getItems().length) {
				if (this.gameState.units[1].roleData.getItems()[m] != null) {
					final int power = this.gameState.units[1].roleData.getItems()[m].getGrade();
					final int level = this.gameState.units[1].roleData.getItems()[m].getCoins();
					// Gems use the same grade/coins formula as the speed bonus, doubled by the
					// shift, summed until the first null item.
					n2 += power * IntMath.power(9, level - 1) + ((level == 1) ? 0 : IntMath.power(9, level - 1)) << 1;
					++m;
				}
				else {
					break;
				}
			}
			if (n2 >= 1) {
				array[0] = "-1";
				array[1] = new StringBuffer("获得宝石").append(n2).toString();
				elements.addElement(new StringList(this, array));
				array[0] = "3000";
				array[1] = String.valueOf(n2);
				elements.addElement(new StringList(this, array));
			}
			if (this.gameState.getBattleType() >= 529 && this.gameState.getBattleType() <= 531) {
				switch (this.gameState.getBattleType()) {
					case 529: {
						array[0] = "2000";
						array[1] = "67";
						elements.addElement(new StringList(this, array));
						break;
					}
					case 530: {
						array[0] = "2000";
						array[1] = "69";
						elements.addElement(new StringList(this, array));
						break;
					}
					case 531: {
						array[0] = "2000";
						array[1] = "68";
						elements.addElement(new StringList(this, array));
						break;
					}
				}
				array[0] = "-1";
				// `array[1]` still holds the reward id set just above, so the name shown matches
				// the granted item.
				array[1] = new StringBuffer("获得道具$037F4C").append(BattleScreen.readItemName(Integer.parseInt(array[1]), 1)).append("y ").toString();
				elements.addElement(new StringList(this, array));
			}
		}
		else if (n == 2) {
			array[0] = "-1";
			array[1] = "战斗结束";
			elements.addElement(new StringList(this, array));
		}
		else if (n == 3) {
			array[0] = "-1";
			array[1] = "战斗结束";
			elements.addElement(new StringList(this, array));
			array[0] = "-1";
			array[1] = "获得总经验1";
			elements.addElement(new StringList(this, array));
			array[0] = "1000";
			array[1] = String.valueOf(1);
			elements.addElement(new StringList(this, array));
			array[0] = "-1";
			array[1] = "获得魅力1";
			elements.addElement(new StringList(this, array));
			final PlayerStats roleData = this.gameState.units[0].roleData;
			final int n3 = 1;
			final PlayerStats playerStats = roleData;
			++playerStats.growth;
		}
		else {
			// `l` becomes 1 only when no non-null item of unit 0 is alive and the last item is
			// non-null. That selects the "all fainted" defeat text.
			int l = 0;
			for (int n4 = 0; n4 < this.gameState.units[0].roleData.getItems().length; ++n4) {
				if (this.gameState.units[0].roleData.getItems()[n4] != null) {
					if (this.gameState.units[0].roleData.getItems()[n4].getHp() > 0) {
						break;
					}
					if (n4 == this.gameState.units[0].roleData.getItems().length - 1) {
						l = 1;
					}
				}
			}
			array[0] = "-1";
			if (l == 0) {
				array[1] = "战斗失败";
			}
			else {
				array[1] = "精灵全部气绝,战斗失败";
			}
			elements.addElement(new StringList(this, array));
		}
		// The entries are flattened to alternating code and text, two slots per entry, as the
		// scroller's input.
		final String[] array2 = new String[elements.size() << 1];
		final Enumeration elements2 = elements.elements();
		int n5 = 0;
		while (elements2.hasMoreElements()) {
			final StringList resultEntry = (StringList)elements2.nextElement();
			array2[n5] = resultEntry.items[0];
			array2[n5 + 1] = resultEntry.items[1];
			System.out.println(array2[n5]);
			System.out.println(array2[n5 + 1]);
			n5 += 2;
		}
		final int n6 = GameState2.hudY + 30;
		SceneManager.pushScene(new TextScroller(array2, gameState.units[0], 20, n6, GameCanvas.screenWidth, 90, 7407367));
	}

	/**
	 * Draws caps from `barImages[0]` at both ends, then clips to the span between them and tiles
	 * `barImages[1]`. One extra tile is drawn and cut off by the clip. For example, a 270-pixel
	 * bar with 10-pixel caps and 20-pixel tiles draws 13 tiles into a 250-pixel clip.
	 */
	private void drawBar(final Graphics graphics, final int n, final int n2, final int n3) {
		TextLayout.resetClip(graphics);
		ImageCache.drawRotatedTiles(graphics, this.barImages[0], -15, n2, 0, 1, 20, 0);
		ImageCache.drawRotatedTiles(graphics, this.barImages[0], n3 - 15, n2, 0, 1, 24, 1);
		graphics.setClip(-15 + this.barImages[0].getWidth(), n2, n3 - (this.barImages[0].getWidth() << 1), this.barImages[0].getHeight());
		for (int i = 0; i <= (n3 - (this.barImages[0].getWidth() << 1)) / this.barImages[1].getWidth(); ++i) {
			graphics.drawImage(this.barImages[1], -15 + this.barImages[0].getWidth() + i * this.barImages[1].getWidth(), n2, 20);
		}
	}

	/**
	 * Only the animator advances per tick. The turn logic advances in `paintScene`.
	 */
	public final void tick() {
		this.animator.update();
	}

	/**
	 * Every key reaches all three handlers in this order. None of them consumes it.
	 */
	public final void onKeyPressed(final int n) {
		this.overlay.onKeyPressed(n);
		this.controller.onKeyPressed(n);
		this.animator.onKeyPressed(n);
	}

	/**
	 * `controller.unload` must run before its reference is cleared. After this the scene must not
	 * be rendered, ticked or sent keys, since each path dereferences the nulled fields.
	 */
	public final void unload() {
		this.actionButtons = null;
		this.itemButtons = null;
		this.panel = null;
		this.menuItems = null;
		this.statusItems = null;
		this.barImages = null;
		this.vsImage = null;
		this.overlay = null;
		this.leftActions = null;
		this.rightActions = null;
		this.leftRows = null;
		this.rightRows = null;
		this.controller.unload();
		this.controller = null;
		this.animator = null;
		this.gameState = null;
		this.inputHandler = null;
	}
}
