/*
 * Runs the core layout with the group nodes of a grouped graph hidden, then brings them back. A
 * Grouping is read once to decide which group nodes to hide. If edge path resetting is on, the
 * paths of their edges are cleared first. The hidden nodes are restored in a finally block, so the
 * graph is whole again even when the core fails.
 */
package y.layout.grouping;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.util.GraphHider;

/**
 * A stage that hides the group nodes (and their edges) while its core runs, and brings them
 * back afterwards. Empty group nodes are hidden only if asked for.
 */
public class GroupNodeHider extends AbstractLayoutStage {
  private boolean hidingEmptyGroupNodes = true;
  private boolean edgePathResettingEnabled;

  public void setHidingEmptyGroupNodes(boolean hidingEmptyGroupNodes) {
    this.hidingEmptyGroupNodes = hidingEmptyGroupNodes;
  }

  public void setEdgePathResettingEnabled(boolean edgePathResettingEnabled) {
    this.edgePathResettingEnabled = edgePathResettingEnabled;
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    DataProvider groups = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    // If the group flags or any of the three grouping keys are missing, the core runs on the
    // unchanged graph.
    if (groups == null || !Grouping.isGrouped(graph)) {
      doLayoutCore(graph);
      return;
    }
    Grouping grouping = new Grouping(graph);
    NodeList hidden = new NodeList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // With hiding of empty groups on, every group node is hidden; with it off, only groups that
      // have children are hidden.
      if (groups.getBool(v) && (hidingEmptyGroupNodes || grouping.hasChildren(v))) {
        if (edgePathResettingEnabled) {
          for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
            LayoutTool.resetPath(graph, ec.edge());
          }
        }
        hidden.add(v);
      }
    }
    grouping.dispose();
    GraphHider hider = new GraphHider(graph);
    hider.hide(hidden);
    try {
      doLayoutCore(graph);
    } finally {
      // Runs even if the core throws, so no node stays hidden.
      hider.unhideAll();
    }
  }
}
