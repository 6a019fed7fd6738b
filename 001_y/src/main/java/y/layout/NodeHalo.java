package y.layout;

import y.base.DataProvider;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YRectangle;

/**
 * The free space kept around a node, per side.
 */
public class NodeHalo {
  /** Node to its {@link NodeHalo}. */
  public static final Object NODE_HALO_DPKEY = "y.layout.NodeHalo.NODE_HALO_DPKEY";

  /**
   * Returned by getHalo for nodes with no halo or no provider. A halo made by create with all
   * zeros is a different object.
   */
  public static final NodeHalo ZERO_HALO = new NodeHalo(0, 0, 0, 0);

  public final double top;
  public final double left;
  public final double bottom;
  public final double right;

  private NodeHalo(double top, double left, double bottom, double right) {
    this.top = top;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
  }

  /**
   * Creates a halo; negative sizes are not allowed.
   */
  public static NodeHalo create(double top, double left, double bottom, double right) {
    // Zero is allowed on every side, so create can make an all-zero halo.
    if (top < 0 || left < 0 || bottom < 0 || right < 0) {
      throw new IllegalArgumentException("negative halo");
    }
    return new NodeHalo(top, left, bottom, right);
  }

  /**
   * Returns the halo of the node, {@link #ZERO_HALO} if it has none.
   */
  public static NodeHalo getHalo(LayoutGraph graph, Node node) {
    DataProvider dp = graph.getDataProvider(NODE_HALO_DPKEY);
    NodeHalo halo = dp != null ? (NodeHalo) dp.get(node) : null;
    return halo != null ? halo : ZERO_HALO;
  }

  /**
   * Returns the node's box widened by its halo.
   */
  public static YRectangle getHaloBox(LayoutGraph graph, Node node) {
    NodeHalo h = getHalo(graph, node);
    NodeLayout nl = graph.getNodeLayout(node);
    // Example: a node at (10, 20), 30 by 40, with left 5, right 5, top 2 and bottom 0 gives a box
    // at (5, 18), 40 by 42.
    return new YRectangle(nl.getX() - h.left, nl.getY() - h.top,
        nl.getWidth() + h.left + h.right, nl.getHeight() + h.top + h.bottom);
  }

  /**
   * Whether some node of the graph has a halo that is not empty.
   */
  public static boolean hasHalos(LayoutGraph graph) {
    // Without a provider every node gets ZERO_HALO, so the node scan is skipped.
    if (graph.getDataProvider(NODE_HALO_DPKEY) == null) {
      return false;
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      NodeHalo h = getHalo(graph, nc.node());
      // A node whose provider value is null counts as having no halo.
      if (h.top > 0 || h.left > 0 || h.bottom > 0 || h.right > 0) {
        return true;
      }
    }
    return false;
  }

  public String toString() {
    return "NodeHalo top: " + top + " left: " + left + " bottom: " + bottom + " right: " + right;
  }
}
