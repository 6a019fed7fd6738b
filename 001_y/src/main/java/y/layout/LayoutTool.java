package y.layout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.LineSegment;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;

/**
 * Static helpers on layout graphs.
 */
public class LayoutTool {
  private LayoutTool() {
  }

  /**
   * Returns the bounds of the given nodes' boxes; an empty rectangle of width -1 if there are
   * none.
   */
  public static Rectangle2D getBoundingBox(LayoutGraph graph, NodeCursor nodes) {
    return getBoundingBox(graph, nodes, null, false, false, false);
  }

  /**
   * Returns the bounds of the given nodes' boxes and edges' routes, with the nodes' and edges'
   * labels and the node halos if asked for.
   */
  public static Rectangle2D getBoundingBox(LayoutGraph graph, NodeCursor nodes, EdgeCursor edges,
                                           boolean includeNodeLabels, boolean includeEdgeLabels,
                                           boolean includeHalos) {
    Rectangle2D box = null;
    // toFirst resets the cursor, so a cursor used before still yields every node; afterwards it
    // stands past its end.
    for (nodes.toFirst(); nodes.ok(); nodes.next()) {
      Node v = nodes.node();
      // With halos, the halo box takes the place of the node box rather than being added to it.
      YRectangle r = includeHalos ? NodeHalo.getHaloBox(graph, v) : graph.getRectangle(v);
      box = add(box, r.x, r.y, r.width, r.height);
      if (includeNodeLabels) {
        NodeLabelLayout[] labels = graph.getNodeLabelLayout(v);
        for (int i = 0; i < labels.length; i++) {
          YRectangle lr = labels[i].getBox();
          box = add(box, lr.x, lr.y, lr.width, lr.height);
        }
      }
    }
    if (edges != null) {
      for (edges.toFirst(); edges.ok(); edges.next()) {
        Edge e = edges.edge();
        // Only the route points are added; since segments are straight, the box around the points
        // also holds them.
        for (java.util.Iterator it = graph.getPathList(e).iterator(); it.hasNext(); ) {
          YPoint p = (YPoint) it.next();
          // A point is added as a 0 by 0 rectangle; Rectangle2D.add grows the box to cover it.
          box = add(box, p.x, p.y, 0, 0);
        }
        if (includeEdgeLabels) {
          EdgeLabelLayout[] labels = graph.getEdgeLabelLayout(e);
          for (int i = 0; i < labels.length; i++) {
            YRectangle lr = labels[i].getBox();
            box = add(box, lr.x, lr.y, lr.width, lr.height);
          }
        }
      }
    }
    // Width -1 marks an empty result; a single point gives width 0, which counts as a real box.
    return box != null ? box : new Rectangle2D.Double(0, 0, -1, -1);
  }

  private static Rectangle2D add(Rectangle2D box, double x, double y, double w, double h) {
    if (box == null) {
      // The first item starts the box, so the origin is never pulled in; a graph far from (0,0)
      // keeps a tight box.
      return new Rectangle2D.Double(x, y, w, h);
    }
    box.add(new Rectangle2D.Double(x, y, w, h));
    return box;
  }

  /**
   * Returns the factory that creates and adds label layouts for the graph.
   */
  public static LabelLayoutFactory getLabelFactory(LayoutGraph graph) {
    // Only that one graph class is asked for a factory; any other graph is rejected.
    if (!(graph instanceof DefaultLayoutGraph)) {
      throw new IllegalArgumentException("graph has no label layout factory");
    }
    return ((DefaultLayoutGraph) graph).getLabelLayoutFactory();
  }

  /**
   * Removes the bends of all edges and puts their ports at the node centres.
   */
  public static void resetPaths(LayoutGraph graph) {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      resetPath(graph, ec.edge(), true);
    }
  }

  public static void resetPath(LayoutGraph graph, Edge edge) {
    resetPath(graph, edge, true);
  }

  /**
   * Removes the bends of the edge; its ports move to the node centres if
   * <code>resetPorts</code>.
   */
  public static void resetPath(LayoutGraph graph, Edge edge, boolean resetPorts) {
    EdgeLayout el = graph.getEdgeLayout(edge);
    el.clearPoints();
    if (resetPorts) {
      // The relative offset (0,0) is the node's centre.
      el.setSourcePoint(YPoint.ORIGIN);
      el.setTargetPoint(YPoint.ORIGIN);
    }
  }

  /**
   * Swaps the ports of the edge layout and reverses the order of its bends.
   */
  public static void reverseEdgeLayout(EdgeLayout el) {
    // The source is held before it is overwritten; the bends are collected in reverse before
    // clearPoints discards them.
    YPoint source = el.getSourcePoint();
    el.setSourcePoint(el.getTargetPoint());
    el.setTargetPoint(source);
    List bends = new ArrayList();
    for (int i = el.pointCount() - 1; i >= 0; i--) {
      bends.add(el.getPoint(i));
    }
    el.clearPoints();
    for (int i = 0; i < bends.size(); i++) {
      YPoint p = (YPoint) bends.get(i);
      el.addPoint(p.x, p.y);
    }
  }

  /**
   * Moves the given nodes by (dx,dy); their edges' bends stay.
   */
  public static void moveNodes(LayoutGraph graph, NodeCursor nodes, double dx, double dy) {
    for (nodes.toFirst(); nodes.ok(); nodes.next()) {
      graph.moveBy(nodes.node(), dx, dy);
    }
  }

  /**
   * Moves the given nodes by (dx,dy) together with the bends of the edges between them.
   */
  public static void moveSubgraph(LayoutGraph graph, NodeCursor nodes, double dx, double dy) {
    // Collected first because moveNodes runs the same cursor to its end; the set then decides
    // which edges follow.
    java.util.Set moved = new java.util.HashSet();
    for (nodes.toFirst(); nodes.ok(); nodes.next()) {
      moved.add(nodes.node());
    }
    moveNodes(graph, nodes, dx, dy);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Only edges with both ends moved get their bends shifted; other edges keep their bends, and
      // all ports follow their nodes.
      if (moved.contains(e.source()) && moved.contains(e.target())) {
        EdgeLayout el = graph.getEdgeLayout(e);
        for (int i = 0; i < el.pointCount(); i++) {
          YPoint p = el.getPoint(i);
          el.setPoint(i, p.x + dx, p.y + dy);
        }
      }
    }
  }

  /**
   * Whether every segment of the edges marked by <code>relevantEdges</code> (all edges for
   * <code>null</code>) is horizontal or vertical.
   */
  public static boolean isUsingOrthogonalEdgeRoutes(LayoutGraph graph, DataProvider relevantEdges) {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // getBool is asked only when a provider is given; null means all edges.
      if (relevantEdges != null && !relevantEdges.getBool(e)) {
        continue;
      }
      YPointPath path = graph.getPath(e);
      for (int i = 0; i < path.lineSegmentCount(); i++) {
        LineSegment s = path.getLineSegment(i);
        // One slanted segment anywhere returns false; a graph with no edges gives true.
        if (!s.isHorizontal() && !s.isVertical()) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Returns the route of the edge cut off where it leaves its source box and enters its
   * target box.
   */
  public static YPointPath getEdgeClippedOnBB(LayoutGraph graph, Edge edge) {
    return getPathClippedOnBB(graph.getPath(edge), graph.getRectangle(edge.source()),
        graph.getRectangle(edge.target()));
  }

  /**
   * Sets the ports of the edge to where its route leaves its source box and enters its target
   * box.
   */
  public static void clipEdgeOnBB(LayoutGraph graph, Edge edge) {
    YPointPath path = getEdgeClippedOnBB(graph, edge);
    // Fewer than two points, as with the empty path for overlapping boxes, leave the ports as they
    // were.
    if (path.length() > 1) {
      graph.setSourcePointAbs(edge, path.getFirst());
      graph.setTargetPointAbs(edge, path.getLast());
    }
  }

  /**
   * Returns the part of the path from its last point inside <code>sourceBox</code> to its first
   * point inside <code>targetBox</code>, with the two crossings of the box borders as its ends.
   * The result is empty if the boxes overlap so that nothing is left.
   */
  public static YPointPath getPathClippedOnBB(YPointPath path, YRectangle sourceBox, YRectangle targetBox) {
    YPoint[] p = path.toArray();
    int first = 0;
    // Moves to the last of the leading points inside the source box; for A (inside), B (inside)
    // and C (outside), it stops at B.
    while (first + 1 < p.length && sourceBox.contains(p[first + 1])) {
      first++;
    }
    int last = p.length - 1;
    // Stops above first, so the two scans never cross.
    while (last - 1 > first && targetBox.contains(p[last - 1])) {
      last--;
    }
    // Empty when no points are left between the boxes, or when the start lies in the target box
    // and the end in the source box.
    if (first >= last || targetBox.contains(p[first]) && sourceBox.contains(p[last])) {
      return new YPointPath(new YPoint[0]);
    }
    List result = new ArrayList();
    // A start outside the source box is kept as is; otherwise the segment is cut where it leaves
    // the box.
    result.add(sourceBox.contains(p[first]) ? borderCrossing(sourceBox, p[first], p[first + 1]) : p[first]);
    for (int i = first + 1; i < last; i++) {
      result.add(p[i]);
    }
    // The target end is cut going back from the last point, so the crossing is where the route
    // enters the box.
    result.add(targetBox.contains(p[last]) ? borderCrossing(targetBox, p[last], p[last - 1]) : p[last]);
    return new YPointPath(result);
  }

  /**
   * Returns where the segment from <code>inside</code> to <code>outside</code> crosses the
   * border of the box.
   */
  private static YPoint borderCrossing(YRectangle box, YPoint inside, YPoint outside) {
    // t is the share of the segment up to the first border met; it starts at 1, so a segment that
    // never leaves the box ends at outside.
    double t = 1;
    double dx = outside.x - inside.x;
    double dy = outside.y - inside.y;
    // Each axis gives where its side is met; the smaller t is the side met first.
    if (dx > 0) {
      // For example, a box spanning x 0 to 10 with inside x 5 and outside x 15 gives dx 10 and t =
      // (10-5)/10 = 0.5, a crossing at x 10.
      t = Math.min(t, (box.x + box.width - inside.x) / dx);
    } else if (dx < 0) {
      t = Math.min(t, (box.x - inside.x) / dx);
    }
    if (dy > 0) {
      t = Math.min(t, (box.y + box.height - inside.y) / dy);
    } else if (dy < 0) {
      t = Math.min(t, (box.y - inside.y) / dy);
    }
    return new YPoint(inside.x + t * dx, inside.y + t * dy);
  }
}
