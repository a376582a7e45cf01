/*
 * A Status with four edge coordinates and a flag; the constructor ignores its Animation.
 */
package unnamed;

final class ListItem
  extends Status
{
  int left;
  int top;
  int right;
  int bottom;
  boolean flagged;
  
  ListItem(Animation animation) {}
}
