package y.layout.circular;

import graph.algo.NodeSequencer;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;

/**
 * Places all nodes on one circle about the origin, in the order of its node sequencer (graph order
 * without one). With automatic radius the circle is just large enough that neighbouring nodes keep
 * the minimal node distance, and never smaller than the minimal radius.
 */
public class SingleCycleLayouter extends CanonicMultiStageLayouter {

  /** Obfuscator predicate; always false. */
  public static boolean z;

  private NodeSequencer nodeSequencer;
  private boolean automaticRadius = true;
  private double fixedRadius = 200;
  private double minimalRadius = 5;
  private int minimalNodeDistance = 30;

  public NodeSequencer getNodeSequencer() {
    return nodeSequencer;
  }

  public void setNodeSequencer(NodeSequencer nodeSequencer) {
    this.nodeSequencer = nodeSequencer;
  }

  public boolean getAutomaticRadius() {
    return automaticRadius;
  }

  public void setAutomaticRadius(boolean automaticRadius) {
    this.automaticRadius = automaticRadius;
  }

  public double getFixedRadius() {
    return fixedRadius;
  }

  public void setFixedRadius(double fixedRadius) {
    this.fixedRadius = fixedRadius;
  }

  public void setMinimalRadius(double minimalRadius) {
    this.minimalRadius = minimalRadius;
  }

  public int getMinimalNodeDistance() {
    return minimalNodeDistance;
  }

  public void setMinimalNodeDistance(int minimalNodeDistance) {
    this.minimalNodeDistance = minimalNodeDistance;
  }

  protected boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  protected void doLayoutCore(LayoutGraph graph) {
    NodeList order = new NodeList(nodeSequencer == null ? graph.nodes() : nodeSequencer.nodes(graph));
    int n = order.size();
    if (n == 0) {
      return;
    }
    double[] diameters = new double[n];
    double circumference = 0;
    int i = 0;
    for (NodeCursor nc = order.nodes(); nc.ok(); nc.next(), i++) {
      Node v = nc.node();
      diameters[i] = Math.sqrt(graph.getWidth(v) * graph.getWidth(v) + graph.getHeight(v) * graph.getHeight(v));
      circumference += diameters[i] + minimalNodeDistance;
    }
    double radius = automaticRadius ? Math.max(minimalRadius, n == 1 ? 0 : circumference / (2 * Math.PI)) : fixedRadius;
    // each node gets an arc in proportion to its diameter plus the distance
    double angle = 0;
    i = 0;
    for (NodeCursor nc = order.nodes(); nc.ok(); nc.next(), i++) {
      double share = (diameters[i] + minimalNodeDistance) / circumference * 2 * Math.PI;
      angle += share * 0.5;
      graph.setCenter(nc.node(), radius * Math.cos(angle), radius * Math.sin(angle));
      angle += share * 0.5;
    }
    LayoutTool.resetPaths(graph);
  }
}
