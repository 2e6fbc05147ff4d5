/*
 * Shows a native form holding one text field of at most 20 characters, with an OK-type and a
 * BACK-type command, and makes it the current screen through GameCanvas.setScreen. When OK fires,
 * the typed text goes to the Scene's onCommand. Either command then clears musicStopped and calls
 * GameCanvas.setScreen(null).
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Scene;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class TextInputScreen implements CommandListener {
   private int state;
   private Scene listener;
   private Command okCommand;
   private Command backCommand;
   private TextField inputField = new TextField("", "", 20, 0);

   public TextInputScreen(Scene listener, int mode, String title, int hint, int extra) {
      this.inputField.setPreferredSize(GameCanvas.screenWidth, 24);
      Form form = new Form(title);
      ((Form)form).append(this.inputField);
      this.okCommand = new Command("确认", (int)4, 2);
      this.backCommand = new Command("返回", (int)2, 1);
      ((Displayable)form).addCommand(this.okCommand);
      ((Displayable)form).addCommand(this.backCommand);
      ((Displayable)form).setCommandListener(this);
      GameCanvas.setScreen((Displayable)form);
      this.listener = listener;
      this.state = 1;
   }

   /**
    * Back closes the form without sending anything to the listener. With a null listener, OK also
    * only closes the form.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if(command == this.okCommand && this.listener != null) {
         this.listener.onCommand(this.inputField.getString());
      }

      GameScreen.musicStopped = false;
      GameCanvas.setScreen((Displayable)null);
   }
}
