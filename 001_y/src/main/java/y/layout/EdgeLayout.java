package y.layout;

import y.geom.YPoint;

/**
 * The route of an edge: its ports, relative to the centres of its end nodes, and its bends in
 * absolute coordinates.
 */
public interface EdgeLayout {
  /**
   * Counts bends only; the two ports are kept apart and are not among these points.
   */
  int pointCount();

  YPoint getPoint(int index);

  void setPoint(int index, double x, double y);

  void addPoint(double x, double y);

  void clearPoints();

  /**
   * Returns the source port, relative to the source node's centre.
   */
  YPoint getSourcePoint();

  void setSourcePoint(YPoint p);

  /**
   * Returns the target port, relative to the target node's centre.
   */
  YPoint getTargetPoint();

  void setTargetPoint(YPoint p);
}
