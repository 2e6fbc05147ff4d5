package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import engineModule.SceneManager;

public class MenuTest {
	@BeforeClass
	public static void phone() {
		Phone.start();
	}

	/** A hero in Lilith's house after the first cutscene, with 莉莉丝 and a second spirit, beginner tips off. */
	private static PlayerStats hero() {
		PlayerStats ps = new PlayerStats(0);
		ps.setName("狄金斯");
		ps.getParty().levelTable[0] = 258;
		ps.getParty().weight = 1;
		ps.getParty().effectList().addElement(new Character(1, 0));
		ps.getParty().effectList().addElement(new Character(20, 0));
		return ps;
	}

	private static GameScreen map(PlayerStats ps) throws Exception {
		GameScreen game = new GameScreen();
		MapData.currentMap = 30;
		ChestTable.init();
		SceneManager.replaceLayer(new MapScreen(ps));
		loaded(game);
		return game;
	}

	/** Waits until the map on top has finished loading on its background thread. */
	private static void loaded(GameScreen game) throws Exception {
		Phone.until(game, MapScreen.class);
		java.lang.reflect.Field delegate = engineModule.Scene.class.getDeclaredField("delegate");
		delegate.setAccessible(true);
		for (int i = 0; i < 1000 && delegate.get(Phone.top()) != null; i++) {
			Phone.frame(game);
			Thread.sleep(10);
		}
		Phone.frames(game, 5);
	}

	private static void keys(GameScreen game, int... keys) {
		for (int i = 0; i < keys.length; i++) {
			game.onKeyPressed(keys[i]);
			game.onKeyReleased(keys[i]);
			Phone.frames(game, 20);
		}
	}

	/** From the map: the field menu, DOWN to the entry, OK; waits for its screen. */
	private static void open(GameScreen game, int entry, Class screen) throws Exception {
		keys(game, Phone.LSK);
		Phone.until(game, ForwardingScreen.class);
		for (int i = 0; i < entry; i++) {
			keys(game, Phone.DOWN);
		}
		keys(game, Phone.FIRE);
		Phone.until(game, screen);
	}

	private static void back(GameScreen game) throws Exception {
		keys(game, Phone.RSK);
		loaded(game);
	}

	@Test
	public void eachFieldMenuEntryOpensItsScreenAndBackReturnsToTheMap() throws Exception {
		GameScreen game = map(hero());
		Class[] screens = {InventoryScreen.class, SpiritMenu.class, ItemPanel.class, StoryPage.class,
				SettingsMenu.class, HelpScreen.class};
		for (int i = 0; i < screens.length; i++) {
			open(game, i, screens[i]);
			back(game);
		}
		keys(game, Phone.LSK);
		Phone.until(game, ForwardingScreen.class);
		keys(game, Phone.UP, Phone.UP, Phone.FIRE);
		loaded(game);
		keys(game, Phone.LSK, Phone.RSK);
		loaded(game);
		open(game, 7, ExitMenuScreen.class);
		back(game);
	}

	@Test
	public void leaveAsksTheQuitConfirmationWhoseBackReturnsOrGoesBackToTheTitle() throws Exception {
		GameScreen game = map(hero());
		open(game, 7, ExitMenuScreen.class);
		keys(game, Phone.DOWN, Phone.FIRE, Phone.LEFT, Phone.FIRE);
		Phone.until(game, ExitConfirmScreen.class);
		keys(game, Phone.RSK);
		assertTrue(Phone.top() instanceof ExitMenuScreen);
		keys(game, Phone.RSK, Phone.UP, Phone.FIRE, Phone.FIRE);
		Phone.until(game, CoverScreen.class);
	}

	@Test
	public void equipAndUnequipChangeTheHerosMaxHp() throws Exception {
		PlayerStats ps = hero();
		ps.getParty().addItem(42, 1);
		GameScreen game = map(ps);
		open(game, 0, InventoryScreen.class);
		keys(game, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		assertEquals(102, ps.getMaxHp());
		keys(game, Phone.RSK, Phone.RIGHT, Phone.FIRE, Phone.FIRE);
		assertEquals(100, ps.getMaxHp());
		assertEquals(42, ps.getParty().keyAt(0));
	}

	@Test
	public void usingAHealingItemRaisesTheHerosHp() throws Exception {
		PlayerStats ps = hero();
		ps.setHp(40);
		ps.getParty().addItem(1, 2);
		GameScreen game = map(ps);
		open(game, 2, ItemPanel.class);
		keys(game, Phone.RIGHT, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		assertEquals(70, ps.getHp());
		assertEquals(1, ps.getParty().countAt(0));
	}

	@Test
	public void abandonRemovesTheSpiritButNotLilith() throws Exception {
		PlayerStats ps = hero();
		GameScreen game = map(ps);
		open(game, 1, SpiritMenu.class);
		keys(game, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		assertEquals(2, ps.getParty().effectCount());
		keys(game, Phone.DOWN, Phone.FIRE, Phone.FIRE);
		assertEquals(1, ps.getParty().effectCount());
		assertEquals("莉莉丝", ps.getParty().effectAt(0).getName());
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
		ChestTable.chestFlags[3][1] = 0x12;
		open(game, 4, SettingsMenu.class);
		keys(game, Phone.RIGHT, Phone.FIRE);
		Phone.until(game, SaveScreen.class);
		keys(game, Phone.DOWN, Phone.FIRE);
		assertTrue(RecordStoreUtil.recordExists("game2"));
		assertFalse(RecordStoreUtil.recordExists("game1"));
		back(game);

		ChestTable.init();
		MapData.currentMap = 1;
		game = new GameScreen();
		SceneManager.replaceLayer(new CoverScreen());
		keys(game, Phone.DOWN, Phone.FIRE);
		Phone.until(game, SaveScreen.class);
		keys(game, Phone.DOWN, Phone.FIRE);
		loaded(game);
		java.lang.reflect.Field field = MapScreen.class.getDeclaredField("hero");
		field.setAccessible(true);
		PlayerStats loaded = (PlayerStats) field.get(Phone.top());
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
		keys(game, Phone.DOWN, Phone.FIRE);
		Phone.until(game, SaveScreen.class);
		keys(game, Phone.FIRE);
		assertTrue(Phone.top() instanceof SaveScreen);
		keys(game, Phone.FIRE);
		Phone.until(game, CoverScreen.class);
		keys(game, Phone.FIRE);
		Phone.until(game, SaveScreen.class);
		keys(game, Phone.RSK);
		Phone.until(game, CoverScreen.class);
	}

	private static void clearSaves() throws Exception {
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].startsWith("game")) {
				RecordStore.deleteRecordStore(names[i]);
			}
		}
	}
}
