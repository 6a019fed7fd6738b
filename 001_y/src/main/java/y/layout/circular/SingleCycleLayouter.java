package y.layout.circular;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Comparator;

import graph.algo.NodeSequencer;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.geom.YPoint;
import y.layout.LayoutTool;

/**
 * Places all nodes on one circle about the origin, in the order of its node sequencer (graph order
 * without one). With automatic radius the circle is just large enough that neighbouring nodes keep
 * the minimal node distance, and never smaller than the minimal radius. In from-sketch mode without
 * a sequencer the nodes keep the order of their angles about the centre of the drawing. Subclasses
 * place the ring themselves by overriding placeWithAutomaticRadius and placeWithFixedRadius.
 */
public class SingleCycleLayouter extends CanonicMultiStageLayouter {

  /** Obfuscator predicate; always false. */
  public static boolean z;

  private NodeSequencer nodeSequencer;
  private boolean automaticRadius = true;
  private double fixedRadius = 200;
  private double minimalRadius = 5;
  private int minimalNodeDistance = 30;
  private boolean fromSketchMode;
  private double initialAngle;
  private LayoutGraph graph;
  private NodeList sequence = new NodeList();

  /**
   * Orders the nodes by their angle about a centre.
   */
  static class AngleSequencer implements NodeSequencer {
    private YPoint center;

    AngleSequencer(YPoint center) {
      this.center = center;
    }

    YPoint getCenter() {
      return center;
    }

    void setCenter(YPoint center) {
      this.center = center;
    }

    /**
     * The graph must be a LayoutGraph, or the cast throws. The centre is read at sort time.
     * Arrays.sort is stable, so equal angles keep graph order.
     */
    public NodeCursor nodes(Graph graph) {
      final LayoutGraph g = (LayoutGraph) graph;
      Node[] nodes = g.getNodeArray();
      Arrays.sort(nodes, new Comparator() {
        public int compare(Object o1, Object o2) {
          return Double.compare(angle((Node) o1), angle((Node) o2));
        }

        private double angle(Node v) {
          return Math.atan2(g.getCenterY(v) - center.y, g.getCenterX(v) - center.x);
        }
      });
      return new NodeList(Arrays.asList(nodes)).nodes();
    }
  }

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

  public boolean isFromSketchModeEnabled() {
    return fromSketchMode;
  }

  /**
   * The angle where the arc of the first node begins.
   */
  public void setInitialAngle(double initialAngle) {
    this.initialAngle = initialAngle;
  }

  /** The graph being laid out. */
  LayoutGraph getGraph() {
    return graph;
  }

  /** The node sequence of the ring. */
  NodeList getSequence() {
    return sequence;
  }

  void setSequence(NodeList sequence) {
    this.sequence = sequence;
  }

  /** The circumference all nodes of the graph would need on the ring. */
  double getRequiredCircumference() {
    // Example: two 30x40 nodes (diameter 50) with distance 30 give 2 * (50 + 30) = 160.
    double circumference = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      circumference += diameter(nc.node()) + minimalNodeDistance;
    }
    return circumference;
  }

  /** The largest node diameter. */
  double getMaxNodeDiameter() {
    double max = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      max = Math.max(max, diameter(nc.node()));
    }
    return max;
  }

  /**
   * The diagonal of the node box, so the box fits within a circle of this diameter.
   */
  private double diameter(Node v) {
    return Math.sqrt(graph.getWidth(v) * graph.getWidth(v) + graph.getHeight(v) * graph.getHeight(v));
  }

  protected boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  protected void doLayoutCore(LayoutGraph graph) {
    // Kept after the run; the helpers and subclasses reach it through getGraph.
    this.graph = graph;
    NodeSequencer sequencer = nodeSequencer;
    // An explicit sequencer takes precedence over from-sketch mode.
    if (sequencer == null && fromSketchMode) {
      Rectangle2D box = LayoutTool.getBoundingBox(graph, graph.nodes());
      sequencer = new AngleSequencer(new YPoint(box.getCenterX(), box.getCenterY()));
    }
    // Copied into a list so the place methods can walk the order more than once.
    NodeList order = new NodeList(sequencer == null ? graph.nodes() : sequencer.nodes(graph));
    // An empty graph is left untouched, edge paths included.
    if (order.isEmpty()) {
      return;
    }
    if (automaticRadius) {
      placeWithAutomaticRadius(order.nodes(), minimalRadius);
    } else {
      // A candidate of 0 leaves the fixed radius as it is, but a negative fixed radius becomes 0.
      placeWithFixedRadius(order.nodes(), 0);
    }
    // Paths are reset after placing, so edges run straight between the new centres.
    LayoutTool.resetPaths(graph);
  }

  /**
   * Places the nodes on a circle just large enough for them, at least of the candidate radius;
   * returns the radius.
   */
  double placeWithAutomaticRadius(NodeCursor nodes, double radiusCandidate) {
    NodeList order = new NodeList(nodes);
    double circumference = 0;
    for (NodeCursor nc = order.nodes(); nc.ok(); nc.next()) {
      circumference += diameter(nc.node()) + minimalNodeDistance;
    }
    // A single node sits at the origin unless the candidate is larger. Example: 12 nodes of
    // diameter 50 with distance 30 give 960, so the radius is about 152.8.
    double radius = Math.max(radiusCandidate, order.size() == 1 ? 0 : circumference / (2 * Math.PI));
    place(order, circumference, radius);
    return radius;
  }

  /**
   * Places the nodes on the circle of the fixed radius (or of the candidate, if larger).
   */
  void placeWithFixedRadius(NodeCursor nodes, double radiusCandidate) {
    NodeList order = new NodeList(nodes);
    double circumference = 0;
    for (NodeCursor nc = order.nodes(); nc.ok(); nc.next()) {
      circumference += diameter(nc.node()) + minimalNodeDistance;
    }
    // The angles still follow the required circumference, so on a smaller or larger circle the
    // gaps shrink or grow in proportion.
    place(order, circumference, Math.max(fixedRadius, radiusCandidate));
  }

  private void place(NodeList order, double circumference, double radius) {
    // each node gets an arc in proportion to its diameter plus the distance
    double angle = initialAngle;
    for (NodeCursor nc = order.nodes(); nc.ok(); nc.next()) {
      // The shares sum to 2pi because the circumference is the sum of the same terms. Example: (50
      // + 30) / 960 * 2pi = pi/6.
      double share = (diameter(nc.node()) + minimalNodeDistance) / circumference * 2 * Math.PI;
      // Half of the arc goes before the node and half after, so its centre sits mid-arc.
      angle += share * 0.5;
      // Centred on the origin, not on the former drawing.
      graph.setCenter(nc.node(), radius * Math.cos(angle), radius * Math.sin(angle));
      angle += share * 0.5;
    }
  }
}
