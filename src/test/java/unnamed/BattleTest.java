package unnamed;

import static org.junit.Assert.*;

import java.util.Random;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Battles as the player plays them: met on the map, fought with the command row, ended back on the map. */
public class BattleTest {
	private static final String HERO = "\u963f\u6770";
	private static Dice dice;
	private Vector said = new Vector();
	private int[] stood;

	/** TextLayout's own random source, seeded, with a value that can be forced. */
	private static final class Dice extends Random {
		/**
		 * -1 means no forcing; any value from 0 up is returned by nextInt() instead of a draw.
		 * Random's nextInt(int) does not go through nextInt(), so only the no-argument draws are
		 * forced.
		 */
		int forced = -1;

		Dice() {
			// Fixed seed 7, so unforced draws repeat from run to run.
			super(7);
		}

		public int nextInt() {
			return this.forced >= 0 ? this.forced : super.nextInt();
		}
	}

	@BeforeClass
	public static void phone() {
		Phone.start();
	}

	@Before
	public void seed() throws Exception {
		// A new Dice per test restarts the same sequence; mode and phase are static and would
		// otherwise carry over from the previous test.
		Phone.random(dice = new Dice());
		GameState2.mode = 0;
		GameState2.phase = 0;
	}

	@Test
	public void anAttackLowersTheFoesHpByTheRulesAmountAndTheFoeAnswers() throws Exception {
		GameScreen game = map(hero(1));
		BattleScene battle = wild(game);
		BattleEngine engine = battle.turnManager;
		Character spirit = battle.players[0].getItems()[0];
		int foeHp = battle.players[1].getHp();
		// The foe's guard divides the damage below, so the foe's stats 12 and 13 must give a
		// nonzero sum.
		int guard = engine.stats[1][12] / 10 + engine.stats[1][13] / 10;
		// stats[0][11] picks the weapon rate and must lie in 1..6.
		int power = new int[] {90, 110, 120, 130, 60, 80}[engine.stats[0][11] - 1];

		command(game, 0, 0);
		// Forced only until the first action has struck; it is released after the round so the foe
		// answers with seeded draws.
		dice.forced = 0;
		firstAction(game);
		assertEquals("the hero acts first", 0, engine.actionQueue[0][0]);
		// skill 1: power 5..10 (5 when forced), strength, the weapon's melee rate, three times, then the foe's guard
		int damage = 5 * (spirit.getStrength() + 100) * spirit.getLimit() / 100 * (power + 100) / 100 * 3;
		// Integer division after each factor, as in the engine, so keep the order. This rounds up
		// to whole points: 342 gives 4, 300 gives 3.
		damage = damage % 100 == 0 ? damage / 100 : damage / 100 + 1;
		damage /= guard;
		damage = damage % guard == 0 ? damage : damage + 1;
		assertEquals(foeHp - damage, battle.players[1].getHp());

		endRound(game);
		dice.forced = -1;
		// Any line starting with the foe's name and this text is the foe acting, whatever its
		// skill.
		String foe = "$037F4C" + battle.players[1].getName() + "y\u5bf9";
		assertTrue(said.toString(), said.contains("$037F4C" + HERO + "y\u5bf9$037F4C" + battle.players[1].getName() + "y\u4f7f\u7528$ff0000\u6280\u80fd1y"));
		boolean answered = false;
		for (int i = 0; i < said.size(); i++) {
			answered |= ((String) said.elementAt(i)).startsWith(foe);
		}
		assertTrue(said.toString(), answered);
		// flagA 2 with the battle on top means the command row is back.
		assertEquals(2, GameState.flagA);
	}

	@Test
	public void aStatusIsToldAsTakenResistedOrCured() {
		String[] names = {HERO, "\u7cbe\u707520", "\u6280\u80fd1"};
		int[][] effects = new int[2][22];
		String[] told = {"y\u4e2d\u4e86", "y$006600\u62b5\u6297\u4e86", "y$006600\u89e3\u9664\u4e86y"};
		// Each pair sets effects[1][10] and effects[1][1]; pair k must end the messages with
		// told[k].
		int[][] cases = {{1, 0}, {-1, 5}, {-1, -100}};
		for (int k = 0; k < cases.length; k++) {
			effects[1][10] = cases[k][0];
			effects[1][1] = cases[k][1];
			String[] messages = new BattleMessages(names, new int[] {0, 0, 1, 0}, effects).messages2;
			String last = messages[messages.length - 1];
			assertEquals(last, "$FF1D45" + names[1] + told[k] + "$E72750\u71c3\u70e7y,\u6bcf\u56de\u5408\u53d7\u523010\u70b9\u706b\u7130\u5c5e\u6027\u4f24\u5bb3\u76f4\u5230\u6b7b\u4ea1.", last);
		}
	}

	@Test
	public void aSkillSpendsTheSpiritsMp() throws Exception {
		GameScreen game = map(hero(1));
		BattleScene battle = wild(game);
		int mp = battle.players[0].getItems()[0].getMp();

		command(game, 0, 1);
		dice.forced = 0;
		firstAction(game);
		dice.forced = -1;
		// The skill at entry 1 costs 3 MP.
		assertEquals(mp - 3, battle.players[0].getItems()[0].getMp());
		endRound(game);
	}

	@Test
	public void summonSwitchesTheFightingSpirit() throws Exception {
		GameScreen game = map(hero(1, 20));
		BattleScene battle = wild(game);
		String second = battle.players[0].getItems()[1].getName();

		// Entry 1 of command 2 is the second spirit, which then takes slot 0.
		command(game, 2, 1);
		endRound(game);
		assertEquals(second, battle.players[0].getItems()[0].getName());
		assertEquals(2, GameState.flagA);
	}

	@Test
	public void anItemHealsTheTargetPickedForIt() throws Exception {
		PlayerStats hero = hero(1);
		hero.getParty().addItem(1, 2);
		hero.getItems()[0].setHp(10);
		GameScreen game = map(hero);
		BattleScene battle = wild(game);

		command(game, 4, 0);
		assertTrue(Phone.top() instanceof BattleMenu2);
		// The target picked after DOWN is the spirit set to 10 HP: 10 + 30 = 40, and the stack of
		// 2 drops to 1.
		game.onKeyPressed(Phone.DOWN);
		game.onKeyPressed(Phone.FIRE);
		frame(game); // the foe decides with the seeded source; the round plays with the forced one (the hero first)
		dice.forced = 0;
		firstAction(game);
		dice.forced = -1;
		assertEquals(40, battle.players[0].getItems()[0].getHp());
		assertEquals(1, hero.getParty().countAt(0));
		endRound(game);
	}

	@Test
	public void theSureScrollCatchesTheWildSpiritAndAFullPartyRefusesIt() throws Exception {
		// The hero plus seven spirits make eight, a full party, so the scroll is refused and kept.
		PlayerStats hero = hero(1, 20, 20, 20, 20, 20, 20, 20);
		hero.getParty().addItem(73, 1);
		GameScreen game = map(hero);
		wild(game);
		command(game, 3, 0);
		frame(game);
		assertTrue(Phone.top() instanceof MessageBox);
		assertEquals(8, hero.getParty().effectCount());
		assertEquals(1, hero.getParty().countAt(0));

		hero = hero(1);
		hero.getParty().addItem(73, 1);
		game = map(hero);
		BattleScene battle = wild(game);
		String foe = battle.players[1].getName();
		command(game, 3, 0);
		endBattle(game);
		// One spirit plus the caught one; the single scroll is used up and the bag is left empty.
		assertEquals(2, hero.getParty().effectCount());
		assertEquals(foe, hero.getParty().effectAt(1).getName());
		assertEquals(0, hero.getParty().itemList().size());
	}

	@Test
	public void fleeingFailsOrSucceedsByItsChanceAndCostsLoyalty() throws Exception {
		PlayerStats hero = hero(1, 20);
		GameScreen game = map(hero);
		BattleScene battle = wild(game);
		int loyalty = hero.getParty().effectAt(1).getLoyalty();

		command(game, 5, 0);
		dice.forced = 98; // 99 of 1..99: the flight fails
		until(game, "\u9003\u8dd1\u5931\u8d25");
		dice.forced = -1;
		endRound(game);
		assertEquals(2, GameState.flagA);
		assertEquals(2, battle.units[0].subMode);
		// A failed flight leaves loyalty unchanged; only success costs one point.
		assertEquals(loyalty, hero.getParty().effectAt(1).getLoyalty());

		command(game, 5, 0);
		dice.forced = 0; // 1 of 1..99: it succeeds
		until(game, "\u9003\u8dd1\u6210\u529f");
		dice.forced = -1;
		endBattle(game);
		assertEquals(loyalty - 1, hero.getParty().effectAt(1).getLoyalty());
	}

	@Test
	public void aWinGivesExpAndReturnsToTheMapWhereTheHeroStoodWithALevelUp() throws Exception {
		PlayerStats hero = hero(1);
		// Starting at 95 exp, one win is enough for the level-up panels asserted below.
		hero.totalGain = 95;
		hero.getItems()[0].setExp(95);
		GameScreen game = map(hero);
		wild(game);
		fightToTheEnd(game);
		assertTrue(said.contains("\u6218\u6597\u80dc\u5229"));
		assertTrue("gems", hero.getExp() > 0);
		// The first panel shows the hero's level, the second the spirit's grade.
		Phone.until(game, LevelUpPanel.class);
		assertEquals(2, hero.getLevel());
		assertTrue(hero.totalGain > 0 && hero.totalGain < 95);
		game.onKeyPressed(Phone.FIRE);
		Phone.frames(game, 2);
		Phone.until(game, LevelUpPanel.class);
		assertEquals(2, hero.getItems()[0].getGrade());
		game.onKeyPressed(Phone.FIRE);
		Phone.until(game, MapScreen.class);
		// stood was taken in wild() when the encounter began.
		assertEquals(this.stood[0], player().getPosX());
		assertEquals(this.stood[1], player().getPosY());
	}

	@Test
	public void aLossShowsGameOverAndGoesBackToTheTitleAlsoAfterTheTutorialsWin() throws Exception {
		PlayerStats hero = hero(1);
		hero.getParty().levelTable[0] = 259;
		GameScreen game = map(hero, 29, 100, 130);
		// the prophet's cutscene, the tutorial battle won with attacks, Maroni's talk after it
		for (int i = 0; hero.getParty().levelTable[0] < 264 || !(Phone.top() instanceof MapScreen); i++) {
			assertTrue("the tutorial does not end: " + hero.getParty().levelTable[0] + " " + Phone.top(), i < 30000);
			// Attacks only when the command row waits and no delegate plays the turn; otherwise
			// FIRE every tenth frame moves the talk on.
			if (Phone.top() instanceof BattleScene && GameState.flagA == 2 && Phone.get(Phone.top(), "delegate") == null) {
				command(game, 0, 0);
			} else if (i % 10 == 0) {
				game.onKeyPressed(Phone.FIRE);
			}
			frame(game);
		}
		assertTrue(said.contains("\u6218\u6597\u80dc\u5229"));
		// HP 1 so the next wild battle is lost.
		hero.getItems()[0].setHp(1);
		Phone.place(hero, 2, 100, 130);
		Phone.mapLoaded(game, 0);
		wild(game);
		fightToTheEnd(game);
		// Either defeat message is accepted.
		assertTrue(said.toString(), said.contains("\u6218\u6597\u5931\u8d25") || said.contains("\u7cbe\u7075\u5168\u90e8\u6c14\u7edd,\u6218\u6597\u5931\u8d25"));
		Phone.until(game, GameOverScreen.class);
		assertTrue(((String) Phone.get(Phone.top(), "message")).startsWith(HERO + "\u6c14\u7edd!"));
		game.onKeyPressed(Phone.FIRE);
		Phone.until(game, CoverScreen.class);
	}

	@Test
	public void theChallengeIconStartsAFightAndTheSoulMentorOffersThreeChallenges() throws Exception {
		PlayerStats hero = hero(1);
		hero.getParty().levelTable[1] = 514;
		BattleScene battle = challenge(map(hero, 18, 64, 148));
		assertEquals("\u5973\u738b4", battle.players[1].getName());

		hero = hero(1);
		hero.getParty().levelTable[1] = 514;
		// With HP 1 the hero falls in the mentor's fight.
		hero.setHp(1);
		GameScreen game = map(hero, 1, 320, 340);
		battle = challenge(game);
		assertEquals(772, battle.getBattleType());
		assertEquals("\u7075\u9b42\u5bfc\u5e08", battle.players[1].getName());
		// Flight here only raises a message box; FIRE is pressed until the battle is back.
		command(game, 5, 0);
		assertTrue(Phone.top() instanceof MessageBox);
		for (int i = 0; !(Phone.top() instanceof BattleScene); i++) {
			assertTrue(i < 100);
			Phone.keys(game, 10, Phone.FIRE);
		}
		endRound(game);
		// the fallen hero is back on map 1 with the mentor's recovery (stage 774) and his talk after it, not in a game over
		fightToTheEnd(game);
		// Runs at least 30 frames even with the map on top, so the talk after the recovery plays
		// through.
		for (int i = 0; !(Phone.top() instanceof MapScreen) || i < 30; i++) {
			assertTrue("the mentor's talk does not end", i < 1000);
			if (i % 10 == 0) {
				game.onKeyPressed(Phone.FIRE);
			}
			frame(game);
		}
		assertEquals(1, MapData.currentMap);
		assertEquals(775, hero.getParty().levelTable[2]);
		assertEquals(hero.getMaxHp(), hero.getHp());
		assertEquals(hero.getItems()[0].getMaxHp(), hero.getItems()[0].getHp());
	}

	/** A hero who has finished the prologue, with the given spirits (npc ids). */
	private static PlayerStats hero(int... spirits) {
		PlayerStats hero = new PlayerStats(0);
		hero.setName(HERO);
		for (int i = 0; i < spirits.length; i++) {
			hero.getParty().addEffect(spirits[i]);
		}
		hero.getParty().levelTable[0] = 271;
		hero.getParty().weight = 1;
		return hero;
	}

	/** The running map 2 (grassland), where wild spirits live. */
	private static GameScreen map(PlayerStats hero) throws Exception {
		return map(hero, 2, 100, 130);
	}

	/** The map, the chests reset, the hero at the saved position (x, y). */
	private static GameScreen map(PlayerStats hero, int map, int x, int y) throws Exception {
		// Chest flags are static; resetting them keeps one test's chests out of the next.
		ChestTable.init();
		return Phone.map(hero, map, x, y, 0);
	}

	/** Attacks round after round until the battle is over, then reads its end. */
	private void fightToTheEnd(GameScreen game) throws Exception {
		for (int round = 0; Phone.top() instanceof BattleScene; round++) {
			assertTrue("the fight goes on", round < 30);
			command(game, 0, 0);
			endRound(game);
		}
		endBattle(game);
	}

	private static HighlightBox player() throws Exception {
		return (HighlightBox) Phone.get(Phone.top(), "player");
	}

	/** Walks until a wild spirit ambushes the hero (the chance forced), then reads the story into the battle. */
	private BattleScene wild(GameScreen game) throws Exception {
		int[] keys = {Phone.DOWN, Phone.UP};
		// Held until MapScreen.mode leaves 0, then released so the battle draws from the seeded
		// source.
		dice.forced = 999;
		for (int i = 0; MapScreen.mode == 0; i++) {
			assertTrue("no encounter", i < 400);
			// i / 4 % 2 gives four DOWN presses then four UP, so the hero paces in place: i 0..3
			// DOWN, 4..7 UP.
			game.onKeyPressed(keys[i / 4 % 2]);
			frame(game);
			game.onKeyReleased(keys[i / 4 % 2]);
		}
		dice.forced = -1;
		// Taken after the ambush and before the battle scene, for the return check.
		this.stood = new int[] {player().getPosX(), player().getPosY()};
		for (int i = 0; !(Phone.top() instanceof BattleScene); i++) {
			assertTrue("no battle", i < 2000);
			frame(game);
			if (Phone.top() instanceof StoryScene && i % 10 == 0) {
				game.onKeyPressed(Phone.FIRE);
			}
		}
		Phone.loaded(game);
		// Waits for the first command row.
		endRound(game);
		return (BattleScene) Phone.top();
	}

	/** Walks up to the one above, opens its bubble, picks the challenge icon and reads on (DOWN at three challenges). */
	private BattleScene challenge(GameScreen game) throws Exception {
		Phone.hold(game, Phone.UP, 12, 0);
		Phone.keys(game, 10, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		for (int i = 0; !(Phone.top() instanceof BattleScene); i++) {
			assertTrue("no battle", i < 100);
			Phone.keys(game, 10, choice() ? Phone.DOWN : Phone.FIRE);
		}
		Phone.loaded(game);
		endRound(game);
		return (BattleScene) Phone.top();
	}

	/** LEFT/RIGHT to the command, UP/DOWN to the entry, OK. */
	private static void command(GameScreen game, int command, int entry) {
		// Seven LEFT presses bring the cursor back to the first command from wherever the last
		// round left it, so command counts from 0.
		for (int i = 0; i < 7; i++) {
			game.onKeyPressed(Phone.LEFT);
		}
		for (int i = 0; i < command; i++) {
			game.onKeyPressed(Phone.RIGHT);
		}
		// Two frames let the entry list open before DOWN.
		Phone.frames(game, 2);
		for (int i = 0; i < entry; i++) {
			game.onKeyPressed(Phone.DOWN);
		}
		game.onKeyPressed(Phone.FIRE);
		Phone.frame(game);
	}

	/** Whether the story on top offers the three challenges (its opcode 96); DOWN moves to the second. */
	private static boolean choice() throws Exception {
		if (!(Phone.top() instanceof StoryScene)) {
			return false;
		}
		RecordReader record = (RecordReader) Phone.get(Phone.top(), "storyData");
		// & 255 reads the opcode byte unsigned before the compare with 96.
		return record != null && (record.skillStats[((Integer) Phone.get(Phone.top(), "storyIndex")).intValue()] & 255) == 96
				&& ((Integer) Phone.get(Phone.top(), "inputState")).intValue() == 0;
	}

	/** One frame; keeps what the battle's message scrollers say. */
	private void frame(GameScreen game) throws Exception {
		Object top = Phone.top();
		Phone.frame(game);
		// Only a scroller that came on top in this frame is read, so each text is kept once.
		if (Phone.top() instanceof TextScroller && Phone.top() != top) {
			String[] text = (String[]) Phone.get(Phone.top(), "lines");
			for (int i = 0; i < text.length; i++) {
				this.said.addElement(text[i]);
			}
		}
	}

	/** Frames until the first action of the round has had its effect. */
	private void firstAction(GameScreen game) throws Exception {
		for (int i = 0; GameState.pauseFlag == 0; i++) {
			assertTrue("the first action does not end", i < 5000);
			frame(game);
		}
	}

	/** Frames until a message scroller has said the text. */
	private void until(GameScreen game, String text) throws Exception {
		for (int i = 0; !this.said.contains(text); i++) {
			assertTrue("not said: " + text, i < 5000);
			frame(game);
		}
	}

	/** Frames until the next command can be given, or the battle has ended. */
	private void endRound(GameScreen game) throws Exception {
		// flagA 6 ends the wait at once; flagA 2 counts only with the battle on top.
		for (int i = 0; GameState.flagA != 6 && (GameState.flagA != 2 || !(Phone.top() instanceof BattleScene)); i++) {
			assertTrue("the round does not end", i < 5000);
			frame(game);
		}
	}

	/** Frames until the hero is back on the loaded map. */
	private void endBattle(GameScreen game) throws Exception {
		for (int i = 0; !(Phone.top() instanceof MapScreen); i++) {
			assertTrue("the battle does not end", i < 5000);
			frame(game);
		}
		Phone.loaded(game);
	}
}
