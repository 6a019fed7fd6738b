package graph.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * Tree tests and the trees hanging in a graph.
 */
public class Trees {
  private Trees() {
  }

  /** Connected and without cycles, ignoring edge direction. */
  public static boolean isTree(Graph graph) {
    return graph.nodeCount() > 0 && graph.edgeCount() == graph.nodeCount() - 1
        && GraphConnectivity.isConnected(graph);
  }

  /** Every connected component is a tree. */
  public static boolean isForest(Graph graph) {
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
    for (int i = queue.size() - 1; i >= 0; i--) {
      Node v = (Node) queue.get(i);
      Node root = v;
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
    return (NodeList[]) trees.values().toArray(new NodeList[trees.size()]);
  }

  private static boolean isLeaf(Node v, int[] rest, boolean directed) {
    return directed ? rest[v.index()] == 0 && v.inDegree() == 1 : rest[v.index()] == 1;
  }
}
