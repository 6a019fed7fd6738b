package y.layout.router;

import y.base.DataProvider;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.util.Maps;

/**
 * The estimated cost of routing from one node to each of its neighbours: the distance between
 * the centres along the axes, plus the bend cost when the two are in line on neither axis.
 */
class CostSupport {

  static class CostData {
    double cost;
  }

  static class NodeEntry {
    private final Object data;

    NodeEntry(Object data) {
      this.data = data;
    }

    Object getData() {
      return data;
    }
  }

  /**
   * Returns a NodeEntry with CostData for each neighbour of the node.
   */
  static DataProvider costsFrom(LayoutGraph graph, Node node, double bendCost) {
    NodeMap entries = Maps.createHashedNodeMap();
    for (NodeCursor nc = node.neighbors(); nc.ok(); nc.next()) {
      Node v = nc.node();
      CostData data = new CostData();
      double dx = Math.abs(graph.getCenterX(v) - graph.getCenterX(node));
      double dy = Math.abs(graph.getCenterY(v) - graph.getCenterY(node));
      // Manhattan distance between the centres, with the bend cost only when both offsets are
      // nonzero. Offsets 30 and 40 with bend cost 10 give 80.
      data.cost = dx + dy + (dx > 0 && dy > 0 ? bendCost : 0);
      entries.set(v, new NodeEntry(data));
    }
    return entries;
  }
}
