package y.layout.orthogonal.insertion.tree;

import y.base.DataProvider;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * The nesting tree of the nodes of a graph: each node lies in the node its parent provider gives
 * (a node of the graph), else in the root; the parents are built first.
 */
public class OrthoNodeMap {
  private final OrthoElement root = new OrthoElement(null);
  private final NodeMap elements;
  private final DataProvider parents;

  public OrthoNodeMap(Graph graph, DataProvider parents) {
    this.elements = graph.createNodeMap();
    this.parents = parents;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      getElement(nc.node());
    }
  }

  public OrthoElement getElement(Node v) {
    OrthoElement element = (OrthoElement) elements.get(v);
    if (element == null) {
      Node parent = parents != null ? (Node) parents.get(v) : null;
      element = new OrthoNode(parent != null && parent != v ? getElement(parent) : root, v);
      elements.set(v, element);
    }
    return element;
  }
}
