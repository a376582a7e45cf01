package unnamed;

import java.util.Vector;

/**
 * The party cards, items and equipment of a PlayerCharacter, with the story progress it saves:
 * one progress code per chapter ((chapter + 1) << 8 | step), the map position and the journal.
 */
public final class Roster {
   private static final int MAX_STACK = 99;
   private Vector cards = new Vector();
   private Vector items = new Vector();
   private Vector[] equipSlots = new Vector[]{new Vector(), new Vector()};
   public int[] progress = new int[6];
   public int[] questState = new int[6];
   // A new game starts at cell (5, 8) of the hero's room, GameReset.mapId's first value.
   public int x = 5 << 4;
   public int y = 8 << 4;
   public byte dir;
   public byte[] defeated;
   public int tutorialFlags;
   public int bossFlags;
   public int stage;
   public byte mapId;
   public byte area;
   public byte previousArea;
   public byte eventProgress;
   public byte tutorialProgress;
   public byte shopProgress;
   public byte bonusProgress;
   public short steps;
   public String titleText = "";
   public String chapterText = "";
   public String questText = "";
   public String hintText = "";
   public String noteText = "";

   // The chapter (1-based) of a progress code.
   public static int getSlot(int code) {
      return code >> 8;
   }

   // The script record (1-based) of a progress code: 32 records per chapter, one per step.
   public static int dialogFor(int code) {
      return (getSlot(code) - 1) * 32 + (code & 0xFF) + 1;
   }

   public final Vector members() {
      return this.cards;
   }

   public final Card member(int index) {
      return (Card)this.cards.elementAt(index);
   }

   public final int size() {
      return this.cards.size();
   }

   // Refuses a card when the party is full: six, or eight once 精灵上限 is bought.
   public final boolean addCard(Card card) {
      if (this.cards.size() >= Globals.fairyMax) {
         return false;
      }
      this.cards.addElement(card);
      return true;
   }

   public final void addMember(int id) {
      this.cards.addElement(new Card(id, 0));
   }

   public final void removeCard(int index) {
      this.cards.removeElementAt(index);
   }

   // The level of the first card with this id, 0 without one.
   public final int getLevelOf(int id) {
      for (int i = 0; i < this.cards.size(); ++i) {
         if (this.member(i).getId() == id) {
            return this.member(i).getLevel();
         }
      }
      return 0;
   }

   public final Vector getItems() {
      return this.items;
   }

   private MovingPoint findItem(int id) {
      for (int i = 0; i < this.items.size(); ++i) {
         if (((MovingPoint)this.items.elementAt(i)).getWidth() == id) {
            return (MovingPoint)this.items.elementAt(i);
         }
      }
      return null;
   }

   // Adds count of item id; refuses when the stack would pass its limit.
   public final boolean addItem(int id, int count) {
      MovingPoint item = this.findItem(id);
      if (item == null) {
         if (count > MAX_STACK) {
            return false;
         }
         item = new MovingPoint();
         item.setup(id, count, 0, 0, MAX_STACK);
         this.items.addElement(item);
      } else {
         if (item.getX() + count > item.getHeight()) {
            return false;
         }
         item.advanceY(count);
      }
      return true;
   }

   // {1, count} when item id is held, {0, 0} otherwise.
   public final byte[] getEntry(int id) {
      MovingPoint item = this.findItem(id);
      return item == null ? new byte[]{0, 0} : new byte[]{1, (byte)item.getX()};
   }

   public final int getItemId(int index) {
      return ((MovingPoint)this.items.elementAt(index)).getWidth();
   }

   public final int getItemCount(int index) {
      return ((MovingPoint)this.items.elementAt(index)).getX();
   }

   public final Vector getEquipSlot(int slot) {
      return this.equipSlots[slot];
   }

   public final Measurable getEquippedItem(int slot) {
      return (Measurable)this.equipSlots[slot].elementAt(0);
   }

   public final void equip(int slot, int id) {
      MovingPoint item = new MovingPoint();
      item.setup(id, 1, 0, 0, 1);
      this.equipSlots[slot].removeAllElements();
      this.equipSlots[slot].addElement(item);
   }

   // The sum of the equipped items' values for this stat.
   public final short getEquipBonus(byte stat) {
      short bonus = 0;
      for (int slot = 0; slot < 2; ++slot) {
         if (!this.equipSlots[slot].isEmpty()) {
            bonus += new CardItem((byte)CardItem.SIZE, (byte)this.getEquippedItem(slot).getWidth()).get(stat);
         }
      }
      return bonus;
   }
}
