package y.layout.router;

import java.util.Arrays;
import java.util.List;

import y.base.Edge;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.LineSegment;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.PortConstraint;

/**
 * Decides whether the ends or the whole route of an edge can be corrected in place, and makes
 * the correction: an end segment is made horizontal or vertical by moving its port along the
 * node, an end segment that runs back into its node gets its port on the side it leaves by, and
 * a route whose ends face each other is replaced by a straight line if that crosses no node.
 */
class RouteDecider
{
  private final LayoutGraph graph;
  private final AutoScopeSupport support;

  RouteDecider(LayoutGraph graph, AutoScopeSupport support)
  {
    this.graph = graph;
    this.support = support;
  }

  /** Whether the port at the source (target) is strongly constrained. */
  boolean hasFixedPort(Edge e, boolean atSource)
  {
    PortConstraint pc = atSource ? PortConstraint.getSPC(graph, e) : PortConstraint.getTPC(graph, e);
    // No constraint counts as a free port.
    return pc != null && pc.isStrong();
  }

  /** Whether the end segment is horizontal or vertical and leaves its node. */
  boolean isValidEndSegment(Edge e, LineSegment segment, boolean atSource)
  {
    YPoint far = atSource ? segment.getSecondEndPoint() : segment.getFirstEndPoint();
    YRectangle box = graph.getRectangle(atSource ? e.source() : e.target());
    // A zero-length segment counts as aligned.
    boolean aligned = segment.getFirstEndPoint().x == segment.getSecondEndPoint().x
        || segment.getFirstEndPoint().y == segment.getSecondEndPoint().y;
    return aligned && !inside(box, far);
  }

  private static boolean inside(YRectangle box, YPoint p)
  {
    // Strict, so a point on the border is not inside.
    return p.x > box.x && p.x < box.x + box.width && p.y > box.y && p.y < box.y + box.height;
  }

  /**
   * Makes the end segment horizontal or vertical by moving its port to the bend's x (or y), if
   * the port is free and the bend lies over (beside) the node; true if the route changed.
   */
  boolean straightenEndSegment(Edge e, boolean atSource)
  {
    List path = graph.getPathList(e);
    // A two-point route has no bend to align to.
    if (path.size() < 3 || hasFixedPort(e, atSource)) return false;
    YPoint port = (YPoint) path.get(atSource ? 0 : path.size() - 1);
    YPoint bend = (YPoint) path.get(atSource ? 1 : path.size() - 2);
    // Already horizontal or vertical.
    if (port.x == bend.x || port.y == bend.y) return false;
    YRectangle box = graph.getRectangle(atSource ? e.source() : e.target());
    YPoint moved;
    // Bend within the box's x range (strictly): the port slides to the bend's x, making the
    // segment vertical. Otherwise the same test is made in y.
    if (bend.x > box.x && bend.x < box.x + box.width) {
      moved = new YPoint(bend.x, port.y);
    } else if (bend.y > box.y && bend.y < box.y + box.height) {
      moved = new YPoint(port.x, bend.y);
    } else {
      return false;
    }
    setPort(e, atSource, moved);
    return true;
  }

  /**
   * Puts the port of an end segment that runs back into its node on the node's side the
   * segment leaves by; true if the route changed.
   */
  boolean adjustEndSegment(Edge e, LineSegment segment, boolean atSource)
  {
    if (isValidEndSegment(e, segment, atSource) || hasFixedPort(e, atSource)) return false;
    YPoint far = atSource ? segment.getSecondEndPoint() : segment.getFirstEndPoint();
    YRectangle box = graph.getRectangle(atSource ? e.source() : e.target());
    boolean vertical = segment.getFirstEndPoint().x == segment.getSecondEndPoint().x;
    // The port goes on the side nearest the far end: top or bottom for a vertical segment, left or
    // right for a horizontal one.
    YPoint port = vertical
        ? new YPoint(far.x, far.y < box.y + box.height / 2 ? box.y : box.y + box.height)
        : new YPoint(far.x < box.x + box.width / 2 ? box.x : box.x + box.width, far.y);
    // Refused when the box does not contain the new port.
    if (!box.contains(port)) return false;
    setPort(e, atSource, port);
    return true;
  }

  /**
   * Replaces the route by a straight horizontal or vertical line between the two nodes, if
   * simple route correction is on, both ports are free, the nodes face each other and the line
   * crosses no other node; true if the route changed.
   */
  boolean correctRoute(Edge e, CrossingChecker checker)
  {
    // A two-point route is already straight.
    if (!support.applySimpleRouteCorrection || graph.getPathList(e).size() < 3
        || hasFixedPort(e, true) || hasFixedPort(e, false) || e.isSelfLoop()) {
      return false;
    }
    YRectangle s = graph.getRectangle(e.source());
    YRectangle t = graph.getRectangle(e.target());
    double fromX = Math.max(s.x, t.x), toX = Math.min(s.x + s.width, t.x + t.width);
    double fromY = Math.max(s.y, t.y), toY = Math.min(s.y + s.height, t.y + t.height);
    YPoint a, b;
    // The boxes must share more than a single x (or y) for a straight line to fit.
    if (fromX < toX) {
      double x = (fromX + toX) / 2;
      // If s lies above t, the line runs from the bottom of s to the top of t. With equal y it
      // runs from the top of s to the bottom of t.
      boolean down = s.y < t.y;
      a = new YPoint(x, down ? s.y + s.height : s.y);
      b = new YPoint(x, down ? t.y : t.y + t.height);
    } else if (fromY < toY) {
      double y = (fromY + toY) / 2;
      boolean right = s.x < t.x;
      a = new YPoint(right ? s.x + s.width : s.x, y);
      b = new YPoint(right ? t.x : t.x + t.width, y);
    } else {
      return false;
    }
    LineSegment line = new LineSegment(a, b);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // The source and target are skipped because the line touches them.
      if (n != e.source() && n != e.target() && line.intersects(graph.getRectangle(n))) return false;
    }
    // The new path drops all bends.
    graph.setPath(e, Arrays.asList(new YPoint[]{a, b}));
    return true;
  }

  private void setPort(Edge e, boolean atSource, YPoint p)
  {
    if (atSource) {
      graph.setSourcePointAbs(e, p);
    } else {
      graph.setTargetPointAbs(e, p);
    }
  }
}
