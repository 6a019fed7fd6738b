package y.layout.orthogonal.insertion.tree;

/**
 * An element of the nesting tree of a planarization: the root or a node, each inside its parent.
 */
public interface OrthoElement {
  /** The element this one lies in (null for the root). */
  OrthoElement getParent();
}
