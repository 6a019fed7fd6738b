package y.layout.orthogonal.embedding.tree;

import y.base.DataProvider;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * The nesting tree of the nodes of a graph: each node lies in the node its parent provider gives,
 * else in the root; the parents are built first.
 */
public class OrthoNodeMap {
  private final OrthoElement root;
  private final NodeMap elements;
  private final DataProvider parents;

  public OrthoNodeMap(Graph graph, DataProvider parents) {
    this.root = createRoot();
    this.elements = graph.createNodeMap();
    this.parents = parents;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // Every node gets its element here; a node added later gets one when it is first asked for.
      getOrthoNode(nc.node());
    }
  }

  /** The root is a node of no graph node, so that every element reads as a node. */
  protected OrthoElement createRoot() {
    return new OrthoNode(null, null);
  }

  public OrthoElement getRoot() {
    return root;
  }

  /** A new element of the node in the parent, not yet one of the parent's children. */
  public OrthoNode createOrthoNode(OrthoElement parent, Node v) {
    // Not added to the parent's children; getOrthoNode does that.
    OrthoNode element = newOrthoNode(parent, v);
    // Replaces any element already stored for the node.
    elements.set(v, element);
    return element;
  }

  protected OrthoNode newOrthoNode(OrthoElement parent, Node v) {
    return new OrthoNode(parent, v);
  }

  public OrthoNode getOrthoNode(Node v) {
    OrthoNode element = (OrthoNode) elements.get(v);
    if (element == null) {
      Node parent = parents != null ? (Node) parents.get(v) : null;
      // A node given itself as parent, or no parent, lies in the root. The parent's element is
      // made first, recursively, so parent chains are expected to end.
      OrthoElement in = parent != null && parent != v ? getOrthoNode(parent) : root;
      element = createOrthoNode(in, v);
      in.addChild(element);
    }
    return element;
  }
}
