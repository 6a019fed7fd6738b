package layout.hierarchic.incremental;

import y.base.EdgeList;
import y.base.Graph;
import y.base.NodeList;

/**
 * The nodes and edges a graph holds at one moment.
 */
class GraphStateCapture {
  final NodeList nodes;
  final EdgeList edges;

  private GraphStateCapture(Graph graph) {
    this.nodes = new NodeList(graph.nodes());
    this.edges = new EdgeList(graph.edges());
  }

  static GraphStateCapture capture(Graph graph) {
    return new GraphStateCapture(graph);
  }
}
