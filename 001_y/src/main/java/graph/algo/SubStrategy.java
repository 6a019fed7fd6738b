package graph.algo;

import y.base.DataProvider;
import y.base.Graph;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.util.GraphHider;

/**
 * Leaves the nodes marked under TOP_LEVEL_NODES_KEY out of the core's clustering: the core
 * clusters the other nodes, and each marked node is then placed directly below the topmost
 * aggregation. Without marked nodes the core runs on the whole graph.
 */
class SubStrategy implements ClusteringCore {
  static final Object TOP_LEVEL_NODES_KEY = "SubStrategy.TOP_LEVEL_NODES_DPKEY";

  private final ClusteringCore core;

  SubStrategy(ClusteringCore core) {
    this.core = core;
  }

  public boolean checkLimit(ClusterSettings settings) {
    return core.checkLimit(settings);
  }

  public boolean checkLimitFor(Graph graph, NodeMap infos, ClusterSettings settings) {
    DataProvider top = graph.getDataProvider(TOP_LEVEL_NODES_KEY);
    GraphHider hider = new GraphHider(graph);
    if (top != null) {
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        if (top.getBool(nc.node())) {
          hider.hide(nc.node());
        }
      }
    }
    if (graph.nodeCount() == 0) {
      hider.unhideAll();
      return core.checkLimitFor(graph, infos, settings);
    }
    boolean success = core.checkLimitFor(graph, infos, settings);
    AggregationInfo root = (AggregationInfo) infos.get(graph.firstNode());
    while (root != null && root.getParentAggregation() != null) {
      root = root.getParentAggregation();
    }
    hider.unhideAll();
    if (top != null) {
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        if (top.getBool(nc.node())) {
          infos.set(nc.node(), new AggregationInfo(root, false));
        }
      }
    }
    return success;
  }

  public String toString() {
    return "SubStrategy{core=" + core + '}';
  }
}
