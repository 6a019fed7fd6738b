package y.layout.orthogonal.pipeline.node;

/**
 * Visits the elements of the node model.
 */
public interface NodeVisitor {
  /**
   * Called once per element, parent before children, by NodeSweep.
   */
  void visit(OrthoElement element);
}
