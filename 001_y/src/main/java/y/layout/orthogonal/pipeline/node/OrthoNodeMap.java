/*
 * Builds the nesting tree with this package's OrthoNode for the root and for each node made
 * through newOrthoNode. This lets getOrthoNode and createOrthoNode narrow their results by a cast.
 */
package y.layout.orthogonal.pipeline.node;

import y.base.DataProvider;
import y.base.Graph;
import y.base.Node;
import y.layout.orthogonal.embedding.tree.OrthoElement;

/**
 * The node model of the orthogonal core: the nesting tree whose elements are model nodes.
 */
public class OrthoNodeMap extends y.layout.orthogonal.embedding.tree.OrthoNodeMap {
  public OrthoNodeMap(Graph graph, DataProvider parents) {
    super(graph, parents);
  }

  protected OrthoElement createRoot() {
    // The root has neither a parent nor a graph node.
    return new OrthoNode(null, null);
  }

  protected y.layout.orthogonal.embedding.tree.OrthoNode newOrthoNode(OrthoElement parent, Node v) {
    return new OrthoNode(parent, v);
  }

  public OrthoNode getOrthoNode(Node v) {
    // The cast holds only for elements built by the factory methods here.
    return (OrthoNode) super.getOrthoNode(v);
  }

  public OrthoNode createOrthoNode(OrthoElement parent, Node v) {
    return (OrthoNode) super.createOrthoNode(parent, v);
  }
}
