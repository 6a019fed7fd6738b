package y.layout.organic.substructure;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.LayoutGraph;
import y.layout.organic.SmartOrganicLayouter;

/**
 * Creates a star layout.
 */
class StarSubstructure extends Substructure2 {
  private final double radius;

  /**
   * Creates a new instance.
   * @param nodesInStar the nodes for the new star.
   * @param graph the graph that houses the nodes
   */
  StarSubstructure(NodeList nodesInStar, LayoutGraph graph, SmartOrganicLayouter organicLayouter) {
    super(nodesInStar, graph);
    // The radius never goes below the layouter's minimal radius.
    this.radius = Math.max(SubstructureMetrics.getMinimalRadius(organicLayouter), SubstructureMetrics.getRadius(organicLayouter, graph, nodesInStar, true));
    this.starStyle = organicLayouter.getStarSubstructureStyle() == 9;
  }

  /**
   * Takes the first node with more than one edge, in list order; if every node has degree 1 or
   * less, the result is null.
   */
  private Node findHub() {
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      if (node.degree() > 1) {
        return node;
      }
    }
    return null;
  }

  SubgraphLayouter createLayout() {
    CircleSubstructure other = new CircleSubstructure();
    other.setRadius(radius);
    other.setNodeComparator(SubgraphLayouter.createComparator(this));
    // A null hub is passed on unchanged when no node has degree above 1.
    other.setCenterNode(findHub());
    return other;
  }
}
