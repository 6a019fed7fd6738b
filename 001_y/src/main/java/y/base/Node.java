package y.base;

import java.util.Comparator;

/** A node of a {@link Graph}; it keeps its out-edges and in-edges in two lists. */
public class Node
{
  Graph graph;
  int index;
  ListCell cell;
  final YList outList = new YList();
  final YList inList = new YList();

  Node() {
  }

  /** The graph that holds the node, null while it is hidden or removed. */
  public Graph getGraph() {
    return this.graph;
  }

  public int index() {
    return this.index;
  }

  public int degree() {
    // A self-loop is in both lists, so it counts twice.
    return this.outList.size() + this.inList.size();
  }

  public int inDegree() {
    return this.inList.size();
  }

  public int outDegree() {
    return this.outList.size();
  }

  public Edge firstOutEdge() {
    return (Edge) this.outList.first();
  }

  public Edge lastOutEdge() {
    return (Edge) this.outList.last();
  }

  public Edge firstInEdge() {
    return (Edge) this.inList.first();
  }

  public Edge firstEdge() {
    Edge e = this.firstOutEdge();
    return e != null ? e : this.firstInEdge();
  }

  /** The out-edges, then the in-edges; a self-loop comes twice. */
  public EdgeCursor edges() {
    // With both lists empty, the cursor starts with ok() false.
    return new YList.ListCursor(this.outList, this.inList, null, null);
  }

  public EdgeCursor outEdges() {
    return new YList.ListCursor(this.outList, null, null, null);
  }

  /** The out-edges, starting at the given one. */
  public EdgeCursor outEdges(Edge start) {
    // The start edge must be an out-edge of this node; the cursor ends at the last out-edge.
    return new YList.ListCursor(this.outList, null, null, start.outCell);
  }

  public EdgeCursor inEdges() {
    return new YList.ListCursor(this.inList, null, null, null);
  }

  public NodeCursor neighbors() {
    // Yields the other end of each edge, so a node joined by several edges appears several times
    // and a self-loop yields this node twice.
    return new YList.ListCursor(this.outList, this.inList, this, null);
  }

  public NodeCursor successors() {
    return new YList.ListCursor(this.outList, null, this, null);
  }

  public NodeCursor predecessors() {
    return new YList.ListCursor(this.inList, null, this, null);
  }

  /** An out-edge to the given node, or null. */
  public Edge getEdgeTo(Node target) {
    // Linear in the out-degree; with parallel edges, the first one in list order wins.
    for (ListCell c = this.outList.firstCell(); c != null; c = c.next) {
      if (((Edge) c.info).target == target) return (Edge) c.info;
    }
    return null;
  }

  /** An in-edge from the given node, or null. */
  public Edge getEdgeFrom(Node source) {
    for (ListCell c = this.inList.firstCell(); c != null; c = c.next) {
      if (((Edge) c.info).source == source) return (Edge) c.info;
    }
    return null;
  }

  /** An edge between this node and the given one in either direction, or null. */
  public Edge getEdge(Node other) {
    Edge e = this.getEdgeTo(other);
    return e != null ? e : this.getEdgeFrom(other);
  }

  public void sortOutEdges(Comparator c) {
    // Sorting relinks the cells; each edge keeps its final outCell, so its own links stay valid.
    this.outList.sort(c);
  }

  public void sortInEdges(Comparator c) {
    this.inList.sort(c);
  }

  public String toString() {
    return "node " + this.index;
  }
}
