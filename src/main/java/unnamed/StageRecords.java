package unnamed;

/**
 * Chest table, one row per map and one column per chest 101..105. The low bits are the chest's
 * loot kind (1..3, read by EventResolver), bit 0x10 marks it opened.
 */
public final class StageRecords {
   public static byte[][] records;

   static {
      reset();
   }

   // A fresh table: every chest closed, its kind cycling 1, 2, 3 over the maps and chests.
   public static void reset() {
      records = new byte[27][5];
      for (int map = 0; map < 27; ++map) {
         for (int chest = 0; chest < 5; ++chest) {
            records[map][chest] = (byte)(1 + (map + chest) % 3);
         }
      }
   }

   // Closes every chest again, keeping its kind.
   public static void clear() {
      for (int map = 0; map < records.length; ++map) {
         for (int chest = 0; chest < records[map].length; ++chest) {
            records[map][chest] &= ~0x10;
         }
      }
   }
}
