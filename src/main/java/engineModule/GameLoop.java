/*
 * Heartbeat thread that sets the frame rate. Each pass queues the canvas's run() on the UI thread
 * through Display.callSerially, then sleeps so a pass takes about GameCanvas.frameDelay ms. halt()
 * only clears a flag, so the loop ends after its current pass.
 */
package engineModule;

import javax.microedition.lcdui.Display;

/**
 * 固定帧率的心跳线程
 *
 */
public final class GameLoop extends Thread {

	private Display display;
	private GameCanvas canvas;
	private boolean running;

	/*
	 * 用于精确延时定时器
	 */
	private long frameStart;
	private long previousTime;

	/**
	 * 创建心跳线程
	 * 
	 * @param display
	 * @param canvas
	 */
	public GameLoop(Display display, GameCanvas canvas) {

		this.display = display;
		this.canvas = canvas;
		this.running = true;
	}

	public final void run() {

		while (running) {

			display.callSerially(canvas);
			frameStart = System.currentTimeMillis();
			// Skipped on the first pass, while previousTime is 0. Otherwise, 15 ms since the last
			// pass gives a 25 ms sleep. Past frameDelay the negative argument throws and is
			// swallowed, so that pass does not sleep.
			if (frameStart - previousTime < frameStart) {
				try {
					Thread.sleep(GameCanvas.frameDelay
							- (frameStart - previousTime));
				} catch (Exception e) {
					// ignore
				}
			}
			previousTime = System.currentTimeMillis();
		}
	}

	/**
	 * 结束心跳线程
	 * 
	 */
	public final void halt() {

		running = false;
	}
}
