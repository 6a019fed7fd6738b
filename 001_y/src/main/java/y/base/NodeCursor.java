package y.base;

/** A cursor over nodes. */
public interface NodeCursor extends YCursor
{
  /**
   * For the list cursor, null once it has moved past either end.
   */
  Node node();
}
