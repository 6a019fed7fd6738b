package y.layout.orthogonal.embedding.tree;

import y.base.Node;

/**
 * A node of the graph in the nesting tree.
 */
public class OrthoNode extends OrthoElement implements y.layout.orthogonal.insertion.tree.OrthoNode {
  /**
   * Null only for a root made as a node.
   */
  private final Node node;

  protected OrthoNode(OrthoElement parent, Node node) {
    super(parent);
    this.node = node;
  }

  public Node getNode() {
    return node;
  }
}
