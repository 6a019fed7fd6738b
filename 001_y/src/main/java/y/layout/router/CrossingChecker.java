package y.layout.router;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.LineSegment;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.PortConstraint;

/**
 * Finds kept segments that run through nodes, so that they get routed anew, and tells which end
 * segments must stay.
 */
class CrossingChecker
{
  private final LayoutGraph graph;

  CrossingChecker(LayoutGraph graph)
  {
    this.graph = graph;
  }

  /**
   * Selects for routing each kept segment of an edge of the original scope that runs through the
   * inside of a node other than the edge's own end nodes (the whole edge, without local routing).
   */
  void checkCrossings(LayoutGraph graph, AutoScopeSupport support)
  {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      AutoScopeInfo info = support.getAutoScopeInfo(e);
      // Skips edges outside the original scope and edges already rerouted whole.
      if (info == null || !info.isAffectedInOriginalScope() || info.isWholeEdgeSelectedForRouting()) continue;
      AutoScopeSupport.RouteSegment[] segments = support.getSegments(e);
      for (int i = 0; segments != null && i < segments.length; i++) {
        if (!segments[i].isRouted() && crossesNode(e, segments[i].getSegment())) {
          // With local routing only the crossing segment is marked; otherwise the whole edge is
          // also selected for routing.
          if (!info.localRouting()) {
            info.setWholeEdgeSelectedForRouting(true);
          }
          segments[i].markRouted();
        }
      }
    }
  }

  private boolean crossesNode(Edge e, LineSegment segment)
  {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if (n == e.source() || n == e.target()) continue;
      YRectangle box = graph.getRectangle(n);
      // The box shrinks by half a unit on each side, so a segment that only touches the border
      // does not count. Boxes 1 unit wide or high, or less, have no inside.
      YRectangle inside = new YRectangle(box.x + 0.5, box.y + 0.5, box.width - 1, box.height - 1);
      if (inside.width > 0 && inside.height > 0 && segment.intersects(inside)) return true;
    }
    return false;
  }

  /** Whether the end segment at the source (target) must stay: its port is strongly constrained. */
  boolean isEndSegmentFixed(Edge e, LayoutGraph graph, YPointPath path, boolean atSource)
  {
    // Only a strong port constraint fixes the end segment; a weak one, or none, leaves it free.
    PortConstraint pc = atSource ? PortConstraint.getSPC(graph, e) : PortConstraint.getTPC(graph, e);
    return pc != null && pc.isStrong();
  }
}
