/*
 * Connects the MIDP canvas to the active GameHandler. Key and pointer events are turned into bit
 * masks and forwarded to the handler. A GameLoop thread queues run() on the UI thread each frame,
 * and run() refires repeat keys, ticks the handler and requests a repaint. Handler, display,
 * MIDlet, loop and repeat mask are static, so setHandler, setScreen, quit and setRepeatKeys act on
 * the canvas built last. showNotify starts the loop, hideNotify stops it and pauses the handler,
 * and both drop input until the next paint completes.
 */
package engineModule;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 控制器 按键管理 场景管理
 *
 */
public final class GameCanvas extends Canvas implements Runnable,
		CommandListener {

	// 手机的键盘映射
	static byte softKeyLeft = -6;
	/**
	 * Both soft key codes may be overwritten from the resource data read by SplashScreen.
	 */
	static byte softKeyRight = -7;

	/**
	 * Logical screen size used for splash layout; SplashScreen may replace both values.
	 */
	public static short screenWidth = 240;
	public static short screenHeight = 320;
	public static Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static byte cjkCharWidth = (byte) font.charWidth('\u4e00');
	public static byte fontHeight = (byte) font.getHeight();
	/**
	 * Target milliseconds per frame for GameLoop's sleep; SplashScreen also adds it into the
	 * server check value.
	 */
	public static short frameDelay = 40;

	/**
	 * Milliseconds since the last input that must pass before run() refires the pending keys.
	 */
	private static short repeatDelay = 40;
	/**
	 * Set by resetInput and cleared only by paint, so input arriving before a frame has been drawn
	 * is dropped.
	 */
	private static boolean ignoreInput = true;
	private static GameHandler handler;
	private static GameLoop gameLoop;
	private static Display display;
	private static MainMIDlet midlet;
	private static Vector validKeys;

	private static int[] pointerState;
	/**
	 * Mask of keys that run() refires; setRepeatKeys sets it, and releasing a key clears its bit.
	 */
	private static int pendingKeys;
	/**
	 * Mask of keys currently down: OR-ed on press, XOR-ed on release.
	 */
	private int heldKeys;
	private long lastInputTime;

	public GameCanvas(MainMIDlet midlet, GameHandler handler) {

		GameCanvas.handler = handler;
		GameCanvas.midlet = midlet;
		GameCanvas.display = Display.getDisplay(midlet);
		display.setCurrent(this);
		setFullScreenMode(true);
		new Vector();
		// Codes stored here as decimal strings bypass mapKey's mapping; the vector starts empty.
		validKeys = new Vector();
	}

	/**
	 * 程序退出
	 * 
	 */
	public static void quit() {

		// The loop is stopped and nulled before the MIDlet is destroyed.
		gameLoop.halt();
		gameLoop = null;
		midlet.notifyDestroyed();
	}

	/**
	 * 处理菜单命令
	 */
	public final void commandAction(Command command, Displayable displayable) {

		// A null command is forwarded as a left soft key press.
		if (command == null) {

			keyPressed(softKeyLeft);
			return;
		}
		if (command == null) {

			keyPressed(softKeyRight);
		}
	}

	/**
	 * 清空输入缓冲
	 * 
	 */
	private final void resetInput() {

		pointerState = null;
		pendingKeys = 0;
		heldKeys = 0;
		ignoreInput = true;
	}

	/**
	 * 键盘序号映射
	 * 
	 * @param keyCode
	 * @return
	 */
	private final int mapKey(int keyCode) {

		// Each key gets its own bit so held keys combine into one mask. Digits 1-9 and 0 map to
		// 1..512, star to 1024, pound to 2048, and the soft keys to 4096 and 8192. Fire maps to
		// 32768, up/down/left/right to 65536..524288, and anything else to 16384.
		if (validKeys.contains(String.valueOf(keyCode))) {
			return keyCode;
		}
		// The soft key codes vary by device, so they are checked before the Canvas key constants.
		if (keyCode == softKeyLeft) {

			return 4096;
		}
		if (keyCode == softKeyRight) {

			return 8192;
		}
		switch (keyCode) {

		case Canvas.KEY_NUM1:

			return 1;

		case Canvas.KEY_NUM2:

			return 2;

		case Canvas.KEY_NUM3:

			return 4;

		case Canvas.KEY_NUM4:

			return 8;

		case Canvas.KEY_NUM5:

			return 16;

		case Canvas.KEY_NUM6:

			return 32;

		case Canvas.KEY_NUM7:

			return 64;

		case Canvas.KEY_NUM8:

			return 128;

		case Canvas.KEY_NUM9:

			return 256;

		case Canvas.KEY_NUM0:

			return 512;

		case Canvas.KEY_POUND:

			return 2048;

		case Canvas.KEY_STAR:

			return 1024;
		}
		// Non-digit keys fall back to the device's game action, e.g. an arrow reporting
		// Canvas.LEFT becomes 262144.
		int gameAction = getGameAction(keyCode);
		if (gameAction == Canvas.LEFT) {

			return 262144;
		}
		if (gameAction == Canvas.RIGHT) {

			return 524288;
		}
		if (gameAction == Canvas.UP) {

			return 65536;
		}
		if (gameAction == Canvas.DOWN) {

			return 131072;
		}
		if (gameAction == Canvas.FIRE) {

			return 32768;
		}
		return 16384;
	}

	/**
	 * Also reached from MainMIDlet.pauseApp; the handler is paused after the heartbeat stops.
	 */
	public final void hideNotify() {

		if (gameLoop != null) {

			gameLoop.halt();

			gameLoop = null;
		}
		resetInput();
		if (handler != null) {

			handler.pause();
		}
	}

	public final void keyPressed(int keyCode) {

		if (ignoreInput) {
			return;
		}
		int mask = mapKey(keyCode);
		heldKeys |= mask;

		handler.onKeyPressed(mask);
		// Recording the press time postpones the next repeat in run() by repeatDelay.
		lastInputTime = System.currentTimeMillis();
	}

	public final void keyReleased(int keyCode) {

		if (ignoreInput) {

			return;
		}
		int mask = mapKey(keyCode);
		heldKeys ^= mask;
		// Releasing a key also stops it repeating if its bit is in the pending mask.
		if ((pendingKeys & mask) != 0) {

			pendingKeys ^= mask;
		}
		handler.onKeyReleased(mask);
	}

	/**
	 * 心跳生命周期
	 * 
	 */
	public final void run() {

		// Executes on the UI thread via callSerially. With frameDelay 40 and repeatDelay 40,
		// lastInputTime + 40 is not below the time of the next frame, so pending keys fire roughly
		// every other frame. lastInputTime is refreshed even when nothing is pending.
		if (!ignoreInput
				&& lastInputTime + repeatDelay < System.currentTimeMillis()) {
			if (pendingKeys != 0) {

				handler.onKeyPressed(pendingKeys);
			}
			lastInputTime = System.currentTimeMillis();
		}
		handler.tick();
		repaint();
	}

	/**
	 * 设置游戏场景控制器
	 * 
	 * @param handler
	 */
	public final static void setHandler(GameHandler handler) {
		GameCanvas.handler = handler;
	}

	/**
	 * 切换显示场景
	 * 
	 * @param displayable
	 */
	public final static void setScreen(Displayable displayable) {

		// Null restores the MIDlet's game canvas.
		if (displayable == null) {

			display.setCurrent(midlet.canvas);
		} else
			display.setCurrent(displayable);
	}

	public final void paint(Graphics g) {

		g.setFont(font);
		handler.render(g);
		// Input is accepted only after a frame has been rendered.
		ignoreInput = false;
	}

	public static void openUrl(String url) throws ConnectionNotFoundException {
		midlet.platformRequest(url);
	}

	public final void pointerDragged(int x, int y) {

	}

	/**
	 * Unlike key events, pointer presses are forwarded even while input is ignored.
	 */
	public final void pointerPressed(int x, int y) {

		handler.onPointerPressed(x, y);
		lastInputTime = System.currentTimeMillis();
	}

	public final void pointerReleased(int x, int y) {

		pointerState = null;
	}

	/**
	 * 启动心跳线程
	 * 
	 */
	public final void showNotify() {

		// A loop is created only when none exists, so repeated showNotify calls start no extra
		// threads.
		if (gameLoop == null) {

			(gameLoop = new GameLoop(display, this)).start();
		}
		resetInput();
	}

	/**
	 * 设置重复按键的键位
	 * 
	 * @param keys
	 */
	public static final void setRepeatKeys(int keys) {

		// Takes masks from mapKey, e.g. 65536 | 131072 makes up and down repeat.
		pendingKeys = keys;
	}
}
