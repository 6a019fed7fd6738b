package graph.algo;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.util.GraphHider;

/**
 * A collection of methods to check structural properties of a specified <code>Graph</code>.
 */
public final class GraphChecker
{

  private GraphChecker()
  {
  }

  /**
   * Checks if the given graph is acyclic.
   *
   * @return true if the graph is acyclic, otherwise false.
   */
  public static boolean isAcyclic(Graph graph)
  {
    // The int array receives the order and is dropped; only the result flag is used.
    return NodeOrders.topological(graph, new int[graph.nodeCount()]);
  }

  /**
   * Checks if the given graph contains cycles.
   *
   * @return true if the graph contains cycles, otherwise false.
   */
  public static boolean isCyclic(Graph graph)
  {
    return !isAcyclic(graph);
  }

  /**
   * Checks if the given graph is planar.
   *
   * @return true if the graph is planar, otherwise false.
   */
  public static boolean isPlanar(Graph graph)
  {
    return new PlanarityChecker().isPlanar(graph);
  }

  /**
   * Checks if the given graph is connected.
   *
   * @return true if the graph is connected, otherwise false.
   */
  public static boolean isConnected(Graph graph)
  {
    return GraphConnectivity.isConnected(graph);
  }

  /**
   * Checks if the given graph is strongly connected.
   *
   * @return true if the graph is strongly connected, otherwise false.
   */
  public static boolean isStronglyConnected(Graph graph)
  {
    return GraphConnectivity.isStronglyConnected(graph);
  }

  /**
   * Checks if the given graph is bi-connected.
   *
   * @return true if the graph is bi-connected, otherwise false.
   */
  public static boolean isBiconnected(Graph graph)
  {
    return GraphConnectivity.isBiconnected(graph);
  }

  /**
   * Checks if the given graph is bipartite.
   *
   * @return true if the graph is bipartite, otherwise false.
   */
  public static boolean isBipartite(Graph graph)
  {
    return Bipartitions.isBipartite(graph);
  }

  /**
   * Checks if the given graph is an n-ary tree.
   * @param graph the graph to be tested
   * @param n the order of the n-ary tree
   * @return true if the given graph is a n-ary tree of the specified order, otherwise false.
   */
  public static boolean isNaryTree(Graph graph, int n)
  {
    return Trees.isNaryTree(graph, n);
  }

  /**
   * Checks if the given graph is a rooted tree.
   *
   * @return true if the graph is a rooted tree, otherwise false.
   */
  public static boolean isRootedTree(Graph graph)
  {
    return Trees.isRootedTree(graph);
  }

  /**
   * Checks if the given graph is a tree.
   *
   * @return true if the graph is a tree, otherwise false.
   */
  public static boolean isTree(Graph graph)
  {
    return Trees.isTree(graph);
  }

  /**
   * Checks if the given graph is a forest.
   *
   * @return true if the graph is forest, otherwise false.
   */
  public static boolean isForest(Graph graph)
  {
    return Trees.isForest(graph);
  }

  /**
   * Checks if the given graph contains self-loops.
   *
   * @return true if the graph doesn't contain self-loops, otherwise false.
   */
  public static boolean isSelfLoopFree(Graph graph)
  {
    boolean abort = AbortHandler.abortFlag;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (ec.edge().isSelfLoop())
        return false;
      if (abort) {
        break;
      }
    }
    return true;
  }

  /**
   * Checks if the given graph contains no two edges with the same source
   * and the same target.
   *
   * @return true if no two edges share both source and target, otherwise false.
   * @see #isSelfLoopFree(y.base.Graph)
   * @see #isMultipleEdgeFree(y.base.Graph)
   */
  public static boolean isSimple(Graph graph)
  {
    boolean abort = AbortHandler.abortFlag;
    // seen[j] holds the marker of the last node that reached j, so the array never needs clearing
    // between nodes.
    int[] seen = new int[graph.N()];
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // marker that is distinct for every node
      int i = n.index() + 1;
      for (NodeCursor succ = n.successors(); succ.ok(); succ.next()) {
        int jdx = succ.node().index();
        // A successor seen twice for the same node means two edges with the same source and
        // target.
        if (seen[jdx] == i) return false;
        seen[jdx] = i;
        if (abort) {
          break;
        }
      }
      if (abort) {
        break;
      }
    }
    return true;
  }

  /**
   * Checks if the given graph contains only edges that are unique with respect
   * to their endpoints, regardless of edge direction. More than one self-loop
   * at the same node counts as multiple edges.
   *
   * @return true if the graph doesn't contain multi-edges, otherwise false.
   */
  public static boolean isMultipleEdgeFree(Graph graph)
  {
    boolean abort = AbortHandler.abortFlag;
    int[] seen = new int[graph.N()];
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      int i = n.index()+1;
      Edge loop = null;
      for (EdgeCursor ec = n.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (e.isSelfLoop()) {
          // a self-loop is visited twice, as outgoing and as incoming edge
          if (loop != null && loop != e) return false;
          loop = e;
        } else {
          // Both directions share one marker, so u->v and v->u count as parallel here.
          int jdx = e.opposite(n).index();
          if (seen[jdx] == i) return false;
          seen[jdx] = i;
        }
        if (abort) {
          break;
        }
      }// end for all edges of n
      if (abort) {
        break;
      }
    }//end for all nodes
    return true;
  }

  /**
   * Returns the average degree of nodes in the given graph.
   *
   * @param treatedAsDirected if set, each edge counts once, otherwise twice.
   * @return the average degree of nodes in the given graph.
   */
  public static double getAverageDegree(Graph graph, boolean treatedAsDirected)
  {
    double factor = treatedAsDirected ? 1 : 2;
    // An empty graph divides by zero here and yields NaN rather than throwing.
    return factor * ((double) graph.edgeCount() / (double) graph.nodeCount());
  }

  /**
   * Returns the average weighted degree of nodes in the given graph.
   *
   * @param treatedAsDirected if set, each edge weight counts once, otherwise twice.
   * @param weights provides weights for all edges in the given graph.
   * @return the average weighted degree of nodes in the given graph.
   */
  public static double getAverageWeightedDegree(Graph graph, boolean treatedAsDirected, DataProvider weights)
  {
    boolean abort = AbortHandler.abortFlag;
    double sum = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      sum += weights.getDouble(ec.edge());
      if (abort) {
        break;
      }
    }
    double factor = treatedAsDirected ? 1 : 2;
    // Same as the unweighted case: one edge of weight w adds w to the directed sum and 2w to the
    // undirected one, before dividing by the node count.
    return factor * (sum / graph.nodeCount());
  }

  /**
   * Returns the diameter of the given graph.
   *
   * @param treatedAsDirected specifies if the graph is treated as a directed graph.
   * @param weights provides weights for all edges in the given graph.
   * @return the diameter of the given graph.
   */
  public static double getDiameter(Graph graph, boolean treatedAsDirected, DataProvider weights)
  {
    boolean abort = AbortHandler.abortFlag;
    //create edge weight array
    double[] edgeWeights = new double[graph.edgeCount()];
    int i = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      edgeWeights[i++] = weights.getDouble(ec.edge());
      if (abort) {
        break;
      }
    }
    //compute shortest paths
    int n = graph.nodeCount();
    double[][] distances = new double[n][n];
    ShortestPaths.allPairs(graph, treatedAsDirected, edgeWeights, distances);
    //find maximum distance
    double diameter = -Double.MIN_VALUE;
    for (int x = 0; x < n; x++) {
      for (int y = 0; y < n; y++) {
        // Unreachable pairs are infinite and are skipped, so the diameter covers only connected
        // pairs.
        boolean distance = Double.isInfinite(distances[x][y]);
        if (abort) {
          break;
        }
        if (!distance) {
          diameter = Math.max(diameter, distances[x][y]);
        }
      }// end for node y
      if (abort) {
        break;
      }
    }// end for node x
    return diameter;
  }


  /**
   * Returns the density of the given graph.
   * Parallel edges are counted only once and self-loops are not counted.
   *
   * @param treatedAsDirected specifies if the graph is treated as a directed graph.
   * @return the density of the given graph.
   */
  public static double getDensity(Graph graph, boolean treatedAsDirected)
  {
    GraphHider gh = new GraphHider(graph);

    // Parallel edges are hidden before counting, so each bundle counts once; they are all unhidden
    // right after counting.
    hideParallelEdges(graph, treatedAsDirected, gh);

    int ne = countNonSelfLoopEdges(graph);

    gh.unhideAll();

    double factor = treatedAsDirected ? 1 : 2;

    // For four nodes and six distinct non-loop edges this gives 6/12 = 0.5 directed and 1.0
    // undirected; with fewer than two nodes the divisor is zero.
    return factor * ((double) ne / (double) (graph.nodeCount() * (graph.nodeCount() - 1)));
  }

  private static int countNonSelfLoopEdges(Graph graph) {
    boolean abort = AbortHandler.abortFlag;
    int ne = 0;
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      boolean selfLoop = ec.edge().isSelfLoop();
      if (abort) {
        break;
      }
      if (!selfLoop) {
        ne++;
      }
    }
    return ne;
  }

  private static void hideParallelEdges(Graph graph, boolean treatedAsDirected, GraphHider gh) {
    boolean abort = AbortHandler.abortFlag;
    // Null means the graph has no parallel edges, so nothing is hidden.
    EdgeMap emap = ParallelEdges.createParallelEdgeMap(graph, treatedAsDirected);

    if (emap == null)
      return;

      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          // Only an edge that maps to a list has parallel edges; each edge in that list is hidden,
          // and the edge itself is not.
          if (emap.get(e) != null)
              for (EdgeCursor pEdges = ((EdgeList) emap.get(e)).edges(); pEdges.ok(); pEdges.next())
              {
                  gh.hide(pEdges.edge());
                  if (abort) {
                    break;
                  }
              }
          if (abort) {
            break;
          }
      }
  }
}
