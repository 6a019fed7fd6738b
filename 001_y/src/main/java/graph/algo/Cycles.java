package graph.algo;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.util.DataProviders;
import y.util.Maps;
import y.util.pq.BHeapDoubleNodePQ;

/**
 * @see #findCycleEdgesDFS(Graph,EdgeMap)
 */
public class Cycles {
  private Cycles() {}

  /**
   * Finds cycle edges in the given graph using an approximating algorithm.
   * Every edge is given the weight <code>1</code>.
   * <p>
   * This method does not perform a graph traversal.</p>
   * @param graph the graph to be examined.
   * @param cycleEdges associates a boolean with each edge of <code>graph</code>.
   *   Specifies <code>true</code> if the edge has been identified
   *   as a cycle edge.
   * @see #findCycleEdgesDFS(Graph,EdgeMap)
   */
  public static void findCycleEdges(Graph graph, EdgeMap cycleEdges) {
    findCycleEdges(graph, cycleEdges, DataProviders.createConstantDataProvider(new Double(1)));
  }

  /**
   * Finds cycle edges in the given graph using an approximating algorithm.
   * <p>
   * Nodes are processed in order of the smaller of their incoming and outgoing
   * edge weight. Of the remaining edges of each node, the outgoing ones are marked
   * as cycle edges if the incoming weight is not smaller, otherwise the incoming ones.</p>
   * <p>
   * This method is based on a simple heuristic and does not perform a graph
   * traversal.</p>
   *
   * @param graph the graph to be examined.
   * @param cycleEdges associates a boolean with each edge of <code>graph</code>.
   *   Specifies <code>true</code> if the edge has been identified
   *   as a cycle edge.
   * @param weights weights associated with the edges of <code>graph</code>.
   * @see #findCycleEdgesDFS(Graph,EdgeMap)
   */
  public static void findCycleEdges(Graph graph, EdgeMap cycleEdges, DataProvider weights) {
    EdgeCursor ec;
    double ws, wt;
    Node v, vi;
    Edge e;

    for (ec = graph.edges(); ec.ok(); ec.next()) {
      cycleEdges.setBool(ec.edge(), false);
    }

    int i;
    // Indexed by edge index, so an edge reached from both endpoints is handled only once, from
    // whichever endpoint leaves the queue first.
    boolean[] removed = new boolean[graph.E()];
    double[] wsf = new double[graph.N()];  // stores weight of outgoing edges
    double[] wsb = new double[graph.N()];  // stores weight of incoming edges
    BHeapDoubleNodePQ q = new BHeapDoubleNodePQ(graph);

    // add all nodes to the priority queue, prioritized by the smaller of
    // their outgoing and incoming weight
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      v = nc.node();
      ws = 0; wt = 0;
      for (e = v.firstOutEdge(); e != null; e = e.nextOutEdge())
        ws += weights.getDouble(e); // weight of outgoing edges
      for (e = v.firstInEdge(); e != null; e = e.nextInEdge())
        wt += weights.getDouble(e); // weight of incoming edges
      q.add(v, Math.min(ws, wt));
      wsf[v.index()] = ws; wsb[v.index()] = wt;
    }

    // process nodes in order of increasing weight
    while (!q.isEmpty()) {
      // Taking the node with the smallest remaining in/out weight first marks as little weight as
      // possible at each step; ties are broken by the heap.
      v = q.removeMin();
      i = v.index();
      // if the incoming weight is not smaller, the outgoing edges become
      // cycle edges, otherwise the incoming edges do
      boolean markOutEdges = wsb[i] >= wsf[i];

      // remove outgoing edges of this vertex and update priority queue
      for (e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        int ei = e.index();
        if (removed[ei]) continue;
        int ti = (vi = e.target()).index();
        // A self-loop is seen here first and removed, so the in-edge loop below skips it and never
        // subtracts its weight twice.
        wsb[ti] -= weights.getDouble(e);
        if (markOutEdges)
          cycleEdges.setBool(e, true);
        // changePriority requires an already-in-queue node (which target
        // is not if target==v).
        if (vi != v)
          q.changePriority(vi, Math.min(wsb[ti], wsf[ti]));
        removed[ei] = true;
      }
      // same for ingoing edges
      for (e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
        int ei = e.index();
        if (removed[ei]) continue;
        int si = (vi = e.source()).index();
        wsf[si] -= weights.getDouble(e);
        if (!markOutEdges)
          cycleEdges.setBool(e, true);
        // The source is still in the queue here because any self-loop at v was already removed by
        // the out-edge loop.
        q.changePriority(vi, Math.min(wsb[si], wsf[si]));
        removed[ei] = true;
      }// end for in edges
    }
  }

  /**
   * Finds cycle edges in the given directed graph using depth-first search.
   * An edge is marked as cycle edge if it is a back edge of the search.
   *
   * @param graph the directed graph to examine.
   * @param cycleEdges receives <code>true</code> for each cycle edge and
   *   <code>false</code> for all other edges.
   */
  public static void findCycleEdgesDFS(Graph graph, EdgeMap cycleEdges)
  {
    // The flag is read once on entry; a later change does not stop this loop.
    boolean abort = AbortHandler.abortFlag;
    int[] dfsNumbers = new int[graph.N()];
    // Afterwards dfsNumbers holds completion order, so a descendant always has a smaller number
    // than its ancestor.
    NodeOrders.dfsCompletion(graph, dfsNumbers);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      cycleEdges.setBool(e, false);
      // Tree, forward and cross edges point to nodes that completed earlier; only a back edge,
      // including a self-loop, points to a node that completed later.
      if (dfsNumbers[e.source().index()] <= dfsNumbers[e.target().index()]) {
        cycleEdges.setBool(e, true); // source completes before target --> it's a back edge --> cycle edge
      }
      if (abort) {
        break;
      }
    }
  }

  /**
   * Finds a cycle in the graph using depth-first-search.
   * @param graph the graph to be examined.
   * @param directed specifies whether or not to find a directed cycle.
   * @return the edges of the cycle found, or an empty list if there is none.
   */
  public static EdgeList findCycle(final Graph graph, boolean directed)
  {
    final EdgeList cycle = new EdgeList();
    Dfs dfs = new Dfs() {
      boolean cycleFound = false;

      protected void preTraverse(Edge e, Node u, boolean unvisited) {
        if (!cycleFound) {
          // Reaching a node that is still GRAY means it lies on the current path, so e closes a
          // cycle through u.
          if (stateMap.get(u) == GRAY) {
            // we have found a cycle --> cancel DFS
            // and reduce the current path to the cycle edges
            cycleFound = true;
            cancel();

            // search the last path edge at u; the edges before it are not part of the cycle
            int en = cycle.size();
            EdgeCursor ec = cycle.edges();
            ec.toLast();
            // Walks back to the newest path edge that touches u; en ends as the one-based position
            // of that edge, or 0 if none is found.
            while (ec.ok() && ec.edge().source() != u && ec.edge().target() != u) {
              ec.prev();
              en--;
            }

            // handle special case of self-loop being the cycle
            if (e.isSelfLoop()) {
              // A self-loop alone is the whole cycle, so the whole path is dropped.
              cycle.clear();
            } else {
              // cut the path edges in front of the cycle
              while (--en > 0) {
                // Keeps the last en path edges, which run from u back to the current node; e is
                // appended after them to close the cycle.
                cycle.pop();
              }
            }
            // add the edge closing the cycle
            cycle.addLast(e);
          } else {
            // undiscovered edge --> extend the current path
            if (unvisited) {
              cycle.addLast(e);
            }
          }
        }
      }

      protected void postTraverse(Edge e, Node u) {
        if (!cycleFound) {
          // Unwinds the path as the search backtracks; once a cycle is found the list is frozen.
          cycle.removeCell(cycle.lastCell());
        }
      }
    };

    dfs.setDirectedMode(directed);
    dfs.start(graph);
    return cycle;
  }

  /**
   * Returns all edges that belong to cycles of a given graph.
   * In the undirected case, an edge is returned if it is a self-loop or
   * belongs to a biconnected component with more than one edge.
   * @param graph the graph to receive the cycle edges of.
   * @param directed specifies whether or not to find directed cycles.
   * @return all edges that belong to cycles of the given graph.
   */
  public final static EdgeList findAllCycleEdges(Graph graph, boolean directed)
  {
    if (directed)
      return findIntraComponentEdges(graph);
    else
      return findBiconnectedCycleEdges(graph);
  }


  // computes all edges whose endpoints lie in the same strongly connected component
  final static EdgeList findIntraComponentEdges(Graph tg) {
    boolean abort = AbortHandler.abortFlag;
    EdgeList cycleEdges = new EdgeList();
    // Entries are component ids written by stronglyConnectedComponents, indexed by node index.
    NodeMap kmap = Maps.createIndexNodeMap(new int[tg.N()]);
    GraphConnectivity.stronglyConnectedComponents(tg, kmap);
    EdgeCursor ec;
    for (ec = tg.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Both endpoints in one strongly connected component means a directed path leads back, so
      // the edge lies on a cycle; self-loops always pass.
      if (kmap.getInt(e.source()) == kmap.getInt(e.target()))
        cycleEdges.add(e);
      if (abort) break;
    }
    return cycleEdges;
  }


  // computes all self-loops and all edges of biconnected components
  // that consist of more than one edge
  static EdgeList findBiconnectedCycleEdges(Graph g)
  {
    boolean abort = AbortHandler.abortFlag;
    EdgeCursor ec;
    Edge e;
    EdgeMap bcmap = Maps.createIndexEdgeMap(new int[g.E()]);
    int count = GraphConnectivity.biconnectedComponents(g, bcmap);
    int[] counters = new int[count];
    // count edges of each component
    for (ec = g.edges(); ec.ok(); ec.next()) {
      e = ec.edge();
      // Self-loops are left out of the counts so that a single bridge plus a loop does not turn
      // the bridge into a cycle edge.
      if (!e.isSelfLoop())
        counters[bcmap.getInt(e)]++;
      if (abort) break;
    }
    // collect self-loops and edges of components with more than one edge
    EdgeList edges = new EdgeList();
    for (ec = g.edges(); ec.ok(); ec.next()) {
      e = ec.edge();
      // A biconnected component with two or more edges always contains a cycle through each of its
      // edges.
      if (e.isSelfLoop() || counters[bcmap.getInt(e)] > 1)
        edges.add(e);
      if (abort) break;
    }
    return edges;
  }


}
