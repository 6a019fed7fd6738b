package y.layout;

import y.geom.YPoint;

/**
 * Finds where a line leaves the shape of a node; used to place edge ports on the outline.
 */
public interface IntersectionCalculator {
  /** Edge to the calculator for its source end. */
  Object SOURCE_INTERSECTION_CALCULATOR_DPKEY = "y.layout.IntersectionCalculator.SOURCE_INTERSECTION_CALCULATOR_DPKEY";
  /** Edge to the calculator for its target end. */
  Object TARGET_INTERSECTION_CALCULATOR_DPKEY = "y.layout.IntersectionCalculator.TARGET_INTERSECTION_CALCULATOR_DPKEY";

  /**
   * Returns where the ray from the point (xOffset,yOffset) in direction (dx,dy) crosses the
   * node's outline, relative to the node's centre, or <code>null</code> if it doesn't.
   */
  YPoint calculateIntersectionPoint(NodeLayout nodeLayout, double xOffset, double yOffset, double dx, double dy);
}
