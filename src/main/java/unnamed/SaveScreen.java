/*
 * Shows two save slots, upper and lower, on one Scene, and either loads from or saves to the
 * selected one depending on mode (0 load, 1 save). The constructor reads each slot's summary
 * through PlayerStats into parallel per-slot arrays, and render draws them in one SlidingPanel
 * that is re-centred for each slot. Keys change the slot, which tick turns into a target for a
 * sliding pointer icon. Confirming in save mode only raises a flag, and the next render performs
 * the save through drawSaveProgress. Leaving, loading and the empty-slot notice all go through
 * SceneManager.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.GameCanvas;
import engineModule.Scene;
import engineModule.SceneManager;

public final class SaveScreen extends Scene
{
	// 槽名
	private String[] slotNames;
	//分数
	private int[] slotScores;
	// 等级
	private byte[] slotLevels;
	//时间
	private String[] slotHours;
	/**
	 * Hours and minutes are kept as strings padded to at least two digits for drawDigits.
	 */
	private String[] slotMinutes;
	// 为空时标题
	private String emptyMessage ="无保存记录！";
	// 当前槽下标(1-2)
	private byte slot = 1;
	// 玩家状态
	private PlayerStats player;
	// 屏状态(0 正常，1 空存档)
	private byte state;
	// 存档标志
	private byte saved0;
	// 存档标志
	private byte saved1;
	// 保存是否已完成
	private boolean waiting;
	// 空存档
	private SlidingPanel emptyFrame;
	// 板外间隔
	private byte panelMargin = 5;
	/* 底栏（沿屏底） */
	// 基底座标Y
	private int baseY = GameCanvas.screenHeight - 3;
	// 底部装饰x,y
	private byte decorOffX = 10;
	private byte decorOffY = 6;

	// 存档名
	private String savekey;
	/**
	 * Panel shared by both slots; its slideY is the top that drawSlot measures its rows from.
	 */
	private SlidingPanel frame;
	/**
	 * Four font heights; drawSlot places its three rows at a quarter, a half and three quarters of
	 * it.
	 */
	private int rowHeight;//行高
	// 字体资源
	private Image fontSmall;
	private Image fontMedium;
	private Image fontLarge;
	private Image fontBold;
	private final Image numberImage;
	private Image iconImage;
	/**
	 * Pointer icon position, eased toward targetX/targetY on each render; it starts 50 px past the
	 * right edge so that it slides in.
	 */
	private int iconX, iconY;
	/**
	 * Set by tick to the right edge at the selected slot's height.
	 */
	private int targetX, targetY;
	/**
	 * Counts ticks up to 10 before tick starts retargeting the icon.
	 */
	private byte animTimer = 0;
	private Image yfImage;
	private Image ffimage;
	private Image rfontNumberImage;

	public SaveScreen(PlayerStats player, int mode)
	{
		this.frame = new SlidingPanel(null, null, 4,
				GameCanvas.screenWidth - panelMargin * 2 - 2);
		this.rowHeight = GameCanvas.fontHeight << 2;
		this.iconX = GameCanvas.screenWidth + 50;
		this.iconY = GameCanvas.screenHeight >> 1;

		this.player = player;
		// Captured before loadSummary runs on the same PlayerStats, so drawSaveProgress can
		// restore this name before saving.
		this.savekey = player.getName();
		// One try covers both slots: an IOException from slot 1 also skips slot 2, and if no
		// summary loads the slot arrays stay null.
		try
		{
			if (player.loadSummary((byte) 1))
			{
				this.loadSlot(1, player);
			}
			if (player.loadSummary((byte) 2))
			{
				this.loadSlot(2, player);
			}
		} catch (IOException e)
		{
		}

		ImageCache2.loadImage("/res/part/9G");
		ImageCache2.loadImage("/res/part/9GT");
		fontSmall = ImageCache2.createImage("/res/bfont/0");
		fontBold = ImageCache2.createImage("/res/bfont/2");
		fontMedium = ImageCache2.createImage("/res/bfont/6");
		fontLarge = ImageCache2.createImage("/res/bfont/10");
		numberImage = ImageCache2.createImage("/res/part/num");
		rfontNumberImage = ImageCache2.createImage("/res/rfont/7");
		yfImage = ImageCache2.createImage("/res/part/yf");
		ffimage = ImageCache2.createImage("/res/rfont/24");
		iconImage = ImageCache2.createImage("/res/part/m");
		this.targetX = GameCanvas.screenWidth - iconImage.getWidth();
		this.targetY = GameCanvas.screenHeight / 3;

		// Any int is narrowed to a byte; onKeyPressed acts only on 0 and 1.
		this.mode = (byte) mode;
	}

	// 读槽
	private void readSlot(int s, PlayerStats p)
	{
		s--; // 转下标
		this.slotNames[s] = p.getName();
		this.slotScores[s] = p.getSavedMaxHp();
		// The byte cast keeps only the low 8 bits, so values above 127 wrap.
		this.slotLevels[s] =(byte) p.getSavedHp();

		// The stamp is in milliseconds: 5,430,000 ms is 5430 s, giving hours 1 and minutes 1830/60
		// = 30, shown as "01" and "30" after padding; hours above 99 keep all their digits.
		long totalSeconds =  player.getSavedStamp() / 1000L;
		long minutes = (totalSeconds % 3600L) / 60L;
		long hours = totalSeconds / 3600L;
		String[] minAndHour = new String[] { String.valueOf(hours),
				String.valueOf(minutes) };

	 
		this.slotHours[s] = minAndHour[0];
		this.slotMinutes[s] = minAndHour[1];

		// 补零
		if (slotHours[s].length() == 1)
			slotHours[s] = new StringBuffer("0").append(slotHours[s]).toString();
		if (slotMinutes[s].length() == 1)
			slotMinutes[s] = new StringBuffer("0").append(slotMinutes[s]).toString();
	}

	// 加载槽
	private void loadSlot(int s, PlayerStats p)
	{
		// Arrays for both slots are created when the first slot loads, so a lone slot 2 still
		// lands at index 1.
		if (this.slotNames == null)
		{
			this.slotNames = new String[2];
			this.slotScores = new int[2];
			this.slotLevels = new byte[2];
			this.slotHours = new String[2];
			this.slotMinutes = new String[2];
		}
		this.readSlot(s, p);
	}

	// 渲染
	public final void render(Graphics g)
	{
		switch (state)
		{
		// 常规
		case 0:
			// The same panel is drawn for the upper slot here and for the lower one below by
			// changing centerY between the calls; slot content is drawn only when drawAnimated
			// returns false.
			this.frame.centerY = GameCanvas.screenHeight / 3;// 上槽
			if (!this.frame.drawAnimated(g, this.rowHeight, 0x10))
			{
				g.setColor(0x81280f);
				if (this.saved0 == 0)
				{
					// With no pending save, a missing game1 record shows the empty message and an
					// existing one shows the loaded summary.
					if (!RecordStoreUtil.recordExists("game1"))
					{
						// Anchor 17 is HCENTER|TOP, which centres the text on the screen's middle
						// column.
						g.drawString(
								this.emptyMessage,
								GameCanvas.screenWidth >> 1,
								GameCanvas.screenHeight / 3
										- (GameCanvas.fontHeight >> 1), 17);
					} else
					{
						this.drawSlot(g, 0);
					}
				} else if (this.saved0 == 1)
				{
					this.drawSaveProgress(g, 1);
				}
			}

			this.frame.centerY = GameCanvas.screenHeight
					- GameCanvas.screenHeight / 3; // 下槽
			if (!this.frame.drawAnimated(g, this.rowHeight, 0x10))
			{
				g.setColor(0x81280f);
				if (this.saved1 == 0)
				{
					if (!RecordStoreUtil.recordExists("game2"))
					{
						g.drawString(
								this.emptyMessage,
								GameCanvas.screenWidth >> 1,
								GameCanvas.screenHeight - GameCanvas.screenHeight
										/ 3 - (GameCanvas.fontHeight >> 1), 17);
					} else
					{
						this.drawSlot(g, 1);
					}
				} else if (this.saved1 == 1)
				{
					this.drawSaveProgress(g, 2);
				}
			}

			// 渲染图标动画
			this.iconX = TextLayout.approach(this.targetX, this.iconX);
			this.iconY = TextLayout.approach(this.targetY, this.iconY);
			// Anchor 0x24 is BOTTOM|LEFT, so a target X of screen width minus icon width puts the
			// icon flush with the right edge, with its bottom on the slot's centre line.
			g.drawImage(this.iconImage, this.iconX, this.iconY, 0x24);

			// 底部装饰
			g.drawImage(this.yfImage, this.panelMargin, this.baseY,
					36);
			// The left and right decorations mirror each other: a base image at the margin and a
			// second image 10 px right and 6 px up from it, all anchored BOTTOM|LEFT (36).
			g.drawImage(this.ffimage, this.panelMargin + this.decorOffX, this.baseY
					- this.decorOffY, 36);
			g.drawImage(this.yfImage, GameCanvas.screenWidth - this.panelMargin
					- this.yfImage.getWidth(), this.baseY, 36);
			g.drawImage(this.rfontNumberImage,
					GameCanvas.screenWidth - this.panelMargin - this.yfImage.getWidth()
							+ this.decorOffX, this.baseY - this.decorOffY, 36);
			break;
		// 无存档
		case 1:
			// The panel is six font lines tall. Both lines hang from its top, (screenHeight -
			// 6*fontHeight)/2; for example, height 320 and font 16 give 112 + 2*15 = 142 and 112 +
			// 3*17 = 163.
			if (!this.emptyFrame.drawAnimated(g, 6 * GameCanvas.fontHeight, 16))
			{
				g.setColor(0x9c1010);
				g.drawString("没有保存资料！", GameCanvas.screenWidth/2,
						(GameCanvas.screenHeight - 6 * GameCanvas.fontHeight >> 1) + 2
								* (GameCanvas.fontHeight - 1), 17);
				g.drawString("按任意键返回！", GameCanvas.screenWidth/2,
						(GameCanvas.screenHeight - 6 * GameCanvas.fontHeight >> 1) + 3
								* (GameCanvas.fontHeight + 1), 17);
			}
			break;
		}
	}

	/**
	 * @param renderer 渲染器
	 * @param line 行
	 */
	private void drawSaveProgress(Graphics renderer, int line)
	{
		// The first call after a confirm performs the save during rendering and sets waiting. It
		// then clears both saved flags, so the next frame draws the refreshed slot summary
		// instead.
		if (!this.waiting)
		{
			if (line == 1)
				renderer.drawString("保存中...", GameCanvas.screenWidth / 2,
						GameCanvas.screenHeight / 3 - (GameCanvas.fontHeight >> 1), 17);
			else if (line == 2)
			{
				renderer.drawString("保存中...", GameCanvas.screenWidth /2,
						GameCanvas.screenHeight - GameCanvas.screenHeight / 3
								- (GameCanvas.fontHeight >> 1), 17);
			}
			try
			{
				// 恢复原存档名并保存
				this.player.setName(this.savekey);
				// Saves to the selected slot, which matches line because onKeyPressed raised that
				// same slot's flag; a failed save is ignored and the refresh still runs.
				this.player.save(this.slot);
			} catch (IOException e)
			{
			}
			this.waiting = true;
			// 更新槽数据
			this.saved0 = this.saved1 = 0;
			try
			{
				// Reloads the saved slot's summary so drawSlot shows the new values; an
				// IOException abandons the refresh.
				if (this.player.loadSummary(this.slot))
				{
					this.loadSlot(this.slot, this.player);
				}
			} catch (IOException e)
			{
				return;
			}
		} else
		{
			if (line == 1)
				renderer.drawString("保存完毕...", GameCanvas.screenWidth / 2,
						GameCanvas.screenHeight / 3 - (GameCanvas.fontHeight >> 1), 17);
			else if (line == 2)
			{
				renderer.drawString("保存完毕...", GameCanvas.screenWidth/2,
						GameCanvas.screenHeight - GameCanvas.screenHeight / 3
								- (GameCanvas.fontHeight >> 1), 17);
			}
		}
	}

	// 画槽
	private void drawSlot(Graphics renderer, int s)
	{
		// s is a 0-based array index here, unlike the 1-based slot.
		Image left = this.fontSmall;
		String name = this.slotNames[s];
		int leftX = (GameCanvas.screenWidth >> 2) - this.fontSmall.getWidth();
		// The name row sits a quarter of rowHeight below slideY, the level and score row at half,
		// and the time row at three quarters.
		int baseY = this.frame.slideY + (this.rowHeight >> 2)
				- (this.fontSmall.getHeight() >> 1) - 2;
		this.drawNameRow(renderer, left, name, leftX, baseY, 0);

		// 行:等级
		this.drawNumberRow(renderer, this.fontMedium,
				(GameCanvas.screenWidth >> 2) - this.fontSmall.getWidth(),
				this.frame.slideY + (this.rowHeight >> 1)
						- (this.fontSmall.getHeight() >> 1), 0,
				new StringBuffer(String.valueOf(slotLevels[s])).toString());

		// 行:分数
		int offsetX = String.valueOf(slotScores[s]).length();
		// 超过两位时往右移动
		if (offsetX > 2)
		{
			// Scores longer than two digits shift right 8 px for each extra digit, so "12345"
			// gives (5-2)*8 = 24; shorter scores keep their digit count, 1 or 2, as the offset.
			offsetX -= 2;
			offsetX <<= 3;
		}
		this.drawNumberRow(renderer, this.fontBold, GameCanvas.screenWidth>>1,
				this.frame.slideY + (this.rowHeight >> 1)
						- (this.fontSmall.getHeight() >> 1), 
						offsetX, new StringBuffer(String.valueOf(slotScores[s])).toString());

		// 行:耗时
		renderer.drawImage(this.fontLarge,
				(GameCanvas.screenWidth >> 2) - this.fontSmall.getWidth(),
				this.frame.slideY + this.rowHeight - (this.rowHeight >> 2)
						- (this.fontSmall.getHeight() >> 1), 0);
		// The time is drawn around 5/8 of the screen width, with the colon 3 px to the right; for
		// example, width 240 gives 60 + 180/2 = 150.
		renderer.drawString("：", (GameCanvas.screenWidth
				- (GameCanvas.screenWidth >> 2) >> 1)
				+ (GameCanvas.screenWidth >> 2) + 3, this.frame.slideY
				+ this.rowHeight - (this.rowHeight >> 2)
				- (this.fontSmall.getHeight() >> 1) - 1, 0);
		TextLayout.drawDigits(renderer, this.numberImage,
				(GameCanvas.screenWidth - (GameCanvas.screenWidth >> 2) >> 1)
				+ (GameCanvas.screenWidth >> 2),
				this.frame.slideY + this.rowHeight -
				(this.rowHeight >> 2)
				- (this.fontSmall.getHeight() >> 1) + 2,
				8, 11, 2,
				this.slotHours[s]);
		// Minutes start 32 px to the right of the hours.
		TextLayout.drawDigits(renderer, this.numberImage,
				(GameCanvas.screenWidth - (GameCanvas.screenWidth >> 2) >> 1)
				+ (GameCanvas.screenWidth >> 2) + 32,
				this.frame.slideY + this.rowHeight -
				(this.rowHeight >> 2)
				- (this.fontSmall.getHeight() >> 1) + 2,
				8, 11, 2,this.slotMinutes[s]);

	}

	// 行:标题
	private void drawNameRow(Graphics g, Image f, String s, int x, int y,
			int anchor) {
		g.drawImage(f, x, y, anchor);
		// Centres the text vertically against the label image, whichever of the two is taller: an
		// image 20 px tall with a 16 px font gives y + 1 + 2; the text starts 20 px right of the
		// image.
		if (f.getHeight() >= GameCanvas.fontHeight) {
			g.drawString(s, x + f.getWidth() + 20, y + 1
					+ (f.getHeight() - GameCanvas.fontHeight >> 1), 0);
		} else {
			g.drawString(s, x + f.getWidth() + 20, y + 1
					+ (GameCanvas.fontHeight - f.getHeight() >> 1), 0);
		}
	}

	// 行:数字
	private void drawNumberRow(Graphics g, Image f, int x, int y, int offset,
			String text)
	{

		g.drawImage(f, x, y, 0);
		// Digits start 20 px plus offset to the right of the label image and 2 px lower.
		TextLayout.drawDigits(g, this.numberImage, x + f.getWidth() + offset
				+ 20, y + 2, 8, 11, 2, text);
	}

	/********************* 逻辑 *********************/
	public final void tick()
	{
		// 等待片刻后图标移向当前槽
		if (this.animTimer < 10)
		{
			// Stops at 10; after that every tick retargets the icon to the selected slot.
			this.animTimer++;
		} else
		{
			if (this.slot == 1)
			{
				// 上槽
				this.targetX = GameCanvas.screenWidth - this.iconImage.getWidth();
				this.targetY = GameCanvas.screenHeight / 3;
			} else if (this.slot == 2)
			{
				// 下槽
				this.targetX = GameCanvas.screenWidth - this.iconImage.getWidth();
				this.targetY = GameCanvas.screenHeight - GameCanvas.screenHeight / 3;
			}
		}
	}

	/* 0读取，1保存 */
	private byte mode;

	// 按下键
	public final void onKeyPressed(int key)
	{
		// 任意键返回
		if (this.state == 1)
		{
			// Any key leaves the empty-slot notice by clearing the scene and dropping the player
			// reference.
			SceneManager.changeScene(null);
			this.player = null;
			return;
		}

		// Codes 2 and 0x010000 select the upper slot, 128 and 0x020000 the lower, 16, 0x8000 and
		// 0x1000 confirm, and 0x2000 goes back.
		switch (key)
		{
		case 2:
		case 0x010000:
			// 上
			this.slot = 1;
			break;
		case 128:
		case 0x020000:
			// 下
			this.slot = 2;
			break;
		case 16:
		case 0x008000:
		case 0x001000:

			if (this.mode == 0)
			{
				// 读档
				switch (this.slot)
				{
				case 1:
					if (RecordStoreUtil.recordExists("game1"))
					{
						try
						{
							// A load that throws is ignored, and the game still starts with
							// whatever state the player holds.
							this.player.load(this.slot);
						} catch (IOException e)
						{

						}
						// 开始游戏
						this.enterGame();
					} else
					{
						// The notice panel is created on first need and then reused; state 1
						// switches both render and onKeyPressed to the notice.
						if (this.emptyFrame == null)
							this.emptyFrame = new SlidingPanel(4, GameCanvas.screenWidth
									- this.panelMargin * 2 - 2);
						this.state = 1;
					}
					break;
				case 2:
					if (RecordStoreUtil.recordExists("game2"))
					{
						try
						{
							this.player.load(this.slot);
						} catch (IOException e)
						{

						}
						// 开始游戏
						this.enterGame();
					} else
					{
						if (this.emptyFrame == null)
							this.emptyFrame = new SlidingPanel(4, GameCanvas.screenWidth
									- this.panelMargin * 2 - 2);
						this.state = 1;
					}
					break;
				}
			} else if (this.mode == 1)
			{
				// 存档
				if (this.slot == 1)
				{
					// This only flags the slot; the save runs in the next render through
					// drawSaveProgress, and clearing waiting makes it run once.
					this.saved0 = 1;
				} else if (this.slot == 2)
				{
					this.saved1 = 1;
				}
				this.waiting = false;
			}
			break;
		// 返回
		case 0x002000:
			// Both modes leave the same way.
			if (this.mode == 0)
			{
				SceneManager.changeScene(null);
				this.player = null;
			} else if (this.mode == 1)
			{
				SceneManager.changeScene(null);
				this.player = null;
			}
			break;
		}
	}

	// 开始游戏
	private void enterGame()
	{
		// 消除存档Scene
		SceneManager.changeScene(null);
		// Sets GameState2.pauseTime to the current time in milliseconds just before the map screen
		// is built from the loaded player.
		GameState2.pauseTime = System.currentTimeMillis();
		SceneManager.replaceLayer(new MapScreen(this.player));
		// Released after the handoff so this screen keeps no reference to the player.
		this.player = null;
	}

}
