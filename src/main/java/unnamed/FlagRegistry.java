/*
 * Keeps named flags in a static Hashtable that is created on first use. setFlag adds a key,
 * isFlagSet tests for it, clearFlags empties the table, and reset drops it so that the next access
 * builds a new one.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class FlagRegistry {
    private static Hashtable flags;

    public static void setFlag(String key, int i) {
        if (flags == null) {
            flags = new Hashtable();
        }
        String stringValue = String.valueOf(1);
        flags.put(key, stringValue);
    }

    public static boolean isFlagSet(String key) {
        if (flags == null) {
            flags = new Hashtable();
        }
        return flags.containsKey(key);
    }

    public static void clearFlags() {
        if (flags != null) {
            Enumeration keys = flags.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                flags.remove(key);
            }
            flags.clear();

        }
    }

    public static Hashtable getFlags() {
        if (flags == null) {
            flags = new Hashtable();
        }
        return flags;
    }

    public static void reset() {
        // After reset, getFlags returns a new table, so a table obtained earlier no longer sees
        // flags set later.
        flags = null;
    }
}
