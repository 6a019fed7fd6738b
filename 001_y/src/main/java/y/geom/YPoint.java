package y.geom;

/**
 * An immutable point in the plane.
 */
public class YPoint implements Comparable {
  /** The point (0,0). */
  public static final YPoint ORIGIN = new YPoint(0, 0);

  /** The coordinates of the point. */
  public final double x;
  public final double y;

  public YPoint() {
    this(0, 0);
  }

  public YPoint(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  /**
   * Returns the euclidean distance between this point and <code>p</code>.
   */
  public double distanceTo(YPoint p) {
    return distance(x, y, p.x, p.y);
  }

  public double distanceTo(double px, double py) {
    return distance(x, y, px, py);
  }

  public static double distance(YPoint p1, YPoint p2) {
    return distance(p1.x, p1.y, p2.x, p2.y);
  }

  public static double distance(double x1, double y1, double x2, double y2) {
    final double dx = x2 - x1;
    final double dy = y2 - y1;
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Returns the point halfway between the two given points.
   */
  public static YPoint midPoint(YPoint p1, YPoint p2) {
    return new YPoint((p1.x + p2.x) * 0.5, (p1.y + p2.y) * 0.5);
  }

  /**
   * Returns the sum of the two points taken as vectors.
   */
  public static YPoint add(YPoint p1, YPoint p2) {
    return new YPoint(p1.x + p2.x, p1.y + p2.y);
  }

  /**
   * Returns the point moved by the given offsets.
   */
  public YPoint moveBy(double dx, double dy) {
    return new YPoint(x + dx, y + dy);
  }

  /**
   * Orders points by x, then by y.
   */
  public int compareTo(Object o) {
    // Throws ClassCastException for an argument that is not a YPoint.
    YPoint p = (YPoint) o;
    if (x < p.x) {
      return -1;
    } else if (x > p.x) {
      return 1;
    }
    // Equal x falls through to y. For example, (1,2) sorts after (0,9) and before (1,3).
    return Double.compare(y, p.y);
  }

  public boolean equals(Object o) {
    if (!(o instanceof YPoint)) {
      return false;
    }
    YPoint p = (YPoint) o;
    // Exact comparison with no tolerance, so points that differ only by rounding are unequal.
    return x == p.x && y == p.y;
  }

  public int hashCode() {
    // Combines the bit patterns of both coordinates, then folds the high 32 bits into the low
    // ones.
    long bits = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y);
    return (int) (bits ^ (bits >>> 32));
  }

  public String toString() {
    return "X: " + x + " Y: " + y;
  }
}
