package y.layout.hierarchic;

import y.base.Node;

/**
 * The edge terms of the node groups of an induced subgraph.
 */
class EdgeTerms {
  /**
   * An edge term: the source and target node of an edge entering or leaving a node group.
   */
  static class EdgeTerm {
    private final Node source;
    private final Node target;

    /**
     * Source and target are stored as given. Neither end is checked or swapped.
     */
    EdgeTerm(Node source, Node target) {
      this.source = source;
      this.target = target;
    }

    Node getSource() {
      return source;
    }

    Node getTarget() {
      return target;
    }
  }
}
