package graph.layout.router.polyline;

/**
 * A closed range [min, max] of coordinates on one axis.
 */
public class Interval {
  private final double min;
  private final double max;

  public Interval(double bound1, double bound2) {
    // Bounds may come in either order, so min never exceeds max.
    this.min = Math.min(bound1, bound2);
    this.max = Math.max(bound1, bound2);
  }

  public double getMin() {
    return min;
  }

  public double getMax() {
    return max;
  }

  public double getSize() {
    return max - min;
  }

  public double getCenter() {
    return (min + max) * 0.5;
  }

  public boolean contains(double value) {
    return value >= min && value <= max;
  }

  public boolean intersects(Interval other) {
    // Ranges that only touch intersect, so [0, 5] and [5, 9] give the intersection [5, 5].
    return other.min <= max && other.max >= min;
  }

  /** Distance of the value from the range, 0 inside it. */
  public double distanceTo(double value) {
    // For [10, 20], the value 25 gives 5 and the value 4 gives 6.
    return Math.max(0, Math.max(value - max, min - value));
  }

  /** Whether the other range covers this one. */
  public boolean coveredBy(Interval other) {
    return other.min <= min && other.max >= max;
  }

  /** Whether the two ranges meet, allowing the given tolerance. */
  public boolean intersects(Interval other, double epsilon) {
    return other.min <= max + epsilon && other.max >= min - epsilon;
  }

  /** Distance between the two ranges, 0 if they meet. */
  public double distanceTo(Interval other) {
    return Math.max(0, Math.max(other.min - max, min - other.max));
  }

  /** The range covering the interval and the value. */
  public static Interval calculateUnion(Interval interval, double value) {
    return new Interval(Math.min(interval.min, value), Math.max(interval.max, value));
  }

  /** The rectangle spanning the horizontal range and the vertical range. */
  public static y.geom.YRectangle calculateSpanningRectangle(Interval horizontal, Interval vertical) {
    return new y.geom.YRectangle(horizontal.min, vertical.min, horizontal.max - horizontal.min, vertical.max - vertical.min);
  }

  /** The common range, or null if the two are disjoint. */
  public static Interval calculateIntersection(Interval i1, Interval i2) {
    // Callers must handle null for disjoint ranges.
    return i1.intersects(i2) ? new Interval(Math.max(i1.min, i2.min), Math.min(i1.max, i2.max)) : null;
  }

  public static Interval calculateUnion(Interval i1, Interval i2) {
    return new Interval(Math.min(i1.min, i2.min), Math.max(i1.max, i2.max));
  }

  public boolean equals(Object o) {
    // Bounds are compared exactly, so 0.1 + 0.2 and 0.3 count as different.
    return o instanceof Interval && ((Interval) o).min == min && ((Interval) o).max == max;
  }

  public int hashCode() {
    return Double.hashCode(min) * 31 + Double.hashCode(max);
  }

  public String toString() {
    return "[" + min + ", " + max + "]";
  }
}
