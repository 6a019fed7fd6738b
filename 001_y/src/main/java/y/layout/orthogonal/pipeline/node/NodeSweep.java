package y.layout.orthogonal.pipeline.node;

import java.util.Iterator;

/**
 * Walks the node model from the root down, each element before its children.
 */
public class NodeSweep {
  public static void traverse(NodeVisitor visitor, OrthoNodeMap model) {
    visit(visitor, model.getRoot());
  }

  private static void visit(NodeVisitor visitor, y.layout.orthogonal.embedding.tree.OrthoElement element) {
    // Cast: every element of the model, the root too, must be of this package's type. The
    // recursion depth grows with the nesting depth.
    visitor.visit((OrthoElement) element);
    for (Iterator it = element.getChildren().iterator(); it.hasNext();) {
      visit(visitor, (y.layout.orthogonal.embedding.tree.OrthoElement) it.next());
    }
  }
}
