package graph.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.NodeCursor;

/**
 * Shortest path distances; nodes are numbered in node cursor order, edge costs are given in edge
 * cursor order. Unreachable pairs are at infinite distance.
 */
public class ShortestPaths {
  private ShortestPaths() {
  }

  /**
   * Floyd-Warshall over all pairs. Returns false if a negative cycle makes some distance
   * undefined.
   */
  public static boolean allPairs(Graph graph, boolean directed, double[] cost, double[][] dist) {
    int n = graph.nodeCount();
    int[] pos = new int[n];
    int i = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      pos[nc.node().index()] = i++;
    }
    for (int a = 0; a < n; a++) {
      java.util.Arrays.fill(dist[a], Double.POSITIVE_INFINITY);
      dist[a][a] = 0;
    }
    i = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next(), i++) {
      Edge e = ec.edge();
      int s = pos[e.source().index()], t = pos[e.target().index()];
      dist[s][t] = Math.min(dist[s][t], cost[i]);
      if (!directed) {
        dist[t][s] = Math.min(dist[t][s], cost[i]);
      }
    }
    for (int k = 0; k < n; k++) {
      for (int a = 0; a < n; a++) {
        for (int b = 0; b < n; b++) {
          if (dist[a][k] + dist[k][b] < dist[a][b]) {
            dist[a][b] = dist[a][k] + dist[k][b];
          }
        }
      }
    }
    for (int a = 0; a < n; a++) {
      if (dist[a][a] < 0) {
        return false;
      }
    }
    return true;
  }

  /** Distances in edges from start to every node (by node index). */
  public static void uniform(Graph graph, y.base.Node start, boolean directed, double[] dist) {
    int[] d = Bfs.distances(graph, start, directed);
    for (int i = 0; i < d.length; i++) {
      dist[i] = d[i] < 0 ? Double.POSITIVE_INFINITY : d[i];
    }
  }
}
