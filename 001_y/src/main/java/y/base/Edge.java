/*
 * A directed edge sits in three lists through its own ListCells: cell in the graph's edge list,
 * outCell in the source's out-list and inCell in the target's in-list. Graph sets graph, index and
 * cell and links or unlinks the other two cells. The neighbour getters read those links and return
 * null at either end of a list.
 */
package y.base;

/** A directed edge of a {@link Graph}. */
public class Edge
{
  Graph graph;
  int index;
  Node source;
  Node target;
  ListCell cell;
  /**
   * These two cells belong to the edge for its whole life; changeEdge and reInsertEdge link the
   * same cells again, so the edge goes back to its former place.
   */
  final ListCell outCell = new ListCell(this);
  final ListCell inCell = new ListCell(this);

  Edge(Node source, Node target) {
    this.source = source;
    this.target = target;
  }

  /** The graph that holds the edge, null while it is hidden or removed. */
  public Graph getGraph() {
    return this.graph;
  }

  public int index() {
    return this.index;
  }

  public Node source() {
    return this.source;
  }

  public Node target() {
    return this.target;
  }

  /**
   * Returns the source for any node other than the source, and returns the node itself for a self
   * loop.
   */
  public Node opposite(Node v) {
    return v == this.source ? this.target : this.source;
  }

  public boolean isSelfLoop() {
    return this.source == this.target;
  }

  public Edge nextOutEdge() {
    return this.outCell.next == null ? null : (Edge) this.outCell.next.info;
  }

  public Edge prevOutEdge() {
    return this.outCell.prev == null ? null : (Edge) this.outCell.prev.info;
  }

  public Edge nextInEdge() {
    return this.inCell.next == null ? null : (Edge) this.inCell.next.info;
  }

  public Edge prevInEdge() {
    return this.inCell.prev == null ? null : (Edge) this.inCell.prev.info;
  }

  public String toString() {
    return "edge " + this.index + " (" + this.source.index + "->" + this.target.index + ")";
  }
}
