package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class StoryTest {
	@BeforeClass
	public static void phone() {
		Phone.start();
	}

	private static PlayerStats hero(int progress) {
		PlayerStats ps = new PlayerStats(0);
		ps.setName("狄金斯");
		ps.getParty().levelTable[0] = progress;
		ps.getParty().weight = 1;
		ps.getParty().effectList().addElement(new Character(1, 0));
		return ps;
	}

	/** The hero placed on a map the way a loaded game starts it, standing at (x, y), story flags reset; waits until it has loaded. */
	private static GameScreen map(PlayerStats ps, int map, int x, int y) throws Exception {
		GameState2.phase = 0;
		// Static story flags outlive each test, so they are reset here.
		GameState2.mode = 0;
		ActionController.active = false;
		// Phone.map puts the hero at y - 30, so y + 30 leaves him at (x, y). For example, 66 is
		// passed as 96.
		return Phone.map(ps, map, x, y + 30, 5);
	}

	/** Presses OK through the story scenes on top, and those a cutscene starts after them; returns their lines. */
	private static Vector talk(GameScreen game) throws Exception {
		Vector lines = new Vector();
		for (int i = 0; i < 200; i++) {
			// Waits at most 150 frames for the next story scene. If none comes, talking is over.
			for (int j = 0; j < 150 && !(Phone.top() instanceof StoryScene); j++) {
				Phone.frame(game);
				Thread.sleep(5);
			}
			if (!(Phone.top() instanceof StoryScene)) {
				break;
			}
			StoryScene scene = (StoryScene) Phone.top();
			RecordReader record = (RecordReader) Phone.get(scene, "storyData");
			// A scene with storyData shows that record's description at storyIndex. Other scenes
			// show dialogueText.
			String line = record == null ? (String) Phone.get(scene, "dialogueText")
					: record.descriptions[((Integer) Phone.get(scene, "storyIndex")).intValue()];
			// A line stays on top over several presses, so each distinct line is kept once.
			if (!lines.contains(line)) {
				lines.addElement(line);
			}
			Phone.keys(game, 10, Phone.FIRE);
		}
		return lines;
	}

	private static int progress(PlayerStats ps) {
		return ps.getParty().levelTable[0];
	}

	@Test
	public void talkingToMaroniShowsHerLinesAndGivesTheScrollAndTheChapter() throws Exception {
		PlayerStats ps = hero(263);
		GameScreen game = map(ps, 29, 90, 66);
		Phone.hold(game, Phone.UP, 4, 3);
		Phone.keys(game, 10, Phone.FIRE, Phone.DOWN, Phone.FIRE);
		Phone.until(game, ScrollTextScreen.class);
		Phone.keys(game, 10, Phone.RSK);
		Phone.until(game, MapScreen.class);
		// Reading the scroll alone leaves progress at 263.
		assertEquals(263, progress(ps));

		Phone.keys(game, 10, Phone.FIRE, Phone.FIRE);
		Phone.until(game, StoryScene.class);
		Vector lines = talk(game);
		assertEquals("不错嘛。", lines.elementAt(0));
		assertTrue(lines.contains("村子外面就有很多精灵哦。"));
		assertTrue(Phone.top() instanceof MapScreen);
		// The talk raises lookupEntry(73)[1] from 0 to 1 and the chapter to rank 1.
		assertEquals(1, ps.getParty().lookupEntry(73)[1]);
		assertEquals(264, progress(ps));
		assertEquals(1, ps.getParty().rank);
	}

	@Test
	public void theBubblesThirdIconOpensFusionOnlyOnceThePrologueAllowsIt() throws Exception {
		PlayerStats ps = hero(265);
		GameScreen game = map(ps, 32, 80, 116);
		Phone.hold(game, Phone.UP, 12, 3);
		// Opens the bubble and backs out with RSK, without choosing an icon.
		Phone.keys(game, 10, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.UP, Phone.RSK);
		assertTrue(Phone.top() instanceof MapScreen);
		Phone.keys(game, 10, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.until(game, LockedScreen.class);

		ps = hero(267);
		game = map(ps, 32, 80, 116);
		Phone.hold(game, Phone.UP, 12, 3);
		Phone.keys(game, 10, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.until(game, FusionPanel.class);
	}

	@Test
	public void theDoorCutsceneWarpsToTheProphetsHouseOnlyAtTheDoor() throws Exception {
		PlayerStats ps = hero(258);
		GameScreen game = map(ps, 30, 75, 65);
		// Walking down away from the door starts no cutscene, and progress stays at 258.
		Phone.hold(game, Phone.DOWN, 12, 3);
		Phone.frames(game, 40);
		assertTrue(Phone.top() instanceof MapScreen);
		assertEquals(258, progress(ps));

		// One step left at a time, at most 12, with 30 frames each, until the door cutscene
		// starts.
		for (int i = 0; i < 12 && !(Phone.top() instanceof StoryScene); i++) {
			Phone.hold(game, Phone.LEFT, 1, 3);
			Phone.frames(game, 30);
		}
		assertEquals(259, progress(ps));
		Vector lines = talk(game);
		assertEquals("马罗妮大人在预言屋等你，我带你过去吧。", lines.elementAt(0));
		assertEquals(29, MapData.currentMap);
		assertTrue(lines.contains("你就是莉莉丝说的那个人吧？"));
		assertEquals(260, progress(ps));
		assertTrue(Phone.top() instanceof TutorialScreen || Phone.top() instanceof BattleScene);
	}

	@Test
	public void maroniWaitsForACaughtSpiritAndHerLastTalkOpensTheQueensChapter() throws Exception {
		PlayerStats ps = hero(265);
		ps.getParty().addItem(73, 1);
		GameScreen game = map(ps, 29, 90, 66);
		Phone.hold(game, Phone.UP, 4, 3);
		Phone.keys(game, 10, Phone.FIRE, Phone.FIRE);
		talk(game);
		// Without a caught spirit, the talk leaves progress at 265.
		assertEquals(265, progress(ps));

		// A second spirit in the party is the caught one.
		ps.getParty().effectList().addElement(new Character(25, 0));
		Phone.keys(game, 10, Phone.FIRE, Phone.FIRE);
		Vector lines = talk(game);
		assertEquals("你抓到精灵了！", lines.elementAt(0));
		assertTrue(lines.contains("马罗妮大人，合成屋那边……"));
		// The talk takes item 73 back, so lookupEntry(73)[1] drops to 0.
		assertEquals(0, ps.getParty().lookupEntry(73)[1]);
		assertEquals(267, progress(ps));

		Phone.keys(game, 10, Phone.FIRE, Phone.FIRE);
		assertTrue(talk(game).contains("这片大陆上有六位女王，她们守护着精灵的力量。"));
		assertEquals(269, progress(ps));
		Phone.keys(game, 10, Phone.FIRE, Phone.FIRE);
		lines = talk(game);
		assertEquals("去吧，去见六位女王。", lines.elementAt(0));
		assertTrue(lines.contains("六位女王中，火之女王就在米亚绿洲。"));
		assertTrue(Phone.top() instanceof MapScreen);
		assertEquals(271, progress(ps));
		assertEquals(1, GameState2.phase);
		assertEquals(29, MapData.currentMap);
		assertEquals(514, ps.getParty().levelTable[1]);
		assertEquals(2, ps.getParty().rank);
	}

	@Test
	public void aChestGivesItsRewardOnceAndStaysOpenAfterSaveAndLoad() throws Exception {
		// Seeded before ChestTable.init, so what init draws is the same on every run.
		Phone.random(new java.util.Random(1));
		ChestTable.init();
		PlayerStats ps = hero(271);
		GameScreen game = map(ps, 3, 96, 120);
		Phone.hold(game, Phone.UP, 12, 3);
		String before = state(ps);
		// Two refusals, RSK and then RIGHT with FIRE, leave the state and chest bit 0x10
		// unchanged.
		Phone.keys(game, 10, Phone.FIRE, Phone.RSK);
		Phone.frames(game, 20);
		Phone.keys(game, 10, Phone.FIRE, Phone.RIGHT, Phone.FIRE);
		Phone.frames(game, 20);
		assertEquals(before, state(ps));
		assertEquals(0, ChestTable.chestFlags[2][0] & 0x10);

		// LSK opens the chest. The reward comes as a story scene, and bit 0x10 is set.
		Phone.keys(game, 10, Phone.FIRE, Phone.LSK);
		assertTrue(Phone.top() instanceof StoryScene);
		talk(game);
		assertEquals(0x10, ChestTable.chestFlags[2][0] & 0x10);
		String after = state(ps);
		assertFalse(before.equals(after));
		// Opening it again gives nothing more.
		Phone.keys(game, 10, Phone.FIRE, Phone.FIRE);
		Phone.frames(game, 20);
		assertTrue(Phone.top() instanceof MapScreen);
		assertEquals(after, state(ps));

		ps.save(2);
		// The chest table is cleared before loading, so bit 0x10 can only come back from the save.
		ChestTable.init();
		PlayerStats loaded = new PlayerStats(0);
		loaded.load(2);
		// Removes the slot-2 store, so no save is left for later runs.
		RecordStore.deleteRecordStore("game2");
		assertEquals(0x10, ChestTable.chestFlags[2][0] & 0x10);
		game = map(loaded, 3, 96, 120);
		assertEquals(1, ((Integer) Phone.get(ResourceCache.get("101"), "state")).byteValue());
		Phone.hold(game, Phone.UP, 12, 3);
		Phone.keys(game, 10, Phone.FIRE);
		assertEquals("这个宝箱早已被某人洗劫一空。", Phone.get(Phone.top(), "dialogText"));
		Phone.keys(game, 10, Phone.FIRE);
	}

	private static String state(PlayerStats ps) {
		// Gems, totalGain, HP, then every item as key x count. For example: 300 0 40 1x3 73x1.
		StringBuffer s = new StringBuffer().append(ps.getExp()).append(' ').append(ps.totalGain).append(' ').append(ps.getHp());
		for (int i = 0; i < ps.getParty().itemList().size(); i++) {
			s.append(' ').append(ps.getParty().keyAt(i)).append('x').append(ps.getParty().countAt(i));
		}
		return s.toString();
	}
}
