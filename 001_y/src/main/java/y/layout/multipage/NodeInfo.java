package y.layout.multipage;

import y.base.Node;

/**
 * What a node of a page stands for: a node of the input graph, or a stand-in for one that is
 * laid out on another page.
 */
public class NodeInfo {
  /** A node of the input graph. */
  public static final int TYPE_NORMAL = 0;
  /** A connector: the far end of an edge cut by the split, standing for the node at that end. */
  public static final int TYPE_CONNECTOR = 1;
  /** A proxy reference: points to the node that continues the tree on another page. */
  public static final int TYPE_PROXY_REFERENCE = 2;

  private final Object id;
  private final int type;
  private final Node representedNode;
  /**
   * Not final: createInfo and setRepresentedId fill it in after construction. Because infos are
   * shared, a change shows on every node sharing the info. It is null for input nodes and for
   * connectors.
   */
  Object representedId;

  NodeInfo(Object id, int type, Node representedNode) {
    this.id = id;
    this.type = type;
    this.representedNode = representedNode;
  }

  public Object getId() {
    return id;
  }

  public int getType() {
    return type;
  }

  /** The node of the input graph this node stands for. */
  public Node getRepresentedNode() {
    return representedNode;
  }

  /** For a connector or proxy, the id of the node on the other page it points to. */
  public Object getRepresentedId() {
    return representedId;
  }
}
