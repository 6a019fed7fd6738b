package y.geom;

/**
 * A straight line segment between two points.
 */
public class LineSegment implements PlaneObject {
  private final YPoint first;
  private final YPoint second;

  public LineSegment(YPoint first, YPoint second) {
    this.first = first;
    this.second = second;
  }

  public YPoint getFirstEndPoint() {
    return first;
  }

  public YPoint getSecondEndPoint() {
    return second;
  }

  public double getDeltaX() {
    return second.x - first.x;
  }

  public double getDeltaY() {
    return second.y - first.y;
  }

  public boolean isHorizontal() {
    return first.y == second.y;
  }

  public boolean isVertical() {
    return first.x == second.x;
  }

  public double length() {
    return YPoint.distance(first, second);
  }

  /**
   * Returns the vector from the first to the second end point.
   */
  public YVector toYVector() {
    return new YVector(first, second);
  }

  /** The area the segment spans (its bounding box), under the name the edge bundling uses. */
  public YRectangle getScope() {
    return getBoundingBox();
  }

  public YRectangle getBoundingBox() {
    return new YRectangle(Math.min(first.x, second.x), Math.min(first.y, second.y),
        Math.abs(getDeltaX()), Math.abs(getDeltaY()));
  }

  /**
   * Whether <code>p</code> lies on this segment.
   */
  public boolean contains(YPoint p) {
    // Uses the exact orientation test, so a point that is off the line only by rounding is
    // rejected.
    return Geom.orientation(first.x, first.y, second.x, second.y, p.x, p.y) == 0
        && getBoundingBox().contains(p);
  }

  public boolean intersects(YPoint p) {
    return contains(p);
  }

  public boolean intersects(YRectangle r) {
    return boxIntersectsSegment(r.x, r.y, r.x + r.width, r.y + r.height, first.x, first.y, second.x, second.y);
  }

  /**
   * Whether the segment (sx1,sy1)-(sx2,sy2) meets the box with the corners (x1,y1) and (x2,y2).
   */
  public static boolean boxIntersectsSegment(double x1, double y1, double x2, double y2,
                                             double sx1, double sy1, double sx2, double sy2) {
    // clip the segment's parameter range against both slabs
    double t0 = 0;
    double t1 = 1;
    // For each box side, p holds the segment's direction component toward that side and q the
    // distance from the start point to it. The segment lies inside the box where p*t <= q.
    final double[] p = {-(sx2 - sx1), sx2 - sx1, -(sy2 - sy1), sy2 - sy1};
    final double[] q = {sx1 - Math.min(x1, x2), Math.max(x1, x2) - sx1, sy1 - Math.min(y1, y2), Math.max(y1, y2) - sy1};
    for (int i = 0; i < 4; i++) {
      // A segment parallel to a side lies wholly outside when its start point lies beyond that
      // side.
      if (p[i] == 0) {
        if (q[i] < 0) {
          return false;
        }
      } else {
        final double t = q[i] / p[i];
        // p < 0 means the segment enters through this side, which raises the lower bound. p > 0
        // means it leaves, which lowers the upper bound.
        if (p[i] < 0) {
          t0 = Math.max(t0, t);
        } else {
          t1 = Math.min(t1, t);
        }
        if (t0 > t1) {
          return false;
        }
      }
    }
    // A segment that only touches the border counts as meeting the box.
    return true;
  }

  /**
   * Returns the point where the two segments cross, or <code>null</code> if they don't.
   */
  public static YPoint getIntersection(LineSegment s1, LineSegment s2) {
    // d is the cross product of the directions. Exactly 0 means the segments are parallel,
    // collinear or degenerate.
    final double d = s1.getDeltaX() * s2.getDeltaY() - s1.getDeltaY() * s2.getDeltaX();
    if (d == 0) {
      // parallel: a common end point is the only reported intersection
      if (s2.contains(s1.first)) {
        return s1.first;
      } else if (s2.contains(s1.second)) {
        return s1.second;
      } else if (s1.contains(s2.first)) {
        return s2.first;
      }
      return null;
    }
    final double ex = s2.first.x - s1.first.x;
    final double ey = s2.first.y - s1.first.y;
    // t and u are the parameters along s1 and s2. Both in [0,1] means the crossing lies on both
    // segments, ends included.
    final double t = (ex * s2.getDeltaY() - ey * s2.getDeltaX()) / d;
    final double u = (ex * s1.getDeltaY() - ey * s1.getDeltaX()) / d;
    if (t < 0 || t > 1 || u < 0 || u > 1) {
      return null;
    }
    return new YPoint(s1.first.x + t * s1.getDeltaX(), s1.first.y + t * s1.getDeltaY());
  }

  public String toString() {
    return "[" + first + "; " + second + "]";
  }
}
