/*
 * Orders router segments by their perpendicular distance from a reference point: the x offset for
 * vertical segments and the y offset otherwise. Null segments sort first.
 */
package y.layout.router;

import java.util.Comparator;

import y.geom.YPoint;

class SegmentDistanceComparator implements Comparator {

  private YPoint origin;

  public SegmentDistanceComparator(YPoint origin) {
    this.origin = origin;
  }

  /**
   * Lets one instance be reused with a new point; changing it during a sort would make the
   * comparisons inconsistent.
   */
  public void setReference(YPoint origin) {
    this.origin = origin;
  }

  public int compare(Object o1, Object o2) {
    int controlFlag = OrthogonalEdgeRouter.controlFlag;
    RouterSegment s1 = (RouterSegment) o1;
    RouterSegment s2 = (RouterSegment) o2;

    if (s1 == null && s2 == null) {
      return 0;
    }
    if (s1 == null) return -1;
    if (s2 == null) return 1;

    double d1 = 0.0d;
    double d2 = 0.0d;

    // Example: with the origin at (0,0), a vertical segment at x 5 gives 5 and a horizontal one at
    // y -3 gives 3, so the horizontal one sorts first.
    if (s1.isVertical()) {
      d1 = Math.abs(s1.getX() - origin.x);
      if (controlFlag != 0) {
        d1 = Math.abs(s1.getY() - origin.y);
      }
    } else {
      d1 = Math.abs(s1.getY() - origin.y);
    }

    if (s2.isVertical()) {
      d2 = Math.abs(s2.getX() - origin.x);
      if (controlFlag != 0) {
        d2 = Math.abs(s2.getY() - origin.y);
      }
    } else {
      d2 = Math.abs(s2.getY() - origin.y);
    }

    if (d1 < d2) {
      return -1;
    } else if (d1 > d2) {
      return 1;
    } else {
      return 0;
    }
  }
}
