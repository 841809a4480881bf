package unnamed;

/**
 * Immutable integer pair.
 */
public final class IntPair {

  /* stored values */
  public final int first;
  public final int second;

  /**
   * Create a pair.
   */
  IntPair(byte tag, int x, int y) {
    this.first = x;
    this.second = y;
  }
}
