package y.layout.grouping;

import java.awt.geom.Rectangle2D;

import y.base.DataProvider;
import y.base.Node;
import y.base.NodeList;
import y.geom.YInsets;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;

/**
 * The bounds of a group node: the box of its children grown by the group's insets from
 * {@link GroupingKeys#GROUP_NODE_INSETS_DPKEY}, 15 on each side where none are given.
 */
public class InsetsGroupBoundsCalculator {
  /**
   * Used on all four sides when the graph has no insets provider or it gives nothing for this
   * group.
   */
  private static final double DEFAULT_INSET = 15;

  public Rectangle2D calculateBounds(LayoutGraph graph, Node group, NodeList children) {
    return createEnlargedBounds(graph, group, children, LayoutTool.getBoundingBox(graph, children.nodes()));
  }

  protected Rectangle2D createEnlargedBounds(LayoutGraph graph, Node group, NodeList children, Rectangle2D bounds) {
    DataProvider insetsDp = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
    YInsets insets = insetsDp == null ? null : YInsets.asYInsets(insetsDp.get(group));
    if (insets == null) {
      insets = new YInsets(DEFAULT_INSET, DEFAULT_INSET, DEFAULT_INSET, DEFAULT_INSET);
    }
    // Example: a children box at (10, 20) sized 100 by 50 with the default insets gives (-5, 5)
    // sized 130 by 80.
    return new Rectangle2D.Double(bounds.getX() - insets.left, bounds.getY() - insets.top,
        bounds.getWidth() + insets.left + insets.right, bounds.getHeight() + insets.top + insets.bottom);
  }
}
