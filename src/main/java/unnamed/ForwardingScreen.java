/*
 * Lets a MapScreen's menu act as a scene of its own, passing rendering to its drawMenu and key
 * presses to its onMenuKey.
 */
package unnamed;

import engineModule.Scene;
import javax.microedition.lcdui.Graphics;

public final class ForwardingScreen extends Scene {
   private MapScreen wrappedScene;

   public ForwardingScreen(MapScreen scene) {
      this.wrappedScene = scene;
   }

   public final void render(Graphics g) {
      this.wrappedScene.drawMenu(g);
   }

   public final void onKeyPressed(int keyCode) {
      this.wrappedScene.onMenuKey(keyCode);
   }
}
