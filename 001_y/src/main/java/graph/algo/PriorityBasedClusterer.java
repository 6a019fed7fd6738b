package graph.algo;

import java.util.ArrayList;

import y.base.DataAcceptor;
import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.util.Maps;

/**
 * Grows clusters around priority nodes (INPUT_KEY; the node of highest degree if none is marked).
 * Each priority node hangs below one common root; every other node hangs below the neighbour it
 * was first reached from, breadth first, as long as that neighbour has fewer than nodeLimit
 * children and lies less than depth levels below its priority node. Nodes left over hang below
 * the root. The AggregationInfo of each node is written to the OUTPUT_KEY acceptor.
 */
class PriorityBasedClusterer {
  static final Object INPUT_KEY = "PriorityBasedClusterer.INPUT_DPKEY";
  static final Object OUTPUT_KEY = "PriorityBasedClusterer.OUTPUT_DPKEY";

  private boolean verbose;
  private int nodeLimit = Integer.MAX_VALUE;
  private int depth = Integer.MAX_VALUE;

  void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  void setNodeLimit(int nodeLimit) {
    this.nodeLimit = nodeLimit;
  }

  void setDepth(int depth) {
    this.depth = depth;
  }

  void run(Graph graph) {
    DataProvider priority = graph.getDataProvider(INPUT_KEY);
    // OUTPUT_KEY must hold a DataAcceptor, or the cast fails.
    DataAcceptor output = (DataAcceptor) graph.getDataProvider(OUTPUT_KEY);
    AggregationInfo root = new AggregationInfo(null, true);
    NodeMap info = Maps.createHashedNodeMap();
    NodeMap level = Maps.createHashedNodeMap();
    NodeMap children = Maps.createHashedNodeMap();
    ArrayList queue = new ArrayList();
    Node highest = null;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      if (priority != null && priority.getBool(v)) {
        queue.add(v);
      }
      // Ties keep the first node in graph order.
      if (highest == null || v.degree() > highest.degree()) {
        highest = v;
      }
    }
    // An empty graph leaves the queue empty and assigns no priority node.
    if (queue.isEmpty() && highest != null) {
      queue.add(highest);
    }
    // All priority nodes get their info before the search, so no priority node is claimed as
    // another's child.
    for (int i = 0; i < queue.size(); i++) {
      info.set(queue.get(i), new AggregationInfo(root, false));
    }
    // queue grows during the loop, which makes the search breadth first.
    for (int i = 0; i < queue.size(); i++) {
      Node v = (Node) queue.get(i);
      for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
        Node w = ec.edge().opposite(v);
        // A claimed node is never reconsidered. It stays below the first neighbour that reached it
        // while that neighbour still had room.
        if (info.get(w) == null && children.getInt(v) < nodeLimit && level.getInt(v) < depth) {
          info.set(w, new AggregationInfo((AggregationInfo) info.get(v), false));
          level.setInt(w, level.getInt(v) + 1);
          children.setInt(v, children.getInt(v) + 1);
          queue.add(w);
        }
      }
    }
    int leftOver = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (info.get(nc.node()) == null) {
        info.set(nc.node(), new AggregationInfo(root, false));
        leftOver++;
      }
      output.set(nc.node(), info.get(nc.node()));
    }
    // queue.size() counts the priority nodes and the nodes reached from them.
    if (verbose) {
      System.out.println("PriorityBasedClusterer: " + queue.size() + " nodes clustered, " + leftOver + " left over");
    }
  }
}
