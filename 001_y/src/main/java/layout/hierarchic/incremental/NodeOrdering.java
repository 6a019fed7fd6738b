package layout.hierarchic.incremental;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.layout.grouping.Grouping;
import y.util.Comparators;
import y.util.Maps;

/**
 * Orders the nodes of a layering by their layer ids, and within a layer by their centres from
 * left to right as drawn (a group node by the centre of its contents, shallower groups first).
 */
class NodeOrdering {
  void sort(LayoutGraph graph, Node[] nodes, NodeMap layerId) {
    Grouping grouping = new Grouping(graph);
    // The maps are filled for the given nodes only; infos only for group nodes.
    NodeMap infos = Maps.createHashedNodeMap(), depths = Maps.createHashedNodeMap();
    for (int i = 0; i < nodes.length; i++) {
      int depth = 0;
      // Depth is the number of ancestor groups; a top-level node has depth 0.
      for (Node p = grouping.getParent(nodes[i]); p != null; p = grouping.getParent(p)) {
        depth++;
      }
      depths.setInt(nodes[i], depth);
      if (grouping.isGroupNode(nodes[i])) {
        GroupInfo info = new GroupInfo();
        for (NodeCursor nc = grouping.getDescendants(nodes[i]).nodes(); nc.ok(); nc.next()) {
          info.add(graph.getCenterX(nc.node()));
        }
        infos.set(nodes[i], info);
      }
    }
    // Both sorts are stable: the layer order first, the drawn order within a layer.
    Comparators.sort(nodes, new GroupDepthComparator(this, grouping, infos, graph, depths));
    // Must run after the depth sort; its stability keeps the drawn order inside each layer.
    Comparators.sort(nodes, new LayerIdComparator(this, layerId));
    grouping.dispose();
  }

  /** The horizontal extent of a group's contents. */
  static class GroupInfo {
    private double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;

    void add(double x) {
      min = Math.min(min, x);
      max = Math.max(max, x);
    }

    double getCenterX() {
      // A group with no descendants has min above max and gets 0. Example: descendants at x 10 and
      // 50 give 30.
      return min > max ? 0 : (min + max) / 2;
    }
  }
}
