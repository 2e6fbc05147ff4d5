package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import engineModule.GameCanvas;
import engineModule.GameHandler;
import engineModule.MainMIDlet;
import engineModule.SceneManager;

/** New game, naming, beginner tips, walking, warps and the wandering villagers. */
public class WorldTest {
	@BeforeClass
	public static void phone() {
		Phone.start();
	}

	@Test
	public void aNewGamePlaysTheIntroAndItsSkipKeyLoadsLilithsHouseWithTheHeroPlaced() throws Exception {
		GameScreen game = title();
		GameState2.phase = 1;
		// Set beforehand, so the asserts below show that a new game clears them.
		FlagRegistry.setFlag("1213", 1);
		game.onKeyPressed(Phone.FIRE);
		Phone.until(game, StoryScreen.class);
		game.onKeyPressed(Phone.RSK);
		// One frame after RSK the intro is still on top. The skip works only in phase 2, once the
		// text scrolls.
		Phone.frame(game);
		assertTrue("跳过 only once the text scrolls", Phone.top() instanceof StoryScreen);
		while (((Number) Phone.get(Phone.top(), "phase")).intValue() != 2) {
			Phone.frame(game);
		}
		game.onKeyPressed(Phone.RSK);
		assertTrue(Phone.top() instanceof MapScreen);
		// The map is on top at once, and it loads behind its LoadingScreen.
		assertTrue(Phone.get(Phone.top(), "delegate") instanceof LoadingScreen);
		MapScreen map = Phone.mapLoaded(game, 1);
		assertEquals(30, MapData.currentMap);
		HighlightBox hero = (HighlightBox) Phone.get(map, "player");
		assertEquals(75, hero.getPosX());
		assertEquals(65, hero.getPosY());
		assertEquals("???", stats(map).getName());
		assertFalse("nothing looted yet", FlagRegistry.isFlagSet("1213"));
		Phone.until(game, StoryScene.class);
	}

	@Test
	public void theNameIsAskedAfterLilithsFirstTalkAndTakesTheTypedOrTheDefaultName() throws Exception {
		GameScreen game = title();
		game.onKeyPressed(Phone.FIRE);
		Phone.until(game, StoryScreen.class);
		Phone.until(game, MapScreen.class);
		PlayerStats hero = stats(Phone.mapLoaded(game, 1));
		// The text form needs a canvas on the display to return to.
		canvas();
		// At most 2000 frames. It presses OK on every fourth frame while a story scene is on top,
		// until the name is asked.
		for (int i = 0; i < 2000 && !(Phone.top() instanceof NameInputScreen); i++) {
			Phone.frame(game);
			if (Phone.top() instanceof StoryScene && i % 4 == 0) {
				game.onKeyPressed(Phone.FIRE);
			}
		}
		assertTrue(Phone.top() instanceof NameInputScreen);
		assertEquals(258, hero.getParty().levelTable[0]);
		Phone.frames(game, 20);
		game.onKeyPressed(Phone.FIRE);
		command("确认", "Leonardo");
		// Only the first five characters are kept: Leonardo becomes Leona.
		assertEquals("Leona", hero.getName());
		closes(game);

		hero = new PlayerStats(0);
		SceneManager.setBackground(GameCanvas.screenWidth, GameCanvas.screenHeight);
		SceneManager.changeScene(new NameInputScreen(hero));
		Phone.frames(game, 20);
		game.onKeyPressed(Phone.FIRE);
		// Back drops the typed text, so the name stays ???.
		command("返回", "Leo");
		assertEquals("???", hero.getName());
		assertFalse("a pause shows the pause screen again", GameScreen.musicStopped);
		game.onKeyPressed(Phone.RIGHT);
		// RIGHT and FIRE take the default name instead.
		game.onKeyPressed(Phone.FIRE);
		assertEquals("狄金斯", hero.getName());
		closes(game);
		Form away = new Form("");
		// Leaves another Displayable current, away from the game canvas, when the test ends.
		Display.getDisplay(Phone.midlet).setCurrent(away);
		shown(away);
	}

	@Test
	public void theTipsQuestionOnMap1TurnsTheTipsOnOrOffAndATipShowsOnce() throws Exception {
		GameScreen game = new GameScreen();
		// Tips 0: the question has not been answered, so it shows on map 1.
		PlayerStats hero = onMap(1, 120, 150, 0);
		Phone.until(game, TutorialScreen.class);
		// weight gets 0x400 as soon as the question is shown.
		assertEquals(0x400, hero.getParty().weight);
		Phone.frames(game, 20);
		game.onKeyPressed(Phone.FIRE);
		Phone.until(game, MapScreen.class);
		game.onKeyPressed(Phone.LSK);
		Phone.until(game, TutorialScreen.class);
		Phone.frames(game, 20);
		assertEquals("新手提示2\n这是第2条新手提示。\n按确认键关闭。", Phone.get(Phone.top(), "text"));
		game.onKeyPressed(Phone.FIRE);
		Phone.until(game, ForwardingScreen.class);
		game.onKeyPressed(Phone.RSK);
		Phone.until(game, MapScreen.class);
		game.onKeyPressed(Phone.LSK);
		assertTrue("the tip shows once", Phone.top() instanceof ForwardingScreen);
		// Tip 2 has been shown: 0x400 | 2 = 0x402, and LSK now goes straight to the
		// ForwardingScreen.
		assertEquals(0x400 | 2, hero.getParty().weight);

		game = new GameScreen();
		hero = onMap(1, 120, 150, 0);
		Phone.until(game, TutorialScreen.class);
		Phone.frames(game, 20);
		game.onKeyPressed(Phone.RIGHT);
		game.onKeyPressed(Phone.FIRE);
		Phone.until(game, MapScreen.class);
		Phone.frames(game, 5);
		game.onKeyPressed(Phone.LSK);
		assertTrue("tips off", Phone.top() instanceof ForwardingScreen);
		// RIGHT answers no: 0x400 | 1 = 0x401, and LSK never shows a tip.
		assertEquals(0x400 | 1, hero.getParty().weight);
	}

	@Test
	public void theArrowAndDigitKeysWalkTheHeroWithTheViewAndStopAtBlockedGroundAndVillagers() throws Exception {
		GameScreen game = new GameScreen();
		onMap(2, 40, 130, 1);
		MapScreen map = alone(Phone.mapLoaded(game, 1));
		HighlightBox hero = (HighlightBox) Phone.get(map, "player");
		// One step is 4 px: 40 becomes 44, and key 8 walks back to 40.
		step(game, Phone.RIGHT, 1);
		assertEquals(44, hero.getPosX());
		step(game, 8, 1);
		assertEquals(40, hero.getPosX());
		step(game, 128, 10);
		assertEquals("row 10 is rock", 127, hero.getPosY());
		step(game, Phone.DOWN, 1);
		assertEquals(127, hero.getPosY());
		// Thirty steps right from 40: 40 + 30 * 4 = 160.
		step(game, Phone.RIGHT, 30);
		assertEquals(160, hero.getPosX());
		// The view keeps the hero 120 px from its left edge: 160 - 120 = 40.
		assertEquals(hero.getPosX() - 120, MapScreen.camera.cameraX);

		Monster villager = ((Monster[]) Phone.get(map, "npcs"))[0];
		// Puts one wandering villager 28 px right of the hero. computeBounds and a frame let the
		// map take in the new place.
		villager.stuck = 1;
		villager.setPosX(160 + 28);
		villager.setPosY(127);
		villager.computeBounds();
		Phone.frame(game);
		step(game, Phone.RIGHT, 5);
		// Without the villager, five steps would reach 160 + 5 * 4 = 180.
		assertTrue("stopped by the villager", hero.getPosX() < 180);
	}

	@Test
	public void aWarpTileLoadsItsMapInPlaceOfTheOldOne() throws Exception {
		GameScreen game = new GameScreen();
		PlayerStats stats = onMap(30, 20, 150, 1);
		MapScreen map = Phone.mapLoaded(game, 1);
		// At most 10 steps down, until the warp replaces the map.
		for (int i = 0; i < 10 && Phone.top() == map; i++) {
			step(game, Phone.DOWN, 1);
		}
		assertEquals(1, MapData.currentMap);
		map = Phone.mapLoaded(game, 1);
		HighlightBox hero = (HighlightBox) Phone.get(map, "player");
		assertEquals(10 << 4, hero.getPosX());
		// Tile (10, 17) in 16 px tiles: x = 160 and y = 272 + 12 - 30 = 254.
		assertEquals((17 << 4) + 12 - 30, hero.getPosY());
		// The same PlayerStats moves on to the new map.
		assertSame(stats, stats(map));
		// The new map replaced the old one instead of being stacked on it.
		assertEquals("one map layer", 1, ((Vector) Phone.get(null, "sceneStack")).size());
	}

	@Test
	public void aWarpAboveTheChapterShowsLilithsWarningAndKeepsTheHeroOnTheMap() throws Exception {
		GameScreen game = new GameScreen();
		onMap(2, 64, 340, 1);
		MapScreen map = alone(Phone.mapLoaded(game, 1));
		HighlightBox hero = (HighlightBox) Phone.get(map, "player");
		int y = 0;
		for (int i = 0; i < 10 && Phone.top() == map; i++) {
			// y is the position before the last step. The refused warp leaves the hero 4 px above
			// it.
			y = hero.getPosY();
			step(game, Phone.DOWN, 1);
		}
		assertTrue(Phone.top() instanceof StoryScene);
		assertEquals(2, MapData.currentMap);
		assertEquals(y - 4, hero.getPosY());
		assertEquals("莉莉丝", Phone.get(Phone.top(), "speakerName"));
		assertEquals("就你那样还乱跑，快去抓个精灵回去向马罗妮汇报吧。", Phone.get(Phone.top(), "dialogueText"));
		read(game, map);
		// a map just loaded (from a save or after a battle) with the hero one step before the warp: he stays there and walks on
		onMap(2, 64, 370, 1);
		map = alone(Phone.mapLoaded(game, 1));
		hero = (HighlightBox) Phone.get(map, "player");
		step(game, Phone.DOWN, 1);
		assertTrue(Phone.top() instanceof StoryScene);
		assertEquals(64, hero.getPosX());
		// 370 - 30 = 340: the hero stays where he was placed until the warning has been read.
		assertEquals(340, hero.getPosY());
		read(game, map);
		step(game, Phone.UP, 3);
		assertTrue(hero.getPosY() < 340);
	}

	/** Presses OK through a map's dialogue until the map is on top again. */
	private static void read(GameScreen game, MapScreen map) throws Exception {
		// At most 40 frames, each with an OK press.
		for (int i = 0; i < 40 && Phone.top() != map; i++) {
			Phone.frame(game);
			game.onKeyPressed(Phone.FIRE);
		}
		assertSame(map, Phone.top());
	}

	@Test
	public void villagersAndCreaturesWanderOnTheirOwn() throws Exception {
		GameScreen game = new GameScreen();
		for (int tries = 0; tries < 20; tries++) {
			onMap(1, 120, 150, 1);
			// Seeds 0 to 19 replace onMap's seed 1 before the map has loaded. The test passes on
			// the first run in which a villager moves.
			Phone.random(new Random(tries));
			MapScreen map = Phone.mapLoaded(game, 1);
			Monster[] npcs = (Monster[]) Phone.get(map, "npcs");
			int[] at = new int[npcs.length];
			for (int i = 0; i < npcs.length; i++) {
				// Packs the position as x * 1000 + y. For example, (120, 150) becomes 120150. y
				// stays below 1000.
				at[i] = npcs[i].getPosX() * 1000 + npcs[i].getPosY();
			}
			Phone.frames(game, 40);
			for (int i = 0; i < npcs.length; i++) {
				// Only wandering villagers, stuck 1, count.
				if (npcs[i].stuck == 1 && npcs[i].getPosX() * 1000 + npcs[i].getPosY() != at[i]) {
					return;
				}
			}
		}
		fail("no villager moved");
	}

	private static GameScreen title() throws Exception {
		GameScreen game = new GameScreen();
		game.onKeyPressed(Phone.FIRE);
		game.onKeyPressed(Phone.FIRE);
		Phone.until(game, CoverScreen.class);
		return game;
	}

	/** A hero in chapter 1 (prologue progress 264) standing at x, y - 30 on the map; tips are the tip flags (1 = off). */
	private static PlayerStats onMap(int map, int x, int y, int tips) throws Exception {
		PlayerStats hero = new PlayerStats(0);
		hero.setName("Leo");
		hero.getParty().levelTable[0] = 264;
		hero.getParty().rank = 1;
		hero.getParty().weight = (short) tips;
		ChestTable.init();
		GameState2.phase = 0;
		GameState2.mode = 0;
		// onMap seeds the random before place(), so the map draws from this seed.
		Phone.random(new Random(1)); // the villagers' places and the ambushes the same on every run
		Phone.place(hero, map, x, y);
		return hero;
	}

	/** Presses and releases the key the given times, a frame after each press as the phone's loop runs. */
	private static void step(GameScreen game, int key, int times) {
		for (int i = 0; i < times; i++) {
			// One frame runs while the key is down, unlike Phone.keys.
			game.onKeyPressed(key);
			Phone.frame(game);
			game.onKeyReleased(key);
		}
	}

	/** Sends the map's wandering villagers away, as the map does with those it cannot place. */
	private static MapScreen alone(MapScreen map) throws Exception {
		Monster[] npcs = (Monster[]) Phone.get(map, "npcs");
		for (int i = 0; i < npcs.length; i++) {
			// stuck 0 takes a villager out of the walk.
			npcs[i].stuck = 0;
		}
		return map;
	}

	private static PlayerStats stats(MapScreen map) throws Exception {
		return (PlayerStats) Phone.get(map, "hero");
	}

	/** A canvas on the phone's display for the text form to return to; the test runs the frames itself. */
	private static void canvas() throws Exception {
		// A handler that does nothing. The canvas only has to be on the display; the test runs the
		// frames itself.
		GameCanvas canvas = new GameCanvas(Phone.midlet, new GameHandler() {
			public void pause() {
			}

			public void onKeyPressed(int keyCode) {
			}

			public void onKeyReleased(int keyCode) {
			}

			public void render(Graphics g) {
			}

			public void tick() {
			}

			public void onPointerPressed(int x, int y) {
			}
		});
		Field field = MainMIDlet.class.getDeclaredField("canvas");
		field.setAccessible(true);
		// Sets the MIDlet's private canvas field, so command() can wait for this canvas after the
		// form closes.
		field.set(Phone.midlet, canvas);
		shown(canvas);
	}

	private static Displayable shown(Object screen) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		Displayable current;
		// Form.class matches any Form on the display. Any other object must be the current one
		// itself. The budget is 5 s.
		while (!((current = Display.getDisplay(Phone.midlet).getCurrent()) == screen || screen == Form.class && current instanceof Form)) {
			assertTrue("on the display: " + screen, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		return current;
	}

	/** Types the text into the phone's text form on screen and presses its command. */
	private static void command(String label, String text) throws Exception {
		Displayable form = shown(Form.class);
		((TextField) ((Form) form).get(0)).setString(text);
		// The commands and listener are reached by reflection, so the test can press the command
		// without a UI.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		Vector list = (Vector) commands.invoke(form);
		for (int i = 0; i < list.size(); i++) {
			Command command = (Command) list.elementAt(i);
			// Every command with that label is fired on the form.
			if (command.getLabel().equals(label)) {
				((CommandListener) listener.invoke(form)).commandAction(command, form);
			}
		}
		// After the command the display is back on the MIDlet's canvas.
		shown(Phone.get(Phone.midlet, "canvas"));
	}

	/** Pages the "I remember my name" text and waits for the map. */
	private static void closes(GameScreen game) throws Exception {
		// At most 100 frames, each with an OK press.
		for (int i = 0; i < 100 && !(Phone.top() instanceof MapScreen); i++) {
			Phone.frame(game);
			game.onKeyPressed(Phone.FIRE);
		}
		assertTrue(Phone.top() instanceof MapScreen);
	}
}
