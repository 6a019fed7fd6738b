package y.layout.orthogonal.insertion.tree;

import y.base.DataProvider;
import y.base.Graph;
import y.base.Node;

/**
 * The nesting tree of the nodes of a graph: each node lies in the node its parent provider gives
 * (a node of the graph), else in the root; the parents are built first.
 */
public class OrthoNodeMap extends y.layout.orthogonal.embedding.tree.OrthoNodeMap {
  public OrthoNodeMap(Graph graph, DataProvider parents) {
    super(graph, parents);
  }

  /** The root stands for no node of the graph. */
  protected y.layout.orthogonal.embedding.tree.OrthoElement createRoot() {
    // A plain element, not an OrthoNode, so the root answers no getNode.
    return new y.layout.orthogonal.embedding.tree.OrthoElement(null) {};
  }

  public OrthoElement getElement(Node v) {
    // A node added after construction gets its element, and its parents' elements, here.
    return getOrthoNode(v);
  }
}
