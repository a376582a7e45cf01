package unnamed;

import java.io.DataInputStream;

/**
 * One party or monster member. What an id means (name, job, intro, five lines, attributes and
 * base stats) is read from /res/card.dat, one record per id from 1 in order: eight UTF texts,
 * 15 attribute shorts and the shorts HEAD, ATTACK, DEFENSE, HP, MP, ROLE, FACE, EXP_GAIN, EXTRA.
 * The attributes, stats, name and job are what a save keeps.
 */
public final class Card {
   public static final int idAttr = 0;
   public static final int TYPE = 1;
   public static final int imageAttr = 2;
   public static final int spriteAttr = 3;
   public static final int companionAttr = 4;
   // Eight progress codes at which this card has a script (DeckMatcher).
   public static final int slotBase = 7;
   public static final int HEAD = 0;
   public static final int ATTACK = 1;
   public static final int DEFENSE = 2;
   public static final int HP = 3;
   public static final int MP = 4;
   public static final int ROLE = 5;
   public static final int FACE = 6;
   public static final int EXP_GAIN = 7;
   public static final int EXTRA = 8;
   public static final int MAX_HP = 9;
   public static final int MAX_MP = 10;
   public static final int LEVEL = 11;
   public static final int EXP = 12;
   public static final int EXP_BASE = 13;
   public static final int RATIO = 14;
   public static final int BONUS = 15;
   public static final int TIER = 16;
   public static final int FLAG = 17;
   public static final int STATE = 18;
   private short[] attrs;
   private short[] stats;
   private String name;
   private String job;
   private String intro;
   private String[] lines;

   // A fresh card at level 1 and full HP/MP; state 1 marks it locked.
   public Card(int id, int state) {
      this.attrs = new short[15];
      this.stats = new short[32];
      this.read(id, true);
      this.stats[MAX_HP] = this.stats[HP];
      this.stats[MAX_MP] = this.stats[MP];
      this.stats[LEVEL] = 1;
      this.stats[RATIO] = 100;
      this.stats[STATE] = (short)state;
   }

   public Card(int id, boolean locked) {
      this(id, locked ? 1 : 0);
   }

   // A wild card of id cardNo, of the given type, level (grade) and tier.
   public Card(int cardNo, byte cardType, int grade, int tier) {
      this(cardNo, 0);
      this.attrs[TYPE] = cardType;
      this.stats[LEVEL] = (short)grade;
      this.stats[TIER] = (short)tier;
   }

   public Card(short[] attrs, short[] stats, String[] texts) {
      this.attrs = attrs;
      this.stats = stats;
      this.read(attrs[idAttr], false);
      this.name = texts[0];
      this.job = texts[1];
   }

   private void read(int id, boolean full) {
      try {
         DataInputStream in = new DataInputStream(Card.class.getResourceAsStream("/res/card.dat"));
         for (int skip = 1; skip < id; ++skip) {
            for (int i = 0; i < 8; ++i) {
               in.readUTF();
            }
            in.skip(48);
         }
         String name = in.readUTF();
         String job = in.readUTF();
         this.intro = in.readUTF();
         this.lines = new String[5];
         for (int i = 0; i < 5; ++i) {
            this.lines[i] = in.readUTF();
         }
         if (full) {
            this.name = name;
            this.job = job;
            for (int i = 0; i < 15; ++i) {
               this.attrs[i] = in.readShort();
            }
            for (int i = HEAD; i <= EXTRA; ++i) {
               this.stats[i] = in.readShort();
            }
         }
         in.close();
      } catch (Exception e) {
         System.out.println(e.toString());
      }
   }

   public final int getId() {
      return this.attrs[idAttr];
   }

   public final int getType() {
      return this.attrs[TYPE];
   }

   public final int getValue(int index) {
      return this.attrs[index];
   }

   public final int getStat(int index) {
      return this.stats[index];
   }

   public final String getName() {
      return this.name;
   }

   public final String getJob() {
      return this.job;
   }

   public final String getIntro() {
      return this.intro;
   }

   // Lines 0..2 are spoken on the map, 3 and 4 when meeting; "null" marks an empty one.
   public final String[] getDialogues() {
      return this.lines;
   }

   public final int getFace() {
      return this.stats[FACE];
   }

   public final int getHeadId() {
      return this.stats[HEAD];
   }

   public final int getRole() {
      return this.stats[ROLE];
   }

   public final void setRole(int role) {
      this.stats[ROLE] = (short)role;
   }

   public final int getState() {
      return this.stats[STATE];
   }

   public final int getHp() {
      return this.stats[HP];
   }

   public final void setHp(int hp) {
      this.stats[HP] = (short)hp;
   }

   public final int getMaxHp() {
      return this.stats[MAX_HP];
   }

   public final void setMaxHp(int maxHp) {
      this.stats[MAX_HP] = (short)maxHp;
   }

   public final int getMp() {
      return this.stats[MP];
   }

   public final void setMp(int mp) {
      this.stats[MP] = (short)mp;
   }

   public final int getMaxMp() {
      return this.stats[MAX_MP];
   }

   public final int getAttack() {
      return this.stats[ATTACK];
   }

   public final void setAttack(int attack) {
      this.stats[ATTACK] = (short)attack;
   }

   public final void setDefense(int defense) {
      this.stats[DEFENSE] = (short)defense;
   }

   public final int getLevel() {
      return this.stats[LEVEL];
   }

   public final void setGrade(int level) {
      this.stats[LEVEL] = (short)level;
   }

   public final int getExp() {
      return this.stats[EXP];
   }

   public final void setExp(int exp) {
      this.stats[EXP] = (short)exp;
   }

   public final void setExpBase(int exp) {
      this.stats[EXP_BASE] = (short)exp;
   }

   // Exp gained since the last level-up.
   public final boolean canLevelUp() {
      return this.stats[EXP] > this.stats[EXP_BASE];
   }

   public final int getExpGain() {
      return this.stats[EXP_GAIN];
   }

   public final int getExtraStat() {
      return this.stats[EXTRA];
   }

   public final void setExtraStat(int value) {
      this.stats[EXTRA] = (short)value;
   }

   // Percent applied to the card's HP and MP when a character takes its stats (100 = as is).
   public final int getRatio() {
      return this.stats[RATIO];
   }

   public final void setLevel(int ratio) {
      this.stats[RATIO] = (short)ratio;
   }

   public final void setBonus(int bonus) {
      this.stats[BONUS] = (short)bonus;
   }

   public final void setTier(int tier) {
      this.stats[TIER] = (short)tier;
   }

   public final void setFlag(int flag) {
      this.stats[FLAG] = (short)flag;
   }
}
