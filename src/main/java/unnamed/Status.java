/*
 * The small record behind battle pieces (enemy parts, light and burst effects, particles, list
 * items, slots): position, motion, size and state flags.
 */
package unnamed;

class Status {
  short x;
  short y;
  short originX;
  short originY;
  short homeX;
  short homeY;
  short width;
  short angle;
  short velocity;
  short accel;
  short stage;
  short effectKind;
  short slotId;
  int frames;
  int age;
  boolean visible;
  boolean active;
  boolean finished;
  boolean highlighted;
}
