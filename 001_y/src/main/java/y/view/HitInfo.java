package y.view;

import y.base.Node;

/**
 * What lies under a point of a view: the topmost node, if any.
 */
public class HitInfo {
  private final Node hitNode;

  public HitInfo(Graph2D graph, double x, double y) {
    Node hit = null;
    for (y.base.NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // No break: a later node overwrites an earlier one, so the last node in graph order that
      // contains the point wins.
      if (graph.getRealizer(nc.node()).contains(x, y)) {
        hit = nc.node();
      }
    }
    this.hitNode = hit;
  }

  public Node getHitNode() {
    return hitNode;
  }
}
