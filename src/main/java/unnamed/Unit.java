/*
 * Keeps one party's inventory, two equipment slots, a list of Character entries and the stat
 * bonuses that equipment adds. Inventory entries are Coordinates objects held in ascending key
 * order, which addItem keeps and lookupEntry and indicesNear rely on to stop early. equipToSlot
 * moves an entry from the items into a slot and adds that item's ItemData stats to the bonus
 * fields through applyStats, while unequipSlot or a replacement subtracts them again. updateHealth
 * then folds the vitality bonus into the first Character's maximum MP. The describe and diff
 * methods turn an item's stats into string pairs of stat index and value for display.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class Unit {
	public int healthMax;
	public int energyMax;
	public byte rank;
	public byte tier;
	public int[] levelTable;
	/**
	 * Inventory entries, read through keyAt and countAt and sorted by key in ascending order.
	 */
	private Vector items;
	private Vector effects;
	/**
	 * Two equipment slots; slotItem only ever reads index 0, and equipToSlot briefly holds two
	 * entries while swapping.
	 */
	private Vector[] slots;
	/**
	 * Bounds the number of entries (stacks) in items, not the total quantity; addItem checks it
	 * only when it must create a new entry.
	 */
	public byte maxItems;
	public byte[] data;
	public byte status;
	public short weight;
	public String titleText;
	public String subtitle;
	public String footer;
	public String hint;
	public String remark;
	public byte bonus;
	public int[] pairValues;
	/**
	 * Vitality bonus currently added to the first effect's maximum MP, kept so updateHealth can
	 * subtract it when vitality changes.
	 */
	public byte lastHealth;
	/**
	 * Bonus fields summed from equipped items by applyStats; statOf maps stat codes onto them.
	 */
	public byte strength;
	public byte vitality;
	private byte agility;
	public byte charm;
	public byte luck;
	public byte sense;
	public byte fire;
	public byte water;
	public byte ice;

	public Unit() {
		this.healthMax = 75;
		this.energyMax = 95;
		this.levelTable = new int[]{257, 512, 768, 1024, 1280, 1536};
		String[] statNames = new String[]{"生命", "气力", "同调", "能力", "御水", "御冰", "御雷", "御光", "御暗", "品质", "御火"};
		this.maxItems = 30;
		this.titleText = "$81280F到房间外看看！";
		this.subtitle = "";
		this.footer = "";
		this.hint = "";
		this.remark = "";
		this.initCollections();
	}

	private void initCollections() {
		// Guarded on items so a second call keeps the existing collections instead of emptying
		// them.
		if(this.items == null) {
			this.items = new Vector();
			this.effects = new Vector();
			this.slots = new Vector[2];
			this.pairValues = new int[6];
			this.pairValues[0] = 0;
			this.pairValues[1] = 0;

			for(int i = 0; i < 2; ++i) {
				this.slots[i] = new Vector();
			}

		}
	}

	/**
	 * Example: 456 (0x01C8) gives high byte 1 and low byte 0xC8, which as a Java byte reads -56,
	 * so callers must mask with 255 to get 200 back.
	 */
	public static byte highByte(int value) {
		return (byte)(value >>> 8 & 255);
	}

	public static byte lowByte(int value) {
		return (byte)(value & 255);
	}

	// Items are kept sorted by key; returns {key, count} or zeros when absent.
	public final byte[] lookupEntry(int key) {
		byte length = 2;
		int size = this.items.size();
		byte[] entry = new byte[length];

		for(int i = 0; i < size; ++i) {
			// Because keys are sorted, the first larger key proves the key is absent, so the zeros
			// return without scanning the rest.
			if(key < this.keyAt(i)) {
				return entry;
			}

			if(key == this.keyAt(i)) {
				// Both values are narrowed to byte, so keys or counts above 127 come back
				// negative.
				entry[0] = (byte)this.keyAt(i);
				entry[1] = (byte)this.countAt(i);
				return entry;
			}
		}

		return entry;
	}

	// Adds to an existing stack if it has room, otherwise inserts a new stack in key order.
	// Keys 66..71 ignore the item limit.
	public final boolean addItem(int key, int count) {
		int size = this.items.size();
		ItemData itemData;
		Coordinates entry;
		int i;
		if(size == 0) {
			itemData = new ItemData(key);
			entry = new Coordinates();
			entry.init((byte)itemData.getPrice(), (byte)count, (byte)itemData.getStat(ItemData.SLOT_HEAD), (byte)0, itemData.getCount());
			this.items.addElement(entry);
			return true;
		} else {
			// Trace with keys [3,7]: adding 5 passes 3 (smaller, not last), meets 7 and inserts at
			// index 1, giving [3,5,7]; adding 9 reaches the last entry while still larger and
			// appends.
			for(i = 0; i < size; ++i) {
				if(this.keyAt(i) < key) {
					if(i == size - 1) {
						if(size >= this.maxItems && (key < 66 || key > 71)) {
							return false;
						}

						itemData = new ItemData(key);
						entry = new Coordinates();
						entry.init((byte)itemData.getPrice(), (byte)count, (byte)itemData.getStat(ItemData.SLOT_HEAD), (byte)0, itemData.getCount());
						this.items.addElement(entry);
						return true;
					}
				} else if(this.keyAt(i) == key) {
					// The entry's getZ() acts as the stack's capacity; e.g. 8 held with capacity
					// 10 plus 3 gives 11, so no merge happens and the loop goes on, letting a
					// later equal-key stack or the next larger key decide, which places a new
					// stack after the full one.
					if(this.countAt(i) + count <= this.itemAt(i).getZ()) {
						this.itemAt(i).moveY(count);
						return true;
					}

					if(i == size - 1) {
						if(size >= this.maxItems && (key < 66 || key > 71)) {
							return false;
						}

						itemData = new ItemData(key);
						entry = new Coordinates();
						entry.init((byte)itemData.getPrice(), (byte)count, (byte)itemData.getStat(ItemData.SLOT_HEAD), (byte)0, itemData.getCount());
						this.items.addElement(entry);
						return true;
					}
				} else {
					if(size >= this.maxItems && (key < 66 || key > 71)) {
						return false;
					}

					itemData = new ItemData(key);
					entry = new Coordinates();
					entry.init((byte)itemData.getPrice(), (byte)count, (byte)itemData.getStat(ItemData.SLOT_HEAD), (byte)0, itemData.getCount());
					this.items.insertElementAt(entry, i);
					return true;
				}
			}

			return false;
		}
	}

	public final void reduceItem(int index, int amount) {
		// Prints the current count and the amount to standard output.
		System.out.println((new StringBuffer(String.valueOf(this.countAt(index)))).append("  (getItemNum(i)  ").append(amount).toString());
		// Only an exact match removes the entry; any other amount is subtracted from the stack
		// through setCountAt.
		if(this.countAt(index) == amount) {
			this.items.removeElementAt(index);
		} else {
			this.setCountAt(index, amount);
		}
	}

	public final void removeAt(int index) {
		this.items.removeElementAt(index);
	}

	public final void removeItemByKey(int key) {
		int size = this.items.size();

		for(int i = 0; i < size; ++i) {
			if(key == this.keyAt(i)) {
				// Only the first entry with the key is touched, and setCountAt subtracts one unit
				// rather than setting the count to 1.
				if(this.countAt(i) > 1) {
					this.setCountAt(i, 1);
					return;
				}

				this.items.removeElementAt(i);
				return;
			}
		}

	}

	public final Vector indicesInRange() {
		Vector indices = null;
		int size = this.items.size();

		for(int i = 0; i < size; ++i) {
			// Indices are returned as decimal strings, and the result is null rather than an empty
			// Vector when no key lies in 42..65.
			if(this.keyAt(i) >= 42 && this.keyAt(i) <= 65) {
				if(indices == null) {
					indices = new Vector();
				}

				indices.addElement(Integer.toString(i));
			}
		}

		return indices;
	}

	public final Coordinates itemAt(int index) {
		return (Coordinates)this.items.elementAt(index);
	}

	public final int keyAt(int index) {
		return this.itemAt(index).getCount();
	}

	public final int countAt(int index) {
		return this.itemAt(index).getLimit();
	}

	// Decreases the stack at the index by the given amount.
	private void setCountAt(int index, int amount) {
		this.itemAt(index).moveYBack(amount);
	}

	private void unapplyEffect(int key) {
		this.applyStats(new ItemData(key), -1);
	}

	// Returns pairs of (stat index, value) for the positive stats of the chosen group.
	public static Vector describeStats(int index, int group, Vector list) {
		int[] statIndices = new int[]{0, 1, 2, 3, 9};
		// Group 1 selects stat indices 4 to 8 and 10; any other group value selects 0 to 3 and 9.
		if(group == 1) {
			statIndices = new int[]{4, 5, 6, 7, 8, 10};
		}

		ItemData itemData = new ItemData(((Coordinates)list.elementAt(index)).getCount());
		Vector result = null;

		// Stat index s reads ItemData code s + 5, the same codes applyStats and statOf use, so
		// index 1 reads code 6, the vitality bonus; the inner loop only tests membership, so pairs
		// come out in ascending stat order and null is returned when no selected stat is positive.
		for(int stat = 0; stat < 11; ++stat) {
			for(int j = 0; j < statIndices.length; ++j) {
				if(stat == statIndices[j]) {
					if(itemData.getStat((byte)(stat + 5)) > 0) {
						short value = itemData.getStat((byte)(stat + 5));
						if(result == null) {
							result = new Vector();
							result.addElement(Integer.toString(stat));
							result.addElement(Integer.toString(value));
						} else {
							result.addElement(Integer.toString(stat));
							result.addElement(Integer.toString(value));
						}
					}
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Same as describeStats, but the list holds ItemData objects directly instead of Coordinates
	 * entries whose key must be looked up.
	 */
	public static Vector describeStatsOf(int index, int group, Vector list) {
		int[] statIndices = new int[]{0, 1, 2, 3, 9};
		if(group == 1) {
			statIndices = new int[]{4, 5, 6, 7, 8, 10};
		}

		Vector result = null;

		for(int stat = 0; stat < 11; ++stat) {
			for(int j = 0; j < statIndices.length; ++j) {
				if(stat == statIndices[j]) {
					if(((ItemData)list.elementAt(index)).getStat((byte)(stat + 5)) > 0) {
						short value = ((ItemData)list.elementAt(index)).getStat((byte)(stat + 5));
						if(result == null) {
							result = new Vector();
							result.addElement(Integer.toString(stat));
							result.addElement(Integer.toString(value));
						} else {
							result.addElement(Integer.toString(stat));
							result.addElement(Integer.toString(value));
						}
					}
					break;
				}
			}
		}

		return result;
	}

	// Compares the item at the index with what is equipped in the slot, as (stat index, signed difference) pairs.
	public final Vector diffStats(int slot, int index, int group) {
		int[] statIndices = new int[]{0, 1, 2, 3, 9};
		if(group == 1) {
			statIndices = new int[]{4, 5, 6, 7, 8, 10};
		}

		ItemData itemData = new ItemData(this.keyAt(index));
		Vector result = null;
		// With an empty slot every positive stat of the candidate is shown as a gain, prefixed
		// with "+".
		if(this.slots[slot].isEmpty()) {
			for(int stat = 0; stat < 11; ++stat) {
				for(int j = 0; j < statIndices.length; ++j) {
					if(stat == statIndices[j]) {
						if(itemData.getStat((byte)(stat + 5)) > 0) {
							if(result == null) {
								result = new Vector();
								result.addElement(Integer.toString(stat));
								result.addElement((new StringBuffer("+")).append(itemData.getStat((byte)(stat + 5))).toString());
							} else {
								result.addElement(Integer.toString(stat));
								result.addElement((new StringBuffer("+")).append(itemData.getStat((byte)(stat + 5))).toString());
							}
						}
						break;
					}
				}
			}

			return result;
		} else {
			ItemData equipped = new ItemData(this.slotItem(slot).getCount());

			for(int stat = 0; stat < 11; ++stat) {
				for(int j = 0; j < statIndices.length; ++j) {
					if(stat == statIndices[j]) {
						// Stats that neither item has positive are skipped; otherwise the signed
						// difference is shown, e.g. candidate 8 against equipped 5 gives "+3" and
						// candidate 0 against equipped 4 gives "-4" (Integer.toString supplies the
						// minus), while equal values add no pair.
						if(itemData.getStat((byte)(stat + 5)) <= 0 && equipped.getStat((byte)(stat + 5)) <= 0) {
							break;
						}

						int difference;
						if((difference = itemData.getStat((byte)(stat + 5)) - equipped.getStat((byte)(stat + 5))) != 0) {
							if(difference > 0) {
								if(result == null) {
									result = new Vector();
									result.addElement(Integer.toString(stat));
									result.addElement((new StringBuffer("+")).append(difference).toString());
								} else {
									result.addElement(Integer.toString(stat));
									result.addElement((new StringBuffer("+")).append(difference).toString());
								}
							} else if(result == null) {
								result = new Vector();
								result.addElement(Integer.toString(stat));
								result.addElement(Integer.toString(difference));
							} else {
								result.addElement(Integer.toString(stat));
								result.addElement(Integer.toString(difference));
							}
						}
						break;
					}
				}
			}

			return result;
		}
	}

	/**
	 * Builds a fresh one-unit entry and appends it to the slot without touching items or the stat
	 * bonuses.
	 */
	public final void addToSlot(int slot, int key) {
		ItemData itemData = new ItemData(key);
		Coordinates entry = new Coordinates();
		entry.init((byte)itemData.getPrice(), (byte)1, (byte)itemData.getStat(ItemData.SLOT_HEAD), (byte)0, itemData.getCount());
		entry.setW(itemData.getStat(ItemData.TYPE_ARMOR));
		this.slots[slot].addElement(entry);
	}

	// Moves the item at the index into the slot; a previously equipped item goes back to the items.
	public final void equipToSlot(int slot, int index) {
		ItemData itemData = new ItemData(this.keyAt(index));
		if(this.slots[slot].isEmpty()) {
			this.itemAt(index).setW(itemData.getStat(ItemData.TYPE_ARMOR));
			this.slots[slot].addElement(this.itemAt(index));
			this.items.removeElementAt(index);
		} else if(!this.slots[slot].isEmpty()) {
			// Order matters: the old item's stats go first, the new entry is appended behind the
			// old one so slotItem still returns the old entry for addItem, and the new entry
			// leaves items before addItem runs because addItem may insert at or before index and
			// shift it; dropping index 0 last leaves only the new item.
			this.unapplyEffect(this.slotItem(slot).getCount());
			this.itemAt(index).setW(itemData.getStat(ItemData.TYPE_ARMOR));
			this.slots[slot].addElement(this.itemAt(index));
			this.items.removeElementAt(index);
			this.addItem(this.slotItem(slot).getCount(), 1);
			this.slots[slot].removeElementAt(0);
		}

		// Runs on both paths, so the new item's bonuses are added once, after any replaced item's
		// bonuses were subtracted.
		this.applyStats(itemData, 1);
	}

	public final void unequipSlot(int slot) {
		// The short-circuit keeps slotItem off an empty slot, and the item leaves the slot and
		// loses its bonuses only when addItem found room for it in items.
		if(!this.slots[slot].isEmpty() && this.addItem(this.slotItem(slot).getCount(), 1)) {
			this.unapplyEffect(this.slotItem(slot).getCount());
			this.slots[slot].removeElementAt(0);
		}

	}

	// Indices of items whose key lies in [minKey, maxKey] or equals extraKey; stops at keys above extraKey.
	public final Vector indicesNear(int minKey, int maxKey, int extraKey) {
		int size = this.items.size();
		Vector indices = null;

		for(int i = 0; i < size; ++i) {
			// Example with range 10..20 and extraKey 30 over keys [5,12,30,40]: 5 is skipped, 12
			// and 30 add "1" and "2", and 40 ends the loop.
			if((this.keyAt(i) > maxKey || this.keyAt(i) < minKey) && extraKey != this.keyAt(i)) {
				if(this.keyAt(i) > extraKey) {
					break;
				}
			} else if(indices == null) {
				indices = new Vector();
				indices.addElement(String.valueOf(i));
			} else {
				indices.addElement(String.valueOf(i));
			}
		}

		return indices;
	}

	public final int effectCount() {
		return this.effects.size();
	}

	/**
	 * Returns the internal Vector itself, so any change a caller makes alters the inventory and
	 * must keep key order.
	 */
	public final Vector itemList() {
		return this.items;
	}

	public final Vector slotList(int slot) {
		return this.slots[slot];
	}

	public final Coordinates slotItem(int slot) {
		return (Coordinates)this.slots[slot].elementAt(0);
	}

	public final Vector effectList() {
		return this.effects;
	}

	public final Character effectAt(int index) {
		return (Character)this.effects.elementAt(index);
	}

	public final boolean addEffect(int id) {
		// The test is strictly greater, so an add still succeeds when the size equals
		// GameState2.lineHeight; with lineHeight 3 the list can reach four entries.
		if(this.effects.size() > GameState2.lineHeight) {
			return false;
		} else {
			this.effects.addElement(new Character(id, 0));
			return true;
		}
	}

	public final boolean addEffectEntry(Character character) {
		if(this.effects.size() > GameState2.lineHeight) {
			return false;
		} else {
			this.effects.addElement(character);
			return true;
		}
	}

	public final byte countEffectsAtLeast(int minValue) {
		byte count = 0;
		byte next = 0;

		Character character;
		// The for update copies next into count, so count holds the running total after each
		// element.
		for(Enumeration elements = this.effects.elements(); elements.hasMoreElements(); count = next) {
			character = (Character)elements.nextElement();
			next = count;
			if(character.getCoins() >= minValue) {
				next = (byte)(count + 1);
			}
		}

		return count;
	}

	public final int[] effectValues(int index) {
		return this.effectAt(index).getSkills();
	}

	public final String[] effectNames(int index) {
		return this.effectAt(index).getUnitNames();
	}

	public final short[] effectAmounts(int index) {
		return this.effectAt(index).getUnitCodes();
	}

	// Adds (sign > 0) or removes (sign < 0) the item's stat bonuses.
	private void applyStats(ItemData itemData, int sign) {
		// Any positive sign becomes 1 and any negative -1, so a sign of 0 leaves every bonus
		// unchanged; each sum is narrowed to byte and wraps past 127.
		if(sign > 0) {
			sign = 1;
		} else if(sign < 0) {
			sign = -1;
		}

		this.strength = (byte)(this.strength + sign * itemData.getStat((byte)5));
		this.vitality = (byte)(this.vitality + sign * itemData.getStat((byte)6));
		this.agility = (byte)(this.agility + sign * itemData.getStat((byte)7));
		// Charm reads code 15 and sense code 11, and codes 8 and 14 feed no field.
		this.charm = (byte)(this.charm + sign * itemData.getStat((byte)15));
		this.luck = (byte)(this.luck + sign * itemData.getStat((byte)9));
		this.sense = (byte)(this.sense + sign * itemData.getStat((byte)11));
		this.fire = (byte)(this.fire + sign * itemData.getStat((byte)10));
		this.water = (byte)(this.water + sign * itemData.getStat((byte)12));
		this.ice = (byte)(this.ice + sign * itemData.getStat((byte)13));
	}

	public final byte statOf(byte stat) {
		switch(stat) {
		case 5:
			return this.strength;
		case 6:
			return this.vitality;
		case 7:
			return this.agility;
		case 8:
		// Codes 8, 14 and 16 have no bonus field and share the default with every unknown code.
		case 14:
		case 16:
		default:
			return 0;
		case 9:
			return this.luck;
		case 10:
			return this.fire;
		case 11:
			return this.sense;
		case 12:
			return this.water;
		case 13:
			return this.ice;
		case 15:
			return this.charm;
		}
	}

	// Applies the vitality bonus to the first character's maximum MP and clamps the current MP.
	public final void updateHealth(boolean force) {
		// Needs at least one entry in effects. Unforced, the old bonus is subtracted, lastHealth
		// is refreshed from vitality and then added, e.g. max MP 100 with lastHealth 2 and
		// vitality now 5 gives 98 then 103; forced, the stored lastHealth is added once more with
		// no subtraction or refresh.
		if(this.lastHealth != this.statOf((byte)6) || force) {
			if(!force) {
				this.effectAt(0).setMaxMp(this.effectAt(0).getMaxMp() - this.lastHealth);
				this.lastHealth = this.statOf((byte)6);
			}

			this.effectAt(0).setMaxMp(this.effectAt(0).getMaxMp() + this.lastHealth);
			// Clamps current MP so a lowered maximum never leaves MP above it.
			if(this.effectAt(0).getMp() > this.effectAt(0).getMaxMp()) {
				this.effectAt(0).setMp(this.effectAt(0).getMaxMp());
			}
		}

	}
}
