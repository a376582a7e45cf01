/*
 * Holds the player's name, level, money, HP/MP, base stats and a Roster of cards and items, and
 * serializes them. Stat getters add an equipment bonus taken from the roster by a numeric id.
 * saveToSlot writes play time to Settings record 1 of "game"+slot and a packed binary record to
 * record 2, and loadFromSlot must read the same fields in the same order. loadSummary reads only
 * the first three fields of that record for a slot list. recruit also remembers each seen pair of
 * card id and stat 0 in the "face" and "weapon" settings.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class PlayerCharacter {
   private Roster roster;
   private byte mode;
   private String name;
   private int level;
   public int points;
   public int lastValue;
   private int baseHp;
   private int shield;
   private int hp;
   private int baseMp;
   private int mp;
   public short strength;
   public short vitality;
   public short agility;
   public short wisdom;
   public short magic;
   public short skill;
   public short growth;
   int money;
   private int attack;
   private int defense;
   private int spriteId;
   private byte job;
   /**
    * x and y are not written by saveToSlot; the saved position comes from roster.x and roster.y.
    */
   private int x;
   private int y;
   /**
    * The three saved* fields are filled only by loadSummary.
    */
   private int savedLevel;
   private int savedMoney;
   private long savedPlayTime;
   private byte sceneId;
   public byte saveVersion = 1;
   public byte rate = 50;
   /**
    * faceIds and weaponIds are parallel arrays: entry i of both describes one recruited pair, so
    * they must always grow together.
    */
   private byte[] faceIds;
   private byte[] weaponIds;
   public boolean dirty;
   /**
    * unitCache is rebuilt only when unitCount differs from the roster size.
    */
   private Card[] unitCache;
   private byte unitCount;
   private int exp;
   // Set by the battle: 1 or more after a win.
   public int battleResult;
   public int lives;
   public byte difficulty;
   public int charm;

   /**
    * Only kind 0 sets starting values; any other kind leaves everything except the roster at Java
    * defaults.
    */
   public PlayerCharacter(int kind) {
      this.roster = new Roster();
      if (kind == 0) {
         this.name = "???";
         this.setMoney(0);
         this.level = 1;
         this.baseMp = this.baseHp = 100;
         // baseHp is set first because setHp clamps to getMaxHp, which is baseHp plus the
         // equipment bonus.
         this.setHp(100);
         this.strength = this.vitality = this.agility = this.wisdom = this.magic = this.skill = 5;
         this.growth = 50;
      }

   }

   public final int getSavedMoney() {
      return this.savedMoney;
   }

   public final int getSavedLevel() {
      return this.savedLevel;
   }

   public final long getSavedPlayTime() {
      return this.savedPlayTime;
   }

   public final void setMode(int mode) {
      this.mode = (byte)mode;
   }

   public final byte getMode() {
      return this.mode;
   }

   public final void setTerrain(int sceneId) {
      this.sceneId = (byte)sceneId;
   }

   public final byte getSceneId() {
      return this.sceneId;
   }

   public final void loadJob(int index) {
      this.loadStats(index);
      this.job = (byte)this.roster.member(index).getId();
   }

   /**
    * HP and MP are the card's values scaled by its ratio percent with truncating division: HP 200
    * at ratio 150 gives 300. The base values are assigned before setHp and setMp so the clamps use
    * the new maximums.
    */
   public final void loadStats(int index) {
      this.name = this.roster.member(index).getName();
      this.attack = this.roster.member(index).getStat(Card.ATTACK);
      this.defense = this.roster.member(index).getStat(Card.DEFENSE);
      this.baseHp = this.roster.member(index).getHp() * this.roster.member(index).getRatio() / 100;
      this.baseMp = this.roster.member(index).getMp() * this.roster.member(index).getRatio() / 100;
      this.setHp(this.roster.member(index).getHp() * this.roster.member(index).getRatio() / 100);
      this.setMp(this.roster.member(index).getMp() * this.roster.member(index).getRatio() / 100);
   }

   public final void setSpriteId(int spriteId) {
      this.spriteId = spriteId;
   }

   public final int spriteId() {
      return this.spriteId;
   }

   public final void setName(String name) {
      this.name = null;
      this.name = name;
   }

   public final short getEquipBonus(int stat) {
      return this.roster.getEquipBonus((byte)stat);
   }

   public final String getName() {
      return this.name;
   }

   public final int getLevel() {
      return this.level;
   }

   public final void setLevel(int level) {
      this.level = level;
   }

   public final int getMaxHp() {
      return this.baseHp + this.getEquipBonus(5);
   }

   public final void setBaseHp(int baseHp) {
      this.baseHp = baseHp;
   }

   public final void addBaseHp(int amount) {
      this.baseHp += amount;
   }

   public final int getHp() {
      return this.hp;
   }

   public final int getBaseHp() {
      return this.baseHp;
   }

   /**
    * The sum is cut to short, then capped at baseHp; there is no lower bound.
    */
   public final void addShield(int amount) {
      this.shield = (short)(this.shield + amount);
      if (this.shield > this.baseHp) {
         this.shield = this.baseHp;
      }

   }

   public final int getMoney() {
      return this.money;
   }

   // Always adds a fixed 5000; the argument is ignored.
   public final void addMoneyBonus(int amount) {
      this.money += 5000;
   }

   public final int getMp() {
      return this.mp;
   }

   public final int getMaxMp() {
      return this.baseMp + this.getEquipBonus(6);
   }

   public final int getSkill() {
      return this.skill + this.getEquipBonus(15);
   }

   public final void addSkill(int amount) {
      this.skill += amount;
   }

   public final int getStrength() {
      return this.strength + this.getEquipBonus(9);
   }

   public final void addStrength(int amount) {
      this.strength += amount;
   }

   public final int getAgility() {
      return this.agility + this.getEquipBonus(11);
   }

   public final void addAgility(int amount) {
      this.agility += amount;
   }

   public final int getVitality() {
      return this.vitality + this.getEquipBonus(10);
   }

   public final void addVitality(int amount) {
      this.vitality += amount;
   }

   public final int getWisdom() {
      return this.wisdom + this.getEquipBonus(12);
   }

   public final void addWisdom(int amount) {
      this.wisdom += amount;
   }

   public final int getMagic() {
      return this.magic + this.getEquipBonus(13);
   }

   public final void addMagic(int amount) {
      this.magic += amount;
   }

   public final boolean recruit(Card card) {
      if (this.roster.addCard(card)) {
         boolean isNew = true;
         // When a "weapon" entry exists, both arrays are reloaded from Settings so earlier pairs
         // count as already seen.
         if (Settings.exists("weapon")) {
            this.faceIds = Settings.load("face", this.faceIds, 1);
            this.weaponIds = Settings.load("weapon", this.weaponIds, 1);
         }

         if (this.weaponIds != null) {
            // The scan uses weaponIds' length to index faceIds, which relies on both arrays having
            // the same length.
            for(int index = this.weaponIds.length - 1; index >= 0; --index) {
               if (this.faceIds[index] == (byte)card.getId() && this.weaponIds[index] == (byte)card.getStat(0)) {
                  isNew = false;
                  break;
               }
            }

            // An unseen pair is appended to both arrays and both are saved again.
            if (isNew) {
               this.faceIds = GameUtil.grow(this.faceIds, 1);
               this.faceIds[this.faceIds.length - 1] = (byte)card.getId();
               this.weaponIds = GameUtil.grow(this.weaponIds, 1);
               this.weaponIds[this.weaponIds.length - 1] = (byte)card.getStat(0);
               Settings.save("face", this.faceIds, 1);
               Settings.save("weapon", this.weaponIds, 1);
            }
         } else {
            // With no stored history, the first pair starts both arrays.
            this.faceIds = new byte[1];
            this.weaponIds = new byte[1];
            this.faceIds[0] = (byte)card.getId();
            this.weaponIds[0] = (byte)card.getStat(0);
            Settings.save("face", this.faceIds, 1);
            Settings.save("weapon", this.weaponIds, 1);
            this.faceIds = Settings.load("face", this.faceIds, 1);
         }

         // Returns true whenever the roster accepted the card, whether or not the pair was new.
         return true;
      } else {
         return false;
      }
   }

   public final boolean addItem(Measurable item) {
      // item.getWidth() is the value the roster uses as the item id; one unit is added.
      return this.roster.addItem(item.getWidth(), 1);
   }

   public final void prepare() {
      // A zero count makes the next getUnits call rebuild the cache, unless the roster is also
      // empty.
      this.unitCount = 0;
   }

   public final Card[] getUnits() {
      // Example: a roster that grows from 3 to 4 members gets a fresh 4-slot array copied from the
      // member vector; otherwise the same array is returned.
      if (this.unitCount != this.roster.size()) {
         this.unitCount = (byte)this.roster.size();
         int index;
         if (this.unitCache != null) {
            for(index = 0; index < this.unitCache.length; ++index) {
               this.unitCache[index] = null;
            }

            this.unitCache = null;
            this.unitCache = new Card[this.unitCount];
            this.roster.members().copyInto(this.unitCache);
         } else {
            this.unitCache = new Card[this.unitCount];
            this.roster.members().copyInto(this.unitCache);
         }
      }

      return this.unitCache;
   }

   public final Measurable[] getItems() {
      // Returns null rather than an empty array when there are no items; otherwise a new array
      // filled from the item vector.
      if (this.roster.getItems().size() == 0) {
         return null;
      } else {
         Measurable[] items = new Measurable[this.roster.getItems().size()];
         this.roster.getItems().copyInto(items);
         return items;
      }
   }

   public final boolean removeUnit(int index) {
      this.roster.removeCard(index);
      // Always returns false, after the removal.
      return false;
   }

   public final boolean gainPoints(int amount) {
      // lastValue records every amount, but only positive amounts are added, and they are cut to
      // short first. The result is always true.
      this.lastValue = amount;
      if (amount > 0) {
         this.points += (short)amount;
         return true;
      } else {
         return true;
      }
   }

   public final boolean setHp(int value) {
      // Only the upper bound is clamped; negative values are stored unchanged.
      if (value > this.getMaxHp()) {
         this.hp = this.getMaxHp();
      } else {
         this.hp = value;
      }

      return true;
   }

   public final boolean setMp(int value) {
      if (value > this.getMaxMp()) {
         this.mp = this.getMaxMp();
      } else if (value < 0) {
         this.mp = 0;
      } else {
         this.mp = value;
      }

      return true;
   }

   public final boolean setMoney(int value) {
      // Negative amounts become 0; the result is always true.
      if (value <= 0) {
         this.money = 0;
         return true;
      } else {
         this.money = value;
         return true;
      }
   }

   public final Roster roster() {
      return this.roster;
   }

   public final int getAttack() {
      return this.attack;
   }

   public final int getDefense() {
      return this.defense;
   }

   public final byte getJob() {
      return this.job;
   }

   public final Measurable[] getEquipped() {
      // Filled items go to the front, so if only slot 1 is equipped its item sits at index 0 and
      // index 1 stays null; with both slots empty the method returns null.
      Measurable[] equipped = new Measurable[2];
      Vector found = new Vector();
      if (this.roster.getEquipSlot(0).size() > 0) {
         found.addElement(this.roster.getEquipSlot(0).elementAt(0));
      }

      if (this.roster.getEquipSlot(1).size() > 0) {
         found.addElement(this.roster.getEquipSlot(1).elementAt(0));
      }

      if (found.size() > 0) {
         found.copyInto(equipped);
         return equipped;
      } else {
         return null;
      }
   }

   public final int getExp() {
      return this.exp;
   }

   public final void setExp(int exp) {
      this.exp = exp;
   }

   public final int getExpCopy() {
      return this.exp;
   }

   // Raises the bonus rate of a card whose type matches the current stage.
   public static void applyStageBonus(Card card) {
      // Example: on map 11 a card of type 4 gets setLevel(120); maps and types not listed leave
      // the card unchanged.
      switch(GameReset.mapId) {
      case 8:
      case 9:
      case 10:
      case 13:
      case 14:
      case 18:
      case 19:
      case 20:
      case 23:
         switch(card.getType()) {
         case 1:
         case 6:
            card.setLevel(110);
         default:
            return;
         }
      case 11:
      case 12:
      case 21:
      case 22:
         switch(card.getType()) {
         case 3:
         case 4:
            card.setLevel(120);
         default:
            return;
         }
      case 16:
      case 17:
      case 27:
         switch(card.getType()) {
         case 5:
            card.setLevel(130);
         default:
            return;
         }
      case 24:
      case 25:
      case 26:
         switch(card.getType()) {
         case 2:
            card.setLevel(140);
         default:
            return;
         }
      default:
      }
   }

   public final void saveToSlot(int slot) throws IOException {
      // The time since startTime is added to playTime and startTime is reset, so the same interval
      // is not counted again on the next save.
      Globals.lastElapsed = System.currentTimeMillis() - Globals.startTime;
      Globals.startTime = System.currentTimeMillis();
      Globals.playTime += Globals.lastElapsed;
      // Record 1 of the slot holds play time and record 2 the packed data written below.
      Settings.save("game" + slot, Globals.playTime, 1);
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out;
      (out = new DataOutputStream(buffer)).writeUTF(this.name);
      out.writeInt(this.level);
      out.writeInt(this.money);
      out.writeByte(GameReset.mapId);
      out.writeInt(this.roster.x);
      out.writeInt(this.roster.y);
      out.writeByte(this.roster.mapId);
      out.writeByte(this.roster.dir);
      out.writeByte(this.roster.area);
      out.writeByte(this.roster.stage);
      out.writeByte(this.roster.eventProgress);
      out.writeByte(this.roster.bossFlags);
      out.writeByte(this.roster.tutorialProgress);
      out.writeByte(this.roster.shopProgress);
      out.writeByte(this.roster.bonusProgress);
      out.writeInt(this.hp);
      out.writeInt(this.baseHp);
      out.writeShort(this.skill);
      out.writeShort(this.strength);
      out.writeShort(this.agility);
      out.writeShort(this.vitality);
      out.writeShort(this.wisdom);
      out.writeShort(this.magic);
      out.writeShort(this.growth);
      out.writeInt(this.points);
      int index = 0;

      int count;
      // Exactly six progress ints are written, with no count in front.
      for(count = 6; index < count; ++index) {
         out.writeInt(this.roster.progress[index]);
      }

      // Items are written as a count followed by id and amount pairs.
      count = this.roster.getItems().size();
      out.writeInt(count);

      for(index = 0; index < count; ++index) {
         out.writeInt(this.roster.getItemId(index));
         out.writeInt(this.roster.getItemCount(index));
      }

      // Each equip slot is a flag byte, 1 followed by the item id, or 0 alone.
      if (this.roster.getEquipSlot(0).isEmpty()) {
         out.writeByte(0);
      } else {
         out.writeByte(1);
         out.writeInt(this.roster.getEquippedItem(0).getWidth());
      }

      if (this.roster.getEquipSlot(1).isEmpty()) {
         out.writeByte(0);
      } else {
         out.writeByte(1);
         out.writeInt(this.roster.getEquippedItem(1).getWidth());
      }

      // Each member takes 15 value shorts, 32 stat shorts, then its name and job strings.
      count = this.roster.size();
      out.writeInt(count);

      for(index = 0; index < count; ++index) {
         int field;
         for(field = 0; field < 15; ++field) {
            out.writeShort(this.roster.member(index).getValue(field));
         }

         for(field = 0; field < 32; ++field) {
            out.writeShort(this.roster.member(index).getStat(field));
         }

         out.writeUTF(this.roster.member(index).getName());
         out.writeUTF(this.roster.member(index).getJob());
      }

      // The record table's dimensions are stored in one byte each before its cells, row by row.
      byte rows = (byte)StageRecords.records.length;
      byte columns = (byte)StageRecords.records[0].length;
      out.writeByte(rows);
      out.writeByte(columns);

      for(int row = 0; row < rows; ++row) {
         for(int column = 0; column < columns; ++column) {
            out.writeByte(StageRecords.records[row][column]);
         }
      }

      // Only the flag keys are stored, prefixed by a one-byte count; loading sets each key back to
      // 1.
      if (!FlagTable.getFlags().isEmpty()) {
         out.writeByte((byte)FlagTable.getFlags().size());
         Enumeration keys = FlagTable.getFlags().keys();

         while(keys.hasMoreElements()) {
            out.writeUTF((String)keys.nextElement());
         }
      } else {
         out.writeByte(0);
      }

      out.writeShort(this.roster.steps);
      out.writeByte(this.difficulty);
      // A null defeated array is written as length 0.
      int visitedCount = 0;
      if (this.roster.defeated != null) {
         visitedCount = this.roster.defeated.length;
      }

      out.writeInt(visitedCount);
      index = 0;

      for(count = visitedCount; index < count; ++index) {
         out.writeByte(this.roster.defeated[index]);
      }

      // writeUTF needs non-null strings, so these texts must be set before saving.
      out.writeUTF(this.roster.titleText);
      out.writeUTF(this.roster.chapterText);
      out.writeUTF(this.roster.questText);
      out.writeUTF(this.roster.hintText);
      out.writeUTF(this.roster.noteText);
      out.writeInt(this.roster.tutorialFlags);
      out.writeByte(this.saveVersion);
      byte[] data = buffer.toByteArray();
      // The byte array is taken from the buffer before the streams are closed.
      Settings.save("game" + slot, data, 2);
      out.close();
      buffer.close();
   }

   public final void loadFromSlot(int slot) throws IOException {
      Globals.playTime = Settings.load("game" + slot, Globals.playTime, 1);
      byte[] data = Settings.load("game" + slot, null, 2);
      ByteArrayInputStream buffer = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(buffer);
      this.name = in.readUTF();
      this.level = in.readInt();
      this.money = in.readInt();
      // Each read mirrors a write in saveToSlot, so the two methods change together.
      GameReset.mapId = in.readByte();
      this.roster.x = in.readInt();
      this.roster.y = in.readInt();
      this.roster.mapId = in.readByte();
      this.roster.dir = in.readByte();
      this.roster.area = in.readByte();
      // previousArea starts equal to the loaded area.
      this.roster.previousArea = this.roster.area;
      this.roster.stage = in.readByte();
      this.roster.eventProgress = in.readByte();
      this.roster.bossFlags = in.readByte();
      this.roster.tutorialProgress = in.readByte();
      this.roster.shopProgress = in.readByte();
      this.roster.bonusProgress = in.readByte();
      this.hp = in.readInt();
      this.baseHp = in.readInt();
      this.skill = in.readShort();
      this.strength = in.readShort();
      this.agility = in.readShort();
      this.vitality = in.readShort();
      this.wisdom = in.readShort();
      this.magic = in.readShort();
      this.growth = in.readShort();
      this.points = in.readInt();
      int index;
      int count = 6;

      for(index = 0; index < count; ++index) {
         this.roster.progress[index] = in.readInt();
      }

      count = in.readInt();

      int value;
      for(index = 0; index < count; ++index) {
         value = in.readInt();
         int amount = in.readInt();
         // Items and members are added to what the roster already holds, so loading expects an
         // empty roster.
         this.roster.addItem(value, amount);
      }

      byte flag;
      if ((flag = in.readByte()) == 1) {
         value = in.readInt();
         this.roster.equip(0, value);
      }

      if ((flag = in.readByte()) == 1) {
         value = in.readInt();
         this.roster.equip(1, value);
      }

      count = in.readInt();

      int field;
      for(index = 0; index < count; ++index) {
         short[] attrs = new short[15];

         for(field = 0; field < 15; ++field) {
            attrs[field] = in.readShort();
         }

         short[] stats = new short[32];

         for(field = 0; field < 32; ++field) {
            stats[field] = in.readShort();
         }

         String[] texts;
         (texts = new String[2])[0] = in.readUTF();
         texts[1] = in.readUTF();
         // Each member is rebuilt from its 15 values, 32 stats, and name and job strings.
         this.roster.members().addElement(new Card(attrs, stats, texts));
      }

      byte rows = in.readByte();
      byte columns = in.readByte();
      // The table is allocated as 27x5 only when absent; the loop uses the dimensions read from
      // the data.
      if (StageRecords.records == null) {
         StageRecords.records = new byte[27][5];
      }

      for(index = 0; index < rows; ++index) {
         for(field = 0; field < columns; ++field) {
            StageRecords.records[index][field] = in.readByte();
         }
      }

      byte flagCount = in.readByte();
      // Existing flags are cleared first, so only the saved keys remain, each set to 1.
      FlagTable.clear();

      for(index = 0; index < flagCount; ++index) {
         FlagTable.set(in.readUTF(), 1);
      }

      this.roster.steps = in.readShort();
      this.difficulty = in.readByte();
      // With a zero count the previous defeated array is kept as it is.
      if ((count = in.readInt()) != 0) {
         this.roster.defeated = null;
         this.roster.defeated = new byte[count];
      }

      for(index = 0; index < count; ++index) {
         this.roster.defeated[index] = in.readByte();
      }

      this.roster.titleText = in.readUTF();
      this.roster.chapterText = in.readUTF();
      this.roster.questText = in.readUTF();
      this.roster.hintText = in.readUTF();
      this.roster.noteText = in.readUTF();
      this.roster.tutorialFlags = in.readInt();
      // The stored version replaces the default of 1.
      this.saveVersion = in.readByte();
      in.close();
      buffer.close();
   }

   // Reads only the header of a save slot for display.
   public final boolean loadSummary(int slot) throws IOException {
      if (!Settings.exists("game" + slot)) {
         return false;
      } else {
         // Reads only name, level and money, so the rest of the record is skipped; it overwrites
         // this.name as well.
         this.savedPlayTime = Settings.load("game" + slot, Globals.playTime, 1);
         byte[] data = Settings.load("game" + slot, null, 2);
         ByteArrayInputStream buffer = new ByteArrayInputStream(data);
         DataInputStream in = new DataInputStream(buffer);
         this.name = in.readUTF();
         this.savedLevel = in.readInt();
         this.savedMoney = in.readInt();
         return true;
      }
   }

   public final int getX() {
      return this.x;
   }

   public final int getY() {
      return this.y;
   }

   public final void setX(int x) {
      this.x = x;
   }

   public final void setY(int y) {
      this.y = y;
   }

   public final void applyOutcome() {
      this.setHp(this.getMaxHp());
   }

   public final void saveSnapshot() {
      if (Globals.savedData == null) {
         Globals.savedData = new Vector();
      }

      // Each call appends two elements to Globals.savedData, the name and then an 11-int array in
      // this order: baseHp, hp, strength, vitality, agility, wisdom, magic, skill, growth, points,
      // level.
      int[] stats = new int[]{this.baseHp, this.hp, this.strength, this.vitality, this.agility, this.wisdom, this.magic, this.skill, this.growth, this.points, this.level};
      Globals.savedData.addElement(this.name);
      Globals.savedData.addElement(stats);
   }

   // Brings every card back to at least 1 HP/MP; with fullRestore == 1 they are refilled completely.
   public final void setOutcome(int fullRestore) {
      if (!this.roster.members().isEmpty()) {
         for(int index = 0; index < this.roster.size(); ++index) {
            if (this.roster.member(index).getHp() <= 0) {
               this.roster.member(index).setHp(1);
            }

            if (this.roster.member(index).getMp() <= 0) {
               this.roster.member(index).setMp(1);
            }

            if (fullRestore == 1) {
               // A full restore uses each card's own maximum HP and MP.
               this.roster.member(index).setHp(this.roster.member(index).getMaxHp());
               this.roster.member(index).setMp(this.roster.member(index).getMaxMp());
            }
         }

      }
   }
}
