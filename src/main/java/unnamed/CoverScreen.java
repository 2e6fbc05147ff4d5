/*
 * Title screen: draws the cover image and a column of five menu buttons (new game, continue, music
 * settings, help, exit) with a gliding cursor. Key presses move the selection, wrapping at both
 * ends, and a confirm key acts on the selected entry. load() must run before render, which reads
 * the four images it creates. New game resets the GameState2 clock and phase and clears
 * FlagRegistry flags. When GameState2.turn is 2 it also rebuilds the hero from GameState2.pending
 * and GameState2.queue before handing it to StoryScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;

/**
 * 标题画面：封面图与主菜单
 */
public final class CoverScreen extends Scene {
    private static final String[] ENTRIES = {"新游戏", "继续游戏", "音乐设置", "游戏帮助", "退出游戏"};
    private Image coverImage;
    private Image buttonImage;
    private Image selectedImage;
    private Image cursorImage;
    /**
     * One instance for the screen's whole life, because it keeps the cursor's eased position from
     * frame to frame.
     */
    private HudPanel painter = new HudPanel();
    private int selected;

    public final void load() {
        this.coverImage = ImageCache2.createImage("/res/cover/jj");
        this.buttonImage = ImageCache2.createImage("/res/part/yf");
        this.selectedImage = ImageCache2.createImage("/res/part/bf");
        this.cursorImage = ImageCache2.createImage("/res/part/m");
    }

    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(this.coverImage, GameCanvas.screenWidth >> 1, 15, 17);
        // Subtraction binds before the shift, so this is (screenWidth - buttonWidth) / 2; for
        // example 240 - 100 = 140, giving x 70.
        int x = GameCanvas.screenWidth - this.buttonImage.getWidth() >> 1;
        for (int i = 0; i < ENTRIES.length; i++) {
            // Rows start at y 160 and are 26 pixels apart; only the selected row uses the
            // highlighted image.
            this.painter.drawLabel(g, i == this.selected ? this.selectedImage : this.buttonImage, ENTRIES[i], x, 160 + i * 26);
        }
        // The target sits just left of the button, with its bottom (anchor 36 is bottom-left) 16
        // pixels below the row's top. drawClamped eases toward it, so the cursor glides between
        // rows.
        this.painter.drawClamped(g, this.cursorImage, x - this.cursorImage.getWidth(), 176 + this.selected * 26);
    }

    public final void onKeyPressed(int key) {
        switch (key) {
            case 2:
            case 65536:
                // Adding length - 1 rather than subtracting 1 keeps the modulo non-negative: from
                // 0 this gives (0 + 4) % 5 = 4, the last entry.
                this.selected = (this.selected + ENTRIES.length - 1) % ENTRIES.length;
                break;
            case 128:
            case 131072:
                // From the last entry (4) this wraps back to 0.
                this.selected = (this.selected + 1) % ENTRIES.length;
                break;
            case 16:
            case 4096:
            case 32768:
                switch (this.selected) {
                    case 0:
                        GameState2.startTime = 0;
                        GameState2.pauseTime = System.currentTimeMillis();
                        GameState2.phase = 0;
                        FlagRegistry.clearFlags();
                        // Stays null unless turn is 2, so StoryScreen can receive null.
                        PlayerStats hero = null;
                        if (GameState2.turn == 2) {
                            hero = new PlayerStats(0);
                            for (int i = 0; i < GameState2.pending.size(); i++) {
                                hero.getParty().effectList().addElement(GameState2.pending.elementAt(i));
                            }
                            // queue is read from its end: the last element is an int array of at
                            // least 11 stats, and the element before it is the name. Index 0 is
                            // base HP, 1 current HP, 2..8 the attributes in field order, 9
                            // totalGain and 10 the level.
                            int[] stats = (int[]) GameState2.queue.lastElement();
                            hero.setName((String) GameState2.queue.elementAt(GameState2.queue.size() - 2));
                            hero.setBaseHp(stats[0]);
                            hero.setHp(stats[1]);
                            hero.attack = (short) stats[2];
                            hero.defense = (short) stats[3];
                            hero.magic = (short) stats[4];
                            hero.speed = (short) stats[5];
                            hero.luck = (short) stats[6];
                            hero.accuracy = (short) stats[7];
                            hero.growth = (short) stats[8];
                            hero.totalGain = stats[9];
                            hero.setLevel(stats[10]);
                        }
                        SceneManager.replaceLayer(new StoryScreen(hero));
                        break;
                    case 1:
                        SceneManager.setBackground(GameCanvas.screenWidth, GameCanvas.screenHeight);
                        // Continue opens SaveScreen with a fresh PlayerStats(0) and mode 0.
                        SceneManager.changeScene(new SaveScreen(new PlayerStats(0), 0));
                        break;
                    case 2:
                        SceneManager.setBackground(GameCanvas.screenWidth, GameCanvas.screenHeight);
                        SceneManager.changeScene(new SoundScreen());
                        break;
                    case 3:
                        SceneManager.setBackground(GameCanvas.screenWidth, GameCanvas.screenHeight);
                        SceneManager.changeScene(new HelpScreen());
                        break;
                    case 4:
                        // Exit pushes the confirm screen instead of changing scene, and sets no
                        // background first.
                        SceneManager.pushScene(new ExitConfirmScreen(1));
                        break;
                }
                break;
        }
    }
}
