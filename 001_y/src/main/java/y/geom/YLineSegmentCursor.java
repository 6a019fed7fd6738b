package y.geom;

/**
 * A cursor over a sequence of line segments.
 */
public interface YLineSegmentCursor {
  /**
   * Call lineSegment only while this returns true.
   */
  boolean ok();

  void next();

  LineSegment lineSegment();
}
