package graph.layout.router.polyline;

import java.util.List;

import y.base.Edge;
import y.geom.YPoint;
import y.layout.Direction;
import y.layout.PortCandidate;

/**
 * The port assignment of an edge, with the interval and direction queries the path search asks of it.
 */
class CellPortAssignment extends PortAssignment {
  CellPortAssignment(Edge edge, BundleManager bm) {
    super(edge, bm);
  }

  CellPortAssignment(PathRequest request) {
    super(request);
  }

  /**
   * The candidates of the end (fixed ones have points) whose points lie on the interval where a path passes from one cell to
   * the next.
   */
  List getCandidatesOnInterval(PartitionCell from, PartitionCell to, OrthogonalInterval interval, boolean forSource) {
    List result = new java.util.ArrayList();
    List candidates = getSideCandidates(forSource);
    for (int i = 0; candidates != null && i < candidates.size(); i++) {
      // Candidates without a point for this end are skipped.
      YPoint p = getPoint((PortCandidate) candidates.get(i), forSource);
      if (p == null) {
        continue;
      }
      // For a vertical interval the along coordinate is y and the interval's location is x.
      // Example: a vertical interval at x = 20 over y 0 to 40 accepts (20.0000005, 40) but not
      // (20, 41); both ends are inclusive.
      double along = interval.isVertical() ? p.y : p.x;
      double across = interval.isVertical() ? p.x : p.y;
      if (Math.abs(across - interval.getLocation()) < 1e-6 && along >= interval.getMin() && along <= interval.getMax()) {
        result.add(candidates.get(i));
      }
    }
    return result;
  }

  /**
   * Whether a path may leave the end's cells in the given direction: the end has no candidates,
   * or one of them lies on that side (or on any side).
   */
  boolean allowsDirection(Direction direction, boolean forSource) {
    List candidates = getSideCandidates(forSource);
    if (candidates == null || candidates.isEmpty()) {
      return true;
    }
    // Any direction other than UP, DOWN or RIGHT maps to WEST.
    int side = direction == Direction.UP ? PortCandidate.NORTH : direction == Direction.DOWN ? PortCandidate.SOUTH
        : direction == Direction.RIGHT ? PortCandidate.EAST : PortCandidate.WEST;
    for (int i = 0; i < candidates.size(); i++) {
      // Sides are bit flags, so a candidate whose direction holds several side bits allows each of
      // them.
      if ((((PortCandidate) candidates.get(i)).getDirection() & side) != 0) {
        return true;
      }
    }
    return false;
  }
}
