package y.layout.orthogonal.embedding.tree;

/**
 * Visits the elements of a nesting tree.
 */
public interface NodeVisitor {
  /**
   * Called once for each element, the root included, parents before children.
   */
  void visit(OrthoElement element);
}
