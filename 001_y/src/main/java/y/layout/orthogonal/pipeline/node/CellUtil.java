package y.layout.orthogonal.pipeline.node;

import java.util.HashSet;
import java.util.Set;

import y.layout.orthogonal.embedding.tree.OrthoElement;

/**
 * Queries on the node model.
 */
public class CellUtil {
  /** The innermost element both lie in (an element lies in itself). */
  public static OrthoElement commonAncestor(OrthoElement a, OrthoElement b) {
    Set around = new HashSet();
    for (OrthoElement x = a; x != null; x = x.getParent()) {
      around.add(x);
    }
    for (OrthoElement x = b; x != null; x = x.getParent()) {
      if (around.contains(x)) {
        return x;
      }
    }
    return null;
  }
}
