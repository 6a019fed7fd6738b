package y.layout.orthogonal.nodesplit;

import graph.algo.NetworkFlows;
import y.base.DataProvider;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.NodeMap;

/**
 * Routes the bends of a split graph: a minimum cost flow on the network its caller builds.
 */
class BendRouter {
  /** Lower and upper bounds, costs and supplies as given; returns the flow's cost. */
  int route(Graph network, DataProvider lower, DataProvider upper, DataProvider cost, DataProvider supply,
      EdgeMap flow, NodeMap duals) {
    // The flow per edge lands in flow and the value per node in duals; the returned int is the
    // total cost.
    return NetworkFlows.minCostFlow(network, lower, upper, cost, supply, flow, duals);
  }
}
