/*
 * Holds one character's data in two short arrays, each indexed by the static byte constants.
 * baseStats holds record values such as loyalty, level, grade and limit, and stats holds 32 battle
 * values such as HP, MP, attack and skill ids. Constructors fill them from the binary resources
 * /res/npc.png and /res/elf.png, where the npc record's level slot picks the elf record that
 * supplies stats, or from arrays passed in. Once stats exist, buildUnits turns the leading
 * positive skill slots into a Vector of SkillInfo objects. Getters and setters then read or write
 * single slots, some with clamping.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

public final class Character {
	
	/**
	 * Indices from attack through focus address the 32-entry stats array.
	 */
	public static byte attack = 1;
	public static byte defense = 2;
	private static byte mind = 3;
	private static byte exp = 4;
	public static byte coins = 5;
	public static byte weapon = 6;
	public static byte speed = 7;
	public static byte maxHp = 9;
	public static byte maxMp = 10;
	private static byte element = 11;
	private static byte charm = 12;
	public static byte mood = 13;
	public static byte strength = 14;
	public static byte luck = 16;
	private static byte faith = 17;
	private static byte intellect = 18;
	private static byte stamina = 19;
	private static byte spirit = 20;
	private static byte wit = 21;
	/**
	 * Skill ids sit in stats slots 22 through 28, so a character has at most seven.
	 */
	public static byte skillBase = 22;
	private static byte skillEnd = 28; // index of last possible skill slot
	public static byte hp = 29;
	public static byte mp = 30;
	private static byte focus = 31;
	/**
	 * Indices from baseIndex on address baseStats, not stats, so loyalty and attack are both 1 but
	 * read different arrays.
	 */
	private static byte baseIndex = 0;
	private static byte loyalty = 1;
	private static byte level = 2;
	public static byte spareA = 3;
	private static byte cap = 6;
	private static byte grade = 7;
	private static byte limit = 8;
	public static byte spareB = 9;
	public static byte cycle = 14;
	public static byte spareC = 18;
	private short[] stats;
	private String name;
	private String title;
	private String[] skillNames;
	private String description;
	private Vector units;
	/**
	 * Name tables picked by the getters below; elementNames has 24 entries, so the element stat
	 * must be 0 to 23.
	 */
	private String[] rankNames = {"下位", "上位", "王位"};
	private String[] moodNames = {"王气", "孤高", "冷漠", "无", "可爱", "善良", "热情"};
	private String[] weaponNames = {"圣剑", "魔剑", "圣枪", "魔枪", "圣杖", "魔杖"};
	private String[] elementNames = {"无", "御火", "御冰", "御雷", "御水", "御光", "御暗", 
		"永恒", "神佑", "活力 ", "精力", "复苏", "防护", "见切", "同调", "底力", "高昂", "突击", 
		"鬼神", "觉醒", "钢铁", "坚毅", "御魔", "噬血"};
	/**
	 * Holds 15 or 19 shorts depending on which branch read the record.
	 */
	private short[] baseStats;
	
	public Character(int npcIndex, int elfIndex) {		
		// npcIndex is 1-based. A positive elfIndex replaces the record's level and so picks the
		// elf record. Loyalty is then set to 50.
		loadNpc(npcIndex - 1, elfIndex);
		baseStats[loyalty] = 50;
	}
	
	public Character(int npcIndex, int elfIndex, int coinCount, int loyalty) {
		// Loads through initFromNpc, then overwrites the exp stat from the elf record with 30.
		initFromNpc(npcIndex - 1, elfIndex, coinCount, loyalty);
		this.stats[exp] = 30; // set exp
	}
	
	/**
	 * Skipping 4*index+4 bytes and reading a 4-byte offset leaves the stream at 4*index+8, so the
	 * next skip lands at the stored offset plus 16*index. Example: index 2 reads bytes 12 to 15
	 * and arrives at offset + 32.
	 */
	private void loadNpc(int index, int npcLevel) {
		
		String filePath = "/res/npc.png";	// path to npc data file
		DataInputStream unpacker;
		
		try {
				unpacker = new DataInputStream("".getClass().getResourceAsStream(filePath));
				unpacker.skip((index << 2) + 4);
				int offset = unpacker.readInt();
				offset += index * 12 - 8;
				unpacker.skip(offset);
				
				// Both branches consume the same 38 bytes of numbers (15 shorts plus 8 skipped
				// bytes, or 19 shorts), so the strings after them line up; only the second keeps
				// the extra four shorts and the five skill names.
				if (npcLevel > 0) {
					baseStats = new short[15];
					
					for (byte i = 0; i < 15; i++) {
						baseStats[i] = unpacker.readShort();
					}
					
					unpacker.skip(8L);
					
					name = unpacker.readUTF();
					title = unpacker.readUTF();
					
					for (int i = 0; i < 5; i++) {
						unpacker.readUTF();
					}
					
					description = unpacker.readUTF();
				} 
				
				else {
					baseStats = new short[19];
					
					for (byte i = 0; i < 19; i++) {
						baseStats[i] = unpacker.readShort();
					}
					
					name = unpacker.readUTF();
					title = unpacker.readUTF();
					skillNames = new String[5];
					
					for (int i = 0; i < 5; i++) {
						skillNames[i] = unpacker.readUTF();
					}
					
					description = unpacker.readUTF();
				}
				
				unpacker.close();
			}
			
			catch (Exception exc) {
				// A read failure is only printed; fields read before it keep their values and
				// later ones stay as they were.
				System.out.println(exc.toString());
			}
		
		// A positive npcLevel overrides the stored level, and that 1-based level selects the elf
		// record.
		if (npcLevel > 0) baseStats[level] = (short)npcLevel;
		loadElf(baseStats[level]);
	}
	
	/**
	 * Elf offsets are absolute: after reading the entry the stream is at 4*index+8, which is
	 * subtracted before skipping. Example: elf 3 becomes index 2, reads bytes 12 to 15, and skips
	 * offset - 16 to arrive at offset.
	 */
	private void loadElf(int index) {
		index--;
		
		String filePath = "/res/elf.png";
		DataInputStream unpacker;
				
		try {
					unpacker = new DataInputStream("".getClass().getResourceAsStream(filePath));
					unpacker.skip((index << 2) + 4);
					int offset = unpacker.readInt();
					offset -= (index << 2) + 8;
					unpacker.skip(offset);
					
					stats = new short[32];	// battle stat array
					
					for (byte i = 0; i < 32; i++) {
						stats[i] = unpacker.readShort();
					}
					
					// close unpacker
					unpacker.close();
				}
				
				catch (Exception exc) {
					System.out.println(exc.toString());
				}
		
		// finish loading
		stats[hp] = stats[maxHp];
		// A fresh load starts at full HP and MP. Skills are built only after stats are filled,
		// because getSkills reads them.
		stats[mp] = stats[maxMp];
		buildUnits();
	}
	
	/**
	 * Replaces units with a new Vector built from the current skill slots.
	 */
	private void buildUnits() {
		int[] buffer = getSkills();
		units = new Vector();
		addUnits(buffer);
	}

	/**
	 * Appends one SkillInfo per id, in order, without clearing, so calling it again adds further
	 * entries.
	 */
	public final void addUnits(int[] index) {
		int limit = index.length;
		
		// go through units
		for (int i = 0; i < limit; i++) {
			units.addElement(new SkillInfo(index[i]));
		}
	}
	
	public final int getCycle() {
		return baseStats[cycle];
	}
	
	public final SkillInfo getUnit(int unitIndex) {
		// unitIndex follows units order, which is skill slot order.
		return (SkillInfo)units.elementAt(unitIndex);
	}
	
	public final Vector getUnits() {
		return units;
	}
	
	public final short getStat(int statIndex) {
		return stats[statIndex];
	}
	
	public final short getBaseStat(int statIndex) {
		return baseStats[statIndex];
	}
	
	public final String getDescription() {
		return description;
	}
	
	public final String getElementName() {
		return elementNames[getElement()];
	}
	
	public final String getMoodName() {
		// Exact mood values 50, 70, 90, 100, 110, 120 and 130 map to moodNames 0 to 6; any other
		// value uses entry 3, the same as 100.
		int moodCode = getMood();
		switch (moodCode) {
			
			case 50:
				return moodNames[0];
				
			case 70:
				return moodNames[1];
				
			case 90:
				return moodNames[2];
				
			case 100:
				return moodNames[3];
				
			case 110:
				return moodNames[4];
				
			case 120:
				return moodNames[5];
				
			case 130:
				return moodNames[6];
				
			default:
				return moodNames[3];
		}
	}
	
	public final void setCoins(int gold) {
		stats[coins] = (short)gold;
	}
	
	public final void setGrade(int newGrade) {
		baseStats[grade] = (short)newGrade;
	}
	
	public final int getWeapon() {
		return stats[weapon];
	}
	
	// rank name indexed by coins
	public final String getRankName() {
		// Coins 1 to 3 select rankNames 0 to 2; other values fall outside the array.
		int coinLevel = getCoins() - 1;
		return rankNames[coinLevel];
	}
	
	public final String getSkillName(int line) {
		String[] skillList = this.getSkillNames();
		return skillList[line];
	}
	
	public final void initBaseIndex(int index) {
		baseStats[baseIndex] = 4;
	}
	
	public final void setStat(int statIndex, int newValue) {
		stats[statIndex] = (short)newValue;
	}
	
	public final short getBaseIndex() {
		return baseStats[baseIndex];
	}
	
	// negative values are ignored
	public final boolean addExp(int addedExp) {
		// Zero also leaves exp unchanged, and the result is true in every case.
		if (addedExp > 0) {
			stats[exp] += (short)addedExp;
		}
		
		return true;
	}
	
	public final boolean tryLevelUp() {
		// Below grade 9 it takes 100 from exp and returns true; at grade 9 or more it caps exp at
		// 100 and returns false. Example: grade 3 with 130 exp leaves 30.
		int charGrade = getGrade();
		
		if (charGrade < 9) {
			// if elf can get new levels
			stats[exp] = (short)(stats[exp] - 100);
			return true;
			// decrement exp
		}
		
		else {
			// if elf is maxed
			
			if (stats[exp] >= 100) stats[exp] = 100; // max it out
			return false; 
		}
	}
	
	public final void setExp(int newExp) {
		stats[exp] = (short)newExp;
	}
	
	// for quick retrieval
	public final String[] getUnitNames() {
		String[] names = new String[units.size()]; // make a skill array, sized to the number of skills the elf has
		int count = 0;
		
		for (Enumeration e = units.elements(); e.hasMoreElements(); count++) {
			names[count] = ((SkillInfo)e.nextElement()).getName();	// get the names from each skill
		}
		
		return names;	// return the list we wrote
	}
	
	public final short[] getUnitCodes() {
		// Uses the same order as getUnitNames, so names[k] and codes[k] describe the same
		// SkillInfo; each code is that skill's stats[2].
		short[] codes = new short[units.size()];
		int count = 0;
		
		for (Enumeration e = units.elements(); e.hasMoreElements(); count++) {
			codes[count] = ((SkillInfo)e.nextElement()).stats[2];
		}
		
		return codes;
	}
	
	// get set for basestats
	public final boolean setLoyalty(int loyalty) {
		
		// Clamping to 0..99 first means the range check below always passes, so the method always
		// returns true.
		if (loyalty > 99) {
			loyalty = 99;
		}
		
		if (loyalty < 0) {
			loyalty = 0;
		}
		
		if (loyalty >= 0 && loyalty < 100) {
			// Character.loyalty is needed because the parameter hides the static index.
			baseStats[Character.loyalty] = (short)loyalty;
			return true;
		}
		
		return false;
	}
	
	public final int getCapacity() {
		return baseStats[cap];
	}
	
	// get set for stats
	public final boolean setHp(int newHp) {
		// HP is capped at maxHp but has no lower bound, so it can be set below zero.
		if (newHp > stats[maxHp]) {
			newHp = stats[maxHp]; // make sure HP cannot exceed maxHP
		}
		
		stats[hp] = (short)newHp;
		return true;
	}
	
	public final int getElement() {
		return stats[element];
	}
	
	public final void setMaxHp(int newHp) {
		stats[maxHp] = (short)newHp;
	}
	
	public final int getStrength() {
		return stats[strength];
	}
	
	public final boolean setMp(int newMp) {
		if (newMp > stats[maxMp]) {
			newMp = stats[maxMp];
		}
		
		if (newMp < 0) {
			newMp = 0;
		}
		
		stats[mp] = (short)newMp;
		return true;
	}
	
	public final int getFaith() {
		return stats[faith];
	}
	
	public final void setMaxMp(int newMp) {
		stats[maxMp] = (short)newMp;
	}
	
	public final int getSpeed() {
		return stats[speed];
	}
	
	public final boolean setFocus(int value) {
		stats[focus] = (short)value;
		return true;
	}
	
	public final int getDefense() {
		return stats[defense];
	}
	
	public final void setLimit(int newLimit) {
		baseStats[Character.limit] = (short)newLimit;
	}
	
	public final int getMood() {
		return stats[mood];	
	}
	
	public final String[] getSkillNames() {
		return skillNames;
	}
	
	public final int getCoins() {
		return stats[coins];
	}
	
	public final int getExp() {
		return stats[exp];
	}
	
	public final int getLoyalty() {
		return baseStats[loyalty];
	}
	
	public final int getAttack() {
		return stats[attack];
	}
	
	public final int getGrade() {
		return baseStats[grade];
	}
	
	public final int getHp() {
		return stats[hp];
	}
	
	public final int getMaxHp() {
		return stats[maxHp];
	}
	
	public final int getStamina() {
		return stats[stamina];
	}
	
	public final String getName() {
		return name;
	}
	
	public final int getMp() {
		return stats[mp];
	}
	
	public final int getMaxMp() {
		return stats[maxMp];
	}
	
	public final int getIntellect() {
		return stats[intellect];
	}
	
	public final int getLuck() {
		return stats[luck];
	}

	public final int getLimit() {
		
		// an unset limit defaults to 100
		if (baseStats[limit] == 0) baseStats[limit] = 100;
		// Reading stores 100 into an unset slot, so the first call can change baseStats.
		return baseStats[limit];
	}
	
	public final int getSpirit() {
		return stats[spirit];
	}
	
	public final int getWit() {
		return stats[wit];
	}
	
	/**
	 * Counts slots from 22 until the first value of 0 or less, or slot 28, so ids after a gap are
	 * ignored. Example: slots 22 to 24 holding 5, 9, 0 give {5, 9}.
	 */
	public final int[] getSkills() {
		
		int i = 0;
			
		// count consecutive filled skill slots
		for (int j = Character.skillBase; j <= Character.skillEnd; j++) {
		
			if (stats[j] > 0) i++;
			else break;
		}
		
		// create list for skills and add the IDs
		int[] skillSet = new int[i];
		
		for (int j = Character.skillBase; j < Character.skillBase + i; j++) {
			skillSet[j - Character.skillBase] = stats[j];
		}
		
		return skillSet;
	}
	
	public final int getFocus() {
		return stats[focus];
	}
	
	public final int getCharm() {
		return stats[charm];
	}
	
	public final int getMind() {
		return stats[mind];
	}
	
	public final String getTitle() {
		return title;
	}
	
	public final String getWeaponName() {
		// Weapon stat 1 to 6 selects weaponNames 0 to 5.
		int weaponNumber = stats[weapon] - 1;
		return weaponNames[weaponNumber];
	}
	
	/**
	 * Reads the npc record exactly as loadNpc does, then writes the third argument into the grade
	 * slot, lets a positive elfIndex override level, and passes the fourth argument on as coins.
	 */
	private void initFromNpc(int npcIndex, int elfIndex, int grade, int coins) {
			
			String filePath = "/res/npc.png";
			DataInputStream unpacker;
			
			try {
				unpacker = new DataInputStream("".getClass().getResourceAsStream(filePath));
				unpacker.skip((npcIndex << 2) + 4);
				int offset = unpacker.readInt();
				offset += npcIndex * 12 - 8;
				unpacker.skip(offset);
						
				if (elfIndex > 0) {
							baseStats = new short[15];
									
							for (byte i = 0; i < 15; i++) {
								baseStats[i] = unpacker.readShort();
							}
							
							unpacker.skip(8L);
									
							name = unpacker.readUTF();
							title = unpacker.readUTF();
									
							for (int i = 0; i < 5; i++) {
								unpacker.readUTF();
							}
									
							description = unpacker.readUTF();
						}
						
						else {
							baseStats = new short[19];
							
							for (byte i = 0; i < 19; i++) {
								baseStats[i] = unpacker.readShort();
							}
							
							name = unpacker.readUTF();
							title = unpacker.readUTF();
							skillNames = new String[5];
							
							for (int i = 0; i < 5; i++) {
								skillNames[i] = unpacker.readUTF();
							}
							
							description = unpacker.readUTF();
						}
						
						unpacker.close();
					}
					
					catch (Exception e) {
						System.out.println(e.toString());
					}
			
			baseStats[Character.grade] = (short)grade;
			if (elfIndex > 0) baseStats[level] = (short)elfIndex;
			initElf(baseStats[level], coins);
		}
		
		/**
		 * Reads the elf record as loadElf does but stores coins in the coin stat before closing;
		 * HP and MP are then filled to max and units rebuilt.
		 */
		private void initElf(int npcLevel, int coins) {
			npcLevel--;
			
			String filePath = "/res/elf.png";
			DataInputStream unpacker;
			
			try {
					unpacker = new DataInputStream("".getClass().getResourceAsStream(filePath));
					unpacker.skip((npcLevel << 2) + 4);
					int offset = unpacker.readInt();
					offset -= (npcLevel << 2) + 8;
					unpacker.skip(offset);
							
					stats = new short[32];	// battle stat array
							
					for (byte i = 0; i < 32; i++) {
						stats[i] = unpacker.readShort();
					}
					
					stats[Character.coins] = (short)coins;
					
					unpacker.close();
				}
				
				catch (Exception exc) {
					System.out.println(exc.toString());
				}
			
			stats[hp] = stats[maxHp];
			stats[mp] = stats[maxMp];
			buildUnits();
		}
		
		// constructor from stored stat arrays
		public Character(short[] baseArray, short[] stats, String[] declarations) {
			// Copies the first 15 base values and 32 stats, so both arrays must be at least that
			// long and declarations must hold a name and a title. skillNames and description stay
			// null, and HP and MP keep their stored values instead of being refilled.
			loadBaseData(baseArray, declarations);
			loadStats(stats);
		}
		
		private void loadBaseData(short[] baseArray, String[] declarations) {
			baseStats = new short[15];
			
			for (byte i = 0; i < 15; i++) {
				baseStats[i] = baseArray[i];
			}
			
			name = declarations[0];
			title = declarations[1];
		}
		
		private void loadStats(short[] stats) {
			this.stats = new short[32];
			
			for (byte i = 0; i < 32; i++) {
				this.stats[i] = stats[i];
			}
			
			buildUnits();
		}
		
		/**
		 * Fills only text: name, title, skill names and description. stats, baseStats and units
		 * stay unset, so stat getters and unit lists cannot be used on this object.
		 */
		public Character(int npcIndex, boolean status) {
			npcIndex--;
			loadNpcBrief(npcIndex, status);
		}
		
		private void loadNpcBrief(int index, boolean fullSupport) {
			String filePath = "/res/npc.png";
			DataInputStream unpacker;
			
			try {
				unpacker = new DataInputStream("".getClass().getResourceAsStream(filePath));
				unpacker.skip((index << 2) + 4);
				int offset = unpacker.readInt();
				offset += index * 12 - 8;
				unpacker.skip(offset);
				
				// 38 bytes is the numeric block in both npc record layouts, so the stream now sits
				// on the name.
				unpacker.skip(38L);
				
				name = unpacker.readUTF();
				title = unpacker.readUTF();
				
				skillNames = new String[5];
				
				for (int i = 0; i < 5; i++) {
					// Slots 3 and 4 are always kept; slots 0 to 2 are kept only when fullSupport
					// is true, otherwise they are read past and left null.
					if (i >= 3 || fullSupport) {
						skillNames[i] = unpacker.readUTF();
					} 			
					
					else {
						unpacker.readUTF();
					}
				}
				
				description = unpacker.readUTF();
				unpacker.close();
				}
				
				catch (Exception exc) {
					System.out.println(exc.toString());
				}
			}

}
