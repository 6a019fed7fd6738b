package graph.algo;

import java.util.Iterator;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.NodeList;

/**
 * Edge betweenness within one cluster, for {@link ModularityClusterer}.
 */
class ClusterEdgeBetweenness {
  private ClusterEdgeBetweenness() {
  }

  /** Stores in values the betweenness of the cluster's edges, with the cluster nodes as sources. */
  static void calculate(Graph graph, List nodes, List edges, EdgeMap values, boolean directed) {
    // Only cluster nodes are sources, so paths from outside the cluster do not count.
    NodeList sources = new NodeList();
    sources.addAll(nodes);
    BetweennessCalculator calculator = new BetweennessCalculator();
    calculator.setDirected(directed);
    calculator.calculateForNodes(graph, sources, values);
  }

  /** As above; each value is then divided by the edge's weight, so heavy edges are kept longer. */
  static void calculate(Graph graph, List nodes, List edges, EdgeMap values, boolean directed, DataProvider weights) {
    calculate(graph, nodes, edges, values, directed);
    for (Iterator it = edges.iterator(); it.hasNext(); ) {
      Edge edge = (Edge) it.next();
      double w = weights.getDouble(edge);
      // A zero or negative weight leaves the value unchanged. Example: betweenness 12 with weight
      // 3 becomes 4.
      if (w > 0) {
        values.setDouble(edge, values.getDouble(edge) / w);
      }
    }
  }
}
