/*
 * MIDlet lifecycle. The first startApp builds the canvas with a SplashScreen handler. Later starts
 * and pauses restart or stop the canvas's heartbeat.
 */
package engineModule;

import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {

	protected GameCanvas canvas;

	protected final void destroyApp(boolean destroy) {

		// ignore
	}

	protected final void pauseApp() {

		canvas.hideNotify();
	}

	protected final void startApp() {

		if (canvas == null) {

			canvas = new GameCanvas(this, new SplashScreen(this));
			// The new canvas is made current, and being shown triggers its own showNotify, which
			// starts the loop.
			return;
		}

		canvas.showNotify();
	}
}
