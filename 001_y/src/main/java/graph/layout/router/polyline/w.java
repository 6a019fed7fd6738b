package graph.layout.router.polyline;

import y.geom.YPoint;

/**
 * Obstacle data of the points where the pieces of one edge's route meet.
 */
class w {
  /** Marks the obstacle of an intermediate routing point; paths may merge across it. */
  static class _b {
    private final YPoint point;

    _b(YPoint point) {
      this.point = point;
    }

    YPoint getPoint() {
      return point;
    }
  }
}
