/*
 * Turns the graph into weighted adjacency maps keyed by node index, then alternates between
 * moveNodes, which gives each current node a community, and contraction, which makes each
 * community one node of the next level with summed link weights. The community array of every
 * level is kept in order, and after the loop the levels are read from last to first so each
 * level's groups can point to the group above them. Each original node finally gets a non-group
 * AggregationInfo under its first-level group.
 */
package graph.algo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;

/**
 * Louvain modularity clustering. Each level moves nodes to the neighbouring community that gains
 * the most modularity until no move helps, then contracts the communities to the nodes of the next
 * level. Levels become nested aggregations below one root.
 */
class LouvainClusterer {

  /**
   * Stores the first-level community of each node in partition and the aggregation hierarchy in
   * infos. Edge weights default to 1.
   */
  void cluster(Graph graph, NodeMap partition, DataProvider edgeWeights, NodeMap infos) {
    Node[] nodes = graph.getNodeArray();
    int n = nodes.length;
    // adj[i] maps a neighbour index to the summed weight of all edges between them, so parallel
    // edges collapse into one entry.
    Map[] adj = new Map[n];
    for (int i = 0; i < n; i++) {
      adj[i] = new HashMap();
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      double w = edgeWeights == null ? 1 : edgeWeights.getDouble(e);
      add(adj, e.source().index(), e.target().index(), w);
      // A self-loop is stored once, as an entry of the node to itself; other edges are stored in
      // both directions.
      if (!e.isSelfLoop()) {
        add(adj, e.target().index(), e.source().index(), w);
      }
    }
    ArrayList levels = new ArrayList();
    while (true) {
      int[] comm = moveNodes(adj);
      int count = 0;
      for (int i = 0; i < comm.length; i++) {
        count = Math.max(count, comm[i] + 1);
      }
      // A level that merges nothing ends the loop and is dropped unless it is the first, so levels
      // is never empty and levels.get(0) below always exists.
      if (count == adj.length && !levels.isEmpty()) {
        break;
      }
      levels.add(comm);
      if (count == adj.length) {
        break;
      }
      Map[] next = new Map[count];
      for (int c = 0; c < count; c++) {
        next[c] = new HashMap();
      }
      // Links inside one community become a self-loop entry of that community holding both
      // directions of each internal edge, so its degree in moveNodes equals the sum of its
      // members' degrees.
      for (int i = 0; i < adj.length; i++) {
        for (Iterator it = adj[i].entrySet().iterator(); it.hasNext(); ) {
          Map.Entry entry = (Map.Entry) it.next();
          add(next, comm[i], comm[((Integer) entry.getKey()).intValue()], ((Double) entry.getValue()).doubleValue());
        }
      }
      adj = next;
    }
    // build the hierarchy from the top level down
    AggregationInfo root = new AggregationInfo(null, true);
    AggregationInfo[] above = null;
    for (int l = levels.size() - 1; l >= 0; l--) {
      int[] comm = (int[]) levels.get(l);
      int count = 0;
      for (int i = 0; i < comm.length; i++) {
        count = Math.max(count, comm[i] + 1);
      }
      AggregationInfo[] groups = new AggregationInfo[count];
      for (int i = 0; i < comm.length; i++) {
        if (groups[comm[i]] == null) {
          groups[comm[i]] = new AggregationInfo(above == null ? root : above[comm[i]], true);
        }
      }
      // above is now indexed by the nodes of level l, whose indices are the community numbers used
      // by the level below, so above[comm[i]] is the group of i's community.
      above = new AggregationInfo[comm.length];
      for (int i = 0; i < comm.length; i++) {
        above[i] = groups[comm[i]];
      }
    }
    int[] first = (int[]) levels.get(0);
    for (int i = 0; i < n; i++) {
      partition.setInt(nodes[i], first[nodes[i].index()]);
      infos.set(nodes[i], new AggregationInfo(above[nodes[i].index()], false));
    }
  }

  private static void add(Map[] adj, int a, int b, double w) {
    Double old = (Double) adj[a].get(Integer.valueOf(b));
    adj[a].put(Integer.valueOf(b), Double.valueOf(old == null ? w : old.doubleValue() + w));
  }

  /** One level of local moves; returns the community of each node, numbered without gaps. */
  private static int[] moveNodes(Map[] adj) {
    int n = adj.length;
    int[] comm = new int[n];
    double[] degree = new double[n];
    double[] total = new double[n];
    double m2 = 0;
    for (int i = 0; i < n; i++) {
      comm[i] = i;
      for (Iterator it = adj[i].values().iterator(); it.hasNext(); ) {
        degree[i] += ((Double) it.next()).doubleValue();
      }
      total[i] = degree[i];
      m2 += degree[i];
    }
    // With zero total weight no moves are made and each node stays its own community.
    boolean moved = m2 > 0;
    for (int round = 0; moved && round < 100; round++) {
      moved = false;
      for (int i = 0; i < n; i++) {
        Map links = new HashMap();
        for (Iterator it = adj[i].entrySet().iterator(); it.hasNext(); ) {
          Map.Entry entry = (Map.Entry) it.next();
          int j = ((Integer) entry.getKey()).intValue();
          // Self-loop weight is left out of links but still counts in degree.
          if (j != i) {
            Integer c = Integer.valueOf(comm[j]);
            Double old = (Double) links.get(c);
            links.put(c, Double.valueOf((old == null ? 0 : old.doubleValue()) + ((Double) entry.getValue()).doubleValue()));
          }
        }
        int own = comm[i];
        // The node leaves its own community first, so staying is scored like any other move; e.g.
        // degree 2 and 1 link into a community of total 4 with m2 10 gives gain 1 - 4*2/10 = 0.2.
        total[own] -= degree[i];
        Double ownLinks = (Double) links.get(Integer.valueOf(own));
        int best = own;
        double bestGain = (ownLinks == null ? 0 : ownLinks.doubleValue()) - total[own] * degree[i] / m2;
        for (Iterator it = links.entrySet().iterator(); it.hasNext(); ) {
          Map.Entry entry = (Map.Entry) it.next();
          int c = ((Integer) entry.getKey()).intValue();
          double gain = ((Double) entry.getValue()).doubleValue() - total[c] * degree[i] / m2;
          // A move needs a gain larger by 1e-12, so ties and rounding noise keep the node in place
          // and the rounds can settle.
          if (gain > bestGain + 1e-12) {
            bestGain = gain;
            best = c;
          }
        }
        total[best] += degree[i];
        if (best != own) {
          comm[i] = best;
          moved = true;
        }
      }
    }
    // Renumbers communities in order of first appearance, e.g. [3, 3, 0] becomes [0, 0, 1], so the
    // caller can take the largest number plus one as the count.
    int[] id = new int[n];
    java.util.Arrays.fill(id, -1);
    int count = 0;
    for (int i = 0; i < n; i++) {
      if (id[comm[i]] < 0) {
        id[comm[i]] = count++;
      }
      comm[i] = id[comm[i]];
    }
    return comm;
  }
}
