package unnamed;

import java.util.Hashtable;

/**
 * Names of the map objects already examined (map id + object key), saved with the game.
 */
public final class FlagTable {
   private static Hashtable flags = new Hashtable();

   public static void set(String key, int value) {
      flags.put(key, new Integer(value));
   }

   public static boolean isDone(String key) {
      return flags.containsKey(key);
   }

   public static Hashtable getFlags() {
      return flags;
   }

   public static void clear() {
      flags.clear();
   }

   public static void reset() {
      flags = new Hashtable();
   }
}
