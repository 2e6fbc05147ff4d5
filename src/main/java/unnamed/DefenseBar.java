/*
 * Draws a vertical defence gauge as a background image with a bar image over it, where only the
 * lower part of the bar is shown through a clip. setHealth turns a 0–100 ratio into a target
 * number of hidden pixels and adds falling EffectSprite pieces to the owner's list for each 10%
 * lost. paint then moves the hidden height one pixel per call toward that target, so each change
 * animates over several frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.GameCanvas;

// 防御条
public final class DefenseBar {
	private Image[] frames;
	private int offsetX = 0;
	private int offsetY = 0;
	private int innerOffsetX = 0;// 能量条相对底图的偏移
	private int innerOffsetY = 0;
	private DefenseArt owner;// 所属者
	private EffectLayer2 textSink;// 文字展示层
	private int percent = 100;// 生命比(0-100)
	private int targetHeight;// 目标高

	/**
	 * Pixels hidden at the top of the bar; it starts at the full bar height while targetHeight is
	 * still 0, so the bar rises one pixel per paint until full even before any setHealth call.
	 */
	private int currentHeight;// 当前高
	/**
	 * Number of 10% pieces already spawned, so repeated damage spawns only the new pieces.
	 */
	private int dropped = 0;// 已下落数
	/**
	 * Starts at 0, so a first setHealth call never spawns pieces.
	 */
	private int percentBefore;// 之前生命比

	/**
	 * 构造器
	 * 
	 * @param textSink
	 *            文字特效层
	 * @param owner
	 *            所属者
	 * @param type
	 *            图片类型 0/1
	 * @param x
	 *            X
	 * @param y
	 *            Y
	 * @param dx
	 *            未使用
	 * @param dy
	 *            未使用
	 */
	public DefenseBar(EffectLayer2 textSink, DefenseArt owner, int type,
			int x, int y, int dx, int dy) {
		this.owner = owner;
		this.textSink = textSink;
		this.offsetX = x;
		this.offsetY = y;
		this.innerOffsetX = 2;
		this.innerOffsetY = 2;

		// 加载资源(底)
		String[] imagePaths = new String[3];
		if (type == 0) {
			imagePaths[0] = "/res/battle/def/0";
			imagePaths[1] = "/res/battle/def/1";
		} else if (type == 1) {
			imagePaths[0] = "/res/battle/def/2";
			imagePaths[1] = "/res/battle/def/3";
		}
		imagePaths[2] = "/res/battle/def/4";
		// 加载图片
		ImageCache2.loadImages(imagePaths);
		this.frames = new Image[imagePaths.length];
		for (int i = 0; i < this.frames.length; i++) {
			this.frames[i] = ImageCache2.getImage(imagePaths[i]);
		}

		// 初始化当前高为100%
		this.currentHeight = this.frames[1].getHeight();
	}

	// 渲染
	public final void paint(Graphics g) {
		// 渲染"底"
		g.setClip(this.offsetX, this.offsetY + GameState.battleCountB,
				this.frames[0].getWidth(), this.frames[0].getHeight());
		g.drawImage(this.frames[0], this.offsetX, this.offsetY
				+ GameState.battleCountB, 0x14);

		// 逐步增加到目标高
		if (this.currentHeight < this.targetHeight) {
			// One pixel per paint, so a change over the full height takes as many frames as the
			// bar is tall.
			this.currentHeight++;
			// 防止越过
			if (this.currentHeight >= this.targetHeight)
				this.currentHeight = this.targetHeight;
		}

		// 逐步减少到目标高
		if (this.currentHeight > this.targetHeight) {
			this.currentHeight--;
			if (this.currentHeight <= this.targetHeight)
				this.currentHeight = this.targetHeight;
		}

		// 渲染"能量条"
		g.setClip(this.offsetX + this.innerOffsetX, this.offsetY + this.innerOffsetY
				+ GameState.battleCountB + this.currentHeight,
				this.frames[1].getWidth(),
				this.frames[1].getHeight() - this.currentHeight);
		// The clip set just above starts currentHeight pixels below the bar's top, so only the
		// lower part of this full image shows; anchor 0x14 is TOP|LEFT.
		g.drawImage(this.frames[1], this.offsetX + this.innerOffsetX, this.offsetY
				+ this.innerOffsetY + GameState.battleCountB, 0x14);
	}

	// 设置生命
	public final void setHealth(int ratio) {
		// 0-100!
		this.percent = ratio;
		if (this.percent < 0)
			this.percent = 0;
		if (this.percent > 100)
			this.percent = 100;

		// The hidden height follows the missing percentage (100 - percent), scaled to the bar
		// image height.
		this.targetHeight = TextLayout.scaleValue(100 - this.percent, 100, frames[1].getHeight());
		if (this.percentBefore != this.percent) {
			// 产生掉落
			if (this.percentBefore > this.percent) {
				// One piece per whole 10% lost, starting from the first unspawned one: a drop from
				// 100 to 65 with dropped 0 gives 35/10 = 3, so pieces i = 0, 1, 2 start at 0, 1/10
				// and 2/10 of the bar height; a later drop to 55 adds only i = 3.
				for (int i = this.dropped; i < (100 - this.percent) / 10; i++) {
					// The last argument is 1 when the bar sits on the left half of the screen,
					// else 0.
					this.owner.list.addElement(new EffectSprite(this.owner,
							this.offsetX + this.innerOffsetX, this.offsetY
									+ this.innerOffsetY + GameState.battleCountB
									+ this.frames[1].getHeight() / 10 * i,
							this.offsetX <GameCanvas.screenWidth / 2 ? 1
									: 0));
				}
				this.textSink.addText("", 13908959, 2, this.offsetX
						+ this.innerOffsetX, this.offsetY + this.innerOffsetY
						+ GameState.battleCountB);
			}
			this.percentBefore = this.percent;
			// This also runs when health rises, which lowers dropped so that pieces lost again can
			// spawn again.
			this.dropped = (100 - this.percent) / 10;// 已掉落数刷新
		}
	}
}
