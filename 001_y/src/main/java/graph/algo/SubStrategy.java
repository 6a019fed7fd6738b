package graph.algo;

import y.base.DataProvider;
import y.base.Graph;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * Runs the core, then keeps the nodes marked under TOP_LEVEL_NODES_KEY on top: each marked node
 * that ended up deeper is moved, with whatever hangs below it, directly below the topmost
 * aggregation.
 */
class SubStrategy implements ClusteringCore {
  static final Object TOP_LEVEL_NODES_KEY = "SubStrategy.TOP_LEVEL_NODES_DPKEY";

  private final ClusteringCore core;

  SubStrategy(ClusteringCore core) {
    this.core = core;
  }

  public boolean accepts(ClusterSettings settings) {
    return core.accepts(settings);
  }

  public boolean aggregate(Graph graph, NodeMap infos, ClusterSettings settings) {
    boolean success = core.aggregate(graph, infos, settings);
    DataProvider top = graph.getDataProvider(TOP_LEVEL_NODES_KEY);
    // On failure, without the key, or on an empty graph, the core's result is returned untouched.
    if (!success || top == null || graph.nodeCount() == 0) {
      return success;
    }
    // The topmost aggregation is found by climbing from the first node's info. All marked nodes
    // are moved below this one root.
    AggregationInfo root = (AggregationInfo) infos.get(graph.firstNode());
    while (root != null && root.getParentAggregation() != null) {
      root = root.getParentAggregation();
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      AggregationInfo info = (AggregationInfo) infos.get(nc.node());
      // The root itself and infos already directly below it are left alone. Only the parent link
      // changes, so whatever hangs below a moved info moves with it.
      if (top.getBool(nc.node()) && info != null && info != root && info.getParentAggregation() != root) {
        info.setParentAggregation(root);
      }
    }
    return success;
  }

  public String toString() {
    return "SubStrategy{core=" + core + '}';
  }
}
