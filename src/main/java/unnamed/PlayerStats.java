/*
 * Holds the player's name, level, HP/MP, experience and base stats, next to a Unit that stores the
 * party's characters, items and two equipment slots. Effective stats are each base value plus a
 * party bonus looked up by stat code, and HP/MP setters clamp against those derived maxima. save
 * serializes these fields, along with the current map, chest flags and the flag registry, into
 * record-store entries named "game" plus the slot number. load must read them back in exactly the
 * same order, while loadSummary reads only the front of that record for a slot list.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class PlayerStats {
   /**
    * Owns the characters (its effect list), the item list and the two equipment slot lists; most
    * getters and save/load go through it.
    */
   private Unit party = new Unit();
   private byte mode;
   private String name;
   private int level;
   public int totalGain;
   public int lastGain;
   private int baseHp;
   private int hpBuffer;
   private int hp;
   private int baseMp;
   private int mp;
   public short attack;
   public short defense;
   public short magic;
   public short speed;
   public short luck;
   public short accuracy;
   public short growth;
   int exp;
   private int attrA;
   private int attrB;
   private int index;
   private byte faceId;
   private int mapX;
   private int mapY;
   /**
    * Filled only by loadSummary, from the two ints that follow the name in the saved record; save
    * writes level and experience in those positions.
    */
   private int savedHp;
   private int savedMaxHp;
   private long savedStamp;
   private byte subMode;
   public byte saveVersion = 1;
   public byte difficulty = 50;
   /**
    * Parallel arrays mirrored from the "face" and "weapon" records, so index i in both describes
    * one character that has been acquired.
    */
   private byte[] faceIds;
   private byte[] weaponIds;
   public boolean changed;
   /**
    * A copy of the party's character list, rebuilt by getItems only when itemCount differs from
    * the party's current character count.
    */
   private Character[] itemCache;
   private byte itemCount;
   private int actionCount;

   /**
    * Only type 0 fills in defaults; any other type leaves name null and every number zero. baseHp
    * is set before setHp because setHp clamps against getMaxHp.
    */
   public PlayerStats(int type) {
      if (type == 0) {
         this.name = "???";
         this.setExp(0);
         this.level = 1;
         this.baseMp = 100;
         this.baseHp = 100;
         this.setHp(100);
         this.attack = this.defense = this.magic = this.speed = this.luck = this.accuracy = 5;
         this.growth = 50;
      }

   }

   public final int getSavedMaxHp() {
      return this.savedMaxHp;
   }

   public final int getSavedHp() {
      return this.savedHp;
   }

   public final long getSavedStamp() {
      return this.savedStamp;
   }

   public final void setMode(int value) {
      this.mode = (byte)value;
   }

   public final byte getMode() {
      return this.mode;
   }

   public final void setSubMode(int value) {
      this.subMode = (byte)value;
   }

   public final byte getSubMode() {
      return this.subMode;
   }

   /**
    * Copies the character's name and scaled HP/MP, then takes its cycle value as the face id.
    */
   public final void selectCharacter(int slot) {
      this.loadCharacter(slot);
      this.faceId = (byte)this.party.effectAt(slot).getCycle();
   }

   public final void loadCharacter(int slot) {
      this.name = this.party.effectAt(slot).getName();
      this.attrA = this.party.effectAt(slot).getStat(Character.defense);
      this.attrB = this.party.effectAt(slot).getStat(Character.attack);
      // Each maximum is the character's value scaled by its limit percentage, for example HP 200
      // with limit 110 gives 200*110/100 = 220.
      this.baseHp = this.party.effectAt(slot).getHp() * this.party.effectAt(slot).getLimit() / 100;
      this.baseMp = this.party.effectAt(slot).getMp() * this.party.effectAt(slot).getLimit() / 100;
      // Runs after baseHp and baseMp are set, so the clamp in setHp/setMp uses the new maxima.
      this.setHp(this.party.effectAt(slot).getHp() * this.party.effectAt(slot).getLimit() / 100);
      this.setMp(this.party.effectAt(slot).getMp() * this.party.effectAt(slot).getLimit() / 100);
   }

   public final void setIndex(int value) {
      this.index = value;
   }

   public final int getIndex() {
      return this.index;
   }

   public final void setName(String value) {
      this.name = null;
      this.name = value;
   }

   /**
    * Stat codes used below: 5 HP, 6 MP, 9 attack, 10 defense, 11 magic, 12 speed, 13 luck, 15
    * accuracy.
    */
   public final short getBonus(int stat) {
      return this.party.statOf((byte)stat);
   }

   public final String getName() {
      return this.name;
   }

   public final int getLevel() {
      return this.level;
   }

   public final void setLevel(int value) {
      this.level = value;
   }

   public final int getMaxHp() {
      return this.baseHp + this.getBonus(5);
   }

   public final void setBaseHp(int value) {
      this.baseHp = value;
   }

   public final void addBaseHp(int amount) {
      this.baseHp += amount;
   }

   public final int getHp() {
      return this.hp;
   }

   public final int getBaseHp() {
      return this.baseHp;
   }

   /**
    * The sum is cut to a short before it is capped at baseHp; there is no lower bound.
    */
   public final void addHpBuffer(int amount) {
      this.hpBuffer = (short)(this.hpBuffer + amount);
      if (this.hpBuffer > this.baseHp) {
         this.hpBuffer = this.baseHp;
      }

   }

   public final int getExp() {
      return this.exp;
   }

   public final int getMp() {
      return this.mp;
   }

   public final int getMaxMp() {
      return this.baseMp + this.getBonus(6);
   }

   public final int getAccuracy() {
      return this.accuracy + this.getBonus(15);
   }

   public final void addAccuracyBase(int amount) {
      this.accuracy += amount;
   }

   public final int getAttack() {
      return this.attack + this.getBonus(9);
   }

   public final void addAttackBase(int amount) {
      this.attack += amount;
   }

   public final int getMagic() {
      return this.magic + this.getBonus(11);
   }

   public final void addMagicBase(int amount) {
      this.magic += amount;
   }

   public final int getDefense() {
      return this.defense + this.getBonus(10);
   }

   public final void addDefenseBase(int amount) {
      this.defense += amount;
   }

   public final int getSpeed() {
      return this.speed + this.getBonus(12);
   }

   public final void addSpeedBase(int amount) {
      this.speed += amount;
   }

   public final int getLuck() {
      return this.luck + this.getBonus(13);
   }

   public final void addLuckBase(int amount) {
      this.luck += amount;
   }

   /**
    * Returns false without side effects when the party rejects the character. On success it logs
    * the character's cycle/stat-0 pair into the persistent face and weapon records, appending the
    * pair only if it was not logged before.
    */
   public final boolean equipCharacter(Character character) {
      if (this.party.addEffectEntry((Character)character)) {
         boolean isNew = true;
         // Refreshes both arrays from storage when a weapon record exists, so the duplicate check
         // below sees saved data.
         if (RecordStoreUtil.recordExists("weapon")) {
            this.faceIds = RecordStoreUtil.readBytes("face", this.faceIds, 1);
            this.weaponIds = RecordStoreUtil.readBytes("weapon", this.weaponIds, 1);
         }

         // With no stored log, starts both records with this character as their only entry.
         if (this.weaponIds == null) {
            this.faceIds = new byte[1];
            this.weaponIds = new byte[1];
            this.faceIds[0] = (byte)((Character)character).getCycle();
            this.weaponIds[0] = (byte)((Character)character).getStat(0);
            RecordStoreUtil.writeBytes("face", this.faceIds, 1);
            RecordStoreUtil.writeBytes("weapon", this.weaponIds, 1);
            this.faceIds = RecordStoreUtil.readBytes("face", this.faceIds, 1);
         } else {
            // Scans newest to oldest and stops at the first entry whose face and weapon ids both
            // match.
            for(int i = this.weaponIds.length - 1; i >= 0; --i) {
               if (this.faceIds[i] == (byte)((Character)character).getCycle() && this.weaponIds[i] == (byte)((Character)character).getStat(0)) {
                  isNew = false;
                  break;
               }
            }

            if (isNew) {
               this.faceIds = TextLayout.growBytes(this.faceIds, 1);
               this.faceIds[this.faceIds.length - 1] = (byte)((Character)character).getCycle();
               this.weaponIds = TextLayout.growBytes(this.weaponIds, 1);
               this.weaponIds[this.weaponIds.length - 1] = (byte)((Character)character).getStat(0);
               RecordStoreUtil.writeBytes("face", this.faceIds, 1);
               RecordStoreUtil.writeBytes("weapon", this.weaponIds, 1);
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Adds one unit of the item whose key is this item's getCount value and returns the party's
    * result.
    */
   public final boolean hasItem(Metrics item) {
      return this.party.addItem(item.getCount(), 1);
   }

   public final void resetItemCache() {
      this.itemCount = 0;
   }

   /**
    * With a cached count of 0 and an empty party nothing is rebuilt, so the result can be null or
    * the previous array. The count is kept as a byte, so counts above 127 wrap.
    */
   public final Character[] getItems() {
      if (this.itemCount != this.party.effectCount()) {
         this.itemCount = (byte)this.party.effectCount();
         if (this.itemCache != null) {
            for(int i = 0; i < this.itemCache.length; ++i) {
               this.itemCache[i] = null;
            }

            this.itemCache = null;
            this.itemCache = new Character[this.itemCount];
            this.party.effectList().copyInto(this.itemCache);
         } else {
            this.itemCache = new Character[this.itemCount];
            this.party.effectList().copyInto(this.itemCache);
         }
      }

      return this.itemCache;
   }

   /**
    * Returns null rather than an empty array when the party has no items.
    */
   public final Metrics[] getSkills() {
      if (this.party.itemList().size() == 0) {
         return null;
      } else {
         Metrics[] skills = new Metrics[this.party.itemList().size()];
         this.party.itemList().copyInto(skills);
         return skills;
      }
   }

   /**
    * Always returns false, whatever the removal did.
    */
   public final boolean removeAt(int key) {
      this.party.removeItemByKey(key);
      return false;
   }

   /**
    * lastGain takes every value, while totalGain adds only positive ones, each cut to a short
    * first, so a gain above 32767 wraps.
    */
   public final boolean setGain(int gain) {
      this.lastGain = gain;
      if (gain > 0) {
         this.totalGain += (short)gain;
      }

      return true;
   }

   /**
    * Only the upper bound is enforced, so negative HP is stored as given.
    */
   public final boolean setHp(int value) {
      if (value > this.getMaxHp()) {
         this.hp = this.getMaxHp();
      } else {
         this.hp = value;
      }

      return true;
   }

   /**
    * Clamps to the range 0 to getMaxMp.
    */
   public final boolean setMp(int value) {
      if (value > this.getMaxMp()) {
         this.mp = this.getMaxMp();
      } else if (value < 0) {
         this.mp = 0;
      } else {
         this.mp = value;
      }

      return true;
   }

   public final boolean setExp(int value) {
      if (value <= 0) {
         this.exp = 0;
      } else {
         this.exp = value;
      }

      return true;
   }

   public final Unit getParty() {
      return this.party;
   }

   public final int getAttrA() {
      return this.attrA;
   }

   public final int getAttrB() {
      return this.attrB;
   }

   public final byte getFaceId() {
      return this.faceId;
   }

   /**
    * Takes the first entry of each slot list, packed from index 0. If only slot 1 holds something
    * it lands at index 0 and index 1 stays null; both empty gives null.
    */
   public final Metrics[] getEquippedItems() {
      Metrics[] equipped = new Metrics[2];
      Vector found = new Vector();
      if (this.party.slotList(0).size() > 0) {
         found.addElement(this.party.slotList(0).elementAt(0));
      }

      if (this.party.slotList(1).size() > 0) {
         found.addElement(this.party.slotList(1).elementAt(0));
      }

      if (found.size() > 0) {
         found.copyInto(equipped);
         return equipped;
      } else {
         return null;
      }
   }

   public final int getActionCount() {
      return this.actionCount;
   }

   public final void setActionCount(int value) {
      this.actionCount = value;
   }

   /**
    * Returns the same field as getActionCount.
    */
   public final int getActionTotal() {
      return this.actionCount;
   }

   /**
    * Depending on the current map, raises the limit percentage of characters whose getSpeed value
    * matches the map group, for example map 11 with value 3 gives limit 120. loadCharacter then
    * scales HP/MP by it, so 120 means 20 percent more. Other maps and values leave the limit
    * untouched.
    */
   public static void applyTypeBonus(Character character) {
      switch(MapData.currentMap) {
      case 8:
      case 9:
      case 10:
      case 13:
      case 14:
      case 18:
      case 19:
      case 20:
      case 23:
         switch(character.getSpeed()) {
         case 1:
         case 6:
            character.setLimit(110);
            return;
         default:
            return;
         }
      case 11:
      case 12:
      case 21:
      case 22:
         switch(character.getSpeed()) {
         case 3:
         case 4:
            character.setLimit(120);
            return;
         default:
            return;
         }
      case 16:
      case 17:
      case 27:
         switch(character.getSpeed()) {
         case 5:
            character.setLimit(130);
            return;
         default:
            return;
         }
      case 24:
      case 25:
      case 26:
         switch(character.getSpeed()) {
         case 2:
            character.setLimit(140);
            return;
         default:
            return;
         }
      default:
      }
   }

   /**
    * Writes the accumulated play time to part 1 of the slot's record and the serialized state to
    * part 2. The field order here is the format that load and loadSummary depend on.
    */
   public final void save(int slot) throws IOException {
      // Adds the time since the last pause to startTime and moves the pause mark to now, so
      // startTime holds total play time.
      GameState2.endTime = System.currentTimeMillis() - GameState2.pauseTime;
      GameState2.pauseTime = System.currentTimeMillis();
      GameState2.startTime += GameState2.endTime;
      RecordStoreUtil.writeLong((new StringBuffer("game")).append(slot).toString(), GameState2.startTime, 1);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out;
      (out = new DataOutputStream(bytes)).writeUTF(this.name);
      out.writeInt(this.level);
      out.writeInt(this.exp);
      out.writeByte(MapData.currentMap);
      out.writeInt(this.party.healthMax);
      out.writeInt(this.party.energyMax);
      out.writeByte(this.party.bonus);
      out.writeByte(this.party.strength);
      out.writeByte(this.party.vitality);
      out.writeByte(this.party.charm);
      out.writeByte(this.party.luck);
      out.writeByte(this.party.sense);
      out.writeByte(this.party.fire);
      out.writeByte(this.party.water);
      out.writeByte(this.party.ice);
      out.writeInt(this.hp);
      out.writeInt(this.baseHp);
      out.writeShort(this.accuracy);
      out.writeShort(this.attack);
      out.writeShort(this.magic);
      out.writeShort(this.defense);
      out.writeShort(this.speed);
      out.writeShort(this.luck);
      out.writeShort(this.growth);
      out.writeInt(this.totalGain);

      // Exactly six level-table entries, matching the fixed loop in load.
      for(int i = 0; i < 6; ++i) {
         out.writeInt(this.party.levelTable[i]);
      }

      // Each item is written as a key/count int pair after the item total.
      int itemTotal = this.party.itemList().size();
      out.writeInt(itemTotal);

      for(int i = 0; i < itemTotal; ++i) {
         out.writeInt(this.party.keyAt(i));
         out.writeInt(this.party.countAt(i));
      }

      // A presence byte (0 or 1) precedes each slot, followed by the item's count value only when
      // the slot is filled.
      if (this.party.slotList(0).isEmpty()) {
         out.writeByte(0);
      } else {
         out.writeByte(1);
         out.writeInt(this.party.slotItem(0).getCount());
      }

      if (this.party.slotList(1).isEmpty()) {
         out.writeByte(0);
      } else {
         out.writeByte(1);
         out.writeInt(this.party.slotItem(1).getCount());
      }

      int effectTotal = this.party.effectCount();
      out.writeInt(effectTotal);

      // Each character is 15 base-stat shorts, 32 stat shorts, then its name and title.
      for(int i = 0; i < effectTotal; ++i) {
         int j;
         for(j = 0; j < 15; ++j) {
            out.writeShort(this.party.effectAt(i).getBaseStat(j));
         }

         for(j = 0; j < 32; ++j) {
            out.writeShort(this.party.effectAt(i).getStat(j));
         }

         out.writeUTF(this.party.effectAt(i).getName());
         out.writeUTF(this.party.effectAt(i).getTitle());
      }

      // Dimensions are written as bytes ahead of the grid; chestFlags must be non-null with at
      // least one row.
      byte rows = (byte)ChestTable.chestFlags.length;
      byte columns = (byte)ChestTable.chestFlags[0].length;
      out.writeByte(rows);
      out.writeByte(columns);

      for(int row = 0; row < rows; ++row) {
         for(int column = 0; column < columns; ++column) {
            out.writeByte(ChestTable.chestFlags[row][column]);
         }
      }

      // Only flag names are saved, with the count as a single byte, so load restores each one with
      // value 1.
      if (!FlagRegistry.getFlags().isEmpty()) {
         out.writeByte((byte)FlagRegistry.getFlags().size());
         Enumeration flags = FlagRegistry.getFlags().keys();

         while(flags.hasMoreElements()) {
            out.writeUTF((String)flags.nextElement());
         }
      } else {
         out.writeByte(0);
      }

      out.writeShort(this.party.weight);
      out.writeByte(this.party.tier);
      // A null data array is saved as length 0.
      int dataLength = 0;
      if (this.party.data != null) {
         dataLength = this.party.data.length;
      }

      out.writeInt(dataLength);

      for(int i = 0; i < dataLength; ++i) {
         out.writeByte(this.party.data[i]);
      }

      out.writeUTF(this.party.titleText);
      out.writeUTF(this.party.subtitle);
      out.writeUTF(this.party.footer);
      out.writeUTF(this.party.hint);
      out.writeUTF(this.party.remark);
      out.writeByte(this.party.rank);
      out.writeByte(this.saveVersion);
      byte[] record = bytes.toByteArray();
      // Written to part 2 of the slot's record, leaving the play time in part 1.
      RecordStoreUtil.writeBytes((new StringBuffer("game")).append(slot).toString(), record, 2);
      out.close();
      bytes.close();
   }

   /**
    * Reads fields in save's order, so any change to one method must be mirrored in the other.
    */
   public final void load(int slot) throws IOException {
      // Falls back to the current startTime as the default value for the read.
      GameState2.startTime = RecordStoreUtil.readLong((new StringBuffer("game")).append(slot).toString(), GameState2.startTime, 1);
      Object previous = null;
      byte[] record = RecordStoreUtil.readBytes((new StringBuffer("game")).append(slot).toString(), (byte[])previous, 2);
      ByteArrayInputStream bytes = new ByteArrayInputStream(record);
      DataInputStream in = new DataInputStream(bytes);
      this.name = in.readUTF();
      this.level = in.readInt();
      this.exp = in.readInt();
      MapData.currentMap = in.readByte();
      this.party.healthMax = in.readInt();
      this.party.energyMax = in.readInt();
      this.party.bonus = in.readByte();
      this.party.strength = in.readByte();
      this.party.vitality = in.readByte();
      // lastHealth is seeded from the loaded vitality.
      this.party.lastHealth = this.party.vitality;
      this.party.charm = in.readByte();
      this.party.luck = in.readByte();
      this.party.sense = in.readByte();
      this.party.fire = in.readByte();
      this.party.water = in.readByte();
      this.party.ice = in.readByte();
      this.hp = in.readInt();
      this.baseHp = in.readInt();
      this.accuracy = in.readShort();
      this.attack = in.readShort();
      this.magic = in.readShort();
      this.defense = in.readShort();
      this.speed = in.readShort();
      this.luck = in.readShort();
      this.growth = in.readShort();
      this.totalGain = in.readInt();

      for(int i = 0; i < 6; ++i) {
         this.party.levelTable[i] = in.readInt();
      }

      // Items go through party.addItem with their saved counts.
      int itemTotal = in.readInt();

      for(int i = 0; i < itemTotal; ++i) {
         int key = in.readInt();
         int count = in.readInt();
         this.party.addItem(key, count);
      }

      // A slot item is read only when its presence byte is exactly 1.
      byte hasSlot;
      if ((hasSlot = in.readByte()) == 1) {
         int slotKey = in.readInt();
         this.party.addToSlot(0, slotKey);
      }

      if ((hasSlot = in.readByte()) == 1) {
         int slotKey = in.readInt();
         this.party.addToSlot(1, slotKey);
      }

      int effectTotal = in.readInt();

      for(int i = 0; i < effectTotal; ++i) {
         short[] baseStats = new short[15];

         for(int j = 0; j < 15; ++j) {
            baseStats[j] = in.readShort();
         }

         short[] stats = new short[32];

         for(int j = 0; j < 32; ++j) {
            stats[j] = in.readShort();
         }

         String[] texts;
         (texts = new String[2])[0] = in.readUTF();
         texts[1] = in.readUTF();
         // Each character is rebuilt from its stat arrays and its name/title pair.
         this.party.effectList().addElement(new Character(baseStats, stats, texts));
      }

      byte rows = in.readByte();
      byte columns = in.readByte();
      // A missing grid is allocated as 27 by 5, so saved dimensions must fit within it.
      if (ChestTable.chestFlags == null) {
         ChestTable.chestFlags = new byte[27][5];
      }

      for(int row = 0; row < rows; ++row) {
         for(int column = 0; column < columns; ++column) {
            ChestTable.chestFlags[row][column] = in.readByte();
         }
      }

      byte flagCount = in.readByte();
      // Clears the registry before the saved names are set back, so only the saved flags remain.
      FlagRegistry.clearFlags();

      for(int i = 0; i < flagCount; ++i) {
         String flag = in.readUTF();
         FlagRegistry.setFlag(flag, 1);
      }

      this.party.weight = in.readShort();
      this.party.tier = in.readByte();
      int dataLength;
      // A zero length keeps the existing data array; any other length replaces it before it is
      // filled.
      if ((dataLength = in.readInt()) != 0) {
         this.party.data = null;
         this.party.data = new byte[dataLength];
      }

      for(int i = 0; i < dataLength; ++i) {
         this.party.data[i] = in.readByte();
      }

      this.party.titleText = in.readUTF();
      this.party.subtitle = in.readUTF();
      this.party.footer = in.readUTF();
      this.party.hint = in.readUTF();
      this.party.remark = in.readUTF();
      this.party.rank = in.readByte();
      this.saveVersion = in.readByte();
      in.close();
      bytes.close();
   }

   /**
    * Returns false when the slot has no record. Otherwise it stores the slot's time stamp, name
    * and the two ints that follow the name, without touching the party.
    */
   public final boolean loadSummary(int slot) throws IOException {
      if (!RecordStoreUtil.recordExists((new StringBuffer("game")).append(slot).toString())) {
         return false;
      } else {
         this.savedStamp = RecordStoreUtil.readLong((new StringBuffer("game")).append(slot).toString(), GameState2.startTime, 1);
         Object previous = null;
         byte[] record = RecordStoreUtil.readBytes((new StringBuffer("game")).append(slot).toString(), (byte[])previous, 2);
         ByteArrayInputStream bytes = new ByteArrayInputStream(record);
         DataInputStream in = new DataInputStream(bytes);
         this.name = in.readUTF();
         this.savedHp = in.readInt();
         this.savedMaxHp = in.readInt();
         return true;
      }
   }

   public final int getMapX() {
      return this.mapX;
   }

   public final int getMapY() {
      return this.mapY;
   }

   public final void setMapX(int value) {
      this.mapX = value;
   }

   public final void setMapY(int value) {
      this.mapY = value;
   }

   public final void restoreHp() {
      this.setHp(this.getMaxHp());
   }

   /**
    * Raises any character whose HP or MP is at or below zero to 1; mode 1 also refills every
    * character to its maxima.
    */
   public final void clampStats(int mode) {
      if (!this.party.effectList().isEmpty()) {
         for(int i = 0; i < this.party.effectCount(); ++i) {
            if (this.party.effectAt(i).getHp() <= 0) {
               this.party.effectAt(i).setHp(1);
            }

            if (this.party.effectAt(i).getMp() <= 0) {
               this.party.effectAt(i).setMp(1);
            }

            if (mode == 1) {
               this.party.effectAt(i).setHp(this.party.effectAt(i).getMaxHp());
               this.party.effectAt(i).setMp(this.party.effectAt(i).getMaxMp());
            }
         }

      }
   }

   /**
    * Appends two elements per call, the name and then an int array, onto a shared queue that is
    * created on first use.
    */
   public final void recordStats() {
      if (GameState2.queue == null) {
         GameState2.queue = new Vector();
      }

      // The order is fixed: base HP, HP, attack, defense, magic, speed, luck, accuracy, growth,
      // total gain, level. These are raw base values without party bonuses.
      int[] stats = new int[]{this.baseHp, this.hp, this.attack, this.defense, this.magic, this.speed, this.luck, this.accuracy, this.growth, this.totalGain, this.level};
      GameState2.queue.addElement(this.name);
      GameState2.queue.addElement(stats);
   }
}
