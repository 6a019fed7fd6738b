package graph.algo;

import java.util.ArrayList;

import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;

/**
 * Node orderings of directed graphs; arrays are indexed by node index.
 */
public class NodeOrders {
  private NodeOrders() {
  }

  /**
   * The nodes in a topological order (a partial one if the graph has a cycle).
   */
  public static y.base.NodeList topological(Graph graph) {
    // Nodes left on a cycle keep order 0 and so sort among the first numbered nodes.
    final int[] order = new int[graph.nodeCount()];
    topological(graph, order);
    Node[] nodes = graph.getNodeArray();
    // Subtraction cannot overflow because the orders lie between 0 and the node count.
    java.util.Arrays.sort(nodes, new java.util.Comparator() {
      public int compare(Object a, Object b) {
        return order[((Node) a).index()] - order[((Node) b).index()];
      }
    });
    return new y.base.NodeList(java.util.Arrays.asList(nodes));
  }

  /**
   * Stores a topological number for each node. Returns false, with a partial order, if the graph
   * has a cycle.
   */
  public static boolean topological(Graph graph, int[] order) {
    // ready is a queue that grows while it is read, so nodes are numbered in the order their
    // in-degree drops to zero.
    int[] inDegree = new int[graph.nodeCount()];
    ArrayList ready = new ArrayList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      inDegree[v.index()] = v.inDegree();
      if (v.inDegree() == 0) {
        ready.add(v);
      }
    }
    int next = 0;
    for (int i = 0; i < ready.size(); i++) {
      Node v = (Node) ready.get(i);
      order[v.index()] = next++;
      for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
        Node w = ec.edge().target();
        // A node is added once its last incoming edge has been counted down.
        if (--inDegree[w.index()] == 0) {
          ready.add(w);
        }
      }
    }
    // Nodes on or behind a cycle are never numbered and keep their old value in order.
    return next == graph.nodeCount();
  }

  /** Stores for each node the number at which a directed depth first search finished it. */
  public static void dfsCompletion(Graph graph, final int[] order) {
    Dfs dfs = new Dfs() {
      protected void postVisit(Node v, int dfsNum, int compNum) {
        order[v.index()] = compNum;
      }
    };
    // Directed mode makes the search follow edges only from source to target.
    dfs.setDirectedMode(true);
    dfs.start(graph);
  }
}
