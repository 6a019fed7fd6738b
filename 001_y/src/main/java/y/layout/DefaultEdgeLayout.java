/*
 * Holds an edge's bends in a list and its two ports as points, both starting at the origin; the
 * copy constructor takes over the bends and ports of another layout.
 */
package y.layout;

import java.util.ArrayList;
import java.util.List;

import y.geom.YPoint;

/**
 * An edge layout that holds its ports and bends.
 */
public class DefaultEdgeLayout implements EdgeLayout {
  private final List points = new ArrayList();
  private YPoint sourcePoint = YPoint.ORIGIN;
  private YPoint targetPoint = YPoint.ORIGIN;

  public DefaultEdgeLayout() {
  }

  /**
   * The copy gets its own list, so adding or clearing bends on either layout leaves the other
   * unchanged.
   */
  public DefaultEdgeLayout(EdgeLayout layout) {
    for (int i = 0; i < layout.pointCount(); i++) {
      points.add(layout.getPoint(i));
    }
    sourcePoint = layout.getSourcePoint();
    targetPoint = layout.getTargetPoint();
  }

  public int pointCount() {
    return points.size();
  }

  public YPoint getPoint(int index) {
    return (YPoint) points.get(index);
  }

  /**
   * The point is replaced by a new YPoint; the index must lie below pointCount, or List.set
   * throws.
   */
  public void setPoint(int index, double x, double y) {
    points.set(index, new YPoint(x, y));
  }

  public void addPoint(double x, double y) {
    points.add(new YPoint(x, y));
  }

  public void clearPoints() {
    points.clear();
  }

  public YPoint getSourcePoint() {
    return sourcePoint;
  }

  public void setSourcePoint(YPoint p) {
    sourcePoint = p;
  }

  public YPoint getTargetPoint() {
    return targetPoint;
  }

  public void setTargetPoint(YPoint p) {
    targetPoint = p;
  }

  public String toString() {
    return "source: " + sourcePoint + " bends: " + points + " target: " + targetPoint;
  }
}
