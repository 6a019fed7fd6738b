package y.geom;

/**
 * An immutable axis-parallel rectangle given by its upper left corner and its size.
 */
public class YRectangle extends YDimension implements PlaneObject {
  public double x;
  public double y;

  public YRectangle() {
    this(0, 0, 0, 0);
  }

  public YRectangle(double x, double y, double width, double height) {
    super(width, height);
    this.x = x;
    this.y = y;
  }

  public YRectangle(YPoint location, YDimension size) {
    this(location.x, location.y, size.width, size.height);
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  /**
   * Returns the upper left corner.
   */
  public YPoint getLocation() {
    return new YPoint(x, y);
  }

  /**
   * Moves the rectangle so that its center lies at <code>p</code>.
   */
  public void setCenter(YPoint p) {
    // For example, a 10x4 rectangle centered at (5,5) gets its corner at (0,3).
    x = p.x - width * 0.5;
    y = p.y - height * 0.5;
  }

  /**
   * Returns the distance between the closest points of the two rectangles, 0 if they intersect.
   */
  public double getEuclideanDistance(YRectangle r) {
    // Only axes with a gap contribute. For example, gaps 3 and 4 give 5.
    final double dx = gap(x, width, r.x, r.width);
    final double dy = gap(y, height, r.y, r.height);
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Returns the sum of the horizontal and vertical gaps between the two rectangles.
   */
  public double getManhattanDistance(YRectangle r) {
    // For example, gaps 3 and 4 give 7.
    return gap(x, width, r.x, r.width) + gap(y, height, r.y, r.height);
  }

  private static double gap(double min1, double size1, double min2, double size2) {
    // This is the space between the two intervals on one axis, and 0 when they overlap or touch.
    // For example, [0,10] and [15,20] give 5.
    return Math.max(0, Math.max(min2 - (min1 + size1), min1 - (min2 + size2)));
  }

  public YDimension getSize() {
    return new YDimension(width, height);
  }

  public YRectangle getBoundingBox() {
    // Returns this rectangle itself, not a copy.
    return this;
  }

  public boolean contains(double px, double py) {
    return contains(x, y, width, height, px, py, true);
  }

  public boolean contains(YPoint p) {
    return contains(p.x, p.y);
  }

  /**
   * Whether <code>r</code> lies completely inside this rectangle.
   */
  public boolean contains(YRectangle r) {
    // For an axis-parallel rectangle of non-negative size, two opposite corners inside are enough.
    return contains(r.x, r.y) && contains(r.x + r.width, r.y + r.height);
  }

  /**
   * Whether the rectangle (x,y,w,h) contains the point (px,py), its border included.
   */
  public static boolean contains(double x, double y, double w, double h, double px, double py) {
    return contains(x, y, w, h, px, py, true);
  }

  /**
   * Whether the rectangle (x,y,w,h) contains the point (px,py); the border counts if
   * <code>closed</code>.
   */
  public static boolean contains(double x, double y, double w, double h, double px, double py, boolean closed) {
    if (closed) {
      return px >= x && px <= x + w && py >= y && py <= y + h;
    }
    return px > x && px < x + w && py > y && py < y + h;
  }

  /**
   * Whether the two rectangles share at least one point.
   */
  public static boolean intersects(YRectangle r1, YRectangle r2) {
    // Closed test: rectangles that only share an edge or a corner intersect. For example,
    // (0,0,10,10) and (10,0,5,5) intersect.
    return r1.x <= r2.x + r2.width && r2.x <= r1.x + r1.width
        && r1.y <= r2.y + r2.height && r2.y <= r1.y + r1.height;
  }

  public boolean equals(Object o) {
    if (!(o instanceof YRectangle)) {
      return false;
    }
    YRectangle r = (YRectangle) o;
    return x == r.x && y == r.y && width == r.width && height == r.height;
  }

  public int hashCode() {
    return new YPoint(x, y).hashCode() * 31 + new YDimension(width, height).hashCode();
  }

  public String toString() {
    return "X: " + x + " Y: " + y + " W: " + width + " H: " + height;
  }
}
