/*
 * Applies a level-up as soon as it is constructed, then shows the old and new values in a sliding
 * panel. Mode 0 raises the player's level and base HP, restores HP, and gives each of six stats a
 * chance to gain a point. Mode 1 raises the grade, max HP and max MP of the party effect in the
 * given slot and refills it. render shows the values from before the gains plus "+N" labels. In
 * mode 0 the stat rows appear over 20 frames, and any key press closes the panel.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Any mode other than 0 or 1 changes no stats and leaves width at 0; render then draws nothing
 * after the panel.
 */
public final class LevelUpPanel extends Scene {
	/**
	 * 升级模式
	 */
	private byte mode;
	/**
	 * 窗口高度
	 */
	private int width;
	/**
	 * 滚动窗口控件
	 */
	private SlidingPanel viewport;

	/**
	 * 顶部标题
	 */
	private String levelUpText;
	/**
	 * 行高
	 */
	private int rowHeight;
	/**
	 * 数字图片资源路径
	 */
	private String numFontPath = "/res/part/num";
	/**
	 * 大字体基础路径
	 */
	private String bigFontPath = "/res/bfont/1";
	/**
	 * 大字体基础路径2
	 */
	private String bigFont2Path = "/res/bfont/14";
	/**
	 * 属性和技能字卡
	 */
	private String[] elementImagePaths;
	/**
	 * The constructor changes this object's stats directly, so a new panel applies one more
	 * level-up.
	 */
	private PlayerStats player;
	/**
	 * 加点帧动画
	 */
	private byte animFrame;
	/**
	 * 增加点数
	 */
	private byte gainValue;
	/**
	 * 增加点数（第二项）
	 */
	private byte gainValue2;
	/**
	 * 所有属性点数——文字形式
	 */
	private String[] valueTexts;
	/** 扩张槽号 */
	private byte slot;
	/** 是否加点为属性 */
	private byte[] boostFlags = new byte[6];

	/**
	 * 构造升级面板（人物升级或扩张槽位）
	 * @param mode 升级模式
	 * @param name 角色名称
	 * @param player 角色对象
	 * @param slot 槽位（人物升级忽略）
	 */
	public LevelUpPanel(int mode, String name, PlayerStats player, int slot) {
		viewport = new SlidingPanel(null, null, 4, GameCanvas.screenWidth - 12);
		this.mode = (byte) mode;
		this.player = player;
		// The window height is six font heights; rowHeight is one font height here and 1.5 in mode
		// 1, which has fewer rows.
		if (mode == 0) {
			this.levelUpText = new StringBuffer(String.valueOf(name)).append("升级了！").toString();
			this.elementImagePaths = new String[] { "/res/part/fire", "/res/part/dark", "/res/part/ice", "/res/part/light", "/res/part/water", "/res/part/thunder" };
			width = GameCanvas.fontHeight * 6;
			rowHeight = width / 6;
			// 升级开始
			this.player.setLevel(this.player.getLevel() + 1);
			// The HP gain is randomRange(0, 4) plus 2; it is kept so render can subtract it to
			// show the old max HP.
			gainValue = (byte) (TextLayout.randomRange(0, 4) + 2);
			this.player.setBaseHp(this.player.getBaseHp() + gainValue);
			// HP is refilled after the base HP rises, so the restored value includes the gain.
			this.player.setHp(this.player.getMaxHp());// 回复满状态
			// The texts are captured before the random boosts below, so they show old values and
			// the "+1" marks show the gains.
			String[] valueStr = new String[6];
			valueStr[0] = new StringBuffer().append(this.player.getAccuracy()).toString();
			valueStr[1] = new StringBuffer().append(this.player.getLuck()).toString();
			valueStr[2] = new StringBuffer().append(this.player.getDefense()).toString();
			valueStr[3] = new StringBuffer().append(this.player.getSpeed()).toString();
			valueStr[4] = new StringBuffer().append(this.player.getAttack()).toString();
			valueStr[5] = new StringBuffer().append(this.player.getMagic()).toString();
			// Each stat below 80 passes when randomRange(0, 99) is under 30, so about 30 in 100 if
			// the range is inclusive. Its boostFlags index matches its valueStr index, for example
			// defense is index 2.
			if (this.player.getDefense() < 80 && TextLayout.randomRange(0, 99) < 30) {
				this.player.addDefenseBase(1);
				boostFlags[2] = 1;
			}
			if (this.player.getLuck() < 80 && TextLayout.randomRange(0, 99) < 30) {
				this.player.addLuckBase(1);
				boostFlags[1] = 1;
			}
			if (this.player.getAccuracy() < 80 && TextLayout.randomRange(0, 99) < 30) {
				this.player.addAccuracyBase(1);
				boostFlags[0] = 1;
			}
			if (this.player.getMagic() < 80 && TextLayout.randomRange(0, 99) < 30) {
				this.player.addMagicBase(1);
				boostFlags[5] = 1;
			}
			if (this.player.getAttack() < 80 && TextLayout.randomRange(0, 99) < 30) {
				this.player.addAttackBase(1);
				boostFlags[4] = 1;
			}
			if (this.player.getSpeed() < 80 && TextLayout.randomRange(0, 99) < 30) {
				this.player.addSpeedBase(1);
				boostFlags[3] = 1;
			}
			this.valueTexts = new String[] { valueStr[0], valueStr[1], valueStr[2], valueStr[3], valueStr[4], valueStr[5] };
		} else if (mode == 1) {
			this.levelUpText = new StringBuffer(String.valueOf(name)).append("升级了！").toString();
			width = GameCanvas.fontHeight * 6;
			rowHeight = width / 4;
			// gainValue is the max HP gain and gainValue2 the max MP gain; both are subtracted in
			// render to show the old values.
			gainValue = (byte) (TextLayout.randomRange(0, 4) + 2);
			gainValue2 = (byte) (TextLayout.randomRange(0, 4) + 2);
			this.player.getParty().effectAt(slot).setGrade(this.player.getParty().effectAt(slot).getGrade() + 1);
			this.player.getParty().effectAt(slot).setMaxHp(this.player.getParty().effectAt(slot).getMaxHp() + gainValue);
			this.player.getParty().effectAt(slot).setHp(this.player.getParty().effectAt(slot).getMaxHp());
			this.player.getParty().effectAt(slot).setMaxMp(this.player.getParty().effectAt(slot).getMaxMp() + gainValue2);
			this.player.getParty().effectAt(slot).setMp(this.player.getParty().effectAt(slot).getMaxMp());
			// The MP label font is loaded here because load only loads the shared images.
			ImageCache2.loadImage(bigFont2Path);
			this.slot = (byte) slot;
		}
		// Sets the shared GameState2.dirty flag after the stats have been changed.
		GameState2.dirty = true;
	}

	/**
	 * 加载实体
	 */
	public final void load() {
		// The element labels exist only in mode 0; elementImagePaths is null in mode 1.
		if (this.mode == 0) {
			ImageCache2.loadImages(this.elementImagePaths);
		}
		ImageCache2.loadImage("/res/bfont/1");
		ImageCache2.loadImage("/res/part/9G");
		ImageCache2.loadImage("/res/part/9GT");
		ImageCache2.loadImage("/res/part/num");
	}

	/**
	 * 画面刷新
	 */
	public final void render(Graphics graphics) {
		// While the panel is still sliding, only the frame is drawn.
		if (viewport.drawAnimated(graphics, width, 16)) {
			return;
		}
		graphics.setColor(8464399);
		int type = this.mode;
		switch (type) {
			case 0: {
				graphics.drawString(this.levelUpText, GameCanvas.screenWidth >> 1, viewport.slideY + rowHeight - (GameCanvas.fontHeight >> 1), 17);
				Image bigFontFile = ImageCache2.getImage(bigFontPath);
				Image littleFontFile = ImageCache2.getImage(numFontPath);
				// 最大生命值
				drawStat(graphics, bigFontFile, littleFontFile, new StringBuffer().append(player.getMaxHp() - gainValue).toString(), 20, viewport.slideY + (rowHeight << 1) - (GameCanvas.fontHeight >> 1), 4, 32, 0);
				// The "+N" sits at screen centre, on the max HP row about two rows down.
				TextLayout.drawDigits(graphics, littleFontFile,
						(GameCanvas.screenWidth >> 1),
						(viewport.slideY + (rowHeight << 1) - (GameCanvas.fontHeight >> 1) + 2),
						8, 11, 2, new StringBuffer("+").append(gainValue).toString());
				// 属性点数
				int maxAttributeIndex = 2;
				// animFrame shows 2 stats for frames 0 to 9, 4 for frames 10 to 19, then all 6.
				if (animFrame < 10) {
					animFrame++;
				} else if (animFrame < 20) {
					maxAttributeIndex = 4;
					animFrame++;
				} else {
					maxAttributeIndex = 6;
				}
				for (int i = 0; i < maxAttributeIndex; i++) {
					// Even indices go in a left column at x=20 and odd ones in a right column at
					// screen centre. Pair i>>1 sits at slideY + rowHeight*(3 + (i>>1)) - 4, for
					// example i=5 at slideY + 5*rowHeight - 4.
					if (i % 2 == 0) {
						// 偶数
						drawStat(graphics, ImageCache2.getImage(elementImagePaths[i]), littleFontFile, valueTexts[i], 20, viewport.slideY + (rowHeight << 1) + rowHeight * (i >> 1) + rowHeight - 4, 4, 16, (byte) -1);
						if (boostFlags[i] == 1) {
							// 加了点数
							TextLayout.drawDigits(graphics, littleFontFile,
									(GameCanvas.screenWidth >> 1) - 24,
									(viewport.slideY + (rowHeight << 1) + rowHeight * (i >> 1) + rowHeight - 3),
									8, 11, 2, "+1");
						}
					} else {
						// 奇数
						drawStat(graphics, ImageCache2.getImage(elementImagePaths[i]), littleFontFile, valueTexts[i], (GameCanvas.screenWidth >> 1), viewport.slideY + (rowHeight << 1) + rowHeight + rowHeight * (i >> 1) - 4, 4, 16, (byte) -1);
						// The right column's "+1" sits 40 pixels from the right edge, on the same
						// row as its even partner.
						if (boostFlags[i] == 1) {
							// 加了点数
							TextLayout.drawDigits(graphics, littleFontFile,
									GameCanvas.screenWidth - 8 - 32,
									(viewport.slideY + (rowHeight << 1) + rowHeight * (i >> 1) + rowHeight - 3),
									8, 11, 2, "+1");
						}
					}
				}
				break;
			}
			case 1: {
				graphics.drawString(this.levelUpText, GameCanvas.screenWidth >> 1, viewport.slideY + rowHeight - (GameCanvas.fontHeight >> 1), 17);
				Image bigFontFile = ImageCache2.getImage(bigFontPath);
				Image littleFontFile = ImageCache2.getImage(numFontPath);
				// 扩张槽——生命值
				drawStat(graphics, bigFontFile, littleFontFile, new StringBuffer().append(player.getParty().effectAt(slot).getMaxHp() - gainValue).toString(), 80, viewport.slideY + (rowHeight << 1) - (GameCanvas.fontHeight >> 1), 4, 24, 0);
				// The "+N" is placed 62 pixels beyond the label width, past the x=80 label.
				TextLayout.drawDigits(graphics, littleFontFile,
						80 + bigFontFile.getWidth() + 62,
						(viewport.slideY + (rowHeight << 1) - (GameCanvas.fontHeight >> 1) + 2),
						8, 11, 2, new StringBuffer("+").append(gainValue).toString());
				// 扩张槽——魔法值
				Image bigImage = ImageCache2.getImage(bigFont2Path);
				// The MP row sits one rowHeight below the HP row, using the second big-font label.
				drawStat(graphics, bigImage, littleFontFile, new StringBuffer().append(player.getParty().effectAt(slot).getMaxMp() - gainValue2).toString(), 80, viewport.slideY + rowHeight * 3 - (GameCanvas.fontHeight >> 1), 4,
						24, 0);
				TextLayout.drawDigits(graphics, littleFontFile,
						80 + bigImage.getWidth() + 62,
						(viewport.slideY + rowHeight * 3 - (GameCanvas.fontHeight >> 1) + 2),
						8, 11, 2, new StringBuffer("+").append(gainValue2).toString());
				break;
			}
		}
	}

	/**
	 * 绘制属性图标和数值
	 */
	private static void drawStat(Graphics graphics, Image glyphs, Image acc, String valueStr, int x, int y, int height, int gap, int yOffset) {
		// The glyph image is drawn at (x, y); the digits follow after the glyph width, one CJK
		// character width and gap, lowered by 2+yOffset.
		graphics.drawImage(glyphs, x, y, 0);
		TextLayout.drawDigits(graphics, acc, x + glyphs.getWidth() + GameCanvas.cjkCharWidth + gap, y + 2 + yOffset, 8, 11, height, valueStr);
	}

	/**
	 * 按任意键返回
	 */
	public final void onKeyPressed(int key) {
		// Any key closes the panel by changing the scene to null.
		SceneManager.changeScene(null);
	}
}
