/*
 * Holds an int array; the constructor stores the reference without copying.
 */
package unnamed;

public final class IntArrayBox {
  int[] values;

  public IntArrayBox(int[] values) {
    this.values = values;
  }
}
