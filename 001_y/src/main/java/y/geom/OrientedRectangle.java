/*
 * Models a possibly rotated rectangle by an anchor corner, a width, a height and a unit up vector;
 * the right direction is derived from up, so the corners and the center are computed on demand
 * from these six fields. calcPoints yields the corners that the bounding box, the containment
 * tests and the intersection tests build on. The intersection tests look for a separating axis
 * among the edge normals of both convex outlines, and each test takes an eps tolerance in distance
 * units.
 */
package y.geom;

/**
 * A rectangle that may be rotated. It is given by its anchor (the lower left corner when the
 * rectangle is upright), its size and its up vector of length 1.
 */
public class OrientedRectangle implements PlaneObject {
  /**
   * The anchor is the corner where the up side and the right side start; see calcPoints.
   */
  private double anchorX;
  private double anchorY;
  private double width;
  private double height;
  /**
   * Kept at length 1 by setUpVector, so projections onto it are true distances.
   */
  private double upX;
  private double upY;

  /**
   * Creates an upright rectangle (up vector (0,-1)).
   */
  public OrientedRectangle(double anchorX, double anchorY, double width, double height) {
    // Screen y grows downward, so (0,-1) points up on screen and the anchor is the bottom-left
    // corner.
    this(anchorX, anchorY, width, height, 0, -1);
  }

  public OrientedRectangle(double anchorX, double anchorY, double width, double height, double upX, double upY) {
    this.anchorX = anchorX;
    this.anchorY = anchorY;
    this.width = width;
    this.height = height;
    setUpVector(upX, upY);
  }

  public OrientedRectangle(YPoint anchor, YDimension size, YVector up) {
    this(anchor.x, anchor.y, size.width, size.height, up.getX(), up.getY());
  }

  public OrientedRectangle(OrientedRectangle r) {
    this(r.anchorX, r.anchorY, r.width, r.height, r.upX, r.upY);
  }

  /**
   * Creates an upright rectangle that covers <code>r</code>.
   */
  public OrientedRectangle(YRectangle r) {
    // The anchor goes on the bottom edge, y + height, because an upright rectangle extends upward
    // from its anchor.
    this(r.x, r.y + r.height, r.width, r.height);
  }

  /**
   * Takes over anchor, size and up vector of <code>r</code>.
   */
  public void adoptValues(OrientedRectangle r) {
    // Copies the up vector without rescaling it; r's up vector already has length 1.
    anchorX = r.anchorX;
    anchorY = r.anchorY;
    width = r.width;
    height = r.height;
    upX = r.upX;
    upY = r.upY;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public YDimension getSize() {
    return new YDimension(width, height);
  }

  public void setSize(double width, double height) {
    this.width = width;
    this.height = height;
  }

  public double getUpX() {
    return upX;
  }

  public double getUpY() {
    return upY;
  }

  /**
   * Sets the up vector; it is scaled to length 1.
   */
  public void setUpVector(double upX, double upY) {
    // Example: (3,4) has length 5 and becomes (0.6, 0.8). The vector must be non-zero, as it is
    // divided by its length.
    final double l = Math.sqrt(upX * upX + upY * upY);
    this.upX = upX / l;
    this.upY = upY / l;
  }

  public YPoint getAnchor() {
    return new YPoint(anchorX, anchorY);
  }

  public void setAnchor(double x, double y) {
    anchorX = x;
    anchorY = y;
  }

  public YPoint getCenter() {
    // Moves half the height along up and half the width along right, which is (-upY, upX).
    // Example: anchor (0,10), size 4x10, up (0,-1) gives center (2,5).
    return new YPoint(anchorX + upX * height * 0.5 - upY * width * 0.5,
        anchorY + upY * height * 0.5 + upX * width * 0.5);
  }

  public void setCenter(double x, double y) {
    // Shifts the anchor by the gap between the wanted and the current center, keeping size and
    // orientation.
    final YPoint c = getCenter();
    anchorX += x - c.x;
    anchorY += y - c.y;
  }

  public void setCenter(YPoint p) {
    setCenter(p.x, p.y);
  }

  public YRectangle getBoundingBox() {
    // The smallest and largest corner coordinates give the axis-parallel box whatever the
    // rotation.
    final YPoint[] p = calcPoints(this);
    double minX = p[0].x, minY = p[0].y, maxX = p[0].x, maxY = p[0].y;
    for (int i = 1; i < 4; i++) {
      minX = Math.min(minX, p[i].x);
      minY = Math.min(minY, p[i].y);
      maxX = Math.max(maxX, p[i].x);
      maxY = Math.max(maxY, p[i].y);
    }
    return new YRectangle(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Returns the four corners: the anchor, then the corners along the up side and the right side.
   */
  public static YPoint[] calcPoints(OrientedRectangle r) {
    // the right direction is the up vector turned clockwise (on screen)
    final double rx = -r.upY;
    final double ry = r.upX;
    final double ax = r.anchorX;
    final double ay = r.anchorY;
    // Order: anchor, anchor plus up times height, the far corner, anchor plus right times width.
    // Example: anchor (0,10), size 4x10, upright gives (0,10), (0,0), (4,0), (4,10).
    return new YPoint[]{
        new YPoint(ax, ay),
        new YPoint(ax + r.upX * r.height, ay + r.upY * r.height),
        new YPoint(ax + r.upX * r.height + rx * r.width, ay + r.upY * r.height + ry * r.width),
        new YPoint(ax + rx * r.width, ay + ry * r.width)};
  }

  /**
   * Whether <code>p</code> lies in <code>r</code> or at most <code>eps</code> outside.
   */
  public static boolean contains(OrientedRectangle r, YPoint p, double eps) {
    final double dx = p.x - r.anchorX;
    final double dy = p.y - r.anchorY;
    // Coordinates of p in the rectangle's own frame, found by projecting p minus the anchor onto
    // the right and up directions; both are unit vectors, so these are true distances.
    final double alongRight = dx * -r.upY + dy * r.upX;
    final double alongUp = dx * r.upX + dy * r.upY;
    return alongRight >= -eps && alongRight <= r.width + eps && alongUp >= -eps && alongUp <= r.height + eps;
  }

  /**
   * Whether <code>inner</code> lies in <code>outer</code> up to <code>eps</code>.
   */
  public static boolean contains(OrientedRectangle outer, OrientedRectangle inner, double eps) {
    // The rectangle is convex, so it holds all of inner once it holds inner's four corners.
    final YPoint[] p = calcPoints(inner);
    for (int i = 0; i < p.length; i++) {
      if (!contains(outer, p[i], eps)) {
        return false;
      }
    }
    return true;
  }

  public static boolean intersects(OrientedRectangle r, LineSegment s, double eps) {
    // The segment is handled as a two-point polygon; its two edges give the same axis.
    return !separated(calcPoints(r), new YPoint[]{s.getFirstEndPoint(), s.getSecondEndPoint()}, eps);
  }

  public static boolean intersects(OrientedRectangle r, YRectangle box, double eps) {
    // The box becomes an upright OrientedRectangle so both sides are four-corner polygons.
    return !separated(calcPoints(r), calcPoints(new OrientedRectangle(box)), eps);
  }

  /**
   * Whether some edge normal of the two convex polygons separates them by more than eps.
   */
  private static boolean separated(YPoint[] a, YPoint[] b, double eps) {
    // For two convex shapes a gap along some edge normal of either one proves them apart; with no
    // such gap they touch or overlap within eps.
    return separatedByEdgesOf(a, a, b, eps) || separatedByEdgesOf(b, a, b, eps);
  }

  private static boolean separatedByEdgesOf(YPoint[] poly, YPoint[] a, YPoint[] b, double eps) {
    for (int i = 0; i < poly.length; i++) {
      final YPoint p = poly[i];
      final YPoint q = poly[(i + 1) % poly.length];
      final double nx = -(q.y - p.y);
      final double ny = q.x - p.x;
      final double l = Math.sqrt(nx * nx + ny * ny);
      // A zero-length edge, as from a segment whose ends coincide, has no normal and is skipped.
      if (l == 0) {
        continue;
      }
      final double[] ra = project(a, nx / l, ny / l);
      final double[] rb = project(b, nx / l, ny / l);
      // The normal was divided by its length, so the projected intervals and eps share one unit;
      // intervals that miss each other by up to eps still count as touching.
      if (ra[0] > rb[1] + eps || rb[0] > ra[1] + eps) {
        return true;
      }
    }
    return false;
  }

  private static double[] project(YPoint[] points, double nx, double ny) {
    double min = Double.MAX_VALUE;
    double max = -Double.MAX_VALUE;
    for (int i = 0; i < points.length; i++) {
      final double d = points[i].x * nx + points[i].y * ny;
      min = Math.min(min, d);
      max = Math.max(max, d);
    }
    return new double[]{min, max};
  }

  public boolean equals(Object o) {
    if (!(o instanceof OrientedRectangle)) {
      return false;
    }
    OrientedRectangle r = (OrientedRectangle) o;
    // The doubles are compared exactly, so tiny rounding differences make two rectangles unequal.
    return anchorX == r.anchorX && anchorY == r.anchorY && width == r.width && height == r.height
        && upX == r.upX && upY == r.upY;
  }

  public int hashCode() {
    // The up vector is left out of the hash.
    return getAnchor().hashCode() * 31 + getSize().hashCode();
  }

  public String toString() {
    return "anchor: " + getAnchor() + " size: " + getSize() + " up: (" + upX + ", " + upY + ")";
  }
}
