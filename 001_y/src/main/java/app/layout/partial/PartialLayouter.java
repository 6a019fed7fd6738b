package app.layout.partial;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.grouping.Grouping;

/**
 * Adds marked (partial) nodes and edges to a graph whose other nodes keep their places: each
 * partial node goes to a free spot on the best guide line (through the center of another node)
 * near the center of its placed neighbours, else to the free spot nearest to it; and then the
 * partial edges and the edges at partial nodes are routed by the routing strategy chosen for the
 * graph's present edges.
 */
public class PartialLayouter implements Layouter {
  /** Node to whether it is partial (to be placed). */
  public static final Object PARTIAL_NODES_DPKEY = "y.layout.partial.PartialLayouter.PARTIAL_NODES_DPKEY";
  /** Edge to whether it is partial (to be routed). */
  public static final Object PARTIAL_EDGES_DPKEY = "y.layout.partial.PartialLayouter.PARTIAL_EDGES_DPKEY";
  /** Edge to whether it is directed (routed monotonically from source to target). */
  public static final Object DIRECTED_EDGES_DPKEY = "y.layout.partial.PartialLayouter.DIRECTED_EDGES_DPKEY";
  /** Edge to whether the routing stage routes it, during a run. */
  public static final Object ROUTE_EDGE_DPKEY = "y.layout.partial.PartialLayouter.ROUTE_EDGE_DPKEY";
  /** Edge routing strategy: chosen by the style of the present edges. */
  public static final byte EDGE_ROUTING_STRATEGY_AUTOMATIC = 0;
  /** Edge routing strategy: straight where free, else around the nodes in the way. */
  public static final byte EDGE_ROUTING_STRATEGY_ORGANIC = 1;
  /** Layout orientation: none, partial nodes go anywhere free. */
  public static final byte ORIENTATION_NONE = 0;
  /** Layout orientation: partial nodes keep to the layer their edges give them among the present rows. */
  public static final byte ORIENTATION_TOP_TO_BOTTOM = 1;
  /** Component assignment: each partial node is placed on its own (the only assignment there is). */
  public static final byte COMPONENT_ASSIGNMENT_STRATEGY_SINGLE = 0;
  /** Positioning: a partial node goes near the center of its placed neighbours. */
  public static final byte POSITIONING_STRATEGY_BARYCENTER = 0;
  /** Positioning: a partial node goes near where it lies now. */
  public static final byte POSITIONING_STRATEGY_FROM_SKETCH = 3;
  /** Kept false. */
  public static boolean exitEarly;
  /** Kept false. */
  public static boolean flag;

  private double minimalNodeDistance = 10;
  private long maximalDuration = Long.MAX_VALUE;
  private PartialLayoutHost edgeRouter = new RoutingStrategySelector();
  private byte layoutOrientation = ORIENTATION_NONE;
  private LayerAssigner layerAssigner;
  private byte componentAssignmentStrategy = COMPONENT_ASSIGNMENT_STRATEGY_SINGLE;
  private byte positioningStrategy = POSITIONING_STRATEGY_BARYCENTER;

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public double getMinimalNodeDistance() {
    return minimalNodeDistance;
  }

  public void setMinimalNodeDistance(double distance) {
    this.minimalNodeDistance = distance;
  }

  public void setEdgeRoutingStrategy(byte strategy) {
    this.edgeRouter = strategy == EDGE_ROUTING_STRATEGY_ORGANIC ? (PartialLayoutHost) new OrganicRouteStage()
        : new RoutingStrategySelector();
  }

  public void setComponentAssignmentStrategy(byte strategy) {
    this.componentAssignmentStrategy = strategy;
  }

  public void setPositioningStrategy(byte strategy) {
    this.positioningStrategy = strategy;
  }

  public void setLayoutOrientation(byte orientation) {
    this.layoutOrientation = orientation;
  }

  public void setMaximalDuration(long duration) {
    this.maximalDuration = duration;
  }

  public void doLayout(LayoutGraph graph) {
    // Without a partial-node provider every node counts as placed and nothing is moved.
    DataProvider partialNodes = graph.getDataProvider(PARTIAL_NODES_DPKEY);
    DataProvider partialEdges = graph.getDataProvider(PARTIAL_EDGES_DPKEY);
    List placed = new ArrayList();
    NodeList open = new NodeList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (partialNodes != null && partialNodes.getBool(nc.node())) {
        open.add(nc.node());
      } else {
        placed.add(nc.node());
      }
    }
    layerAssigner = null;
    // Layers are assigned only for top-to-bottom orientation with partial nodes marked; otherwise
    // the layer assigner stays null and no layer band applies.
    if (layoutOrientation == ORIENTATION_TOP_TO_BOTTOM && partialNodes != null) {
      // the placed nodes are layered as they lie, the partial nodes added to those layers along their edges
      layerAssigner = new LayerAssigner(minimalNodeDistance);
      Grouping grouping = new Grouping(graph);
      try {
        layerAssigner.assignLayers2(graph, grouping);
      } finally {
        grouping.dispose();
      }
    }
    // nodes with most placed neighbours first, so that each is placed next to what it connects to
    while (!open.isEmpty()) {
      Node next = null;
      int best = -1;
      // With best starting at -1, a node without placed neighbours is still chosen. On equal
      // counts the first node in the open list wins.
      for (NodeCursor nc = open.nodes(); nc.ok(); nc.next()) {
        int count = placedNeighbours(nc.node(), placed).size();
        if (count > best) {
          best = count;
          next = nc.node();
        }
      }
      open.remove(next);
      place(graph, next, placed);
      // Added only after placing, so later nodes see it both as a neighbour and as an obstacle.
      placed.add(next);
    }
    DataProvider route = new EdgeSelector(partialNodes, partialEdges).createProvider();
    boolean any = false;
    // Routing runs only if at least one edge is marked.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      any |= route.getBool(ec.edge());
    }
    if (any) {
      graph.addDataProvider(ROUTE_EDGE_DPKEY, route);
      try {
        PartialEdgeSettings settings = new PartialEdgeSettings(graph, (byte) 0);
        settings.setMaximumDuration(maximalDuration);
        settings.setMinimalDistance(minimalNodeDistance);
        edgeRouter.layout(settings);
        edgeRouter.layout(settings, route);
      } finally {
        graph.removeDataProvider(ROUTE_EDGE_DPKEY);
      }
    }
  }

  private static List placedNeighbours(Node node, List placed) {
    List result = new ArrayList();
    for (NodeCursor nc = node.neighbors(); nc.ok(); nc.next()) {
      // A linear scan of the list, so each call costs the number of placed nodes per neighbour.
      if (placed.contains(nc.node())) {
        result.add(nc.node());
      }
    }
    return result;
  }

  /**
   * Puts the node on the free spot nearest to the center of its placed neighbours (or right of
   * the placed nodes if it has none), keeping the minimal node distance to every placed node.
   */
  private void place(LayoutGraph graph, Node node, List placed) {
    List neighbours = placedNeighbours(node, placed);
    double x = 0, y = 0;
    // From-sketch ignores neighbours and starts at the node's present center.
    if (positioningStrategy == POSITIONING_STRATEGY_FROM_SKETCH) {
      x = graph.getCenterX(node);
      y = graph.getCenterY(node);
    } else if (!neighbours.isEmpty()) {
      for (int i = 0; i < neighbours.size(); i++) {
        // Each term is divided by the count, giving the mean. Example: neighbours at x 0 and 100
        // give x 50.
        x += graph.getCenterX((Node) neighbours.get(i)) / neighbours.size();
        y += graph.getCenterY((Node) neighbours.get(i)) / neighbours.size();
      }
    } else if (!placed.isEmpty()) {
      // No placed neighbour: start right of the rightmost placed node, at their mean y. Example:
      // right edge 200, distance 10, width 30 gives x 225.
      double maxX = -Double.MAX_VALUE;
      for (int i = 0; i < placed.size(); i++) {
        YRectangle r = graph.getRectangle((Node) placed.get(i));
        maxX = Math.max(maxX, r.getX() + r.getWidth());
        y += graph.getCenterY((Node) placed.get(i)) / placed.size();
      }
      x = maxX + minimalNodeDistance + graph.getWidth(node) * 0.5;
    }
    // With nothing placed and no sketch, the wished point stays at (0, 0).
    ObstacleGrid grid = new ObstacleGrid();
    for (int i = 0; i < placed.size(); i++) {
      YRectangle r = graph.getRectangle((Node) placed.get(i));
      // Each obstacle grows by the minimal distance on every side. Example: a 20 by 20 box with
      // distance 10 becomes 40 by 40.
      grid.rectangles.add(new YRectangle(r.getX() - minimalNodeDistance, r.getY() - minimalNodeDistance,
          r.getWidth() + 2 * minimalNodeDistance, r.getHeight() + 2 * minimalNodeDistance));
    }
    YRectangle box = layerAssigner != null ? layerAssigner.computeLayerBox(node, graph, null) : null;
    if (box != null) {
      // the node keeps inside its layer's band
      y = box.getY() + box.getHeight() * 0.5;
      grid.region = box;
    }
    // At least 1, so a zero or negative minimal distance never makes a zero cell size.
    double cell = Math.max(1, minimalNodeDistance);
    grid.computeFreeSpace(graph.getRectangle(node), cell);
    YPoint nearest = nearestSpot(grid, cell, x, y);
    YPoint guided = guidedSpot(graph, node, grid, cell, x, y);
    // a spot on a guide line wins unless it is much farther than the nearest free spot
    YPoint spot = guided != null && YPoint.distance(guided.getX(), guided.getY(), x, y)
        <= 1.5 * YPoint.distance(nearest.getX(), nearest.getY(), x, y) + cell ? guided : nearest;
    graph.setCenter(node, spot.getX(), spot.getY());
  }

  /** The free spot nearest to (x, y), searched in rings of growing radius around it. */
  private static YPoint nearestSpot(ObstacleGrid grid, double cell, double x, double y) {
    // Grid cells are addressed by index; returned spots are index times cell size.
    long cx = Math.round(x / cell);
    long cy = Math.round(y / cell);
    // rings of growing radius around the wished cell; the nearest accepted cell of a ring wins
    for (int radius = 0; ; radius++) {
      YPoint found = null;
      double foundDistance = Double.MAX_VALUE;
      for (long i = cx - radius; i <= cx + radius; i++) {
        for (long k = cy - radius; k <= cy + radius; k++) {
          // The maximum of the two index distances equals the radius only on the ring's border, so
          // inner cells are not tested again.
          if (Math.max(Math.abs(i - cx), Math.abs(k - cy)) == radius && grid.accepts(new YPoint(i, k))) {
            double distance = YPoint.distance(i * cell, k * cell, x, y);
            if (distance < foundDistance) {
              foundDistance = distance;
              found = new YPoint(i * cell, k * cell);
            }
          }
        }
      }
      if (found != null) {
        return found;
      }
    }
  }

  /**
   * The free spot nearest to (x, y) on the guide lines the partial guides find within a few node
   * sizes around it (of equally near spots, the one on the line of least weight); null if none.
   */
  private YPoint guidedSpot(LayoutGraph graph, Node node, ObstacleGrid grid, double cell, double x, double y) {
    // Example: a 30 by 20 node with minimal distance 10 gives a reach of 140 on every side.
    double reach = 2 * (graph.getWidth(node) + graph.getHeight(node) + 2 * minimalNodeDistance);
    Layerfinder.RectangleWithPreferredPoint region = new Layerfinder.RectangleWithPreferredPoint(x - reach, y - reach,
        2 * reach, 2 * reach, new YPoint(x, y));
    // The node alone forms the subgraph. The source-port flag weighs horizontal lines by vertical
    // distance and adds a line through (x, y) when no horizontal line is found.
    SortedSet lines = PartialGuides.findGuideLines(graph, new PartialSubgraph(new NodeList(node), false, false, graph),
        region, new YPoint(x, y), true, minimalNodeDistance);
    int steps = (int) Math.ceil(reach / cell);
    YPoint best = null;
    for (Iterator it = lines.iterator(); it.hasNext();) {
      GuideSegments.GuideSegment line = (GuideSegments.GuideSegment) it.next();
      boolean horizontal = line.getStart().getY() == line.getEnd().getY();
      double along = horizontal ? x : y;
      double at = horizontal ? line.getStart().getY() : line.getStart().getX();
      for (int i = 0; i <= steps; i++) {
        for (int sign = -1; sign <= 1; sign += 2) {
          // Steps outward from the wished cell in both directions along the line, up to the reach.
          double cellAlong = Math.round(along / cell) + sign * i;
          YPoint p = horizontal ? new YPoint(cellAlong, at / cell) : new YPoint(at / cell, cellAlong);
          // Strict comparison keeps the first of equally near spots, in the iteration order of the
          // line set.
          if (grid.accepts(p) && (best == null || YPoint.distance(p.getX() * cell, p.getY() * cell, x, y)
              < YPoint.distance(best.getX(), best.getY(), x, y))) {
            best = new YPoint(p.getX() * cell, p.getY() * cell);
          }
        }
      }
    }
    return best;
  }

  /** Whether the edge has a port constraint in the given provider. */
  static boolean hasPortConstraint(Edge edge, DataProvider constraints) {
    // A present provider with a null value still counts as no constraint.
    return constraints != null && constraints.get(edge) != null;
  }

  /** Whether the edge has port candidates in the given provider. */
  static boolean hasPortCandidates(Edge edge, DataProvider candidates) {
    // An empty collection counts the same as no candidates.
    return candidates != null && candidates.get(edge) instanceof Collection && !((Collection) candidates.get(edge)).isEmpty();
  }

  /**
   * The straight-line router that routes only the edges marked under its key.
   */
  public static class StraightLineEdgeRouter extends y.layout.router.StraightLineEdgeRouter {
    public StraightLineEdgeRouter() {
      // Only edges selected for this router are routed; all others keep their paths.
      setSphereOfAction(ROUTE_SELECTED_EDGES);
    }
  }
}
