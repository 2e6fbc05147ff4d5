/*
 * Drives the game's field menu end to end through the Phone harness. Each test builds a hero with
 * a two-member party and loads map 30. It then sends key sequences and checks which screen is on
 * top, or how the hero's stats, party, bag, save slots and chest flags changed. The helpers chain:
 * hero builds the state, map resets the chests and loads the room, open walks to a menu entry, and
 * back returns to the map. ChestTable, MapData.currentMap and the record stores are static and
 * shared across tests, so each test resets whatever it later asserts on.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import engineModule.SceneManager;

public class MenuTest {
	@BeforeClass
	public static void phone() {
		// Runs once before every test in the class, so each test reuses the same harness and only
		// resets the game state it needs.
		Phone.start();
	}

	/** A hero in Lilith's house after the first cutscene, with 莉莉丝 and a second spirit, beginner tips off. */
	private static PlayerStats hero() {
		PlayerStats ps = new PlayerStats(0);
		ps.setName("狄金斯");
		ps.getParty().levelTable[0] = 258;
		ps.getParty().weight = 1;
		// The party list gets exactly two members, index 0 and index 1; later tests rely on
		// effectAt(1) being the second one and on effectCount starting at 2.
		ps.getParty().effectList().addElement(new Character(1, 0));
		ps.getParty().effectList().addElement(new Character(20, 0));
		return ps;
	}

	/** Lilith's house (map 30), the chests reset, the hero at the saved position he has. */
	private static GameScreen map(PlayerStats ps) throws Exception {
		// Chest flags are reset before the map loads, so a flag set by an earlier test cannot leak
		// into this one.
		ChestTable.init();
		return Phone.map(ps, 30, ps.getParty().healthMax, ps.getParty().energyMax, 5);
	}

	/** From the map: the field menu, DOWN to the entry, OK; waits for its screen. */
	private static void open(GameScreen game, int entry, Class screen) throws Exception {
		// The entry number is the count of DOWN presses from the first item, so entry 0 sends
		// none; the first test pairs indices 0 to 5 with their screens, and 7 reaches
		// ExitMenuScreen.
		Phone.keys(game, 20, Phone.LSK);
		Phone.until(game, ForwardingScreen.class);
		for (int i = 0; i < entry; i++) {
			Phone.keys(game, 20, Phone.DOWN);
		}
		Phone.keys(game, 20, Phone.FIRE);
		Phone.until(game, screen);
	}

	/**
	 * RSK alone must close the current screen and bring back a loaded map; mapLoaded fails the
	 * test otherwise.
	 */
	private static void back(GameScreen game) throws Exception {
		Phone.keys(game, 20, Phone.RSK);
		Phone.mapLoaded(game, 5);
	}

	@Test
	public void eachFieldMenuEntryOpensItsScreenAndBackReturnsToTheMap() throws Exception {
		GameScreen game = map(hero());
		// The array order must match the menu order, because the loop index is passed straight to
		// open as the number of DOWN presses.
		Class[] screens = {InventoryScreen.class, SpiritMenu.class, ItemPanel.class, StoryPage.class,
				SettingsMenu.class, HelpScreen.class};
		for (int i = 0; i < screens.length; i++) {
			open(game, i, screens[i]);
			back(game);
		}
		Phone.keys(game, 20, Phone.LSK);
		Phone.until(game, ForwardingScreen.class);
		// Two UP presses from the first entry followed by FIRE must end on the map, not on a
		// screen.
		Phone.keys(game, 20, Phone.UP, Phone.UP, Phone.FIRE);
		Phone.mapLoaded(game, 5);
		// LSK opens the menu and RSK must close it straight back to the map.
		Phone.keys(game, 20, Phone.LSK, Phone.RSK);
		Phone.mapLoaded(game, 5);
		open(game, 7, ExitMenuScreen.class);
		back(game);
	}

	@Test
	public void leaveAsksTheQuitConfirmationWhoseBackReturnsOrGoesBackToTheTitle() throws Exception {
		GameScreen game = map(hero());
		open(game, 7, ExitMenuScreen.class);
		Phone.keys(game, 20, Phone.DOWN, Phone.FIRE, Phone.LEFT, Phone.FIRE);
		Phone.until(game, ExitConfirmScreen.class);
		Phone.keys(game, 20, Phone.RSK);
		// RSK on the confirmation returns one level, to the exit menu, not to the map.
		assertTrue(Phone.top() instanceof ExitMenuScreen);
		Phone.keys(game, 20, Phone.RSK, Phone.UP, Phone.FIRE, Phone.FIRE);
		Phone.until(game, CoverScreen.class);
	}

	@Test
	public void equipAndUnequipChangeTheHerosMaxHp() throws Exception {
		PlayerStats ps = hero();
		ps.getParty().addItem(42, 1);
		GameScreen game = map(ps);
		open(game, 0, InventoryScreen.class);
		Phone.keys(game, 20, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		// The base max HP is 100, as the check after unequipping shows, so the equipped piece 42
		// adds 2.
		assertEquals(102, ps.getMaxHp());
		// with a full bag the piece stays on instead of being lost
		for (int id = 1; id <= 30; id++) {
			ps.getParty().addItem(id, 1);
		}
		// The unequip attempt keeps the piece on because the thirty items just added fill the bag.
		Phone.keys(game, 20, Phone.RSK, Phone.RIGHT, Phone.FIRE, Phone.FIRE);
		assertEquals(102, ps.getMaxHp());
		// Emptying the bag makes room, so the next FIRE unequips: max HP drops back to 100 and
		// item 42 becomes the first key.
		ps.getParty().itemList().removeAllElements();
		Phone.keys(game, 20, Phone.FIRE);
		assertEquals(100, ps.getMaxHp());
		assertEquals(42, ps.getParty().keyAt(0));
		// the canvas can tick twice before it paints: the map rebuilds its HUD first and must still draw its room
		Phone.keys(game, 20, Phone.RSK);
		// An extra RSK press and release is fed straight to the screen, so the canvas ticks more
		// than once before it renders.
		game.onKeyPressed(Phone.RSK);
		game.onKeyReleased(Phone.RSK);
		Graphics g = Image.createImage(240, 320).getGraphics();
		// The loop allows at most 100 ticks, rendering into a 240 by 320 image after each tick
		// until a MapScreen is on top.
		for (int i = 0; i < 100; i++) {
			game.tick();
			if (Phone.top() instanceof MapScreen) {
				break;
			}
			game.render(g);
		}
		game.tick();
		Phone.frame(game);
		Phone.hold(game, Phone.DOWN, 5, 5);
		assertTrue(ps.getParty().energyMax > 5);
	}

	@Test
	public void reopeningTheListAfterScrollingItEquipsThePieceShownFirst() throws Exception {
		PlayerStats ps = hero();
		// Seven pieces, ids 42 to 48, give a list long enough to scroll with six DOWN presses.
		for (int id = 42; id <= 48; id++) {
			ps.getParty().addItem(id, 1);
		}
		GameScreen game = map(ps);
		open(game, 0, InventoryScreen.class);
		Phone.keys(game, 20, Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RSK);
		Phone.keys(game, 20, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		// Reopening the list resets it to the top, so the equipped slot holds 42, the first id
		// added, rather than the piece scrolled to.
		assertEquals(42, ps.getParty().slotItem(0).getCount());
	}

	@Test
	public void usingAHealingItemRaisesTheHerosHp() throws Exception {
		PlayerStats ps = hero();
		ps.setHp(40);
		ps.getParty().addItem(1, 2);
		GameScreen game = map(ps);
		open(game, 2, ItemPanel.class);
		Phone.keys(game, 20, Phone.RIGHT, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		// HP goes from 40 to 70, so one use of item 1 heals 30 and leaves one of the two in the
		// bag.
		assertEquals(70, ps.getHp());
		assertEquals(1, ps.getParty().countAt(0));
	}

	@Test
	public void aPotionHealsTheSpiritPickedFromTheListAndAScrollCanBeUsedTwice() throws Exception {
		PlayerStats ps = hero();
		Character hurt = ps.getParty().effectAt(1);
		hurt.setHp(1);
		ps.setHp(ps.getMaxHp());
		ps.setMp(ps.getMaxMp());
		ps.getParty().addItem(15, 2);
		ps.getParty().addItem(72, 2);
		GameScreen game = map(ps);
		open(game, 2, ItemPanel.class);
		// the list holds only the hurt spirit, not Lilith in slot 0
		Phone.keys(game, 20, Phone.RIGHT, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		// The hurt spirit goes from 1 HP to 31, the same 30 points, while Lilith stays at full HP.
		assertEquals(31, hurt.getHp());
		assertEquals(ps.getParty().effectAt(0).getMaxHp(), ps.getParty().effectAt(0).getHp());
		// with his MP spent the hero is listed first, and the item gives him MP as well as HP
		ps.setMp(0);
		Phone.keys(game, 20, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		// The hero's MP goes from 0 to 20, and the spirit's HP is unchanged at 31.
		assertEquals(20, ps.getMp());
		assertEquals(31, hurt.getHp());
		// the scroll's question closes its frame; the second scroll must open a new one
		for (int i = 0; i < 2; i++) {
			// The mode is reset to 0 before each use, so reading 6 afterwards proves that each
			// scroll use set it again.
			ps.setMode(0);
			Phone.keys(game, 20, Phone.FIRE, Phone.FIRE);
			assertEquals(6, ps.getMode());
		}
		// the bag is empty now: OK on the empty list does nothing (it threw, and the phone took no more keys)
		assertTrue(ps.getParty().itemList().isEmpty());
		Phone.keys(game, 20, Phone.FIRE);
		assertTrue(Phone.top() instanceof ItemPanel);
	}

	@Test
	public void abandonRemovesTheSpiritButNotLilith() throws Exception {
		PlayerStats ps = hero();
		GameScreen game = map(ps);
		open(game, 1, SpiritMenu.class);
		Phone.keys(game, 20, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		assertEquals(2, ps.getParty().effectCount());
		Phone.keys(game, 20, Phone.DOWN, Phone.FIRE, Phone.FIRE);
		assertEquals(1, ps.getParty().effectCount());
		assertEquals("莉莉丝", ps.getParty().effectAt(0).getName());
	}

	@Test
	public void theHelpSettingOpensOnTheTipsSwitchAndKeepsTheSeenTipsWithTheMusicOff() throws Exception {
		PlayerStats ps = hero();
		// The settings test must end with only the lowest bit cleared: 0x403 becomes 0x402 and the
		// 0x400 bit is kept.
		ps.getParty().weight = 0x403;
		GameScreen game = map(ps);
		MusicPlayer.stop();
		open(game, 4, SettingsMenu.class);
		Phone.keys(game, 20, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.LEFT, Phone.FIRE);
		assertEquals(0x402, ps.getParty().weight);
	}

	@Test
	public void aSaveFromTheSystemPanelContinuesFromTheTitleWithHeroPartyItemsPlaceAndProgress() throws Exception {
		clearSaves();
		PlayerStats ps = hero();
		ps.setLevel(7);
		ps.getParty().addItem(1, 3);
		ps.getParty().levelTable[3] = 1026;
		ps.getParty().healthMax = 120;
		GameScreen game = map(ps);
		// The chest flag is set after map has run ChestTable.init, so the save must store this
		// value.
		ChestTable.chestFlags[3][1] = 0x12;
		open(game, 4, SettingsMenu.class);
		Phone.keys(game, 20, Phone.RIGHT, Phone.FIRE);
		Phone.until(game, SaveScreen.class);
		// DOWN then FIRE picks the second slot, which is stored as record store "game2" while
		// "game1" stays absent.
		Phone.keys(game, 20, Phone.DOWN, Phone.FIRE);
		assertTrue(RecordStoreUtil.recordExists("game2"));
		assertFalse(RecordStoreUtil.recordExists("game1"));
		back(game);

		// Chests, the current map and the screens are all reset, so every value checked afterwards
		// must come from the loaded save.
		ChestTable.init();
		MapData.currentMap = 1;
		game = new GameScreen();
		SceneManager.replaceLayer(new CoverScreen());
		Phone.keys(game, 20, Phone.DOWN, Phone.FIRE);
		Phone.until(game, SaveScreen.class);
		Phone.keys(game, 20, Phone.DOWN, Phone.FIRE);
		Phone.mapLoaded(game, 5);
		PlayerStats loaded = (PlayerStats) Phone.get(Phone.top(), "hero");
		// The loaded hero must be a new object read from storage, not the instance that was saved.
		assertNotSame(ps, loaded);
		assertEquals("狄金斯", loaded.getName());
		assertEquals(7, loaded.getLevel());
		assertEquals(30, MapData.currentMap);
		assertEquals(120, loaded.getParty().healthMax);
		assertEquals(2, loaded.getParty().effectCount());
		assertEquals(ps.getParty().effectAt(1).getName(), loaded.getParty().effectAt(1).getName());
		assertEquals(3, loaded.getParty().countAt(0));
		assertEquals(1026, loaded.getParty().levelTable[3]);
		assertEquals(0x12, ChestTable.chestFlags[3][1]);
	}

	@Test
	public void anEmptySlotLoadsNothingAndBackReturnsToTheTitle() throws Exception {
		clearSaves();
		GameScreen game = new GameScreen();
		SceneManager.replaceLayer(new CoverScreen());
		Phone.keys(game, 20, Phone.DOWN, Phone.FIRE);
		Phone.until(game, SaveScreen.class);
		// FIRE on the empty first slot loads nothing and leaves the save screen on top.
		Phone.keys(game, 20, Phone.FIRE);
		assertTrue(Phone.top() instanceof SaveScreen);
		Phone.keys(game, 20, Phone.FIRE);
		Phone.until(game, CoverScreen.class);
		Phone.keys(game, 20, Phone.FIRE);
		Phone.until(game, SaveScreen.class);
		Phone.keys(game, 20, Phone.RSK);
		Phone.until(game, CoverScreen.class);
	}

	private static void clearSaves() throws Exception {
		String[] names = RecordStore.listRecordStores();
		// The null check is needed because listRecordStores returns null when the MIDlet has no
		// record stores; only stores whose names start with "game" are deleted.
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].startsWith("game")) {
				RecordStore.deleteRecordStore(names[i]);
			}
		}
	}
}
