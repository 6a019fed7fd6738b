package graph.algo;

import java.util.Arrays;
import java.util.Comparator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeList;
import y.base.Graph;
import y.util.DataProviders;

/**
 * Spanning trees (a spanning forest of a graph that is not connected), edge directions ignored.
 */
public class SpanningTrees {
  private SpanningTrees() {
  }

  /** A spanning forest of least total cost (Kruskal); costs are read with getDouble. */
  public static EdgeList minimum(Graph graph, final DataProvider cost) {
    Edge[] edges = graph.getEdgeArray();
    // Arrays.sort on objects is stable, so edges of equal cost keep the graph's order; uniform
    // relies on this.
    Arrays.sort(edges, new Comparator() {
      public int compare(Object a, Object b) {
        return Double.compare(cost.getDouble(a), cost.getDouble(b));
      }
    });
    int[] parent = new int[graph.nodeCount()];
    for (int i = 0; i < parent.length; i++) {
      parent[i] = i;
    }
    EdgeList tree = new EdgeList();
    for (int i = 0; i < edges.length; i++) {
      int s = find(parent, edges[i].source().index());
      int t = find(parent, edges[i].target().index());
      // Ends in different sets join two trees. Otherwise the edge would close a cycle, so
      // self-loops and repeated edges are skipped.
      if (s != t) {
        parent[s] = t;
        tree.add(edges[i]);
      }
    }
    return tree;
  }

  /** A spanning forest where every edge counts the same: edges are taken in the graph's order. */
  public static EdgeList uniform(Graph graph) {
    return minimum(graph, DataProviders.createConstantDataProvider(new Double(0)));
  }

  private static int find(int[] parent, int i) {
    while (parent[i] != i) {
      // Path halving: each node visited is pointed at its grandparent, which shortens later finds.
      parent[i] = parent[parent[i]];
      i = parent[i];
    }
    return i;
  }
}
