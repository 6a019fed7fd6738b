package y.layout.router;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;
import y.layout.PortConstraintKeys;

/**
 * Routes the edges of each bus over one shared horizontal backbone after the core layouter (if
 * any) has run: every edge leaves its source vertically to the backbone, runs along it and enters
 * its target vertically. Edges with equal IDs of their {@link BusDescriptor} at
 * {@link #EDGE_DESCRIPTOR_DPKEY} form one bus, edges without a descriptor all form one more; edges
 * of a fixed descriptor keep their route. Descriptors of routing policy 1 call in the auto scope
 * ({@link BusAutoScope}): their edges whose present route needs no change are fixed for this run. The backbone lies next to the mean height of the bus's
 * nodes, on the nearest free line (on the grid if grid routing is enabled) that keeps the minimal
 * distance to node boxes and to the backbones routed before.
 */
public class BusRouter extends AbstractLayoutStage {

  public static final Object EDGE_DESCRIPTOR_DPKEY = "y.layout.router.BusRouter.EDGE_DESCRIPTOR_DPKEY";

  /**
   * Edges without a descriptor share this key, which no given ID can equal.
   */
  private static final Object NO_DESCRIPTOR = new Object();

  private Object selectedEdgesDpKey = "y.layout.router.BusRouter.SELECTED_EDGES";
  private boolean gridRoutingEnabled;
  private double gridSpacing = 10;
  private GridInfo gridInfo = new GridInfo(new YPoint(0, 0));
  private double minimumDistanceToNode = 10;
  private double minimumDistanceToEdge = 5;
  private double crossingCost = 1;

  /**
   * The origin of the routing grid.
   */
  public static class GridInfo {
    private final YPoint gridOrigin;

    public GridInfo(YPoint gridOrigin) {
      this.gridOrigin = gridOrigin;
    }

    public YPoint getGridOrigin() {
      return gridOrigin;
    }
  }

  public Object getSelectedEdgesDpKey() {
    return selectedEdgesDpKey;
  }

  public boolean isGridRoutingEnabled() {
    return gridRoutingEnabled;
  }

  public void setGridRoutingEnabled(boolean gridRoutingEnabled) {
    this.gridRoutingEnabled = gridRoutingEnabled;
  }

  public double getGridSpacing() {
    return gridSpacing;
  }

  public void setGridSpacing(double gridSpacing) {
    this.gridSpacing = gridSpacing;
  }

  public GridInfo getGridInfo() {
    return gridInfo;
  }

  public double getMinimumDistanceToNode() {
    return minimumDistanceToNode;
  }

  public void setMinimumDistanceToNode(double minimumDistanceToNode) {
    this.minimumDistanceToNode = minimumDistanceToNode;
  }

  public double getMinimumDistanceToEdge() {
    return minimumDistanceToEdge;
  }

  public double getCrossingCost() {
    return crossingCost;
  }

  /**
   * Whether the edge is routed: all edges without a selection provider.
   */
  boolean isEdgeSelected(Edge e, DataProvider selection) {
    return selection == null || selection.getBool(e);
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    // The core layouter runs first, so the backbones are placed on its final node positions.
    doLayoutCore(graph);
    DataProvider selection = graph.getDataProvider(selectedEdgesDpKey);
    DataProvider original = graph.getDataProvider(EDGE_DESCRIPTOR_DPKEY);
    DataProvider sourceGroups = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY);
    BusAutoScope scope = new BusAutoScope(this);
    if (original != null) {
      scope.restrictBusEdges(graph, original);
    }
    // the auto scope is at work (it replaced the group providers) when a descriptor asked for it
    boolean scoped = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY) != sourceGroups;
    try {
      // The descriptor provider is read again, since the scope may have replaced it.
      routeBuses(graph, selection, graph.getDataProvider(EDGE_DESCRIPTOR_DPKEY));
    } finally {
      // Only a scoped run changed the providers, so only then are they restored, even when routing
      // throws.
      if (scoped) {
        scope.cleanUp(graph);
        graph.addDataProvider(EDGE_DESCRIPTOR_DPKEY, original);
      }
    }
  }

  private void routeBuses(LayoutGraph graph, DataProvider selection, DataProvider descriptors) {
    // Buses keep the order of their first edge. Earlier buses claim their lines first, and runs
    // repeat.
    Map buses = new LinkedHashMap();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      BusDescriptor descriptor = descriptors == null ? null : (BusDescriptor) descriptors.get(e);
      // Self loops, unselected edges and edges of fixed descriptors keep their routes.
      if (e.isSelfLoop() || !isEdgeSelected(e, selection) || descriptor != null && descriptor.isFixed()) {
        continue;
      }
      Object id = descriptor == null ? NO_DESCRIPTOR : descriptor.getID();
      EdgeList bus = (EdgeList) buses.get(id);
      if (bus == null) {
        buses.put(id, bus = new EdgeList());
      }
      bus.add(e);
    }
    // The spacing is at least 1, even for a minimum edge distance of 0 or less.
    BusGridSettings grid = new BusGridSettings(this, Math.max(1, minimumDistanceToEdge), 20);
    List backbones = new ArrayList();
    for (Iterator it = buses.values().iterator(); it.hasNext(); ) {
      routeBus(graph, (EdgeList) it.next(), grid, backbones);
    }
  }

  private void routeBus(LayoutGraph graph, EdgeList bus, BusGridSettings grid, List backbones) {
    // Every edge end counts in the mean. Two edges from a node at y 0 to nodes at y 100 give (0 +
    // 100 + 0 + 100) / 4 = 50. A bus is never empty, so count is never 0.
    double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, sumY = 0;
    int count = 0;
    for (EdgeCursor ec = bus.edges(); ec.ok(); ec.next()) {
      for (int end = 0; end < 2; end++) {
        Node v = end == 0 ? ec.edge().source() : ec.edge().target();
        minX = Math.min(minX, graph.getCenterX(v));
        maxX = Math.max(maxX, graph.getCenterX(v));
        sumY += graph.getCenterY(v);
        count++;
      }
    }
    List nodeRanges = new ArrayList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // Only nodes whose box overlaps the span of the end centers can block the backbone.
      if (graph.getX(v) <= maxX && graph.getX(v) + graph.getWidth(v) >= minX) {
        nodeRanges.add(new double[]{graph.getY(v), graph.getY(v) + graph.getHeight(v)});
      }
    }
    List takenLines = new ArrayList();
    for (int i = 0; i < backbones.size(); i++) {
      double[] backbone = (double[]) backbones.get(i);
      // Earlier backbones count as taken only where their spans overlap this one.
      if (backbone[1] <= maxX && backbone[2] >= minX) {
        takenLines.add(Double.valueOf(backbone[0]));
      }
    }
    double y = grid.findFreeLine(sumY / count, true, nodeRanges, takenLines);
    // Entry layout: {y, minX, maxX}.
    backbones.add(new double[]{y, minX, maxX});
    for (EdgeCursor ec = bus.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      YPoint source = connector(graph, e.source(), y);
      YPoint target = connector(graph, e.target(), y);
      List path = new ArrayList();
      path.add(source);
      // Ends at different x get two bends on the backbone. Ends at the same x on the same side
      // still touch it. Ends on opposite sides get one straight vertical line.
      if (source.x != target.x) {
        path.add(new YPoint(source.x, y));
        path.add(new YPoint(target.x, y));
      } else if ((source.y < y) == (target.y < y)) {
        path.add(new YPoint(source.x, y));
      }
      path.add(target);
      graph.setPath(e, path);
    }
  }

  /**
   * The port in the middle of the node side facing the backbone.
   */
  private static YPoint connector(LayoutGraph graph, Node v, double y) {
    double h = graph.getHeight(v) / 2;
    // The top side is used when the backbone lies above the center. A backbone at the center's
    // height uses the bottom side.
    return new YPoint(graph.getCenterX(v), graph.getCenterY(v) + (y < graph.getCenterY(v) ? -h : h));
  }
}
