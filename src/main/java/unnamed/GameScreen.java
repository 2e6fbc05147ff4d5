/*
 * Top-level scene manager that starts on the logo scene with a 240x320 canvas, and on pause stops
 * the music and switches to a pause scene.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;

public final class GameScreen extends SceneManager {

   public static boolean musicStopped;
   public Scene scene;

   public GameScreen() {
      super(new LogoScreen());
      GameCanvas.screenWidth = 240;
      GameCanvas.screenHeight = 320;
   }

   public final void pause() {
      MusicPlayer.stop();
      // scene is only assigned here, so while it is non-null a repeated pause does not stack
      // another pause scene; musicStopped also suppresses the switch and restarts music instead.
      if (!musicStopped && this.scene == null) {
         this.scene = new PauseScreen(this);
         SceneManager.changeScene(this.scene);
      }
      if (musicStopped) {
         MusicPlayer.start();
      }
   }
}
