/*
 * Plain data for one column: position, width, step and progress flags.
 */
package unnamed;

final class WipeColumn {
  int x;
  int position;
  int width;
  int step = 1;
  boolean started;
  boolean done;
}
