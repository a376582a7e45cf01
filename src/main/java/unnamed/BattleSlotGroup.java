/*
 * Builds a row of Status slots for one group. Every slot starts at the same position, which is
 * also its home position, and gets a consecutive id counted from the base id. Only the first slot
 * is highlighted.
 */
package unnamed;

final class BattleSlotGroup
{
  private int slotCount = 5;
  private int baseId;
  
  Status[] slots;
  String musicPath = "/res/battle/music";
  boolean active = true;
  int index;
  
  public BattleSlotGroup(StatsTable paramStatsTable, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    ResourceLoader.preload(this.musicPath);
    // A count of 0 keeps the default of 5, and any larger count is capped at 5, so 8 gives 5 slots
    // and 3 gives 3.
    if (paramInt4 != 0)
    {
      this.slotCount = paramInt4;
      if (this.slotCount > 5) {
        this.slotCount = 5;
      }
    }
    this.index = paramInt5;
    this.baseId = paramInt3;
    this.slots = new Status[this.slotCount];
    for (int i = 0; i < this.slots.length; i++)
    {
      this.slots[i] = new Status();
      // Ids run from the base id upward and are narrowed to short, so base 100 gives 100 to 104.
      this.slots[i].slotId = ((short)(this.baseId + i));
      if (i == 0) {
        this.slots[i].highlighted = true;
      }
      this.slots[i].x = ((short)paramInt1);
      this.slots[i].y = ((short)paramInt2);
      this.slots[i].homeX = ((short)paramInt1);
      this.slots[i].homeY = ((short)paramInt2);
    }
  }
}
