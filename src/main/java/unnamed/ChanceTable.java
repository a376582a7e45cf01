package unnamed;

/**
 * Loot rates of the map objects EventResolver opens. Entries 0..3 are the surprise, heal, money
 * and exp bands in percent (tried in that order on one roll); entry 4 is unused; entries 5..12
 * are the drop chances of the item rows 7 down to 0.
 */
public final class ChanceTable {
   private static final short[][] RATES = {
      {10, 10, 40, 20, 0, 0, 0, 0, 0, 5, 10, 20, 40},
      {5, 15, 30, 30, 0, 0, 0, 0, 5, 10, 20, 30, 50},
      {20, 10, 30, 20, 0, 0, 0, 5, 5, 10, 20, 30, 50},
      {10, 20, 20, 30, 0, 0, 5, 5, 10, 10, 20, 40, 60},
      {15, 15, 20, 20, 0, 5, 5, 10, 10, 20, 30, 40, 60},
      {0, 10, 30, 20, 0, 0, 0, 0, 5, 10, 20, 30, 60},
      {0, 5, 25, 20, 0, 0, 0, 5, 10, 20, 30, 40, 70},
      {0, 0, 20, 20, 0, 5, 10, 10, 20, 30, 40, 50, 80}};
   private final int index;

   // Tables 4..11.
   public ChanceTable(int index) {
      this.index = index - 4;
   }

   public final short[] getRates() {
      return RATES[this.index];
   }
}
