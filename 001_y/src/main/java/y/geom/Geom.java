package y.geom;

/**
 * Static geometric helpers.
 */
public class Geom {
  private Geom() {
  }

  /**
   * Returns 1 if (x2,y2) lies to the left of the directed line (x0,y0)-(x1,y1), -1 if to the
   * right and 0 if the three points are collinear.
   */
  public static int orientation(double x0, double y0, double x1, double y1, double x2, double y2) {
    // d is the cross product of (p1 - p0) and (p2 - p0), twice the signed triangle area. For
    // example, (0,0), (1,0), (0,1) gives 1. There is no tolerance, so only an exact 0 counts as
    // collinear.
    final double d = (x1 - x0) * (y2 - y0) - (y1 - y0) * (x2 - x0);
    return d > 0 ? 1 : d < 0 ? -1 : 0;
  }

  /**
   * Whether the segments (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4) intersect.
   */
  public static boolean linesIntersect(double x1, double y1, double x2, double y2,
                                       double x3, double y3, double x4, double y4) {
    return LineSegment.getIntersection(new LineSegment(new YPoint(x1, y1), new YPoint(x2, y2)),
        new LineSegment(new YPoint(x3, y3), new YPoint(x4, y4))) != null;
  }

  /**
   * Returns the distance of (px,py) to the segment (x1,y1)-(x2,y2).
   */
  public static double distanceToLineSegment(double px, double py, double x1, double y1, double x2, double y2) {
    final double dx = x2 - x1;
    final double dy = y2 - y1;
    final double l2 = dx * dx + dy * dy;
    // t is where p projects onto the segment's line. A zero-length segment uses its first end
    // point. For example, p = (1,1) on (0,0)-(2,0) gives t = 0.5, foot (1,0) and distance 1.
    double t = l2 == 0 ? 0 : ((px - x1) * dx + (py - y1) * dy) / l2;
    // Clamping t to [0,1] makes an end point the nearest point when the foot lies outside the
    // segment.
    t = Math.max(0, Math.min(1, t));
    return YPoint.distance(px, py, x1 + t * dx, y1 + t * dy);
  }

  /**
   * Returns the intersection of the two lines given by a point and a direction each, or
   * <code>null</code> for parallel lines.
   */
  public static YPoint calcIntersection(YPoint p1, YVector d1, YPoint p2, YVector d2) {
    // d is the cross product of the two directions. Exactly 0 means they are parallel or one of
    // them is zero.
    final double d = d1.getX() * d2.getY() - d1.getY() * d2.getX();
    if (d == 0) {
      return null;
    }
    // Solves p1 + t*d1 = p2 + s*d2 for t by crossing both sides with d2.
    final double t = ((p2.x - p1.x) * d2.getY() - (p2.y - p1.y) * d2.getX()) / d;
    return new YPoint(p1.x + t * d1.getX(), p1.y + t * d1.getY());
  }

  public static double toRadians(double degrees) {
    return degrees * Math.PI / 180;
  }

  public static double toDegrees(double radians) {
    return radians * 180 / Math.PI;
  }
}
