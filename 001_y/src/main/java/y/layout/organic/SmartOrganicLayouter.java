/*
 * Lays out the graph in two passes over the nodes that remain once the substructure filters have
 * run. The spring pass works on local copies of the centres and writes them back. The overlap pass
 * then reads and moves the graph's own centres. The filter manager is built from this layouter's
 * settings, called again around the overlap pass, and restores the graph last. The settings fields
 * are read only while a layout runs, so changing them between runs affects the next run only.
 */
package y.layout.organic;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeMap;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.organic.substructure.FilterManager;
import y.util.Maps;

/**
 * Force-directed layout: edges pull their end nodes to the preferred edge length (plus the node
 * radii), all node pairs push each other apart, and a last pass moves overlapping nodes apart to the
 * minimal node distance. Before that, the substructure filters (cycles, stars, chains, parallel
 * nodes; each on when its style is not 0) replace each substructure found by one proxy node, and
 * lay it out again around the proxy afterwards. Nodes that NODE_SUBSET_DATA gives as false stay
 * where they are. Compactness 0.5 keeps the plain repulsion (0 doubles it, 1 turns it off); the
 * quality-time ratio 0.5 gives the plain number of rounds; without node size awareness the springs
 * ignore the node radii; only a non-deterministic layout parts nodes on one place at random.
 */
public class SmartOrganicLayouter extends CanonicMultiStageLayouter {

  /**
   * Read with getBool for each node; with no provider registered under this key, every node is
   * movable.
   */
  public static final Object NODE_SUBSET_DATA = "SmartOrganicLayouter.NODE_SUBSET_DATA";
  public static final Object EDGE_DIRECTEDNESS_DPKEY = "SmartOrganicLayouter.EDGE_DIRECTEDNESS_DPKEY";
  public static final Object FIXED_GROUP_DESCENDANT_DPKEY = "SmartOrganicLayouter.FIXED_GROUP_DESCENDANT_DPKEY";
  /**
   * Per-edge doubles; a missing provider or a value of 0 or less falls back to the preferred edge
   * length.
   */
  public static final Object PREFERRED_EDGE_LENGTH_DATA = "SmartOrganicLayouter.PREFERRED_EDGE_LENGTH_DATA";

  /**
   * Base round count, scaled by 2 * qualityTimeRatio in spring: a ratio of 0.5 gives 300 rounds, 1
   * gives 600, and 0 still gives 1 round.
   */
  private static final int ITERATIONS = 300;

  private double preferredEdgeLength = 40;
  private double minimalNodeDistance = 10;
  private byte cycleSubstructureStyle;
  private byte starSubstructureStyle;
  private byte chainSubstructureStyle;
  private byte parallelSubstructureStyle;
  private int cycleSubstructureSize = 4;
  private int starSubstructureSize = 4;
  private int chainSubstructureSize = 3;
  private int parallelSubstructureSize = 3;
  private boolean starSubstructureTypeSeparationEnabled = true;
  private boolean parallelSubstructureTypeSeparationEnabled = true;
  /**
   * Scales the repulsion by 2 * (1 - compactness).
   */
  private double compactness = 0.5;
  private boolean deterministic = true;
  private boolean nodeSizeAware = true;
  private double qualityTimeRatio = 0.5;

  public void setCompactness(double compactness) {
    this.compactness = compactness;
  }

  public void setDeterministic(boolean deterministic) {
    this.deterministic = deterministic;
  }

  public void setNodeSizeAware(boolean nodeSizeAware) {
    this.nodeSizeAware = nodeSizeAware;
  }

  public void setQualityTimeRatio(double qualityTimeRatio) {
    this.qualityTimeRatio = qualityTimeRatio;
  }

  public double getPreferredEdgeLength() {
    return preferredEdgeLength;
  }

  public void setPreferredEdgeLength(double preferredEdgeLength) {
    this.preferredEdgeLength = preferredEdgeLength;
  }

  public double getMinimalNodeDistance() {
    return minimalNodeDistance;
  }

  public void setMinimalNodeDistance(double minimalNodeDistance) {
    this.minimalNodeDistance = minimalNodeDistance;
  }

  public byte getCycleSubstructureStyle() {
    return cycleSubstructureStyle;
  }

  public void setCycleSubstructureStyle(byte style) {
    this.cycleSubstructureStyle = style;
  }

  public byte getStarSubstructureStyle() {
    return starSubstructureStyle;
  }

  public void setStarSubstructureStyle(byte style) {
    this.starSubstructureStyle = style;
  }

  public byte getChainSubstructureStyle() {
    return chainSubstructureStyle;
  }

  public void setChainSubstructureStyle(byte style) {
    this.chainSubstructureStyle = style;
  }

  public byte getParallelSubstructureStyle() {
    return parallelSubstructureStyle;
  }

  public void setParallelSubstructureStyle(byte style) {
    this.parallelSubstructureStyle = style;
  }

  public int getCycleSubstructureSize() {
    return cycleSubstructureSize;
  }

  public int getStarSubstructureSize() {
    return starSubstructureSize;
  }

  public void setStarSubstructureSize(int size) {
    this.starSubstructureSize = size;
  }

  public int getChainSubstructureSize() {
    return chainSubstructureSize;
  }

  public int getParallelSubstructureSize() {
    return parallelSubstructureSize;
  }

  public boolean isStarSubstructureTypeSeparationEnabled() {
    return starSubstructureTypeSeparationEnabled;
  }

  public boolean isParallelSubstructureTypeSeparationEnabled() {
    return parallelSubstructureTypeSeparationEnabled;
  }

  protected boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  protected void doLayoutCore(LayoutGraph graph) {
    FilterManager filters = new FilterManager(this);
    // The filters run before the node array is taken, so the array and the movable flags cover the
    // graph as the filters leave it.
    filters.applyAll(graph);
    Node[] nodes = graph.getNodeArray();
    // Parallel to nodes by index; spring and removeOverlaps both rely on that pairing.
    boolean[] movable = new boolean[nodes.length];
    DataProvider subset = graph.getDataProvider(NODE_SUBSET_DATA);
    for (int i = 0; i < nodes.length; i++) {
      movable[i] = subset == null || subset.getBool(nodes[i]);
    }
    // The spring pass writes its centres to the graph before returning, which removeOverlaps needs
    // because it reads the graph directly.
    spring(graph, nodes, movable);
    filters.updateAllBeforeOverlapRemoval();
    removeOverlaps(graph, nodes, movable);
    filters.updateAllAfterOverlapRemoval();
    filters.restoreAll(graph);
  }

  private static double radius(LayoutGraph graph, Node v) {
    // Half the box diagonal, i.e. the radius of the circle around the box; a 30 by 40 box gives
    // 25.
    return 0.5 * Math.sqrt(graph.getWidth(v) * graph.getWidth(v) + graph.getHeight(v) * graph.getHeight(v));
  }

  private void spring(LayoutGraph graph, Node[] nodes, boolean[] movable) {
    int n = nodes.length;
    double[] x = new double[n];
    double[] y = new double[n];
    double[] r = new double[n];
    for (int i = 0; i < n; i++) {
      x[i] = graph.getCenterX(nodes[i]);
      y[i] = graph.getCenterY(nodes[i]);
      // Without node size awareness every radius is 0, so gaps and spring lengths measure centre
      // to centre.
      r[i] = nodeSizeAware ? radius(graph, nodes[i]) : 0;
    }
    // Maps each node to its index in nodes so edge ends can find their coordinates in the local
    // arrays.
    NodeMap position = Maps.createHashedNodeMap();
    for (int i = 0; i < n; i++) {
      position.setInt(nodes[i], i);
    }
    DataProvider lengths = graph.getDataProvider(PREFERRED_EDGE_LENGTH_DATA);
    double k = preferredEdgeLength;
    int iterations = Math.max(1, (int) (ITERATIONS * 2 * qualityTimeRatio));
    for (int it = 0; it < iterations; it++) {
      // Falls linearly from k in the first round to k / iterations in the last and caps each
      // node's step.
      double temperature = k * (1.0 - (double) it / iterations);
      // Fresh sums each round; all forces use the positions from the start of the round, and the
      // moves are applied only afterwards.
      double[] dx = new double[n];
      double[] dy = new double[n];
      for (int i = 0; i < n; i++) {
        for (int j = i + 1; j < n; j++) {
          double vx = x[i] - x[j];
          double vy = y[i] - y[j];
          double d = Math.sqrt(vx * vx + vy * vy);
          if (d < 1e-6) {
            // coincident nodes part along a direction fixed by their indices
            double angle = deterministic ? i + 2 * j : Math.random() * 2 * Math.PI;
            vx = Math.cos(angle);
            vy = Math.sin(angle);
            d = 1;
          }
          // The gap between the two disks is floored at 1, so touching or overlapping disks push
          // with bounded force and never divide by zero.
          double gap = Math.max(1, d - r[i] - r[j]);
          // Dividing by d makes (vx, vy) * force a vector of magnitude 2(1 - c)k^2 / (4 gap); with
          // k = 40, c = 0.5, no radii and d = 100, that is 4.
          double force = 2 * (1 - compactness) * k * k / (4 * gap) / d;
          dx[i] += vx * force;
          dy[i] += vy * force;
          dx[j] -= vx * force;
          dy[j] -= vy * force;
        }
      }
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        int s = position.getInt(e.source());
        int t = position.getInt(e.target());
        // Self-loops pull nothing.
        if (s == t) {
          continue;
        }
        double length = lengths != null && lengths.getDouble(e) > 0 ? lengths.getDouble(e) : k;
        // The spring rests when the disks are the preferred length apart, not the centres.
        length += r[s] + r[t];
        double vx = x[t] - x[s];
        double vy = y[t] - y[s];
        // Floored so that coincident ends do not divide by zero.
        double d = Math.max(1e-6, Math.sqrt(vx * vx + vy * vy));
        // Magnitude (d - length)^2 / length, signed so the ends attract when too far and repel
        // when too close; with length 40 and d 60 it pulls by 10.
        double force = (d - length) * (d - length) / length * Math.signum(d - length) / d;
        dx[s] += vx * force;
        dy[s] += vy * force;
        dx[t] -= vx * force;
        dy[t] -= vy * force;
      }
      for (int i = 0; i < n; i++) {
        double d = Math.sqrt(dx[i] * dx[i] + dy[i] * dy[i]);
        // Fixed nodes still exert forces on the others but never move; a zero sum is skipped to
        // avoid dividing 0 by 0.
        if (movable[i] && d > 0) {
          // The node moves along its force, by the full force or by the temperature, whichever is
          // smaller.
          double step = Math.min(d, temperature);
          x[i] += dx[i] / d * step;
          y[i] += dy[i] / d * step;
        }
      }
    }
    for (int i = 0; i < n; i++) {
      graph.setCenter(nodes[i], x[i], y[i]);
    }
  }

  /** Pushes apart node pairs whose boxes, grown by the minimal node distance, overlap. */
  private void removeOverlaps(LayoutGraph graph, Node[] nodes, boolean[] movable) {
    // The margin grows both overlaps, so a pair counts as overlapping until its boxes are at least
    // the minimal node distance apart.
    double margin = minimalNodeDistance;
    for (int pass = 0; pass < 50; pass++) {
      boolean moved = false;
      for (int i = 0; i < nodes.length; i++) {
        for (int j = i + 1; j < nodes.length; j++) {
          Node u = nodes[i];
          Node v = nodes[j];
          // Positive when the boxes plus margin overlap on x; for widths 30 and 30 and centres 35
          // apart with margin 10, this is 5.
          double ox = (graph.getWidth(u) + graph.getWidth(v)) * 0.5 + margin
              - Math.abs(graph.getCenterX(u) - graph.getCenterX(v));
          double oy = (graph.getHeight(u) + graph.getHeight(v)) * 0.5 + margin
              - Math.abs(graph.getCenterY(u) - graph.getCenterY(v));
          // A pair needs overlap on both axes, and at least one of its nodes must be movable.
          if (ox <= 0 || oy <= 0 || !movable[i] && !movable[j]) {
            continue;
          }
          moved = true;
          // move along the axis of the smaller overlap, shared between the movable ones
          boolean alongX = ox < oy;
          double sign = alongX ? Math.signum(graph.getCenterX(v) - graph.getCenterX(u))
              : Math.signum(graph.getCenterY(v) - graph.getCenterY(u));
          // Nodes whose centres coincide on the chosen axis always push v towards the positive
          // side, so the result stays deterministic.
          sign = sign == 0 ? 1 : sign;
          // A lone movable node moves the full overlap; otherwise each node takes half. In the
          // example the nodes move 2.5 each, ending 40 apart.
          double amount = (alongX ? ox : oy) * (movable[i] && movable[j] ? 0.5 : 1);
          if (movable[i]) {
            graph.moveBy(u, alongX ? -sign * amount : 0, alongX ? 0 : -sign * amount);
          }
          if (movable[j]) {
            graph.moveBy(v, alongX ? sign * amount : 0, alongX ? 0 : sign * amount);
          }
        }
      }
      // Stops on the first pass with no moves; at most 50 passes run, so some overlaps may remain.
      if (!moved) {
        break;
      }
    }
  }
}
