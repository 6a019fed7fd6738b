package y.layout.orthogonal.insertion.tree;

import y.base.Node;

/**
 * A node of the graph in the nesting tree.
 */
public class OrthoNode extends OrthoElement {
  private final Node node;

  OrthoNode(OrthoElement parent, Node node) {
    super(parent);
    this.node = node;
  }

  public Node getNode() {
    return node;
  }
}
