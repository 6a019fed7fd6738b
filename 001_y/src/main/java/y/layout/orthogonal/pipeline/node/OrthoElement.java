package y.layout.orthogonal.pipeline.node;

/**
 * An element of the node model of the orthogonal core: the nesting tree's element under the name
 * the core's stages use.
 */
public interface OrthoElement {
  /**
   * Null for the root, which is made with no parent.
   */
  y.layout.orthogonal.embedding.tree.OrthoElement getParent();

  boolean isDummy();

  boolean isComposite();
}
