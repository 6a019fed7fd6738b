package layout.hierarchic.incremental;

import java.util.HashSet;
import java.util.Set;

import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.grouping.Grouping;

/**
 * The group nodes of a graph as they stand when the state is taken; null for a flat graph.
 */
class GroupingState {
  private final Set groupNodes = new HashSet();

  private GroupingState(Grouping grouping) {
    for (NodeCursor nc = grouping.getGraph().nodes(); nc.ok(); nc.next()) {
      if (grouping.isGroupNode(nc.node())) {
        groupNodes.add(nc.node());
      }
    }
  }

  /**
   * The Grouping is disposed even when collecting fails; the state keeps only the node set taken
   * while it lived.
   */
  static GroupingState forGraph(Graph graph) {
    if (!Grouping.isGrouped(graph)) {
      // Gives null, not an empty state, for a graph without grouping, so callers must check.
      return null;
    }
    Grouping grouping = new Grouping(graph);
    try {
      return new GroupingState(grouping);
    } finally {
      grouping.dispose();
    }
  }

  boolean isGroupNode(Node node) {
    return groupNodes.contains(node);
  }
}
