/*
 * Builds a group of up to five EntityStats units with consecutive ids from unitOffset, of which
 * only the first is visible.
 */
package unnamed;

final class UnitGroup {
	int groupId;//组id
	boolean alive = true;
	EntityStats[] units;// 怪物
	String musicPath = "/res/battle/music";
	// 组内单位数(默认5，最多5)
	private int unitCount = 5;
	private int firstUnitId;// 首个单位id

	public UnitGroup(ItemList items, int hp, int mp, int unitOffset, int count,
			int groupId) {
		ImageCache2.loadImage(musicPath);
		// A count of 0 keeps the default of 5, and larger counts are capped at 5; unitOffset 40
		// with count 3 gives ids 40, 41, 42.
		if (count != 0) {
			this.unitCount = count;
			if (this.unitCount > 5) {
				this.unitCount = 5;
			}
		}
		this.groupId = groupId;
		this.firstUnitId = unitOffset;
		this.units = new EntityStats[this.unitCount];
		for (int i = 0; i < this.units.length; i++) {
			this.units[i] = new EntityStats();
			// 单位id从首个单位id起依次分配
			this.units[i].hitTop = (short) (this.firstUnitId + i);
			//第一个单位可见
			if (i == 0) {
				this.units[i].visible = true;
			}
			// hp fills both maxHp and attack and mp fills both maxMp and defense, each cut to a
			// short.
			this.units[i].maxHp = (short) hp;
			this.units[i].maxMp = (short) mp;
			this.units[i].attack = (short) hp;
			this.units[i].defense = (short) mp;
		}
	}
}
