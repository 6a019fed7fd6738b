package graph.algo;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * Node centrality measures.
 */
class Centrality {
  private static final double DAMPING = 0.85;
  private static final double PRECISION = 1e-6;

  private Centrality() {
  }

  /**
   * PageRank by power iteration. Initial ranks default to uniform, node weights (default 1) bias
   * the random jumps, edge weights (default 1) the choice of edge. An edge direction value above 0
   * follows the edge, below 0 runs against it, and 0 runs both ways; without that provider all
   * edges are followed from source to target. A node without usable edges spreads its rank over
   * all nodes.
   */
  static void pageRank(Graph graph, NodeMap rank, DataProvider initialRank, DataProvider nodeWeight,
      DataProvider edgeWeight, DataProvider edgeDirection) {
    Node[] nodes = graph.getNodeArray();
    int n = nodes.length;
    if (n == 0) {
      return;
    }
    double[] r = new double[n], jump = new double[n], out = new double[n];
    double jumpSum = 0, rSum = 0;
    for (int i = 0; i < n; i++) {
      // Arrays are indexed by node index, which must run densely from 0 to n - 1.
      jump[nodes[i].index()] = nodeWeight == null ? 1 : nodeWeight.getDouble(nodes[i]);
      jumpSum += jump[nodes[i].index()];
      r[nodes[i].index()] = initialRank == null ? 1 : initialRank.getDouble(nodes[i]);
      rSum += r[nodes[i].index()];
    }
    for (int i = 0; i < n; i++) {
      // Both vectors are scaled to sum 1. A zero sum divides by zero and gives non-finite values.
      jump[i] /= jumpSum;
      r[i] /= rSum;
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      double w = edgeWeight == null ? 1 : edgeWeight.getDouble(e);
      double dir = edgeDirection == null ? 1 : edgeDirection.getDouble(e);
      // Direction 0 passes both tests, so the weight counts at both ends.
      if (dir >= 0) {
        out[e.source().index()] += w;
      }
      if (dir <= 0) {
        out[e.target().index()] += w;
      }
    }
    // At most 1000 rounds, even if the change never drops below the precision.
    for (int round = 0; round < 1000; round++) {
      double[] next = new double[n];
      double dangling = 0;
      for (int i = 0; i < n; i++) {
        // Rank of nodes without outgoing weight is spread over all nodes by their jump share.
        if (out[i] == 0) {
          dangling += r[i];
        }
      }
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        double w = edgeWeight == null ? 1 : edgeWeight.getDouble(e);
        double dir = edgeDirection == null ? 1 : edgeDirection.getDouble(e);
        int s = e.source().index(), t = e.target().index();
        if (dir >= 0) {
          next[t] += DAMPING * r[s] * w / out[s];
        }
        if (dir <= 0) {
          next[s] += DAMPING * r[t] * w / out[t];
        }
      }
      double change = 0;
      for (int i = 0; i < n; i++) {
        // Example: no dangling rank and jump share 0.25 add 0.15 times 0.25, that is 0.0375.
        next[i] += (1 - DAMPING + DAMPING * dangling) * jump[i];
        // The change is the sum of absolute differences over all nodes.
        change += Math.abs(next[i] - r[i]);
      }
      r = next;
      if (change < PRECISION) {
        break;
      }
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      rank.setDouble(nc.node(), r[nc.node().index()]);
    }
  }
}
