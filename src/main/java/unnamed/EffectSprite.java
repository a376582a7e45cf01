package unnamed;

final class EffectSprite extends Sprite {
   boolean hasTarget;
   int damage;

   /**
    * Coordinates and depth are narrowed to short, so values outside its range wrap.
    */
   public EffectSprite(PopupList owner, int x, int y, int depth) {
      this.x = (short)x;
      this.y = (short)y;
      this.isActive = true;
      this.hasCollision = false;
      this.hasTarget = true;
      this.depth = (short)depth;
   }
}
