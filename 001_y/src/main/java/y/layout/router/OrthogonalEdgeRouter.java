package y.layout.router;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import graph.layout.router.polyline.EdgeRouter;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YList;
import y.geom.YPoint;
import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;
import y.layout.PortConstraintKeys;
import y.util.DataProviderAdapter;

/**
 * Routes edges with horizontal and vertical segments after the core layouter (if any) has run:
 * where the two node boxes overlap in x (or y) a straight vertical (horizontal) segment in the
 * middle of the overlap, else an L with one bend, leaving the source horizontally; where that
 * route would cross another node, a path around the nodes ({@link #routeAround}). Then at
 * each node side the bent edges leaving it are spread evenly over the side, in the order of
 * {@link PathOrderComparator}; the paths that the spreading moves into a node, and those that run
 * on top of another path, are routed around too, all at once and with the other edges at their ends,
 * so that each keeps a port of its own.
 * Which edges: all (sphere of action 0), those marked in the selected edges provider (2), or
 * those at nodes marked in the selected nodes provider (4).
 */
public class OrthogonalEdgeRouter extends AbstractLayoutStage {

  /** Obfuscator predicates; always 0. */
  static int controlFlag;
  /** Marks the edge that {@link #routeAround} routes. */
  private static final Object AROUND_DPKEY = "y.layout.router.OrthogonalEdgeRouter.AROUND";

  private byte sphereOfAction;
  private Object selectedEdgesDpKey = "y.layout.router.OrthogonalEdgeRouter.SELECTED_EDGES";
  private Object selectedNodesDpKey = "y.layout.router.OrthogonalEdgeRouter.SELECTED_NODES";
  // the settings an auto scope reads: no grid, the distances and the crossing cost the routes allow
  private boolean gridRoutingEnabled;
  private double gridSpacing = 10;
  private YPoint gridOrigin = new YPoint(0, 0);
  private double minimumDistanceToNode = 10;
  private double minimumDistance = 10;
  private double crossingCost = 1;

  public boolean isGridRoutingEnabled() {
    return gridRoutingEnabled;
  }

  public double getGridSpacing() {
    return gridSpacing;
  }

  public YPoint getGridOrigin() {
    return gridOrigin;
  }

  public double getMinimumDistanceToNode() {
    return minimumDistanceToNode;
  }

  public double getMinimumDistance() {
    return minimumDistance;
  }

  public double getCrossingCost() {
    return crossingCost;
  }

  public byte getSphereOfAction() {
    return sphereOfAction;
  }

  public void setSphereOfAction(byte sphereOfAction) {
    this.sphereOfAction = sphereOfAction;
  }

  public Object getSelectedEdgesDpKey() {
    return selectedEdgesDpKey;
  }

  public Object getSelectedNodesDpKey() {
    return selectedNodesDpKey;
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    doLayoutCore(graph);
    SelectionScope scope = new SelectionScope(graph, this);
    scope.checkDataProviders();
    scope.createSelectionMap();
    try {
      // With no provider under the key, every edge except self-loops is routed.
      DataProvider selected = graph.getDataProvider(selectedEdgesDpKey);
      List routed = new ArrayList();
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (!e.isSelfLoop() && (selected == null || selected.getBool(e))) {
          route(graph, e);
          routed.add(e);
        }
      }
      // Spreading starts only after every edge has its first route, so all ports of one side are
      // spread together.
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        spreadPorts(graph, nc.node(), routed);
      }
      // a first or last segment that the spreading moved may now run through a node; edges between
      // the same nodes, or a straight edge and a bent one at one side, may run on top of each other
      List crossing = new ArrayList();
      for (int i = 0; i < routed.size(); i++) {
        if (crossesNode(graph, graph.getPathList((Edge) routed.get(i))) || sharesRun(graph, (Edge) routed.get(i), routed)) {
          crossing.add(routed.get(i));
        }
      }
      // with them the edges at their ends, so that none of these keeps a port that one of them takes
      int moved = crossing.size();
      // Only the first moved edges act as seeds, so an end neighbour added here does not pull in
      // its own neighbours.
      for (int i = 0; i < routed.size(); i++) {
        Edge e = (Edge) routed.get(i);
        for (int j = 0; j < moved && !crossing.contains(e); j++) {
          Edge c = (Edge) crossing.get(j);
          // Any shared end node counts, including edges between the same two nodes.
          if (e.source() == c.source() || e.source() == c.target() || e.target() == c.source() || e.target() == c.target()) {
            crossing.add(e);
          }
        }
      }
      // they keep the minimum distance between edges
      EdgeRouter around = new EdgeRouter();
      around.getDefaultEdgeLayoutDescriptor().setMinimalEdgeToEdgeDistance(minimumDistance);
      routeAround(graph, crossing, minimumDistanceToNode, around);
      // an edge kept may now run on top of one routed around: all are routed around again with it
      for (int before = 0; before < crossing.size(); ) {
        before = crossing.size();
        for (int i = 0; i < routed.size(); i++) {
          // An edge is added when it runs on top of any routed edge, not only one routed around.
          if (!crossing.contains(routed.get(i)) && sharesRun(graph, (Edge) routed.get(i), routed)) {
            crossing.add(routed.get(i));
          }
        }
        if (crossing.size() > before) {
          routeAround(graph, crossing, minimumDistanceToNode, around);
        }
      }
      // in a crowded graph the polyline router keeping the minimum distance may take an edge through a
      // node; such an edge is routed around once more at that router's own edge distance
      List through = new ArrayList();
      for (int i = 0; i < crossing.size(); i++) {
        if (crossesNode(graph, graph.getPathList((Edge) crossing.get(i)))) {
          through.add(crossing.get(i));
        }
      }
      // A fresh router keeps its own default edge distance. An empty list returns at once.
      routeAround(graph, through, minimumDistanceToNode, new EdgeRouter());
    } finally {
      // The selection is restored even when routing throws.
      scope.restoreSelection();
    }
  }

  /**
   * Replaces any bends the edge had; straight routes get none.
   */
  private void route(LayoutGraph graph, Edge e) {
    Node s = e.source();
    Node t = e.target();
    double sx = graph.getCenterX(s), sy = graph.getCenterY(s), tx = graph.getCenterX(t), ty = graph.getCenterY(t);
    double overlapX0 = Math.max(graph.getX(s), graph.getX(t));
    double overlapX1 = Math.min(graph.getX(s) + graph.getWidth(s), graph.getX(t) + graph.getWidth(t));
    double overlapY0 = Math.max(graph.getY(s), graph.getY(t));
    double overlapY1 = Math.min(graph.getY(s) + graph.getHeight(s), graph.getY(t) + graph.getHeight(t));
    YList bends = new YList();
    // The boxes overlap in x, so a vertical segment through the middle of the overlap reaches
    // both. Boxes spanning 0 to 40 and 20 to 80 in x give x = 30.
    if (overlapX0 <= overlapX1) {
      double x = (overlapX0 + overlapX1) / 2;
      // When the centres share y, signum is 0 and both ports stay at centre height.
      graph.setSourcePointAbs(e, new YPoint(x, sy + Math.signum(ty - sy) * graph.getHeight(s) / 2));
      graph.setTargetPointAbs(e, new YPoint(x, ty - Math.signum(ty - sy) * graph.getHeight(t) / 2));
    } else if (overlapY0 <= overlapY1) {
      double y = (overlapY0 + overlapY1) / 2;
      graph.setSourcePointAbs(e, new YPoint(sx + Math.signum(tx - sx) * graph.getWidth(s) / 2, y));
      graph.setTargetPointAbs(e, new YPoint(tx - Math.signum(tx - sx) * graph.getWidth(t) / 2, y));
    } else {
      // No overlap: leave the source horizontally toward the target, bend at (tx, sy), and enter
      // the target vertically.
      graph.setSourcePointAbs(e, new YPoint(sx + Math.signum(tx - sx) * graph.getWidth(s) / 2, sy));
      graph.setTargetPointAbs(e, new YPoint(tx, ty - Math.signum(ty - sy) * graph.getHeight(t) / 2));
      bends.add(new YPoint(tx, sy));
    }
    graph.setPoints(e, bends);
    // Every node is tested, the end nodes too. A segment that only touches a border does not
    // count, since the bounds are strict.
    if (crossesNode(graph, graph.getPathList(e))) {
      routeAround(graph, e, minimumDistanceToNode);
    }
  }

  /** Whether a segment of the edge's path runs on top of a segment of another of the edges. */
  private static boolean sharesRun(LayoutGraph graph, Edge e, List edges) {
    YList path = graph.getPathList(e);
    for (int k = 0; k < edges.size(); k++) {
      // An empty path stands in for the edge itself, so it is never compared with its own
      // segments.
      YList other = edges.get(k) != e ? graph.getPathList((Edge) edges.get(k)) : new YList();
      for (int i = 1; i < path.size(); i++) {
        for (int j = 1; j < other.size(); j++) {
          YPoint a = (YPoint) path.get(i - 1), b = (YPoint) path.get(i), c = (YPoint) other.get(j - 1), d = (YPoint) other.get(j);
          // The segments must lie on one vertical (horizontal) line and overlap by more than a
          // point, so segments meeting only at an end do not count. (5,0)-(5,10) and (5,8)-(5,20)
          // share 8 to 10.
          if (a.x == b.x && c.x == d.x && a.x == c.x && Math.min(Math.max(a.y, b.y), Math.max(c.y, d.y)) > Math.max(Math.min(a.y, b.y), Math.min(c.y, d.y))
              || a.y == b.y && c.y == d.y && a.y == c.y && Math.min(Math.max(a.x, b.x), Math.max(c.x, d.x)) > Math.max(Math.min(a.x, b.x), Math.min(c.x, d.x))) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /** Whether a segment of the path runs through the inside of a node box. */
  static boolean crossesNode(LayoutGraph graph, List path) {
    // A path of fewer than two points has no segment and crosses nothing.
    for (int i = 1; i < path.size(); i++) {
      YPoint p = (YPoint) path.get(i - 1), q = (YPoint) path.get(i);
      if (crossesNode(graph, p.x, p.y, q.x, q.y)) {
        return true;
      }
    }
    return false;
  }

  private static boolean crossesNode(LayoutGraph graph, double x0, double y0, double x1, double y1) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // A segment is tested by its bounding box with strict bounds. For horizontal and vertical
      // segments this is exact, and running along a border or ending on it is not inside.
      if (Math.max(x0, x1) > graph.getX(v) && Math.min(x0, x1) < graph.getX(v) + graph.getWidth(v)
          && Math.max(y0, y1) > graph.getY(v) && Math.min(y0, y1) < graph.getY(v) + graph.getHeight(v)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Routes the edge anew around the node boxes, at least the given distance from them, with the
   * polyline edge router's orthogonal path search.
   */
  static void routeAround(LayoutGraph graph, Edge e, double distance) {
    // A fresh router each call, so its other settings start from their defaults.
    routeAround(graph, Collections.singletonList(e), distance, new EdgeRouter());
  }

  /**
   * Routes the edges anew together with the given router, as {@link #routeAround(LayoutGraph, Edge,
   * double)} one edge.
   */
  private static void routeAround(LayoutGraph graph, final List edges, double distance, EdgeRouter router) {
    // With no edges the router is not run at all.
    if (edges.isEmpty()) {
      return;
    }
    router.setMinimalNodeToEdgeDistance(distance);
    // The router routes only the edges marked under the private key; the key is removed again even
    // if routing throws.
    router.setSphereOfAction(EdgeRouter.ROUTE_SELECTED_EDGES);
    router.setSelectedEdgesDpKey(AROUND_DPKEY);
    graph.addDataProvider(AROUND_DPKEY, new DataProviderAdapter() {
      public boolean getBool(Object edge) {
        return edges.contains(edge);
      }
    });
    try {
      router.doLayout(graph);
    } finally {
      graph.removeDataProvider(AROUND_DPKEY);
    }
  }

  /**
   * Moves the ports of the bent edges on each side of the node to evenly spaced places, and their
   * first bends along, so the first segments stay orthogonal; the ends of a port group stay.
   */
  public static void spreadPorts(LayoutGraph graph, Node node, List routed) {
    // Sides, by where the first segment heads: 0 toward larger x, 1 toward smaller x, 2 toward
    // larger y, 3 toward smaller y.
    List[] sides = new List[4];
    for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // the ends of a port group keep the port they share, as in the polyline router
      DataProvider group = graph.getDataProvider(node == e.source() ? PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY : PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY);
      // Edges without bends are left, since moving a port without a bend to move along would tilt
      // the segment. Edges not routed here and port group ends are left too.
      if (!routed.contains(e) || graph.getEdgeLayout(e).pointCount() == 0 || group != null && group.get(e) != null) {
        continue;
      }
      // the side is where the first segment heads from the port
      YList path = graph.getPathList(e);
      // The port and the bend nearest this node: the path's first two points at the source, its
      // last two at the target.
      YPoint port = (YPoint) (node == e.source() ? path.first() : path.last());
      YPoint next = (YPoint) path.get(node == e.source() ? 1 : path.size() - 2);
      // A first segment of zero length falls through to side 3.
      int side = next.x > port.x ? 0 : next.x < port.x ? 1 : next.y > port.y ? 2 : 3;
      if (sides[side] == null) {
        sides[side] = new ArrayList();
      }
      sides[side].add(e);
    }
    for (int side = 0; side < 4; side++) {
      List edges = sides[side];
      // A lone edge on a side keeps its port.
      if (edges == null || edges.size() < 2) {
        continue;
      }
      Collections.sort(edges, new PathOrderComparator(graph, node));
      // Sides 0 and 1 face along x, so their ports move along y over the node height.
      boolean vertical = side < 2;
      double length = vertical ? graph.getHeight(node) : graph.getWidth(node);
      double start = vertical ? graph.getY(node) : graph.getX(node);
      for (int i = 0; i < edges.size(); i++) {
        Edge e = (Edge) edges.get(i);
        boolean atSource = node == e.source();
        // With n ports, port i goes to (i + 1) / (n + 1) of the side. Three ports on a side from 0
        // to 40 go to 10, 20 and 30.
        double place = start + length * (i + 1) / (edges.size() + 1);
        YPoint port = atSource ? graph.getSourcePointAbs(e) : graph.getTargetPointAbs(e);
        YPoint moved = vertical ? new YPoint(port.x, place) : new YPoint(place, port.y);
        int bendIndex = atSource ? 0 : graph.getEdgeLayout(e).pointCount() - 1;
        YPoint bend = graph.getEdgeLayout(e).getPoint(bendIndex);
        // The bend moves with the port across the side, so the first segment stays horizontal
        // (vertical).
        graph.getEdgeLayout(e).setPoint(bendIndex, vertical ? bend.x : place, vertical ? place : bend.y);
        if (atSource) {
          graph.setSourcePointAbs(e, moved);
        } else {
          graph.setTargetPointAbs(e, moved);
        }
      }
    }
  }
}
