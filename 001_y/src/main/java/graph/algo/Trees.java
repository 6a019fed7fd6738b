package graph.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;

/**
 * Tree tests and the trees hanging in a graph.
 */
public class Trees {
  private Trees() {
  }

  /** Connected and without cycles, ignoring edge direction. */
  public static boolean isTree(Graph graph) {
    // n-1 edges plus connectivity rule out cycles. The empty graph is not a tree.
    return graph.nodeCount() > 0 && graph.edgeCount() == graph.nodeCount() - 1
        && GraphConnectivity.isConnected(graph);
  }

  /** Every connected component is a tree. */
  public static boolean isForest(Graph graph) {
    // A tree component has one edge fewer than its nodes. Example: 7 nodes in 2 components form a
    // forest exactly when there are 5 edges. The empty graph counts as a forest.
    return graph.edgeCount() == graph.nodeCount() - GraphConnectivity.connectedComponents(graph).length;
  }

  /** A tree in which one root reaches every other node along directed edges. */
  public static boolean isRootedTree(Graph graph) {
    if (!isTree(graph)) {
      return false;
    }
    int roots = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      int in = nc.node().inDegree();
      // One node of in-degree 0 and none above 1, in a tree, means every edge points away from
      // that node.
      if (in == 0) {
        roots++;
      } else if (in > 1) {
        return false;
      }
    }
    return roots == 1;
  }

  /** A rooted tree in which no node has more than n children. */
  public static boolean isNaryTree(Graph graph, int n) {
    if (!isRootedTree(graph)) {
      return false;
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (nc.node().outDegree() > n) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the trees that hang off the rest of the graph, ignoring edge direction. Each list
   * starts with its root, the node that joins the tree to the rest; a component that is a tree as
   * a whole is one list.
   */
  public static NodeList[] getUndirectedTreeNodes(Graph graph) {
    return treeNodes(graph, false);
  }

  /**
   * Like getUndirectedTreeNodes, for directed trees: a leaf is a node without out-edges and with
   * one in-edge, and trees grow towards the sources of those in-edges.
   */
  public static NodeList[] getTreeNodes(Graph graph) {
    return treeNodes(graph, true);
  }

  private static NodeList[] treeNodes(Graph graph, boolean directed) {
    int n = graph.nodeCount();
    int[] rest = new int[n];
    Node[] parent = new Node[n];
    boolean[] peeled = new boolean[n];
    ArrayList queue = new ArrayList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // rest counts the edges not yet peeled off. Directed, a node becomes a leaf once all its
      // out-edges lead to peeled nodes and it has exactly one in-edge.
      rest[v.index()] = directed ? v.outDegree() : v.degree();
      if (isLeaf(v, rest, directed)) {
        queue.add(v);
      }
    }
    // Peel leaves; each peeled node remembers the neighbour it hangs from.
    for (int i = 0; i < queue.size(); i++) {
      Node v = (Node) queue.get(i);
      peeled[v.index()] = true;
      for (EdgeCursor ec = directed ? v.inEdges() : v.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Node w = e.opposite(v);
        // Peeled neighbours are children, not the parent. Self-loops are skipped.
        if (!peeled[w.index()] && w != v) {
          parent[v.index()] = w;
          rest[w.index()]--;
          if (isLeaf(w, rest, directed)) {
            queue.add(w);
          }
        }
      }
    }
    LinkedHashMap trees = new LinkedHashMap();
    // Going backwards meets nodes near the attachment first, so each list runs from its root
    // outwards.
    for (int i = queue.size() - 1; i >= 0; i--) {
      Node v = (Node) queue.get(i);
      Node root = v;
      // The climb stops at an unpeeled node, where the tree joins the rest. In a component that is
      // all tree, it stops at the last peeled node, which has no parent.
      while (parent[root.index()] != null && peeled[root.index()]) {
        root = parent[root.index()];
      }
      NodeList tree = (NodeList) trees.get(root);
      if (tree == null) {
        tree = new NodeList(root);
        trees.put(root, tree);
      }
      if (v != root) {
        tree.add(v);
      }
    }
    // LinkedHashMap keeps the trees in the order their roots were first met.
    return (NodeList[]) trees.values().toArray(new NodeList[trees.size()]);
  }

  /** The leaves: nodes without out-edges if directed, else nodes of at most one edge. */
  public static NodeList getLeafNodes(Graph graph, boolean directed) {
    NodeList leaves = new NodeList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (directed ? nc.node().outDegree() == 0 : nc.node().degree() <= 1) {
        leaves.add(nc.node());
      }
    }
    return leaves;
  }

  /** The root of a rooted tree; else the centre of the tree (leaves peeled off); null if empty. */
  public static Node getRoot(Graph graph) {
    if (graph.nodeCount() == 0) {
      return null;
    }
    if (isRootedTree(graph)) {
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        if (nc.node().inDegree() == 0) {
          return nc.node();
        }
      }
    }
    // Layers of nodes of degree at most 1 are peeled; the first node of the last layer is the
    // centre. Example: path a-b-c-d-e peels {a,e}, then {b,d}, then {c}, giving c.
    int[] degree = new int[graph.nodeCount()];
    NodeList layer = new NodeList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      degree[nc.node().index()] = nc.node().degree();
      if (nc.node().degree() <= 1) {
        layer.add(nc.node());
      }
    }
    // If no node has degree at most 1, as on a cycle, the first node is returned.
    Node last = graph.firstNode();
    while (!layer.isEmpty()) {
      last = layer.firstNode();
      NodeList next = new NodeList();
      for (NodeCursor nc = layer.nodes(); nc.ok(); nc.next()) {
        for (NodeCursor nb = nc.node().neighbors(); nb.ok(); nb.next()) {
          if (--degree[nb.node().index()] == 1) {
            next.add(nb.node());
          }
        }
      }
      layer = next;
    }
    return last;
  }

  /** Turns every edge of the tree away from the root; returns the edges that were reversed. */
  public static EdgeList directTree(Graph graph, Node root) {
    EdgeList reversed = new EdgeList();
    boolean[] seen = new boolean[graph.nodeCount()];
    NodeList queue = new NodeList(root);
    seen[root.index()] = true;
    while (!queue.isEmpty()) {
      Node v = queue.popNode();
      // The edges are copied first because reverseEdge changes v's edge lists during the loop.
      for (EdgeCursor ec = new EdgeList(v.edges()).edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Node w = e.opposite(v);
        // Breadth-first from the root. Edges to nodes already seen, and parts not reachable, are
        // left as they are.
        if (!seen[w.index()]) {
          seen[w.index()] = true;
          // Only edges pointing into v are reversed and reported.
          if (e.target() == v) {
            graph.reverseEdge(e);
            reversed.add(e);
          }
          queue.add(w);
        }
      }
    }
    return reversed;
  }

  /** Stores at each node of a rooted tree the number of nodes of its subtree, itself included. */
  public static void getSubTreeSizes(Graph graph, NodeMap subtreeSize) {
    NodeList order = new NodeList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (nc.node().inDegree() == 0) {
        order.add(nc.node());
      }
    }
    // order grows while it is read, giving a breadth-first order from the roots. Read backwards,
    // every child comes before its parent.
    for (int i = 0; i < order.size(); i++) {
      for (NodeCursor nc = ((Node) order.get(i)).successors(); nc.ok(); nc.next()) {
        order.add(nc.node());
      }
    }
    for (int i = order.size() - 1; i >= 0; i--) {
      Node v = (Node) order.get(i);
      int size = 1;
      for (NodeCursor nc = v.successors(); nc.ok(); nc.next()) {
        // The children come later in order, so their sizes are already stored.
        size += subtreeSize.getInt(nc.node());
      }
      subtreeSize.setInt(v, size);
    }
  }

  private static boolean isLeaf(Node v, int[] rest, boolean directed) {
    return directed ? rest[v.index()] == 0 && v.inDegree() == 1 : rest[v.index()] == 1;
  }
}
