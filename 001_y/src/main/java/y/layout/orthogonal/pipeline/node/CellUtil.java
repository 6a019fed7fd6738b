package y.layout.orthogonal.pipeline.node;

import y.layout.orthogonal.embedding.tree.OrthoElement;
import y.layout.orthogonal.insertion.tree.OrthoElements;

/**
 * Queries on the node model.
 */
public class CellUtil {
  /** The innermost element both lie in (an element lies in itself). */
  public static OrthoElement commonAncestor(OrthoElement a, OrthoElement b) {
    // The result is cast, so an element of another type there throws ClassCastException.
    return (OrthoElement) OrthoElements.commonAncestor(a, b);
  }
}
