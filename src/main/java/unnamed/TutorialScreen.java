/*
 * Shows a sliding panel that either pages through a block of help text or, in menu mode, offers
 * two buttons under a two-line prompt. The constructors load images through ImageCache2. Each
 * render draws nothing further while SlidingPanel.drawAnimated returns true, then draws the panel
 * and either the buttons with a cursor or the text with a scroll bar. Key presses change the page
 * or the button and clear frame.opening. tick then sees the fully closed panel, drops it and
 * changes scene, restoring the parent scene when one was given.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;

public final class TutorialScreen extends Scene {
    // 第三项用作滚动条图标
    private String[] actionImagePaths = new String[] {
        "/res/part/9G",
        "/res/part/9GT",
        "/res/part/xia"
    };

    // 依次用于：面板与未选中按钮底图、选中按钮底图、光标
    private String[] iconPaths = new String[] {
        "/res/part/yf",  // 面板/按钮底图
        "/res/part/bf",  // 选中按钮底图
        "/res/part/m"    // 光标
    };

    // 两个选项按钮上的文字图片
    private String[] fontPaths = new String[] {
        "/res/rfont/44",
        "/res/rfont/45"
    };

    private HudPanel panel;
    private SlidingPanel frame;

    // 文字渲染框
    private int margin = 4;
    /**
     * Screen width less three margins; the text is drawn 20 pixels narrower than this.
     */
    private int frameWidth = GameCanvas.screenWidth - margin * 3;
    /**
     * Six lines of fontHeight + 2 in help mode and four in menu mode; for example, a fontHeight of
     * 12 gives 84 or 56.
     */
    private int contentHeight;
    private int textX = margin + 10;
    private int textY;

    private PlayerStats host;
    private String text = "影响好感增长率的属性：主角的魅力，影响好感增长率的属性：主角的魅力，单位的结合度和NPC得性格，可爱，善影响好感增长率的属性：主角的魅力，单位的结合度和NPC得性格，可爱，善影响好感增长率的属性：主角的魅力，单位的结合度和NPC得性格，可爱，善单位的结合度和NPC得性格，可爱，善良，孤高，热情，冷漠，无。";
    private Scene parentScreen;

    private boolean menuMode;
    private String[] optionLabels = new String[] {"是否开启", "新手提示?"};
    private byte optionWidth = 55;
    /**
     * Only ever set to 0 or 1; render uses it to pick the highlighted button and to place the
     * cursor.
     */
    private byte selectedOption;
    private short optionX, optionY;

    public TutorialScreen(int helpId, Scene parent) {
        init(helpId);
        parentScreen = parent;
    }

    /**
     * Shows the given string. With no parent, tick only calls changeScene(null) after closing.
     */
    public TutorialScreen(int helpId, String custom) {
        init(-1);
        text = custom;
    }

    /**
     * A negative helpId skips loading, so the field's default text stays until a caller replaces
     * it.
     */
    private void init(int helpId) {
        panel = new HudPanel();
        frame = new SlidingPanel(null, null, margin, frameWidth);
        ImageCache2.loadImages(actionImagePaths);
        // 计算文本框高度
        contentHeight = (GameCanvas.fontHeight + 2) * 6;
        // Centres the content block vertically, then moves it down 16 pixels.
        textY = ((GameCanvas.screenHeight - contentHeight) >> 1) + 16;
        TextLayout.paused = false;
        ImageCache2.loadImages(actionImagePaths);
        ImageCache2.loadImages(iconPaths);
        ImageCache2.loadImages(fontPaths);
        ImageCache2.loadImage("/res/rfont/6");
        if (helpId >= 0) {
            loadHelpText(helpId);
        }
    }

    /**
     * Menu-mode prompt; host is needed because a confirm sets the lowest bit of
     * host.getParty().weight.
     */
    public TutorialScreen(PlayerStats host) {
        menuMode = true;
        panel = new HudPanel();
        frame = new SlidingPanel(null, null, margin, frameWidth);
        ImageCache2.loadImages(actionImagePaths);
        ImageCache2.loadImages(iconPaths);
        ImageCache2.loadImages(fontPaths);
        ImageCache2.loadImage("/res/rfont/6");
        contentHeight = (GameCanvas.fontHeight + 2) << 2;
        textY = ((GameCanvas.screenHeight - contentHeight) >> 1) + 16;
        this.host = host;
    }

    /**
     * helpIndex is 1-based. After skipping 4 bytes plus 4 per entry, the code reads an int addr
     * and skips to offset addr + 2 × index. There it discards a short and reads a UTF string. For
     * example, helpIndex 3 gives index 2, reads addr at offset 12, and reads the string after the
     * short at offset addr + 4. An IOException before readUTF completes leaves the text unchanged.
     */
    private String loadHelpText(int helpIndex) {
        String result = null;
        helpIndex--;
        InputStream is = "".getClass().getResourceAsStream("/res/help.png");
        DataInputStream dis = new DataInputStream(is);
        try {
            dis.skip((helpIndex << 2) + 4);
            int addr = dis.readInt();
            dis.skip(addr - (helpIndex << 1) - 8);
            dis.readShort();
            text = dis.readUTF();
            System.out.println(new StringBuffer(String.valueOf(result)).append("strtext").toString());
            dis.close();
            replaceEscaped();
        } catch (IOException ex) {
        }
        return null;
    }

    /**
     * Replaces each backslash followed by n with a real newline, rescanning from the start after
     * each replacement; "a\nb" written with a literal backslash becomes "a", a newline, "b".
     */
    private void replaceEscaped() {
        String oldStr = "\\n";
        char newStr = '\n';
        int index = text.indexOf(oldStr);
        while (index != -1) {
            text = new StringBuffer(String.valueOf(text.substring(0, index))).append(newStr)
                .append(text.substring(index + oldStr.length())).toString();
            index = text.indexOf(oldStr);
        }
    }

    public final void render(Graphics g) {
        if (frame.drawAnimated(g, contentHeight, 16)) {
            return;
        }
        panel.drawPair(g, ImageCache2.getImage(iconPaths[0]), ImageCache2.getImage("/res/rfont/6"), frame.left, frame.slideY - 16);
        if (menuMode) {
            for (int i = 0; i < 2; i++) {
                if (selectedOption == i) {
                    // Button i starts at frame.left + 4 + (width - optionWidth - 4) × i, which
                    // puts button 0 at the left and button 1 at the right. The cursor goes half a
                    // button width in from that start, 8 pixels below the content.
                    optionX = (short) (frame.left + 4 + (optionWidth >> 1) + (frame.width - optionWidth - 4) * i);
                    optionY = (short) (frame.slideY + contentHeight + 8);
                    panel.drawPairOffset(g, ImageCache2.getImage(iconPaths[1]), ImageCache2.getImage(fontPaths[i]), frame.left + 4 + (frame.width - optionWidth - 4) * i, frame.slideY + contentHeight - 5, 8, 0);
                } else {
                    panel.drawPairOffset(g, ImageCache2.getImage(iconPaths[0]), ImageCache2.getImage(fontPaths[i]), frame.left + 4 + (frame.width - optionWidth - 4) * i, frame.slideY + contentHeight - 5, 8, 0);
                }
            }
            g.setColor(8464399);
            g.drawString(optionLabels[0], GameCanvas.screenWidth >> 1, textY, 17);
            g.drawString(optionLabels[1], GameCanvas.screenWidth >> 1, textY + (GameCanvas.fontHeight + 2), 17);
            panel.drawClamped(g, ImageCache2.getImage(iconPaths[2]), optionX, optionY);
        } else {
            // TextLayout.pageIndex and pageCount, which onKeyPressed also changes, drive the
            // scroll bar below.
            TextLayout.drawPagedText(g, textX, textY, frameWidth - 20, contentHeight - 32, text, 8464399);
            if (TextLayout.pageCount > 1) {
                g.setColor(8464399);
                // The thumb moves linearly from slideY + 16 on the first page to slideY + 16 +
                // (contentHeight - 32) on the last, and the pageCount > 1 test keeps the divisor
                // non-zero. For example, 3 pages with a bar 52 high put page 1 at offset 26.
                HudPanel.drawBar(g, ImageCache2.getImage(actionImagePaths[2]),
                    GameCanvas.screenWidth - 20,
                    frame.slideY + 16,
                    contentHeight - 32,
                    frame.slideY + 16 + (contentHeight - 32) * TextLayout.pageIndex / (TextLayout.pageCount - 1));
            }
        }
    }

    public final void tick() {
        // Runs the switch once close has been asked for and openAmount has reached zero or below;
        // a parent scene comes back over a screen-sized background.
        if (!frame.opening && frame.openAmount <= 0) {
            frame = null;
            panel = null;
            if (menuMode) {
                SceneManager.changeScene(null);
            } else {
                SceneManager.changeScene(null);
                if (parentScreen != null) {
                    SceneManager.setBackground(GameCanvas.screenWidth, GameCanvas.screenHeight);
                    SceneManager.changeScene(parentScreen);
                    parentScreen = null;
                }
            }
        }
    }

    public final void onKeyPressed(int keyCode) {
        if (menuMode) {
            switch (keyCode) {
            // Codes 8 or 262144 select button 0, and codes 32 or 524288 select button 1.
            case 8:
            case 262144:
                if (selectedOption > 0) {
                    selectedOption = 0;
                }
                return;
            case 32:
            case 524288:
                if (selectedOption < 1) {
                    selectedOption = 1;
                }
                return;
            // Confirms without checking the selection: it sets the bit and starts closing.
            case 8192:
                host.getParty().weight |= 1;
                frame.opening = false;
                return;
            case 16:
            case 4096:
            case 32768:
                switch (selectedOption) {
                // Falls through into default, so both buttons close the panel but only button 1
                // sets the bit.
                case 1:
                    host.getParty().weight |= 1;
                default:
                    frame.opening = false;
                    return;
                }
            }
        } else {
            switch (keyCode) {
            case 2:
            case 65536:
                // Keeps pageIndex within 0 to pageCount - 1.
                if (TextLayout.pageIndex > 0) {
                    TextLayout.pageIndex--;
                }
                return;
            case 128:
            case 131072:
                if (TextLayout.pageIndex < TextLayout.pageCount - 1) {
                    TextLayout.pageIndex++;
                    return;
                }
                return;
            case 16:
            case 4096:
            case 32768:
                frame.opening = false;
                return;
            // Falls through to default's break after asking to close, so it acts like the confirm
            // keys.
            case 8192:
                frame.opening = false;
            default:
                break;
            }
        }
    }
}
