package y.layout.organic.substructure;

import graph.algo.NodeSequencer;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.circular.SingleCycleLayouter;

/**
 * A subcomponent layouter that arranges the nodes of a graph on a circle using a {@link SingleCycleLayouter}.
 */
class CircleSubstructure extends SubgraphLayouter {

  private final SingleCycleLayouter circularLayouter = new SingleCycleLayouter();
  private double radius;
  private Node centerNode;

  CircleSubstructure() {
    circularLayouter.setComponentLayouterEnabled(false);
    circularLayouter.setAutomaticRadius(true);
  }

  /**
   * Gets the distance used as minimal node distance and added to the minimal circle radius.
   *
   * @return The radius.
   */
  public double getRadius() {
    return radius;
  }

  /**
   * Sets the radius.
   *
   * @param radius   The radius.
   */
  public void setRadius(final double radius) {
    this.radius = radius;
  }

  /**
   * Gets the node that should be used as the center of the circle.
   *
   * @return The node being placed as center of the circle.
   */
  public Node getCenterNode() {
    return centerNode;
  }

  /**
   * Sets the node to be used as the center of the circle.
   *
   * @param circleCenter The node that will be the center point of the circle.
   */
  public void setCenterNode(final Node circleCenter) {
    centerNode = circleCenter;
  }

  private static double getNodeRadius(final LayoutGraph g, final Node e) {
    return SubstructureUtils.getNodeDiameter(g, e) * 0.5;
  }

  /**
   * Arranges the nodes of the passed {@link y.layout.LayoutGraph LayoutGraph} on a circle using the {@link SingleCycleLayouter SingleCycleLayouter}.
   * <p>
   * If a center node is set, its copy is placed at the origin and hidden during the layout; the minimal radius of the
   * circle is then derived from the largest remaining node, the center node and the radius.
   * </p>
   *
   * @param layeredGraph The graph to be arranged on a circle.
   */
  protected void doSubcomponentLayoutOnCopy(LayoutGraph layeredGraph) {
    // The center node is looked up by its copy, since the layout runs on a copied graph.
    Node copyOfCenterNode = centerNode == null ? null : getCopy(centerNode);

    // if we have a center node set, we hide it and let the circular layouter arrange the remaining nodes
    if (copyOfCenterNode != null) {
      // calculate the radius depending on the center node and the largest node in this graph
      layeredGraph.setCenter(copyOfCenterNode, 0, 0);
      // Hiding the center keeps it off the circle; it stays at the origin set just before.
      layeredGraph.hide(copyOfCenterNode);
      double maxRadius = 0;
      for (NodeCursor nc = layeredGraph.nodes(); nc.ok(); nc.next())
        maxRadius = Math.max(maxRadius, getNodeRadius(layeredGraph, nc.node()));
      // Minimal radius = largest leaf radius + center radius + distance; for example leaves of
      // diameter 30, a center of diameter 40 and distance 10 give 15 + 20 + 10 = 45.
      circularLayouter.setMinimalRadius(maxRadius + getNodeRadius(layeredGraph, copyOfCenterNode) + radius);
    }

    if (getNodeComparator() != null) {
      // keep the current node order on the circle
      final NodeList nodes = new NodeList(layeredGraph.nodes());
      circularLayouter.setNodeSequencer(new NodeSequencer() {
        public NodeCursor nodes(final Graph graph) {
          return nodes.nodes();
        }
      });
    }

    // The distance is truncated to an int, so 10.7 becomes 10.
    circularLayouter.setMinimalNodeDistance((int) radius);

    circularLayouter.doLayout(layeredGraph);

    // Unhide before resetting paths so the center node's edges are reset as well.
    if (copyOfCenterNode != null)
      layeredGraph.unhide(copyOfCenterNode);

    LayoutTool.resetPaths(layeredGraph);
  }
}
