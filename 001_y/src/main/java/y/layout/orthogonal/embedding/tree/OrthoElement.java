package y.layout.orthogonal.embedding.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * An element of the nesting tree of the orthogonal layout: the root, or a node of the graph lying
 * in its parent; a node that holds others is composite (a group).
 */
public class OrthoElement implements y.layout.orthogonal.insertion.tree.OrthoElement {
  /**
   * Fixed at construction; addChild does not set it, so callers keep parent and children in step.
   */
  private final OrthoElement parent;
  private final List children = new ArrayList();

  protected OrthoElement(OrthoElement parent) {
    this.parent = parent;
  }

  public OrthoElement getParent() {
    return parent;
  }

  public List getChildren() {
    return children;
  }

  public void addChild(OrthoElement child) {
    children.add(child);
  }

  public int getDepth() {
    // The root is 0 and its children 1; each call walks up to the root.
    return parent == null ? 0 : parent.getDepth() + 1;
  }

  public boolean isRoot() {
    return parent == null;
  }

  public boolean isLeaf() {
    return children.isEmpty();
  }

  public boolean isComposite() {
    return !children.isEmpty();
  }

  /** The root stands for no node of the graph. */
  public boolean isDummy() {
    // Same test as isRoot.
    return parent == null;
  }
}
