package y.layout.router;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TreeSet;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YList;
import y.geom.YPoint;
import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;

/**
 * Routes edges with horizontal and vertical segments after the core layouter (if any) has run:
 * where the two node boxes overlap in x (or y) a straight vertical (horizontal) segment in the
 * middle of the overlap, else an L with one bend, leaving the source horizontally; where that
 * route would cross another node, the cheapest path around the nodes ({@link #findPath}). Then at
 * each node side the bent edges leaving it are spread evenly over the side, in the order of
 * {@link PathOrderComparator}. Which edges: all (sphere of action 0), those marked in the selected
 * edges provider (2), or those at nodes marked in the selected nodes provider (4).
 */
public class OrthogonalEdgeRouter extends AbstractLayoutStage {

  /** Obfuscator predicates; always 0. */
  static int controlFlag;
  static int z;
  /** What a bend costs in a path search, in units of length. */
  private static final double BEND_COST = 50;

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
      DataProvider selected = graph.getDataProvider(selectedEdgesDpKey);
      List routed = new ArrayList();
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (!e.isSelfLoop() && (selected == null || selected.getBool(e))) {
          route(graph, e);
          routed.add(e);
        }
      }
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        spreadPorts(graph, nc.node(), routed);
      }
    } finally {
      scope.restoreSelection();
    }
  }

  private void route(LayoutGraph graph, Edge e) {
    Node s = e.source();
    Node t = e.target();
    double sx = graph.getCenterX(s), sy = graph.getCenterY(s), tx = graph.getCenterX(t), ty = graph.getCenterY(t);
    double overlapX0 = Math.max(graph.getX(s), graph.getX(t));
    double overlapX1 = Math.min(graph.getX(s) + graph.getWidth(s), graph.getX(t) + graph.getWidth(t));
    double overlapY0 = Math.max(graph.getY(s), graph.getY(t));
    double overlapY1 = Math.min(graph.getY(s) + graph.getHeight(s), graph.getY(t) + graph.getHeight(t));
    YList bends = new YList();
    if (overlapX0 <= overlapX1) {
      double x = (overlapX0 + overlapX1) / 2;
      graph.setSourcePointAbs(e, new YPoint(x, sy + Math.signum(ty - sy) * graph.getHeight(s) / 2));
      graph.setTargetPointAbs(e, new YPoint(x, ty - Math.signum(ty - sy) * graph.getHeight(t) / 2));
    } else if (overlapY0 <= overlapY1) {
      double y = (overlapY0 + overlapY1) / 2;
      graph.setSourcePointAbs(e, new YPoint(sx + Math.signum(tx - sx) * graph.getWidth(s) / 2, y));
      graph.setTargetPointAbs(e, new YPoint(tx - Math.signum(tx - sx) * graph.getWidth(t) / 2, y));
    } else {
      graph.setSourcePointAbs(e, new YPoint(sx + Math.signum(tx - sx) * graph.getWidth(s) / 2, sy));
      graph.setTargetPointAbs(e, new YPoint(tx, ty - Math.signum(ty - sy) * graph.getHeight(t) / 2));
      bends.add(new YPoint(tx, sy));
    }
    graph.setPoints(e, bends);
    if (crossesNode(graph, graph.getPathList(e))) {
      List path = findPath(graph, e, minimumDistanceToNode);
      if (path != null) {
        graph.setPath(e, path);
      }
    }
  }

  /** Whether a segment of the path runs through the inside of a node box. */
  static boolean crossesNode(LayoutGraph graph, List path) {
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
      if (Math.max(x0, x1) > graph.getX(v) && Math.min(x0, x1) < graph.getX(v) + graph.getWidth(v)
          && Math.max(y0, y1) > graph.getY(v) && Math.min(y0, y1) < graph.getY(v) + graph.getHeight(v)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The cheapest orthogonal path of the edge (its length plus {@link #BEND_COST} a bend) that crosses
   * no node box: it leaves a side of the source at the centre (or the middle of the overlap with the
   * target), runs on the lines at the given distance around the node boxes and enters a side of the
   * target likewise (Dijkstra on that grid, a state being a grid point and the direction it was
   * reached in, which the path may not turn back against). The points from the source's border to
   * the target's; null if there is no such path.
   */
  static List findPath(LayoutGraph graph, Edge e, double distance) {
    Node s = e.source(), t = e.target();
    TreeSet xSet = new TreeSet(), ySet = new TreeSet();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      xSet.add(graph.getX(v) - distance);
      xSet.add(graph.getX(v) + graph.getWidth(v) + distance);
      ySet.add(graph.getY(v) - distance);
      ySet.add(graph.getY(v) + graph.getHeight(v) + distance);
    }
    // the places on the sides: the centre, and the middle of the overlap of the two boxes
    List[] places = {new ArrayList(), new ArrayList()};
    places[0].add(graph.getCenterX(s));
    places[0].add(graph.getCenterX(t));
    places[1].add(graph.getCenterY(s));
    places[1].add(graph.getCenterY(t));
    double overlapX0 = Math.max(graph.getX(s), graph.getX(t));
    double overlapX1 = Math.min(graph.getX(s) + graph.getWidth(s), graph.getX(t) + graph.getWidth(t));
    double overlapY0 = Math.max(graph.getY(s), graph.getY(t));
    double overlapY1 = Math.min(graph.getY(s) + graph.getHeight(s), graph.getY(t) + graph.getHeight(t));
    if (overlapX0 <= overlapX1) {
      places[0].add((overlapX0 + overlapX1) / 2);
    }
    if (overlapY0 <= overlapY1) {
      places[1].add((overlapY0 + overlapY1) / 2);
    }
    xSet.addAll(places[0]);
    ySet.addAll(places[1]);
    double[] xs = new double[xSet.size()], ys = new double[ySet.size()];
    int k = 0;
    for (Object x : xSet) {
      xs[k++] = ((Double) x).doubleValue();
    }
    k = 0;
    for (Object y : ySet) {
      ys[k++] = ((Double) y).doubleValue();
    }
    // a state is (x index * ys.length + y index) * 4 + direction (east, west, south, north)
    double[] costs = new double[xs.length * ys.length * 4];
    Arrays.fill(costs, Double.MAX_VALUE);
    int[] previous = new int[costs.length];
    Map borders = new HashMap();
    Map entries = new HashMap();
    PriorityQueue queue = new PriorityQueue(11, (a, b) -> Double.compare(((double[]) a)[0], ((double[]) b)[0]));
    for (int end = 0; end < 2; end++) {
      Node v = end == 0 ? s : t;
      double x0 = graph.getX(v), y0 = graph.getY(v), x1 = x0 + graph.getWidth(v), y1 = y0 + graph.getHeight(v);
      for (int side = 0; side < 4; side++) {
        int axis = side < 2 ? 0 : 1;
        List along = places[1 - axis];
        for (int i = 0; i < along.size(); i++) {
          double place = ((Double) along.get(i)).doubleValue();
          if (axis == 0 ? place < y0 || place > y1 : place < x0 || place > x1) {
            continue;
          }
          YPoint border = axis == 0 ? new YPoint(side == 0 ? x1 : x0, place) : new YPoint(place, side == 2 ? y1 : y0);
          double ox = axis == 0 ? border.x + (side == 0 ? distance : -distance) : place;
          double oy = axis == 1 ? border.y + (side == 2 ? distance : -distance) : place;
          if (crossesNode(graph, border.x, border.y, ox, oy)) {
            continue;
          }
          int point = Arrays.binarySearch(xs, ox) * ys.length + Arrays.binarySearch(ys, oy);
          int state = point * 4 + side;
          if (end == 0 && distance < costs[state]) {
            costs[state] = distance;
            previous[state] = -1;
            borders.put(state, border);
            queue.add(new double[]{distance, state});
          } else if (end == 1) {
            entries.put(point, new Object[]{side ^ 1, border});
          }
        }
      }
    }
    double best = Double.MAX_VALUE;
    int bestState = -1;
    while (!queue.isEmpty()) {
      double[] head = (double[]) queue.poll();
      int state = (int) head[1];
      if (head[0] >= best) {
        break;
      }
      if (head[0] > costs[state]) {
        continue;
      }
      int direction = state % 4, point = state / 4, i = point / ys.length, j = point % ys.length;
      Object[] entry = (Object[]) entries.get(point);
      int into = entry == null ? direction ^ 1 : ((Integer) entry[0]).intValue();
      double arrived = head[0] + distance + (into == direction ? 0 : BEND_COST);
      if (into != (direction ^ 1) && arrived < best) {
        best = arrived;
        bestState = state;
      }
      for (int step = 0; step < 4; step++) {
        int ni = i + (step == 0 ? 1 : step == 1 ? -1 : 0), nj = j + (step == 2 ? 1 : step == 3 ? -1 : 0);
        if (step == (direction ^ 1) || ni < 0 || nj < 0 || ni >= xs.length || nj >= ys.length
            || crossesNode(graph, xs[i], ys[j], xs[ni], ys[nj])) {
          continue;
        }
        int next = (ni * ys.length + nj) * 4 + step;
        double cost = head[0] + Math.abs(xs[ni] - xs[i]) + Math.abs(ys[nj] - ys[j])
            + (step / 2 == direction / 2 ? 0 : BEND_COST);
        if (cost < costs[next]) {
          costs[next] = cost;
          previous[next] = state;
          queue.add(new double[]{cost, next});
        }
      }
    }
    if (bestState < 0) {
      return null;
    }
    List points = new ArrayList();
    points.add(((Object[]) entries.get(bestState / 4))[1]);
    int state = bestState;
    for (; state >= 0; state = previous[state]) {
      int point = state / 4;
      addCorner(points, new YPoint(xs[point / ys.length], ys[point % ys.length]));
      if (previous[state] < 0) {
        addCorner(points, (YPoint) borders.get(state));
      }
    }
    Collections.reverse(points);
    return points;
  }

  /** Adds the point to the path, dropping the last one where it lies on the line between. */
  private static void addCorner(List points, YPoint p) {
    int n = points.size();
    if (n >= 2) {
      YPoint a = (YPoint) points.get(n - 2), b = (YPoint) points.get(n - 1);
      if (a.x == b.x && b.x == p.x || a.y == b.y && b.y == p.y) {
        points.remove(n - 1);
      }
    }
    points.add(p);
  }

  /**
   * Moves the ports of the bent edges on each side of the node to evenly spaced places, and their
   * first bends along, so the first segments stay orthogonal.
   */
  public static void spreadPorts(LayoutGraph graph, Node node, List routed) {
    List[] sides = new List[4];
    for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (!routed.contains(e) || graph.getEdgeLayout(e).pointCount() == 0) {
        continue;
      }
      // the side is where the first segment heads from the port
      YList path = graph.getPathList(e);
      YPoint port = (YPoint) (node == e.source() ? path.first() : path.last());
      YPoint next = (YPoint) path.get(node == e.source() ? 1 : path.size() - 2);
      int side = next.x > port.x ? 0 : next.x < port.x ? 1 : next.y > port.y ? 2 : 3;
      if (sides[side] == null) {
        sides[side] = new ArrayList();
      }
      sides[side].add(e);
    }
    for (int side = 0; side < 4; side++) {
      List edges = sides[side];
      if (edges == null || edges.size() < 2) {
        continue;
      }
      Collections.sort(edges, new PathOrderComparator(graph, node));
      boolean vertical = side < 2;
      double length = vertical ? graph.getHeight(node) : graph.getWidth(node);
      double start = vertical ? graph.getY(node) : graph.getX(node);
      for (int i = 0; i < edges.size(); i++) {
        Edge e = (Edge) edges.get(i);
        boolean atSource = node == e.source();
        double place = start + length * (i + 1) / (edges.size() + 1);
        YPoint port = atSource ? graph.getSourcePointAbs(e) : graph.getTargetPointAbs(e);
        YPoint moved = vertical ? new YPoint(port.x, place) : new YPoint(place, port.y);
        int bendIndex = atSource ? 0 : graph.getEdgeLayout(e).pointCount() - 1;
        YPoint bend = graph.getEdgeLayout(e).getPoint(bendIndex);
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
