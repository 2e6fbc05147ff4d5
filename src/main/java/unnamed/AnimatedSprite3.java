/*
 * Copies constructor arguments, cast to short where the inherited fields need it, into EntityStats
 * fields through one shared init step. The eleven-argument constructor also fills attack, defense,
 * frameW and hitLeft, and sets hasExtraParams to show those were supplied.
 */
package unnamed;

public final class AnimatedSprite3 extends EntityStats {
	int offsetX;
	int offsetY;
	int frameIndex;
	boolean desc;
	boolean growing;
	boolean hasExtraParams = false;
	private int pauseTicks = 0;
	private int tickCounter = 0;
	int spareCount;

	public AnimatedSprite3(BattleScreen owner, int x, int y, int unused, int offsetY, int frameIndex, int hitTop,
			int tileX, int mapY, boolean desc) {
		// Always passes 0 for offsetX and true for desc, so the owner, unused and desc arguments
		// are never stored.
		init(x, y, 0, offsetY, frameIndex, hitTop, tileX, mapY, true);
	}

	/**
	 * x and y land in maxHp and maxMp; values outside the short range wrap when cast.
	 */
	private void init(int x, int y, int offsetX, int offsetY, int frameIndex, int hitTop, int tileX, int mapY,
			boolean desc) {
		this.maxHp = (short) x;
		this.maxMp = (short) y;
		this.mapY = (short) mapY;
		this.frameIndex = frameIndex;
		this.hitTop = (short) hitTop;
		this.desc = desc;
		visible = true;
		this.tileX = (short) tileX;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public AnimatedSprite3(int x, int y, int unusedX, int unusedY, int frameIndex, int hitTop, int tileX, int mapY,
			boolean desc, int frameW, int hitLeft) {
		this.attack = (short) x;
		this.defense = (short) y;
		// x and y are stored twice: in attack and defense above, and in maxHp and maxMp through
		// init.
		init(x, y, 0, 0, frameIndex, hitTop, tileX, mapY, true);
		this.frameW = (short) frameW;
		this.hitLeft = (short) hitLeft;
		this.hasExtraParams = true;
	}
}
