/*
 * Holds game-wide state in static fields that other classes read and write, plus a drawing helper
 * that eases an image toward a target across calls. setMode sets or clears flagB and flagC and
 * restarts tickCounter. resetState calls setMode(2) and then returns counters, the animated
 * position, flags, hint state, dialog lines and BattleView.active to their starting values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState {
   public static int battleCountA;
   public static int battleCountB;
   public static int stageIndex;
   public static int stageCount;
   public static int turnCounter = 0;
   private static int animX = 0;
   private static int animY = 0;
   public static byte alertLevel = 0;
   public static byte pauseFlag = 0;
   public static int lastSlot = -2;
   public static byte menuIndex = 0;
   public static byte selectedTab = 0;
   public static String[] dialogLines = new String[]{"-1", "我是小路，对面的报上名来~", "-1", "(#\u2035\u2032)凸报你妹啊~"};
   private static int[] flagPair = new int[]{0, 1};
   static byte flagA = -2;
   static byte flagB;
   static byte flagC;
   static byte flagD;
   /**
    * Four x/y positions built from screen width and BattleView.baseLine once, at class
    * initialisation, so those values must already be set when GameState is first touched.
    */
   public static final int[][] gridLayout = new int[][]{{60, BattleView.baseLine - 2}, {engineModule.GameCanvas.screenWidth - 40 - 20, BattleView.baseLine - 2}, {85, BattleView.baseLine + 3}, {engineModule.GameCanvas.screenWidth - 65 - 20, BattleView.baseLine + 3}};
   static byte tickCounter = 0;
   public static byte hintState = 0;
   public static byte hintIndex = 0;

   /**
    * Each call moves a quarter of the remaining distance, at least one pixel: from 0 toward 100 it
    * goes 25, then 43, and within 3 pixels it steps by 1. Anchor 36 is BOTTOM|LEFT.
    */
   public static void drawAnimated(Image img, Graphics g, int targetX, int targetY) {
      // Smoothly interpolate drawing position toward targetX/Y
      if (animX != targetX) {
         if (animX < targetX) {
            int delta = targetX - animX;
            animX += Math.max(1, delta >> 2);
         } else {
            int delta = animX - targetX;
            animX -= Math.max(1, delta >> 2);
         }
      }
      // The short cast wraps any value outside the 16-bit range.
      animX = (short)animX;
      if (animY != targetY) {
         if (animY < targetY) {
            int delta = targetY - animY;
            animY += Math.max(1, delta >> 2);
         } else {
            int delta = animY - targetY;
            animY -= Math.max(1, delta >> 2);
         }
      }
      animY = (short)animY;
      g.drawImage(img, animX, animY, 36);
   }

   /**
    * Mode 0 sets flagB, 1 sets flagC, 2 clears both; any other mode only restarts tickCounter.
    */
   public static void setMode(int mode) {
      if (mode == 0) {
         flagB = 1;
      } else if (mode == 1) {
         flagC = 1;
      } else if (mode == 2) {
         flagB = 0;
         flagC = 0;
      }

      tickCounter = 0;
   }

   public static void resetState() {
      setMode(2);
      battleCountA = 0;
      battleCountB = 0;
      turnCounter = 0;
      animY = 0;
      animX = 0;
      pauseFlag = 0;
      lastSlot = -2;
      flagPair[0] = 0;
      flagPair[1] = 1;
      flagA = -2;
      alertLevel = 0;
      menuIndex = 0;
      BattleView.active = false;
      hintState = 0;
      hintIndex = 0;
      // A fresh array replaces any lines callers changed in the old one.
      dialogLines = new String[]{"-1", "我是小路，对面的报上名来~", "-1", "(#\u2035\u2032)凸报你妹啊~"};
      flagD = 0;
   }
}
