package graph.algo;

import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;

/**
 * Two-colouring of graphs, ignoring edge direction.
 */
class Bipartitions {
  private Bipartitions() {
  }

  /** True if the nodes can be split into two sets with no edge inside a set. */
  static boolean isBipartite(Graph graph) {
    int[] colour = new int[graph.nodeCount()];
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node root = nc.node();
      // Colour 0 means not yet reached; nodes coloured from an earlier root are skipped.
      if (colour[root.index()] != 0) {
        continue;
      }
      // Even distance gives colour 1, odd gives 2, so the whole component is coloured by parity.
      int[] dist = Bfs.distances(graph, root, false);
      for (NodeCursor nc2 = graph.nodes(); nc2.ok(); nc2.next()) {
        int d = dist[nc2.node().index()];
        if (d >= 0) {
          colour[nc2.node().index()] = d % 2 == 0 ? 1 : 2;
        }
      }
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // Each edge is seen once through its source. A self-loop always yields false.
      for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
        if (colour[ec.edge().target().index()] == colour[v.index()]) {
          return false;
        }
      }
    }
    return true;
  }
}
