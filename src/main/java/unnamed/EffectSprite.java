/*
 * A Status that starts active, unsettled and targeted at the given point, keeping the depth
 * argument as its drift.
 */
package unnamed;

final class EffectSprite extends Status {
   boolean hasTarget;
   int damage;
   boolean settled;
   short drift;

   public EffectSprite(PopupList owner, int x, int y, int depth) {
      this.x = (short)x;
      this.y = (short)y;
      this.active = true;
      this.settled = false;
      this.hasTarget = true;
      this.drift = (short)depth;
   }
}
