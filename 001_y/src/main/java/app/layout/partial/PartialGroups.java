package app.layout.partial;

import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.PortConstraint;

/**
 * The partial groups, and the geometry of port points on node boxes.
 */
class PartialGroups {
  /**
   * The side of the box (a PortConstraint side) whose border line lies nearest to the point; on a
   * tie north wins over south, east and west.
   */
  static int nearestSide(YRectangle box, YPoint point) {
    double north = Math.abs(point.y - box.y);
    double south = Math.abs(box.y + box.height - point.y);
    double east = Math.abs(box.x + box.width - point.x);
    double west = Math.abs(point.x - box.x);
    double min = Math.min(Math.min(north, south), Math.min(east, west));
    // On a tie the first match wins, so the order north, south, east, west decides. Distances are
    // absolute, so a point outside the box maps to the side whose border line is nearest.
    return min == north ? PortConstraint.NORTH : min == south ? PortConstraint.SOUTH
        : min == east ? PortConstraint.EAST : PortConstraint.WEST;
  }

  /** An item of the partial groups: its bounds. */
  static class GroupItem {
    java.awt.geom.Rectangle2D bounds;

    GroupItem(java.awt.geom.Rectangle2D bounds) {
      this.bounds = bounds;
    }
  }
}
