package y.layout.grouping;

import java.awt.geom.Rectangle2D;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.Layouter;
import y.util.GraphHider;

/**
 * Lays out the contents of each group node on its own with a core layouter, innermost groups
 * first, then fits each group around its children with the group bounds calculator (while only
 * the children are in the graph). A group moved by the core layout of its parent takes its
 * contents along, the bends of the edges between them too. Empty groups keep their size unless they are to be considered.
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

  private final Layouter coreLayouter;
  private InsetsGroupBoundsCalculator groupBoundsCalculator = new InsetsGroupBoundsCalculator();
  private boolean considerEmptyGroups = true;

  public RecursiveGroupLayouter(Layouter coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  public void setGroupBoundsCalculator(InsetsGroupBoundsCalculator groupBoundsCalculator) {
    this.groupBoundsCalculator = groupBoundsCalculator;
  }

  /** Whether an empty group node is sized to its insets around its center. */
  public void setConsiderEmptyGroupsEnabled(boolean considerEmptyGroups) {
    this.considerEmptyGroups = considerEmptyGroups;
  }

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    Grouping grouping = new Grouping(graph);
    // A null group stands for the top level: its children are the top-level nodes, and no bounds
    // are set for it.
    layoutContents(graph, grouping, null);
    grouping.dispose();
  }

  private void layoutContents(LayoutGraph graph, Grouping grouping, Node group) {
    NodeList children = grouping.getChildren(group);
    // Inner groups are done first, so each group already has its final size when its parent's core
    // layout treats it as one node.
    for (NodeCursor nc = children.nodes(); nc.ok(); nc.next()) {
      if (grouping.isGroupNode(nc.node())) {
        layoutContents(graph, grouping, nc.node());
      }
    }
    if (group != null && children.isEmpty()) {
      if (considerEmptyGroups) {
        // Example: an empty group centered at (50, 50) with insets of 15 all round becomes (35,
        // 35) sized 30 by 30.
        Rectangle2D empty = new Rectangle2D.Double(graph.getCenterX(group), graph.getCenterY(group), 0, 0);
        setBounds(graph, group, groupBoundsCalculator.createEnlargedBounds(graph, group, children, empty));
      }
      return;
    }
    // the core and the bounds calculator see only the children of this group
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
    // The bounds are taken while the other nodes are still hidden, so only the children count.
    Rectangle2D bounds = group == null ? null : groupBoundsCalculator.calculateBounds(graph, group, children);
    hider.unhideAll();
    i = 0;
    for (NodeCursor nc = children.nodes(); nc.ok(); nc.next(), i += 2) {
      Node child = nc.node();
      // The contents of a child group follow the child by the distance the core moved it. Groups
      // without children have nothing to move.
      if (grouping.hasChildren(child)) {
        LayoutTool.moveSubgraph(graph, grouping.getDescendants(child).nodes(),
            graph.getX(child) - before[i], graph.getY(child) - before[i + 1]);
      }
    }
    if (bounds != null) {
      setBounds(graph, group, bounds);
    }
  }

  private static void setBounds(LayoutGraph graph, Node group, Rectangle2D bounds) {
    graph.setLocation(group, bounds.getX(), bounds.getY());
    graph.setSize(group, bounds.getWidth(), bounds.getHeight());
  }
}
