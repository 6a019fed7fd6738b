package graph.algo;

import java.util.ArrayList;
import java.util.Arrays;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;

/**
 * Connected, biconnected and strongly connected components and k-cores. Arrays are indexed by node
 * or edge index.
 */
public class GraphConnectivity {
  private GraphConnectivity() {
  }

  /** Stores the component number of each node (ignoring edge direction); returns the count. */
  public static int connectedComponents(Graph graph, NodeMap compNum) {
    // -1 marks a node not yet in a component.
    int[] comp = new int[graph.nodeCount()];
    Arrays.fill(comp, -1);
    int count = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      if (comp[v.index()] < 0) {
        // Only nodes with a nonnegative distance count as reached. Every node reached from an
        // unassigned v is itself unassigned, so no earlier component is overwritten. Each
        // component costs one search plus a scan of all nodes.
        int[] dist = Bfs.distances(graph, v, false);
        for (NodeCursor nc2 = graph.nodes(); nc2.ok(); nc2.next()) {
          if (dist[nc2.node().index()] >= 0) {
            comp[nc2.node().index()] = count;
          }
        }
        count++;
      }
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      compNum.setInt(nc.node(), comp[nc.node().index()]);
    }
    return count;
  }

  public static NodeList[] connectedComponents(Graph graph) {
    NodeMap compNum = graph.createNodeMap();
    int count = connectedComponents(graph, compNum);
    NodeList[] result = new NodeList[count];
    for (int i = 0; i < count; i++) {
      result[i] = new NodeList();
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      result[compNum.getInt(nc.node())].add(nc.node());
    }
    graph.disposeNodeMap(compNum);
    return result;
  }

  public static boolean isConnected(Graph graph) {
    // An empty graph counts as connected.
    return graph.nodeCount() == 0 || connectedComponents(graph).length == 1;
  }

  /** Joins each further connected component to the first by a new edge; returns the new edges. */
  public static EdgeList makeConnected(Graph graph) {
    EdgeList added = new EdgeList();
    NodeList[] components = connectedComponents(graph);
    for (int i = 1; i < components.length; i++) {
      // All new edges start at the first node of the first component, forming a star; a connected
      // or empty graph gets none.
      added.add(graph.createEdge(components[0].firstNode(), components[i].firstNode()));
    }
    return added;
  }

  /** Marks in reached the nodes reachable from start (by node index). */
  public static void reachable(Graph graph, Node start, boolean directed, boolean[] reached) {
    // reached must be at least as long as the returned distance array.
    int[] dist = Bfs.distances(graph, start, directed);
    for (int i = 0; i < dist.length; i++) {
      reached[i] = dist[i] >= 0;
    }
  }

  /**
   * Stores the biconnected component number of each edge (self-loops get -1) and returns the
   * number of components. Uses the lowpoint method of Hopcroft and Tarjan.
   */
  public static int biconnectedComponents(Graph graph, EdgeMap compNum) {
    return biconnect(graph, compNum, null);
  }

  /** As above; cut nodes are marked true in cutNodes. */
  public static int biconnectedComponents(Graph graph, EdgeMap compNum, NodeMap cutNodes) {
    boolean[] cut = new boolean[graph.nodeCount()];
    int count = biconnect(graph, compNum, cut);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      cutNodes.setBool(nc.node(), cut[nc.node().index()]);
    }
    return count;
  }

  /** The edges of each of the count components numbered in compNum; self loops are left out. */
  public static EdgeList[] toEdgeListArray(Graph graph, EdgeMap compNum, int count) {
    EdgeList[] result = new EdgeList[count];
    for (int i = 0; i < count; i++) {
      result[i] = new EdgeList();
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (!ec.edge().isSelfLoop()) {
        result[compNum.getInt(ec.edge())].add(ec.edge());
      }
    }
    return result;
  }

  public static EdgeList[] biconnectedComponents(Graph graph) {
    EdgeMap compNum = graph.createEdgeMap();
    EdgeList[] result = toEdgeListArray(graph, compNum, biconnectedComponents(graph, compNum));
    graph.disposeEdgeMap(compNum);
    return result;
  }

  /** True for a connected graph without a cut node. */
  public static boolean isBiconnected(Graph graph) {
    boolean[] cut = new boolean[graph.nodeCount()];
    EdgeMap compNum = graph.createEdgeMap();
    biconnect(graph, compNum, cut);
    graph.disposeEdgeMap(compNum);
    for (int i = 0; i < cut.length; i++) {
      if (cut[i]) {
        return false;
      }
    }
    return isConnected(graph);
  }

  private static int biconnect(Graph graph, EdgeMap compNum, boolean[] cutNodes) {
    int n = graph.nodeCount();
    int[] number = new int[n];
    int[] low = new int[n];
    Arrays.fill(number, -1);
    int counter = 0;
    int count = 0;
    ArrayList edgeStack = new ArrayList();
    ArrayList stack = new ArrayList();
    // Edges are marked by index, not nodes. A parallel edge back to the parent therefore counts as
    // a back edge, and two nodes joined by two edges form one biconnected component.
    boolean[] used = new boolean[graph.edgeCount()];
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      // Self-loops get -1 here and are skipped below, so they never reach the edge stack.
      if (ec.edge().isSelfLoop()) {
        compNum.setInt(ec.edge(), -1);
      }
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node root = nc.node();
      if (number[root.index()] >= 0) {
        continue;
      }
      number[root.index()] = low[root.index()] = counter++;
      int rootChildren = 0;
      stack.add(new Object[] {root, null, root.edges()});
      while (!stack.isEmpty()) {
        Object[] top = (Object[]) stack.get(stack.size() - 1);
        Node v = (Node) top[0];
        EdgeCursor ec = (EdgeCursor) top[2];
        if (ec.ok()) {
          Edge e = ec.edge();
          ec.next();
          if (e.isSelfLoop() || used[e.index()]) {
            continue;
          }
          used[e.index()] = true;
          Node w = e.opposite(v);
          // Every non-loop edge, tree or back, goes on the edge stack once; a component is the run
          // of edges above its tree edge.
          edgeStack.add(e);
          if (number[w.index()] < 0) {
            number[w.index()] = low[w.index()] = counter++;
            stack.add(new Object[] {w, e, w.edges()});
          } else {
            // A numbered w is an ancestor of v here, since a descendant would already have used
            // this edge.
            low[v.index()] = Math.min(low[v.index()], number[w.index()]);
          }
          continue;
        }
        stack.remove(stack.size() - 1);
        Edge treeEdge = (Edge) top[1];
        // The root frame has no tree edge and closes no component; an isolated node gets no
        // component and adds nothing to the count.
        if (treeEdge == null) {
          continue;
        }
        Node parent = treeEdge.opposite(v);
        // low flows up only when a child finishes, after all of the child's edges are scanned.
        low[parent.index()] = Math.min(low[parent.index()], low[v.index()]);
        if (low[v.index()] >= number[parent.index()]) {
          // parent separates the subtree of v: pop its component
          Edge e;
          do {
            e = (Edge) edgeStack.remove(edgeStack.size() - 1);
            compNum.setInt(e, count);
          } while (e != treeEdge);
          count++;
          // Every child of the root passes the test above, so the root becomes a cut node only at
          // its second child. rootChildren is counted only when cutNodes is given.
          if (cutNodes != null && (parent != root || ++rootChildren > 1)) {
            cutNodes[parent.index()] = true;
          }
        }
      }
    }
    return count;
  }

  /** Stores the strongly connected component of each node; returns the number of components. */
  public static int stronglyConnectedComponents(Graph graph, NodeMap compNum) {
    final int[] finish = new int[graph.nodeCount()];
    NodeOrders.dfsCompletion(graph, finish);
    Node[] byFinish = new Node[graph.nodeCount()];
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // finish must hold each value from 0 to nodeCount - 1 exactly once; otherwise entries stay
      // null or an index is out of range.
      byFinish[finish[nc.node().index()]] = nc.node();
    }
    int[] comp = new int[graph.nodeCount()];
    Arrays.fill(comp, -1);
    int count = 0;
    ArrayList stack = new ArrayList();
    // In decreasing finish order, nodes reached backwards form one component.
    for (int i = byFinish.length - 1; i >= 0; i--) {
      if (comp[byFinish[i].index()] >= 0) {
        continue;
      }
      // A node gets its component when pushed, so each node is pushed at most once.
      comp[byFinish[i].index()] = count;
      stack.add(byFinish[i]);
      while (!stack.isEmpty()) {
        Node v = (Node) stack.remove(stack.size() - 1);
        compNum.setInt(v, count);
        for (EdgeCursor ec = v.inEdges(); ec.ok(); ec.next()) {
          Node w = ec.edge().source();
          if (comp[w.index()] < 0) {
            comp[w.index()] = count;
            stack.add(w);
          }
        }
      }
      count++;
    }
    return count;
  }

  public static boolean isStronglyConnected(Graph graph) {
    NodeMap compNum = graph.createNodeMap();
    int count = stronglyConnectedComponents(graph, compNum);
    graph.disposeNodeMap(compNum);
    // An empty graph has 0 components and counts as strongly connected.
    return count <= 1;
  }

  /**
   * Stores the core number of each node (the largest k such that the node lies in a subgraph whose
   * nodes all have degree at least k) and returns the largest core number.
   */
  public static int kCore(Graph graph, NodeMap core) {
    int n = graph.nodeCount();
    int[] degree = new int[n];
    boolean[] removed = new boolean[n];
    Node[] nodes = graph.getNodeArray();
    for (int i = 0; i < n; i++) {
      degree[nodes[i].index()] = nodes[i].degree();
    }
    // An empty graph returns 0 and writes nothing.
    int k = 0;
    // Each step removes a remaining node of least current degree. k is the running maximum, so
    // core numbers never fall along the removal order. For a triangle with a pendant node, the
    // pendant goes at degree 1 (core 1), then the triangle nodes at degree 2 (core 2), returning
    // 2.
    for (int done = 0; done < n; done++) {
      Node min = null;
      for (int i = 0; i < n; i++) {
        if (!removed[nodes[i].index()] && (min == null || degree[nodes[i].index()] < degree[min.index()])) {
          min = nodes[i];
        }
      }
      k = Math.max(k, degree[min.index()]);
      core.setInt(min, k);
      removed[min.index()] = true;
      for (EdgeCursor ec = min.edges(); ec.ok(); ec.next()) {
        // Degrees of already removed neighbours also drop, which is harmless since those nodes are
        // never chosen again.
        degree[ec.edge().opposite(min).index()]--;
      }
    }
    return k;
  }
}
