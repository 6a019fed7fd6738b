package y.layout.multipage;

import y.base.Edge;

/**
 * What an edge of a page stands for: an edge of the input graph, the page's half of a cut
 * edge, or the link to a proxy reference.
 */
public class EdgeInfo {
  /** An edge of the input graph. */
  public static final int TYPE_NORMAL = 0;
  /** One half of an input edge cut by the split, ending at a connector. */
  public static final int TYPE_CONNECTOR = 1;
  /** The edge to a proxy reference. */
  public static final int TYPE_PROXY_REFERENCE = 2;

  /**
   * Both halves of a cut edge carry the id of the input edge they stand for, so one id can belong
   * to several edges.
   */
  private final Object id;
  private final int type;
  private final Edge representedEdge;

  /**
   * Infos are made only in this package; a copied edge shares the info object of its source edge.
   */
  EdgeInfo(Object id, int type, Edge representedEdge) {
    this.id = id;
    this.type = type;
    this.representedEdge = representedEdge;
  }

  public Object getId() {
    return id;
  }

  public int getType() {
    return type;
  }

  /** The edge of the input graph this edge stands for, <code>null</code> for a proxy link. */
  public Edge getRepresentedEdge() {
    return representedEdge;
  }
}
