/*
 * Wraps YList for edges: the constructors fill it from one edge, a cursor or a collection, and the
 * accessors cast what YList returns to Edge.
 */
package y.base;

import java.util.Collection;

/** A {@link YList} of edges. */
public class EdgeList extends YList
{
  public EdgeList() {
  }

  public EdgeList(Edge edge) {
    this.addLast(edge);
  }

  public EdgeList(EdgeCursor cursor) {
    super(cursor);
  }

  public EdgeList(Collection c) {
    super(c);
  }

  public EdgeCursor edges() {
    return (EdgeCursor) this.cursor();
  }

  public Edge firstEdge() {
    return (Edge) this.first();
  }

  public Edge lastEdge() {
    return (Edge) this.last();
  }

  public Edge popEdge() {
    return (Edge) this.pop();
  }

  /**
   * Passes an Edge array of the exact size, so the result has the runtime type Edge[] and the cast
   * succeeds.
   */
  public Edge[] toEdgeArray() {
    return (Edge[]) this.toArray(new Edge[this.size()]);
  }
}
