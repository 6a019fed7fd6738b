package y.layout.orthogonal.insertion.tree;

import java.util.HashSet;
import java.util.Set;

/**
 * Queries on the nesting tree.
 */
public class OrthoElements {
  /** The innermost element both lie in (an element lies in itself). */
  public static OrthoElement commonAncestor(OrthoElement a, OrthoElement b) {
    Set around = new HashSet();
    // Example: a in group G and b at top level: a's chain is a, G, root, and b's chain meets it
    // first at the root. Null only for elements of different trees.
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
