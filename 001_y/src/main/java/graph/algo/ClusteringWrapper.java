package graph.algo;

import y.base.Graph;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * The outermost step of each aggregation strategy: runs the core on a non-empty graph and gives
 * every node the core left without an aggregation one of its own at the top level.
 */
class ClusteringWrapper implements ClusteringCore {
  private final ClusteringCore core;

  ClusteringWrapper(ClusteringCore core) {
    this.core = core;
  }

  public boolean accepts(ClusterSettings settings) {
    return core.accepts(settings);
  }

  public boolean aggregate(Graph graph, NodeMap infos, ClusterSettings settings) {
    // An empty graph succeeds without calling the core.
    if (graph.nodeCount() == 0) {
      return true;
    }
    boolean success = core.aggregate(graph, infos, settings);
    // Filled in even when the core fails. A new info has no parent and is not fixed.
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (infos.get(nc.node()) == null) {
        infos.set(nc.node(), new AggregationInfo(null, false));
      }
    }
    return success;
  }

  public String toString() {
    return "ClusteringWrapper{core=" + core + '}';
  }
}
