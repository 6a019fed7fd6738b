package y.layout.router;

import y.base.Edge;
import y.geom.YPoint;

/**
 * One horizontal or vertical segment of an edge route: the index-th segment of the edge's path
 * (source port, bends, target port), its start point and its extent along its direction.
 */
class RouterSegment {
  private final Edge edge;
  private final int index;
  private final boolean vertical;
  private final double x;
  private final double y;
  private final double min;
  private final double max;

  RouterSegment(Edge edge, int index, YPoint start, YPoint end) {
    this.edge = edge;
    this.index = index;
    // Vertical exactly when the x values match; a zero-length segment counts as vertical.
    this.vertical = start.x == end.x;
    // x and y are those of the start point; for a vertical segment x is its line.
    this.x = start.x;
    this.y = start.y;
    // The extent along the direction, independent of point order.
    this.min = vertical ? Math.min(start.y, end.y) : Math.min(start.x, end.x);
    this.max = vertical ? Math.max(start.y, end.y) : Math.max(start.x, end.x);
  }

  Edge getEdge() {
    return edge;
  }

  int getIndex() {
    return index;
  }

  boolean isVertical() {
    return vertical;
  }

  double getX() {
    return x;
  }

  double getY() {
    return y;
  }

  double getMin() {
    return min;
  }

  double getMax() {
    return max;
  }
}
