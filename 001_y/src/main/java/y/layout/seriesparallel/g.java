package y.layout.seriesparallel;

import y.base.Edge;
import y.geom.YPoint;

/**
 * The short names under which the sink-side router reads a {@link LayoutContext}: <code>i</code>
 * is the border y, <code>q</code> the bounds; <code>_b</code> is an edge end point and
 * <code>_c</code> the bounds.
 */
abstract class g {
  abstract double getBorderY();

  abstract LayoutContext.LayoutBounds getLayoutBounds();

  double i() {
    return getBorderY();
  }

  _c q() {
    return getLayoutBounds();
  }

  abstract static class _b {
    abstract YPoint getPoint();

    abstract Edge getEdge();

    YPoint e() {
      return getPoint();
    }

    Edge c() {
      return getEdge();
    }
  }

  abstract static class _c {
    abstract double getMinX();

    abstract double getMaxX();

    abstract double getCenterX();

    double i() {
      return getMinX();
    }

    double g() {
      return getMaxX();
    }

    double f() {
      return getCenterX();
    }
  }
}
