/*
 * Lays out a series-parallel graph top to bottom. doLayout wraps the core step in a label
 * placement stage, and, with general graph handling, in a series-parallel stage as well; all of
 * them share one EdgeSelectionSink for per-node and per-edge options. The core step splits and
 * hides group nodes, sorts out-edges and builds the decomposition tree. Placement then runs three
 * passes in fixed order: measure stores each part's size in the sink bottom-up, place reads those
 * sizes to set node locations top-down and records edge channels, and route reads the channels to
 * build bends.
 */
package y.layout.seriesparallel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.util.GraphHider;

/**
 * Lays out a series-parallel graph from top to bottom: its decomposition tree is laid out
 * recursively, parts in series below each other and parts in parallel side by side, each edge
 * running in the channel of its part, with orthogonal (or octilinear) bends where it forks at
 * its source and joins at its target. With general graph handling a graph that is not
 * series-parallel is laid out over a series-parallel subgraph, the other edges routed
 * afterwards; without it such a graph is refused.
 */
public class SeriesParallelLayouter implements Layouter {
  /** Node to the {@link PortAssignment} of its edges. */
  public static final Object PORT_ASSIGNMENT_DPKEY = "y.layout.seriesparallel.SeriesParallelLayouter.PORT_ASSIGNMENT_DPKEY";
  /** Node to the comparator ordering its out-edges from left to right. */
  public static final Object OUT_EDGE_COMPARATOR_DPKEY = "y.layout.seriesparallel.SeriesParallelLayouter.OUT_EDGE_COMPARATOR_DPKEY";
  /** Edge to its {@link EdgeLayoutDescriptor}. */
  public static final Object EDGE_LAYOUT_DESCRIPTOR_DPKEY = "y.layout.seriesparallel.SeriesParallelLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY";
  /** The selection under which the labels of the edges outside the series-parallel part are placed. */
  public static final Object NON_SERIES_PARALLEL_EDGE_LABELS_DPKEY = "y.layout.seriesparallel.SeriesParallelLayouter.NON_SERIES_PARALLEL_EDGE_LABELS_DPKEY";

  /** Orthogonal edges. */
  public static final byte ROUTING_STYLE_ORTHOGONAL = 0;
  /** Orthogonal edges with 45 degree corners. */
  public static final byte ROUTING_STYLE_OCTILINEAR = 1;

  /**
   * Off by default. doLayout then refuses any graph that isSeriesParallel rejects, including one
   * left with no edges once group nodes are hidden, since the decomposition returns false for zero
   * edges.
   */
  private boolean generalGraphHandling;
  private byte routingStyle = ROUTING_STYLE_ORTHOGONAL;
  private PortAssignment defaultPortAssignment = new DefaultPortAssignment();
  private Comparator defaultOutEdgeComparator;
  private EdgeLayoutDescriptor defaultEdgeLayoutDescriptor = new EdgeLayoutDescriptor();
  /**
   * Also the horizontal gap between parallel slots and between edgeless nodes, and the base of the
   * vertical gap between rows.
   */
  private double minimumNodeToNodeDistance = 30;
  private double minimumNodeToEdgeDistance = 15;
  /**
   * Sets the narrowest slot a part may take, and adds twice its value to the vertical gap for each
   * edge past the first at the busiest node.
   */
  private double minimumEdgeToEdgeDistance = 10;
  private double minimumPolylineSegmentLength = 30;
  private double minimumSlope = 0.25;
  private double preferredOctilinearSegmentLength = 10;
  /**
   * place offsets a short parallel part by (parallel height − part height) × this value; for
   * example (100 − 60) × 0.5 = 20 below the top.
   */
  private double verticalAlignment = 0.5;
  private boolean considerNodeLabels;
  private boolean integratedEdgeLabeling;

  public boolean canLayout(LayoutGraph graph) {
    return generalGraphHandling || isSeriesParallel(graph);
  }

  /**
   * Whether the graph, its group nodes left out, has one source, one sink and decomposes into
   * series and parallel parts.
   */
  public boolean isSeriesParallel(LayoutGraph graph) {
    // Hiding group nodes also hides their edges, so the test sees only the plain graph; unhideAll
    // restores them before returning. A null tree means the decomposition is only tested, not
    // built.
    GraphHider groupHider = new GraphHider(graph);
    groupHider.hide(GroupedSeriesParallelHelper.getGroupNodes(graph));
    boolean result = SeriesParallelDecomposition.decomposeInto(graph, null, null);
    groupHider.unhideAll();
    return result;
  }

  public void doLayout(LayoutGraph graph) {
    if (!canLayout(graph)) {
      throw new IllegalArgumentException("the graph is not series-parallel and general graph handling is off");
    }
    // Created before the try so that the finally block can always dispose it, even when a stage
    // throws.
    final EdgeSelectionSink sink = new EdgeSelectionSink(graph, this);
    try {
      // Adapter so that the stages can call layoutSeriesParallel as their core; it accepts every
      // graph because doLayout has already checked.
      Layouter core = new Layouter() {
        public boolean canLayout(LayoutGraph g) {
          return true;
        }

        public void doLayout(LayoutGraph g) {
          layoutSeriesParallel(g, sink);
        }
      };
      SeriesParallelStage stage = new SeriesParallelStage();
      stage.setCoreLayouter(core);
      stage.setSelectionSink(sink);
      EdgeLabelPlacementStage labeling = new EdgeLabelPlacementStage();
      labeling.setOptions(sink);
      // With general graph handling the stage sits between labeling and core; otherwise labeling
      // calls the core directly on the whole graph.
      labeling.setCoreLayouter(generalGraphHandling ? (Layouter) stage : core);
      labeling.doLayout(graph);
    } finally {
      sink.dispose();
    }
  }

  /**
   * Core step: lays out the graph, which at this point must be series-parallel apart from group
   * nodes, and restores the group structure afterwards.
   */
  private void layoutSeriesParallel(LayoutGraph graph, EdgeSelectionSink sink) {
    GroupedSeriesParallelHelper groups = sink.getEdgeRouter();
    NodeList groupNodes = GroupedSeriesParallelHelper.getGroupNodes(graph);
    if (!groupNodes.isEmpty()) {
      // each group becomes a part from an in node to an out node that its edges pass through
      groups.splitGroupNodes(graph, groups.getGrouping(), groupNodes);
      // Hidden so that the decomposition and placement see only the split parts and never the
      // group nodes themselves.
      groups.hideGroupNodes();
    }
    // Stays false if anything below throws; the finally block then skips applying the group layout
    // but still unhides and undoes the split, so the graph is restored either way.
    boolean done = false;
    try {
      if (graph.edgeCount() == 0) {
        // single nodes side by side
        double x = 0;
        // Nodes are placed in a row at y 0: widths 40 and 60 give x 0 and 70 with the default
        // distance of 30.
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
          graph.setLocation(nc.node(), x, 0);
          x += graph.getWidth(nc.node()) + minimumNodeToNodeDistance;
        }
      } else {
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
          // The sorted out-edge order is what sortedParts later ranks by, so the comparator fixes
          // the left-to-right order of parallel parts.
          Comparator c = sink.getOutEdgeComparator(nc.node());
          if (c != null) {
            nc.node().sortOutEdges(c);
          }
        }
        SeriesParallelGraph tree = new SeriesParallelGraph();
        // The helper is passed in so that the edges it hides stay out of the decomposition.
        if (!SeriesParallelDecomposition.decomposeInto(graph, tree, groups)) {
          throw new IllegalArgumentException("the graph is not series-parallel");
        }
        new Placement(graph, sink, tree).run();
      }
      done = true;
    } finally {
      // Undo runs only if groups were split, which matches the condition under which they were
      // split and hidden.
      if (!groupNodes.isEmpty()) {
        groups.unhideGroupNodes();
        if (done) {
          groups.applyGroupLayout(graph, sink);
        }
        groups.undo(graph);
      }
    }
  }

  /** One layout run: sizes of the parts bottom-up, places top-down, then the routes. */
  private class Placement {
    private final LayoutGraph graph;
    private final EdgeSelectionSink sink;
    private final SeriesParallelGraph tree;
    private final Map channels = new HashMap();
    private final double verticalGap;

    /**
     * The vertical gap is computed once and used between every pair of rows.
     */
    Placement(LayoutGraph graph, EdgeSelectionSink sink, SeriesParallelGraph tree) {
      this.graph = graph;
      this.sink = sink;
      this.tree = tree;
      // Starting at 1 keeps the edge term at zero or above; with the defaults the gap is at least
      // 30 + 10 + 15 = 55, and a node of degree 3 gives 55 + 2 × 2 × 10 = 95.
      int maxDegree = 1;
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        maxDegree = Math.max(maxDegree, Math.max(nc.node().inDegree(), nc.node().outDegree()));
      }
      // The gap uses only the default descriptor, never a per-edge one.
      EdgeLayoutDescriptor d = defaultEdgeLayoutDescriptor;
      this.verticalGap = minimumNodeToNodeDistance + d.getMinimumFirstSegmentLength() + d.getMinimumLastSegmentLength()
          + 2 * (maxDegree - 1) * minimumEdgeToEdgeDistance;
    }

    /**
     * measure must come first, because width, height and place read the sizes it stores in the
     * sink.
     */
    void run() {
      measure(tree.getRoot());
      DecompositionNode root = tree.getComponent(tree.getRoot());
      Node source = root.getEntryNode();
      Node target = root.getExitNode();
      // The drawing is as wide as the widest of the root part, the source and the target, and all
      // three are centered in that width.
      double width = Math.max(width(tree.getRoot()), Math.max(graph.getWidth(source), graph.getWidth(target)));
      graph.setLocation(source, 0.5 * (width - graph.getWidth(source)), 0);
      double top = graph.getHeight(source) + verticalGap;
      place(tree.getRoot(), 0.5 * (width - width(tree.getRoot())), top);
      // When the root part has no height, the target sits a single gap below the source instead of
      // two.
      if (height(tree.getRoot()) > 0) {
        top += height(tree.getRoot()) + verticalGap;
      }
      graph.setLocation(target, 0.5 * (width - graph.getWidth(target)), top);
      route();
    }

    private double width(Node part) {
      return sink.getNodeLayout(part).getLayoutBounds().getWidth();
    }

    private double height(Node part) {
      return sink.getNodeLayout(part).getLayoutBounds().getHeight();
    }

    /** The width a part takes side by side with others: an edge alone needs one channel. */
    private double slotWidth(Node part) {
      return Math.max(width(part), minimumEdgeToEdgeDistance);
    }

    /** The size of the nodes strictly between the entry and exit of each part. */
    private void measure(Node part) {
      // Post-order, so that each child's size is stored before its parent reads it.
      for (NodeCursor nc = part.successors(); nc.ok(); nc.next()) {
        measure(nc.node());
      }
      DecompositionNode dn = tree.getComponent(part);
      LayoutContext ctx = new LayoutContext();
      if (dn.getType() == DecompositionNode.TYPE_SERIES) {
        // A series tree node has exactly two children, created entry side first, so the first
        // out-edge leads to the upper part, the last to the lower part, and the exit of the upper
        // part is the node between them.
        Node first = part.firstOutEdge().target();
        Node second = part.lastOutEdge().target();
        Node middle = tree.getComponent(first).getExitNode();
        double w = Math.max(width(first), Math.max(graph.getWidth(middle), width(second)));
        double h = graph.getHeight(middle);
        // An empty part adds neither height nor gap: upper height 0, middle 20, lower 40 with gap
        // 55 gives 20 + 40 + 55 = 115.
        if (height(first) > 0) {
          h += height(first) + verticalGap;
        }
        if (height(second) > 0) {
          h += height(second) + verticalGap;
        }
        ctx.addBounds(0, 0, w, h);
      } else if (dn.getType() == DecompositionNode.TYPE_PARALLEL) {
        // Starting at minus one distance leaves distances only between slots: slots 10 and 50 give
        // −30 + 40 + 80 = 90.
        double w = -minimumNodeToNodeDistance;
        double h = 0;
        for (NodeCursor nc = part.successors(); nc.ok(); nc.next()) {
          w += slotWidth(nc.node()) + minimumNodeToNodeDistance;
          h = Math.max(h, height(nc.node()));
        }
        ctx.addBounds(0, 0, w, h);
      }
      // Edge parts get no stored layout here; their size is whatever the sink returns for them.
      if (dn.getType() != DecompositionNode.TYPE_EDGE) {
        sink.setNodeLayout(part, ctx);
      }
    }

    private void place(Node part, double left, double top) {
      DecompositionNode dn = tree.getComponent(part);
      double w = width(part);
      if (dn.getType() == DecompositionNode.TYPE_SERIES) {
        Node first = part.firstOutEdge().target();
        Node second = part.lastOutEdge().target();
        Node middle = tree.getComponent(first).getExitNode();
        double y = top;
        if (height(first) > 0) {
          place(first, left + 0.5 * (w - width(first)), y);
          y += height(first) + verticalGap;
        }
        // The middle node is centered in the part's width, one gap below the upper part if that
        // part is not empty.
        graph.setLocation(middle, left + 0.5 * (w - graph.getWidth(middle)), y);
        y += graph.getHeight(middle) + verticalGap;
        if (height(second) > 0) {
          place(second, left + 0.5 * (w - width(second)), y);
        }
      } else if (dn.getType() == DecompositionNode.TYPE_PARALLEL) {
        double h = height(part);
        double x = left;
        // Children go left to right in the order of their first edges at the entry node, each in a
        // slot one distance apart.
        for (NodeCursor nc = sortedParts(part, dn.getEntryNode()).nodes(); nc.ok(); nc.next()) {
          Node child = nc.node();
          double slot = slotWidth(child);
          DecompositionNode cn = tree.getComponent(child);
          if (cn.getType() == DecompositionNode.TYPE_EDGE) {
            // An edge child has no nodes to place; its channel is the center of its slot, for
            // example a slot of width 10 starting at 100 gives 105.
            channels.put(tree.getEdge(cn.getEdgeKey()), new Double(x + 0.5 * slot));
          } else {
            place(child, x + 0.5 * (slot - width(child)), top + (h - height(child)) * verticalAlignment);
          }
          x += slot + minimumNodeToNodeDistance;
        }
      }
    }

    /** The parts of a parallel in the order their first edges leave the entry node. */
    private NodeList sortedParts(Node part, Node entry) {
      // Position of each out-edge of the entry, in the order sorted earlier; the sort compares
      // children by the rank of their first edge.
      final Map rank = new HashMap();
      int i = 0;
      for (EdgeCursor ec = entry.outEdges(); ec.ok(); ec.next()) {
        rank.put(ec.edge(), new Integer(i++));
      }
      NodeList parts = new NodeList(part.successors());
      parts.sort(new Comparator() {
        public int compare(Object a, Object b) {
          return ((Integer) rank.get(firstEdge((Node) a))).compareTo((Integer) rank.get(firstEdge((Node) b)));
        }
      });
      return parts;
    }

    private Edge firstEdge(Node part) {
      DecompositionNode dn = tree.getComponent(part);
      // Follows the first child down until an edge part is reached; because every part's first
      // child starts at the same entry node, that edge always leaves the entry.
      return dn.getType() == DecompositionNode.TYPE_EDGE ? tree.getEdge(dn.getEdgeKey())
          : firstEdge(part.firstOutEdge().target());
    }

    private void route() {
      // Ports are assigned first, because route reads the source and target points they set.
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        sink.getPortAssignment(nc.node()).assignPorts(graph, nc.node());
      }
      // Caches one join router per target, so that all of its in-edges share one router and one
      // set of positions.
      Map joinRouters = new HashMap();
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node u = nc.node();
        BendRouter fork = null;
        if (u.outDegree() > 1) {
          LayoutContext ctx = sink.createNodeLayout(u);
          ctx.setBorderY(graph.getY(u) + graph.getHeight(u));
          // A fork router is built only for nodes with more than one out-edge; it works from the
          // node's bottom border.
          fork = new SideEdgeRouter(new ArrayList(new y.base.EdgeList(u.outEdges())), ctx, sink);
        }
        for (EdgeCursor ec = u.outEdges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          Node v = e.target();
          BendRouter join = null;
          if (v.inDegree() > 1) {
            join = (BendRouter) joinRouters.get(v);
            if (join == null) {
              LayoutContext ctx = sink.createNodeLayout(v);
              ctx.setBorderY(graph.getY(v));
              // Join routers work from the target's top border.
              join = new SeriesParallelEdgeRouter(new ArrayList(new y.base.EdgeList(v.inEdges())), ctx, sink);
              joinRouters.put(v, join);
            }
          }
          route(e, fork, join);
        }
      }
    }

    private void route(Edge e, BendRouter fork, BendRouter join) {
      YPoint sp = graph.getSourcePointAbs(e);
      YPoint tp = graph.getTargetPointAbs(e);
      Double channel = (Double) channels.get(e);
      // The vertical run uses the edge's channel if it had one in a parallel; otherwise it runs
      // straight down from the source port when joining, or straight up into the target port.
      double cx = channel != null ? channel.doubleValue() : join != null ? sp.x : tp.x;
      List points = new ArrayList();
      // Differences within EPSILON count as aligned and get no bends.
      if (fork != null && Math.abs(sp.x - cx) > BendRouter.EPSILON) {
        LayoutContext.EdgeEndpoint end = new LayoutContext.EdgeEndpoint(e, new YPoint(cx, tp.y));
        YPoint from = fork.getSourcePoint(graph, end);
        double s = fork.getRouteCoordinate(from, fork.getTargetPoint(graph, end), e);
        points.add(new YPoint(from.x, s));
        points.addAll(fork.createCornerPoints(from.x, cx, s));
      }
      // The join bends mirror the fork bends: corner points first, then the point above the target
      // port at the router's coordinate.
      if (join != null && Math.abs(cx - tp.x) > BendRouter.EPSILON) {
        LayoutContext.EdgeEndpoint start = new LayoutContext.EdgeEndpoint(e, new YPoint(cx, sp.y));
        YPoint to = join.getTargetPoint(graph, start);
        double s = join.getRouteCoordinate(join.getSourcePoint(graph, start), to, e);
        points.addAll(join.createCornerPoints(cx, to.x, s));
        points.add(new YPoint(to.x, s));
      }
      // With no router, an offset edge gets a Z shape: sources at y 0 and targets at y 100 give
      // both bends at y 50.
      if (fork == null && join == null && Math.abs(sp.x - tp.x) > BendRouter.EPSILON) {
        double mid = 0.5 * (sp.y + tp.y);
        points.add(new YPoint(sp.x, mid));
        points.add(new YPoint(tp.x, mid));
      }
      // The list replaces all bends; if it is empty the edge runs straight between its ports.
      graph.setPoints(e, points);
    }
  }

  public void setGeneralGraphHandling(boolean generalGraphHandling) {
    this.generalGraphHandling = generalGraphHandling;
  }

  public byte getRoutingStyle() {
    return routingStyle;
  }

  public void setRoutingStyle(byte routingStyle) {
    this.routingStyle = routingStyle;
  }

  public PortAssignment getDefaultPortAssignment() {
    return defaultPortAssignment;
  }

  public void setDefaultPortAssignment(PortAssignment portAssignment) {
    this.defaultPortAssignment = portAssignment;
  }

  public Comparator getDefaultOutEdgeComparator() {
    return defaultOutEdgeComparator;
  }

  public EdgeLayoutDescriptor getDefaultEdgeLayoutDescriptor() {
    return defaultEdgeLayoutDescriptor;
  }

  public double getMinimumNodeToNodeDistance() {
    return minimumNodeToNodeDistance;
  }

  public double getMinimumNodeToEdgeDistance() {
    return minimumNodeToEdgeDistance;
  }

  public double getMinimumEdgeToEdgeDistance() {
    return minimumEdgeToEdgeDistance;
  }

  public double getMinimumPolylineSegmentLength() {
    return minimumPolylineSegmentLength;
  }

  public double getMinimumSlope() {
    return minimumSlope;
  }

  public double getPreferredOctilinearSegmentLength() {
    return preferredOctilinearSegmentLength;
  }

  /** Where parts shorter than their parallel neighbours sit: 0 top, 0.5 centered, 1 bottom. */
  public double getVerticalAlignment() {
    return verticalAlignment;
  }

  /**
   * The value is stored as given and not clamped to the range from 0 to 1.
   */
  public void setVerticalAlignment(double verticalAlignment) {
    this.verticalAlignment = verticalAlignment;
  }

  public boolean isConsiderNodeLabelsEnabled() {
    return considerNodeLabels;
  }

  public void setConsiderNodeLabelsEnabled(boolean enabled) {
    this.considerNodeLabels = enabled;
  }

  public boolean isIntegratedEdgeLabelingEnabled() {
    return integratedEdgeLabeling;
  }

  public void setIntegratedEdgeLabelingEnabled(boolean enabled) {
    this.integratedEdgeLabeling = enabled;
  }
}
