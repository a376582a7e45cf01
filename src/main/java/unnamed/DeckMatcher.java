/*
 * Checks up to eight card slots of the monster's last roster member, skipping slot 5, and returns
 * a dialog loader or null. Each slot value is mapped by Roster.getSlot to an index into progress,
 * and that index is stored in Globals.slotIndex as a side effect. The value is also mapped by
 * Roster.dialogFor to the dialog to open. When the value matches its progress entry, a probe
 * loader built in mode 1 supplies a type and up to four packed levelStats conditions. The result
 * is a fresh loader built in mode 0.
 */
package unnamed;

public final class DeckMatcher
{
  public final StageDataLoader findMatch(int[] progress, PlayerCharacter monster, PlayerCharacter player)
  {
    int i = 0;
    int last = monster.roster().members().size() - 1;
    for (int k = 0; k < 8; k++) {
      if (k != 5)
      {
        // Each slot value is written to standard output before it is checked.
        System.out.println(new StringBuffer("gg ").append(monster.roster().member(last).getValue(Card.slotBase + k)).toString());
        // An empty slot ends the whole search with null, so later slots are never looked at.
        if (monster.roster().member(last).getValue(Card.slotBase + k) == 0) {
          return null;
        }
        // Subtracting one turns the slot number into an index into progress, so a slot number of 3
        // reads progress[2].
        Globals.slotIndex = ((byte)(Roster.getSlot(monster.roster().member(last).getValue(Card.slotBase + k)) - 1));
        if (progress[Globals.slotIndex] == monster.roster().member(last).getValue(Card.slotBase + k))
        {
          Globals.slotIndex = ((byte)(Roster.getSlot(monster.roster().member(last).getValue(Card.slotBase + k)) - 1));
          StageDataLoader loader = new StageDataLoader(Roster.dialogFor(monster.roster().member(last).getValue(Card.slotBase + k)), 1);
          // Only types 1, 2, 3, 5, 7, 8 and 10 are checked. Any other type leaves the switch, and
          // the next slot is tried.
          switch (loader.type)
          {
          case 1: 
          case 2: 
          case 3: 
          case 5: 
          case 7: 
          case 8: 
          case 10: 
            // Each condition packs a kind in bits 12 to 15, a required amount in bits 8 to 11 and
            // a subject in the low byte. For example, 0x1305 is kind 1, amount 3, subject 5.
            for (int m = 0; m < 4; m++)
            {
              // A zero word ends the list. The flag it sets is never cleared, so it accepts this
              // slot and any later matching slot whose conditions reach no verdict.
              if (loader.levelStats[m] == 0)
              {
                i = 1;
                break;
              }
              switch (loader.levelStats[m] >>> 12 & 0xF)
              {
              case 0: 
                // Kind 0 passes unless the first condition word is exactly 1 and the player's
                // progress[1] is below 513.
                if ((loader.levelStats[0] == 1) && (player.roster().progress[1] < 513)) {
                  return null;
                }
                Globals.slotIndex = ((byte)(Roster.getSlot(monster.roster().member(last).getValue(Card.slotBase + k)) - 1));
                return new StageDataLoader(Roster.dialogFor(monster.roster().member(last).getValue(Card.slotBase + k)), 0);
              case 1: 
                byte[] entry;
                // Kind 1 reads the player's entry for the subject byte. It fails when byte 0 is 0
                // or byte 1 is below the amount, so 0x1305 needs entry 5 to have byte 1 of at
                // least 3.
                if (((entry = player.roster().getEntry(loader.levelStats[m] & 0xFF))[0] == 0) || (entry[1] < (loader.levelStats[m] >>> 8 & 0xF))) {
                  return null;
                }
                Globals.slotIndex = ((byte)(Roster.getSlot(monster.roster().member(last).getValue(Card.slotBase + k)) - 1));
                return new StageDataLoader(Roster.dialogFor(monster.roster().member(last).getValue(Card.slotBase + k)), 0);
              case 2: 
                int n;
                // Subject 0 compares the roster size with the amount, and subject 2 compares
                // member 2's level with it. Any other subject moves on to the next condition word.
                switch (n = loader.levelStats[m] & 0xFF)
                {
                case 0: 
                  if (player.roster().size() < (loader.levelStats[m] >>> 8 & 0xF)) {
                    return null;
                  }
                  Globals.slotIndex = ((byte)(Roster.getSlot(monster.roster().member(last).getValue(Card.slotBase + k)) - 1));
                  return new StageDataLoader(Roster.dialogFor(monster.roster().member(last).getValue(Card.slotBase + k)), 0);
                case 2: 
                  if (player.roster().getLevelOf(n) < (loader.levelStats[m] >> 8 & 0xF)) {
                    return null;
                  }
                  Globals.slotIndex = ((byte)(Roster.getSlot(monster.roster().member(last).getValue(Card.slotBase + k)) - 1));
                  return new StageDataLoader(Roster.dialogFor(monster.roster().member(last).getValue(Card.slotBase + k)), 0);
                }
                
                break;
              }
            }
            Globals.slotIndex = ((byte)(Roster.getSlot(monster.roster().member(last).getValue(Card.slotBase + k)) - 1));
            // Reached only when no condition returned. The slot is accepted if a zero end marker
            // has been seen; otherwise the loop tries the next slot.
            if (i != 0) {
              return new StageDataLoader(Roster.dialogFor(monster.roster().member(last).getValue(Card.slotBase + k)), 0);
            }
            break;
          }
        }
      }
    }
    return null;
  }
}
