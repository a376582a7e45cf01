package unnamed;

final class TextItem
{
  String text;
  String key = "";
  
  int width;
  int height;
  int gap = -6;
  
  int padding;
  int index;
  int state = 0;
  int flags;
  
  /**
   * The key comes first and the displayed text third; gap and state keep their defaults.
   */
  public TextItem(String paramString1, int paramInt1, String paramString2, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    this.text = paramString2;
    this.width = paramInt2;
    this.height = paramInt3;
    this.padding = paramInt4;
    this.key = paramString1;
    this.index = paramInt1;
    this.flags = paramInt5;
  }
}
