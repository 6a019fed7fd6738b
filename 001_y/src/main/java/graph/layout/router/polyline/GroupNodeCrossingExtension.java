/*
 * Charges the current edge's group-node crossing penalty during path search when a step moves
 * between partition cells whose group nodes differ. initialize caches the grouping.
 * initializeCurrentPathRequest reads the penalty and, only when it is positive, caches the
 * request's source and target data and the combined source and target cell bounds; cleanup drops
 * these references. Both cost hooks read the NODES_KEY lists that NodeObstacleExtension puts on
 * finalized cells. They test node rectangles against the cached combined bounds.
 */
package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import y.base.Node;
import y.geom.YRectangle;
import y.layout.grouping.Grouping;

class GroupNodeCrossingExtension extends PathSearchExtension
{
  private static final double EPSILON = 1.0E-006D;
  private double groupCrossingPenalty;
  private Object sourceData;
  private Object targetData;
  /**
   * Bounds of the combined source and target cells. A group node counts as containing an endpoint
   * when its slightly grown rectangle contains one of these.
   */
  private YRectangle combinedSourceBounds;
  private YRectangle combinedTargetBounds;
  private Grouping grouping;
  private boolean penaltyEnabled;

  protected void cleanup()
  {
    super.cleanup();
    sourceData = null;
    targetData = null;
    combinedSourceBounds = null;
    combinedTargetBounds = null;
    grouping = null;
  }

  protected void initialize(PathSearchConfiguration config) {
    super.initialize(config);
    grouping = config.getGrouping();
  }

  protected void initializeCurrentPathRequest(PathSearchContext context)
  {
    super.initializeCurrentPathRequest(context);
    groupCrossingPenalty = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getGroupNodeCrossingPenalty();
    // A zero or negative penalty disables both cost hooks, so the cached endpoint fields are only
    // set when they will be read.
    penaltyEnabled = groupCrossingPenalty > 0.0D;
    if (penaltyEnabled) {
      PathRequest request = context.getCurrentRequest();
      sourceData = request.getSource().getData();
      targetData = request.getTarget().getData();
      combinedSourceBounds = context.getCombinedSourceCell().getBounds();
      combinedTargetBounds = context.getCombinedTargetCell().getBounds();
    }
  }

  protected double calculateStartEntranceCost(CellEntrance entrance) {
    // No cost when disabled or when isDummyEdge exempts the current edge.
    if ((!penaltyEnabled) || (getConfiguration().getRoutingBundleManager().isDummyEdge(getContext().getCurrentEdge())))
    {
      return 0.0D;
    }
    double cost = 0.0D;
    // The first entrance of a path has no predecessor and costs nothing. Otherwise both the
    // starting cell and the entered cell are checked, and the penalty is added at most once even
    // if both hold a suspicious group node.
    if (entrance.getPreviousEntrance() != null) {
      PartitionCell nextCell = entrance.getCell();
      PartitionCell starter = entrance.getPreviousEntrance().getCell();
      boolean nextCellHasSuspiciousNode = hasGroupNodeOutsideSource(nextCell);
      boolean startCellHasSuspiciousNode = hasGroupNodeOutsideSource(starter);
      if ((startCellHasSuspiciousNode) || (nextCellHasSuspiciousNode)) {
        cost += groupCrossingPenalty;
      }
    }
    return cost;
  }

  void addEnterIntervalCosts(CellEntrance currentEntrance, 
    PartitionCell nextCell, OrthogonalInterval[] enterIntervals, EdgeCellInfo[] edgeCellInfos, 
    double[] costs, double[] heuristicCosts)
  {
    if (!penaltyEnabled) {
      recordCost("punish group node crossing", 0.0D, false);
      return;
    }

    double penalty = 0.0D;
    if (isGroupCrossingPenalized(currentEntrance, nextCell)) {
      penalty = groupCrossingPenalty;
    }

    // Arrays.fill replaces every entry of costs with the penalty rather than adding to it. All
    // enter intervals get the same value because the check looks only at the two cells, not at an
    // interval. With no penalty the array is left as given.
    if (penalty > 0.0D) {
      Arrays.fill(costs, penalty);
    }
    recordCost("punish group node crossing", penalty, false);
  }

  /**
   * A group node is suspicious when it is not the source node itself and its rectangle does not
   * contain the combined source bounds, so group nodes around the source are not charged.
   * Non-group nodes are ignored.
   */
  private boolean hasGroupNodeOutsideSource(PartitionCell cell) {
    List allCellNodes = getCellNodes(cell);
    for (Iterator it = allCellNodes.iterator(); it.hasNext(); ) {
      Node v = (Node)it.next();
      if (grouping.isGroupNode(v))
      {
        if ((v != sourceData) && (!isInSourceBounds(v)))
          return true;
      }
    }
    return false;
  }

  /**
   * A step is penalized when it enters a group node whose rectangle does not contain the combined
   * target bounds, or leaves a group node under the condition below. For example, stepping into a
   * cell of an unrelated group is charged, while stepping into the group that encloses the target
   * is not.
   */
  private boolean isGroupCrossingPenalized(CellEntrance currentEntrance, PartitionCell nextCell)
  {
    List currentCellNodes = getCellNodes(currentEntrance.getCell());
    List nextCellNodes = getCellNodes(nextCell);
    List groupNodesEntering = findGroupNodesEntering(currentCellNodes, nextCellNodes);
    if (groupNodesEntering != null) {
      for (int i = 0; i < groupNodesEntering.size(); i++) {
        Node node = (Node)groupNodesEntering.get(i);
        if (!isInTargetBounds(node))
        {
          return true;
        }
      }
    }

    List groupNodesLeaving = findGroupNodesLeaving(currentCellNodes, nextCellNodes);
    if (groupNodesLeaving != null) {
      for (int i = 0; i < groupNodesLeaving.size(); i++) {
        Node node = (Node)groupNodesLeaving.get(i);
        boolean isNodeInSource = isInSourceBounds(node);
        boolean isNodeInTarget = isInTargetBounds(node);

        // This holds when the leaving group node's rectangle contains the target bounds and the
        // node is not the source. It does not hold when the node is the target and also contains
        // the source bounds.
        if ((isNodeInTarget) && ((!isNodeInTarget) || (node != sourceData)) && ((!isNodeInSource) || (node != targetData)))
        {
          return true;
        }
      }
    }

    return false;
  }

  private boolean isInTargetBounds(Node node) {
    return isWithinNodeBounds(combinedTargetBounds, node);
  }

  private boolean isInSourceBounds(Node node) {
    return isWithinNodeBounds(combinedSourceBounds, node);
  }

  /**
   * Grows the node rectangle by 1.0E-6 on every side before the containment test, so cell bounds
   * lying exactly on the node border still count as inside. For a 10 x 10 node at (0, 0), cell
   * bounds (0, 0, 10, 10) are contained by the grown rectangle (-0.000001, -0.000001, 10.000002,
   * 10.000002).
   */
  private boolean isWithinNodeBounds(YRectangle cellBounds, Node node) {
    YRectangle r = getConfiguration().getGraph().getRectangle(node);
    YRectangle outer = new YRectangle(r.getX() - 1.0E-006D, 
      r.getY() - 1.0E-006D, r.getWidth() + 2.0E-006D, 
      r.getHeight() + 2.0E-006D);
    return outer.contains(cellBounds);
  }

  /**
   * Returns the group nodes listed for the new cell but not for the old one. It returns null
   * rather than an empty list when there are none, and callers check for null.
   */
  private List findGroupNodesEntering(List oldCellNodes, 
    List newCellNodes) {
    List result = null;
    for (Iterator it = newCellNodes.iterator(); it.hasNext(); ) {
      Node node = (Node)it.next();
      if (grouping.isGroupNode(node)) {
        if (!oldCellNodes.contains(node))
        {
          if (result == null) {
            result = new ArrayList();
          }
          result.add(node);
        }
      }
    }
    return result;
  }

  /**
   * Mirrors findGroupNodesEntering: returns the group nodes of the old cell that are absent from
   * the new one, again null when there are none.
   */
  private List findGroupNodesLeaving(List oldCellNodes, 
    List newCellNodes) {
    List result = null;
    for (Iterator it = oldCellNodes.iterator(); it.hasNext(); ) {
      Node node = (Node)it.next();
      if (grouping.isGroupNode(node)) {
        if (!newCellNodes.contains(node))
        {
          if (result == null) {
            result = new ArrayList();
          }
          result.add(node);
        }
      }
    }
    return result;
  }

  /**
   * Reads the list that NodeObstacleExtension puts on a cell when it is finalized and removes when
   * it is unlocked.
   */
  private List getCellNodes(PartitionCell cell) {
    return (List)cell.getData(PartitionCellKeys.NODES_KEY);
  }
}
