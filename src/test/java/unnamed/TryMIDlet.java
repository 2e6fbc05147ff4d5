package unnamed;

import engineModule.GameCanvas;
import engineModule.MainMIDlet;

/** For tries in MicroEmulator's window: the game behind the licence check, at new GameScreen(). */
public class TryMIDlet extends MainMIDlet {
	public TryMIDlet() {
		// The canvas is made here with a fresh GameScreen, so the game starts there.
		canvas = new GameCanvas(this, new GameScreen());
	}
}
