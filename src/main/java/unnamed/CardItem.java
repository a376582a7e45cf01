package unnamed;

import java.io.DataInputStream;

/**
 * One item of /res/item.png: its name and the values that follow it. Value KIND is the icon
 * number + 1; values 5..15 are the bonuses it gives to the stats of the same index when equipped.
 */
public final class CardItem {
   public static final int KIND = 0;
   public static final int SIZE = 16;
   private String name;
   private short[] values;

   // Reads item id's entry (the table and offset rule BattleScreen.readItemName uses) and its
   // first count values.
   public CardItem(byte count, byte id) {
      this.values = new short[count];
      try {
         DataInputStream in = new DataInputStream(CardItem.class.getResourceAsStream("/res/item.png"));
         in.skip((id - 1 << 2) + 4);
         in.skip(in.readInt() - 8);
         this.name = in.readUTF();
         for (int i = 0; i < count; ++i) {
            this.values[i] = in.readShort();
         }
         in.close();
      } catch (Exception e) {
         System.out.println(e.toString());
      }
   }

   public final int get(int index) {
      return index < this.values.length ? this.values[index] : 0;
   }

   public final String getName() {
      return this.name;
   }
}
