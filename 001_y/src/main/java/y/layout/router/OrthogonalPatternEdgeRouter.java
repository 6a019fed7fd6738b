package y.layout.router;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;
import y.util.Maps;

/**
 * Routes each edge by the cheapest of a few orthogonal patterns after the core layouter (if any)
 * has run: straight, the two L shapes with one bend and the two Z shapes with two bends whose middle
 * segment lies halfway (on the grid if grid routing is enabled). A pattern costs its bends, its
 * crossings and overlaps with the segments routed before and a high price for each node box it
 * crosses; patterns whose first or last segment would be shorter outside the node than the minimum
 * distance are left out. Where the cheapest pattern still crosses a node, the edge is routed
 * around the nodes ({@link OrthogonalEdgeRouter#routeAround}). At each node the edges are routed
 * in the order of their estimated costs, the cheapest first. With a selection at the selected-edges key only the selected edges are routed.
 */
public class OrthogonalPatternEdgeRouter extends AbstractLayoutStage {

  /**
   * Charged once per node box a segment cuts into. With the default costs (bend 1, crossing 5,
   * overlap 10) one node crossing outweighs any realistic mix of the others, so a pattern that
   * misses every node wins.
   */
  private static final double NODE_CROSSING_COST = 1000;

  private boolean gridRoutingEnabled;
  private double gridWidth = 10;
  private YPoint gridOrigin = new YPoint(0, 0);
  private double bendCost = 1;
  private double edgeCrossingCost = 5;
  private double edgeOverlapCost = 10;
  private double minimumDistance = 10;
  private Object selectedEdgesDpKey = "y.layout.router.OrthogonalPatternEdgeRouter.SELECTED_EDGES";

  public Object getSelectedEdgesDpKey() {
    return selectedEdgesDpKey;
  }

  public boolean isGridRoutingEnabled() {
    return gridRoutingEnabled;
  }

  public void setGridRoutingEnabled(boolean gridRoutingEnabled) {
    this.gridRoutingEnabled = gridRoutingEnabled;
  }

  public double getGridWidth() {
    return gridWidth;
  }

  public YPoint getGridOrigin() {
    return gridOrigin;
  }

  public double getBendCost() {
    return bendCost;
  }

  public double getEdgeCrossingCost() {
    return edgeCrossingCost;
  }

  public double getEdgeOverlapCost() {
    return edgeOverlapCost;
  }

  public double getMinimumDistance() {
    return minimumDistance;
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    doLayoutCore(graph);
    // Each edge is seen at both of its end nodes; the mark keeps it from being routed twice.
    EdgeMap routed = Maps.createHashedEdgeMap();
    DataProvider selected = graph.getDataProvider(selectedEdgesDpKey);
    // Every segment routed so far. Later edges are costed against these, so the routing order
    // changes the result.
    List segments = new ArrayList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      List edges = new ArrayList();
      for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
        // Self-loops are skipped and keep their path. When a selection provider is registered,
        // unselected edges keep theirs too.
        if (!routed.getBool(ec.edge()) && !ec.edge().isSelfLoop() && (selected == null || selected.getBool(ec.edge()))) {
          edges.add(ec.edge());
        }
      }
      Collections.sort(edges, new EdgeCostComparator(v, CostSupport.costsFrom(graph, v, bendCost)));
      for (int i = 0; i < edges.size(); i++) {
        Edge e = (Edge) edges.get(i);
        // Marked before routing, so the visit at the other end node skips this edge.
        routed.setBool(e, true);
        route(graph, e, segments);
      }
    }
  }

  private void route(LayoutGraph graph, Edge e, List segments) {
    Node s = e.source();
    Node t = e.target();
    double sx = graph.getCenterX(s), sy = graph.getCenterY(s), tx = graph.getCenterX(t), ty = graph.getCenterY(t);
    List candidates = new ArrayList();
    // Common x range of the two boxes. If it is not empty (touching counts), a single vertical
    // line joins them. Example: s spans x 0..40 and t spans 30..100, so the range is 30..40 and
    // the line is at x 35.
    double overlapX0 = Math.max(graph.getX(s), graph.getX(t));
    double overlapX1 = Math.min(graph.getX(s) + graph.getWidth(s), graph.getX(t) + graph.getWidth(t));
    double overlapY0 = Math.max(graph.getY(s), graph.getY(t));
    double overlapY1 = Math.min(graph.getY(s) + graph.getHeight(s), graph.getY(t) + graph.getHeight(t));
    if (overlapX0 <= overlapX1) {
      double x = (overlapX0 + overlapX1) / 2;
      // A two-point path: clip skips the minimum-length test for it. If sy equals ty, clipEnd
      // finds no direction and the candidate is dropped.
      candidates.add(new double[]{x, sy, x, ty});
    }
    if (overlapY0 <= overlapY1) {
      double y = (overlapY0 + overlapY1) / 2;
      candidates.add(new double[]{sx, y, tx, y});
    }
    // The L shapes: horizontal then vertical, and vertical then horizontal.
    candidates.add(new double[]{sx, sy, tx, sy, tx, ty});
    candidates.add(new double[]{sx, sy, sx, ty, tx, ty});
    // Middle of a Z, snapped. Example: sx 0, tx 55, grid 10, origin 0 gives 27.5, which snaps to
    // 30.
    double mx = snap((sx + tx) / 2, gridOrigin.x);
    double my = snap((sy + ty) / 2, gridOrigin.y);
    candidates.add(new double[]{sx, sy, mx, sy, mx, ty, tx, ty});
    candidates.add(new double[]{sx, sy, sx, my, tx, my, tx, ty});
    double[] best = null;
    double bestCost = Double.MAX_VALUE;
    for (int i = 0; i < candidates.size(); i++) {
      double[] path = clip(graph, s, t, (double[]) candidates.get(i));
      if (path == null) {
        continue;
      }
      double cost = cost(graph, s, t, path, segments);
      // Strict less-than keeps the first of equally cheap paths, so candidate order breaks ties:
      // straight, then L, then Z.
      if (cost < bestCost) {
        best = path;
        bestCost = cost;
      }
    }
    if (best == null) {
      // Fallback when clip dropped every candidate: the unclipped L between the centres.
      best = new double[]{sx, sy, tx, sy, tx, ty};
    }
    List points = new ArrayList();
    for (int i = 0; i < best.length; i += 2) {
      points.add(new YPoint(best[i], best[i + 1]));
    }
    graph.setPath(e, points);
    if (OrthogonalEdgeRouter.crossesNode(graph, points)) {
      OrthogonalEdgeRouter.routeAround(graph, e, minimumDistance);
      // routeAround replaced the path; re-read it so the recorded segments are the final ones.
      points = graph.getPathList(e);
    }
    for (int i = 1; i < points.size(); i++) {
      YPoint p = (YPoint) points.get(i - 1), q = (YPoint) points.get(i);
      segments.add(new double[]{p.x, p.y, q.x, q.y});
    }
  }

  private double snap(double value, double origin) {
    // Rounds to the nearest grid line, halves rounding up. Example: origin 5, width 10, value 21
    // gives 5 + 2 * 10 = 25.
    return gridRoutingEnabled ? origin + Math.round((value - origin) / gridWidth) * gridWidth : value;
  }

  /**
   * Moves the first and last point from the node centres to the box borders; null if the first
   * or last segment would be shorter outside its node than the minimum distance (or the path
   * degenerates).
   */
  private double[] clip(LayoutGraph graph, Node s, Node t, double[] path) {
    // Works on a copy so the candidate array stays untouched.
    double[] clipped = path.clone();
    int n = path.length;
    // The source end moves toward point 1, the target end toward the second-last point.
    if (!clipEnd(graph, s, clipped, 0, 2) || !clipEnd(graph, t, clipped, n - 2, n - 4)) {
      return null;
    }
    // Only paths with a bend are tested; in a two-point path the first and last segments are the
    // same.
    if (n > 4) {
      // Segments are axis-parallel, so dx + dy is the real length.
      double first = Math.abs(clipped[2] - clipped[0]) + Math.abs(clipped[3] - clipped[1]);
      double last = Math.abs(clipped[n - 2] - clipped[n - 4]) + Math.abs(clipped[n - 1] - clipped[n - 3]);
      if (first < minimumDistance || last < minimumDistance) {
        return null;
      }
    }
    return clipped;
  }

  private static boolean clipEnd(LayoutGraph graph, Node v, double[] path, int end, int next) {
    double dx = path[next] - path[end];
    double dy = path[next + 1] - path[end + 1];
    // A zero-length end segment has no direction to clip along.
    if (dx == 0 && dy == 0) {
      return false;
    }
    // Only the coordinate along the segment moves, onto the box side that faces the next point.
    // Example: centre x 50, width 40, next point to the right gives x 70.
    if (dx != 0) {
      path[end] = graph.getCenterX(v) + Math.signum(dx) * graph.getWidth(v) / 2;
    } else {
      path[end + 1] = graph.getCenterY(v) + Math.signum(dy) * graph.getHeight(v) / 2;
    }
    return true;
  }

  private double cost(LayoutGraph graph, Node s, Node t, double[] path, List segments) {
    // Points minus two are bends. Example: a Z has 4 points, so 2 bends.
    double cost = (path.length / 2 - 2) * bendCost;
    for (int i = 2; i < path.length; i += 2) {
      double x0 = Math.min(path[i - 2], path[i]), x1 = Math.max(path[i - 2], path[i]);
      double y0 = Math.min(path[i - 1], path[i + 1]), y1 = Math.max(path[i - 1], path[i + 1]);
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        // Strict comparisons, so a segment that only touches a box side is not charged; the
        // clipped ends on the borders of s and t therefore cost nothing.
        if (x1 > graph.getX(v) && x0 < graph.getX(v) + graph.getWidth(v)
            && y1 > graph.getY(v) && y0 < graph.getY(v) + graph.getHeight(v)) {
          cost += NODE_CROSSING_COST;
        }
      }
      for (int j = 0; j < segments.size(); j++) {
        double[] o = (double[]) segments.get(j);
        double ox0 = Math.min(o[0], o[2]), ox1 = Math.max(o[0], o[2]);
        double oy0 = Math.min(o[1], o[3]), oy1 = Math.max(o[1], o[3]);
        // A zero-length segment counts as vertical.
        boolean vertical = x0 == x1, otherVertical = ox0 == ox1;
        if (vertical == otherVertical) {
          // Overlap means the same line and open ranges that intersect; segments meeting only at
          // an end are not charged.
          if (vertical ? x0 == ox0 && y0 < oy1 && oy0 < y1 : y0 == oy0 && x0 < ox1 && ox0 < x1) {
            cost += edgeOverlapCost;
          }
        } else if (x0 <= ox1 && ox0 <= x1 && y0 <= oy1 && oy0 <= y1) {
          cost += edgeCrossingCost;
        }
      }
    }
    return cost;
  }
}
