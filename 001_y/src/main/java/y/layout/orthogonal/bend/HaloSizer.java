package y.layout.orthogonal.bend;

import y.base.Node;
import y.base.NodeMap;
import y.layout.LayoutGraph;

/**
 * Keeps for each node how far its halo and labels reach beyond it on each side, rounded up to
 * whole steps of the quality (when positive).
 */
class HaloSizer {
  private final LayoutGraph graph;
  private final int quality;
  private NodeMap insets;

  HaloSizer(LayoutGraph graph, int quality) {
    this.graph = graph;
    this.quality = quality;
    this.insets = graph.createNodeMap();
  }

  NodeInsets computeInsets(Node node, double top, double bottom, double left, double right) {
    NodeInsets result = new NodeInsets(round(top), round(bottom), round(left), round(right));
    // Stored per node; a later call for the same node replaces the earlier insets.
    insets.set(node, result);
    return result;
  }

  private double round(double inset) {
    // With quality 10, an inset of 23 becomes 30 and 20 stays 20; quality 0 or less leaves it
    // unrounded.
    return quality > 0 ? Math.ceil(inset / quality) * quality : inset;
  }

  /**
   * A second call does nothing; computeInsets must not run after this, as the map is gone.
   */
  void dispose() {
    if (insets != null) {
      graph.disposeNodeMap(insets);
      insets = null;
    }
  }

  static class NodeInsets {
    private final double top, bottom, left, right;

    NodeInsets(double top, double bottom, double left, double right) {
      this.top = top;
      this.bottom = bottom;
      this.left = left;
      this.right = right;
    }

    double top() {
      return top;
    }

    double bottom() {
      return bottom;
    }

    double left() {
      return left;
    }

    double right() {
      return right;
    }
  }
}
