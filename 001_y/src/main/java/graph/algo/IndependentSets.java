package graph.algo;

import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * Independent sets: nodes no two of which are joined by an edge.
 */
public class IndependentSets {
  private IndependentSets() {
  }

  /**
   * A maximal independent set, taken greedily: a node of least remaining degree goes in, its
   * neighbours go out, until no node is left.
   */
  public static NodeList getIndependentSet(Graph graph) {
    NodeList result = new NodeList();
    boolean[] removed = new boolean[graph.nodeCount()];
    int[] degree = new int[graph.nodeCount()];
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      degree[nc.node().index()] = nc.node().degree();
    }
    // Each round removes at least best, so the loop ends after at most nodeCount rounds.
    while (true) {
      Node best = null;
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node n = nc.node();
        // Ties keep the node that comes first in node order.
        if (!removed[n.index()] && (best == null || degree[n.index()] < degree[best.index()])) {
          best = n;
        }
      }
      if (best == null) {
        return result;
      }
      result.add(best);
      removed[best.index()] = true;
      for (NodeCursor nb = best.neighbors(); nb.ok(); nb.next()) {
        Node w = nb.node();
        if (!removed[w.index()]) {
          // Each removed neighbour lowers the degrees of its own neighbours, so degrees count
          // edges to remaining nodes. Lowering already removed nodes is harmless.
          removed[w.index()] = true;
          for (NodeCursor nn = w.neighbors(); nn.ok(); nn.next()) {
            degree[nn.node().index()]--;
          }
        }
      }
    }
  }
}
