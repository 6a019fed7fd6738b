package graph.algo;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;

/**
 * Network flow algorithms.
 */
public class NetworkFlows {
  private NetworkFlows() {
  }

  /**
   * Minimum cost flow by successive shortest paths (Bellman-Ford, so negative costs without
   * negative cycles are allowed). A positive supply is a source, a negative one a sink. The flow
   * of each edge goes to flow; the duals are shortest-path potentials of the final residual
   * network, shifted so that the smallest is 0: reduced costs cost + dual(source) - dual(target)
   * are not negative on edges below their upper bound and not positive on edges above their lower
   * bound. Returns the cost of the flow.
   */
  public static int minCostFlow(Graph graph, DataProvider lowerBound, DataProvider upperBound, DataProvider cost,
                                DataProvider supply, EdgeMap flow, NodeMap duals) {
    // Node and edge indices are used directly as array positions, so they must run from 0 to n - 1
    // and from 0 to m - 1.
    int n = graph.nodeCount();
    int m = graph.edgeCount();
    Node[] nodes = graph.getNodeArray();
    Edge[] edges = graph.getEdgeArray();
    // residual arcs: 2 per edge, then 2 per node for the super source (index n) and sink (n + 1)
    int arcs = 2 * m + 4 * n;
    // Arc a and its reverse a ^ 1 always sit at an even index and the next odd one, so flipping
    // the low bit finds the partner.
    int[] from = new int[arcs], to = new int[arcs], cap = new int[arcs], cst = new int[arcs];
    int[] excess = new int[n];
    for (int i = 0; i < n; i++) {
      excess[i] = supply.getInt(nodes[i]);
    }
    for (int i = 0; i < m; i++) {
      Edge e = edges[i];
      int lower = lowerBound == null ? 0 : lowerBound.getInt(e);
      int s = e.source().index(), t = e.target().index();
      // The lower bound is routed up front. It leaves the source's excess and adds to the
      // target's, so only upper - lower stays as capacity.
      excess[s] -= lower;
      excess[t] += lower;
      arc(from, to, cap, cst, 2 * i, s, t, upperBound.getInt(e) - lower, cost.getInt(e));
    }
    for (int i = 0; i < n; i++) {
      int a = 2 * m + 2 * i;
      // Source arcs start at 2m and sink arcs at 2m + 2n. With n = 3 and m = 2 they take indices 4
      // to 9 and 10 to 15. Only positive excess gets a usable source arc, and only negative excess
      // a usable sink arc.
      arc(from, to, cap, cst, a, n, i, Math.max(0, excess[i]), 0);
      arc(from, to, cap, cst, a + 2 * n, i, n + 1, Math.max(0, -excess[i]), 0);
    }
    long[] dist = new long[n + 2];
    int[] pred = new int[n + 2];
    // Stops when the sink is no longer reachable or a negative cycle is found; any supply not yet
    // routed stays unrouted.
    while (shortestPaths(n + 2, from, to, cap, cst, n, dist, pred) && pred[n + 1] >= 0) {
      int push = Integer.MAX_VALUE;
      // Walks pred back from the sink to find the bottleneck capacity of the path.
      for (int v = n + 1; v != n; v = from[pred[v]]) {
        push = Math.min(push, cap[pred[v]]);
      }
      for (int v = n + 1; v != n; v = from[pred[v]]) {
        cap[pred[v]] -= push;
        cap[pred[v] ^ 1] += push;
      }
    }
    int total = 0;
    for (int i = 0; i < m; i++) {
      int lower = lowerBound == null ? 0 : lowerBound.getInt(edges[i]);
      // The flow on an edge equals the capacity of its reverse arc plus the lower bound. Upper 5,
      // lower 2 and reverse capacity 1 give flow 3.
      int f = cap[2 * i + 1] + lower;
      total += f * cost.getInt(edges[i]);
      if (flow != null) {
        flow.setInt(edges[i], f);
      }
    }
    if (duals != null) {
      // potentials: shortest distances from a virtual root joined to every node at cost 0
      long[] pot = new long[n];
      boolean changed = true;
      // Only real edge arcs (below 2m) count, all potentials start at 0, and at most n + 1 rounds
      // run.
      for (int round = 0; changed && round <= n; round++) {
        changed = false;
        for (int a = 0; a < 2 * m; a++) {
          if (cap[a] > 0 && pot[from[a]] + cst[a] < pot[to[a]]) {
            pot[to[a]] = pot[from[a]] + cst[a];
            changed = true;
          }
        }
      }
      long min = 0;
      for (int i = 0; i < n; i++) {
        min = Math.min(min, pot[i]);
      }
      // Shifting keeps the differences: potentials -3, 0 and 2 become 0, 3 and 5.
      for (int i = 0; i < n; i++) {
        duals.setInt(nodes[i], (int) (pot[i] - min));
      }
    }
    return total;
  }

  /**
   * As above with lower bounds 0.
   */
  public static int minCostFlow(Graph graph, DataProvider upperBound, DataProvider cost, DataProvider supply,
                                EdgeMap flow, NodeMap duals) {
    return minCostFlow(graph, null, upperBound, cost, supply, flow, duals);
  }

  /**
   * Writes the forward arc at a with capacity c, and its reverse at a + 1 with capacity 0 and the
   * negated cost.
   */
  private static void arc(int[] from, int[] to, int[] cap, int[] cst, int a, int s, int t, int c, int cost) {
    from[a] = s;
    to[a] = t;
    cap[a] = c;
    cst[a] = cost;
    from[a + 1] = t;
    to[a + 1] = s;
    cap[a + 1] = 0;
    cst[a + 1] = -cost;
  }

  /** Bellman-Ford over the arcs with residual capacity; false if a negative cycle is found. */
  private static boolean shortestPaths(int n, int[] from, int[] to, int[] cap, int[] cst, int source, long[] dist, int[] pred) {
    java.util.Arrays.fill(dist, Long.MAX_VALUE);
    java.util.Arrays.fill(pred, -1);
    dist[source] = 0;
    // With n nodes, a change still made in round n means a negative cycle, so false is returned.
    for (int round = 0; round < n; round++) {
      boolean changed = false;
      for (int a = 0; a < from.length; a++) {
        // Long.MAX_VALUE marks an unreached node and is checked before adding, so sums never wrap.
        if (cap[a] > 0 && dist[from[a]] != Long.MAX_VALUE && dist[from[a]] + cst[a] < dist[to[a]]) {
          dist[to[a]] = dist[from[a]] + cst[a];
          pred[to[a]] = a;
          changed = true;
        }
      }
      if (!changed) {
        return true;
      }
    }
    return false;
  }
}
