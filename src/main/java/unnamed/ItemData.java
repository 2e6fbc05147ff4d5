/*
 * Loads one item record from the bundled resource /res/item.png, read as a binary data stream.
 * After a 4-byte header comes a table of ints, one per item; each constructor takes a 1-based
 * index, reads that item's int and skips forward to the record, which holds a UTF name, 20 shorts
 * and a UTF description. The three constructors read the whole record, only the name and one
 * short, or only the description, and the accessors index whatever was filled.
 */
package unnamed;

import java.io.DataInputStream;

public final class ItemData {
   private short[] stats;
   private String itemName;
   private String itemDescription;
   private static byte unusedFlag = 0;
   public static byte TYPE_WEAPON = 1;
   public static byte TYPE_ARMOR = 2;
   public static byte TYPE_ITEM = 3;
   public static byte TYPE_SKILL = 4;
   public static byte SLOT_HEAD = 16;
   public static byte STAT_INDEX_EXTRA = 18;
   public static byte PRICE = 3;
   public static byte SELL_PRICE = 4;

   /**
    * On any read error the message is printed and the unread fields stay null.
    */
   public ItemData(int index) {
      --index;
      DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/res/item.png"));

      try {
         // Read item name and stats based on given index
         in.skip((long)(index << 2) + 4L);
         // For index 1 this skips 4 bytes, reads int v at bytes 4 to 7, then skips v-8, landing at
         // byte v; each later index lands 4 bytes further per step.
         in.skip((long)in.readInt() - 8L);
         this.itemName = in.readUTF();
         this.stats = new short[20];

         for(byte statIndex = 0; statIndex < 20; ++statIndex) {
            this.stats[statIndex] = in.readShort();
         }

         this.itemDescription = in.readUTF();
         in.close();
      } catch (Exception e) {
         System.out.println(e.toString());
      }
   }

   public ItemData(byte dummy, int index) {
      --index;
      DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/res/item.png"));

      try {
         // Read item name and a single stat
         in.skip((long)(index << 2) + 4L);
         in.skip((long)in.readInt() - 8L);
         this.itemName = in.readUTF();
         // Only three slots: the first two shorts are skipped and the third is stored in stats[2],
         // so stats[0] and stats[1] stay 0.
         this.stats = new short[3];
         in.skip(4L);
         this.stats[2] = in.readShort();
         in.close();
      } catch (Exception e) {
         System.out.println(e.toString());
      }
   }

   public ItemData(boolean dummyFlag, int index) {
      --index;
      DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/res/item.png"));

      try {
         // Read item description only
         in.skip((long)(index << 2) + 4L);
         in.skip((long)in.readInt() - 8L);
         in.readUTF();
         // Skips the 20 shorts (40 bytes) between name and description.
         in.skip(40L);
         this.itemDescription = in.readUTF();
         in.close();
      } catch (Exception e) {
         System.out.println(e.toString());
      }
   }

   /**
    * Throws for ids past the array, which has 3 entries after the name-only constructor and is
    * null after the description-only one.
    */
   public final short getStat(byte statId) {
      return this.stats[statId];
   }

   public final String getName() {
      return this.itemName;
   }

   public final String getDescription() {
      return this.itemDescription;
   }

   public final void addToExtraStat(int amount) {
      // The sum is cut to a short, so it wraps beyond 32767.
      this.stats[STAT_INDEX_EXTRA] = (short)(this.stats[STAT_INDEX_EXTRA] + amount);
   }

   public final short getPrice() {
      return this.stats[0];
   }

   public final int getCount() {
      // Reads stats[1], the index being TYPE_WEAPON's current value.
      return this.stats[TYPE_WEAPON];
   }
}
