/*
 * Bundles edges with an order, rank and group number, keeping them both as a list and as a
 * matching array.
 */
package y.layout.orthogonal.bend;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;

public class EdgeBundle {
  public EdgeList edges = new EdgeList();
  public Edge[] edgeArray;
  public int order;
  public int rank;
  public int group = 0;
  public static final int TYPE_NONE = 0;
  public static final int TYPE_FORWARD = 1;
  public static final int TYPE_BACKWARD = 2;

  public EdgeBundle(int o) {
    this.order = o;
  }

  public EdgeBundle(Edge e, int o) {
    this.order = o;
    edges.add(e);
    edgeArray = (Edge[]) edges.toArray(new Edge[1]);
  }

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public void addEdge(Edge e) {
    edges.add(e);
    // Rebuilds the array after every add so it matches the list; with the int-only constructor the
    // array stays null until the first add.
    edgeArray = (Edge[]) edges.toArray(new Edge[edges.size()]);
  }

  public EdgeCursor getEdgeCursor() {
    return edges.edges();
  }

  public Edge[] getEdgeArray() {
    return edgeArray;
  }

  public int getRank() {
    return rank;
  }

  public void setRank(int rank) {
    this.rank = rank;
  }

  /**
   * Returns the first edge unless it is e, and otherwise the second, so this call needs at least
   * two edges.
   */
  public Edge getOtherEdge(Edge e) {
    return edgeArray[0] != e ? edgeArray[0] : edgeArray[1];
  }
}
