package y.layout.planar;

import y.base.YCursor;

/**
 * A cursor over the faces of a planar embedding.
 */
public interface FaceCursor extends YCursor {
  /**
   * The face at the present position; valid only while ok() holds.
   */
  Face face();
}
