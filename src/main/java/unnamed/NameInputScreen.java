/*
 * Runs the scene in which the player's name is chosen. A sliding panel opens; in phase 0 two
 * options sit side by side, and confirming the left one opens a TextInputScreen, whose entered
 * text is handled by onCommand, while the right option or key 8192 applies the default name. Phase
 * 1 pages through a line confirming the name, then closes the panel, and tick leaves the scene
 * once it has fully closed. load must run before render, which takes its images from ImageCache2.
 */
package unnamed;

import engineModule.Scene;
import javax.microedition.lcdui.Graphics;

public final class NameInputScreen extends Scene {
   /**
    * Space taken by each option: the right option's x is the left one's plus width minus this
    * value.
    */
   private byte cursorSpacing = 55;
   private HudPanel sprites;
   private SlidingPanel dialogBox;
   private int cursorX;
   private int cursorY;
   private byte selectedOption;
   private byte phase;
   private String nameText = "我是谁?我不知道是否记得自己的名字！";
   private String[] partPaths = new String[]{"/res/part/9G", "/res/part/9GT"};
   private String[] fontPaths = new String[]{"/res/rfont/44", "/res/rfont/45"};
   private String[] imagePaths = new String[]{"/res/part/yf", "/res/part/bf", "/res/part/m"};
   private int panelWidth;
   private PlayerStats player;

   public NameInputScreen(PlayerStats playerData) {
      this.player = playerData;
      // Five font heights, used as a vertical measure: options sit at its bottom and the text gets
      // it minus two font heights.
      this.panelWidth = 5 * engineModule.GameCanvas.fontHeight;
   }

   public final void load() {
      ImageCache2.loadImages(this.partPaths);
      ImageCache2.loadImages(this.fontPaths);
      ImageCache2.loadImages(this.imagePaths);
      this.sprites = new HudPanel();
      // With autoScroll off, phase 1 pages advance through onKeyPressed.
      TextLayout.autoScroll = false;
   }

   public final void render(Graphics g) {
      if (this.dialogBox == null) {
         this.dialogBox = new SlidingPanel(4, engineModule.GameCanvas.screenWidth - 12);
      }

      // Content is drawn only on frames where drawAnimated returns false.
      if (!this.dialogBox.drawAnimated(g, this.panelWidth, 16)) {
         g.setColor(8464399);
         // Draw name entry prompt with highlighted selection
         if (this.phase == 0) {
            for(int option = 0; option < 2; ++option) {
               if (this.selectedOption == option) {
                  // Marker x centres on the option: with spacing 55 it is left+27 for option 0 and
                  // left+27+width-55 for option 1.
                  this.cursorX = (short)(this.dialogBox.left + (this.cursorSpacing >> 1) + (this.dialogBox.width - this.cursorSpacing) * option);
                  this.cursorY = (short)(this.dialogBox.slideY + this.panelWidth + 8);
                  // The selected option gets the imagePaths[1] background, the others
                  // imagePaths[0].
                  this.sprites.drawPairOffset(g, ImageCache2.getImage(this.imagePaths[1]), ImageCache2.getImage(this.fontPaths[option]), this.dialogBox.left + 4 + (this.dialogBox.width - this.cursorSpacing) * option, this.dialogBox.slideY + this.panelWidth - 5, 8, 0);
               } else {
                  this.sprites.drawPairOffset(g, ImageCache2.getImage(this.imagePaths[0]), ImageCache2.getImage(this.fontPaths[option]), this.dialogBox.left + 4 + (this.dialogBox.width - this.cursorSpacing) * option, this.dialogBox.slideY + this.panelWidth - 5, 8, 0);
               }
            }

            this.sprites.drawClamped(g, ImageCache2.getImage(this.imagePaths[2]), this.cursorX, this.cursorY);
         }

         // Drawn in both phases, so the confirmation text replaces the prompt once phase changes.
         TextLayout.drawPagedText(g, 40, this.dialogBox.slideY + engineModule.GameCanvas.fontHeight, engineModule.GameCanvas.screenWidth - 40, this.panelWidth - (engineModule.GameCanvas.fontHeight << 1), this.nameText, 8464399);
      }
   }

   public final void tick() {
      // Ends the scene only after the panel is closing and its openAmount has reached 0.
      if (this.dialogBox != null && !this.dialogBox.opening && this.dialogBox.openAmount <= 0) {
         engineModule.SceneManager.changeScene(null);
      }

   }

   public final void onCommand(String input) {
      this.phase = 1;
      GameScreen.musicStopped = false;
      // Empty input takes the default name and starts closing the panel at once; longer input is
      // cut to five characters, so "abcdefg" becomes "abcde".
      if (input.equals("")) {
         this.player.setName("狄金斯");
         this.dialogBox.opening = false;
      } else {
         if (input.length() > 5) {
            input = input.substring(0, 5);
         }

         this.player.setName(input);
      }

      // Unlike the key paths, this text has no line break before the name.
      this.nameText = (new StringBuffer("想起来了,我的名字：$DC1A00")).append(this.player.getName()).append("Y!").toString();
   }

   public final void onKeyPressed(int keyCode) {
      // Keys are ignored once the panel reports it is finished.
      if (this.dialogBox == null || !this.dialogBox.isFinished()) {
         switch(this.phase) {
         case 0:
            switch(keyCode) {
            // Keys 8 and 262144 pick the left option, 32 and 524288 the right one, and 16, 4096
            // and 32768 confirm.
            case 8:
            case 262144:
               this.selectedOption = 0;
               break;
            case 16:
            case 4096:
            case 32768:
               if (this.selectedOption == 0) {
                  // Set while the text input is open; onCommand clears it again.
                  GameScreen.musicStopped = true;
                  new TextInputScreen(this, 1, "请输入主角名字！(最长5个字)", 20, 0);
               } else {
                  this.player.setName("狄金斯");
                  this.phase = 1;
                  this.nameText = (new StringBuffer("想起来了,我的名字：\n$DC1A00")).append(this.player.getName()).append("Y!").toString();
               }
               break;
            case 32:
            case 524288:
               this.selectedOption = 1;
               break;
            // Takes the default name whichever option is selected.
            case 8192:
               this.player.setName("狄金斯");
               this.phase = 1;
               this.nameText = (new StringBuffer("想起来了,我的名字：\n$DC1A00")).append(this.player.getName()).append("Y!").toString();
            }
            break;
         case 1:
            // On the last page with its text complete, the panel starts closing; otherwise a key
            // first completes the current text, then moves to the next page, capped at the last
            // page.
            if (TextLayout.lineDone && TextLayout.pageIndex == TextLayout.pageCount - 1) {
               this.dialogBox.opening = false;
            } else if (!TextLayout.lineDone) {
               TextLayout.lineDone = true;
            } else if (++TextLayout.pageIndex > TextLayout.pageCount - 1) {
               TextLayout.pageIndex = TextLayout.pageCount - 1;
            }
         }

      }
   }

   /**
    * Drops every reference, so the scene cannot be rendered again without a new load.
    */
   public final void unload() {
      this.player = null;
      this.dialogBox = null;
      this.partPaths = null;
      this.fontPaths = null;
      this.imagePaths = null;
      this.sprites = null;
      this.nameText = null;
   }
}
