package graph.layout.router.polyline;

import y.geom.YPoint;

/**
 * Obstacle data of the points where the pieces of one edge's route meet.
 */
class IntermediatePoints {
  /** Marks the obstacle of an intermediate routing point; paths may merge across it. */
  static class Marker {
    private final YPoint point;

    Marker(YPoint point) {
      // Stores the given reference, and no copy is made.
      this.point = point;
    }

    YPoint getPoint() {
      return point;
    }
  }
}
