/*
 * Keeps objects in a single static Hashtable keyed by string and shared by the whole program. put
 * and get swallow exceptions, so put ignores a null key or value and get returns null for a null
 * key; clear removes every entry.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ResourceCache {
   private static Hashtable cache = new Hashtable();

   public static boolean contains(String key) {
      return cache.containsKey(key);
   }

   public static void put(String key, Object value) {
      try {
         cache.put(key, value);
      } catch (Exception e) {
      }

   }

   public static Object get(String key) {
      try {
         return cache.get(key);
      } catch (Exception e) {
         return null;
      }
   }

   public static void clear() {
      if(cache != null) {
         Enumeration keys = cache.keys();

         while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            cache.remove(key);
         }

         cache.clear();
      }
   }
}
