/*
 * Wraps MIDP record stores. Every method opens the named store, does one read or write, and closes
 * it in a finally block through closeQuietly, so no store stays open between calls. Exceptions are
 * swallowed: reads return the caller's fallback and writes do nothing. Long and byte values are
 * kept as decimal text in record 1, while readBytes and writeBytes use the given 1-based record
 * ID.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {
   /**
    * Skips a null store, which is what remains when the open itself failed, and ignores errors
    * from closing, so it can run from finally blocks without replacing the method's result.
    */
   private static void closeQuietly(RecordStore store) {
      try {
         if(store != null) {
            store.closeRecordStore();
            return;
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Returns true only when the store already exists and holds at least one record. Opening with
    * false makes a missing store throw and give false rather than being created.
    */
   public static boolean recordExists(String name) {
      RecordStore store = null;

      boolean exists;
      try {
         store = RecordStore.openRecordStore(name, false);
         if(store.getNumRecords() > 0) {
            exists = true;
            return exists;
         }
      } catch (Exception e) {
         return false;
      } finally {
         closeQuietly(store);
      }

      exists = false;
      return exists;
   }

   /**
    * Returns fallback when the store is missing or recordId names no record, since both cases
    * throw from the store.
    */
   public static byte[] readBytes(String name, byte[] fallback, int recordId) {
      byte[] result;
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(name, false);
         result = store.getRecord(recordId);
         return result;
      } catch (Exception e) {
         result = fallback;
      } finally {
         closeQuietly(store);
      }

      return result;
   }

   public static long readLong(String name, long fallback, int recordId) {
      long result;
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(name, false);
         // Reads record 1 whatever recordId is, which is where writeLong stores. Text that is not
         // a number makes parseLong throw, and the method returns fallback.
         name = new String(store.getRecord(1));
         result = Long.parseLong(name);
         return result;
      } catch (Exception e) {
         result = fallback;
      } finally {
         closeQuietly(store);
      }

      return result;
   }

   public static byte readByte(String name, byte fallback, int recordId) {
      byte result;
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(name, false);
         name = new String(store.getRecord(1));
         // Text outside -128..127 makes parseByte throw, which also yields fallback.
         result = Byte.parseByte(name);
         return result;
      } catch (Exception e) {
         result = fallback;
      } finally {
         closeQuietly(store);
      }

      return result;
   }

   public static void writeBytes(String name, byte[] data, int recordId) {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(name, true);
         // The padding relies on new record IDs following on from the current count. With 1 record
         // and recordId 4, records 2 and 3 are added empty and data becomes record 4.
         if(store.getNumRecords() < recordId) {
            // pad with empty records so the new one lands at recordId
            for(int count = store.getNumRecords(); count < recordId - 1; ++count) {
               store.addRecord((byte[])null, 0, 0);
            }

            store.addRecord(data, 0, data.length);
            return;
         }

         // An existing record is overwritten in place. A null data array throws here, and the
         // write is dropped.
         store.setRecord(recordId, data, 0, data.length);
      } catch (Exception e) {
         return;
      } finally {
         closeQuietly(store);
      }

   }

   public static void writeLong(String name, long value, int recordId) {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(name, true);
         // An empty store gets the decimal text appended as its first record; otherwise record 1
         // is overwritten. For example, 1234 is stored as the four bytes of "1234".
         if(store.getNumRecords() < 1) {
            for(int count = store.getNumRecords(); count < 0; ++count) {
               store.addRecord((byte[])null, 0, 0);
            }

            store.addRecord((new StringBuffer()).append("").append(value).toString().getBytes(), 0, (new StringBuffer()).append("").append(value).toString().getBytes().length);
            return;
         }

         store.setRecord(1, (new StringBuffer()).append("").append(value).toString().getBytes(), 0, (new StringBuffer()).append("").append(value).toString().getBytes().length);
      } catch (Exception e) {
         return;
      } finally {
         closeQuietly(store);
      }

   }

   public static void writeByte(String name, byte value, int recordId) {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(name, true);
         // Uses the same layout as writeLong: the byte's decimal text, including any minus sign,
         // goes in record 1.
         if(store.getNumRecords() < 1) {
            for(int count = store.getNumRecords(); count < 0; ++count) {
               store.addRecord((byte[])null, 0, 0);
            }

            store.addRecord((new StringBuffer()).append("").append(value).toString().getBytes(), 0, (new StringBuffer()).append("").append(value).toString().getBytes().length);
            return;
         }

         store.setRecord(1, (new StringBuffer()).append("").append(value).toString().getBytes(), 0, (new StringBuffer()).append("").append(value).toString().getBytes().length);
      } catch (Exception e) {
         return;
      } finally {
         closeQuietly(store);
      }

   }
}
