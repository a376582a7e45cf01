package unnamed;

/**
 * Exposes size and horizontal position only; there is no getY.
 */
public abstract interface Measurable
{
  public abstract int getWidth();
  
  public abstract int getHeight();
  
  public abstract int getX();
}
