/*
 * Runs the overworld map. load() picks a packed tile grid by MapData.currentMap, turns object
 * codes in the grid into PlayerStats opponents and wandering villagers, and sets up the camera and
 * HUD. render() draws the visible tiles and a depth-sorted sprite layer each frame, and records
 * which sprites overlap the moving character. A direction key passes through checkWarps, tryMove,
 * moveWithCollision and resolveContacts before applyMove commits the step and copies the position
 * into the party record; initPlayer restores it from there when a warp rebuilds the scene. tick()
 * drives level-ups, game over, dialog closing, tile animation, villager movement and scripted
 * story events. The static fields camera, mode, screenState, pendingAction and idleTicks are
 * shared across instances, and load() must run before render() or tick(), which rely on the
 * camera, tileMap and npcs it creates.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen extends engineModule.Scene {
	/**
	 * Shared static view of the current map, built in load() and cleared in release(). The static
	 * drawSorted and all tile-range math in render() read its cameraX/cameraY, and its
	 * reserved1..reserved4 fields hold the tile animation counters.
	 */
	public static MapView camera;
	/**
	 * Four bars. Entries 0 and 1 show HP and MP from hero.getItems()[0] beside the first party
	 * member's portrait, and exist only when buildHudBars finds such a member. Entries 2 and 3
	 * show the hero's HP and totalGain. drawHud paints 0 and 1 only when avatarImage is set.
	 */
	private ProgressBar[] hudBars;
	/**
	 * Action list opened by openNpcDialog for screenState 2; actionStage moves between 0 and
	 * dialog.getLastIndex().
	 */
	private FrameStrip dialog;
	private MapData mapData;
	/**
	 * Player sprite. Its x is mirrored into the party's healthMax and its y plus 30 into
	 * energyMax, so a rebuilt scene can restore it in initPlayer.
	 */
	private HighlightBox player;
	/**
	 * Follower sprite, created lazily by spawnCompanion or by the scripted events in updateStory,
	 * and drawn only under the conditions checked in render().
	 */
	private HighlightBox companion;
	/**
	 * Sprite that moveAmbusher walks away from the player while mode is 1. Whenever it is non-null
	 * and mode is above 0, render tests overlaps against it instead of the player.
	 */
	private HighlightBox ally;
	private PlayerStats hero;
	/**
	 * One entry per object cell found by spawnMonsters, in row-major scan order. Entry 0 can
	 * become null later, when render erases an object because of story progress.
	 */
	private PlayerStats[] monsters;
	/**
	 * Packed cell values. render draws the low byte as the ground tile and the next byte as an
	 * overlay. The third byte, cleared with ~0xff0000, holds an object code, and
	 * routeAround/routeVertical read byte 3.
	 */
	private int[][] tileMap;
	/**
	 * Frame ids substituted for ground tiles 4, 134, 135, 149 and 150; camera.reserved1 selects
	 * the current frame.
	 */
	private short[] tileFrames;
	/**
	 * Rows of frame ids for ground tiles 102, 117, 132, 147, 162 and 177; tick() advances the
	 * shared column camera.reserved3.
	 */
	private short[][] animTable;
	/**
	 * Filled by addSprite during render() only while trackHits is set, then consumed and emptied
	 * by resolveContacts.
	 */
	private Vector hitList; // 与玩家发生碰撞的事件精灵
	/**
	 * Warp rows from mapData.getLayout(). Columns 0 and 1 are the trigger tile column and row, 2
	 * the target map, 3 and 4 the landing tile x and y, and 5 the party rank needed to pass.
	 */
	private byte[][] warps;
	/**
	 * Values 2..64 name opponent objects, matched against monsters[i].getIndex(). Values 71..186
	 * name investigable objects and chests, and 120..124 the wandering villagers, indexed as
	 * contactId - 120.
	 */
	private short contactId; // 玩家碰到的精灵编号
	/**
	 * Name of the touched sprite. Prefixed with the map number, it forms the FlagRegistry key that
	 * marks an object as already investigated.
	 */
	private String mapKey;
	/**
	 * Index into monsters of the opponent whose action list is open.
	 */
	private byte interactIndex = 0;

	/**
	 * The order of menuSprites matches the menuIndex cases in onMenuKey. partSprites entries 0, 1
	 * and 2 are the normal item backing, the highlighted backing and the cursor image.
	 */
	private String[] menuIcons = { "/res/rfont/24", "/res/rfont/7" },
			playerSprites = { "/res/game/player/nan", "/res/rfont/1" },
			partSprites = { "/res/part/yf", "/res/part/bf", "/res/part/m" },
			menuSprites = { "/res/rfont/2", "/res/rfont/3", "/res/rfont/4", "/res/rfont/10", "/res/rfont/5", "/res/rfont/6", "/res/rfont/7", "/res/rfont/8" },
			hpSprites = { "/res/part/hp2", "/res/part/hp1" },
			mpSprites = { "/res/part/m1", "/res/part/m2" },
			toneSprites = { "/res/part/tone1", "/res/part/tone2" };
	/**
	 * Y offset of the first party member's portrait and bars below the hero's bars.
	 */
	private byte hudTop = 20;
	private Image headImage, avatarImage, frameImage, companionImage, shadowImage;
	private byte menuX = 5;
	/**
	 * Bottom edge for the menu icon and the pop-up menu stack, 3 pixels above the screen bottom.
	 */
	private int menuY = engineModule.GameCanvas.screenHeight - 3;
	private byte menuIndex;
	/**
	 * Animated cursor position, eased toward a target by drawCursor and reset to the top centre
	 * whenever a menu or dialog closes.
	 */
	private short cursorX = (short) (engineModule.GameCanvas.screenWidth >> 1);
	private short cursorY = 0;
	private int bubbleX, bubbleY;
	private SlidingPanel dialogBox;
	private HudPanel menuPanel;
	private int margin = 4;
	/**
	 * Width of the sliding dialog box: the screen width minus three margins, for example 176 - 12
	 * = 164 on a 176-pixel-wide screen.
	 */
	private int boxWidth = engineModule.GameCanvas.screenWidth - margin * 3;
	/**
	 * Five text lines, each fontHeight + 1 high.
	 */
	private int boxHeight = 5 * (engineModule.GameCanvas.fontHeight + 1);
	/**
	 * Choice in the investigate box: 0 runs openTreasure and 1 closes the box.
	 */
	private byte dialogSelect;
	private byte itemWidth = 55;
	private String dialogText;
	/**
	 * 0 until the first updateStory call, which sets it to 1. After that the resume checks run
	 * again only when player.visible asks for another pass.
	 */
	private byte idleFlag;
	private ActionController cutscene;
	/**
	 * Actor for the encounter approach. It is created when mode moves to 2, or when moveAmbusher
	 * finds every direction blocked, and its state picks the approach direction in render().
	 */
	private DoorActor knockback;
	/**
	 * Static, so it survives leaving for the battle: chooseAction stores the opponent code here,
	 * and load() applies and clears it.
	 */
	private static byte pendingAction;
	/**
	 * 0 shows the HUD, 1 slides it up out of view, and 2 keeps the HUD but hides the bottom-left
	 * menu icon; set by updateHudPlacement.
	 */
	private byte scrollMode;
	private Image labelImage;
	private Image[] tileImages;
	/**
	 * Wandering villagers, created only for maps below 28: three on map 1, five elsewhere.
	 */
	private Monster[] npcs;
	private byte headGap = 4;
	private byte bodyGap = 6;
	private String[] npcNames = { "", "", "", "", "" };// 村庄的npc名
	/**
	 * Stage value that asked for a follower; render spawns and draws the companion while it equals
	 * the current stage. It is set to 1 when no follower is wanted.
	 */
	private int lastItem;
	/**
	 * 1 asks tick() for the game-over screen; 3 marks that as handled and stops updateStory.
	 */
	private byte forceEnd;
	/**
	 * 0 until the first render has moved every villager once; from then on only villagers with
	 * stuck set are drawn.
	 */
	private byte npcPhase;
	/**
	 * HUD slide offset. 0 is fully shown and negative values move the HUD up; render steps it by 5
	 * pixels per frame.
	 */
	private int scrollY;
	/**
	 * Per-item rise of the pop-up menu, grown by drawMenu and cleared by resetMenu.
	 */
	private short[] bounceOffsets = new short[8];
	private byte rowHeight = 28;
	private byte colOffset = 43;
	private byte shadowDx = 10, shadowDy = 6;
	/**
	 * Set by pushNpc after one 2-pixel nudge and cleared by applyMove when the player actually
	 * moves, so a held key pushes a villager once per contact.
	 */
	private byte moveLock;
	/**
	 * lastX/lastY hold the last position where checkWarps found no warp; a rank-locked warp puts
	 * the player back there. startupState becomes 1 after the one-time memory print in tick().
	 */
	private int lastX, lastY, startupState;
	private long memorySnapshot;
	private byte introTicks;
	/**
	 * Static count of direction-key moves made at the boosted speed; updateRunSpeed ends the boost
	 * after 500.
	 */
	private static short idleTicks;
	private short stepCounter;// 移动记步器
	/**
	 * With the value 1 the check fires on every 17th moving step, because stepCounter must first
	 * reach 16 and the next step performs the check.
	 */
	private byte encounterRate = 1;// 遇敌步数间隔为 encounterRate << 4
	public static byte mode;
	/**
	 * Encounter threshold out of 1000, lowered by 10 at each check. A randomRange(0, 999) roll
	 * above it starts an encounter and resets it to 1000.
	 */
	private short encounterChance = 1000;
	/**
	 * Bits 1, 2, 4 and 8 stand for currentDir 0..3; moveAmbusher switches to direction 5 once all
	 * four are set.
	 */
	private byte triedDirs;// 已尝试的方向位
	private byte currentDir;
	private boolean rerouting; // 表示要重新计算寻路
	/**
	 * Set when the ambusher stops, either after getting sightRange clear or when blocked beyond
	 * closeRange; render then stops calling moveAmbusher.
	 */
	private boolean reachedEnd;
	/**
	 * Distance in pixels the ambusher walks away before it turns back.
	 */
	private byte sightRange = 40;
	/**
	 * Minimum separation. An ambusher blocked closer than this is reset onto the player and
	 * rerouted, and the approach in mode 3 stops at about this distance.
	 */
	private byte closeRange = 25;
	/**
	 * Two roles. In moveAmbusher it holds the bit of the direction being tried. applyWarp adds it
	 * to the landing y, and checkWarps sets it to -5 for two warps on map 2.
	 */
	private byte tileBias = 0;
	/**
	 * Set to 1 when the ambusher is first created. While it is non-zero, moveWithCollision no
	 * longer tries routeAround or routeVertical for any mover.
	 */
	private byte dirSearch;
	private Image fogImage;
	/**
	 * Advances through the encounter exclamation in render; the door images are preloaded when it
	 * reaches 22.
	 */
	private byte flashStep; // 动画序号
	private byte flashDy = -10, flashDx = 5;
	private String[] doorSprites = { "/res/door/1", "/res/door/2",
			"/res/door/3", "/res/door/4", "/res/door/5", "/res/door/6",
			"/res/door/7", "/res/door/8", "/res/door/9" };
	/**
	 * Screen-space anchor of the action frames drawn in screenState 2, placed beside the player by
	 * openNpcDialog.
	 */
	private int bubbleOffsetX, bubbleOffsetY;
	private byte actionStage; // 用于描述第几个对话的索引
	/**
	 * Static UI state: 0 walking, 1 pop-up menu, 2 opponent action list, 3 investigate box with a
	 * choice, 4 investigate message.
	 */
	private static byte screenState;
	/**
	 * True while a direction key is held. onKeyReleased clears it, and addSprite then discards
	 * collected hits.
	 */
	private boolean trackHits;
	/**
	 * Reset at the start of every render and set when the mover or a villager overlaps a sprite.
	 * tryMove refuses a step when it is set and hitList is empty.
	 */
	private boolean sawHit;
	/**
	 * Set by routeAround/routeVertical so the side-step they retry is limited to 2 pixels; tryMove
	 * clears it.
	 */
	private boolean blocked;

	/**
	 * Startup constructor that builds a fresh hero. When GameState2.turn is 5 it only creates a
	 * bare player sprite, matching load() and render(), which skip their map work for that turn.
	 */
	public MapScreen() {
		super(new LoadingScreen());
		if (GameState2.turn != 5) {
			this.hero = new PlayerStats(0);
			this.initPlayer();
			ChestTable.init();
		} else {
			this.hero = new PlayerStats(0);
			this.player = new HighlightBox(
					ImageCache2.createImage(this.playerSprites[0]), 0);
		}
	}

	/**
	 * Constructor used when a warp rebuilds the scene around the same hero. It resets the static
	 * screenState, and also the static mode unless the current stage value is 512.
	 */
	public MapScreen(PlayerStats ps) {
		super(new LoadingScreen());
		screenState = 0;
		this.hero = ps;
		if (this.hero.getParty().levelTable[GameState2.phase] != 512) {
			mode = 0;
		}
		this.hero.resetItemCache();
		// Stage 260 moves to 263 with pairValues 5, the last party member is removed and the
		// hero's HP is refilled, so updateStory's resume check sees 5 on the next tick.
		if (this.hero.getParty().levelTable[GameState2.phase] == 260) {
			this.hero.getParty().levelTable[GameState2.phase] = 263;
			this.hero.getParty().pairValues[GameState2.phase] = 5;
			this.hero.getParty().effectList().removeElementAt(this.hero.getParty().effectCount() - 1);
			this.hero.setHp(this.hero.getMaxHp());
		}
		// Turns the all-three-tiers value 520 back into 528 when the low three tier bits are not
		// all set, the reverse of the rule load() applies after a battle.
		if ((this.hero.getParty().tier & 7) != 7 && this.hero.getParty().levelTable[1] == 520) {
			this.hero.getParty().levelTable[1] = 528;
		}
	}

	/**
	 * Clears both caches, then rebuilds the player from the party record: healthMax is x,
	 * energyMax minus 30 is y (applyMove stores y + 30), and bonus is the facing. For example,
	 * energyMax 190 puts the sprite at y 160. lastX/lastY start at that spot.
	 */
	private void initPlayer() {
		ResourceCache.clear();
		ImageCache2.clearImages();
		this.player = new HighlightBox(
				ImageCache2.createImage(this.playerSprites[0]), 0);
		this.player.setPosX(this.hero.getParty().healthMax);
		this.player.setPosY(this.hero.getParty().energyMax - 30);
		this.player.setSequence(this.hero.getParty().bonus);
		this.player.computeBounds();
		this.lastX = this.player.getPosX();
		this.lastY = this.player.getPosY();
	}

	/**
	 * Drops every reference this scene holds, including the static camera, so nothing may render
	 * or tick through it afterwards; called by unload() and by the restart warp on map 28.
	 */
	private void release() {
		this.mapData = null;
		this.dialog = null;
		this.companion = null;
		this.ally = null;
		if (this.monsters != null) {
			for (int i = 0; i < this.monsters.length; i++) {
				this.monsters[i] = null;
			}
		}
		this.monsters = null;
		this.tileMap = null;
		this.warps = null;
		this.menuSprites = null;
		this.partSprites = null;
		this.playerSprites = null;
		this.hpSprites = null;
		this.mpSprites = null;
		this.toneSprites = null;
		this.frameImage = null;
		this.avatarImage = null;
		this.headImage = null;
		this.menuIcons = null;
		this.mapKey = null;
		this.cutscene = null;
		this.knockback = null;
		this.labelImage = null;
		this.tileImages = null;
		this.npcNames = null;
		this.tileFrames = null;
		this.animTable = null;
		this.player = null;
		this.companionImage = null;
		this.shadowImage = null;
		camera = null;
		if (this.hitList != null) {
			this.hitList.removeAllElements();
		}
		this.hitList = null;
		if (this.hudBars != null) {
			for (int i = this.hudBars.length - 1; i >= 0; i--) {
				this.hudBars[i] = null;
			}
		}
		this.hudBars = null;
		if (this.npcs != null) {
			for (int i = 0; i < this.npcs.length; i++) {
				this.npcs[i] = null;
			}
		}
		this.menuPanel = null;
	}

	/**
	 * Builds the scene in order. It settles the last battle or event from pendingAction, creates
	 * the map data and villagers, and picks the tile grid for MapData.currentMap. It then makes
	 * the camera, tile images, opponents, warp table and HUD. Any exception inside is swallowed by
	 * the catch.
	 */
	public final void load() {
		if (GameState2.turn != 5) {
			try {
				this.initPlayer();
				int stage = this.hero.getParty().levelTable[GameState2.phase];
				// Settlement runs only when levelTable[0] is above 107 and either GameState2.mode
				// is set or the stage is one of the listed values. GameState2.mode is cleared
				// first, so it runs once.
				if (this.hero.getParty().levelTable[0] > 107
						&& (GameState2.mode > 0 || stage == 517 || stage == 523
								|| stage == 524 || stage == 1026 || stage == 1539
								|| stage == 1281 || stage == 1283 || stage == 1285)) {
					GameState2.mode = 0;
					// Alive and fallen heroes settle differently. At 0 HP: stage 514 with code 3,
					// or code 64, revives the hero. Stage 517 with code 3, or stage 1026 with code
					// 10, ends the game after extra bookkeeping, and anything else ends it
					// directly.
					if (this.hero.getHp() > 0) {
						// A lastGain of at least 1 applies pendingAction and then clears both
						// markers, so a later load() does not apply the same result twice.
						if (this.hero.lastGain >= 1) {
							if (pendingAction != 0) {
								// Codes 4, 5 and 6 each set one tier bit once (1, 2, 4) and move
								// levelTable[1] to 528, or to 520 once all three bits are set. For
								// example, tier 3 plus code 6 gives tier 7 and 520.
								if (pendingAction == 4
										&& (this.hero.getParty().tier & 1) == 0) {
									this.hero.getParty().tier |= 1;
									this.hero.getParty().levelTable[1] = 528;
									this.hero.saveVersion++;
									if ((this.hero.getParty().tier & 7) == 7
											&& this.hero.getParty().levelTable[1] == 528) {
										this.hero.getParty().levelTable[1] = 520;
									}
								} else if (pendingAction == 5
										&& (this.hero.getParty().tier & 2) == 0) {
									this.hero.getParty().tier |= 2;
									this.hero.getParty().levelTable[1] = 528;
									this.hero.saveVersion++;
									if ((this.hero.getParty().tier & 7) == 7
											&& this.hero.getParty().levelTable[1] == 528) {
										this.hero.getParty().levelTable[1] = 520;
									}
								} else if (pendingAction == 6
										&& (this.hero.getParty().tier & 4) == 0) {
									this.hero.getParty().tier |= 4;
									this.hero.getParty().levelTable[1] = 528;
									this.hero.saveVersion++;
									if ((this.hero.getParty().tier & 7) == 7
											&& this.hero.getParty().levelTable[1] == 528) {
										this.hero.getParty().levelTable[1] = 520;
									}
								} else if (pendingAction == 64) {
									this.hero.getParty().pairValues[GameState2.phase] = 5;
								} else {
									if (pendingAction == 20) {
										pendingAction = 10;
									}
									// party.data starts as a one-byte array; otherwise it is grown
									// by one slot and the code goes in the last slot.
									if (this.hero.getParty().data == null) {
										this.hero.getParty().data = new byte[1];
										this.hero.getParty().data[0] = pendingAction;
									} else {
										this.hero.getParty().data = TextLayout.growBytes(
												this.hero.getParty().data, 1);
										this.hero.getParty().data[this.hero.getParty().data.length - 1] = pendingAction; /* 添加到尾部 */
									}
								}
							}
							this.hero.lastGain = 0;
							pendingAction = 0;
							this.hero.clampStats(0);
						} else if (pendingAction == 3
								&& this.hero.getParty().levelTable[GameState2.phase] == 514) {
							// Without a gain, code 3 on stage 514 restores the hero's HP.
							this.hero.restoreHp();
							this.hero.clampStats(1);
						} else {
							// Otherwise, when the party has members and all of them are at or
							// below 0 HP, the game ends. pairValues becomes 1 either way.
							if (this.hero.getParty().effectCount() != 0) {
								byte deadCount = 0;
								for (int i = 0; i < this.hero.getParty().effectCount(); i++) {
									if (this.hero.getParty().effectAt(i).getHp() <= 0) {
										deadCount++;
									}
								}
								if (deadCount == this.hero.getParty().effectCount()) {
									this.forceEnd = 1;
								} else {
									this.hero.clampStats(0);
								}
							}
							this.hero.getParty().pairValues[GameState2.phase] = 1;
						}
					} else if (pendingAction == 3
							&& this.hero.getParty().levelTable[GameState2.phase] == 514) {
						this.hero.clampStats(1);
						this.hero.restoreHp();
					} else if (pendingAction == 3
							&& this.hero.getParty().levelTable[GameState2.phase] == 517) {
						this.forceEnd = 1;
						this.hero.getParty().pairValues[GameState2.phase] = 0;
					} else if (pendingAction == 10
							&& this.hero.getParty().levelTable[GameState2.phase] == 1026) {
						this.hero.getParty().effectList().addElement(new Character(9, 0));
						this.forceEnd = 1;
					} else if (pendingAction == 64) {
						this.hero.getParty().pairValues[GameState2.phase] = 5;
						this.hero.getParty().levelTable[GameState2.phase] = 774;
						this.hero.clampStats(1);
						this.hero.restoreHp();
					} else {
						this.forceEnd = 1;
					}
				}
				this.mapData = new MapData();
				this.tileFrames = this.mapData.getTileIds();
				this.animTable = this.mapData.getFrameIds();
				// Villagers exist only below map 28. Their image ids cycle 0, 1, 2, 0, 1, and the
				// rate i + 120 is the id render gives them in collisions. Start positions are a
				// random offset plus 32 pixels on each axis.
				if (MapData.currentMap < 28) {
					if (MapData.currentMap == 1) {
						this.npcs = new Monster[3];
					} else {
						this.npcs = new Monster[5];
					}
					byte[] imageIds = { 0, 1, 2, 0, 1 };
					for (int i = 0; i < this.npcs.length; i++) {
						this.npcs[i] = new Monster(
								ImageCache2.createImage(new StringBuffer("/res/npc/")
										.append(imageIds[i]).toString()), 0);
						this.npcs[i].setRate(i + 120);
						this.npcs[i].setPosX(TextLayout.randomRange(0, 319) + 32);
						this.npcs[i].setPosY(TextLayout.randomRange(0, 319) + 32);
						// stuck = 1 keeps every villager in the first frame's bookkeeping;
						// render's first pass then decides which stay stuck.
						this.npcs[i].stuck = 1;
					}
				}
				// Bottom-left menu icon and its backing, drawn by render unless scrollMode is 2.
				this.companionImage = ImageCache2.createImage(this.playerSprites[1]);
				this.shadowImage = ImageCache2.createImage(this.partSprites[0]);
				// Each map number from 1 to 32 has its own tile-grid class; any other value leaves
				// tileMap null.
				int[][] a2;
				switch (MapData.currentMap) {
				case 1:
					VillageSceneData vs = new VillageSceneData();
					a2 = vs.tiles;
					break;
				case 2:
					IntroMusic im = new IntroMusic();
					a2 = im.tiles;
					break;
				case 3:
					MapTable mt = new MapTable();
					a2 = mt.tiles;
					break;
				case 4:
					GrasslandScene gs = new GrasslandScene();
					a2 = gs.tiles;
					break;
				case 5:
					SpriteFrameTable sf = new SpriteFrameTable();
					a2 = sf.tiles;
					break;
				case 6:
					StageMap sm = new StageMap();
					a2 = sm.tiles;
					break;
				case 7:
					SnowTheme st = new SnowTheme();
					a2 = st.tiles;
					break;
				case 8:
					CaoyuanTiles ct = new CaoyuanTiles();
					a2 = ct.tiles;
					break;
				case 9:
					LevelOneData l1 = new LevelOneData();
					a2 = l1.tiles;
					break;
				case 10:
					FieldMapData fm = new FieldMapData();
					a2 = fm.tiles;
					break;
				case 11:
					ShamoMusic sh = new ShamoMusic();
					a2 = sh.tiles;
					break;
				case 12:
					LevelTwoData l2 = new LevelTwoData();
					a2 = l2.tiles;
					break;
				case 13:
					MapData3 m3 = new MapData3();
					a2 = m3.tiles;
					break;
				case 14:
					GrasslandMap gm = new GrasslandMap();
					a2 = gm.tiles;
					break;
				case 15:
					MapTable2 m2 = new MapTable2();
					a2 = m2.tiles;
					break;
				case 16:
					SnowSceneData ss = new SnowSceneData();
					a2 = ss.tiles;
					break;
				case 17:
					SnowMusic sm2 = new SnowMusic();
					a2 = sm2.tiles;
					break;
				case 18:
					BossMapMusic bm = new BossMapMusic();
					a2 = bm.tiles;
					break;
				case 19:
					StageMusicTable smt = new StageMusicTable();
					a2 = smt.tiles;
					break;
				case 20:
					MapBossTiles mbt = new MapBossTiles();
					a2 = mbt.tiles;
					break;
				case 21:
					FrameTable ft = new FrameTable();
					a2 = ft.tiles;
					break;
				case 22:
					MapBossMusic mbm = new MapBossMusic();
					a2 = mbm.tiles;
					break;
				case 23:
					MapData2 md2 = new MapData2();
					a2 = md2.tiles;
					break;
				case 24:
					TileAttributeTable tat = new TileAttributeTable();
					a2 = tat.tiles;
					break;
				case 25:
					MusicData md = new MusicData();
					a2 = md.tiles;
					break;
				case 26:
					BossMapData bmd = new BossMapData();
					a2 = bmd.tiles;
					break;
				case 27:
					BossStageTable bst = new BossStageTable();
					a2 = bst.tiles;
					break;
				case 28:
					GrasslandSceneData gsd = new GrasslandSceneData();
					a2 = gsd.tiles;
					break;
				case 29:
					VillageScene vsc = new VillageScene();
					a2 = vsc.tiles;
					break;
				case 30:
					BattleMusic bmu = new BattleMusic();
					a2 = bmu.tiles;
					break;
				case 31:
					VillageScreen vsr = new VillageScreen();
					a2 = vsr.tiles;
					break;
				case 32:
					VillageMapData vmd = new VillageMapData();
					a2 = vmd.tiles;
					break;
				default:
					a2 = null;
					break;
				}
				this.tileMap = a2;

				// 加载地图资源
				camera = null;
				// The background image serves both as the camera layer and as the tile sheet. It
				// is split into 16x16 cells, and tile id n is tileImages[n - 1].
				Image worldLayer = ImageCache2.createImage(MapData.getBackgroundPath());
				camera = new MapView(worldLayer, this.tileMap);
				this.tileImages = TextLayout.split(worldLayer, 16, 16);
				// The camera first centres on the restored player position; onKeyPressed
				// re-centres it after each step.
				camera.centerOn(this.player.getPosX(), this.player.getPosY());
				// Opponents are built from the grid before the warps and HUD, and spawnMonsters
				// also erases story-finished objects from tileMap.
				this.spawnMonsters();
				this.hitList = new Vector(); // 碰撞列表
				this.warps = this.mapData.getLayout(); // 获取传送点数据
				this.buildHudBars();
				// Battle sub-mode by map: 3, 1 and 4 for the listed groups and 2 for all others.
				// BattleScene later receives it through getSubMode().
				switch (MapData.currentMap) {
				case 11:
				case 12:
				case 21:
				case 22:
					this.hero.setSubMode(3);
					break;
				case 16:
				case 17:
				case 27:
					this.hero.setSubMode(1);
					break;
				case 24:
				case 25:
				case 26:
					this.hero.setSubMode(4);
					break;
				default:
					this.hero.setSubMode(2);
					break;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Recreates the HUD bars from the current stats; called by load() and by tick() whenever
	 * GameState2.dirty is set, and clears that flag. Values are integer percentages: getItems()[0]
	 * at 30 of 60 HP gives 30 * 97 / 60 = 48 on bar 0.
	 */
	private void buildHudBars() {
		if (this.hudBars != null) {
			for (int i = 0; i < this.hudBars.length; i++) {
				this.hudBars[i] = null;
			}
			this.hudBars = null;
		}
		if (this.frameImage == null) {
			this.frameImage = ImageCache2.createImage("/res/part/fl");
		}
		if (this.hudBars == null) {
			this.hudBars = new ProgressBar[4];
		}
		if (this.headImage == null) {
			this.headImage = ImageCache2.createImage("/res/head/0");
		}
		for (int i = 0; i < 2; i++) {
			this.hudBars[i] = null;
		}
		this.avatarImage = null;
		// Bars 0 and 1 appear only when the party's first member exists and its focus is not 1;
		// that member's attack value picks the portrait path.
		if (!this.hero.getParty().effectList().isEmpty()
				&& this.hero.getParty().effectAt(0).getFocus() != 1) {
			this.avatarImage = ImageCache2.createImage(new StringBuffer("/res/head/")
					.append(this.hero.getParty().effectAt(0).getAttack()).toString());
			this.hudBars[0] = new ProgressBar(
					(this.headImage.getWidth() >> 1)
							+ this.avatarImage.getWidth() - 4, this.hudTop
							+ this.bodyGap, 0,
					this.hero.getItems()[0].getHp() * 97 / this.hero.getItems()[0].getMaxHp(),
					50, this.hpSprites, 0, 0);
			this.hudBars[1] = new ProgressBar(
					(this.headImage.getWidth() >> 1)
							+ this.avatarImage.getWidth() - 4, this.hudTop
							+ 12 + this.bodyGap, 0,
					this.hero.getItems()[0].getMp() * 100 / this.hero.getItems()[0].getMaxMp(),
					50, this.mpSprites, 2, 2);
		}
		// Bars 2 and 3 show the hero's HP percentage and totalGain unchanged (totalGain * 100 /
		// 100), so 45 stays 45.
		if (this.hudBars[2] == null) {
			System.out.println(new StringBuffer("hy").append(this.bodyGap).toString());
			this.hudBars[2] = new ProgressBar(this.headImage.getWidth()
					+ this.headGap, 0 + this.bodyGap, 0,
					this.hero.getHp() * 100 / this.hero.getMaxHp(), 66,
					this.hpSprites, 0, 0);
			this.hudBars[3] = new ProgressBar(this.headImage.getWidth()
					+ this.headGap, 12 + this.bodyGap, 0,
					this.hero.totalGain * 100 / 100, 66, this.toneSprites, 2, 2);
		}
		GameState2.dirty = false;
	}

	/**
	 * Two passes over the grid. The first counts object cells with codes 2..64 and erases those
	 * ruled out by story progress or party.data. The second builds a PlayerStats opponent for each
	 * remaining cell. An erasing case that returns leaves before the second pass, so monsters
	 * stays null for that map.
	 */
	private void spawnMonsters() {
		int length = this.tileMap.length;
		int length1 = this.tileMap[0].length;
		int count = 0;
		for (int row = 0; row < length; row++) {
			for (int col = 0; col < length1; col++) {
				int code;
				if ((code = MapData.extractByte(2, this.tileMap[row][col])) > 1
						&& code <= 64) {
					count++;
					switch (MapData.currentMap) {
					case 3:
						// Per-map story checks compare levelTable values; past the listed bounds,
						// the object byte of the cell is cleared.
						if (this.hero.getParty().levelTable[3] > 1026) {
							this.tileMap[row][col] &= ~0xff0000;
							return;
						}
						break;
					case 8:
						if (this.hero.getParty().levelTable[3] > 1025) {
							this.tileMap[row][col] &= ~0xff0000;
							return;
						}
						break;
					case 11:
						if (this.hero.getParty().levelTable[4] > 1282) {
							this.tileMap[row][col] &= ~0xff0000;
							return;
						}
						break;
					// Map 12 erases every such object and restarts the count.
					case 12:
						this.tileMap[row][col] &= ~0xff0000;
						count = 0;
						break;
					case 13:
						if (this.hero.getParty().levelTable[5] > 1540) {
							this.tileMap[row][col] &= ~0xff0000;
							return;
						}
						break;
					case 14:
						if (this.hero.getParty().levelTable[4] <= 1284
								&& this.hero.getParty().levelTable[4] >= 1282) {
							break;
						}
						this.tileMap[row][col] &= ~0xff0000;
						return;
					case 17:
						if (this.hero.getParty().levelTable[4] <= 1286
								&& this.hero.getParty().levelTable[4] >= 1284) {
							break;
						}
						this.tileMap[row][col] &= ~0xff0000;
						return;
					case 19:
						if (this.hero.getParty().levelTable[5] > 1537) {
							this.tileMap[row][col] &= ~0xff0000;
							return;
						}
						break;
					default:
						break;
					}
					// From map 2 on, codes that load() recorded in party.data are erased too.
					if (MapData.currentMap > 1 && this.hero.getParty().data != null) {
						for (int i = 0; i < this.hero.getParty().data.length; i++) {
							if (code == this.hero.getParty().data[i]) {
								this.tileMap[row][col] &= ~0xff0000;
								count = 0;
								break;
							}
						}
					}
				}
			}
		}
		if (count > 0) {
			int k = 0;
			this.monsters = new PlayerStats[count];
			// Cells are revisited in the same row-major order, so monsters[k] follows scan order.
			for (int row = 0; row < length; row++) {
				for (int col = 0; col < length1; col++) {
					if (MapData.extractByte(2, this.tileMap[row][col]) > 0
							&& MapData.extractByte(2, this.tileMap[row][col]) <= 64) {
						this.monsters[k] = new PlayerStats(1);
						int code = MapData.extractByte(2, this.tileMap[row][col]);
						// Once levelTable[1] is above 513, codes 15 and 64 build members 64 and
						// 65, while setIndex below keeps the original cell code for dialog
						// matching.
						if (this.hero.getParty().levelTable[1] > 513) {
							if (code == 15) {
								code = 64;
							} else if (code == 64) {
								code = 65;
							}
						}
						// Opponents sit one tile above their cell: column 5, row 3 gives map
						// position (80, 32).
						this.monsters[k].setMapX(col << 4);
						this.monsters[k].setMapY(row - 1 << 4);
						this.monsters[k].getParty().addEffect(code);
						// After the type bonus, the first member starts with limit 100 and 20 exp.
						this.monsters[k].getParty().effectAt(0).setLimit(100);
						PlayerStats.applyTypeBonus(this.monsters[k].getParty().effectAt(0));
						this.monsters[k].selectCharacter(0);
						this.monsters[k].setIndex(MapData.extractByte(2, this.tileMap[row][col]));
						this.monsters[k].getParty().effectAt(0).setExp(20);
						// Up to three extra members come from the base stats starting at
						// Character.spareA, stopping at the first zero; each gets 10 exp.
						for (int i = 0; i < 3
								&& this.monsters[k].getParty().effectAt(0)
										.getBaseStat(Character.spareA + i) != 0; i++) {
							this.monsters[k].getParty().addEffect(
									this.monsters[k].getParty().effectAt(0)
											.getBaseStat(Character.spareA + i));
							this.monsters[k].getParty().effectAt(i + 1).setExp(10);
						}
						// When extras exist, the first member is moved to the end. effectAt(count
						// - 1), used by leaderOf and the dialog code, is therefore the member
						// built from the cell code.
						if (this.monsters[k].getParty().effectList().size() > 1) {
							this.monsters[k].getParty().effectList()
									.addElement(this.monsters[k].getParty().effectAt(0));
							this.monsters[k].getParty().effectList().removeElementAt(0);
						}
						k++;
					}
				}
			}
		}
	}

	/**
	 * Draws one frame: the tiles and a depth-sorted sprite layer in the visible range, then the
	 * encounter or approach animation for modes 1 and 3, the pop-ups, the HUD and the map name.
	 * While building the layer, addSprite also records the overlaps that the next key press uses
	 * for collision.
	 */
	public final void render(Graphics g) {
		if (GameState2.turn != 5) {
			// Maps above 28 are drawn with an offset: the view is cleared to black and drawing is
			// translated, and the translation is undone after drawPopup.
			if (MapData.currentMap > 28) {
				g.setColor(0);
				g.fillRect(0, 0, camera.viewWidth, camera.viewHeight);
				g.translate(camera.offsetX, camera.offsetY);
			}
			// drawnGroups makes each map-1 marker group get added once per frame, even though
			// several cells carry its code.
			Vector layer = new Vector();
			Vector drawnGroups = new Vector();
			this.sawHit = false;
			// The layer holds SpriteView2 wrappers kept sorted by getSpriteId, so drawing in list
			// order paints higher ids on top.
			insertSorted(layer, new SpriteView2(this.player));
			if (MapData.currentMap < 28 && GameState2.turn != 5) {
				// On the first frame every villager is drawn; afterwards only those with stuck
				// set.
				for (int i = this.npcs.length - 1; i >= 0; i--) {
					if (this.npcPhase == 1 && this.npcs[i].stuck == 1) {
						insertSorted(layer, new SpriteView2(this.npcs[i]));
						this.npcs[i].setActive(false);
					} else if (this.npcPhase == 0) {
						insertSorted(layer, new SpriteView2(this.npcs[i]));
						this.npcs[i].setActive(false);
					}
				}
			}
			// From mode 2 on, the approach actor joins the layer.
			if (mode >= 2) {
				insertSorted(layer, new SpriteView2(this.knockback));
			}
			// The companion is spawned and drawn while lastItem still matches the current stage
			// value.
			int stage = this.hero.getParty().levelTable[GameState2.phase];
			if (this.lastItem == stage) {
				this.spawnCompanion();
				insertSorted(layer, new SpriteView2(this.companion));
			}
			// It is also drawn when levelTable[0] is 258..260 or 263, or when the player is
			// focused.
			if ((this.hero.getParty().levelTable[0] > 257 && this.hero.getParty().levelTable[0] <= 260
					|| this.hero.getParty().levelTable[0] == 263) && this.companion != null) {
				insertSorted(layer, new SpriteView2(this.companion));
			} else if (this.player.focused && this.companion != null) {
				insertSorted(layer, new SpriteView2(this.companion));
			}
			// Visible tile range: one column of margin on the left, extra columns and rows to the
			// right and below, clipped to the map. For cameraX 40 the start column is (40 >> 4) -
			// 1 = 1.
			int startCol;
			if ((startCol = (camera.cameraX >> 4) - 1) < 0) {
				startCol = 0;
			}
			int endCol;
			if ((endCol = startCol + camera.maxVisibleCols + 4) > camera.mapCols) {
				endCol = camera.mapCols;
			}
			int startRow;
			if ((startRow = camera.cameraY >> 4) < 0) {
				startRow = 0;
			}
			int endRow;
			if ((endRow = startRow + camera.maxVisibleRows + 3) > camera.mapRows) {
				endRow = camera.mapRows;
			}
			int innerStartCol;
			if ((innerStartCol = camera.cameraX >> 4) < 0) {
				innerStartCol = 0;
			}
			int innerEndCol;
			if ((innerEndCol = innerStartCol + camera.maxVisibleCols + 1) > camera.mapCols) {
				innerEndCol = camera.mapCols;
			}
			int innerStartRow;
			if ((innerStartRow = camera.cameraY >> 4) < 0) {
				innerStartRow = 0;
			}
			int innerEndRow;
			if ((innerEndRow = innerStartRow + camera.maxVisibleRows + 1) > camera.mapRows) {
				innerEndRow = camera.mapRows;
			}
			int waterStepped = 0;
			for (int row = startRow; row < endRow; row++) {
				for (int col = startCol; col < endCol; col++) {
					if (col >= innerStartCol || col < innerEndCol || row >= innerStartRow || row < innerEndRow) {
						// 低8位为地面图块，次8位为覆盖图块
						int base = this.tileMap[row][col] & 0xff;
						int over = this.tileMap[row][col] >>> 8 & 0xff;
						int animatable = 1;
						// Ground tiles 4, 134, 135, 149 and 150 share one frame sequence.
						// waterStepped lets the counter advance only once per frame, and reserved2
						// counting down from 4 moves to the next frame every fifth frame, wrapping
						// to 0 after the last.
						if (this.tileFrames != null) {
							switch (base) {
							case 4:
							case 134:
							case 135:
							case 149:
							case 150:
								base = this.tileFrames[camera.reserved1];
								// animatable = 0 stops the animTable switch below from
								// substituting a second time.
								animatable = 0;
								if (waterStepped != 1) {
									if (camera.reserved2-- <= 0) {
										if (camera.reserved1 < this.tileFrames.length - 1) {
											camera.reserved1++;
										} else {
											camera.reserved1 = 0;
										}
										camera.reserved2 = 4;
									}
									waterStepped = 1;
								}
								break;
							default:
								break;
							}
						}
						// Six more ground ids switch to column camera.reserved3 of their animTable
						// row.
						if (this.animTable != null && animatable != 0) {
							switch (base) {
							case 102:
								base = this.animTable[0][camera.reserved3];
								break;
							case 117:
								base = this.animTable[1][camera.reserved3];
								break;
							case 132:
								base = this.animTable[2][camera.reserved3];
								break;
							case 147:
								base = this.animTable[3][camera.reserved3];
								break;
							case 162:
								base = this.animTable[4][camera.reserved3];
								break;
							case 177:
								base = this.animTable[5][camera.reserved3];
								break;
							default:
								break;
							}
						}
						// Cells are 16 pixels, so col << 4 minus the camera offset gives the
						// screen x.
						int x = (col << 4) - camera.cameraX;
						int y = (row << 4) - camera.cameraY;
						g.drawImage(this.tileImages[base - 1], x, y, Graphics.TOP | Graphics.LEFT);
						// Overlay 0 means none; any other overlay is drawn over the ground with
						// the same 1-based indexing.
						if (over != 0) {
							g.drawImage(this.tileImages[over - 1], x, y, Graphics.TOP | Graphics.LEFT);
						}
					}
					// 第三字节为地图对象编号
					int obj;
					if ((obj = this.tileMap[row][col] >>> 16 & 0xff) != 0) {
						String key = String.valueOf(obj);
						// Each object code is cached once in ResourceCache under its decimal
						// string. Every cell with that code reuses the same sprite, repositioned
						// to the current cell before it enters the layer.
						switch (obj) {
						case 71:
						case 74:
						case 75:
						case 76:
						case 79:
						case 97:
						case 186: {
							if (!ResourceCache.contains(key)) {
								ResourceCache.put(key, new MapLayer(obj));
							}
							AnimatedSprite2 sprite = (MapLayer) ResourceCache.get(key);
							sprite.setTilePosition(col, row);
							sprite.setRate(obj);
							sprite.setKey(col, row);
							// During an encounter with the ambusher present, overlaps are tested
							// against the ambusher instead of the player.
							if (mode > 0) {
								if (this.ally != null) {
									this.addSprite(layer, this.ally, sprite, obj);
								} else {
									this.addSprite(layer, this.player, sprite, obj);
								}
							} else {
								this.addSprite(layer, this.player, sprite, obj);
							}
							break;
						}
						case 78:
						case 95:
						case 96:
						case 140:
						case 162:
						case 184: {
							// On map 29 these objects appear only while levelTable[1] is 527.
							if (MapData.currentMap == 29 && this.hero.getParty().levelTable[1] != 527) {
								break;
							}
							if (!ResourceCache.contains(key)) {
								ResourceCache.put(key, new AnimatedSprite(obj));
							}
							AnimatedSprite2 sprite = (AnimatedSprite) ResourceCache.get(key);
							sprite.setTilePosition(col, row);
							sprite.setRate(obj);
							sprite.setKey(col, row);
							if (mode > 0) {
								if (this.ally != null) {
									this.addSprite(layer, this.ally, sprite, obj);
								} else {
									this.addSprite(layer, this.player, sprite, obj);
								}
							} else {
								this.addSprite(layer, this.player, sprite, obj);
							}
							break;
						}
						case 101:
						case 102:
						case 103:
						case 104:
						case 105:
							if (GameState2.turn != 5) {
								if (!ResourceCache.contains(key)) {
									ResourceCache.put(key, new ChestSprite(obj,
											ImageCache2.createImage("/res/map/box/0")));
								}
								ChestSprite chest = (ChestSprite) ResourceCache.get(key);
								// Chests are placed one column right of their cell.
								chest.setTilePosition(col + 1, row);
								chest.setRate(obj);
								chest.setKey(col, row);
								// Bit 0x10 of the chest's entry, indexed by map - 1 and code -
								// 101, is set by openTreasure after opening.
								if ((ChestTable.chestFlags[MapData.currentMap - 1][obj - 101] & 0x10) == 16) {
									chest.setState(1); // 已打开
								}
								if (mode > 0) {
									if (this.ally != null) {
										this.addSprite(layer, this.ally, chest, obj);
									} else {
										this.addSprite(layer, this.player, chest, obj);
									}
								} else {
									this.addSprite(layer, this.player, chest, obj);
								}
							}
							break;
						case 143:
						case 167:
						case 170:
						case 173: {
							if (!ResourceCache.contains(key)) {
								ResourceCache.put(key, new MapLayer(obj));
							}
							MapLayer prop = (MapLayer) ResourceCache.get(key);
							prop.setTilePosition(col, row);
							prop.setRate(obj);
							if (mode > 0) {
								if (this.ally != null) {
									this.addSprite(layer, this.ally, prop, obj);
								} else {
									this.addSprite(layer, this.player, prop, obj);
								}
							} else {
								this.addSprite(layer, this.player, prop, obj);
							}
							break;
						}
						default:
							break;
						}
						// On map 1, codes 111..114 each add a fixed group of marker props, once
						// per frame.
						if (MapData.currentMap == 1 && obj >= 111 && obj <= 114) {
							switch (obj) {
							case 111:
								if (!drawnGroups.contains("111")) {
									drawnGroups.addElement("111");
									this.addMarkersA(layer);
								}
								break;
							case 112:
								if (!drawnGroups.contains("112")) {
									drawnGroups.addElement("112");
									this.addMarkersB(layer);
								}
								break;
							case 113:
								if (!drawnGroups.contains("113")) {
									drawnGroups.addElement("113");
									this.addMarkersC(layer);
								}
								break;
							case 114:
								if (!drawnGroups.contains("114")) {
									drawnGroups.addElement("114");
									this.addMarkersD(layer);
								}
								break;
							default:
								break;
							}
						}
						// Codes 3..64 other than 9 are opponents. On the listed maps, story
						// progress past the given levelTable value erases the cell, clears
						// monsters[0] and moves on to the next cell.
						if (obj > 2 && obj <= 64 && obj != 9) {
							switch (MapData.currentMap) {
							case 3:
								if (this.hero.getParty().levelTable[3] > 1027) {
									if (this.monsters != null) {
										this.monsters[0] = null;
									}
									this.tileMap[row][col] &= ~0xff0000;
									continue;
								}
								break;
							case 11:
								if (this.hero.getParty().levelTable[4] > 1282) {
									if (this.monsters != null) {
										this.monsters[0] = null;
									}
									this.tileMap[row][col] &= ~0xff0000;
									continue;
								}
								break;
							case 13:
								if (this.hero.getParty().levelTable[5] > 1540) {
									if (this.monsters != null) {
										this.monsters[0] = null;
									}
									this.tileMap[row][col] &= ~0xff0000;
									continue;
								}
								break;
							case 14:
								if (this.hero.getParty().levelTable[4] > 1284) {
									if (this.monsters != null) {
										this.monsters[0] = null;
									}
									this.tileMap[row][col] &= ~0xff0000;
									continue;
								}
								break;
							case 17:
								if (this.hero.getParty().levelTable[4] > 1286) {
									if (this.monsters != null) {
										this.monsters[0] = null;
									}
									this.tileMap[row][col] &= ~0xff0000;
									continue;
								}
								break;
							case 19:
								if (this.hero.getParty().levelTable[5] > 1537) {
									if (this.monsters != null) {
										this.monsters[0] = null;
									}
									this.tileMap[row][col] &= ~0xff0000;
									continue;
								}
								break;
							case 26:
								if (this.hero.getParty().levelTable[1] > 525) {
									if (this.monsters != null) {
										this.monsters[0] = null;
									}
									this.tileMap[row][col] &= ~0xff0000;
									continue;
								}
								break;
							default:
								break;
							}
							// The first sight of a code creates its sprite. Code 14 gets a
							// CollisionSprite with a fixed image once an opponent whose leader's
							// spareC stat is 14 is found; other codes get an NpcSprite.
							if (!ResourceCache.contains(key)) {
								String path = null;
								if (obj == 9 || obj == 14) {
									int idx = 0;
									while (idx < this.monsters.length) {
										if (this.monsters[idx].getParty()
												.effectAt(this.monsters[idx].getParty().effectCount() - 1)
												.getBaseStat(Character.spareC) != obj) {
											idx++;
											continue;
										}
										if (obj == 14) {
											path = "/res/fnpc/16";
										} else if (obj == 12 && MapData.currentMap == 14) {
											path = "/res/fnpc/13";
										} else {
											path = new StringBuffer("/res/fnpc/")
													.append(this.monsters[idx].getParty()
															.effectAt(this.monsters[idx].getParty().effectCount() - 1)
															.getBaseStat(Character.spareC)).toString();
										}
										break;
									}
									ResourceCache.put(key, new CollisionSprite(ImageCache2.createImage(path)));
								} else {
									ResourceCache.put(key, new NpcSprite(obj));
								}
							}
							// The listed codes are drawn and advanced as NpcSprite; the rest of
							// 3..64 go through the CollisionSprite branch.
							if (obj >= 3 && obj <= 8 || obj >= 10 && obj <= 12 || obj == 13
									|| obj >= 15 && obj <= 23 || obj == 64) {
								NpcSprite npc = (NpcSprite) ResourceCache.get(key);
								npc.setTilePosition(col, row);
								npc.setRate(obj);
								if (mode > 0) {
									if (this.ally != null) {
										this.addSprite(layer, this.ally, npc, obj);
									} else {
										this.addSprite(layer, this.player, npc, obj);
									}
								} else {
									this.addSprite(layer, this.player, npc, obj);
								}
								npc.advance2();
							} else {
								CollisionSprite sprite = (CollisionSprite) ResourceCache.get(key);
								sprite.setTilePosition(col, row);
								sprite.setRate(obj);
								if (mode > 0) {
									if (this.ally != null) {
										this.addSprite(layer, this.ally, sprite, obj);
									} else {
										this.addSprite(layer, this.player, sprite, obj);
									}
								} else {
									this.addSprite(layer, this.player, sprite, obj);
								}
							}
						}
						// Code 9 is an animated object that disappears once levelTable[3] is above
						// 1025.
						if (obj == 9) {
							if (this.hero.getParty().levelTable[3] > 1025) {
								this.tileMap[row][col] &= ~0xff0000;
								if (this.monsters != null) {
									this.monsters[0] = null;
								}
							} else {
								if (!ResourceCache.contains(key)) {
									ResourceCache.put(key, new AnimatedSprite(obj));
								}
								AnimatedSprite2 sprite = (AnimatedSprite) ResourceCache.get(key);
								sprite.setTilePosition(col, row);
								sprite.setRate(obj);
								sprite.setKey(col, row);
								if (mode > 0) {
									if (this.ally != null) {
										this.addSprite(layer, this.ally, sprite, obj);
									} else {
										this.addSprite(layer, this.player, sprite, obj);
									}
								} else {
									this.addSprite(layer, this.player, sprite, obj);
								}
							}
						}
					}
				}
			}
			// Sprites are drawn only after every cell has been visited, so depth order covers the
			// whole visible area; both lists are then emptied for the next frame.
			drawSorted(g, layer);
			layer.removeAllElements();
			drawnGroups.removeAllElements();
			camera.render(g);
			// After the first frame's drawing, each villager takes one movement step. Those that
			// did not move but have a delay become stuck and get either turnRate 1 (when
			// randomRange(0, 6) is below 4) or a random name. The rest are released and their
			// targets cleared.
			if (this.npcPhase == 0 && MapData.currentMap < 28) {
				this.npcPhase = 1;
				for (int i = this.npcs.length - 1; i >= 0; i--) {
					this.npcs[i].updateMovement(this.mapData, this.tileMap, camera);
					if (!this.npcs[i].moved && this.npcs[i].getDelay() > 0) {
						this.npcs[i].stuck = 1;
						if (TextLayout.randomRange(0, 6) < 4) {
							this.npcs[i].turnRate = 1;
						} else {
							Character ch = new Character(TextLayout.randomRange(0, 43) + 20, true);
							this.npcNames[i] = ch.getName();
						}
						this.npcs[i].setInterval(1);
						this.npcs[i].setDelay(1);
					} else {
						this.npcs[i].stuck = 0;
						this.npcs[i].getTargets().removeAllElements();
					}
				}
			}
			TextLayout.resetClip(g);
			// Mode 1 is a random encounter. The ambusher walks off while flashStep drives the
			// player's facing and the exclamation image. Once the ambusher has stopped, its
			// position and facing pass to a DoorActor, the ambusher is dropped and mode becomes 2.
			if (mode == 1) {
				if (this.fogImage == null) {
					this.fogImage = ImageCache2.createImage("/res/map/gan");
				}
				if (!this.reachedEnd) {
					this.moveAmbusher(); // 敌人移动
				}
				if (this.flashStep < 5) {
					this.flashStep++;
					this.player.setSequence((byte) 2);
				} else if (this.flashStep < 10) {
					this.flashStep++;
					this.player.setSequence((byte) 1);
				}
				if (this.flashStep < 15) {
					this.flashStep++;
					this.player.setSequence((byte) 3);
				} else if (this.flashStep < 20) {
					g.drawImage(this.fogImage, this.player.getPosX()
							+ this.flashDx - camera.cameraX, this.player.getPosY()
							- camera.cameraY, Graphics.BOTTOM | Graphics.LEFT);
					this.flashStep++;
				} else if (this.flashStep < 25) {
					g.drawImage(this.fogImage, this.player.getPosX()
							+ this.flashDx - camera.cameraX, this.player.getPosY()
							- camera.cameraY + this.flashDy, Graphics.BOTTOM
							| Graphics.LEFT);
					this.flashStep++;
					if (this.flashStep == 22) {
						ImageCache2.loadImages(this.doorSprites);
					}
				} else if (this.flashStep < 30) {
					g.drawImage(this.fogImage, this.player.getPosX()
							+ this.flashDx - camera.cameraX, this.player.getPosY()
							- camera.cameraY, Graphics.BOTTOM | Graphics.LEFT);
					if (this.reachedEnd) {
						mode = 2;
						if (this.knockback == null) {
							this.knockback = new DoorActor();
						}
						// The actor receives screen coordinates (map position minus camera), and
						// width2 carries cameraY.
						this.knockback.posX2 = this.ally.getPosX() - camera.cameraX;
						this.knockback.posY2 = this.ally.getPosY() - camera.cameraY;
						this.knockback.state = this.ally.getSequence();
						this.knockback.limitX = this.player.getPosX() - camera.cameraX;
						this.knockback.limitY = this.player.getPosY() - camera.cameraY;
						this.knockback.width2 = (short) camera.cameraY;
						this.ally = null;
						this.knockback.createSprite();
					}
				}
			} else if (mode == 3) {
				pendingAction = 0;
				switch (this.knockback.state) {
				case 0:
					this.player.setSequence((byte) 1);
					// State 0 first walks right until level with the player, then upward until
					// within closeRange.
					if (this.knockback.getSprite().getSequence() == 3) {
						this.knockback.getSprite().moveX(2);
						this.knockback.getSprite().advance();
						if (this.knockback.getSprite().getPosX() >= this.player.getPosX() - camera.cameraX) {
							this.knockback.getSprite().setSequence((byte) 0);
						}
						break;
					}
					if (this.knockback.getSprite().getPosY()
							- this.player.getPosY() + camera.cameraY >= this.closeRange) {
						this.knockback.getSprite().moveY(-2);
						this.knockback.getSprite().advance();
						break;
					}
					mode = 6;
					GameState2.mode = 1;
					engineModule.SceneManager.pushScene(new StoryScene(1,
							"\u4f60\u770b\u8d77\u6765\u5f88\u5f3a\u7684\u6837\u5b50\uff0c\u8981\u4e0d\u8981\u6765\u8bd5\u4e00\u4e0b\uff0c\u770b\u770b\u8c01\u66f4\u5f3a\u3002",
							this.hero, this.player));
					break;
				case 1:
					this.player.setSequence((byte) 0);
					if (this.knockback.getSprite().getSequence() == 2) {
						this.knockback.getSprite().moveX(-2);
						this.knockback.getSprite().advance();
						if (this.knockback.getSprite().getPosX() <= this.player.getPosX() - camera.cameraX) {
							this.knockback.getSprite().setSequence((byte) 1);
						}
						break;
					}
					if (this.player.getPosY() - camera.cameraY
							- this.knockback.getSprite().getPosY() >= this.closeRange + 4) {
						this.knockback.getSprite().moveY(2);
						this.knockback.getSprite().advance();
						break;
					}
					mode = 6;
					GameState2.mode = 1;
					engineModule.SceneManager.pushScene(new StoryScene(1,
							"   \u6211\u611f\u53d7\u5230\u4e86\u6218\u6597\u7684\u6c14\u606f\uff0c\u662f\u4f60\u5f15\u6765\u7684\u5417\uff1f",
							this.hero, this.player));
					break;
				case 2:
					this.player.setSequence((byte) 3);
					if (this.knockback.getSprite().getPosX()
							- this.player.getRight() + camera.cameraX >= this.closeRange - 20) {
						this.knockback.getSprite().moveX(-2);
						this.knockback.getSprite().advance();
						break;
					}
					mode = 6;
					GameState2.mode = 1;
					engineModule.SceneManager.pushScene(new StoryScene(1,
							"   \u6b7b\u6216\u751f\uff0c\u5c31\u7528\u4f60\u624b\u4e2d\u7684\u6b66\u5668\u6765\u4f5c\u56de\u7b54\u5427\u3002",
							this.hero, this.player));
					break;
				case 3:
					this.player.setSequence((byte) 2);
					if (this.player.getPosX() - camera.cameraX
							- this.knockback.getSprite().getRight() >= this.closeRange - 20) {
						this.knockback.getSprite().moveX(2);
						this.knockback.getSprite().advance();
						break;
					}
					mode = 6;
					GameState2.mode = 1;
					engineModule.SceneManager.pushScene(new StoryScene(1,
							"   \u95ea\u5f00\uff0c\u522b\u963b\u6321\u6211\u3002", this.hero, this.player));
					break;
				case 5:
					mode = 6;
					GameState2.mode = 1;
					engineModule.SceneManager.pushScene(new StoryScene(1,
							"   \u7a81\u7136\u906d\u9047\u654c\u88ad\uff01", this.hero, this.player));
					break;
				default:
					break;
				}
			}
			this.drawPopup(g);
			if (MapData.currentMap > 28) {
				g.translate(-camera.offsetX, -camera.offsetY);
			}
			// HUD slide. Normally scrollY returns to 0 in steps of 5. With scrollMode 1 it moves
			// toward -(hudTop + 25 + bodyGap), which is -51 with the defaults, and once below -45
			// it snaps to -51.
			if (this.scrollMode != 1) {
				if (this.scrollY < 0) {
					this.scrollY += 5;
				}
				if (this.scrollY > 0) {
					this.scrollY = 0;
				}
				this.drawHud(g);
			} else if (this.scrollMode == 1) {
				/* 动画效果 */
				if (this.scrollY > -this.hudTop - 25 - this.bodyGap) {
					this.scrollY -= 5;
				}
				if (this.scrollY < -this.hudTop - 25) {
					this.scrollY = -this.hudTop - 25 - this.bodyGap;
				}
				this.drawHud(g);
			}
			/* GUI */
			TextLayout.resetClip(g);
			// The bottom-left menu icon is hidden while scrollMode is 2.
			if (this.scrollMode != 2) {
				g.drawImage(this.shadowImage, this.menuX,
						this.menuY, Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(this.companionImage, this.menuX + this.shadowDx,
						this.menuY - this.shadowDy, Graphics.BOTTOM | Graphics.LEFT);
			}
		}
		if (GameState2.turn != 5) {
			if (this.labelImage == null) {
				this.labelImage = ImageCache2.createImage("/res/part/lable");
			}
			g.setColor(10227728);
			g.drawImage(this.labelImage, engineModule.GameCanvas.screenWidth - 1, 1, Graphics.TOP
					| Graphics.RIGHT);
			// Centres the map name in a 96-pixel label: (96 - chars * cjkCharWidth) >> 1, so 4
			// characters of 12 pixels give 24.
			byte txtLen = (byte) (96 - this.mapData.getMapName(1).length()
					* engineModule.GameCanvas.cjkCharWidth >> 1);
			TextLayout.drawOutlined(g, this.mapData.getMapName(1),
					engineModule.GameCanvas.screenWidth - txtLen, 3, Graphics.TOP | Graphics.RIGHT,
					16777215, 8464399);
		}
	}

	/**
	 * Draws the overlay for screenState 2, 3 or 4. In states 3 and 4 nothing else is drawn while
	 * drawAnimated returns true, that is, while the box is still sliding.
	 */
	private void drawPopup(Graphics graphics) {
		switch (screenState) {
		case 2:
			if (this.dialog != null) {
				this.dialog.drawFrames(graphics, this.bubbleOffsetX, this.bubbleOffsetY);
			}
			this.drawCursor(graphics, this.bubbleX, this.bubbleY);
			return;
		case 3:
			if (this.dialogBox.drawAnimated(graphics, this.boxHeight, 16)) {
				return;
			}
			// Two options. The selected one gets the highlighted backing and becomes the cursor
			// target, itemWidth / 2 into its slot.
			for (int i = 0; i < 2; i++) {
				if (this.dialogSelect == i) {
					this.bubbleX = (short) (this.dialogBox.left + (this.itemWidth >> 1)
							+ (this.dialogBox.width - this.itemWidth) * i);
					this.bubbleY = (short) (this.dialogBox.slideY + this.boxHeight + 8);
					this.menuPanel.drawPair(graphics, ImageCache2.getImage(this.partSprites[1]),
							ImageCache2.getImage(this.menuIcons[i]),
							this.dialogBox.left + 4 + (this.itemWidth + 2) * 3 * i,
							this.dialogBox.slideY + this.boxHeight - 5);
				} else {
					this.menuPanel.drawPair(graphics, ImageCache2.getImage(this.partSprites[0]),
							ImageCache2.getImage(this.menuIcons[i]),
							this.dialogBox.left + 4 + (this.dialogBox.width - this.itemWidth) * i,
							this.dialogBox.slideY + this.boxHeight - 5);
				}
			}
			// The prompt text gets three lines inside the box.
			TextLayout.drawPagedText(graphics, this.margin + 20, this.dialogBox.slideY + 16,
					this.dialogBox.width - 20, (engineModule.GameCanvas.fontHeight + 1) * 3,
					this.dialogText, 8464399);
			this.drawCursor(graphics, this.bubbleX, this.bubbleY);
			return;
		case 4:
			if (this.dialogBox.drawAnimated(graphics, this.boxHeight, 16)) {
				return;
			}
			graphics.setColor(8464399);
			TextLayout.drawPagedText(graphics, this.margin + 20, this.dialogBox.slideY + 16,
					this.dialogBox.width - 20, (engineModule.GameCanvas.fontHeight + 1) * 3,
					this.dialogText, 8464399);
			break;
		default:
			break;
		}
	}

	/**
	 * Paints the bars with scrollY added to their y, so the whole HUD slides together; the head
	 * image and frame go last, over the bars.
	 */
	private void drawHud(Graphics g) {
		TextLayout.resetClip(g);
		if (this.avatarImage != null) {
			g.drawImage(this.avatarImage, (this.headImage.getWidth() >> 1) - 4,
					this.hudTop + this.scrollY + this.bodyGap, 0);
			this.hudBars[0].setOriginY(this.hudTop + this.scrollY + this.bodyGap);
			this.hudBars[0].paint(g);
			this.hudBars[1].setOriginY(this.hudTop + 12 + this.scrollY + this.bodyGap);
			this.hudBars[1].paint(g);
		}
		this.hudBars[2].setOriginY(this.scrollY + this.bodyGap);
		this.hudBars[2].paint(g);
		this.hudBars[3].setOriginY(12 + this.scrollY + this.bodyGap);
		this.hudBars[3].paint(g);
		TextLayout.resetClip(g);
		g.drawImage(this.headImage, this.headGap, this.scrollY + this.bodyGap, 0);
		g.drawImage(this.frameImage, 0, this.scrollY, 0);
	}

	/**
	 * Pop-up menu for screenState 1. Items stack upward from menuY and rise 14 pixels per frame
	 * until item i sits rowHeight * (last - i) above it, so item 0 ends 28 * 7 = 196 pixels up.
	 * The selected item gets the highlighted backing and sets the cursor target.
	 */
	public final void drawMenu(Graphics graphics) {
		switch (screenState) {
		case 1: {
			int last = this.menuSprites.length - 1;
			for (int i = 0; i <= last; i++) {
				if (i == this.menuIndex) {
					graphics.drawImage(ImageCache2.getImage(this.partSprites[1]), this.menuX,
							this.menuY - this.bounceOffsets[i], Graphics.BOTTOM | Graphics.LEFT);
					this.bubbleX = this.menuX + this.colOffset;
					this.bubbleY = this.menuY - this.bounceOffsets[i] - this.rowHeight + 10;
				} else {
					graphics.drawImage(ImageCache2.getImage(this.partSprites[0]), this.menuX,
							this.menuY - this.bounceOffsets[i], Graphics.BOTTOM | Graphics.LEFT);
				}
				graphics.drawImage(ImageCache2.getImage(this.menuSprites[i]), this.menuX + this.shadowDx,
						this.menuY - this.shadowDy - this.bounceOffsets[i], Graphics.BOTTOM | Graphics.LEFT);
				if (this.bounceOffsets[i] < this.rowHeight * (last - i)) {
					this.bounceOffsets[i] += 14;
				}
			}
			this.drawCursor(graphics, this.bubbleX, this.bubbleY);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Moves the cursor one easing step toward (x, y) through TextLayout.approach, then draws it;
	 * the stored position carries over between frames.
	 */
	private void drawCursor(Graphics g, int x, int y) {
		this.cursorX = (short) TextLayout.approach(x, this.cursorX);
		this.cursorY = (short) TextLayout.approach(y, this.cursorY);
		g.drawImage(ImageCache2.getImage(this.partSprites[2]), this.cursorX, this.cursorY,
				Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * For each recorded overlap, shrinks the mover's step (its delay) one pixel at a time while
	 * the outline shifted by that step still meets the sprite. At 0 the contact goes into
	 * contactId and mapKey, the mover stops, and pushNpc turns a villager toward it. For example,
	 * a step of 4 that overlaps at 4 and 3 but not at 2 leaves a 2-pixel move.
	 */
	private void resolveContacts(HighlightBox f) {
		this.contactId = 0;
		this.mapKey = null;
		Enumeration enumeration = this.hitList.elements();
		while (enumeration.hasMoreElements()) {
			SpriteView2 cc = (SpriteView2) enumeration.nextElement();
			byte size = (byte) f.getDelay();
			// Each case shifts the outline in the mover's direction (0 up, 1 down, 2 left, 3
			// right), and pushNpc gets the opposite direction.
			switch (f.getSequence()) { //移动方向
			case 0: {
				int o = 0;
				while (o < f.getInterval()) {
					if (!TextLayout.rectsIntersect(cc.getParts()[0], cc.getParts()[1], cc.getParts()[2], cc.getParts()[3],
							f.getOutline()[0], f.getOutline()[1] - size, f.getOutline()[2],
							f.getOutline()[3] - size) || --size != 0) {
						o++;
						continue;
					}
					this.contactId = cc.getFlag();
					this.mapKey = cc.getName();
					stop(f);
					f.setDelay(size);
					this.pushNpc(1);
					break;
				}
				f.setDelay(size);
				break;
			}
			case 1:
				while (TextLayout.rectsIntersect(cc.getParts()[0], cc.getParts()[1], cc.getParts()[2], cc.getParts()[3],
						f.getOutline()[0], f.getOutline()[1] + size, f.getOutline()[2],
						f.getOutline()[3] + size)) {
					if (--size != 0) {
						continue;
					}
					this.contactId = cc.getFlag();
					this.mapKey = cc.getName();
					stop(f);
					f.setDelay(size);
					this.pushNpc(0);
					break;
				}
				f.setDelay(size);
				break;
			case 2:
				while (TextLayout.rectsIntersect(cc.getParts()[0], cc.getParts()[1], cc.getParts()[2], cc.getParts()[3],
						f.getOutline()[0] - size, f.getOutline()[1], f.getOutline()[2] - size,
						f.getOutline()[3])) {
					if (--size != 0) {
						continue;
					}
					this.contactId = cc.getFlag();
					this.mapKey = cc.getName();
					stop(f);
					f.setDelay(size);
					this.pushNpc(3);
					break;
				}
				f.setDelay(size);
				break;
			case 3:
				while (TextLayout.rectsIntersect(cc.getParts()[0], cc.getParts()[1], cc.getParts()[2], cc.getParts()[3],
						f.getOutline()[0] + size, f.getOutline()[1], f.getOutline()[2] + size,
						f.getOutline()[3])) {
					if (--size != 0) {
						continue;
					}
					this.contactId = cc.getFlag();
					this.mapKey = cc.getName();
					stop(f);
					f.setDelay(size);
					this.pushNpc(2);
					break;
				}
				f.setDelay(size);
				break;
			default:
				break;
			}
			// Stops at the first sprite that shortened the step.
			if (size != (byte) f.getInterval()) {
				break;
			}
		}
		// The list is emptied on every call, so the next render must refill it.
		this.hitList.removeAllElements();
	}

	/**
	 * Only villagers (ids 120..124) react. On the first contact since the player last moved, a
	 * villager moving along the same axis but opposite to the player is shifted 2 pixels along
	 * that axis. It is then paused, stopped and turned to the given direction.
	 */
	private void pushNpc(int direction) {
		if (this.contactId >= 120 && this.contactId <= 124) {
			System.out.println(this.player.getDelay());
			if (this.moveLock == 0) {
				this.moveLock++;
				if (this.npcs[this.contactId - 120].getSequence() == 0 && this.player.getSequence() == 1
						|| this.npcs[this.contactId - 120].getSequence() == 1 && this.player.getSequence() == 0) {
					switch (this.npcs[this.contactId - 120].getSequence()) {
					case 0:
						this.npcs[this.contactId - 120].setPosY(this.npcs[this.contactId - 120].getPosY() + 2);
						break;
					case 1:
						this.npcs[this.contactId - 120].setPosY(this.npcs[this.contactId - 120].getPosY() - 2);
						break;
					default:
						break;
					}
					this.npcs[this.contactId - 120].computeBounds();
				} else if (this.npcs[this.contactId - 120].getSequence() == 2 && this.player.getSequence() == 3
						|| this.npcs[this.contactId - 120].getSequence() == 3 && this.player.getSequence() == 2) {
					switch (this.npcs[this.contactId - 120].getSequence()) {
					case 2:
						this.npcs[this.contactId - 120].setPosX(this.npcs[this.contactId - 120].getPosX() + 2);
						break;
					case 3:
						this.npcs[this.contactId - 120].setPosX(this.npcs[this.contactId - 120].getPosX() - 2);
						break;
					default:
						break;
					}
				}
				this.npcs[this.contactId - 120].computeBounds();
			}
			this.npcs[this.contactId - 120].setPaused(true);
			stop(this.npcs[this.contactId - 120]);
			this.npcs[this.contactId - 120].setSequence((byte) direction);
		}
	}

	// 按深度排序插入
	private static void insertSorted(Vector v, SpriteView2 sp) {
		// Inserts before the first element whose id is at least the new one, so among equal ids
		// the newest comes first: ids [3, 5, 9] plus 5 give [3, 5 (new), 5, 9].
		int index = 0;
		boolean found = false;
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			if (sp.getSpriteId() <= ((SpriteView2) e.nextElement()).getSpriteId()) {
				found = true;
				break;
			}
			index++;
		}
		if (found) {
			v.insertElementAt(sp, index); //插入
			return;
		}
		v.addElement(sp); //追加
	}

	/**
	 * Draws in list order, so larger sprite ids end up on top.
	 */
	private static void drawSorted(Graphics g, Vector v) {
		Enumeration enumeration = v.elements();
		while (enumeration.hasMoreElements()) {
			((SpriteView2) enumeration.nextElement()).draw(g, camera.cameraX, camera.cameraY);
		}
	}

	/**
	 * Queues the sprite for drawing and records collisions. An overlap with the mover marks sawHit
	 * and, while a key is held, adds the entry to hitList; codes 75 and 95 never collide.
	 * Villagers overlapping the sprite or the player are activated and keep it as a target when
	 * their orientation is 1. A villager touching the player is also added to hitList.
	 */
	private void addSprite(Vector vector, AnimatedSprite2 mover, AnimatedSprite2 sprite, int id) {
		SpriteView2 cc = new SpriteView2(sprite);
		insertSorted(vector, cc);
		if (id != 75 && id != 95 && TextLayout.rectsIntersect(((HighlightBox) mover).getBounds(), sprite.getBounds())) {
			this.sawHit = true;
			if (this.trackHits) {
				this.hitList.addElement(cc);
			}
		}
		// Without a held key the list is emptied on every call, so hits do not pile up between
		// presses.
		if (!this.trackHits) {
			this.hitList.removeAllElements();
		}
		if (MapData.currentMap < 28 && GameState2.turn != 5) {
			for (int j = this.npcs.length - 1; j >= 0; j--) {
				if (this.npcPhase != 1 || this.npcs[j].stuck != 0) {
					if (id != 75 && id != 95 && TextLayout.rectsIntersect(this.npcs[j].getBounds(), sprite.getBounds())) {
						this.npcs[j].setActive(true);
						if (this.npcs[j].getOrientation() == 1) {
							this.npcs[j].getTargets().addElement(cc);
						} else {
							this.npcs[j].getTargets().removeAllElements();
						}
					}
					if (id != 75 && id != 95 && TextLayout.rectsIntersect(this.npcs[j].getBounds(), this.player.getBounds())) {
						this.npcs[j].setActive(true);
						this.sawHit = true;
						this.npcs[j].setRate(j + 120);
						this.hitList.addElement(new SpriteView2(this.npcs[j]));
						if (this.npcs[j].getOrientation() == 1) {
							this.npcs[j].getTargets().addElement(new SpriteView2(this.player));
						} else {
							this.npcs[j].getTargets().removeAllElements();
						}
					}
				}
			}
		}
	}

	/**
	 * Works out how far the mover may go this step. It probes the tile line just past its leading
	 * edge, one pixel further each time, up to its interval (or 2 when blocked), and stores the
	 * last passable distance through setDelay. For example, a top edge at y 33 checks row 2 for
	 * one pixel, then row 1 for two; if row 1 is blocked the step is 1. A zero step tries a
	 * side-step unless dirSearch is set.
	 */
	private void moveWithCollision(HighlightBox f) {
		byte move = 0;
		byte pass = 1;
		byte l;
		if (this.blocked) {
			l = 2;
		} else {
			l = (byte) f.getInterval();
		}
		switch (f.getSequence()) {
		case 0: {
			// computeBounds() returns x, y and the two extents added to them to get the far edges;
			// each probe recomputes it.
			int newCheckY = f.computeBounds()[1] - 1 >> 4;
			int curX = f.computeBounds()[0] >> 4;
			int rightX = f.computeBounds()[0] + f.computeBounds()[2] >> 4;
			if (newCheckY < 0) {
				newCheckY = 0;
			}
			for (int i = 0; i < l && this.canPass(newCheckY, curX, rightX); i++) {
				move = pass;
				if (++pass == l + 1) {
					break;
				}
				newCheckY = f.computeBounds()[1] - pass >> 4;
			}
			f.setDelay(move);
			if (f.getDelay() == 0 && this.dirSearch == 0) {
				this.routeAround(newCheckY, curX, rightX, f);
				return;
			}
			break;
		}
		case 1: {
			int newCheckY = f.computeBounds()[1] + f.computeBounds()[3] + 1 >> 4;
			int curX = f.computeBounds()[0] >> 4;
			int rightX = f.computeBounds()[0] + f.computeBounds()[2] >> 4;
			// Probes are clamped to the last row or column, so they stay inside the grid.
			if (newCheckY > (camera.mapHeight >> 4) - 1) {
				newCheckY = (camera.mapHeight >> 4) - 1;
			}
			for (int i = 0; i < l; i++) {
				if (this.canPass(newCheckY, curX, rightX)) {
					move = pass;
					if (++pass == l + 1) {
						break;
					}
					newCheckY = f.computeBounds()[1] + f.computeBounds()[3] + pass >> 4;
				}
			}
			f.setDelay(move);
			if (f.getDelay() == 0 && this.dirSearch == 0) {
				this.routeAround(newCheckY, curX, rightX, f);
				return;
			}
			break;
		}
		case 2: {
			int newCheckX = f.computeBounds()[0] - 1 >> 4;
			int bottomY = f.computeBounds()[1] + f.computeBounds()[3] >> 4;
			int topY = f.computeBounds()[1] >> 4;
			if (newCheckX < 0) {
				newCheckX = 0;
			}
			for (int i = 0; i < l; i++) {
				if (this.canPassY(bottomY, topY, newCheckX)) {
					move = pass;
					if (++pass == l + 1) {
						break;
					}
					newCheckX = f.computeBounds()[0] - pass >> 4;
				}
			}
			f.setDelay(move);
			if (f.getDelay() == 0 && this.dirSearch == 0) {
				this.routeVertical(bottomY, topY, newCheckX, f);
				return;
			}
			break;
		}
		case 3: {
			int newCheckX = f.computeBounds()[0] + f.computeBounds()[2] + 1 >> 4;
			int bottomY = f.computeBounds()[1] + f.computeBounds()[3] >> 4;
			int topY = f.computeBounds()[1] >> 4;
			if (newCheckX > (camera.mapWidth >> 4) - 1) {
				newCheckX = (camera.mapWidth >> 4) - 1;
			}
			for (int i = 0; i < l; i++) {
				if (this.canPassY(bottomY, topY, newCheckX)) {
					move = pass;
					if (++pass == l + 1) {
						break;
					}
					newCheckX = f.computeBounds()[0] + f.computeBounds()[2] + pass >> 4;
				}
			}
			f.setDelay(move);
			if (f.getDelay() == 0 && this.dirSearch == 0) {
				this.routeVertical(bottomY, topY, newCheckX, f);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Ends walking: orientation 0 and frame 0.
	 */
	private static void stop(HighlightBox f) {
		f.setOrientation((byte) 0);
		f.setFrame(0);
	}

	/**
	 * Side-step when blocked vertically. Byte 3 of the blocking cell, first under the left column
	 * and then the right, goes through f.getPhase: 0 turns the mover left, 1 right, and blocked
	 * limits the retry to 2 pixels. applyMove then uses the new facing, so the mover slides
	 * sideways. With no hint the mover stops.
	 */
	private void routeAround(int row, int curX, int rightX, HighlightBox f) {
		int b = MapData.extractByte(3, this.tileMap[row][curX]);
		if (b > 0) {
			b = f.getPhase(b);
			if (b == 0) {
				this.blocked = true;
				f.setSequence((byte) 2);
				this.moveWithCollision(f);
				camera.centerOn(this.player.getPosX(), this.player.getPosY());
			} else if (b == 1) {
				this.blocked = true;
				f.setSequence((byte) 3);
				this.moveWithCollision(f);
				camera.centerOn(this.player.getPosX(), this.player.getPosY());
			}
			return;
		}
		b = MapData.extractByte(3, this.tileMap[row][rightX]);
		if (b > 0) {
			b = f.getPhase(b);
			if (b == 0) {
				this.blocked = true;
				f.setSequence((byte) 2);
				this.moveWithCollision(f);
				camera.centerOn(this.player.getPosX(), this.player.getPosY());
			} else if (b == 1) {
				this.blocked = true;
				f.setSequence((byte) 3);
				this.moveWithCollision(f);
				camera.centerOn(this.player.getPosX(), this.player.getPosY());
			}
			return;
		}
		stop(f);
	}

	/**
	 * Tests whether the row cells under the mover's left and right columns can be entered, with
	 * indices clamped to the grid. A cell is blocked when its overlay is in mapData set 2. A
	 * single cell passes when its overlay is in set 3 or its ground in set 1; two different cells
	 * need both overlays in set 3 or both grounds in set 1.
	 */
	private boolean canPass(int row, int leftX, int rightX) {
		if (row > this.tileMap.length - 1) {
			row = this.tileMap.length - 1;
		}
		if (leftX > this.tileMap[0].length - 1) {
			leftX = this.tileMap[0].length - 1;
		}
		if (rightX > this.tileMap[0].length - 1) {
			rightX = this.tileMap[0].length - 1;
		}
		if (this.tileMap[row][leftX] == this.tileMap[row][rightX]) {
			// 同一块
			if (this.mapData.containsTile(MapData.extractByte(1, this.tileMap[row][leftX]), 2)) {
				return false;
			}
			if (!this.mapData.containsTile(MapData.extractByte(1, this.tileMap[row][leftX]), 3)
					&& !this.mapData.containsTile(MapData.extractByte(0, this.tileMap[row][leftX]), 1)) {
				return false;
			}
		} else {
			// 不同块
			if (this.mapData.containsTile(MapData.extractByte(1, this.tileMap[row][leftX]), 2)
					|| this.mapData.containsTile(MapData.extractByte(1, this.tileMap[row][rightX]), 2)) {
				return false;
			}
			if ((!this.mapData.containsTile(MapData.extractByte(1, this.tileMap[row][leftX]), 3)
					|| !this.mapData.containsTile(MapData.extractByte(1, this.tileMap[row][rightX]), 3))
					&& (!this.mapData.containsTile(MapData.extractByte(0, this.tileMap[row][leftX]), 1)
							|| !this.mapData.containsTile(MapData.extractByte(0, this.tileMap[row][rightX]), 1))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Side-step when blocked horizontally. It checks byte 3 of the probe column at the bottom row,
	 * then the top row: 0 turns the mover up, 1 down, and otherwise it stops.
	 */
	private void routeVertical(int newCheckY, int mZ, int newCheckX, HighlightBox f) {
		int b = MapData.extractByte(3, this.tileMap[newCheckY][newCheckX]);
		if (b > 0) {
			b = f.getPhase(b);
			if (b == 0) {
				this.blocked = true;
				f.setSequence((byte) 0);
				this.moveWithCollision(f);
				camera.centerOn(this.player.getPosX(), this.player.getPosY());
			} else if (b == 1) {
				this.blocked = true;
				f.setSequence((byte) 1);
				this.moveWithCollision(f);
				camera.centerOn(this.player.getPosX(), this.player.getPosY());
			}
			return;
		}
		b = MapData.extractByte(3, this.tileMap[mZ][newCheckX]);
		if (b > 0) {
			b = f.getPhase(b);
			if (b == 0) {
				this.blocked = true;
				f.setSequence((byte) 0);
				this.moveWithCollision(f);
				camera.centerOn(this.player.getPosX(), this.player.getPosY());
			} else if (b == 1) {
				this.blocked = true;
				f.setSequence((byte) 1);
				this.moveWithCollision(f);
				camera.centerOn(this.player.getPosX(), this.player.getPosY());
			}
			return;
		}
		stop(f);
	}

	/**
	 * Column counterpart of canPass: tests the cells at the bottom and top rows of one column with
	 * the same overlay and ground rules.
	 */
	private boolean canPassY(int newCheckY, int k1, int newCheckX) {
		if (newCheckY > this.tileMap.length - 1) {
			newCheckY = this.tileMap.length - 1;
		}
		if (newCheckX > this.tileMap[0].length - 1) {
			newCheckX = this.tileMap[0].length - 1;
		}
		if (k1 > this.tileMap.length - 1) {
			k1 = this.tileMap.length - 1;
		}
		if (this.tileMap[newCheckY][newCheckX] == this.tileMap[k1][newCheckX]) {
			// 同一块
			if (this.mapData.containsTile(MapData.extractByte(1, this.tileMap[newCheckY][newCheckX]), 2)) {
				return false;
			}
			if (!this.mapData.containsTile(MapData.extractByte(1, this.tileMap[newCheckY][newCheckX]), 3)
					&& !this.mapData.containsTile(MapData.extractByte(0, this.tileMap[newCheckY][newCheckX]), 1)) {
				return false;
			}
		} else {
			// 不同块
			if (this.mapData.containsTile(MapData.extractByte(1, this.tileMap[newCheckY][newCheckX]), 2)
					|| this.mapData.containsTile(MapData.extractByte(1, this.tileMap[k1][newCheckX]), 2)) {
				return false;
			}
			if ((!this.mapData.containsTile(MapData.extractByte(1, this.tileMap[newCheckY][newCheckX]), 3)
					|| !this.mapData.containsTile(MapData.extractByte(1, this.tileMap[k1][newCheckX]), 3))
					&& (!this.mapData.containsTile(MapData.extractByte(0, this.tileMap[newCheckY][newCheckX]), 1)
							|| !this.mapData.containsTile(MapData.extractByte(0, this.tileMap[k1][newCheckX]), 1))) {
				return false;
			}
		}
		return true;
	}

	// 传送点测试
	private boolean checkWarps() {
		// Probes the tile just ahead: 1 pixel above the top edge when facing up (14 on map 28), 15
		// below the top when facing down, 15 right of the left edge when facing right, and the
		// left edge itself when facing left. Maps 24..26 use -8 and 16 instead.
		int ar = this.warps.length;
		int j1 = 0;
		int k1 = 0;
		switch (this.player.getSequence()) {
		case 0:
			if (MapData.currentMap == 28) {
				j1 = -14;
				break;
			}
			j1 = -1;
			break;
		case 1:
			j1 = 15;
			break;
		case 3:
			k1 = 15;
			break;
		default:
			break;
		}
		if (MapData.currentMap >= 24 && MapData.currentMap <= 26 || MapData.currentMap == 25) {
			switch (this.player.getSequence()) {
			case 0:
				j1 = -8;
				break;
			case 1:
				j1 = 16;
				break;
			default:
				break;
			}
		}
		// Scanning stops at the first row whose column is more than one right of the player's, so
		// the rows must be sorted by column.
		for (int i = 0; i < ar && this.player.getLeft() >> 4 >= this.warps[i][0] - 1; i++) {
			// On a warp that the party's rank is too low for (except on map 29), the player goes
			// back to the last free spot and sees a message chosen by rank. The speaker depends on
			// whether levelTable[0] is below 265.
			if (this.player.getLeft() + k1 >> 4 == this.warps[i][0]
					&& this.player.getTop() + j1 >> 4 == this.warps[i][1]
					&& MapData.currentMap != 29
					&& this.hero.getParty().rank < this.warps[i][5]) {
				this.player.setPosX(this.lastX);
				this.player.setPosY(this.lastY);
				String s2 = null;
				switch (this.hero.getParty().rank) {
				case 1:
					if (this.hero.getParty().levelTable[0] < 265) {
						s2 = "\u5c31\u4f60\u90a3\u6837\u8fd8\u4e71\u8dd1\uff0c\u5feb\u53bb\u6293\u4e2a\u7cbe\u7075\u56de\u53bb\u5411\u9a6c\u7f57\u59ae\u6c47\u62a5\u5427\u3002";
						break;
					}
					s2 = "\u6211\u8fd8\u662f\u4e0d\u8981\u4e71\u8dd1\u4e86\uff0c\u5feb\u53bb\u6293\u4e2a\u7cbe\u7075\u56de\u53bb\u5411\u9a6c\u7f57\u59ae\u6c47\u62a5\u5427\u3002";
					break;
				case 2:
					s2 = "\u6211\u4eec\u73b0\u5728\u5e94\u8be5\u53bb\u6311\u6218\u706b\u4e4b\u5973\u738b\uff0c\u5176\u4ed6\u7684\u4e8b\u60c5\u4e4b\u540e\u518d\u8bf4\u5427\u3002";
					break;
				case 3:
					s2 = "\u4f60\u662f\u4e0d\u662f\u8ff7\u8def\u4e86\uff1f\u641e\u4e0d\u6e05\u695a\u65b9\u5411\u7684\u8bdd\u5c31\u770b\u770b\u4efb\u52a1\u63d0\u793a\u5427\u3002";
					break;
				case 4:
					s2 = "\u6211\u4eec\u73b0\u5728\u8981\u8d76\u5feb\u627e\u5230\u5149\u4e4b\u5973\u738b\uff0c\u8bf7\u6c42\u4ed6\u7684\u5e2e\u52a9\uff0c\u4e71\u8dd1\u662f\u5f88\u5371\u9669\u7684\u3002";
					break;
				default:
					break;
				}
				engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
				if (this.hero.getParty().levelTable[0] < 265) {
					engineModule.SceneManager.changeScene(new StoryScene(s2,
							"\u8389\u8389\u4e1d", 1, 1));
				} else {
					engineModule.SceneManager.changeScene(new StoryScene(s2, this.hero.getName(), 0, 1));
				}
				return true;
			}
			// For an allowed warp, map 28 handles a few tiles specially and map 32 needs the
			// player not facing up; everything else applies the warp. Facing down adds 12 to the
			// landing y (always on map 32), and the scene is replaced by a new MapScreen for the
			// same hero.
			if (this.player.getLeft() + k1 >> 4 == this.warps[i][0]
					&& this.player.getTop() + j1 >> 4 == this.warps[i][1]
					&& this.hero.getParty().rank >= this.warps[i][5]) {
				switch (MapData.currentMap) {
				case 28:
					if (this.warps[i][0] == 6 && this.warps[i][1] == 11
							|| this.warps[i][0] == 7 && this.warps[i][1] == 11) {
						// On these two tiles, turn 0 moves to spirit selection with turn 1, and
						// turn 2 tears the scene down and returns to the cover screen.
						if (GameState2.turn == 0) {
							GameState2.turn = 1;
							engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
							engineModule.SceneManager.changeScene(new SpiritSelectScreen(this.hero));
							break;
						}
						if (GameState2.turn == 2) {
							this.release();
							camera = null;
							this.hero = null;
							ImageCache2.clearImages();
							engineModule.SceneManager.reset(new CoverScreen());
						}
						break;
					}
					if (this.warps[i][0] == 16 && this.warps[i][1] == 9
							|| this.warps[i][0] == 16 && this.warps[i][1] == 9) {
						this.applyWarp(i);
						if (this.player.getSequence() == 1) {
							this.hero.getParty().energyMax += 12;
						}
						engineModule.SceneManager.replaceLayer(new MapScreen(this.hero));
						this.hero = null;
						return true;
					}
					break;
				case 32:
					if (this.player.getSequence() >= 1) {
						this.applyWarp(i);
						this.hero.getParty().energyMax += 12;
						engineModule.SceneManager.replaceLayer(new MapScreen(this.hero));
						this.hero = null;
						return true;
					}
					break;
				default:
					if (MapData.currentMap == 2 && (this.warps[i][0] == 0 && this.warps[i][1] == 7
							|| this.warps[i][0] == 0 && this.warps[i][1] == 8)) {
						// Two warps at column 0 of map 2 land 5 pixels higher through tileBias.
						this.tileBias = -5;
					}
					this.applyWarp(i);
					if (this.player.getSequence() == 1) {
						this.hero.getParty().energyMax += 12;
					}
					engineModule.SceneManager.replaceLayer(new MapScreen(this.hero));
					this.hero = null;
					break;
				}
				return true;
			}
		}
		// Only a step with no warp updates the fallback position.
		this.lastX = this.player.getPosX();
		this.lastY = this.player.getPosY();
		return false;
	}

	/**
	 * Writes the landing spot into the party record in the form applyMove uses: x = column << 4
	 * and energyMax = (row << 4) + tileBias, which initPlayer turns into y = energyMax - 30. Row
	 * 10 gives energyMax 160 and y 130. The facing is kept and walking stops.
	 */
	private void applyWarp(int i) {
		MapData.currentMap = this.warps[i][2];
		this.hero.getParty().healthMax = this.warps[i][3] << 4;
		this.hero.getParty().energyMax = this.warps[i][4] << 4;
		this.hero.getParty().energyMax += this.tileBias;
		this.hero.getParty().bonus = this.player.getSequence();
		this.player.setOrientation((byte) 0);
		this.player.setFrame(0);
	}

	/**
	 * Per-frame logic, in order: HUD rebuild, hero and party level-ups, forced game over, then
	 * closing finished dialog boxes. While no investigate box is open it also runs the intro,
	 * object animation, story, tile animation and villager movement. Level-ups and game over
	 * return right after changing scene.
	 */
	public final void tick() {
		boolean flag = false;
		if (GameState2.dirty) {
			this.buildHudBars();
		}
		if (this.hero.getLevel() <= 99) {
			// With more than 100 gain below level 99, 100 is converted into a level and
			// LevelUpPanel opens, so 130 leaves 30; at level 99 the gain is capped at 100.
			if (this.hero.totalGain > 100 && !this.hero.changed) {
				if (this.hero.getLevel() < 99) {
					this.hero.totalGain = (short) (this.hero.totalGain - 100);
					flag = true;
				} else if (this.hero.totalGain >= 100) {
					this.hero.totalGain = 100;
				}
				if (flag) {
					engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
					engineModule.SceneManager.changeScene(new LevelUpPanel(0, this.hero.getName(), this.hero, 0));
					return;
				}
			}
		}
		// The first party member with more than 100 exp whose tryLevelUp succeeds gets its own
		// level-up panel.
		for (int i = 0; i < this.hero.getParty().effectCount(); i++) {
			if (this.hero.getParty().effectAt(i).getExp() > 100
					&& this.hero.getParty().effectAt(i).tryLevelUp()) {
				engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
				engineModule.SceneManager.changeScene(new LevelUpPanel(1,
						this.hero.getParty().effectAt(i).getName(), this.hero, i));
				return;
			}
		}

		// forceEnd 1 shows the game-over screen once; saveVersion drops by one but not below 0.
		if (this.forceEnd == 1) {
			this.forceEnd = 3;
			this.hero.saveVersion--;
			if (this.hero.saveVersion < 0) {
				this.hero.saveVersion = 0;
			}
			engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
			engineModule.SceneManager.changeScene(new GameOverScreen(0, new StringBuffer(String.valueOf(this.hero.getName())).append("\u6c14\u7edd!\n").toString()));
			return;
		}

		switch (screenState) {
		// A box that has finished closing (not opening and openAmount at or below 0) is released,
		// and input returns to walking.
		case 3:
			if (!this.dialogBox.opening && this.dialogBox.openAmount <= 0) {
				this.dialogBox = null;
				screenState = 0;
				this.dialogSelect = 0;
				this.cursorX = (short) (engineModule.GameCanvas.screenWidth >> 1);
				this.cursorY = 0;
				if (this.menuPanel != null) {
					this.menuPanel = null;
				}
				ImageCache2.clearImages();
			}
			break;
		case 4:
			if (!this.dialogBox.opening && this.dialogBox.openAmount <= 0) {
				this.dialogBox = null;
				screenState = 0;
				this.dialogSelect = 0;
				ImageCache2.clearImages();
			}
			break;
		default:
			break;
		}
		if (screenState != 3 && screenState != 4) {
			if (this.introTicks < 3) {
				this.introTicks++;
			}
			// HUD placement is computed on the first tick. The map-1 tutorial opens from the third
			// tick, once, when weight bits 0x400 and 1 are clear.
			if (this.introTicks == 1) {
				this.updateHudPlacement();
			}
			if (MapData.currentMap == 1
					&& (this.hero.getParty().weight & 0x400) == 0
					&& (this.hero.getParty().weight & 1) == 0 && this.introTicks >= 3) {
				this.hero.getParty().weight |= 0x400;
				engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
				engineModule.SceneManager.changeScene(new TutorialScreen(this.hero));
			}
			if (this.startupState == 0) {
				this.memorySnapshot = Runtime.getRuntime().freeMemory();
				this.startupState = 1;
				System.out.println(new StringBuffer(" memory").append(this.memorySnapshot).toString());
			}
			// Shared animated objects advance once per tick, whichever cells they are drawn at.
			if (ResourceCache.contains("9")) {
				((AnimatedSprite) ResourceCache.get("9")).update();
			}
			if (ResourceCache.contains("78")) {
				((AnimatedSprite) ResourceCache.get("78")).update();
			}
			if (ResourceCache.contains("95")) {
				((AnimatedSprite) ResourceCache.get("95")).update();
			}
			if (ResourceCache.contains("140")) {
				((AnimatedSprite) ResourceCache.get("140")).update();
			}
			if (ResourceCache.contains("162")) {
				((AnimatedSprite) ResourceCache.get("162")).update();
			}
			if (ResourceCache.contains("184")) {
				((AnimatedSprite) ResourceCache.get("184")).update();
			}
			if (ResourceCache.contains("96")) {
				((AnimatedSprite) ResourceCache.get("96")).update();
			}
			if (this.forceEnd != 3) {
				this.updateStory();
			}
			// reserved4 counts 3, 2, 1, 0, so the animTable column advances every fourth tick and
			// wraps at the row length.
			if (this.animTable != null) {
				if (camera.reserved4-- <= 0) {
					camera.reserved3++;
					if (camera.reserved3 >= this.animTable[0].length) {
						camera.reserved3 = 0;
					}
					camera.reserved4 = 3;
				}
			}
			// Only stuck villagers inside the screen rectangle, inset by 2 pixels, keep walking;
			// off-screen ones stop.
			if (MapData.currentMap < 28 && GameState2.turn != 5) {
				for (int i = this.npcs.length - 1; i >= 0; i--) {
					if (this.npcs[i].stuck != 0) {
						// 只更新屏幕内的npc
						if (TextLayout.rectsIntersect(camera.cameraX + 2, camera.cameraY + 2,
								camera.cameraX + engineModule.GameCanvas.screenWidth - 2,
								camera.cameraY + engineModule.GameCanvas.screenHeight - 2, this.npcs[i].getPosX(),
								this.npcs[i].getPosY(),
								this.npcs[i].getPosX() + this.npcs[i].getWidth(),
								this.npcs[i].getPosY() + this.npcs[i].getHeight())) {
							this.npcs[i].updateMovement(this.mapData, this.tileMap, camera);
						} else {
							this.npcs[i].setOrientation((byte) 0);
						}
					}
				}
			}
		}
	}

	/**
	 * A speed mode from the hero sets the player's interval for up to 500 moves. After that, or
	 * with mode 0, the interval returns to 4 and the counter resets.
	 */
	private void updateRunSpeed() {
		if (this.hero.getMode() > 0 && idleTicks < 500) {
			idleTicks++;
			this.player.setInterval(this.hero.getMode());
			return;
		}
		this.hero.setMode(0);
		this.player.setInterval(4);
		idleTicks = 0;
	}

	/**
	 * Called by render each frame in mode 1 until reachedEnd. The ambusher starts on the player
	 * with a random direction and walks away, turning back and stopping once sightRange clear.
	 * Blocked closer than closeRange, it is reset and rerouted in an untried direction. With all
	 * four bits of triedDirs set it takes direction 5, which starts the mode-3 approach at once.
	 */
	private void moveAmbusher() {
		if (this.ally == null) {
			this.dirSearch = 1;
			this.ally = new HighlightBox(ImageCache2.createImage("/res/game/player/si"), 0);
			this.ally.setPosX(this.player.getPosX());
			this.ally.setPosY(this.player.getPosY());
			this.ally.computeBounds();
			this.ally.setInterval(4);
			this.currentDir = (byte) TextLayout.randomRange(0, 3);
			switch (this.currentDir) {
			case 0:
				this.triedDirs |= 1;
				this.tileBias = 1;
				break;
			case 1:
				this.triedDirs |= 2;
				this.tileBias = 2;
				break;
			case 2:
				this.triedDirs |= 4;
				this.tileBias = 4;
				break;
			case 3:
				this.triedDirs |= 8;
				this.tileBias = 8;
				break;
			default:
				break;
			}
		}
		// Draws random directions until it finds one whose bit is not in triedDirs; tileBias holds
		// the bit of the current pick.
		if (this.rerouting) {
			while ((this.triedDirs & this.tileBias) > 0) {
				if ((this.triedDirs & 0xf) == 15) {
					this.currentDir = 5;
					break;
				}
				this.currentDir = (byte) TextLayout.randomRange(0, 3);
				switch (this.currentDir) {
				case 0:
					this.tileBias = 1;
					continue;
				case 1:
					this.tileBias = 2;
					continue;
				case 2:
					this.tileBias = 4;
					continue;
				case 3:
					this.tileBias = 8;
					continue;
				default:
					continue;
				}
			}
		}
		this.rerouting = false;
		switch (this.currentDir) {
		case 0:
			this.triedDirs |= 1;
			this.ally.setSequence(this.currentDir);
			// The ambusher keeps two steps away from the map edge; any nearer and the move is
			// refused and it reroutes.
			if (this.ally.getOutline()[1] - (this.ally.getInterval() << 1) > 0) {
				this.moveWithCollision(this.ally);
				if (this.ally.getDelay() > 0) {
					this.resolveContacts(this.ally);
				}
			} else {
				this.ally.setDelay(0);
				this.rerouting = true;
			}
			this.ally.moveY(-this.ally.getDelay());
			if (this.ally.getDelay() > 0) {
				// For upward walking with sightRange 40, it stops once the player's y is 40 or
				// more below its bottom, and faces down toward the player.
				if (this.player.getPosY() - this.ally.getBottom() >= this.sightRange) {
					this.reachedEnd = true;
					this.ally.setSequence((byte) 1);
					return;
				}
				break;
			}
			// If it is blocked before getting clear and is still within closeRange, it is put back
			// on the player and tries another direction next frame; otherwise it stops where it
			// is.
			if (this.player.getPosY() - this.ally.getBottom() < this.closeRange) {
				this.rerouting = true;
				this.ally.setPosX(this.player.getPosX());
				this.ally.setPosY(this.player.getPosY());
				this.ally.computeBounds();
				return;
			}
			this.reachedEnd = true;
			this.ally.setSequence((byte) 1);
			return;
		case 1:
			this.triedDirs |= 2;
			this.ally.setSequence(this.currentDir);
			if (this.ally.getOutline()[3] + (this.ally.getInterval() << 1) < camera.mapHeight) {
				this.moveWithCollision(this.ally);
				if (this.ally.getDelay() > 0) {
					this.resolveContacts(this.ally);
				}
			} else {
				this.ally.setDelay(0);
				this.rerouting = true;
			}
			this.ally.moveY(this.ally.getDelay());
			if (this.ally.getDelay() > 0) {
				if (this.ally.getPosY() - this.player.getBottom() >= this.sightRange) {
					this.reachedEnd = true;
					this.ally.setSequence((byte) 0);
					return;
				}
				break;
			}
			if (this.ally.getPosY() - this.player.getBottom() < this.closeRange) {
				this.rerouting = true;
				this.ally.setPosX(this.player.getPosX());
				this.ally.setPosY(this.player.getPosY());
				this.ally.computeBounds();
				return;
			}
			this.reachedEnd = true;
			this.ally.setSequence((byte) 0);
			return;
		case 2:
			this.triedDirs |= 4;
			this.ally.setSequence(this.currentDir);
			if (this.ally.getOutline()[0] - (this.ally.getInterval() << 1) > 0) {
				this.moveWithCollision(this.ally);
				if (this.ally.getDelay() > 0) {
					this.resolveContacts(this.ally);
				}
			} else {
				this.ally.setDelay(0);
				this.rerouting = true;
			}
			this.ally.moveX(-this.ally.getDelay());
			if (this.ally.getDelay() > 0) {
				if (this.player.getPosX() - this.ally.getRight() >= this.sightRange) {
					this.reachedEnd = true;
					this.ally.setSequence((byte) 3);
					return;
				}
				break;
			}
			if (this.player.getPosX() - this.ally.getRight() < this.closeRange) {
				this.rerouting = true;
				this.ally.setPosX(this.player.getPosX());
				this.ally.setPosY(this.player.getPosY());
				this.ally.computeBounds();
				return;
			}
			this.reachedEnd = true;
			this.ally.setSequence((byte) 3);
			return;
		case 3:
			this.triedDirs |= 8;
			this.ally.setSequence(this.currentDir);
			if (this.ally.getOutline()[2] + (this.ally.getInterval() << 1) < camera.mapWidth) {
				this.moveWithCollision(this.ally);
				if (this.ally.getDelay() > 0) {
					this.resolveContacts(this.ally);
				}
			} else {
				this.ally.setDelay(0);
				this.rerouting = true;
			}
			this.ally.moveX(this.ally.getDelay());
			if (this.ally.getDelay() > 0) {
				if (this.ally.getPosX() - this.player.getRight() >= this.sightRange) {
					this.reachedEnd = true;
					this.ally.setSequence((byte) 2);
					return;
				}
				break;
			}
			if (this.ally.getPosX() - this.player.getRight() < this.closeRange) {
				this.rerouting = true;
				this.ally.setPosX(this.player.getPosX());
				this.ally.setPosY(this.player.getPosY());
				this.ally.computeBounds();
				return;
			}
			this.reachedEnd = true;
			this.ally.setSequence((byte) 2);
			return;
		case 5:
			// 四个方向都走不通，直接遭遇
			if (this.knockback == null) {
				this.knockback = new DoorActor();
			}
			mode = 3;
			this.knockback.state = 5;
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the action list for the opponent whose index equals contactId. It loads the frame
	 * images, sets the leader's base index to 4 for codes 3 and 7 past the given story values, and
	 * builds the FrameStrip from that base index. The strip goes 40 pixels left of the player when
	 * the touched sprite is to the right, otherwise 3 pixels right of the player, with the cursor
	 * target 35 right and 8 below.
	 */
	private void openNpcDialog() {
		for (byte i = 0; i < this.monsters.length; i++) {
			if (this.monsters[i] == null || this.monsters[i].getIndex() != this.contactId) {
				continue;
			}
			this.interactIndex = i;
			screenState = 2;
			ImageCache2.loadImages(new String[] { "/res/part/9G", "/res/part/9GT" });
			ImageCache2.loadImage(this.partSprites[2]);
			if (this.contactId == 3 && this.hero.getParty().levelTable[1] >= 518) {
				this.monsters[this.interactIndex].getParty().effectAt(
						this.monsters[this.interactIndex].getParty().effectCount() - 1).initBaseIndex(4);
			} else if (this.contactId == 7 && this.hero.getParty().levelTable[1] > 521) {
				this.monsters[this.interactIndex].getParty().effectAt(
						this.monsters[this.interactIndex].getParty().effectCount() - 1).initBaseIndex(4);
			}
			this.dialog = null;
			this.dialog = new FrameStrip(this.monsters[this.interactIndex].getParty().effectAt(
					this.monsters[this.interactIndex].getParty().effectCount() - 1).getBaseIndex(), this.contactId);
			if (this.contactId == 9) {
				if (((AnimatedSprite) ResourceCache.get(new StringBuffer().append(this.contactId).toString()))
						.getCenterX() > this.player.getCenterX()) {
					this.bubbleOffsetX = this.player.getPosX() - 40 - camera.cameraX;
					this.bubbleOffsetY = this.player.getPosY() - camera.cameraY;
					this.bubbleX = this.bubbleOffsetX + 35;
					this.bubbleY = this.bubbleOffsetY + 8;
				} else {
					this.bubbleOffsetX = this.player.getRight() + 3 - camera.cameraX;
					this.bubbleOffsetY = this.player.getPosY() - camera.cameraY;
					this.bubbleX = this.bubbleOffsetX + 35;
					this.bubbleY = this.bubbleOffsetY + 8;
				}
			} else if (this.contactId == 14) {
				if (((CollisionSprite) ResourceCache.get(new StringBuffer().append(this.contactId).toString()))
						.getCenterX() > this.player.getCenterX()) {
					this.bubbleOffsetX = this.player.getPosX() - 40 - camera.cameraX;
					this.bubbleOffsetY = this.player.getPosY() - camera.cameraY;
					this.bubbleX = this.bubbleOffsetX + 35;
					this.bubbleY = this.bubbleOffsetY + 8;
				} else {
					this.bubbleOffsetX = this.player.getRight() + 3 - camera.cameraX;
					this.bubbleOffsetY = this.player.getPosY() - camera.cameraY;
					this.bubbleX = this.bubbleOffsetX + 35;
					this.bubbleY = this.bubbleOffsetY + 8;
				}
			} else {
				if (((NpcSprite) ResourceCache.get(new StringBuffer().append(this.contactId).toString()))
						.getCenterX() > this.player.getCenterX()) {
					this.bubbleOffsetX = this.player.getPosX() - 40 - camera.cameraX;
					this.bubbleOffsetY = this.player.getPosY() - camera.cameraY;
					this.bubbleX = this.bubbleOffsetX + 35;
					this.bubbleY = this.bubbleOffsetY + 8;
				} else {
					this.bubbleOffsetX = this.player.getRight() + 3 - camera.cameraX;
					this.bubbleOffsetY = this.player.getPosY() - camera.cameraY;
					this.bubbleX = this.bubbleOffsetX + 35;
					this.bubbleY = this.bubbleOffsetY + 8;
				}
			}
			return;
		}
	}

	/**
	 * Map input. Nothing happens on story values 266 and 268, while a cutscene is active, or in
	 * any encounter mode. Key 4096 opens the pop-up menu; other keys are handled per screenState.
	 */
	public final void onKeyPressed(int key) {
		if (this.hero.getParty().levelTable[0] == 266 || this.hero.getParty().levelTable[0] == 268) {
			return;
		}
		if (this.cutscene != null && ActionController.active) {
			return;
		}
		if (mode > 0) {
			return;
		}
		// The menu is shown through ForwardingScreen. Weight bit 2 marks its tutorial as seen, and
		// weight bit 1 set skips it.
		if (key == 4096 && screenState == 0) {
			ImageCache2.loadImages(this.partSprites);
			ImageCache2.loadImages(this.menuSprites);
			screenState = 1;
			engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
			if ((this.hero.getParty().weight & 2) == 0 && (this.hero.getParty().weight & 1) == 0) {
				this.hero.getParty().weight |= 2;
				engineModule.SceneManager.changeScene(new TutorialScreen(2, new ForwardingScreen(this)));
				return;
			}
			engineModule.SceneManager.changeScene(new ForwardingScreen(this));
			return;
		}
		switch (screenState) {
		case 0:
			walk: {
				// Each direction key clears villager pauses, turns the player and starts collision
				// tracking, then checks warps. It either computes a step with tryMove or refuses
				// it at the map edge, and commits it with applyMove. A taken warp, or an active
				// mode, exits through break walk and skips the encounter check.
				switch (key) {
				case 2:
				case 65536:
					this.clearNpcBlocks();
					engineModule.GameCanvas.setRepeatKeys(key);
					if (mode <= 0) {
						this.updateRunSpeed();
						this.player.setSequence((byte) 0);
						this.player.setOrientation((byte) 1);
						this.trackHits = true;
						this.updateHudPlacement();
						if (!this.checkWarps()) {
							// Two steps of margin from the top edge; the other directions test
							// their own edge.
							if (this.player.getOutline()[1] - (this.player.getInterval() << 1) > 0) {
								this.tryMove();
							} else {
								this.player.setDelay(0);
							}
							this.applyMove();
							break;
						}
					}
					break walk;
				case 8:
				case 262144:
					this.clearNpcBlocks();
					engineModule.GameCanvas.setRepeatKeys(key);
					if (mode <= 0) {
						this.updateRunSpeed();
						this.player.setSequence((byte) 2);
						this.player.setOrientation((byte) 1);
						this.trackHits = true;
						this.updateHudPlacement();
						if (!this.checkWarps()) {
							if (this.player.getOutline()[0] - (this.player.getInterval() << 1) >= 0) {
								this.tryMove();
							} else {
								this.player.setDelay(0);
							}
							this.applyMove();
							break;
						}
					}
					break walk;
				// On map 30, the action key inside a fixed area opens the rest screen; it still
				// reaches the contact handling below.
				case 16:
				case 32768:
					if (MapData.currentMap == 30) {
						int[] area = { 16, 48, 33, 81 };
						if (TextLayout.rectsIntersect(this.player.getOutline(), area)) {
							engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
							engineModule.SceneManager.changeScene(new RestScreen(this.hero.getName()));
						}
					}
					break;
				case 32:
				case 524288:
					this.clearNpcBlocks();
					engineModule.GameCanvas.setRepeatKeys(key);
					if (mode <= 0) {
						this.updateRunSpeed();
						this.player.setSequence((byte) 3);
						this.player.setOrientation((byte) 1);
						this.trackHits = true;
						this.updateHudPlacement();
						if (!this.checkWarps()) {
							if (this.player.getOutline()[2] + (this.player.getInterval() << 1) < camera.mapWidth) {
								this.tryMove();
							} else {
								this.player.setDelay(0);
							}
							this.applyMove();
							break;
						}
					}
					break walk;
				case 128:
				case 131072:
					this.clearNpcBlocks();
					engineModule.GameCanvas.setRepeatKeys(key);
					if (mode <= 0) {
						this.updateRunSpeed();
						this.player.setSequence((byte) 1);
						this.player.setOrientation((byte) 1);
						this.trackHits = true;
						this.updateHudPlacement();
						if (!this.checkWarps()) {
							if (this.player.getOutline()[3] + (this.player.getInterval() << 1) < camera.mapHeight) {
								this.tryMove();
							} else {
								this.player.setDelay(0);
							}
							this.applyMove();
							break;
						}
					}
					break walk;
				default:
					break;
				}
				// Encounters only happen on maps 2..27. stepCounter first reaches 16, so the check
				// runs on every 17th moving step. The chance drops 10 each time: the first check
				// triggers on a roll above 990, the next above 980, until a hit resets it to 1000.
				if (this.player.getDelay() > 0) {
					if (MapData.currentMap != 1 && MapData.currentMap < 28) {
						// 每走一定步数降低一次遇敌阈值
						if (this.stepCounter < this.encounterRate << 4) {
							this.stepCounter++;
						} else if (this.stepCounter == this.encounterRate << 4) {
							this.stepCounter = 0;
							this.encounterChance -= 10;
							if (TextLayout.randomRange(0, 999) > this.encounterChance) {
								this.player.setOrientation((byte) 0);
								this.player.setFrame(0);
								this.player.setDelay(0);
								mode = 1;
								this.encounterChance = 1000;
							}
						}
					}
					// The camera follows every step that moved.
					camera.centerOn(this.player.getPosX(), this.player.getPosY());
				}
			}
			switch (key) {
			case 16:
			case 32768:
				// Opponent codes open their dialog only if the touched sprite's bottom is above
				// the player's bottom minus twice the current step. After a contact the step is 0,
				// so the sprite must be above the player.
				if (this.contactId > 1 && this.contactId <= 64) {
					if (!ResourceCache.contains(new StringBuffer().append(this.contactId).toString())) {
						return;
					}
					if (this.contactId == 9) {
						if (((AnimatedSprite) ResourceCache.get(new StringBuffer().append(this.contactId).toString()))
								.getBottom() < this.player.getBottom() - (this.player.getDelay() << 1)) {
							this.openNpcDialog();
						}
					} else if (this.contactId == 14) {
						if (((CollisionSprite) ResourceCache.get(new StringBuffer().append(this.contactId).toString()))
								.getBottom() < this.player.getBottom() - (this.player.getDelay() << 1)) {
							this.openNpcDialog();
						}
					} else {
						if (((NpcSprite) ResourceCache.get(new StringBuffer().append(this.contactId).toString()))
								.getBottom() < this.player.getBottom() - (this.player.getDelay() << 1)) {
							this.openNpcDialog();
						}
					}
					break;
				}
				// Investigable objects and chests. Unvisited ones (no FlagRegistry entry for map
				// number plus mapKey) open the choice box in state 3, and visited ones a message
				// in state 4; the box and its images are created on first use.
				if (this.contactId == 71 || this.contactId == 74 || this.contactId == 140
						|| this.contactId == 184 || this.contactId == 186
						|| this.contactId > 100 && this.contactId < 106) {
					/* 可调查的物件与宝箱 */
					String key1 = String.valueOf(MapData.currentMap).concat(this.mapKey);
					if (this.dialogBox == null) {
						ImageCache2.loadImages(this.partSprites);
						ImageCache2.loadImages(this.menuIcons);
						ImageCache2.loadImages(new String[] { "/res/part/9G", "/res/part/9GT" }); /* 载入显示组件 */
						this.dialogBox = new SlidingPanel(this.margin, this.boxWidth);
					}
					if (this.menuPanel == null) {
						this.menuPanel = new HudPanel();
					}
					if (!FlagRegistry.isFlagSet(key1)) {
						screenState = 3;
						this.cursorX = (short) (4 + (this.itemWidth + 2));
						this.cursorY = (short) ((engineModule.GameCanvas.screenHeight >> 1) + (this.boxHeight >> 11));
						this.dialogText = null;
						new PagedText();
						String s2;
						switch (this.contactId) {
						case 71:
							s2 = "\u8fd9\u5806\u9057\u9ab8\u770b\u8d77\u6765\u6709\u4e9b\u7279\u522b\uff0c\u4f60\u60f3\u63a2\u7d22\u8fd9\u5806\u9057\u9ab8\u5417\uff1f";
							break;
						case 74:
							s2 = "\u91cc\u9762\u770b\u4e0a\u53bb\u597d\u50cf\u6709\u4ec0\u4e48\u4e1c\u897f\uff0c\u4f60\u60f3\u8bd5\u7740\u6572\u5b83\u5417\uff1f";
							break;
						case 101:
						case 102:
						case 103:
						case 104:
						case 105:
							s2 = "   \u4f60\u60f3\u6253\u5f00\u8fd9\u4e2a\u5b9d\u7bb1\u5417\uff1f";
							break;
						case 140:
							s2 = "\u6c34\u770b\u8d77\u6765\u5f88\u6e05\u6f88\uff0c\u4f60\u60f3\u559d\u4e00\u53e3\u5417\uff1f";
							break;
						case 184:
							s2 = "\u8611\u83c7\u540e\u9762\u597d\u50cf\u6709\u4ec0\u4e48\u4e1c\u897f\uff0c\u4f60\u60f3\u63a2\u4e2a\u7a76\u7adf\u4e48\uff1f";
							break;
						case 186:
							s2 = "\u8fd9\u5806\u9f99\u9aa8\u4f3c\u4e4e\u6709\u4e9b\u4e0d\u5bfb\u5e38\uff0c\u4f60\u60f3\u63a2\u7d22\u8fd9\u5806\u9f99\u9aa8\u5417\uff1f";
							break;
						default:
							s2 = "";
							break;
						}
						this.dialogText = s2;
						TextLayout.autoScroll = false;
					} else {
						TextLayout.autoScroll = false;
						this.dialogText = null;
						new PagedText();
						String s2;
						switch (this.contactId) {
						case 71:
							s2 = "\u8fd9\u5806\u9057\u9ab8\u660e\u663e\u6709\u88ab\u4eba\u7ffb\u5f04\u8fc7\u7684\u75d5\u8ff9\uff0c\u8fd9\u4e2a\u4eba\u662f\u8c01\u5462\uff1f";
							break;
						case 74:
							s2 = "\u51b0\u96d5\u5df2\u7ecf\u6709\u4e9b\u635f\u574f\u4e86\uff0c\u91cc\u9762\u4f3c\u4e4e\u4ec0\u4e48\u90fd\u6ca1\u6709\u3002";
							break;
						case 101:
						case 102:
						case 103:
						case 104:
						case 105:
							s2 = "\u8fd9\u4e2a\u5b9d\u7bb1\u65e9\u5df2\u88ab\u67d0\u4eba\u6d17\u52ab\u4e00\u7a7a\u3002";
							break;
						case 140:
							s2 = "\u6c34\u770b\u8d77\u6765\u5f88\u6d51\u6d4a\uff0c\u4f30\u8ba1\u4e0d\u77e5\u9053\u88ab\u559d\u4e86\u591a\u5c11\u6b21\u4e86\u3002";
							break;
						case 184:
							s2 = "\u8fd9\u8611\u83c7\u4e00\u5b9a\u6709\u6bd2\uff01";
							break;
						case 186:
							s2 = "\u8fd9\u5806\u9f99\u9aa8\u5df2\u7ecf\u98ce\u5316\u7684\u5f88\u4e25\u91cd\u4e86\uff0c\u7b97\u4e86\u5427\u3002";
							break;
						default:
							s2 = "";
							break;
						}
						this.dialogText = s2;
						screenState = 4;
					}
				} else if (this.contactId >= 120 && this.contactId <= 124
						&& MapData.currentMap < 28 && GameState2.turn != 5) {
					// Villagers on map 1 speak one of three fixed lines. Elsewhere, turnRate 1
					// sets GameState2.mode to 1 and passes false to the story; other villagers
					// pass true.
					if (MapData.currentMap == 1) {
						switch (this.contactId) {
						case 120:
							engineModule.SceneManager.pushScene(new StoryScene("\u542c\u8bf4\u5916\u9762\u7684\u4e16\u754c\u6709\u79cd\u53ef\u4ee5\u77ac\u95f4\u593a\u8d70\u522b\u4eba\u6218\u6597\u529b\u7684\u9b54\u6cd5\uff0c\u4e0d\u77e5\u9053\u662f\u771f\u7684\u8fd8\u662f\u5047\u7684\uff1f",
									12, "\u59ae\u59ae"));
							break;
						case 121:
							engineModule.SceneManager.pushScene(new StoryScene("\u60f3\u53d8\u7684\u66f4\u5f3a\u8bdd\uff0c\u5c31\u53bb\u5927\u9646\u5404\u5730\u770b\u770b\u5427\uff0c\u4f1a\u6709\u8bb8\u591a\u60ca\u5947\u7684\u53d1\u73b0\u4e5f\u8bf4\u4e0d\u5b9a\u3002",
									16, "\u831c\u831c"));
							break;
						case 122:
							engineModule.SceneManager.pushScene(new StoryScene("\u5408\u7406\u7684\u8fd0\u7528\u540c\u9891\u7387\u53ef\u4ee5\u5728\u6218\u6597\u4e2d\u65bd\u653e\u5a01\u529b\u5f3a\u5927\u7684\u5fc5\u6740\u6280\u54e6\u3002",
									10, "\u838e\u838e"));
							break;
						default:
							break;
						}
					} else if (this.npcs[this.contactId - 120].turnRate == 1) {
						GameState2.mode = 1;
						engineModule.SceneManager.pushScene(new StoryScene(this.hero, this.player, false));
					} else {
						engineModule.SceneManager.pushScene(new StoryScene(this.hero, this.player, true));
					}
				}
				break;
			default:
				break;
			}
			break;

		case 1:
			break;

		// Action list: up and down move actionStage and the cursor by 16 pixels, confirm runs
		// chooseAction, and 8192 closes.
		case 2:
			switch (key) {
			case 2:
			case 65536:
				if (this.actionStage > 0) {
					this.actionStage--;
					this.bubbleY -= 16;
				}
				break;
			case 16:
			case 4096:
			case 32768:
				this.chooseAction(this.interactIndex);
				break;
			case 128:
			case 131072:
				if (this.actionStage < this.dialog.getLastIndex()) {
					this.actionStage++;
					this.bubbleY += 16;
				}
				break;
			case 8192:
				screenState = 0;
				this.closeDialog();
				break;
			default:
				break;
			}
			break;

		// Choice box: left picks 0, right picks 1, confirm acts on the choice, 4096 always opens,
		// and 8192 starts closing. tick() releases the box once it has slid shut.
		case 3:
			switch (key) {
			case 8:
			case 262144:
				if (this.dialogSelect > 0) {
					this.dialogSelect = 0;
				}
				break;
			case 16:
			case 32768:
				if (this.dialogSelect == 0) {
					this.openTreasure();
				} else {
					this.dialogBox.opening = false;
				}
				break;
			case 32:
			case 524288:
				if (this.dialogSelect < 1) {
					this.dialogSelect = 1;
				}
				break;
			case 4096:
				this.openTreasure();
				break;
			case 8192:
				this.dialogBox.opening = false;
				break;
			default:
				break;
			}
			break;

		// Any key starts closing the message box.
		case 4:
			this.dialogBox.opening = false;
			break;

		default:
			break;
		}
	}

	/**
	 * Menu navigation. Up and down wrap around the eight items (0 minus 1 gives 7), confirm opens
	 * the chosen screen and resets the menu, and 8192 closes the menu and unloads the item images.
	 */
	public final void onMenuKey(int i) {
		switch (i) {
		case 2:
		case 65536:
			this.menuIndex--;
			if (this.menuIndex < 0) {
				this.menuIndex = (byte) (this.menuSprites.length - 1);
				return;
			}
			break;
		case 16:
		case 4096:
		case 32768:
			screenState = 0;
			switch (this.menuIndex) {
			case 0:
				engineModule.SceneManager.changeScene(null);
				engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
				if ((this.hero.getParty().weight & 4) == 0
						&& (this.hero.getParty().weight & 1) == 0) {
					this.hero.getParty().weight |= 4;
					engineModule.SceneManager.changeScene(new TutorialScreen(3, new InventoryScreen(this.hero)));
					break;
				}
				// The HUD starts 20 pixels above its hidden position, -71 with the defaults, so it
				// slides back in when the map returns.
				this.scrollY = -this.hudTop - 25 - this.bodyGap - 20;
				engineModule.SceneManager.changeScene(new InventoryScreen(this.hero));
				break;
			case 1:
				engineModule.SceneManager.changeScene(null);
				engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
				if ((this.hero.getParty().weight & 8) == 0
						&& (this.hero.getParty().weight & 1) == 0) {
					this.hero.getParty().weight |= 8;
					engineModule.SceneManager.changeScene(new TutorialScreen(4, new SpiritMenu(this.hero)));
					break;
				}
				engineModule.SceneManager.changeScene(new SpiritMenu(this.hero));
				break;
			case 2:
				engineModule.SceneManager.changeScene(null);
				engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
				if ((this.hero.getParty().weight & 0x10) == 0
						&& (this.hero.getParty().weight & 1) == 0) {
					this.hero.getParty().weight |= 0x10;
					engineModule.SceneManager.changeScene(new TutorialScreen(5,
							new ItemPanel(this.hero, this.hudBars)));
					break;
				}
				this.scrollY = -this.hudTop - 25 - this.bodyGap - 20;
				engineModule.SceneManager.changeScene(new ItemPanel(this.hero, this.hudBars));
				break;
			case 3:
				engineModule.SceneManager.changeScene(null);
				engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
				engineModule.SceneManager.changeScene(new StoryPage(this.hero));
				break;
			case 4:
				engineModule.SceneManager.changeScene(null);
				engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
				engineModule.SceneManager.changeScene(new SettingsMenu(this.hero));
				break;
			case 5:
				engineModule.SceneManager.changeScene(null);
				engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
				engineModule.SceneManager.changeScene(new HelpScreen());
				break;
			case 6:
				engineModule.SceneManager.changeScene(null);
				break;
			case 7:
				engineModule.SceneManager.changeScene(null);
				engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
				engineModule.SceneManager.changeScene(new ExitMenuScreen());
				break;
			default:
				break;
			}
			this.resetMenu();
			return;
		case 128:
		case 131072:
			this.menuIndex++;
			if (this.menuIndex > (byte) this.menuSprites.length - 1) {
				this.menuIndex = 0;
				return;
			}
			break;
		case 8192:
			screenState = 0;
			this.resetMenu();
			String[] as = this.menuSprites;
			for (int k = as.length - 1; k >= 0; k--) {
				ImageCache2.removeImage(as[k]);
			}
			engineModule.SceneManager.changeScene(null);
			break;
		default:
			break;
		}
	}

	/**
	 * Party of opponent i.
	 */
	private Unit teamOf(int i) {
		return this.monsters[i].getParty();
	}

	/**
	 * Leader of opponent i: the last member, where spawnMonsters placed the one built from the
	 * cell code.
	 */
	private Character leaderOf(int i) {
		return this.teamOf(i).effectAt(this.teamOf(i).effectList().size() - 1);
	}

	/**
	 * Runs the chosen action row for opponent i, then closes the list. Row 0 advances some story
	 * values and asks MoveFinder for a record. Row 1 shows the opponent's text. Row 2 depends on
	 * the leader's base index (services for 2, battle for 3 or 4), and row 3 opens fusion for code
	 * 20.
	 */
	private void chooseAction(int i) {
		switch (this.actionStage) {
		case 0: {
			// Talking to some codes sets a stage value or raises an opponent's limit. For code 8
			// the limit is saveVersion * difficulty + 100, with saveVersion raised to at least 5;
			// for example 5 * 2 + 100 = 110.
			if (this.contactId == 64) {
				this.hero.getParty().levelTable[2] = 769;
			} else if (this.contactId == 9
					&& this.hero.getParty().levelTable[3] == 1024
					&& this.hero.getParty().levelTable[0] >= 271) {
				this.hero.getParty().levelTable[3] = 1025;
			} else if (this.contactId == 12
					&& this.hero.getParty().levelTable[4] == 1280
					&& this.hero.getParty().levelTable[0] >= 271) {
				this.hero.getParty().levelTable[4] = 1281;
			} else if (this.contactId == 14
					&& this.hero.getParty().levelTable[5] == 1536
					&& this.hero.getParty().levelTable[0] >= 271) {
				this.hero.getParty().levelTable[5] = 1537;
			} else if (this.contactId == 3
					&& this.hero.getParty().levelTable[1] == 517) {
				for (int j = 0; j < this.hero.getParty().effectCount(); j++) {
					if (this.hero.getParty().effectAt(j).getName().equals("\u8389\u8389\u4e1d")) {
						this.hero.getParty().effectAt(j).setLimit(120);
					}
				}
			} else if (this.contactId == 8) {
				if (this.hero.saveVersion < 5) {
					this.hero.saveVersion = 5;
				}
				this.monsters[i].getParty().effectAt(this.monsters[i].getParty().effectCount() - 1)
						.setLimit(this.hero.saveVersion * this.hero.difficulty + 100);
			} else if (this.contactId == 12) {
				switch (this.hero.getParty().levelTable[4]) {
				case 1283:
					this.monsters[i].getParty().effectAt(this.monsters[i].getParty().effectCount() - 1).setLimit(110);
					break;
				case 1285:
					this.monsters[i].getParty().effectAt(this.monsters[i].getParty().effectCount() - 1).setLimit(120);
					break;
				default:
					break;
				}
			}
			// Codes 10 and 13 need a specific party member by name. Without that member no record
			// is looked up, and the leader says a random line.
			RecordReader dd = null;
			int allowed = 1;
			if (this.contactId == 10) {
				for (int k = 0; k < this.hero.getParty().effectCount(); k++) {
					if (this.hero.getParty().effectAt(k).getName().equals("\u838e\u62c9")) {
						allowed = 1;
						break;
					}
					allowed = 0;
				}
			} else if (this.contactId == 13) {
				for (int k = 0; k < this.hero.getParty().effectCount(); k++) {
					if (this.hero.getParty().effectAt(k).getName().equals("\u963f\u745f\u7c73\u62c9")) {
						allowed = 1;
						this.contactId = pendingAction;
						break;
					}
					allowed = 0;
				}
			}
			if (allowed != 0) {
				dd = new MoveFinder().find(this.hero.getParty().levelTable, this.monsters[i], this.hero);
			}
			if (dd == null) {
				engineModule.SceneManager.pushScene(new StoryScene(this.leaderOf(i).getSkillName(TextLayout.randomRange(0, 2)),
						this.leaderOf(i).getCycle(), this.leaderOf(i).getName())); /* 对话文本和名字 */
				break;
			}
			// With a record, the party stores its count and the player's position (y + 30, as in
			// applyMove), and a follower is spawned when growthStats[3] is 1.
			this.hero.getParty().pairValues[GameState2.phase] = dd.getCount();
			this.hero.getParty().healthMax = this.player.getPosX();
			this.hero.getParty().energyMax = this.player.getPosY() + 30;
			this.hero.getParty().bonus = this.player.getSequence();
			if (dd.growthStats[3] == 1) {
				this.lastItem = this.hero.getParty().levelTable[GameState2.phase];
				this.spawnCompanion();
			} else {
				this.lastItem = 1;
			}
			engineModule.SceneManager.pushScene(new StoryScene(dd, this.hero, this.monsters[i],
					this.player, this.companion));
			break;
		}
		case 1:
			engineModule.SceneManager.pushScene(new ScrollTextScreen(this.monsters[i]));
			break;
		case 2:
			switch (this.leaderOf(this.interactIndex).getBaseIndex()) {
			case 2:
				if (this.contactId == 17) {
					engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
					if ((this.hero.getParty().weight & 0x20) == 0
							&& (this.hero.getParty().weight & 1) == 0) {
						this.hero.getParty().weight |= 0x20;
						engineModule.SceneManager.changeScene(new TutorialScreen(7, new EvolutionScreen(this.hero)));
						break;
					}
					engineModule.SceneManager.changeScene(new EvolutionScreen(this.hero));
					break;
				}
				if (this.contactId == 16) {
					byte[] allowedItems = { 42, 43, 44, 45, 46, 47, 48, 50,
							51, 52, 53, 54, 55, 56, 58, 59, 60, 61, 62, 63, 64 };
					engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
					engineModule.SceneManager.changeScene(new ItemBagPanel(this.hero, allowedItems));
					break;
				}
				if (this.contactId == 21) {
					byte[] allowedItems = { 35, 36, 37, 38, 39, 40, 41 };
					engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
					engineModule.SceneManager.changeScene(new ItemBagPanel(this.hero, allowedItems));
					break;
				}
				if (this.contactId == 20) {
					byte[] allowedItems = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
							14, 15, 16, 17, 18, 19, 20, 21, 23, 24, 25, 26 };
					engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
					engineModule.SceneManager.changeScene(new ItemBagPanel(this.hero, allowedItems));
					break;
				}
				if (this.contactId == 18) {
					engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
					if (this.hero.getParty().levelTable[0] >= 267) {
						if ((this.hero.getParty().weight & 0x40) == 0
								&& (this.hero.getParty().weight & 1) == 0) {
							this.hero.getParty().weight |= 0x40;
							engineModule.SceneManager.changeScene(new TutorialScreen(8, new FusionPanel(this.hero)));
							break;
						}
						engineModule.SceneManager.changeScene(new FusionPanel(this.hero));
						break;
					}
					engineModule.SceneManager.changeScene(new LockedScreen(0));
					break;
				}
				if (this.contactId == 19) {
					engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
					engineModule.SceneManager.changeScene(new HealPrompt(this.hero));
				}
				break;
			case 3:
			case 4: {
				// Before any fight the position is saved, and pendingAction records the opponent
				// code (10 stored as 20) for load() to settle afterwards; other codes clear it.
				this.hero.getParty().bonus = this.player.getSequence();
				this.hero.getParty().healthMax = this.player.getPosX();
				this.hero.getParty().energyMax = this.player.getPosY() + 30;
				if (this.contactId > 1 && this.contactId < 15 || this.contactId == 64) {
					if ((pendingAction = (byte) this.contactId) == 10) {
						pendingAction = 20;
					}
				} else {
					pendingAction = 0;
				}
				if (this.contactId == 64) {
					this.hero.getParty().levelTable[2] = 770;
					RecordReader dd = new MoveFinder().find(this.hero.getParty().levelTable, this.monsters[i], this.hero);
					engineModule.SceneManager.pushScene(new StoryScene(dd, this.hero,
							this.monsters[this.interactIndex], this.player, this.companion));
					break;
				}
				RecordReader dd;
				if ((dd = new MoveFinder().find(this.hero.getParty().levelTable, this.monsters[i], this.hero)) == null) {
					GameState2.mode = 2;
					this.hero.setActionCount(0);
					String s;
					if ((s = this.leaderOf(i).getSkillName(TextLayout.randomRange(0, 1) + 3)).equals("null")) {
						s = this.leaderOf(i).getSkillName(3);
					}
					if (this.contactId == 4 && this.hero.getParty().levelTable[1] == 528
							&& (this.hero.getParty().tier & 1) == 0) {
						this.hero.setActionCount(529);
						this.monsters[i].getParty().effectAt(this.monsters[i].getParty().effectCount() - 1).setFocus(-1);
					} else if (this.contactId == 5 && this.hero.getParty().levelTable[1] == 528
							&& (this.hero.getParty().tier & 2) == 0) {
						this.hero.setActionCount(530);
						this.monsters[i].getParty().effectAt(this.monsters[i].getParty().effectCount() - 1).setFocus(-1);
					} else if (this.contactId == 6 && this.hero.getParty().levelTable[1] == 528
							&& (this.hero.getParty().tier & 4) == 0) {
						this.hero.setActionCount(531);
						this.monsters[i].getParty().effectAt(this.monsters[i].getParty().effectCount() - 1).setFocus(-1);
					}
					engineModule.SceneManager.pushScene(new StoryScene(s, this.hero, this.monsters[i],
							this.leaderOf(i).getName()));
					break;
				}
				// Codes up to 8 that have a record play it as a story instead of fighting.
				if (this.contactId <= 8) {
					if (dd.growthStats[3] == 1) {
						this.lastItem = this.hero.getParty().levelTable[GameState2.phase];
						this.spawnCompanion();
					} else {
						this.lastItem = 1;
					}
					engineModule.SceneManager.pushScene(new StoryScene(dd, this.hero, this.monsters[i],
							this.player, this.companion));
					break;
				}
				// 进入战斗
				this.hero.setActionCount(0);
				// Caches are cleared before the battle except for the two frame images; limits
				// follow the same saveVersion * difficulty + 100 rule as row 0.
				ImageCache2.clearImages();
				ImageCache2.loadImage("/res/part/9G");
				ImageCache2.loadImage("/res/part/9GT");
				ResourceCache.clear();
				if (this.contactId >= 3 && this.contactId <= 6) {
					this.monsters[i].getParty().effectAt(this.monsters[i].getParty().effectCount() - 1)
							.setLimit(this.hero.saveVersion * this.hero.difficulty + 100);
				}
				if (this.contactId == 7) {
					if (this.hero.saveVersion < 5) {
						this.hero.saveVersion = 5;
					}
					this.monsters[i].getParty().effectAt(this.monsters[i].getParty().effectCount() - 1)
							.setLimit(this.hero.saveVersion * this.hero.difficulty + 100);
				}
				if (this.contactId == 12) {
					switch (this.hero.getParty().levelTable[4]) {
					case 1283:
						this.monsters[i].getParty().effectAt(this.monsters[i].getParty().effectCount() - 1).setLimit(110);
						break;
					case 1285:
						this.monsters[i].getParty().effectAt(this.monsters[i].getParty().effectCount() - 1).setLimit(120);
						break;
					default:
						break;
					}
				}
				engineModule.SceneManager.changeScene(new BattleScene(this.hero, this.monsters[i],
						this.hero.getSubMode()));
				break;
			}
			default:
				break;
			}
			break;
		case 3:
			if (this.contactId == 20) {
				engineModule.SceneManager.pushScene(new FusionPanel(this.hero));
			}
			this.leaderOf(this.interactIndex);
			break;
		default:
			break;
		}
		this.closeDialog();
	}

	/**
	 * Marks the object as visited under map number plus mapKey, closes the box and pushes the
	 * rolled result. A chest passes its chestFlags entry to the roll and then gets bit 0x10, so
	 * render shows it opened.
	 */
	private void openTreasure() {
		this.dialogBox = null;
		screenState = 0;
		FlagRegistry.setFlag(String.valueOf(MapData.currentMap).concat(this.mapKey), 1);
		if (this.contactId > 100 && this.contactId < 106) {
			engineModule.SceneManager.pushScene(new StoryScene(1, new EventRoller().roll(this.hero,
					this.contactId, ChestTable.chestFlags[MapData.currentMap - 1][this.contactId - 101]),
					this.hero, this.player));
			ChestTable.chestFlags[MapData.currentMap - 1][this.contactId - 101] |= 0x10;
			return;
		}
		engineModule.SceneManager.pushScene(new StoryScene(1, new EventRoller().roll(this.hero,
				this.contactId, 0), this.hero, this.player));
	}

	/**
	 * Returns the menu to its start: all items lowered, the cursor at the top centre and the first
	 * item selected.
	 */
	private void resetMenu() {
		for (int i = 0; i < this.bounceOffsets.length; i++) {
			this.bounceOffsets[i] = 0;
		}
		this.cursorX = (short) (engineModule.GameCanvas.screenWidth >> 1);
		this.cursorY = 0;
		this.menuIndex = 0;
	}

	/**
	 * Resets the cursor and the action list; the cursor image is unloaded only when actionStage is
	 * below 2.
	 */
	private void closeDialog() {
		this.cursorX = (short) (engineModule.GameCanvas.screenWidth >> 1);
		this.cursorY = 0;
		if (this.actionStage < 2) {
			ImageCache2.removeImage(this.partSprites[2]);
		}
		screenState = 0;
		this.actionStage = 0;
		this.dialog = null;
	}

	/**
	 * Releasing a direction key stops the walk animation, and any release ends collision tracking.
	 */
	public final void onKeyReleased(int i) {
		if (GameState2.turn != 5) {
			this.player.setFrame(0);
			switch (i) {
			case 2:
			case 65536:
				this.player.setOrientation((byte) 0);
				break;
			case 8:
			case 262144:
				this.player.setOrientation((byte) 0);
				break;
			case 32:
			case 524288:
				this.player.setOrientation((byte) 0);
				break;
			case 128:
			case 131072:
				this.player.setOrientation((byte) 0);
				break;
			default:
				break;
			}
		}
		this.trackHits = false;
	}

	/**
	 * Creates the cutscene controller on first use and sets ActionController.active, which makes
	 * onKeyPressed ignore input. When handleEvent returns true, record i is played, with opponent
	 * 0 joining on stage 260 when opponents exist.
	 */
	private void playCutscene(int i) {
		if (this.cutscene == null) {
			this.cutscene = new ActionController();
			ActionController.active = true;
		}
		if (this.cutscene.handleEvent(this.player, this.hero.getParty().levelTable[GameState2.phase],
				this.hero, this.companion)) {
			RecordReader dd = new RecordReader(i, 0);
			if (this.hero.getParty().levelTable[0] == 260 && this.monsters != null) {
				engineModule.SceneManager.pushScene(new StoryScene(dd, this.hero, this.monsters[0],
						this.player, this.companion));
				return;
			}
			engineModule.SceneManager.pushScene(new StoryScene(dd, this.hero, null,
					this.player, this.companion));
		}
	}

	/**
	 * Story driver called every tick until forceEnd reaches 3. Low stage values run cutscenes
	 * triggered by position or by map, and GameState2.mode 100 opens name entry for a hero named
	 * "???".
	 */
	private void updateStory() {
		if (this.hero.getParty().levelTable[0] <= 259 || this.hero.getParty().levelTable[0] == 266) {
			switch (this.hero.getParty().levelTable[0]) {
			case 257:
				this.playCutscene(Unit.lowByte(this.hero.getParty().levelTable[0]));
				break;
			case 258:
				// Stage 258 triggers near the left edge: x at most 64 with y from 95 to 119, or x
				// below 64 with y above 120.
				if (this.player.getPosX() <= 64 && this.player.getPosY() >= 95
						&& this.player.getPosY() < 120 || this.player.getPosX() < 64
						&& this.player.getPosY() > 120) {
					this.halt();
					if (this.companion == null) {
						this.companion = new HighlightBox(ImageCache2.createImage("/res/game/player/li"), 0);
					}
					this.playCutscene(Unit.lowByte(this.hero.getParty().levelTable[0]));
				}
				break;
			case 259:
				if (MapData.currentMap == 29) {
					this.halt();
					if (this.companion == null) {
						this.companion = new HighlightBox(ImageCache2.createImage("/res/game/player/li"), 0);
					}
					this.playCutscene(Unit.lowByte(this.hero.getParty().levelTable[0]));
				}
				break;
			case 266:
				if (MapData.currentMap == 29) {
					this.halt();
					if (this.companion == null) {
						this.player.focused = true;
						this.companion = new HighlightBox(ImageCache2.createImage("/res/game/player/li"), 0);
					}
					this.playCutscene(Unit.lowByte(this.hero.getParty().levelTable[0]));
				}
				break;
			default:
				break;
			}
			if (GameState2.mode == 100) {
				GameState2.mode = 0;
				if (this.hero.getName().equals("???")) {
					engineModule.SceneManager.setBackground(engineModule.GameCanvas.screenWidth, engineModule.GameCanvas.screenHeight);
					engineModule.SceneManager.changeScene(new NameInputScreen(this.hero));
					return;
				}
			}
		}
		// Runs on the first call, and again whenever player.visible is set, which it clears. Stage
		// 264 with at least two members plays record 8. pairValues 2, 5 or 8 resume the opponent
		// story, with 2 and 8 advancing the stage first.
		if (this.idleFlag == 0 || this.player.visible) {
			this.idleFlag = 1;
			this.player.visible = false;
			if (this.hero.getParty().levelTable[0] == 264 && this.hero.getParty().effectCount() >= 2) {
				RecordReader dd = new RecordReader(8, 0);
				ActionController.active = true;
				engineModule.SceneManager.pushScene(new StoryScene(dd, this.hero, null, null, null));
				return;
			}
			if (this.hero.getParty().pairValues[GameState2.phase] == 2
					|| this.hero.getParty().pairValues[GameState2.phase] == 5
					|| this.hero.getParty().pairValues[GameState2.phase] == 8) {
				if (this.hero.getParty().pairValues[GameState2.phase] == 2
						|| this.hero.getParty().pairValues[GameState2.phase] == 8) {
					this.hero.getParty().levelTable[GameState2.phase]++;
				}
				for (byte i = 0; i < this.monsters.length; i++) {
					if (this.monsters[i].getIndex() == this.contactId) {
						this.interactIndex = i;
						break;
					}
				}
				RecordReader dd = new MoveFinder().find(this.hero.getParty().levelTable,
						this.monsters[this.interactIndex], this.hero);
				// When MoveFinder returns nothing, the listed stages use a record numbered by the
				// low byte of the stage value.
				if (this.hero.getParty().levelTable[GameState2.phase] != 263
						&& this.hero.getParty().levelTable[GameState2.phase] != 268) {
					if (this.hero.getParty().levelTable[GameState2.phase] == 513) {
						if (dd == null) {
							dd = new RecordReader(Unit.lowByte(this.hero.getParty().levelTable[1]), 0);
						}
					} else if (this.hero.getParty().levelTable[GameState2.phase] != 1027
							&& this.hero.getParty().levelTable[GameState2.phase] != 1029) {
						if (this.hero.getParty().levelTable[GameState2.phase] >= 771
								&& this.hero.getParty().levelTable[GameState2.phase] <= 774
								&& dd == null) {
							dd = new RecordReader(Unit.lowByte(this.hero.getParty().levelTable[GameState2.phase]), 0);
						}
					} else if (dd == null) {
						dd = new RecordReader(Unit.lowByte(this.hero.getParty().levelTable[GameState2.phase]), 0);
					}
				} else {
					this.player.setSequence((byte) 0);
					if (dd == null) {
						dd = new RecordReader(Unit.lowByte(this.hero.getParty().levelTable[0]), 0);
					}
				}
				if (dd.growthStats[3] == 1) {
					this.lastItem = this.hero.getParty().levelTable[GameState2.phase];
					this.spawnCompanion();
				} else {
					this.lastItem = 1;
				}
				ActionController.active = true;
				engineModule.SceneManager.pushScene(new StoryScene(dd, this.hero,
						this.monsters[this.interactIndex], this.player, this.companion));
			}
		}
	}

	/**
	 * Creates the follower once, 25 pixels left of the player and facing up.
	 */
	private void spawnCompanion() {
		if (this.companion == null) {
			this.companion = new HighlightBox(ImageCache2.createImage("/res/game/player/li"), 0);
			this.companion.setPosX(this.player.getPosX() - 25);
			this.companion.setPosY(this.player.getPosY());
			this.companion.setSequence((byte) 0);
		}
	}

	/**
	 * Stops a walking player and marks the cutscene as active, so input is ignored.
	 */
	private void halt() {
		if (this.player.getOrientation() == 1) {
			ActionController.active = true;
			this.player.setOrientation((byte) 0);
			this.player.setFrame(0);
		}
	}

	// 玩家靠近屏幕角落时移开界面
	private void updateHudPlacement() {
		// Only below map 29. Near the top-left (x less than half the screen width minus 15, and y
		// under 55 on screen) the HUD slides away. Near the bottom-left (y more than the screen
		// height minus 70) the menu icon is hidden.
		if (MapData.currentMap < 29) {
			if (this.player.getPosX() - camera.cameraX < (engineModule.GameCanvas.screenWidth >> 1) - 15
					&& this.player.getPosY() - camera.cameraY < 55) {
				this.scrollMode = 1;
				return;
			}
			if (this.player.getPosX() - camera.cameraX < engineModule.GameCanvas.screenWidth >> 1
					&& this.player.getPosY() - camera.cameraY > engineModule.GameCanvas.screenHeight - 70) {
				this.scrollMode = 2;
				return;
			}
			this.scrollMode = 0;
		}
	}

	/**
	 * Unpauses every villager that pushNpc froze, at the start of each move.
	 */
	private void clearNpcBlocks() {
		if (MapData.currentMap < 28 && GameState2.turn != 5) {
			for (int i = this.npcs.length - 1; i >= 0; i--) {
				this.npcs[i].setPaused(false);
			}
		}
	}

	/**
	 * Commits the step from tryMove in the facing direction and re-arms pushNpc through moveLock.
	 * It then saves the facing, x and y + 30 to the party even when nothing moved, so a rebuilt
	 * scene restores them.
	 */
	private void applyMove() {
		if (this.player.getDelay() > 0) {
			this.moveLock = 0;
			switch (this.player.getSequence()) {
			case 0:
				this.player.moveY(-this.player.getDelay());
				break;
			case 1:
				this.player.moveY(this.player.getDelay());
				break;
			case 2:
				this.player.moveX(-this.player.getDelay());
				break;
			case 3:
				this.player.moveX(this.player.getDelay());
				break;
			default:
				break;
			}
			this.player.advance();
		}
		this.hero.getParty().bonus = this.player.getSequence();
		this.hero.getParty().healthMax = this.player.getPosX();
		this.hero.getParty().energyMax = this.player.getPosY() + 30;
	}

	/**
	 * Computes the step with collision. If the last render saw an overlap, it resolves the
	 * recorded contacts, or refuses the step when none were recorded.
	 */
	private void tryMove() {
		this.blocked = false;
		this.player.advance();
		this.moveWithCollision(this.player); /* 事件检测 */
		if (this.player.getDelay() > 0 && this.sawHit) {
			if (!this.hitList.isEmpty()) {
				this.resolveContacts(this.player);
				return;
			}
			this.player.setDelay(0);
		}
	}

	/**
	 * Map-1 marker group placed at fixed tiles. Key "80" is shared with the other groups, so that
	 * cached prop is repositioned by each group that adds it.
	 */
	private void addMarkersA(Vector layer) {
		int[] mapX = { 6, 2, 0, 6 };
		int[] mapY = { 2, 2, 5, 4 };
		String[] keys = { "80", "81", "82", "83" };
		int[] ids = { 80, 81, 82, 83 };
		for (int idx = 0; idx < 4; idx++) {
			if (!ResourceCache.contains(keys[idx])) {
				ResourceCache.put(keys[idx], new MapLayer(ids[idx]));
			}
			AnimatedSprite2 tile = (MapLayer) ResourceCache.get(keys[idx]);
			tile.setTilePosition(mapX[idx], mapY[idx]);
			tile.setRate(ids[idx]);
			if (mode > 0) {
				if (this.ally != null) {
					this.addSprite(layer, this.ally, tile, ids[idx]);
				} else {
					this.addSprite(layer, this.player, tile, ids[idx]);
				}
			} else {
				this.addSprite(layer, this.player, tile, ids[idx]);
			}
		}
	}

	/**
	 * Second marker group, built the same way at two fixed tiles.
	 */
	private void addMarkersB(Vector layer) {
		int[] mapX = { 15, 15 };
		int[] mapY = { 13, 15 };
		String[] keys = { "80", "84" };
		int[] ids = { 80, 84 };
		for (int idx = 0; idx < 2; idx++) {
			if (!ResourceCache.contains(keys[idx])) { /* 懒加载 */
				ResourceCache.put(keys[idx], new MapLayer(ids[idx]));
			}
			AnimatedSprite2 tile = (MapLayer) ResourceCache.get(keys[idx]);
			tile.setTilePosition(mapX[idx], mapY[idx]);
			tile.setRate(ids[idx]);
			if (mode > 0) {
				if (this.ally != null) {
					this.addSprite(layer, this.ally, tile, ids[idx]);
				} else {
					this.addSprite(layer, this.player, tile, ids[idx]);
				}
			} else {
				this.addSprite(layer, this.player, tile, ids[idx]);
			}
		}
	}

	/**
	 * Third marker group, built the same way at four fixed tiles.
	 */
	private void addMarkersC(Vector layer) {
		int[] mapX = { 15, 11, 9, 15 };
		int[] mapY = { 26, 26, 28, 27 };
		String[] keys = { "80", "81", "85", "86" };
		int[] ids = { 80, 81, 85, 86 };
		for (int idx = 0; idx < 4; idx++) {
			if (!ResourceCache.contains(keys[idx])) { /* 避免重复加载 */
				ResourceCache.put(keys[idx], new MapLayer(ids[idx]));
			}
			AnimatedSprite2 piece = (MapLayer) ResourceCache.get(keys[idx]);
			piece.setTilePosition(mapX[idx], mapY[idx]);
			piece.setRate(ids[idx]);
			if (mode > 0) {
				if (this.ally != null) {
					this.addSprite(layer, this.ally, piece, ids[idx]);
				} else {
					this.addSprite(layer, this.player, piece, ids[idx]);
				}
			} else {
				this.addSprite(layer, this.player, piece, ids[idx]);
			}
		}
	}

	/**
	 * Fourth marker group, built the same way at five fixed tiles.
	 */
	private void addMarkersD(Vector layer) {
		int[] mapX = { 31, 25, 27, 30, 31 };
		int[] mapY = { 3, 5, 6, 7, 6 };
		String[] keys = { "80", "87", "88", "89", "90" };
		int[] ids = { 80, 87, 88, 89, 90 };
		for (int idx = 0; idx < 5; idx++) {
			if (!ResourceCache.contains(keys[idx])) { /* 只在首次使用时创建 */
				ResourceCache.put(keys[idx], new MapLayer(ids[idx]));
			}
			AnimatedSprite2 item = (MapLayer) ResourceCache.get(keys[idx]);
			item.setTilePosition(mapX[idx], mapY[idx]);
			item.setRate(ids[idx]);
			if (mode > 0) {
				if (this.ally != null) {
					this.addSprite(layer, this.ally, item, ids[idx]);
				} else {
					this.addSprite(layer, this.player, item, ids[idx]);
				}
			} else {
				this.addSprite(layer, this.player, item, ids[idx]);
			}
		}
	}

	/**
	 * Frees everything through release().
	 */
	public final void unload() {
		this.release();
	}

}
