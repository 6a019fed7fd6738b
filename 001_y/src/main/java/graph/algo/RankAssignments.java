package graph.algo;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.util.DataProviderAdapter;
import y.util.Maps;

/**
 * Rank assignment of acyclic graphs.
 */
public class RankAssignments {
  private RankAssignments() {
  }

  /**
   * Gives each node a rank so that rank(target) - rank(source) is at least the minimal length of
   * every edge and the sum of weight * (rank(target) - rank(source)) is smallest. It is solved as
   * the dual minimum cost flow; the smallest rank is 0. Returns the largest rank.
   */
  public static int simplex(Graph graph, NodeMap rank, DataProvider weight, final DataProvider minLength) {
    final NodeMap supply = Maps.createHashedNodeMap();
    // big is 1 plus the summed absolute weights, so weights 2 and -3 give 6. Every edge gets this
    // as its capacity.
    int big = 1;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      int w = weight.getInt(e);
      // Supplies sum to zero: each edge adds w at its source and takes w at its target.
      supply.setInt(e.source(), supply.getInt(e.source()) + w);
      supply.setInt(e.target(), supply.getInt(e.target()) - w);
      big += Math.abs(w);
    }
    final int upper = big;
    DataProvider cost = new DataProviderAdapter() {
      public int getInt(Object edge) {
        // With cost equal to minus the length, a non-negative reduced cost means dual(source) -
        // dual(target) is at least the length.
        return -minLength.getInt(edge);
      }
    };
    DataProvider capacity = new DataProviderAdapter() {
      public int getInt(Object edge) {
        return upper;
      }
    };
    NodeMap duals = Maps.createHashedNodeMap();
    NetworkFlows.minCostFlow(graph, null, capacity, cost, supply, null, duals);
    int max = Integer.MIN_VALUE;
    int min = Integer.MAX_VALUE;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      max = Math.max(max, duals.getInt(nc.node()));
      min = Math.min(min, duals.getInt(nc.node()));
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // Flipping the duals turns that difference into rank(target) - rank(source) and puts the
      // smallest rank at 0. Duals 0, 2 and 5 give ranks 5, 3 and 0.
      rank.setInt(nc.node(), max - duals.getInt(nc.node()));
    }
    // On an empty graph max and min keep their start values, so 0 is returned.
    return graph.nodeCount() == 0 ? 0 : max - min;
  }
}
