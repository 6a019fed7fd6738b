package graph.layout.router.polyline;

import y.base.Node;

/**
 * The node at which an edge group is held together: its edges form a preselected bundle there.
 */
class EdgeGroupHolder {
  /**
   * Without an equals override, two holders of the same node are unequal.
   */
  private final Node node;

  EdgeGroupHolder(Node node) {
    this.node = node;
  }

  Node getNode() {
    return node;
  }
}
