package y.layout.orthogonal.pipeline.node;

/**
 * What the core asks of a node of the model: whether it holds other nodes.
 */
public interface NodeState {
  /**
   * In OrthoNode this is true exactly when the node is composite.
   */
  boolean isContainer();
}
