package y.base;

/** A cursor over edges. */
public interface EdgeCursor extends YCursor
{
  /**
   * For the list cursor, null once it has moved past either end.
   */
  Edge edge();

  /** Moves to the next edge, from the last one back to the first. */
  void cyclicNext();
}
