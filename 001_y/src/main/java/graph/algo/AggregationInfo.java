package graph.algo;

/**
 * One entry of an aggregation hierarchy: a node's (or group's) link to its parent aggregation.
 * <code>fixed</code> marks an aggregation (group) rather than an original node.
 */
class AggregationInfo {
  private AggregationInfo parent;
  final boolean fixed;
  boolean inner;

  AggregationInfo(AggregationInfo parent, boolean fixed) {
    this.parent = parent;
    this.fixed = fixed;
  }

  /** A copy with the same parent and kind. */
  AggregationInfo(AggregationInfo info) {
    // The parent reference is shared, not copied; the inner flag is not carried over and starts
    // false.
    this(info.parent, info.fixed);
  }

  AggregationInfo getParentAggregation() {
    return parent;
  }

  void setParentAggregation(AggregationInfo parent) {
    this.parent = parent;
  }
}
