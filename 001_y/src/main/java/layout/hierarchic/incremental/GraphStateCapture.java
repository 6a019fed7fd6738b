package layout.hierarchic.incremental;

import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeList;

/**
 * The nodes and edges a graph holds at one moment; a capture with a port offset is active: the
 * captured nodes (state 1) keep their ports that offset from the ends of their sides.
 */
class GraphStateCapture {
  final NodeList nodes;
  final EdgeList edges;
  private final double offset;
  private final boolean active;

  /**
   * Node and edge lists are copied at construction, so later changes to the graph leave them as
   * they were.
   */
  private GraphStateCapture(Graph graph, double offset, boolean active) {
    this.nodes = new NodeList(graph.nodes());
    this.edges = new EdgeList(graph.edges());
    this.offset = offset;
    this.active = active;
  }

  static GraphStateCapture capture(Graph graph) {
    // A plain capture has offset 0 and is not active.
    return new GraphStateCapture(graph, 0, false);
  }

  boolean isActive() {
    return active;
  }

  /** 1 for a node the graph held at the capture and still holds, 0 for others. */
  int getState(Node node, Graph graph) {
    // Gives 0 for a node removed since the capture and for one added after it.
    return graph.contains(node) && nodes.contains(node) ? 1 : 0;
  }

  double getOffset() {
    return offset;
  }
}
