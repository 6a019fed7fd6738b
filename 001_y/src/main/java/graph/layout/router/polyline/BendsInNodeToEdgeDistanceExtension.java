/*
 * Adds a penalty to path-search entrances whose bends fall near nodes listed in a cell's
 * node-to-edge-distance data. initializeCurrentPathRequest reads the penalty and the combined
 * target bounds for each request. addEnterIntervalCosts loads the current cell's nearby nodes into
 * a field before delegating to the superclass. calculateCosts reads that field, so it relies on
 * addEnterIntervalCosts having set it for the same entrance. cleanup drops the per-request
 * references, and every decision is recorded through recordCost under one fixed label.
 */
package graph.layout.router.polyline;

import java.util.Iterator;
import java.util.List;

import y.base.Node;
import y.geom.YRectangle;
import y.layout.Direction;
import y.layout.NodeLayout;

/**
 * Extension that is used to punish bends that are close to foreign nodes.
 */
class BendsInNodeToEdgeDistanceExtension extends PathSearchExtension {
  /**
   * Penalty taken from the current edge's penalty settings; a value of 0 or less turns the
   * extension off through penalizeBends.
   */
  private double bendsInNodePenalty;
  private boolean penalizeBends;
  /**
   * Nodes stored on the current entrance's cell under NODES_IN_NODE_TO_EDGE_DISTANCE_KEY; replaced
   * on each addEnterIntervalCosts call that gets past the penalizeBends check.
   */
  private List nodesInDistance;
  /**
   * Combined target cell bounds; a nearby node that contains these bounds, within 1e-06, always
   * triggers the penalty.
   */
  private YRectangle targetBounds;

  protected void cleanup() {
    super.cleanup();
    this.nodesInDistance = null;
    this.targetBounds = null;
  }

  protected void initializeCurrentPathRequest(
      final PathSearchContext ctx) {
    super.initializeCurrentPathRequest(ctx);
    this.bendsInNodePenalty = ctx.getCurrentEdgeLayoutDescriptor()
        .getPenaltySettings().getBendsInNodeToEdgeDistancePenalty();
    // This tells if the extension should really calculate something meaningful
    this.penalizeBends = this.bendsInNodePenalty > 0;
    this.targetBounds = ctx.getCombinedTargetCell().getBounds();
  }

  void addEnterIntervalCosts(final CellEntrance currentEntrance, final PartitionCell nextCell,
                final OrthogonalInterval[] enterIntervals,
                final EdgeCellInfo[] edgeCellInfos,
                final double[] costs, final double[] heuristicCosts) {
    // Zero is still recorded when the extension is off, so the cost log has an entry for this
    // extension on every call.
    if (!this.penalizeBends) {
      this.recordCost("punish bends in node to edge distance", 0, false);
      return;
    }
    // Check if there are nodes in a distance to this cell
    this.nodesInDistance = getNodesInDistance(currentEntrance.getCell());
    if (!this.nodesInDistance.isEmpty()) {
      super.addEnterIntervalCosts(currentEntrance, nextCell, enterIntervals, edgeCellInfos, costs,
                     heuristicCosts);
    } else {
      this.recordCost("punish bends in node to edge distance", 0, false);
    }
  }

  protected double calculateCosts(final CellEntrance currentEntrance,
                                  final PartitionCell nextCell,
                                  final OrthogonalInterval enterInterval,
                                  final EdgeCellInfo edgeCellInfo, final double currentCosts) {
    // Types 4 and 0 never cost anything and type 1 always costs the full penalty; type 3 and every
    // other type are checked node by node.
    final byte type = edgeCellInfo.getType();
    if (type == 4 || type == 0) {
      this.recordCost("punish bends in node to edge distance", 0, false);
      return 0;
    }

    if (type == 1) {
      this.recordCost("punish bends in node to edge distance", this.bendsInNodePenalty, false);
      return this.bendsInNodePenalty;
    }

    if (type == 3) {
      // Punish unless every node side covers the entering interval
      for (final Iterator iterator = this.nodesInDistance.iterator(); iterator.hasNext(); ) {
        final Node node = (Node) iterator.next();
        if (this.isInsideTargetBounds(node) || !this.isCoveredByNodeSide(currentEntrance.getEnterInterval(), currentEntrance.getEnterDirection(), node)) {
          this.recordCost("punish bends in node to edge distance", this.bendsInNodePenalty, false);
          return this.bendsInNodePenalty;
        }
      }
      this.recordCost("punish bends in node to edge distance", 0, false);
      return 0;
    } else {
      // Punish if nodes are too close
      for (final Iterator it = this.nodesInDistance.iterator(); it.hasNext();) {
        final Node node = (Node) it.next();
        // Unlike type 3, a node whose side does not cover the entrance is excused when
        // isBendingAroundNode holds, while a node containing the target bounds is penalized
        // regardless.
        if (this.isInsideTargetBounds(node) || (!this.isCoveredByNodeSide(currentEntrance.getEnterInterval(), currentEntrance.getEnterDirection(), node) && (!this.isBendingAroundNode(edgeCellInfo, node)))) {
          this.recordCost("punish bends in node to edge distance", this.bendsInNodePenalty, false);
          return this.bendsInNodePenalty;
        }
      }
    }
    this.recordCost("punish bends in node to edge distance", 0, false);
    return 0;
  }

  /**
   * With complementary set to true, the side is the one met first when moving in the direction,
   * for RIGHT the left side at x spanning the node's height; the entrance counts as covered only
   * if that side lies at or ahead of it and its range covers the entrance range.
   */
  private boolean isCoveredByNodeSide(final OrthogonalInterval entrance, final Direction direction, final Node node) {
    final OrthogonalInterval start = this.getNodeSideInterval(node, direction, true);
    return this.isBeforeInterval(start, entrance, direction) && entrance.coveredBy(start);
  }

  /**
   * For RIGHT and DOWN, start must be at least iv's location minus 1e-06; all other directions use
   * the mirrored test. Example: RIGHT with start at 50 and iv at 50.0000005 gives true.
   */
  private boolean isBeforeInterval(final OrthogonalInterval start, final OrthogonalInterval iv, final Direction direction) {
    if (direction == Direction.RIGHT || direction == Direction.DOWN) {
      return start.getLocation() > iv.getLocation() - 1e-06;
    } else {
      return start.getLocation() < iv.getLocation() + 1e-06;
    }
  }


  /**
   * Works against the node's far side (complementary false), e.g. for RIGHT the side at x + width.
   */
  private boolean isBendingAroundNode(final EdgeCellInfo cellInfo, final Node node) {
    final Direction direction = cellInfo.getEnterDirection();
    final OrthogonalInterval start = this.getNodeSideInterval(node, direction, false);
    // We did not have really enough room to reach this interval, so no bending here
    if (this.isBeforeInterval(cellInfo.getEnterInterval(), start, direction)) {
      return false;
    }

    // We can reach the start, so we are not bending around
    if (cellInfo.getEnterInterval().intersects(start, 1e-06)) {
      return true;
    }

    // Neither entrance test decided the case, so the result depends on whether the exit interval
    // lies at or beyond the node's far side in the exit direction.
    final Direction ex = cellInfo.getExitDirection();
    final OrthogonalInterval exitstart = this.getNodeSideInterval(node, ex, false);
    return this.isBeforeInterval(cellInfo.getExitInterval(), exitstart, ex);
  }

  /**
   * RIGHT and LEFT give an interval from y to y + height, DOWN and every other direction one from
   * x to x + width; complementary picks the near side (x for RIGHT, x + width for LEFT), otherwise
   * the opposite side, and the final flag is true only for RIGHT and LEFT.
   */
  private OrthogonalInterval getNodeSideInterval(final Node node, final Direction direction, final boolean complementary) {
    final NodeLayout layout = getConfiguration().getGraph().getNodeLayout(node);
    if (direction.equals(Direction.RIGHT)) {
      return new OrthogonalInterval(layout.getY(), layout.getY() + layout.getHeight(), layout.getX() + (complementary ? 0 : layout.getWidth()), true);
    } else if (direction.equals(Direction.LEFT)) {
      return new OrthogonalInterval(layout.getY(), layout.getY() + layout.getHeight(), layout.getX() + (complementary ? layout.getWidth() : 0), true);
    } else if (direction.equals(Direction.DOWN)) {
      return new OrthogonalInterval(layout.getX(), layout.getX() + layout.getWidth(), layout.getY() + (complementary ? 0 : layout.getHeight()), false);
    } else {
      return new OrthogonalInterval(layout.getX(), layout.getX() + layout.getWidth(), layout.getY() + (complementary ? layout.getHeight() : 0), false);
    }

  }

  private boolean isInsideTargetBounds(final Node node) {
    return this.isRectangleInNode(targetBounds, node);
  }

  private boolean isRectangleInNode(final YRectangle rectangle, final Node node) {
    final YRectangle nodebox = getConfiguration().getGraph().getRectangle(node);
    // The node rectangle grows by 1e-06 on each side so target bounds lying on the border still
    // count as contained; e.g. x 10 and width 20 become 9.999999 and 20.000002.
    final YRectangle nodeRect = new YRectangle(nodebox.getX() - 1e-06, nodebox.getY() - 1e-06, nodebox.getWidth() + 2e-06, nodebox.getHeight() + 2e-06);
    return nodeRect.contains(rectangle);

  }
  private static List getNodesInDistance(final PartitionCell cell) {
    return (List) cell.getData(PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY);
  }

}
