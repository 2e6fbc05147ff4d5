package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import engineModule.SceneManager;

/** J38: the spirits kept at the exit of map 28 and the hero's stats go to the next new game's hero. */
public class NewRoundTest {
	@BeforeClass
	public static void phone() {
		Phone.start();
	}

	@Test
	public void theSpiritsKeptAtTheEndJoinTheNextNewGamesHeroOnly() throws Exception {
		GameScreen game = new GameScreen();
		SceneManager.replaceLayer(new CoverScreen());
		PlayerStats first = newGame(game);
		assertEquals(0, first.getParty().effectCount());

		// the first game's hero reaches the end (prologue and chapter 6 done) with four spirits
		first.getParty().levelTable[0] = 271;
		first.getParty().levelTable[1] = 527;
		first.getParty().rank = 6;
		for (int i = 2; i <= 5; i++) {
			first.getParty().effectList().addElement(new Character(i, 0));
		}
		Character[] had = new Character[4];
		// The references are kept so assertSame proves that the same objects carry over.
		first.getParty().effectList().copyInto(had);
		first.setName("Dickens");
		first.setLevel(31);
		first.attack = 77;
		atTheExit(game, first);
		Phone.until(game, SpiritSelectScreen.class);

		// back closes the choice; the exit opens it again
		game.onKeyPressed(Phone.RSK);
		Phone.until(game, MapScreen.class);
		game.onKeyPressed(Phone.DOWN);
		Phone.until(game, SpiritSelectScreen.class);

		// keep rows 1, 3 and 0
		game.onKeyPressed(Phone.RIGHT);
		game.onKeyPressed(Phone.FIRE);
		// The cursor moves relatively: 0 + 1 = 1, 1 + 2 = 3, 3 - 3 = 0. The third keep ends at the
		// title.
		keep(game, Phone.DOWN, 1);
		keep(game, Phone.DOWN, 2);
		keep(game, Phone.UP, 3);
		Phone.until(game, CoverScreen.class);

		// once chosen, the exit leads straight to the title, as the one layer left
		atTheExit(game, first);
		Phone.until(game, CoverScreen.class);
		// sceneStack is static, so it is read with a null owner.
		assertEquals(1, ((Vector) Phone.get(null, "sceneStack")).size());

		PlayerStats next = newGame(game);
		assertEquals(3, next.getParty().effectCount());
		// The kept spirits come in the order they were chosen.
		assertSame(had[1], next.getParty().effectAt(0));
		assertSame(had[3], next.getParty().effectAt(1));
		assertSame(had[0], next.getParty().effectAt(2));
		assertEquals("Dickens", next.getName());
		assertEquals(31, next.getLevel());
		assertEquals(77, next.attack);
		assertEquals(30, MapData.currentMap);

		// the round is taken once: a later new game starts with none
		SceneManager.replaceLayer(new CoverScreen());
		// The kept spirits are given out only once.
		assertEquals(0, newGame(game).getParty().effectCount());
	}

	/** Puts the hero on map 28 just above the exit tiles and steps down onto them. */
	private static void atTheExit(GameScreen game, PlayerStats hero) throws Exception {
		Phone.place(hero, 28, 100, 180);
		Phone.mapLoaded(game, 1);
		game.onKeyPressed(Phone.DOWN);
		game.onKeyReleased(Phone.DOWN);
		Phone.frame(game);
	}

	private static void keep(GameScreen game, int key, int steps) {
		for (int i = 0; i < steps; i++) {
			game.onKeyPressed(key);
		}
		// The first FIRE picks the row, the second confirms it.
		game.onKeyPressed(Phone.FIRE);
		Phone.frames(game, 5);
		game.onKeyPressed(Phone.FIRE);
		Phone.frames(game, 20);
	}

	/** The title's new game, up to the hero on the first map. */
	private static PlayerStats newGame(GameScreen game) throws Exception {
		Phone.frame(game);
		game.onKeyPressed(Phone.FIRE);
		Phone.until(game, StoryScreen.class);
		for (int i = 0; i < 2000 && !(Phone.top() instanceof MapScreen); i++) {
			Phone.frame(game);
			// RSK each frame skips the story, for 2000 frames at most.
			game.onKeyPressed(Phone.RSK);
		}
		return (PlayerStats) Phone.get(Phone.mapLoaded(game, 1), "hero");
	}
}
