package y.layout.planar;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;

/**
 * Pairs each edge of a cyclic edge sequence with its successor.
 */
public class EdgeListPairCursor implements EdgePairCursor {
  private final Edge[] edges;
  private int pos;

  public EdgeListPairCursor(EdgeCursor cursor) {
    edges = new EdgeList(cursor).toEdgeArray();
  }

  public boolean ok() { return pos < edges.length; }
  public void next() { pos++; }
  public Edge firstEdge() { return edges[pos]; }
  /**
   * The modulo pairs the last edge with the first; a single edge is paired with itself.
   */
  public Edge secondEdge() { return edges[(pos + 1) % edges.length]; }
}
