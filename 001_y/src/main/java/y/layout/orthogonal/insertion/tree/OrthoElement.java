package y.layout.orthogonal.insertion.tree;

/**
 * An element of the nesting tree of a planarization: the root or a node, each inside its parent.
 */
public class OrthoElement {
  private final OrthoElement parent;

  OrthoElement(OrthoElement parent) {
    this.parent = parent;
  }

  /** The element this one lies in (null for the root). */
  public OrthoElement getParent() {
    return parent;
  }
}
