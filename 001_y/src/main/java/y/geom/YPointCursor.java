package y.geom;

/**
 * A cursor over a sequence of points.
 */
public interface YPointCursor {
  /**
   * Call point only while this returns true.
   */
  boolean ok();

  void next();

  YPoint point();
}
