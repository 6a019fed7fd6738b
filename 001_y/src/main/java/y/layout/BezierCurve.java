package y.layout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y.base.YList;
import y.geom.Geom;
import y.geom.LineSegment;
import y.geom.OrientedRectangle;
import y.geom.YPoint;
import y.geom.YRectangle;

/**
 * A cubic Bezier curve that provides a high order line segment for edge routing.
 */
class BezierCurve {
  /** Epsilon to account for double precision errors. */
  private static final double PARAM_EPSILON = 0.01;

  /** The flatness of a curve. */
  private static final double FLATNESS = 0.99d;

  /** The maximum depth. */
  private static final int MAX_DEPTH = 10;

  /**
   * The control points of the cubic Bezier.
   * <p>The first point is the start of the curve, and the last point is the end
   * of the curve. The 2 other points are called the first and second control
   * points, respectively.</p>
   */
  private final YPoint[] points;

  /**
   * A flag indicating if this bezier is (almost) flat.
   */
  private boolean flat;

  /**
   * The bounds of this curve.
   */
  private YRectangle bounds;

  BezierCurve(final YPoint a, final YPoint b, final YPoint c, final YPoint d) {
    this(new YPoint[]{a, b, c, d});
  }

  /**
   * The array is kept, not copied, and must hold at least four points, indices 0 to 3.
   */
  BezierCurve(final YPoint[] points) {
    this.points = points;
  }

  /**
   * Returns the point of this curve at the given index.
   */
  YPoint point(final int index) {
    return this.points[index];
  }

  /**
   * Returns true if all points are on a line or close enough to a line.
   */
  boolean isFlat() {
    return flat;
  }

  /**
   * Sets a flag whether this curve is (almost) flat.
   * <p>Call this method to avoid to do flatness calculations multiple times in calls to
   * {@link #intersects(YPoint, YPoint, double)}, {@link #intersects(YRectangle, double)},
   * {@link #intersects(OrientedRectangle, double)}, and {@link #intersects(BezierCurve, double)}.</p>
   */
  void setFlat(final boolean flat) {
    this.flat = flat;
  }

  /**
   * Cubic Bernstein form; u=0 yields points[0] and u=1 yields points[3].
   */
  private YPoint pointAt(double u) {
    final double rem = 1.0d - u;
    final double x = u * u * u * points[3].x +
            3 * u * u * rem * points[2].x +
            3 * u * rem * rem * points[1].x +
            rem * rem * rem * points[0].x;
    final double y = u * u * u * points[3].y +
            3 * u * u * rem * points[2].y +
            3 * u * rem * rem * points[1].y +
            rem * rem * rem * points[0].y;
    return new YPoint(x, y);
  }

  YRectangle getBounds() {
    if (bounds == null) {
      // Extremes in x and y together with both end points give the tight box; control points are
      // not used. The result is cached, so it is never updated if points change.
      List list = extremaPoints();
      list.add(points[0]);
      list.add(points[3]);
      // The list always holds at least the two end points, so the MAX_VALUE starting values are
      // always replaced.
      double minX = Double.MAX_VALUE;
      double minY = Double.MAX_VALUE;
      double maxX = -Double.MAX_VALUE;
      double maxY = -Double.MAX_VALUE;
      for (final Iterator it = list.iterator(); it.hasNext(); ) {
        final YPoint point = (YPoint)it.next();
        minX = Math.min(minX, point.getX());
        minY = Math.min(minY, point.getY());
        maxX = Math.max(maxX, point.getX());
        maxY = Math.max(maxY, point.getY());
      }
      bounds = new YRectangle(minX, minY, maxX - minX, maxY - minY);
    }
    return bounds;
  }

  private List extremaPoints() {
    List list = new ArrayList(4);
    double a = 3 * (points[1].getX() - points[0].getX());
    double b = 3 * (points[2].getX() - points[1].getX());
    double c = 3 * (points[3].getX() - points[2].getX());
    double[] rx = derivativeRoots(a, b, c);
    if (rx != null) {
      for (int i = 0; i < rx.length; ++i) {
        double root = rx[i];
        // Roots slightly outside [0,1] within PARAM_EPSILON are kept, so a point may be evaluated
        // just past an end point; its distance from the curve end is tiny.
        if (Double.isNaN(root) || 0 > root + PARAM_EPSILON || root - PARAM_EPSILON > 1) {
          continue;
        }
        list.add(pointAt(rx[i]));
      }
    }
    a = 3 * (points[1].getY() - points[0].getY());
    b = 3 * (points[2].getY() - points[1].getY());
    c = 3 * (points[3].getY() - points[2].getY());

    double[] ry = derivativeRoots(a, b, c);
    if (ry != null) {
      for (int i = 0; i < ry.length; ++i) {
        double root = ry[i];
        if (Double.isNaN(root) || 0 > root + PARAM_EPSILON || root - PARAM_EPSILON > 1) {
          continue;
        }
        list.add(pointAt(ry[i]));
      }
    }

    return list;
  }

  /**
   * Returns the roots of the derivative of a cubic Bezier given by the weighted
   * differences a, b and c of its control points.
   * <p>A root can also be NaN when, for example, b * b &lt; a * c.</p>
   * @param a the first quadratic factor
   * @param b the second quadratic factor
   * @param c the 3rd quadratic factor
   * @return 2 roots, 1 root if the equation is linear, or null when a == b == c.
   */
  private static double[] derivativeRoots(final double a, final double b, final double c) {
    // The derivative is a quadratic in Bernstein form, a(1-t)^2+2b(1-t)t+ct^2; this is its leading
    // coefficient. If b*b < a*c, sqrt yields NaN and both roots are NaN.
    if (a - 2 * b + c != 0.0d) {
      final double d = -Math.sqrt(b * b - a * c);
      final double e = -a + b;
      final double f = a - 2 * b + c;
      final double r1 = (d + e) / f;
      final double r2 = (-d + e) / f;
      return new double[]{-r1, -r2};
    } else if (b != c) {
      // Linear case: the derivative becomes 2(b-a)+... with a-2b+c=0, and its single root is this
      // one. Example: a=0,b=1,c=2 gives (2-2)/(2*(1-2)) = 0.
      return new double[]{(2 * b - c) / (2 * (b - c))};
    } else {
      // A constant derivative has no extremum in this coordinate, so null is returned.
      return null;
    }
  }

  /**
   * Returns true if this curve intersects the given line segment.
   * @param a the start of the line segment
   * @param b the end of the line segment
   * @param threshold a non-negative thershold, e.g. usually 0.0.
   * @return true if the given line segment intersects this curve within a tolerance of
   * <code>threshold</code> pixels
   */
  boolean intersects(YPoint a, YPoint b, double threshold) {
    // The flag is set only by callers; curves marked flat are tested by their chord from point 0
    // to point 3, and the control points are ignored.
    if (isFlat()) {
      return segmentsIntersect(this.points[0].x, this.points[0].y,
              this.points[3].x, this.points[3].y,
              a.x, a.y, b.x, b.y, threshold);
    } else {
      return curveIntersectsSegment(
              this.points[0].x, this.points[0].y,
              this.points[1].x, this.points[1].y,
              this.points[2].x, this.points[2].y,
              this.points[3].x, this.points[3].y,
              a.x, a.y, b.x, b.y,
              MAX_DEPTH, FLATNESS, threshold);
    }
  }

  /**
   * Returns true if this curve intersects the given curve.
   * @param c2 the other curve to check whether or not it intersects this curve
   * @param threshold a non-negative thershold, e.g. usually 0.0.
   * @return true if the given curve intersects this curve within a tolerance of
   * <code>threshold</code> pixels
   */
  boolean intersects(BezierCurve c2, double threshold) {
    // Each flat curve is replaced by its chord, so a flat curve with a bulge may be reported
    // wrongly against the other.
    if (c2.isFlat() && this.isFlat()) {
      return segmentsIntersect(c2.points[0].x, c2.points[0].y, c2.points[3].x, c2.points[3].y,
              this.points[0].x, this.points[0].y, this.points[3].x, this.points[3].y,
              threshold);
    } else if (c2.isFlat()) {
      return intersects(c2.points[0], c2.points[3], threshold);
    } else if (this.isFlat()) {
      return c2.intersects(this.points[0], this.points[3], threshold);
    } else {
      return curvesIntersect(
              this.points[0].x, this.points[0].y,
              this.points[1].x, this.points[1].y,
              this.points[2].x, this.points[2].y,
              this.points[3].x, this.points[3].y,
              c2.points[0].x, c2.points[0].y,
              c2.points[1].x, c2.points[1].y,
              c2.points[2].x, c2.points[2].y,
              c2.points[3].x, c2.points[3].y,
              0, 1,
              MAX_DEPTH, FLATNESS, threshold);
    }
  }

  private static boolean curvesIntersect(
          double ax, double ay, double bx, double by, double cx, double cy, double dx, double dy,
          double rx, double ry, double sx, double sy, double tx, double ty, double ux, double uy,
          double la, double lb,
          int depth, double flatness,
          double threshold) {

    // Boxes of all four points contain each curve (convex hull property) and are padded by
    // flatness and threshold, so a miss here rules out an intersection within the threshold.
    double x0 = Math.min(Math.min(cx, dx), Math.min(ax, bx)) - flatness - threshold;
    double x1 = Math.max(Math.max(cx, dx), Math.max(ax, bx)) + flatness + threshold;
    double y0 = Math.min(Math.min(cy, dy), Math.min(ay, by)) - flatness - threshold;
    double y1 = Math.max(Math.max(cy, dy), Math.max(ay, by)) + flatness + threshold;
    double rx0 = Math.min(Math.min(tx, ux), Math.min(rx, sx)) - flatness - threshold;
    double rx1 = Math.max(Math.max(tx, ux), Math.max(rx, sx)) + flatness + threshold;
    double ry0 = Math.min(Math.min(ty, uy), Math.min(ry, sy)) - flatness - threshold;
    double ry1 = Math.max(Math.max(ty, uy), Math.max(ry, sy)) + flatness + threshold;
    if (!YRectangle.intersects(new YRectangle(x0, y0, x1 - x0, y1 - y0),
            new YRectangle(rx0, ry0, rx1 - rx0, ry1 - ry0))) {
      return false;
    }
    final int nextDepth = depth - 1;
    // The test comes after the box check, so a pair reaching depth -1 is only ever compared by its
    // chords, with no threshold.
    if (depth < 0) {
      return Geom.linesIntersect(ax, ay, dx, dy, rx, ry, ux, uy);
    } else {
      // De Casteljau split at u=0.5: e,f,g,h,k,l are the first midpoints, p,q and m,n the second,
      // and cbx,cby is the curve point at 0.5 shared by both halves.
      double e = (ax + bx) * 0.5d;
      double f = (ay + by) * 0.5d;
      double g = (bx + cx) * 0.5d;
      double h = (by + cy) * 0.5d;
      double k = (cx + dx) * 0.5d;
      double l = (cy + dy) * 0.5d;
      double p = (e + g) * 0.5d;
      double q = (f + h) * 0.5d;
      double m = (g + k) * 0.5d;
      double n = (h + l) * 0.5d;
      double cbx = (p + m) * 0.5;
      double cby = (q + n) * 0.5;
      double dtbx = dx - ax;
      double dtby = dy - ay;
      // Cross product of (b-d) with the chord; its absolute value is the distance of b from line
      // ad times the chord length.
      double d$b = Math.abs((bx - dx) * dtby - (by - dy) * dtbx);
      double d$c = Math.abs((cx - dx) * dtby - (cy - dy) * dtbx);
      // Flat when the squared sum of both control-point distances from chord ad stays below
      // flatness times 0.3 times the squared chord length; the cross products are distances scaled
      // by the chord length, so both sides carry the squared chord length. Example:
      // ad=(0,0)-(10,0) with b and c at height 0.1 gives (1+1)^2=4 < 0.99*0.3*100=29.7, so the
      // curve counts as flat.
      if ((d$b + d$c) * (d$b + d$c) < flatness * 0.3d * (dtbx * dtbx + dtby * dtby)) {
        // This curve is flat enough to be its chord, so the other curve is tested against that
        // chord.
        return curveIntersectsSegment(rx, ry, sx, sy, tx, ty, ux, uy, ax, ay, dx, dy,
                nextDepth, flatness, threshold);
      }
      double r = (rx + sx) * 0.5d;
      double s = (ry + sy) * 0.5d;
      double t = (sx + tx) * 0.5d;
      double u = (sy + ty) * 0.5d;
      double v = (tx + ux) * 0.5d;
      double w = (ty + uy) * 0.5d;
      double o = (r + t) * 0.5d;
      double y = (s + u) * 0.5d;
      double z = (t + v) * 0.5d;
      double aa = (u + w) * 0.5d;
      double adba = (o + z) * 0.5d;
      double adby = (y + aa) * 0.5d;
      double do$s = ux - rx;
      double do$y = uy - ry;
      double da$b = Math.abs((sx - ux) * do$y - (sy - uy) * do$s);
      double da$c = Math.abs((tx - ux) * do$y - (ty - uy) * do$s);
      // Same flatness test for the other curve; if it holds, it is treated as the chord from r to
      // u.
      if ((da$b + da$c) * (da$b + da$c) < flatness * 0.3d * (do$s * do$s + do$y * do$y)) {
        return curveIntersectsSegment(ax, ay, bx, by, cx, cy, dx, dy, rx, ry, ux, uy,
                nextDepth, flatness, threshold);
      }

      // Four pairings of the halves of both curves; la and lb track the parameter interval of this
      // curve but are only passed down, never read for the result. Up to 4^(depth+2) calls are
      // possible before the box test prunes.
      return curvesIntersect(ax, ay, e, f, p, q, cbx, cby,
              rx, ry, r, s, o, y, adba, adby,
              la, (la + lb) * 0.5, nextDepth, flatness, threshold)
              || curvesIntersect(ax, ay, e, f, p, q, cbx, cby,
              adba, adby, z, aa, v, w, ux, uy,
              la, (la + lb) * 0.5, nextDepth, flatness, threshold)
              || curvesIntersect(cbx, cby, m, n, k, l, dx, dy,
              rx, ry, r, s, o, y,
              adba, adby,
              (la + lb) * 0.5, lb, nextDepth, flatness, threshold)
              || curvesIntersect(cbx, cby, m, n, k, l, dx, dy,
              adba, adby, z, aa, v, w, ux, uy,
              (la + lb) * 0.5, lb, nextDepth, flatness, threshold);
    }
  }

  /**
   * Returns true if the Bezier section between ax,ay and dx,dy intersects the segment between rx,ry and sx,sy.
   * <p>This code subdivides the Bezier section until each section
   * is flat enough to be regarded as a line.</p> 
   * @param ax the start x value
   * @param ay the start y value
   * @param bx the first control point x value
   * @param by the first control point y value
   * @param cx the second control point x value
   * @param cy the second control point y value
   * @param dx the end x value
   * @param dy the end y value
   * @param rx the line segment start x value
   * @param ry the line segment start y value
   * @param sx the line segment end x value
   * @param sy the line segment end y value
   * @param depth the remaining recursion depth for the subdivision
   * @param flatness the tolerance from which a curve section is regarded as flat
   * @param threshold a non-negative threshold value. The higher, the farther apart line segments may be and still
   * be considered intersecting with each other
   * @return true if the Bezier section between ax,ay and dx,dy intersects the segment between rx,ry and sx,sy.
   */
  private static boolean curveIntersectsSegment(double ax, double ay, double bx, double by,
                                                double cx, double cy, double dx, double dy,
                                                double rx, double ry, double sx, double sy,
                                                int depth,
                                                double flatness,
                                                double threshold) {
    double x1 = Math.min(Math.min(cx, dx), Math.min(ax, bx)) - flatness - threshold;
    double x2 = Math.max(Math.max(cx, dx), Math.max(ax, bx)) + flatness + threshold;
    double y1 = Math.min(Math.min(cy, dy), Math.min(ay, by)) - flatness - threshold;
    double y2 = Math.max(Math.max(cy, dy), Math.max(ay, by)) + flatness + threshold;
    // The padded control box contains the section, so a segment missing it cannot meet the section
    // within threshold.
    if (!LineSegment.boxIntersectsSegment(x1, y1, x2, y2, rx, ry, sx, sy)) {
      return false;
    }
    final int nextDepth = depth - 1;
    // Depth runs from MAX_DEPTH down to -1, so at most MAX_DEPTH+2 levels of halving.
    if (depth < 0) {
      // apparently there is an intersection but
      // have to consider a *threshold*
      return segmentsIntersect(ax, ay, dx, dy, rx, ry, sx, sy, threshold);
    } else {
      double e = (ax + bx) * 0.5d;
      double f = (ay + by) * 0.5d;
      double g = (bx + cx) * 0.5d;
      double h = (by + cy) * 0.5d;
      double k = (cx + dx) * 0.5d;
      double l = (cy + dy) * 0.5d;
      double p = (e + g) * 0.5d;
      double q = (f + h) * 0.5d;
      double m = (g + k) * 0.5d;
      double n = (h + l) * 0.5d;
      double cbx = (p + m) * 0.5;
      double cby = (q + n) * 0.5;
      double dtbx = dx - ax;
      double dtby = dy - ay;
      double d$b = Math.abs((bx - dx) * dtby - (by - dy) * dtbx);
      double d$c = Math.abs((cx - dx) * dtby - (cy - dy) * dtbx);
      // Unlike in flatten, the tolerance is scaled by 0.3, so sections must be flatter before the
      // chord stands in for them.
      if ((d$b + d$c) * (d$b + d$c) < flatness * 0.3d * (dtbx * dtbx + dtby * dtby)) {
        return segmentsIntersect(ax, ay, dx, dy, rx, ry, sx, sy, threshold);
      }

      /* 1st half */
      if (curveIntersectsSegment(ax, ay, e, f, p, q, cbx, cby, rx, ry, sx, sy, nextDepth, flatness, threshold))
        return true;
      /* 2nd half */
      return curveIntersectsSegment(cbx, cby, m, n, k, l, dx, dy, rx, ry, sx, sy, nextDepth, flatness, threshold);
    }
  }

  /**
   * Returns true if this curve intersects the given rectangle.
   * @param rectangle the rectangle to check for an intersection with this curve
   * @param threshold a non-negative thershold, e.g. usually 0.0.
   * @return true if the given rectangle intersects this curve within a tolerance of
   * <code>threshold</code> pixels
   */
  boolean intersects(YRectangle rectangle, double threshold) {
    double x = rectangle.getX() - threshold;
    double y = rectangle.getY() - threshold;
    double w = rectangle.getWidth() + 2 * threshold;
    double h = rectangle.getHeight() + 2 * threshold;

    YRectangle boundingBox = getBounds();
    // When both corners of the curve box lie inside the padded rectangle, the curve is fully
    // inside and counts as intersecting.
    if (YRectangle.contains(x, y, w, h, boundingBox.getX(), boundingBox.getY()) &&
            YRectangle.contains(x, y, w, h, boundingBox.getX() + boundingBox.getWidth(),
                    boundingBox.getY() + boundingBox.getHeight())) {
      return true;
    } else {
      // Otherwise the four sides of the already padded rectangle are tested with a zero threshold,
      // so the threshold is not applied twice.
      YPoint ul = new YPoint(x, y);
      YPoint ur = new YPoint(x + w, y);
      YPoint lr = new YPoint(x + w, y + h);
      YPoint ll = new YPoint(x, y + h);
      return intersects(ul, ur, 0.0) ||
              intersects(ur, lr, 0.0) ||
              intersects(lr, ll, 0.0) ||
              intersects(ll, ul, 0.0);
    }
  }

  /**
   * Returns true if this curve intersects the given rectangle.
   * @param rectangle the rectangle to check for an intersection with this curve
   * @param threshold a non-negative thershold, e.g. usually 0.0.
   * @return true if the given rectangle intersects this curve within a tolerance of
   * <code>threshold</code> pixels
   */
  boolean intersects(OrientedRectangle rectangle, double threshold) {
    // Exact comparison: only up vectors of exactly ±1 along an axis take the faster axis-aligned
    // path; others go through the oriented test.
    if (isAxisAligned(rectangle)) {
      return intersects(rectangle.getBoundingBox(), threshold);
    }

    final OrientedRectangle thisRectangle = new OrientedRectangle(getBounds());
    if (OrientedRectangle.contains(rectangle, thisRectangle, threshold)) {
      return true;
    } else {
      // Threshold goes into inflate here, so each side is tested with 0.0.
      final YPoint[] yPoints = OrientedRectangle.calcPoints(inflate(rectangle, threshold));
      return intersects(yPoints[0], yPoints[1], 0.0) ||
              intersects(yPoints[1], yPoints[2], 0.0) ||
              intersects(yPoints[2], yPoints[3], 0.0) ||
              intersects(yPoints[3], yPoints[0], 0.0);
    }
  }

  /**
   * Flattens this Bezier into the specified list of points.
   * @param list the list to pour the points into.
   */
  void flatten(final YList list) {
    flatten(points[0].x, points[0].y,
            points[1].x, points[1].y,
            points[2].x, points[2].y,
            points[3].x, points[3].y,
            FLATNESS,
            MAX_DEPTH,
            list);
  }

  /**
   * Returns true if the line segment between ax,ay and bx,by intersects the segment between x3,y3 and x4,y4.
   * @param ax the first point x value
   * @param ay the first point y value
   * @param bx the second point x value
   * @param by the second point y value
   * @param x3 the third point x value
   * @param y3 the third point y value
   * @param x4 the fourth point x value
   * @param y4 the fourth point y value
   * @param threshold a non-negative thershold, e.g. usually 0.0
   * @return true if the line segment between ax,ay and bx,by intersects the segment between x3,y3 and x4,y4 within
   * the threshold.
   */
  private static boolean segmentsIntersect(double ax, double ay, double bx, double by,
                                           double x3, double y3, double x4, double y4, double threshold) {
    // With a positive threshold, segments closer than the threshold count as intersecting even if
    // they do not cross; the comparison is strict.
    if (threshold > 0) {
      return SplineRoutingSupport.segmentDistance(ax, ay, bx, by, x3, y3, x4, y4) < threshold;
    }
    else {
      return Geom.linesIntersect(ax, ay, bx, by, x3, y3, x4, y4);
    }
  }

  /**
   * Flattens this Bezier into the specified list of points.
   * <p>The flatness determines the tolerance from which a
   * bezier can be regarded as a line.</p>
   * @param ax the start x point
   * @param ay the start y point
   * @param bx the first control point x value
   * @param by the first control point y value
   * @param cx the second control point x value
   * @param cy the second control point y value
   * @param dx the end x value
   * @param dy the end y value
   * @param flatness the tolerance from which a curve section is regarded as flat
   * @param maxDepth the maximum recursion depth for the subdivision
   * @param list the list to collect the points in
   */
  private static void flatten(final double ax, final double ay,
                              final double bx, final double by,
                              final double cx, final double cy,
                              final double dx, final double dy,
                              final double flatness, final int maxDepth,
                              final YList list) {
    final int depth = maxDepth - 1;

    // When the depth is used up, nothing is added for this section, so a curve that is never flat
    // enough leaves gaps in the list.
    if (maxDepth < 0) {
      return;
    } else {
      final double e = (ax + bx) * 0.5d;
      final double f = (ay + by) * 0.5d;
      final double g = (bx + cx) * 0.5d;
      final double h = (by + cy) * 0.5d;
      final double k = (cx + dx) * 0.5d;
      final double l = (cy + dy) * 0.5d;

      final double p = (e + g) * 0.5d;
      final double q = (f + h) * 0.5d;
      final double m = (g + k) * 0.5d;
      final double n = (h + l) * 0.5d;

      final double cbx = (p + m) * 0.5;
      final double cby = (q + n) * 0.5;

      double ux = dx - ax;
      double uy = dy - ay;

      double d$b = Math.abs((bx - dx) * uy - (by - dy) * ux);
      double d$c = Math.abs((cx - dx) * uy - (cy - dy) * ux);
      // Flat sections add only their midpoint at u=0.5, not their end points, so the list holds
      // none of the curve's end points; callers supply them.
      if ((d$b + d$c) * (d$b + d$c) < flatness * (ux * ux + uy * uy)) {
        list.add(new YPoint(cbx, cby));
        return;
      }

      // The first half is recursed into before the second, so the points come out in order from
      // start to end.
      flatten(ax, ay, e, f, p, q, cbx, cby, flatness, depth, list);
      flatten(cbx, cby, m, n, k, l, dx, dy, flatness, depth, list);
    }
  }

  /**
   * Returns the inflated rectangle.
   * @param r the rectangle to inflate
   * @param by the inflation value
   * @return a deflated rectangle if <code>by < 0</code>, if <code>by == 0</code> it returns
   * the original rectangle, and an inflated rectangle if <code>by > 0</code>.
   */
  private static OrientedRectangle inflate(final OrientedRectangle r, double by) {
    // With zero, the same instance comes back, not a copy.
    if (by == 0d) {
      return r;
    } else {
      // A copy is changed, so the caller's rectangle stays unchanged; the center is set again
      // after resizing so that the growth is symmetric.
      final OrientedRectangle temp = new OrientedRectangle(r);
      temp.setSize(r.getWidth() + by * 2, r.getHeight() + by * 2);
      temp.setCenter(r.getCenter());
      return temp;
    }
  }

  /**
   * Returns true if the rectangle edges are parallel with the axes of the euclidean coordinate system.
   * @param r the rectangle to check
   * @return true if the rectangle is axis aligned
   */
  private static boolean isAxisAligned(final OrientedRectangle r) {
    return r.getUpX() == 0d && r.getUpY() == -1d ||
            r.getUpX() == 0d && r.getUpY() == 1d ||
            r.getUpX() == -1d && r.getUpY() == 0d ||
            r.getUpX() == 1d && r.getUpY() == 0d;
  }

  public String toString() {
    // Coordinates of all four points, separated by semicolons, x before y.
    return new StringBuffer()
            .append(points[0].x).append(";").append(points[0].y).append(";")
            .append(points[1].x).append(";").append(points[1].y).append(";")
            .append(points[2].x).append(";").append(points[2].y).append(";")
            .append(points[3].x).append(";").append(points[3].y).toString();
  }
}
