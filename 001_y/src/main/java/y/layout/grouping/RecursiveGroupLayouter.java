package y.layout.grouping;

import java.awt.geom.Rectangle2D;

import y.base.DataProvider;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.geom.YInsets;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.Layouter;
import y.util.GraphHider;

/**
 * Lays out the contents of each group node on its own with a core layouter, innermost groups
 * first, then fits each group around its children and insets. A group moved by the core layout
 * of its parent takes its contents along.
 */
public class RecursiveGroupLayouter implements Layouter {
  /** A core layouter that leaves every position as it is: only the group bounds are fitted. */
  public static final Layouter NULL_LAYOUTER = new Layouter() {
    public boolean canLayout(LayoutGraph graph) {
      return true;
    }

    public void doLayout(LayoutGraph graph) {
    }
  };

  private static final double DEFAULT_INSET = 15;

  private final Layouter coreLayouter;

  public RecursiveGroupLayouter(Layouter coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    Grouping grouping = new Grouping(graph);
    layoutContents(graph, grouping, null);
    grouping.dispose();
  }

  private void layoutContents(LayoutGraph graph, Grouping grouping, Node group) {
    NodeList children = grouping.getChildren(group);
    for (NodeCursor nc = children.nodes(); nc.ok(); nc.next()) {
      if (grouping.hasChildren(nc.node())) {
        layoutContents(graph, grouping, nc.node());
      }
    }
    // the core sees only the children of this group
    double[] before = new double[2 * children.size()];
    int i = 0;
    for (NodeCursor nc = children.nodes(); nc.ok(); nc.next(), i += 2) {
      before[i] = graph.getX(nc.node());
      before[i + 1] = graph.getY(nc.node());
    }
    GraphHider hider = new GraphHider(graph);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (!children.contains(nc.node())) {
        hider.hide(nc.node());
      }
    }
    coreLayouter.doLayout(graph);
    hider.unhideAll();
    i = 0;
    for (NodeCursor nc = children.nodes(); nc.ok(); nc.next(), i += 2) {
      Node child = nc.node();
      if (grouping.hasChildren(child)) {
        LayoutTool.moveNodes(graph, grouping.getDescendants(child).nodes(),
            graph.getX(child) - before[i], graph.getY(child) - before[i + 1]);
      }
    }
    if (group != null && !children.isEmpty()) {
      Rectangle2D box = LayoutTool.getBoundingBox(graph, children.nodes());
      DataProvider insetsDp = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
      YInsets insets = insetsDp != null && insetsDp.get(group) != null ? YInsets.asYInsets(insetsDp.get(group))
          : new YInsets(DEFAULT_INSET, DEFAULT_INSET, DEFAULT_INSET, DEFAULT_INSET);
      graph.setLocation(group, box.getX() - insets.left, box.getY() - insets.top);
      graph.setSize(group, box.getWidth() + insets.left + insets.right,
          box.getHeight() + insets.top + insets.bottom);
    }
  }
}
