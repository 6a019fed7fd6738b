package y.layout.orthogonal.pipeline.node;

import y.base.Node;
import y.layout.orthogonal.embedding.tree.OrthoElement;

/**
 * A node of the model: the nesting tree's node, which is a container while it holds others.
 */
public class OrthoNode extends y.layout.orthogonal.embedding.tree.OrthoNode
    implements y.layout.orthogonal.pipeline.node.OrthoElement, NodeState {
  OrthoNode(OrthoElement parent, Node node) {
    super(parent, node);
  }

  public boolean isContainer() {
    // A node is a container exactly when the tree marks it composite.
    return isComposite();
  }
}
