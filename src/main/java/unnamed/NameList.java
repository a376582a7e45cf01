package unnamed;

final class NameList
{
  String[] names;
  
  /**
   * Copies the array element by element; the BattleScreen argument is not used.
   */
  public NameList(BattleScreen paramBattleScreen, String[] paramArrayOfString)
  {
    this.names = new String[paramArrayOfString.length];
    for (int i = 0; i < this.names.length; i++) {
      this.names[i] = paramArrayOfString[i];
    }
  }
}
