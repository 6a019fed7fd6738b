package y.layout.orthogonal.embedding.tree;

/**
 * Queries on the nesting tree.
 */
public class OrthoNodes {
  /** Whether both lie directly in the same element (an edge between them crosses no border). */
  public static boolean isSame(OrthoElement a, OrthoElement b) {
    // Two top-level nodes count as the same: both lie in the root.
    return a == b || a.getParent() == b.getParent();
  }
}
