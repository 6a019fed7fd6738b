package y.geom;

/**
 * A mutable vector in the plane.
 */
public class YVector {
  private double dx;
  private double dy;

  public YVector(double dx, double dy) {
    this.dx = dx;
    this.dy = dy;
  }

  /**
   * Creates the vector that points from <code>p1</code> to <code>p2</code>.
   */
  public YVector(YPoint p1, YPoint p2) {
    this(p2.x - p1.x, p2.y - p1.y);
  }

  /**
   * Creates the vector that points from the origin to <code>p</code>.
   */
  public YVector(YPoint p) {
    this(p.x, p.y);
  }

  public double getX() {
    return dx;
  }

  public double getY() {
    return dy;
  }

  public double length() {
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Scales this vector to length 1; a zero vector stays as it is.
   */
  public void norm() {
    // For a zero vector l is 0 and nothing changes, so there is no division by zero.
    final double l = length();
    if (l > 0) {
      dx /= l;
      dy /= l;
    }
  }

  public void scale(double factor) {
    dx *= factor;
    dy *= factor;
  }

  /**
   * Returns this vector rotated by <code>angle</code> (radians).
   */
  public YVector rotate(double angle) {
    final double cos = Math.cos(angle);
    final double sin = Math.sin(angle);
    // With y growing downwards, a positive angle turns clockwise on screen. For example, (1,0)
    // rotated by PI/2 gives about (0,1).
    return new YVector(dx * cos - dy * sin, dx * sin + dy * cos);
  }

  /**
   * Returns the point <code>p</code> moved by <code>v</code>.
   */
  public static YPoint add(YPoint p, YVector v) {
    return new YPoint(p.x + v.dx, p.y + v.dy);
  }

  /**
   * Returns the vector of length 1 orthogonal to <code>v</code>.
   */
  public static YVector orthoNormal(YVector v) {
    // Turns (dx,dy) into (-dy,dx). A zero v gives a zero result, since norm leaves it unchanged.
    YVector r = new YVector(-v.dy, v.dx);
    r.norm();
    return r;
  }

  /**
   * Returns the angle in [0, 2&pi;) by which <code>v1</code> turns clockwise (in screen
   * coordinates) into <code>v2</code>.
   */
  public static double angle(YVector v1, YVector v2) {
    // Each atan2 value lies in (-PI, PI], so the difference is folded into [0, 2PI).
    return addAngle(Math.atan2(v2.dy, v2.dx), -Math.atan2(v1.dy, v1.dx));
  }

  /**
   * Returns the sum of the two angles folded into [0, 2&pi;).
   */
  public static double addAngle(double a1, double a2) {
    // Java's % keeps the sign of the dividend, hence the correction. For example, -PI/2 becomes
    // 3PI/2.
    double a = (a1 + a2) % (2 * Math.PI);
    return a < 0 ? a + 2 * Math.PI : a;
  }

  /**
   * Whether <code>v2</code> lies to the right of <code>v1</code>.
   */
  public static boolean rightOf(YVector v1, YVector v2) {
    // The cross product is 0 for parallel vectors, so they give false.
    return v1.dx * v2.dy - v1.dy * v2.dx > 0;
  }

  public String toString() {
    return "dx: " + dx + " dy: " + dy;
  }
}
