/*
 * Supplies per-pattern settings to the partial layouter from maps keyed by dummy node, always
 * using the first node of the pattern as the key. The cage comes from the label bundle's bounds,
 * the blocked regions from their own map, the spacing from the grid and the orientation from the
 * bundle's direction.
 */
package graph.layout.router.polyline;

import java.util.List;

import y.base.Node;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YRectangle;
import app.layout.partial.PartialLayouter;

class LabelPartialLayouter extends PartialLayouter {

  private final NodeMap dummy2BlockedRegions;
  private final Grid grid;
  private final NodeMap dummy2LabelInfo;

  LabelPartialLayouter(NodeMap dummy2BlockedRegions, Grid grid, NodeMap dummy2LabelInfo) {
    this.dummy2BlockedRegions = dummy2BlockedRegions;
    this.grid = grid;
    this.dummy2LabelInfo = dummy2LabelInfo;
  }

  /**
   * A pattern without label data gets a null cage.
   */
  protected YRectangle getCage(NodeList pattern) {
    final LabelObstaclePlanner.LabelBundle labelInfo = getLabelInfo(pattern.firstNode());
    return labelInfo == null ? null : labelInfo.bounds;
  }

  protected List getBlockedRegions(NodeList pattern) {
    return (List) dummy2BlockedRegions.get(pattern.firstNode());
  }

  /**
   * Without a grid no spacing is applied.
   */
  protected double getSpacing(NodeList pattern) {
    return grid == null ? 0d : grid.getSpacing();
  }

  /**
   * Missing label data counts as not horizontal.
   */
  protected boolean hasHorizontalOrientation(NodeList pattern) {
    final LabelObstaclePlanner.LabelBundle labelInfo = getLabelInfo(pattern.firstNode());
    return labelInfo != null && labelInfo.getDirection().isHorizontal();
  }

  private LabelObstaclePlanner.LabelBundle getLabelInfo(Node dummy) {
    return (LabelObstaclePlanner.LabelBundle) dummy2LabelInfo.get(dummy);
  }
}
