package y.layout.planar;

import y.base.Edge;

/**
 * A cursor over pairs of successive edges; the last edge is paired with the first.
 */
public interface EdgePairCursor {
  boolean ok();
  void next();
  Edge firstEdge();
  /**
   * For the last pair this is the first edge again.
   */
  Edge secondEdge();
}
