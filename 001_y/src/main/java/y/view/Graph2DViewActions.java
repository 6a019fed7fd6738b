/*
 * Builds a Swing action map for a view with two entries, keyed by the constants. Each entry looks
 * up the graph's hierarchy manager when triggered, walks the selected nodes, opens or closes those
 * that qualify, and repaints the view.
 */
package y.view;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;

import y.base.Node;
import y.base.NodeCursor;
import y.view.hierarchy.HierarchyManager;

/**
 * The actions of a graph view that work on the selected nodes.
 */
public class Graph2DViewActions {
  /** Opens each selected folder node. */
  public static final Object OPEN_FOLDERS = "OPEN_FOLDERS";
  /** Closes each selected group node. */
  public static final Object CLOSE_GROUPS = "CLOSE_GROUPS";

  private final Graph2DView view;

  public Graph2DViewActions(Graph2DView view) {
    this.view = view;
  }

  public ActionMap createActionMap() {
    ActionMap map = new ActionMap();
    map.put(OPEN_FOLDERS, new AbstractAction("Open Folders") {
      public void actionPerformed(ActionEvent e) {
        // Looked up on each run rather than when the map is created, so a manager attached later
        // is found.
        HierarchyManager manager = HierarchyManager.getInstance(view.getGraph2D());
        // With no manager the loop body never runs, but the view is still repainted.
        for (NodeCursor nc = view.getGraph2D().selectedNodes(); manager != null && nc.ok(); nc.next()) {
          // The cursor runs over a snapshot list of the selection, so opening or closing nodes
          // inside the loop leaves it intact.
          Node v = nc.node();
          if (manager.isFolderNode(v)) {
            manager.openFolder(v);
          }
        }
        view.repaint();
      }
    });
    map.put(CLOSE_GROUPS, new AbstractAction("Close Groups") {
      public void actionPerformed(ActionEvent e) {
        HierarchyManager manager = HierarchyManager.getInstance(view.getGraph2D());
        for (NodeCursor nc = view.getGraph2D().selectedNodes(); manager != null && nc.ok(); nc.next()) {
          Node v = nc.node();
          if (manager.isGroupNode(v)) {
            manager.closeGroup(v);
          }
        }
        view.repaint();
      }
    });
    return map;
  }
}
