/*
 * A static cache of objects by string key (the map's sprites by tile id); release empties it.
 */
package unnamed;

import java.util.Hashtable;

public final class MemoryUtil {

  private static Hashtable objects = new Hashtable();

  public static boolean has(String key) {
    return objects.containsKey(key);
  }

  public static void put(String key, Object value) {
    objects.put(key, value);
  }

  public static Object get(String key) {
    return objects.get(key);
  }

  public static void release() {
    objects.clear();
  }
}
