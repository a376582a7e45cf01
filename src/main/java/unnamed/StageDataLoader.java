/*
 * Reads one fixed-layout stage record from the resource file chosen by Globals.chapter. The
 * constructor decrements recordId and picks a mode: 0 reads the whole record, 1 only the type and
 * levelStats, and any other value nothing. Both readers find the record through a table of ints
 * near the start of the file.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StageDataLoader {
   private String resourcePath;
   short type;
   short[] levelStats;
   short[] params;
   short[] rewards;
   short[] commands;
   String[] lines;

   public StageDataLoader(int recordId, int loadMode) {
      --recordId;
      this.resourcePath = null;
      switch(Globals.chapter) {
      // Chapters 0 to 5 each map to a resource; any other value leaves resourcePath null.
      case 0:
         this.resourcePath = "/res/dream.png";
         break;
      case 1:
         this.resourcePath = "/res/queen.png";
         break;
      case 2:
         this.resourcePath = "/res/soul.png";
         break;
      case 3:
         this.resourcePath = "/res/rain.png";
         break;
      case 4:
         this.resourcePath = "/res/fight.png";
         break;
      case 5:
         this.resourcePath = "/res/belief.png";
         break;
      default:
         break;
      }

      // mode 0 loads the full record and then falls through to re-read the header
      switch(loadMode) {
      case 0:
         this.loadRecord(recordId);
      case 1:
         this.loadHeader(recordId);
      default:
      }
   }

   private void loadRecord(int recordId) {
      DataInputStream stream = new DataInputStream(StageDataLoader.class.getResourceAsStream(this.resourcePath));

      try {
         // jump to the record's entry in the offset table, then to the record itself
         stream.skip((long)((recordId << 2) + 4));
         // Net effect: the record starts at the table value plus 40 bytes per record; for recordId
         // 2 the first skip is 12, the read ends at byte 16, and skipping value + 64 lands at
         // value + 80.
         stream.skip((long)(stream.readInt() + 18 * recordId * 2 - 8));
         // Record layout: type, 4 levelStats, 11 params, 4 rewards and 20 commands as shorts, then
         // 20 modified-UTF strings.
         this.type = stream.readShort();
         this.levelStats = new short[4];

         byte idx;
         for(idx = 0; idx < 4; ++idx) {
            this.levelStats[idx] = stream.readShort();
         }

         this.params = new short[11];

         for(idx = 0; idx < 11; ++idx) {
            this.params[idx] = stream.readShort();
         }

         this.rewards = new short[4];

         for(idx = 0; idx < 4; ++idx) {
            this.rewards[idx] = stream.readShort();
         }

         this.commands = new short[20];

         for(idx = 0; idx < 20; ++idx) {
            this.commands[idx] = stream.readShort();
         }

         this.lines = new String[20];

         for(idx = 0; idx < 20; ++idx) {
            this.lines[idx] = stream.readUTF();
         }

         stream.close();
      } catch (Exception e) {
         System.out.println(e.toString());
      }

   }

   /**
    * Reads only the type and levelStats, from the same position loadRecord uses; params, rewards,
    * commands and lines are left as they were.
    */
   private void loadHeader(int recordId) {
      DataInputStream stream = new DataInputStream(StageDataLoader.class.getResourceAsStream(this.resourcePath));

      try {
         stream.skip((long)((recordId << 2) + 4));
         stream.skip((long)(stream.readInt() + 18 * recordId * 2 - 8));
         this.type = stream.readShort();
         this.levelStats = new short[4];

         for(byte idx = 0; idx < 4; ++idx) {
            this.levelStats[idx] = stream.readShort();
         }
         stream.close();
      } catch (IOException e) {
      }

   }

   public final short questState() {
      return this.type;
   }

   /**
    * Returns rewards, which stays null unless the constructor ran with mode 0.
    */
   public final short[] flags() {
      return this.rewards;
   }
}
