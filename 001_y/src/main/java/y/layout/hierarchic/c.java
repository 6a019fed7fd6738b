package y.layout.hierarchic;

import y.base.Node;

/**
 * The edge terms of the node groups of an induced subgraph.
 */
class c {
  /**
   * An edge term: the source and target node of an edge entering or leaving a node group.
   */
  static class _d {
    private final Node source;
    private final Node target;

    _d(Node source, Node target) {
      this.source = source;
      this.target = target;
    }

    Node b() {
      return source;
    }

    Node h() {
      return target;
    }
  }
}
