package y.layout.orthogonal.insertion.tree;

import y.base.Node;

/**
 * A node of the graph in the nesting tree.
 */
public interface OrthoNode extends OrthoElement {
  /**
   * Null for an element that stands for no graph node.
   */
  Node getNode();
}
