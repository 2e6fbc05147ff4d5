/*
 * Holds screen and battle state as static fields shared across classes; EventRoller, for one, sets
 * mode and dirty here. The height fields are computed from GameCanvas.screenHeight once, at class
 * load.
 */
package unnamed;

import java.util.Vector;

import engineModule.GameCanvas;

public final class GameState2
{
	 /**
	  * On a 320 px screen this is 180; it is fixed at class load, so screenHeight must be set
	  * before first use.
	  */
	 public static short hudY = (short)(GameCanvas.screenHeight / 2 + 20);
	 public static int counter = 0;
	 public static final int halfHeight = GameCanvas.screenHeight / 2;
	 public static final int thirdHeight = GameCanvas.screenHeight / 3;
	 public static boolean paused = false;
	 public static byte lineHeight = 8;
	 public static boolean dirty;
	 public static byte phase = 0;
	 public static byte mode = 0;
	 public static long startTime;
	 public static long endTime;
	 public static long pauseTime;
	 public static Vector pending;
	 public static Vector queue;
	 public static byte turn = 0;	
}
