package y.layout.organic.substructure;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.LayoutGraph;
import y.layout.organic.SmartOrganicLayouter;

/**
 * Sizes used to place the nodes of a substructure on a circle.
 */
class SubstructureMetrics {

  private SubstructureMetrics() {}

  /** The diagonal of the node's box. */
  static double getNodeDiameter(LayoutGraph graph, Node node) {
    double w = graph.getWidth(node);
    double h = graph.getHeight(node);
    // Example: a 30 by 40 box has a diagonal of 50.
    return Math.sqrt(w * w + h * h);
  }

  static double getMinimalRadius(SmartOrganicLayouter layouter) {
    return layouter.getPreferredEdgeLength();
  }

  /**
   * The radius of a circle whose circumference holds the nodes with the minimal node distance
   * between them; with skipHub the node of highest degree (the hub) is left out.
   */
  static double getRadius(SmartOrganicLayouter layouter, LayoutGraph graph, NodeList nodes, boolean skipHub) {
    Node hub = null;
    if (skipHub) {
      for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
        // With >, the first node of highest degree wins a tie.
        if (hub == null || nc.node().degree() > hub.degree()) {
          hub = nc.node();
        }
      }
    }
    double circumference = 0;
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      if (nc.node() != hub) {
        // Each node takes its diagonal plus the minimal node distance of arc. Four nodes of
        // diagonal 50 at distance 10 give 240 / 2π ≈ 38.2. An empty list gives 0.
        circumference += getNodeDiameter(graph, nc.node()) + layouter.getMinimalNodeDistance();
      }
    }
    return circumference / (2 * Math.PI);
  }
}
