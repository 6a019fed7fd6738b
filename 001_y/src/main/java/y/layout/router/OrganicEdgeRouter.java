package y.layout.router;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.Layouter;

/**
 * Routes edges from center to center, straight where the line is free, else bent around the corners of the
 * nodes in the way.
 */
public class OrganicEdgeRouter implements Layouter {
  /** Edge to whether it is routed; without a provider every edge is. */
  public static final Object ROUTE_EDGE_DPKEY = "y.layout.router.OrganicEdgeRouter.ROUTE_EDGE_DPKEY";
  /** Distance kept from the nodes passed. */
  private static final double DISTANCE = 10;

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    DataProvider route = graph.getDataProvider(ROUTE_EDGE_DPKEY);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Self-loops are never routed. A provider under the key limits routing to the edges it marks
      // true.
      if (!e.isSelfLoop() && (route == null || route.getBool(e))) {
        routeEdge(graph, e);
      }
    }
  }

  private void routeEdge(LayoutGraph graph, Edge e) {
    List points = new ArrayList();
    points.add(new YPoint(graph.getCenterX(e.source()), graph.getCenterY(e.source())));
    points.add(new YPoint(graph.getCenterX(e.target()), graph.getCenterY(e.target())));
    // each round bends the first blocked segment around the blocking node's nearest free corner
    for (int round = 0; round < 4 * graph.nodeCount(); round++) {
      boolean free = true;
      // Only the first blocked segment is handled per round, since inserting a point shifts the
      // indices after it.
      for (int i = 0; i + 1 < points.size() && free; i++) {
        YPoint a = (YPoint) points.get(i);
        YPoint b = (YPoint) points.get(i + 1);
        Node blocker = firstBlocker(graph, e, a, b);
        if (blocker != null) {
          free = false;
          // The corner splits the segment in two, and the next round checks both again.
          points.add(i + 1, bestCorner(graph, blocker, a, b));
        }
      }
      // If the limit of four rounds per node runs out, the path is kept as it stands and may still
      // cross nodes.
      if (free) {
        break;
      }
    }
    // Both ports go to the node centres. The end points, which are those centres, are dropped, and
    // the inner points become the bends.
    graph.setSourcePointRel(e, new YPoint(0, 0));
    graph.setTargetPointRel(e, new YPoint(0, 0));
    graph.setPoints(e, points.subList(1, points.size() - 1));
  }

  /** The node other than the edge's ends whose box, widened by the distance, the segment crosses first. */
  private static Node firstBlocker(LayoutGraph graph, Edge e, YPoint a, YPoint b) {
    Node result = null;
    double best = Double.MAX_VALUE;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if (n != e.source() && n != e.target() && area(graph, n, DISTANCE).intersectsLine(a.x, a.y, b.x, b.y)) {
        // Nearest by distance from a to the node centre, not to where the line enters the box.
        double d = YPoint.distance(a.x, a.y, graph.getCenterX(n), graph.getCenterY(n));
        if (d < best) {
          best = d;
          result = n;
        }
      }
    }
    return result;
  }

  /**
   * Of the corners of the node's widened box that a sees past the box, the one giving the shortest way from a
   * to b.
   */
  private static YPoint bestCorner(LayoutGraph graph, Node n, YPoint a, YPoint b) {
    // Corners lie one unit outside the area tested for blocking, so a corner is never inside it.
    Rectangle2D r = area(graph, n, DISTANCE + 1);
    double[][] corners = {{r.getMinX(), r.getMinY()}, {r.getMaxX(), r.getMinY()}, {r.getMaxX(), r.getMaxY()},
        {r.getMinX(), r.getMaxY()}};
    // If no corner is visible from a, the first corner is returned anyway.
    YPoint best = new YPoint(corners[0][0], corners[0][1]);
    double bestLength = Double.MAX_VALUE;
    for (int i = 0; i < corners.length; i++) {
      YPoint c = new YPoint(corners[i][0], corners[i][1]);
      double length = YPoint.distance(a.x, a.y, c.x, c.y) + YPoint.distance(c.x, c.y, b.x, b.y);
      // A corner equal to a would add a zero-length step, so it is skipped.
      if (!c.equals(a) && !area(graph, n, DISTANCE).intersectsLine(a.x, a.y, c.x, c.y) && length < bestLength) {
        bestLength = length;
        best = c;
      }
    }
    return best;
  }

  private static Rectangle2D area(LayoutGraph graph, Node n, double distance) {
    return new Rectangle2D.Double(graph.getX(n) - distance, graph.getY(n) - distance,
        graph.getWidth(n) + 2 * distance, graph.getHeight(n) + 2 * distance);
  }
}
