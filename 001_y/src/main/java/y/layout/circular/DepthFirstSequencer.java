package y.layout.circular;

import graph.algo.NodeSequencer;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.util.Maps;

/**
 * The default order of the nodes on a circle: depth-first from a node of highest degree, so that
 * neighbours tend to sit side by side; each further component follows from its own such node.
 */
class DepthFirstSequencer implements NodeSequencer {

  public NodeCursor nodes(Graph graph) {
    NodeList order = new NodeList();
    NodeMap visited = Maps.createHashedNodeMap();
    // Each pass orders one connected component; an empty graph skips the loop and gives an empty
    // cursor.
    while (order.size() < graph.nodeCount()) {
      Node start = null;
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        // Only a strictly higher degree replaces the start, so ties keep the first node in graph
        // order.
        if (!visited.getBool(nc.node()) && (start == null || nc.node().degree() > start.degree())) {
          start = nc.node();
        }
      }
      NodeList stack = new NodeList(start);
      while (!stack.isEmpty()) {
        Node v = stack.popNode();
        // A node can be pushed several times before it is visited; later pops are skipped, so each
        // node appears once.
        if (visited.getBool(v)) {
          continue;
        }
        visited.setBool(v, true);
        order.add(v);
        for (NodeCursor nc = v.neighbors(); nc.ok(); nc.next()) {
          if (!visited.getBool(nc.node())) {
            stack.push(nc.node());
          }
        }
      }
    }
    return order.nodes();
  }
}
