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
      // pos maps a node's index to its place in the node cursor, so rows and columns of dist
      // follow cursor order. dist must be at least n by n.
      pos[nc.node().index()] = i++;
    }
    // Each entry starts infinite and the diagonal starts at zero, so edges below can only lower an
    // entry.
    for (int a = 0; a < n; a++) {
      java.util.Arrays.fill(dist[a], Double.POSITIVE_INFINITY);
      dist[a][a] = 0;
    }
    i = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next(), i++) {
      Edge e = ec.edge();
      int s = pos[e.source().index()], t = pos[e.target().index()];
      // With parallel edges the cheapest one wins. A negative self-loop makes the diagonal
      // negative at once.
      dist[s][t] = Math.min(dist[s][t], cost[i]);
      if (!directed) {
        dist[t][s] = Math.min(dist[t][s], cost[i]);
      }
    }
    // k must stay the outermost loop. After round k, dist[a][b] is the cheapest path whose inner
    // nodes are all among the first k+1 nodes. Infinity plus a finite cost stays infinite, so
    // unreachable pairs are never relaxed.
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
      // A negative diagonal entry means a negative cycle through that node. The matrix is still
      // left filled.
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
      // Bfs marks an unreachable node with a negative distance, which becomes infinity here. dist
      // is indexed by node index and must be at least as long as d.
      dist[i] = d[i] < 0 ? Double.POSITIVE_INFINITY : d[i];
    }
  }

  /**
   * Dijkstra from source to target over non-negative edge costs (a data provider of doubles);
   * undirected lets edges be walked against their direction. Returns the edges of a cheapest path,
   * empty if the target cannot be reached.
   */
  public static y.base.EdgeList singleSourceSingleSink(Graph graph, y.base.Node source, y.base.Node target,
      boolean directed, y.base.DataProvider cost) {
    java.util.HashMap dist = new java.util.HashMap();
    java.util.HashMap pred = new java.util.HashMap();
    // Entries are {distance, node index}, ordered by distance. Stale, costlier entries stay in the
    // queue and are dropped when polled.
    java.util.PriorityQueue queue = new java.util.PriorityQueue(11, new java.util.Comparator() {
      public int compare(Object o1, Object o2) {
        return Double.compare(((double[]) o1)[0], ((double[]) o2)[0]);
      }
    });
    // Nodes are looked up by index, so position i of this array must hold the node of index i.
    y.base.Node[] nodes = graph.getNodeArray();
    dist.put(source, Double.valueOf(0));
    queue.add(new double[]{0, source.index()});
    java.util.HashSet done = new java.util.HashSet();
    while (!queue.isEmpty()) {
      double[] top = (double[]) queue.poll();
      y.base.Node v = nodes[(int) top[1]];
      // add is false for a node already settled, so only its first, cheapest entry is used.
      if (!done.add(v)) {
        continue;
      }
      // With non-negative costs the target's distance is final once it is polled, so the search
      // stops there.
      if (v == target) {
        break;
      }
      for (EdgeCursor ec = directed ? v.outEdges() : v.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        y.base.Node w = e.opposite(v);
        // Undirected searches use all edges, and opposite lets an in-edge be walked backwards.
        double d = top[0] + cost.getDouble(e);
        Double old = (Double) dist.get(w);
        if (!done.contains(w) && (old == null || d < old.doubleValue())) {
          dist.put(w, Double.valueOf(d));
          pred.put(w, e);
          queue.add(new double[]{d, w.index()});
        }
      }
    }
    y.base.EdgeList path = new y.base.EdgeList();
    // If the target was never settled, the result is an empty path. source == target also gives an
    // empty path, because the walk below takes no steps.
    if (!done.contains(target)) {
      return path;
    }
    // Every settled node other than the source was reached through an edge, so it has a pred
    // entry.
    for (y.base.Node v = target; v != source; ) {
      Edge e = (Edge) pred.get(v);
      path.addFirst(e);
      v = e.opposite(v);
    }
    return path;
  }

  /** As above with the costs by edge index. */
  public static y.base.EdgeList singleSourceSingleSink(Graph graph, y.base.Node source, y.base.Node target,
      boolean directed, final double[] cost) {
    return singleSourceSingleSink(graph, source, target, directed, new y.util.DataProviderAdapter() {
      public double getDouble(Object e) {
        return cost[((Edge) e).index()];
      }
    });
  }

  /**
   * As above; the edge of the cheapest path into each node of it goes to pred (by node index).
   * Returns the path's cost, infinite if the target cannot be reached.
   */
  public static double singleSourceSingleSink(Graph graph, y.base.Node source, y.base.Node target,
      boolean directed, double[] cost, Edge[] pred) {
    y.base.EdgeList path = singleSourceSingleSink(graph, source, target, directed, cost);
    // An empty path costs 0 only when source == target; otherwise the target is unreachable.
    // Example: path edges of cost 2 and 3 give 5. The source's pred entry is never written.
    double sum = source == target || !path.isEmpty() ? 0 : Double.POSITIVE_INFINITY;
    y.base.Node v = source;
    for (EdgeCursor ec = path.edges(); ec.ok(); ec.next()) {
      // v follows the path from the source, so opposite yields the next node even on an edge
      // walked backwards.
      v = ec.edge().opposite(v);
      pred[v.index()] = ec.edge();
      sum += cost[ec.edge().index()];
    }
    return sum;
  }

  /** Cost 1 for each edge, by edge index. */
  public static double[] uniformCost(Graph graph) {
    double[] cost = new double[graph.E()];
    java.util.Arrays.fill(cost, 1);
    return cost;
  }

  /** The path from source to target along the edges of pred (by node index); empty if there is none. */
  public static y.base.EdgeList constructEdgePath(y.base.Node source, y.base.Node target, Edge[] pred) {
    y.base.EdgeList path = new y.base.EdgeList();
    // A null pred before the source is reached means there is no path, and a fresh empty list is
    // returned. source == target gives an empty path.
    for (y.base.Node v = target; v != source; ) {
      Edge e = pred[v.index()];
      if (e == null) {
        return new y.base.EdgeList();
      }
      path.addFirst(e);
      v = e.opposite(v);
    }
    return path;
  }

  /**
   * The k cheapest simple directed paths from source to target under integer edge weights, as a
   * cursor over EdgeLists in order of weight (Yen: each further path leaves an earlier one at one
   * of its nodes and takes the cheapest way to the target that no earlier path with the same start
   * took).
   */
  public static y.base.YCursor kShortestPathsCursor(Graph graph, y.base.DataProvider weights, y.base.Node source,
      y.base.Node target, int k) {
    y.base.YList result = new y.base.YList();
    // The first path is the plain cheapest one with nothing banned. A k of 1 or less still returns
    // this path if it exists.
    java.util.List first = cheapest(source, target, weights, new java.util.HashSet(), new java.util.HashSet());
    if (first == null) {
      return result.cursor();
    }
    java.util.List found = new java.util.ArrayList();
    java.util.List candidates = new java.util.ArrayList();
    found.add(first);
    while (found.size() < k) {
      java.util.List last = (java.util.List) found.get(found.size() - 1);
      // The spur node of step i is where edge i of the last path starts. The target itself is
      // never a spur.
      for (int i = 0; i < last.size(); i++) {
        java.util.List root = last.subList(0, i);
        y.base.Node spur = i == 0 ? source : ((Edge) last.get(i - 1)).target();
        java.util.HashSet bannedEdges = new java.util.HashSet();
        for (int p = 0; p < found.size(); p++) {
          java.util.List path = (java.util.List) found.get(p);
          // The next edge of every found path sharing this root is banned, so the spur cannot
          // repeat it.
          if (path.size() > i && path.subList(0, i).equals(root)) {
            bannedEdges.add(path.get(i));
          }
        }
        java.util.HashSet bannedNodes = new java.util.HashSet();
        // The root's nodes are banned to keep the path simple. Only the spur node may be used, as
        // the start.
        bannedNodes.add(source);
        for (int e = 0; e < root.size(); e++) {
          bannedNodes.add(((Edge) root.get(e)).target());
        }
        bannedNodes.remove(spur);
        java.util.List rest = cheapest(spur, target, weights, bannedEdges, bannedNodes);
        if (rest != null) {
          java.util.List path = new java.util.ArrayList(root);
          path.addAll(rest);
          // Lists compare edge by edge, so the same path found from different spurs is kept once.
          if (!candidates.contains(path) && !found.contains(path)) {
            candidates.add(path);
          }
        }
      }
      if (candidates.isEmpty()) {
        break;
      }
      // The least weight wins; on ties, the earliest added candidate wins.
      int best = 0;
      for (int c = 1; c < candidates.size(); c++) {
        if (weight((java.util.List) candidates.get(c), weights) < weight((java.util.List) candidates.get(best), weights)) {
          best = c;
        }
      }
      // Candidates not picked stay for later rounds.
      found.add(candidates.remove(best));
    }
    for (int p = 0; p < found.size(); p++) {
      result.add(new y.base.EdgeList((java.util.List) found.get(p)));
    }
    return result.cursor();
  }

  private static int weight(java.util.List path, y.base.DataProvider weights) {
    int sum = 0;
    for (int i = 0; i < path.size(); i++) {
      sum += weights.getInt(path.get(i));
    }
    return sum;
  }

  /** Dijkstra along the edge directions avoiding the banned edges and nodes; null if the target is out of reach. */
  private static java.util.List cheapest(y.base.Node source, y.base.Node target, y.base.DataProvider weights,
      java.util.Set bannedEdges, java.util.Set bannedNodes) {
    java.util.HashMap dist = new java.util.HashMap();
    java.util.HashMap pred = new java.util.HashMap();
    java.util.HashSet done = new java.util.HashSet();
    dist.put(source, Integer.valueOf(0));
    // Each step scans all tentative nodes for the least distance; there is no heap here.
    while (true) {
      y.base.Node v = null;
      for (java.util.Iterator it = dist.keySet().iterator(); it.hasNext();) {
        y.base.Node u = (y.base.Node) it.next();
        if (!done.contains(u) && (v == null || ((Integer) dist.get(u)).intValue() < ((Integer) dist.get(v)).intValue())) {
          v = u;
        }
      }
      // No unsettled node is left to reach, so the target is out of reach.
      if (v == null) {
        return null;
      }
      // The target is checked before it is marked done; its distance is already final.
      if (v == target) {
        break;
      }
      done.add(v);
      for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        y.base.Node w = e.target();
        // Banned nodes never get a distance, so no path runs through them.
        if (bannedEdges.contains(e) || bannedNodes.contains(w) || done.contains(w)) {
          continue;
        }
        int d = ((Integer) dist.get(v)).intValue() + weights.getInt(e);
        if (!dist.containsKey(w) || d < ((Integer) dist.get(w)).intValue()) {
          dist.put(w, Integer.valueOf(d));
          pred.put(w, e);
        }
      }
    }
    java.util.LinkedList path = new java.util.LinkedList();
    for (y.base.Node v = target; v != source; ) {
      Edge e = (Edge) pred.get(v);
      path.addFirst(e);
      // Only out-edges are followed, so the walk back goes to each edge's source.
      v = e.source();
    }
    return path;
  }
}
