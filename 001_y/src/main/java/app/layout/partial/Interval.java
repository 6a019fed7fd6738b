package app.layout.partial;

import y.geom.YRectangle;

/**
 * One-dimensional interval. Provides methods for testing the intersection of an
 * interval with another interval or some point on the coordinate axis.
 */
class Interval {
  private double min;
  private double max;

  /**
   * Creates a new instance of <code>Interval</code> for the given interval
   * end values.
   * @param a the left end value
   * @param b the right end value
   */
  Interval(double a, double b) {
    setMin(a);
    setMax(b);
  }

  double getMin() {
    return min;
  }

  void setMin(double min) {
    this.min = min;
  }

  /**
   * Returns the right end value of this interval.
   */
  double getMax() {
    return max;
  }

  void setMax(double max) {
    this.max = max;
  }

  /**
   * Returns <code>true</code> if and only if this interval intersects with
   * the interval <code>that</code>.
   */
  boolean contains(Interval that) {
    return min <= that.getMax() && max >= that.getMin();
  }

  /**
   * Returns <code>true</code> if and only if this interval contains the given
   * value.
   */
  boolean containsValue(double value) {
    return value >= min && value <= max;
  }

  /**
   * Creates a new instance of <code>Interval</code> for the interval
   * corresponding to the extent of a given bounding box.
   * @param b the bounding box
   * @param x if <code>true</code> the x-axis is used, otherwise its y-counterpart
   * @return an <code>Interval</code> that represents the x (or y) extents of the
   * given box.
   */
  static Interval of(YRectangle b, boolean x) {
    if (x) {
      return new Interval(b.getX(), b.getX() + b.getWidth());
    } else {
      return new Interval(b.getY(), b.getY() + b.getHeight());
    }
  }
}
