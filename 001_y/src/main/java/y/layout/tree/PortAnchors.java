package y.layout.tree;

import y.geom.YPoint;

/**
 * Where the edge from the parent enters a placer's root, in the placer's frame: the first side
 * routed is the port side, each further side routed adds a bend outside the node on the way
 * around to it (a further step without a port side routed changes nothing). Without a routed side, the direction in which the edge moves at its target end
 * decides the side (moving down enters at the north side, and so on).
 */
class PortAnchors extends EdgeDirections
{
  /** How far outside the node the bends around it lie. */
  private static final double DISTANCE = 10.0;

  private final SubtreeBounds shape;
  private final SubtreeBounds rootShape;
  private int lastSide = -1;

  PortAnchors(SubtreeBounds shape, SubtreeBounds rootShape)
  {
    this.shape = shape;
    this.rootShape = rootShape;
  }

  void bend(int end, int direction)
  {
    super.bend(end, direction);
    // Only the target end decides, and only until a side is routed; the edge enters opposite its
    // direction, e.g. moving south (2) enters north (0).
    if (end == 1 && lastSide < 0) {
      shape.connectorSide = (direction + 2) % 4;
    }
  }

  void routeNorth(int step, boolean detour) { route(0, step); }

  void routeEast(int step, boolean detour) { route(1, step); }

  void routeSouth(int step, boolean detour) { route(2, step); }

  void routeWest(int step, boolean detour) { route(3, step); }

  /** Step 0 routes to the side (the first one is the port side); step 1 only goes around a port side already routed. */
  private void route(int side, int step)
  {
    // A later step with no port side routed yet is ignored.
    if (lastSide < 0 && step > 0) {
      return;
    }
    if (lastSide < 0) {
      shape.connectorSide = side;
      // The first routed side drops any detour stored earlier.
      shape.detour.clear();
    } else if (side != lastSide) {
      // The first change of side also stores the bend straight out from the port side, so the
      // detour starts there.
      if (shape.detour.isEmpty()) {
        shape.detour.add(outside(lastSide, -1));
      }
      shape.detour.add(outside(lastSide, side));
    }
    lastSide = side;
  }

  /** A point outside the root node by the side, or by the corner of two sides; relative to its centre. */
  private YPoint outside(int side, int other)
  {
    // The bends lie DISTANCE outside the node, e.g. a node 40 wide gives 30 on each side of the
    // centre.
    double hw = rootShape.nodeW / 2 + DISTANCE;
    double hh = rootShape.nodeH / 2 + DISTANCE;
    double x = 0, y = 0;
    // The first pass sets the side's coordinate and the second the other's; -1 matches no side and
    // leaves that axis at the centre.
    for (int s = 0; s < 2; s++) {
      int k = s == 0 ? side : other;
      if (k == 0) y = -hh;
      if (k == 1) x = hw;
      if (k == 2) y = hh;
      if (k == 3) x = -hw;
    }
    return new YPoint(x, y);
  }
}
