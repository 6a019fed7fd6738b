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
  static List b(Path path, PathRequest request, mc ports, List infos) {
    List result = infos != null ? infos : new ArrayList();
    for (int i = 0; i < path.length(); i++) {
      EdgeCellInfo info = path.getEntrance(i).getPreviousEdgeCellInfo();
      if (info != null) {
        result.add(info);
      }
    }
    return result;
  }
}
