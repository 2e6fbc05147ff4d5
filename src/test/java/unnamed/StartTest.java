package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import engineModule.GameCanvas;
import engineModule.SceneManager;

public class StartTest {
	@BeforeClass
	public static void phone() {
		Phone.start();
	}

	@Test
	public void theLogoReachesTheTitleWithSoundOnAndWithSoundOff() throws Exception {
		GameScreen game = new GameScreen();
		game.onKeyPressed(Phone.FIRE);
		// Two presses, with no frame in between, pass the logo and answer sound on. until() then
		// runs the frames.
		game.onKeyPressed(Phone.FIRE);
		Phone.until(game, CoverScreen.class);
		assertTrue(MusicPlayer.isPlaying());
		// The answer is kept in the record store: 80 with sound on, 0 with sound off.
		assertEquals(80, RecordStoreUtil.readByte("musicVol", (byte) -1, 1));

		game = new GameScreen();
		game.onKeyPressed(Phone.LSK);
		game.onKeyPressed(Phone.RSK);
		Phone.until(game, CoverScreen.class);
		assertFalse(MusicPlayer.isPlaying());
		assertEquals(0, RecordStoreUtil.readByte("musicVol", (byte) -1, 1));
	}

	@Test
	public void theTitleMenuOpensMusicHelpAndExitAndTheirBackKeysReturn() throws Exception {
		GameScreen game = title();
		game.onKeyPressed(Phone.DOWN);
		game.onKeyPressed(Phone.DOWN);
		game.onKeyPressed(Phone.FIRE);
		Phone.until(game, SoundScreen.class);
		game.onKeyPressed(Phone.RSK);
		Phone.until(game, CoverScreen.class);

		game.onKeyPressed(Phone.DOWN);
		game.onKeyPressed(16);
		Phone.until(game, HelpScreen.class);
		game.onKeyPressed(Phone.RSK);
		Phone.until(game, CoverScreen.class);

		game.onKeyPressed(Phone.UP);
		game.onKeyPressed(Phone.UP);
		game.onKeyPressed(Phone.UP);
		game.onKeyPressed(Phone.UP);
		game.onKeyPressed(Phone.LSK);
		Phone.until(game, ExitConfirmScreen.class);
		game.onKeyPressed(Phone.RSK);
		Phone.until(game, CoverScreen.class);
	}

	@Test
	public void musicOnAndOffSwitchesThePlayer() throws Exception {
		GameScreen game = title();
		// Music is started first, so switching it off has something to stop.
		MusicPlayer.play("/mid/logo.mid", 1);
		SceneManager.changeScene(new SoundScreen());
		game.onKeyPressed(Phone.RIGHT);
		assertFalse(MusicPlayer.isPlaying());
		game.onKeyPressed(Phone.LEFT);
		assertTrue(MusicPlayer.isPlaying());
		// Switching on again here stores 60.
		assertEquals(60, RecordStoreUtil.readByte("musicVol", (byte) -1, 1));
	}

	@Test
	public void theQuitConfirmationEndsTheMidlet() throws Exception {
		GameScreen game = title();
		// A new GameCanvas is made, then the test waits at most 500 x 10 ms for the static
		// gameLoop field to be set.
		new GameCanvas(Phone.midlet, game);
		java.lang.reflect.Field loop = GameCanvas.class.getDeclaredField("gameLoop");
		loop.setAccessible(true);
		for (int i = 0; i < 500 && loop.get(null) == null; i++) {
			Thread.sleep(10);
		}
		for (int i = 0; i < 4; i++) {
			game.onKeyPressed(Phone.DOWN);
		}
		game.onKeyPressed(Phone.FIRE);
		Phone.until(game, ExitConfirmScreen.class);
		game.onKeyPressed(Phone.LSK);
		// ended() also clears the flag, and the MIDlet stays usable for later tests.
		assertTrue(Phone.ended());
	}

	@Test
	public void aPauseShowsThePauseScreenAndAnyKeyResumes() throws Exception {
		GameScreen game = title();
		MusicPlayer.play("/mid/logo.mid", 1);
		// The pause screen stops the music, and any key brings the cover back with the music
		// playing.
		game.pause();
		Phone.until(game, PauseScreen.class);
		assertFalse(MusicPlayer.isPlaying());
		game.onKeyPressed(Phone.DOWN);
		Phone.until(game, CoverScreen.class);
		assertTrue(MusicPlayer.isPlaying());
	}

	private static GameScreen title() throws Exception {
		GameScreen game = new GameScreen();
		// Skips the logo. One frame sets the cover up before keys arrive.
		SceneManager.replaceLayer(new CoverScreen());
		Phone.frame(game);
		return game;
	}
}
