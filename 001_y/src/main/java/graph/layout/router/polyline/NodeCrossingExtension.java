/*
 * Penalizes path-search steps in which an edge path moves between partition cells and enters or
 * leaves a non-group node that is not a valid endpoint. The grouping is read once in initialize,
 * while the penalty and target bounds are read for each path request. addEnterIntervalCosts fills
 * the costs for a step from the current to the next cell, and calculateStartEntranceCost checks
 * the step from the previous entrance into the start entrance. calculateHeuristicCosts adds a
 * weighted estimate for cells the search state flags with extra cost. Crossing detection compares
 * the node lists stored under NODES_KEY on both cells.
 */
package graph.layout.router.polyline;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import y.base.Node;
import y.geom.YRectangle;
import y.layout.PortCandidate;
import y.layout.grouping.Grouping;

/**
 * This path search extension detects and punishes the crossing of foreign
 * nodes with an edge path. A node is only considered "crossing" if the path
 * does not terminate or start in it.
 */
class NodeCrossingExtension extends PathSearchExtension {
  /**
   * Tolerance by which node rectangles are grown in nodeContainsRectangle.
   */
  private final static double EPSILON = 0.000001d;

  private double nodeCrossingPenalty;
  /**
   * Assigned only when penalizeCrossings is true.
   */
  private YRectangle targetBounds;
  private Grouping grouping;
  private boolean penalizeCrossings;


  protected void cleanup() {
    super.cleanup();
    this.targetBounds = null;
    this.grouping = null;
  }

  protected void initialize(final PathSearchConfiguration configuration) {
    super.initialize(configuration);
    this.grouping = configuration.getGrouping();
  }

  protected void initializeCurrentPathRequest(final PathSearchContext ctx) {
    super.initializeCurrentPathRequest(ctx);

    this.nodeCrossingPenalty = ctx.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getNodeCrossingPenalty();
    this.penalizeCrossings = this.nodeCrossingPenalty > 0;

    // Only the crossing checks read targetBounds, and both callers skip them when the penalty is
    // off.
    if (this.penalizeCrossings) {
      this.targetBounds = ctx.getCombinedTargetCell().getBounds();
    }
  }


  protected double calculateStartEntranceCost(final CellEntrance ce) {
    if (!this.penalizeCrossings) {
      return 0;
    }

    double penalty = 0;
    // Check if the current interval crosses a node
    if (ce.getPreviousEntrance() != null) {
      final PartitionCell previous = ce.getPreviousEntrance().getCell();
      final PartitionCell current = ce.getCell();
      final List previousNodes = this.getCellNodes(previous);
      final List currentNodes = this.getCellNodes(current);
      if (this.crossesNodeBetween(ce.getPreviousEntrance(), previousNodes, currentNodes)) {
        penalty += this.nodeCrossingPenalty;
      }
    }
    return penalty;
  }

  void addEnterIntervalCosts(final CellEntrance currentEntrance,
                final PartitionCell nextCell, final OrthogonalInterval[] enterIntervals,
                final EdgeCellInfo[] edgeCellInfos, final double[] costs,
                final double[] heuristicCosts) {
    if (!this.penalizeCrossings) {
      this.recordCost("punish node crossing", 0, false);
      return;
    }

    double penalty = 0;
    if (this.crossesNode(currentEntrance, nextCell)) {
      penalty = this.nodeCrossingPenalty;
    }
    // Arrays.fill overwrites every slot instead of adding to it; with no crossing the array is
    // left as it was.
    if (penalty > 0) {
      Arrays.fill(costs, penalty);
    }
    this.recordCost("punish node crossing", penalty, false);
  }

  protected double calculateHeuristicCosts(final CellEntrance ce) {
    final PathSearchContext ctx = this.getContext();
    final SearchState searchState = ctx.getSearchState();
    double penalty = 0.0d;
    // This is not guarded by penalizeCrossings; a zero penalty yields 0 and nothing is recorded.
    // It also requires the node crossing penalty to be at least both label crossing penalties.
    // Example: penalty 10, label penalties 5 and 8, weight 3 gives 30.
    if (!ctx.isTargetCell(ce.getCell()) && searchState.hasExtraCost(ce.getCell())) {
      final PenaltySettings pset = ctx.getCurrentEdgeLayoutDescriptor().getPenaltySettings();
      if (this.nodeCrossingPenalty >= pset.getNodeLabelCrossingPenalty() && this.nodeCrossingPenalty >= pset.getEdgeLabelCrossingPenalty()) {
        final int weight = searchState.getCellWeight(ce.getCell());
        penalty = this.nodeCrossingPenalty * weight;
      }
    }
    if (penalty > 0) {
      this.recordCost("HEUR node crossing penalty", penalty, true);
    }

    return penalty;
  }

  private boolean crossesNode(final CellEntrance currentEntrance,
                              final PartitionCell nextCell) {
    final List currentNodes = this.getCellNodes(currentEntrance.getCell());
    final List nextNodes = this.getCellNodes(nextCell);
    return this.crossesNodeBetween(currentEntrance, currentNodes, nextNodes);
  }

  private boolean crossesNodeBetween(final CellEntrance currentEntrance,
                                     final List currentNodes, final List nextNodes) {
    // If the search state excludes every node of the next cell, the step never counts as a
    // crossing.
    if (this.getContext().getSearchState().allExcluded(nextNodes)) {
      return false;
    }

    final Node entering = this.findEnteringNode(currentNodes, nextNodes);
    if (entering != null) {
      // Entering a node counts as a crossing unless isMarked() holds and the node is the request target
      // or contains a port.
      if (!currentEntrance.isMarked() ||
          (!entering.equals(this.getContext().getCurrentRequest().getTarget().getData())) &&
          !this.overlapsPorts(entering)) {
        return true;
      }
    }

    // Leaving a node counts only for a marked entrance, only when the node contains the target
    // bounds or holds a port, and only mid-path.
    final Node leaving = this.findLeavingNode(currentNodes, nextNodes);
    if (leaving != null) {
      final boolean invalidTerminatingNode = currentEntrance.isMarked() &&
          (this.isInTargetBounds(leaving) || this.overlapsPorts(leaving));
      return invalidTerminatingNode && this.isMidPath(currentEntrance);
    }
    return false;
  }

  /**
   * Walks back through previous entrances. isStart stays true only while every visited cell is a
   * source cell, and isEnd likewise for target cells; the walk stops once both are false or the
   * chain ends. Example: target, other, source cells give true after the second step.
   */
  private boolean isMidPath(final CellEntrance currentEntrance) {
    boolean isStart = true;
    boolean isEnd = true;
    CellEntrance ce = currentEntrance;
    while (isStart || isEnd) {
      if (ce == null) {
        break;
      }
      isStart &= this.getContext().isSourceCell(ce.getCell());
      isEnd &= this.getContext().isTargetCell(ce.getCell());
      ce = ce.getPreviousEntrance();
    }
    return !(isStart || isEnd);
  }

  private boolean isInTargetBounds(final Node node) {
    return this.nodeContainsRectangle(this.targetBounds, node);
  }

  /**
   * Only side-fixed candidates from getSideFixedCandidates(false) are tested against the node
   * rectangle; an empty list means no overlap.
   */
  private boolean overlapsPorts(final Node node) {
    final CellPortAssignment assignment = this.getContext().getCurrentRequest().getCandidateSet();
    final List currentPorts = assignment.getSideFixedCandidates(false);
    if (!currentPorts.isEmpty()) {
      final YRectangle rect = this.getConfiguration().getGraph().getRectangle(node);
      for (final Iterator iterator = currentPorts.iterator(); iterator.hasNext(); ) {
        final PortCandidate candidate = (PortCandidate) iterator.next();
        if (rect.contains(assignment.getPoint(candidate, false))) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean nodeContainsRectangle(final YRectangle rectangle,
                                        final Node node) {
    final YRectangle nodebox = this.getConfiguration().getGraph().getRectangle(node);
    // Grown by EPSILON on every side so bounds on the node border still count as inside.
    final YRectangle nodeRect = new YRectangle(nodebox.getX() - NodeCrossingExtension.EPSILON,
                                               nodebox.getY() - NodeCrossingExtension.EPSILON, nodebox.getWidth() + 2 * NodeCrossingExtension.EPSILON, nodebox.getHeight() + 2 * NodeCrossingExtension.EPSILON);
    return nodeRect.contains(rectangle);

  }

  /**
   * Returns the first non-group next-cell node that is missing from the current cell, or, when the
   * current cell holds the request's source data, any node other than that source; the order of
   * nextNodes decides which node is returned.
   */
  private Node findEnteringNode(final List currentNodes,
                                final List nextNodes) {
    for (final Iterator iterator = nextNodes.iterator(); iterator.hasNext();) {
      final Node node = (Node) iterator.next();
      // Group nodes are skipped
      if (!this.grouping.isGroupNode(node)) {
        if (!currentNodes.contains(node)) {
          return node;
        }
        final Object source = this.getContext().getCurrentRequest().getSource().getData();
        if (node != source && currentNodes.contains(source)) {
          return node;
        }
      }
    }
    return null;
  }

  /**
   * Returns the first non-group current-cell node missing from the next cell, or null.
   */
  private Node findLeavingNode(final List currentNodes, final List nextNodes) {
    for (final Iterator iterator = currentNodes.iterator(); iterator.hasNext();) {
      final Node node = (Node) iterator.next();
      // Group nodes are skipped
      if (!this.grouping.isGroupNode(node)) {
        if (!nextNodes.contains(node)) {
          return node;
        }
      }
    }
    return null;
  }

  private List getCellNodes(final PartitionCell cell) {
    return (List) cell.getData(PartitionCellKeys.NODES_KEY);
  }
}
