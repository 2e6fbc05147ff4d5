/*
 * Shows a two-button offer to refill health and qi for a price that is taken from the player's exp
 * value. The constructor adds the player's missing HP to the first party effect's missing HP and
 * MP, then turns the total into a gem cost and a message. When nothing is missing, it jumps
 * straight to the message-only phase. render draws the panel contents once the sliding panel has
 * finished animating, and onKeyPressed moves the selection, buys, or closes. tick then drops the
 * scene after the panel has slid shut.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;

public final class HealPrompt extends Scene {

	private String[] iconPaths = {"/res/rfont/24","/res/rfont/7",};
  private String[] textPaths = {"/res/part/yf","/res/part/bf","/res/part/m",};
  private int iconY;
  private int baseY;
  private int iconX;
  private byte buttonWidth = 55;
  private String message;
  /**
   * Phase 0 shows the two buttons, the cursor and the message; phase 1 shows only the message, and
   * any key in phase 1 closes the prompt.
   */
  private byte phase;
  private HudPanel painter;
  private SlidingPanel panel;
  /**
   * 0 is the left button, which buys the refill; 1 is the right button, which closes without
   * buying.
   */
  private byte selection;
  private boolean finished;
  private PlayerStats player;
  private int hpDeficit;
  private int qiDeficit;
  private int gemCost;

  public HealPrompt(PlayerStats player) {
		this.panel = new SlidingPanel(null, null, 4,
                                      GameCanvas.screenWidth - 12);
    this.baseY = (4 * GameCanvas.fontHeight);
    this.hpDeficit = player.getMaxHp() - player.getHp();
    hpDeficit += (player.getParty().effectAt(0).getMaxHp() - player.getParty().
        effectAt(0).getHp());
    this.qiDeficit = player.getParty().effectAt(0).getMaxMp() - player.getParty().
        effectAt(0).getMp();

    if(hpDeficit>0 && qiDeficit>0){
      // The cost is one gem per ten missing points, rounded down but never below one. For example,
      // 40 HP plus 25 qi missing gives 65/10 = 6 gems, while 7 missing points give 1 gem.
      if((hpDeficit+qiDeficit)/10<1){
        gemCost = 1;
      }else{
        gemCost = (hpDeficit+qiDeficit)/10;
      }
      this.message = new StringBuffer().append("回满生命,真气需")
          .append(gemCost).append("颗宝石！\n").toString();
    }
    if(hpDeficit>0 && qiDeficit==0){
      if((hpDeficit)/10<1){
        gemCost = 1;
      }else{
        gemCost = (hpDeficit)/10;
      }
      this.message = new StringBuffer().append("回满生命需")
        .append(gemCost).append("颗宝石！").toString();
    }
    if(hpDeficit==0 && qiDeficit>0){
      if((qiDeficit)/10<1){
        gemCost = 1;
      }else{
        gemCost = (qiDeficit)/10;
      }
      this.message = new StringBuffer().append("回满真气需")
        .append(gemCost).append("颗宝石！").toString();
    }
    if(hpDeficit==0 && qiDeficit==0){
      this.message = "    你当前生命与真气是满的！";
      this.phase = 1;
    }
    TextLayout.autoScroll = false;
		this.player = player;
	}

	public final void load() {
		ImageCache2.loadImages(this.iconPaths);
		ImageCache2.loadImages(this.textPaths);
		this.painter = new HudPanel();
	}

	public final void render(Graphics g) {
		// While the panel is still sliding, drawAnimated reports true and nothing else is drawn
		// this frame.
		if (this.panel.drawAnimated(g, this.baseY, 16))
			return;
		switch (this.phase) {
			case 0:
				for (int i = 0; i < 2; i++) {
          if (this.selection == i) {
            // Stores the position where the cursor from textPaths[2] is drawn after the loop, at
            // the middle of the selected button. With buttonWidth 55, the left button's cursor
            // sits 27 pixels in from panel.left.
            this.iconX = ((short)(this.panel.left + (this.buttonWidth >> 1) + (this.panel.width - this.buttonWidth) * i));
            this.iconY = ((short)(this.panel.slideY + this.baseY + 8));
            this.painter.drawPair(g, ImageCache2.getImage(this.textPaths[1]), 
                ImageCache2.getImage(this.iconPaths[i]), this.panel.left + 4 + (this.buttonWidth + 2) * 3 * i, 
                this.panel.slideY + this.baseY - 5);
					} else {
            this.painter.drawPair(g, ImageCache2.getImage(this.textPaths[0]), 
                ImageCache2.getImage(this.iconPaths[i]), this.panel.left + 4 + (this.panel.width - this.buttonWidth) * i, 
                this.panel.slideY + this.baseY - 5);
					}
				}
        TextLayout.drawPagedText(g, 20, this.panel.slideY + 16, GameCanvas.screenWidth - 20,
                              this.baseY - GameCanvas.fontHeight, this.message, 8464399);
        this.painter.drawClamped(g, ImageCache2.getImage(this.textPaths[2]), this.iconX, this.iconY);
				break;
			case 1:
        TextLayout.drawPagedText(g, 20, this.panel.slideY + 16, GameCanvas.screenWidth - 20,
                              this.baseY - GameCanvas.fontHeight, this.message, 8464399);
				break;
		}
	}

	public final void tick() {
		// This waits until the panel has fully closed after onKeyPressed cleared opening, so the
		// closing slide plays out before the scene is replaced.
		if ((!this.panel.opening) && (this.panel.openAmount <= 0)) {
			SceneManager.changeScene(null);
			this.player = null;
		}
	}

	public final void onKeyPressed(int key) {
		// Once closing has been requested, keys are ignored while the panel slides shut.
		if (this.finished) {
			return;
		}
		switch (this.phase) {
			case 0:
				switch (key) {
					case 16:
					case 32768:
					case 4096:
              if (this.selection == 1) {
                this.panel.opening = false;
                this.finished = true;
              } else {
                selection = 0;
                boolean buyState = false;
                // The comparison is strict, so a balance exactly equal to the cost is refused. On
                // success, the cost is subtracted before anything is restored.
                if (this.player.getExp() > gemCost) {
                    player.setExp(this.player.getExp() - this.gemCost);
                    buyState = true;
                }
                if (buyState) {
                  this.phase = 1;
                  // Restores the player's HP and the first party effect's HP and MP to their
                  // maximums, then sets GameState2.dirty.
                  this.player.setHp(this.player.getMaxHp());
                  this.player.getParty().effectAt(0).setHp(this.player.
                      getParty().effectAt(0).getMaxHp());
                  this.player.getParty().effectAt(0).setMp(this.player.
                      getParty().effectAt(0).getMaxMp());
                  GameState2.dirty = true;
                  this.message = "    呼……治疗结束了，在外探险请多加小心！";
                }else{
                  this.message = "    你的宝石不够啊！";
                  this.phase = 1;
                }
              }
						break;
					case 8:
					case 262144:
						this.selection = 0;
						break;
					case 32:
					case 524288:
						this.selection = 1;
						break;
					// This key closes at once, without buying and without needing to move to the
					// cancel button first.
					case 8192:
						this.selection = 1;
            this.panel.opening = false;
						this.finished = true;
            break;
				}
				break;
			case 1:
        this.panel.opening = false;
        this.finished = true;
				break;
		}
	}
}
