package y.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YList;
import y.geom.Geom;
import y.geom.YPoint;
import y.geom.YRectangle;

/**
 * Turns the polyline routes of marked edges into curves: each bend becomes a cubic Bezier piece
 * from the middle of the segment before it to the middle of the segment after it. Fixed points
 * (the ends of labelled segments, the shared first and last bends of edge groups) stay on the
 * route, and a corner whose curve would cross another node stays sharp. The edge gets the
 * Bezier control points or the flattened curve as its bends.
 */
public abstract class SplineRoutingSupport {
  protected final LayoutGraph graph;
  /**
   * Marks last across runs. prepare clears only the fixed points and the label boxes.
   */
  private final Set splineEdges = new HashSet();
  private final Map fixedPoints = new HashMap();
  private final Map labelBoxes = new HashMap();
  /** The edge labels ({@link LabelLayoutKeys#EDGE_LABEL_LAYOUT_KEY}) and the partition grid of the graph, read by prepare. */
  protected DataProvider edgeLabelsDp;
  protected y.layout.grid.PartitionGrid partitionGrid;

  protected SplineRoutingSupport(LayoutGraph graph) {
    this.graph = graph;
  }

  /** Forgets the fixed points of an earlier run (the edges marked so far stay marked). */
  protected void prepare() {
    fixedPoints.clear();
    labelBoxes.clear();
    // prepare must run before each routing run, so fixed points from an earlier run do not keep
    // corners sharp.
    edgeLabelsDp = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    partitionGrid = y.layout.grid.PartitionGrid.getPartitionGrid(graph);
  }

  protected void markSplineEdge(Edge e) {
    splineEdges.add(e);
  }

  public boolean isSplineEdge(Edge e) {
    return splineEdges.contains(e);
  }

  public boolean hasSplineEdges() {
    return !splineEdges.isEmpty();
  }

  protected boolean isAffected(Edge e) {
    return isSplineEdge(e);
  }

  /**
   * Subclass hooks. The base values mean no minimum length, no clearance, no Bezier output and no
   * shortcuts.
   */
  protected double getMinimumFirstSegmentLength(Edge e) {
    return 0.0;
  }

  protected double getMinimumLastSegmentLength(Edge e) {
    return 0.0;
  }

  protected double getNodeToEdgeDistance(Edge e) {
    return 0.0;
  }

  protected boolean shouldUseBezierPoints(Edge e) {
    return false;
  }

  protected boolean curveShortcutsAllowed(Edge e, boolean edgeAlreadyRouted) {
    return false;
  }

  protected byte getCurveConnectionStyle(Edge e, boolean sourceside) {
    return 0;
  }

  /** The labels of the node, from the provider at {@link LabelLayoutKeys#NODE_LABEL_LAYOUT_KEY}. */
  protected LabelLayoutData[] getLabels(Node node) {
    DataProvider dp = graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY);
    return dp == null ? null : (LabelLayoutData[]) dp.get(node);
  }

  /** The labels of the edge, from the provider at {@link LabelLayoutKeys#EDGE_LABEL_LAYOUT_KEY}. */
  protected LabelLayoutData[] getLabels(Edge edge) {
    DataProvider dp = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    return dp == null ? null : (LabelLayoutData[]) dp.get(edge);
  }

  /** Records where the labels of the marked edges stand now, in graph coordinates. */
  protected void translateEdgeLabelsToAbsolutePositions() {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      // Only marked edges get their label boxes recorded. An edge without a label array gets no
      // entry.
      LabelLayoutData[] labels = isSplineEdge(ec.edge()) ? getLabels(ec.edge()) : null;
      if (labels != null) {
        List boxes = new ArrayList();
        for (int i = 0; i < labels.length; i++) {
          boxes.add(labels[i].getBounds().getBoundingBox());
        }
        labelBoxes.put(ec.edge(), boxes);
      }
    }
  }

  /** Fixes both ends of the segment nearest to each label, so the labelled piece stays straight. */
  protected void addFixPointsForLabeledSegments(EdgeList edges) {
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      List boxes = (List) labelBoxes.get(ec.edge());
      if (boxes == null) {
        continue;
      }
      List path = graph.getPathList(ec.edge());
      for (int j = 0; j < boxes.size(); j++) {
        YRectangle box = (YRectangle) boxes.get(j);
        // Uses the label's centre. Example: a box at (10, 20), 30 by 10, gives (25, 25).
        double cx = box.getX() + box.getWidth() / 2, cy = box.getY() + box.getHeight() / 2;
        int best = 0;
        double bestDist = Double.MAX_VALUE;
        // Only a strictly smaller distance replaces the best one, so on ties the earliest segment
        // wins.
        for (int i = 0; i + 1 < path.size(); i++) {
          YPoint p = (YPoint) path.get(i), q = (YPoint) path.get(i + 1);
          double d = Geom.distanceToLineSegment(cx, cy, p.x, p.y, q.x, q.y);
          if (d < bestDist) {
            bestDist = d;
            best = i;
          }
        }
        // Both ends of that segment are fixed, so routeEdge keeps them as sharp corners and the
        // labelled piece stays straight.
        fix(ec.edge(), (YPoint) path.get(best));
        fix(ec.edge(), (YPoint) path.get(best + 1));
      }
    }
  }

  /** Fixes the first (last) bend of edges that share a source (target) group, so they share it. */
  protected void addFixedPointsForEdgeGroups(EdgeList edges, DataProvider sourceGroups, DataProvider targetGroups) {
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      List path = graph.getPathList(e);
      // A route with fewer than three points has no first or last bend to share.
      if (path.size() < 3) {
        continue;
      }
      if (sourceGroups != null && sourceGroups.get(e) != null) {
        // Index 1 is the first bend after the source, and size - 2 is the last bend before the
        // target.
        fix(e, (YPoint) path.get(1));
      }
      if (targetGroups != null && targetGroups.get(e) != null) {
        fix(e, (YPoint) path.get(path.size() - 2));
      }
    }
  }

  /** Fixes the given points (shared by a group's or a bus's edges) where they lie on each edge's route. */
  protected void addFixedPointsForEdgeGroups(LayoutGraph topmost, YList edges, HashSet dummyPositions) {
    for (java.util.Iterator it = edges.iterator(); it.hasNext();) {
      Edge e = (Edge) it.next();
      // Routes are read from topmost, which need not be this support's graph.
      for (java.util.Iterator points = topmost.getPathList(e).iterator(); points.hasNext();) {
        YPoint p = (YPoint) points.next();
        // Only points equal to a given position are fixed. The rest of the route stays free to
        // curve.
        if (dummyPositions.contains(p)) {
          fix(e, p);
        }
      }
    }
  }

  /** Hooks of the router that curves its routes; the plain support keeps no distances. */
  protected double getEdgeToEdgeDistance(Edge e) {
    return 0.0;
  }

  protected double getNodeToEdgeDistance(Node n) {
    return 0.0;
  }

  protected double getUTurnSymmetry(Edge e) {
    return 0.0;
  }

  protected boolean allowSmoothConnectionAtFixedPoints(Edge e) {
    return true;
  }

  protected boolean allowGroupNodeInsetIntersections() {
    return false;
  }

  /** Keeps the point on the curve of the edge. */
  public void addFixedPoint(Edge e, YPoint p) {
    // Adds to the same fixed set that routeEdge checks.
    fix(e, p);
  }

  private void fix(Edge e, YPoint p) {
    Set points = (Set) fixedPoints.get(e);
    if (points == null) {
      // A set is made on first use, so edges with no fixed point have no entry.
      fixedPoints.put(e, points = new HashSet());
    }
    points.add(p);
  }

  private boolean isFixed(Edge e, YPoint p) {
    Set points = (Set) fixedPoints.get(e);
    return points != null && points.contains(p);
  }

  /** The least length of the first (last) segment of the edge between the given end points. */
  protected double getRequiredFirstLastSegmentLength(Edge e, YPoint sourcePoint, YPoint targetPoint, boolean last) {
    // The end points are passed on for subclasses. The base uses only the per-edge minimum.
    return last ? getMinimumLastSegmentLength(e) : getMinimumFirstSegmentLength(e);
  }

  /** The borders of the partition grid's rows, top to bottom; null without a grid. */
  protected double[] getRowPositions() {
    if (partitionGrid == null) {
      return null;
    }
    // There is one more border than rows. Each row's end is overwritten by the next row's start:
    // rows at 0 with height 50 and at 60 with height 40 give 0, 60, 100.
    double[] positions = new double[partitionGrid.getRows().size() + 1];
    for (int i = 0; i < partitionGrid.getRows().size(); i++) {
      y.layout.grid.RowDescriptor row = (y.layout.grid.RowDescriptor) partitionGrid.getRows().get(i);
      positions[i] = row.getComputedPosition();
      positions[i + 1] = row.getComputedPosition() + row.getComputedHeight();
    }
    return positions;
  }

  /** Curves every affected spline edge. */
  protected void route() {
    Set routed = new HashSet();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // isAffected may narrow the set, but the spline mark is always required.
      if (isAffected(e) && isSplineEdge(e)) {
        routeEdge(e, routed.contains(e));
        routed.add(e);
      }
    }
  }

  private void routeEdge(Edge e, boolean alreadyRouted) {
    // Works on a copy, so the graph's route changes only through setPath.
    List path = new ArrayList(graph.getPathList(e));
    if (curveShortcutsAllowed(e, alreadyRouted)) {
      // Drops each free bend whose neighbours can be joined without crossing another node. i is
      // not advanced after a removal, so the new neighbour is tested against the same predecessor.
      for (int i = 1; i + 1 < path.size(); ) {
        if (!isFixed(e, (YPoint) path.get(i)) && !crossesNode(e, (YPoint) path.get(i - 1), (YPoint) path.get(i + 1))) {
          path.remove(i);
        } else {
          i++;
        }
      }
    }
    // With only two points the route is straight, so it is set as it stands after any shortcuts.
    if (path.size() < 3) {
      graph.setPath(e, path);
      return;
    }
    // Inserts a point on the first segment at the required length, at most half the segment. A
    // non-zero connection style puts it at the middle. Example: a segment 40 long with a required
    // length of 10 puts it 10 from the source.
    path.add(1, along(path, 0, 1, getCurveConnectionStyle(e, true) != 0
        ? Double.MAX_VALUE : getRequiredFirstLastSegmentLength(e, (YPoint) path.get(0), (YPoint) path.get(path.size() - 1), false)));
    // n counts the first inserted point, so n - 1 is the target and n - 2 the last bend.
    int n = path.size();
    path.add(n - 1, along(path, n - 1, n - 2, getCurveConnectionStyle(e, false) != 0
        ? Double.MAX_VALUE : getRequiredFirstLastSegmentLength(e, (YPoint) path.get(0), (YPoint) path.get(n - 1), true)));

    boolean bezier = shouldUseBezierPoints(e);
    List bends = new ArrayList();
    // The route is now source, first-segment point, bends, last-segment point, target. Curving
    // starts at the first-segment point.
    YPoint start = (YPoint) path.get(1);
    bends.add(start);
    // The loop always runs at least once, because a route of three points grows to five.
    for (int i = 2; i + 2 < path.size(); i++) {
      YPoint corner = (YPoint) path.get(i);
      // When this holds, path.get(i + 1) is the inserted last-segment point, which ends the last
      // piece instead of a midpoint.
      boolean last = i + 3 == path.size();
      YPoint end = last ? (YPoint) path.get(i + 1) : mid(corner, (YPoint) path.get(i + 1));
      BezierCurve curve = new BezierCurve(start, toward(start, corner), toward(end, corner), end);
      // Fixed corners, and corners whose curve would pass through another node, stay sharp with
      // the corner itself as the bend.
      if (isFixed(e, corner) || crossesNode(e, curve)) {
        bends.add(corner);
      } else if (bezier) {
        // Only the two inner control points are added. The piece's start and end are added as
        // bends separately.
        bends.add(curve.point(1));
        bends.add(curve.point(2));
      } else {
        YList flat = new YList();
        curve.flatten(flat);
        bends.addAll(flat);
      }
      // The last piece's end is added after the loop, together with the target.
      if (!last) {
        bends.add(end);
      }
      start = end;
    }
    bends.add(path.get(path.size() - 2));
    // The source goes in front only now, ahead of the first-segment point that started the bends.
    bends.add(0, path.get(0));
    bends.add(path.get(path.size() - 1));
    graph.setPath(e, bends);
  }

  /** The point at the given distance from point i toward point j, at most half way. */
  private static YPoint along(List path, int i, int j, double distance) {
    YPoint p = (YPoint) path.get(i), q = (YPoint) path.get(j);
    double length = YPoint.distance(p, q);
    // t is capped at 0.5, so the point never passes the segment's middle, and a zero-length
    // segment gives its start. Example: length 40 gives t 0.25 for distance 10 and t 0.5 for
    // distance 30.
    double t = length == 0 ? 0 : Math.min(0.5, distance / length);
    return new YPoint(p.x + (q.x - p.x) * t, p.y + (q.y - p.y) * t);
  }

  private static YPoint mid(YPoint p, YPoint q) {
    return new YPoint((p.x + q.x) / 2, (p.y + q.y) / 2);
  }

  /** The control point two thirds of the way from p to the corner (a quadratic piece as cubic). */
  private static YPoint toward(YPoint p, YPoint corner) {
    // Example: p (0, 0) and corner (30, 0) give (20, 0). With both control points two thirds of
    // the way toward the corner, the cubic equals the quadratic curve with the corner as its
    // control point.
    return new YPoint(p.x + 2 * (corner.x - p.x) / 3, p.y + 2 * (corner.y - p.y) / 3);
  }

  private boolean crossesNode(Edge e, BezierCurve curve) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // The edge's own end nodes are skipped, since its ends touch them.
      if (nc.node() != e.source() && nc.node() != e.target()
          && curve.intersects(graph.getRectangle(nc.node()), getNodeToEdgeDistance(e))) {
        return true;
      }
    }
    return false;
  }

  private boolean crossesNode(Edge e, YPoint p, YPoint q) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      YRectangle r = graph.getRectangle(nc.node());
      double d = getNodeToEdgeDistance(e);
      // A segment counts as crossing if its start lies in the node or it meets either diagonal of
      // the node's box widened by the node-to-edge distance.
      if (nc.node() != e.source() && nc.node() != e.target() && (r.contains(p.x, p.y) || segmentDistance(p.x, p.y, q.x, q.y,
          r.getX() - d, r.getY() - d, r.getX() + r.getWidth() + d, r.getY() + r.getHeight() + d) == 0
          || segmentDistance(p.x, p.y, q.x, q.y, r.getX() - d, r.getY() + r.getHeight() + d,
          r.getX() + r.getWidth() + d, r.getY() - d) == 0)) {
        return true;
      }
    }
    return false;
  }

  /** The distance between the segments (a,b) and (c,d); 0 if they cross. */
  public static double segmentDistance(double ax, double ay, double bx, double by,
                                       double cx, double cy, double dx, double dy) {
    // Crossing segments give 0. Otherwise the least distance between two segments is from an end
    // of one to the other, so the four end tests suffice.
    if (Geom.linesIntersect(ax, ay, bx, by, cx, cy, dx, dy)) {
      return 0.0;
    }
    return Math.min(Math.min(Geom.distanceToLineSegment(ax, ay, cx, cy, dx, dy), Geom.distanceToLineSegment(bx, by, cx, cy, dx, dy)),
        Math.min(Geom.distanceToLineSegment(cx, cy, ax, ay, bx, by), Geom.distanceToLineSegment(dx, dy, ax, ay, bx, by)));
  }
}
