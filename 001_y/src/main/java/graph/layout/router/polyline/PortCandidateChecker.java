package graph.layout.router.polyline;

import y.geom.YRectangle;
import y.layout.PortCandidate;

/**
 * Checks port candidates against the bounds of their node.
 */
class PortCandidateChecker {
  private static final double EPSILON = 1.0e-6;

  /** Whether the fixed candidate's port, its offset taken from the center, lies within the rectangle. */
  static boolean isCandidateValid(YRectangle rectangle, PortAssignment candidates, PortCandidate candidate, boolean atSource) {
    double x = rectangle.getX() + rectangle.getWidth() * 0.5 + candidate.getXOffset();
    double y = rectangle.getY() + rectangle.getHeight() * 0.5 + candidate.getYOffset();
    // EPSILON keeps a port exactly on the border valid despite rounding. Example: a box at x 0
    // with width 40 and x offset 20 gives x 40, which is accepted.
    return x >= rectangle.getX() - EPSILON && x <= rectangle.getX() + rectangle.getWidth() + EPSILON
        && y >= rectangle.getY() - EPSILON && y <= rectangle.getY() + rectangle.getHeight() + EPSILON;
  }
}
