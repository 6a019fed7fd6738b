package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a found path into the edge's passages through the cells.
 */
class EdgeInfo {
  private final y.base.Edge edge;
  /** The segments from source to target. */
  private final List segments;

  EdgeInfo(y.base.Edge edge, List segments) {
    this.edge = edge;
    this.segments = segments;
  }

  /** The path of cell entrances the route was found as, or null for a route made of line segments. */
  Path path;

  /**
   * The route given by line segments from source to target (with their lengths): each axis-parallel
   * run becomes a fixed segment; a slanted one turns into its horizontal-then-vertical elbow.
   */
  EdgeInfo(y.base.Edge edge, y.geom.LineSegment[] lines, List lengths, PathSearchConfiguration cfg) {
    this(edge, new ArrayList());
    // The minimal distance comes from this edge's own descriptor.
    double minDistance = cfg.getBundleManager().getEdgeLayoutDescriptor(edge).getMinimalEdgeToEdgeDistance();
    for (int i = 0; i < lines.length; i++) {
      y.geom.YPoint p = lines[i].getFirstEndPoint();
      y.geom.YPoint q = lines[i].getSecondEndPoint();
      // A line (0,0)-(10,5) becomes runs (0,0)-(10,0) and (10,0)-(10,5). For a horizontal line the
      // second run is a point and is dropped; a vertical line gives only the second run.
      if (!EdgeRouter.isVertical(lines[i])) {
        addRun(new y.geom.YPoint(p.x, p.y), new y.geom.YPoint(q.x, p.y), minDistance);
      }
      addRun(new y.geom.YPoint(q.x, p.y), q, minDistance);
    }
  }

  /** Appends the run from p to q, or lengthens the last one if it lies on the same line. */
  private void addRun(y.geom.YPoint p, y.geom.YPoint q, double minDistance) {
    boolean vertical = p.x == q.x;
    // Zero-length runs add no segment.
    if (p.x == q.x && p.y == q.y) {
      return;
    }
    double location = vertical ? p.x : p.y;
    if (!segments.isEmpty()) {
      SegmentInfo last = (SegmentInfo) segments.get(segments.size() - 1);
      // A run on the same line as the last one adds no segment, so consecutive collinear lines
      // give one segment.
      if (last.isVertical() == vertical && last.getLocation() == location) {
        return;
      }
    }
    // Larger y is DOWN, smaller y is UP.
    y.layout.Direction direction = vertical ? (q.y > p.y ? y.layout.Direction.DOWN : y.layout.Direction.UP)
        : (q.x > p.x ? y.layout.Direction.RIGHT : y.layout.Direction.LEFT);
    // The location range is the single value, so the segment has no room to move.
    segments.add(new SegmentInfo(edge, direction, new Interval(location, location), location, true, minDistance));
  }

  private y.geom.YPoint strongSourcePort;
  private y.geom.YPoint strongTargetPort;

  /** The fixed port the path's first segment starts at, or null. */
  y.geom.YPoint getStrongSourcePort() {
    return strongSourcePort;
  }

  void setStrongSourcePort(y.geom.YPoint point) {
    this.strongSourcePort = point;
  }

  y.geom.YPoint getStrongTargetPort() {
    return strongTargetPort;
  }

  void setStrongTargetPort(y.geom.YPoint point) {
    this.strongTargetPort = point;
  }

  y.base.Edge getEdge() {
    return edge;
  }

  List getSegments() {
    return segments;
  }

  SegmentInfo getPreviousSegment(SegmentInfo segment) {
    // A segment not in the list gives index -1 and so null, as does the first one.
    int index = segments.indexOf(segment);
    return index > 0 ? (SegmentInfo) segments.get(index - 1) : null;
  }

  SegmentInfo getNextSegment(SegmentInfo segment) {
    int index = segments.indexOf(segment);
    return index >= 0 && index < segments.size() - 1 ? (SegmentInfo) segments.get(index + 1) : null;
  }

  /**
   * The cell infos of the path's steps in order (each entrance records the passage through the
   * cell it left); they are added to the given list, or to a new one if it is null.
   */
  static List collectCellInfos(Path path, PathRequest request, CellPortAssignment ports, List infos) {
    List result = infos != null ? infos : new ArrayList();
    for (int i = 0; i < path.length(); i++) {
      // Entrances without a previous passage, such as the first, add nothing.
      EdgeCellInfo info = path.getEntrance(i).getPreviousEdgeCellInfo();
      if (info != null) {
        result.add(info);
      }
    }
    return result;
  }
}
