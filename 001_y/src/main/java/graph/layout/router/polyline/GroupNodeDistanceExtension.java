/*
 * Adds a penalty to the path search when a route comes within the minimal node-to-edge distance of
 * a group node. For each path request it reads the penalty from the edge's penalty settings. Only
 * if that penalty is positive does it cache the request's source and target data and the bounds of
 * the combined source and target cells. Start entrances and entered cells are then checked against
 * two per-cell lists stored as cell data: the nodes in node-to-edge distance and the nodes in the
 * cell. When a case applies, the same flat penalty is used; nothing is scaled by distance.
 */
package graph.layout.router.polyline;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import y.base.Node;
import y.geom.YRectangle;
import y.layout.NodeHalo;
import y.layout.grouping.Grouping;

class GroupNodeDistanceExtension extends PathSearchExtension {

  /**
   * Penalty per violating step; zero or negative disables the extension for the current request.
   */
  private double groupNodeDistancePenalty;

  /**
   * Set only while the penalty is enabled; compared by identity with group nodes to exempt the
   * edge's own end nodes.
   */
  private Object sourceData;
  private Object targetData;

  private YRectangle sourceCellBounds;
  private YRectangle targetCellBounds;
  private Grouping grouping;
  private boolean penaltyEnabled;

  /**
   * Drops cached references; the penalty values are overwritten on the next request anyway.
   */
  protected void cleanup() {
    super.cleanup();
    sourceData = null;
    targetData = null;
    sourceCellBounds = null;
    targetCellBounds = null;
    grouping = null;
  }

  protected void initialize(final PathSearchConfiguration config) {
    super.initialize(config);
    this.grouping = config.getGrouping();
  }

  protected void initializeCurrentPathRequest(final PathSearchContext currentContext) {
    super.initializeCurrentPathRequest(currentContext);
    groupNodeDistancePenalty = currentContext.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getMinimalGroupNodeToEdgeDistancePenalty();
    penaltyEnabled = groupNodeDistancePenalty > 0;

    if (penaltyEnabled) {
      sourceData = currentContext.getCurrentRequest().getSource().getData();
      targetData = currentContext.getCurrentRequest().getTarget().getData();
      sourceCellBounds = currentContext.getCombinedSourceCell().getBounds();
      targetCellBounds = currentContext.getCombinedTargetCell().getBounds();
    }
  }

  /**
   * A start entrance without a previous entrance costs nothing. Otherwise the penalty is added
   * once if either the entered cell or the cell before it lies near a group node that does not
   * enclose the target cell.
   */
  protected double calculateStartEntranceCost(final CellEntrance startEntrance) {
    if (!penaltyEnabled) {
      return 0;
    }
    double penalty = 0;
    if (startEntrance.getPreviousEntrance() != null) {
      PartitionCell targetCell = startEntrance.getCell();
      PartitionCell sourceCell = startEntrance.getPreviousEntrance().getCell();

      boolean onTargetCell = hasGroupNodeOutsideTarget(targetCell);
      boolean onSourceCell = hasGroupNodeOutsideTarget(sourceCell);

      if (onSourceCell || onTargetCell) {
        penalty += groupNodeDistancePenalty;
      }
    }
    return penalty;
  }

  /**
   * Uses one value for every interval, since the check depends only on the current and next cell
   * and not on the individual intervals. The cost is recorded even when it is zero.
   */
  void addEnterIntervalCosts(CellEntrance currentEntrance, PartitionCell nextCell, OrthogonalInterval[] enterIntervals, EdgeCellInfo[] edgeCellInfos, double[] costs, double[] heuristicCosts) {
    if (!penaltyEnabled) {
      recordCost("punish minimal group node to edge distance", 0d, false);
      return;
    }

    double penalty = 0;
    if (isGroupNodePenaltyApplicable(currentEntrance, nextCell)) {
      penalty = groupNodeDistancePenalty;
    }

    if (penalty > 0) {
      // Arrays.fill replaces whatever the cost slots held rather than adding to it, and only runs
      // when a penalty applies.
      Arrays.fill(costs, penalty);
    }
    recordCost("punish minimal group node to edge distance", penalty, false);
  }

  /**
   * Returns true for the first group node near the cell, other than the source node, whose
   * rectangle does not contain the target cell bounds. The inner while runs at most once and acts
   * as a guarded block.
   */
  private boolean hasGroupNodeOutsideTarget(PartitionCell cell) {
    for (Iterator dpIter = getNodesInNodeToEdgeDistance(cell).iterator(); dpIter.hasNext();) {
      Node node = (Node) dpIter.next();
      boolean group = grouping.isGroupNode(node);
      while (group && node != sourceData) {
        if (!getConfiguration().getGraph().getRectangle(node).contains(targetCellBounds)) {
          return true;
        }
        break;
      }
    }
    return false;
  }

  /**
   * Two cases. First, a group node near the next cell that is neither near nor inside the current
   * cell means the path approaches a new group node; this is penalized unless that node's distance
   * area covers the target cell. Second, a group node near the current cell that is neither near
   * nor inside the next cell, and whose area covers the target cell, is penalized unless the path
   * has stayed in the source or target area and the node is the source, or is the target while
   * also covering the source cell.
   */
  private boolean isGroupNodePenaltyApplicable(CellEntrance fromEntrance, PartitionCell cell) {
    PartitionCell toCell = fromEntrance.getCell();
    List nodeList = getCellNodes(toCell);
    List nodesInEdgeDistance = getNodesInNodeToEdgeDistance(toCell);
    List nodesInEdgeDistance2 = getNodesInNodeToEdgeDistance(cell);

    // group node to source cell distance punish
    Node repellingNode = findGroupNodeNotInLists(nodesInEdgeDistance, nodesInEdgeDistance2, nodeList);
    if (repellingNode != null) {
      // first crossover group node was found
      if (!isNearTargetCell(repellingNode)) {
        return true;
      }
    }

    // group node to target cell distance punish
    repellingNode = findGroupNodeInOtherList(nodesInEdgeDistance, nodesInEdgeDistance2, getCellNodes(cell));
    if (repellingNode != null) {
      // node is not in source/target cell, but is located in target cell's distance
      if (isNearTargetCell(repellingNode)) {
        boolean nearSource = isNearSourceCell(repellingNode);

        // whether the path so far stays within the source or target cell area
        boolean withinSourceOrTarget = isWithinSourceOrTargetCell(fromEntrance);

        boolean pathFromSource = withinSourceOrTarget && repellingNode == sourceData;
        boolean pathCrossTarget = withinSourceOrTarget && nearSource && repellingNode == targetData;
        if (!pathFromSource && !pathCrossTarget) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Walks back along the entrance chain. source stays true while every cell so far is a source
   * cell or lies near the source node, and target likewise. Returns false as soon as both fail, or
   * the current state when the start of the chain is reached.
   */
  private boolean isWithinSourceOrTargetCell(CellEntrance fromEntrance) {
    boolean source = true;
    boolean target = true;
    CellEntrance curEntrance = fromEntrance;
    PathSearchContext ctx = getContext();
    while (source || target) {
      if (curEntrance == null) {
        return source || target;
      }
      PartitionCell cell = curEntrance.getCell();
      source = source && (ctx.isSourceCell(cell) || getNodesInNodeToEdgeDistance(cell).contains(sourceData));
      target = target && (ctx.isTargetCell(cell) || getNodesInNodeToEdgeDistance(cell).contains(targetData));
      curEntrance = curEntrance.getPreviousEntrance();
    }
    return source || target;
  }

  private boolean isNearTargetCell(Node node) {
    return isWithinNodeDistance(targetCellBounds, node);
  }

  private boolean isNearSourceCell(Node node) {
    return isWithinNodeDistance(sourceCellBounds, node);
  }

  /**
   * Grows the node rectangle by the router's minimal node-to-edge distance plus the node halo on
   * each side and tests whether it fully contains the given bounds. Example: distance 5, halo left
   * 2 and right 0, node at x 100 with width 50 gives an x span from 93 to 155.
   */
  private boolean isWithinNodeDistance(final YRectangle bounds, final Node node) {
    final double minimalNodeToEdgeDistance = getConfiguration().getEdgeRouter().getMinimalNodeToEdgeDistance();
    YRectangle nodeBounds = getConfiguration().getGraph().getRectangle(node);
    final NodeHalo halo = NodeHalo.getHalo(getConfiguration().getGraph(), node);
    YRectangle nodeBB = new YRectangle(nodeBounds.getX() - minimalNodeToEdgeDistance - halo.left,
                                       nodeBounds.getY() - minimalNodeToEdgeDistance - halo.top,
                                       nodeBounds.getWidth() + 2 * minimalNodeToEdgeDistance + halo.left + halo.right,
                                       nodeBounds.getHeight() + 2 * minimalNodeToEdgeDistance + halo.top + halo.bottom);
    return nodeBB.contains(bounds);
  }

  /**
   * Searches the next cell's list; the while acts as an if and returns the first match.
   */
  private Node findGroupNodeNotInLists(List nodesInEdgeDistance, List nodesInEdgeDistance2, List nodeList) {
    for (Iterator dpIter = nodesInEdgeDistance2.iterator(); dpIter.hasNext();) {
      Node node = (Node) dpIter.next();
      while (grouping.isGroupNode(node) && !nodesInEdgeDistance.contains(node) && !nodeList.contains(node)) {
        return node;
      }
    }
    return null;
  }

  /**
   * Mirror of the previous search: it scans the current cell's list and excludes nodes near the
   * next cell or inside it.
   */
  private Node findGroupNodeInOtherList(List nodesInEdgeDistance, List nodesInEdgeDistance2, List nodeList) {
    for (Iterator dpIter = nodesInEdgeDistance.iterator(); dpIter.hasNext();) {
      Node node = (Node) dpIter.next();
      while (grouping.isGroupNode(node) && !nodesInEdgeDistance2.contains(node) && !nodeList.contains(node)) {
        return node;
      }
    }
    return null;
  }

  /**
   * Callers iterate the result directly, so this list must be present on every cell the search
   * visits.
   */
  private List getNodesInNodeToEdgeDistance(PartitionCell first) {
    return (List) first.getData(PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY);
  }

  private List getCellNodes(final PartitionCell cell) {
    return (List) cell.getData(PartitionCellKeys.NODES_KEY);
  }
}
