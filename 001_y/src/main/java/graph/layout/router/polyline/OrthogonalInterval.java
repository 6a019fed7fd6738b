package graph.layout.router.polyline;

import y.geom.YRectangle;

/**
 * A range at a fixed location: a vertical interval spans y values at an x location, a horizontal
 * one spans x values at a y location.
 */
public class OrthogonalInterval {
  private final Interval range;
  private final double location;
  private final boolean vertical;

  public OrthogonalInterval(double from, double to, double location, boolean vertical) {
    this(new Interval(from, to), location, vertical);
  }

  public OrthogonalInterval(Interval range, double location, boolean vertical) {
    this.range = range;
    this.location = location;
    this.vertical = vertical;
  }

  public Interval getRange() {
    return range;
  }

  public double getMin() {
    return range.getMin();
  }

  public double getMax() {
    return range.getMax();
  }

  public double getSize() {
    return range.getSize();
  }

  public double getLocation() {
    return location;
  }

  public boolean isVertical() {
    return vertical;
  }

  public boolean isHorizontal() {
    return !vertical;
  }

  public boolean hasSameRange(OrthogonalInterval other) {
    return range.equals(other.range);
  }

  /** Same orientation and location, and overlapping ranges. */
  /** Whether the two meet on one line, allowing the given tolerance. */
  public boolean intersects(OrthogonalInterval other, double epsilon) {
    // Unlike the exact overload, the tolerance applies both to the locations and to the range
    // overlap.
    return vertical == other.vertical && Math.abs(location - other.location) <= epsilon && range.intersects(other.range, epsilon);
  }

  /** Whether the interval runs through the inside of the rectangle. */
  public static boolean overlaps(YRectangle rect, OrthogonalInterval interval) {
    double minAcross = interval.vertical ? rect.getX() : rect.getY();
    double maxAcross = minAcross + (interval.vertical ? rect.getWidth() : rect.getHeight());
    double minAlong = interval.vertical ? rect.getY() : rect.getX();
    double maxAlong = minAlong + (interval.vertical ? rect.getHeight() : rect.getWidth());
    // Comparisons are strict, so an interval lying on the rectangle's border does not overlap it,
    // e.g. a vertical one at x 10 against a rectangle from x 0 to 10.
    return interval.location > minAcross && interval.location < maxAcross
        && interval.range.getMax() > minAlong && interval.range.getMin() < maxAlong;
  }

  /** Whether the other interval's range covers this one's. */
  public boolean coveredBy(OrthogonalInterval other) {
    // Only ranges are compared; orientation and location are ignored.
    return other.range.getMin() <= range.getMin() && other.range.getMax() >= range.getMax();
  }

  public boolean intersects(OrthogonalInterval other) {
    // Locations must be exactly equal, with no tolerance.
    return vertical == other.vertical && location == other.location && range.intersects(other.range);
  }

  /** Distance of the ranges on their common axis. */
  public double distanceTo(OrthogonalInterval other) {
    return range.distanceTo(other.range);
  }

  /**
   * Shortest Manhattan distance between a point of this interval and a point of the other.
   */
  public double manhattanDistanceTo(OrthogonalInterval other) {
    if (vertical == other.vertical) {
      return range.distanceTo(other.range) + Math.abs(location - other.location);
    }
    // For perpendicular intervals each location becomes a point interval, so each range's distance
    // to the other's location gives one coordinate of the gap.
    Interval loc = new Interval(location, location);
    Interval otherLoc = new Interval(other.location, other.location);
    return range.distanceTo(otherLoc) + other.range.distanceTo(loc);
  }

  /** The common part of two intervals of the same orientation, at the location of the first. */
  public static OrthogonalInterval calculateIntersection(OrthogonalInterval i1, OrthogonalInterval i2) {
    Interval common = Interval.calculateIntersection(i1.range, i2.range);
    // Null when the ranges have no common part.
    return common == null ? null : new OrthogonalInterval(common, i1.location, i1.vertical);
  }

  /** The smallest rectangle holding both intervals. */
  public static YRectangle calculateSpanningRectangle(OrthogonalInterval i1, OrthogonalInterval i2) {
    // E.g. a vertical interval at x 2 over y 1 to 5 and a horizontal one at y 7 over x 0 to 3 give
    // x 0 to 3 and y 1 to 7, a 3 by 6 rectangle.
    double minX = Math.min(i1.vertical ? i1.location : i1.getMin(), i2.vertical ? i2.location : i2.getMin());
    double maxX = Math.max(i1.vertical ? i1.location : i1.getMax(), i2.vertical ? i2.location : i2.getMax());
    double minY = Math.min(i1.vertical ? i1.getMin() : i1.location, i2.vertical ? i2.getMin() : i2.location);
    double maxY = Math.max(i1.vertical ? i1.getMax() : i1.location, i2.vertical ? i2.getMax() : i2.location);
    return new YRectangle(minX, minY, maxX - minX, maxY - minY);
  }

  public String toString() {
    return (vertical ? "V" : "H") + range + "@" + location;
  }
}
