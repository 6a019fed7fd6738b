package y.layout.orthogonal.embedding.tree;

import java.util.Iterator;

/**
 * Walks a nesting tree from the root down, each element before its children.
 */
public class NodeSweep {
  /**
   * The root is visited too, though it stands for no graph node.
   */
  public static void sweep(NodeVisitor visitor, OrthoNodeMap map) {
    visit(visitor, map.getRoot());
  }

  /**
   * Recursive: one stack frame per tree level.
   */
  private static void visit(NodeVisitor visitor, OrthoElement element) {
    visitor.visit(element);
    for (Iterator it = element.getChildren().iterator(); it.hasNext();) {
      visit(visitor, (OrthoElement) it.next());
    }
  }
}
