/*
 * Copies the given names, element by element, into a new array of the same length.
 */
package unnamed;

final class NameList
{
  String[] names;
  
  public NameList(BattleScreen screen, String[] names)
  {
    this.names = new String[names.length];
    for (int i = 0; i < this.names.length; i++) {
      this.names[i] = names[i];
    }
  }
}
