/*
 * Enforces minimal first and last segment lengths, widened by node halos, for edges that start or
 * end at a node. For each edge it registers itself as a cost adjuster. For each path request whose
 * source is at a node, it also registers as an extra enter interval calculator; the matching
 * finalize and cancel methods remove these registrations. From the request it builds horizontal
 * and vertical ranges around the source node, extended by the minimal first segment length and the
 * halo. addEnterIntervalCosts decides once per step whether the source restriction applies and
 * then delegates to the base implementation, and calculateCosts reads that decision. adjustCost
 * tracks along the entrance chain whether the restriction has been lifted.
 */
package graph.layout.router.polyline;

import java.util.List;

import y.base.Node;
import y.geom.YRectangle;
import y.layout.Direction;
import y.layout.LayoutGraph;
import y.layout.NodeHalo;

class HaloEnterIntervalExtension extends PathSearchExtension implements EnterIntervalCalculator, CostAdjuster {

  /**
   * Tolerance passed to the interval intersection tests.
   */
  private static final double EPSILON = 1.0e-6d;

  /**
   * Rectangle spanned by the two halo ranges; assigned only when the source is at a node with a
   * positive minimal first length or a nonzero halo.
   */
  private YRectangle nodeHaloBounds;
  private Interval horizontalHaloRange;
  private Interval verticalHaloRange;
  private double firstLastSegmentPenalty;
  private double minimalFirstSegmentLength;
  private double minimalLastSegmentLength;

  /**
   * Computed per step in addEnterIntervalCosts and read by calculateCosts, so the two must run in
   * that order.
   */
  private boolean restrictEnterInterval;

  private boolean penaltyEnabled;

  private NodeHalo sourceHalo;
  private NodeHalo targetHalo;

  protected void cleanup() {
    super.cleanup();
    nodeHaloBounds = null;
    horizontalHaloRange = null;
    verticalHaloRange = null;
    sourceHalo = null;
    targetHalo = null;
  }

  /**
   * The cost adjuster stays registered for the whole edge and is removed in finalizeCurrentEdge or
   * cancelCurrentEdge.
   */
  protected void initializeCurrentEdge(final PathSearchContext currentContext) {
    super.initializeCurrentEdge(currentContext);
    currentContext.getPathSearch().addCostAdjuster(this);
  }

  protected void initializeCurrentPathRequest(final PathSearchContext currentContext) {
    super.initializeCurrentPathRequest(currentContext);
    LayoutGraph graph = getConfiguration().getGraph();
    PathRequest request = currentContext.getCurrentRequest();

    // Endpoints that are not at a node use the zero halo, which adds nothing to any range or
    // distance.
    sourceHalo = request.isSourceAtNode() ? NodeHalo.getHalo(graph, (Node) request.getSource().getData()) : NodeHalo.ZERO_HALO;
    targetHalo = request.isTargetAtNode() ? NodeHalo.getHalo(graph, (Node) request.getTarget().getData()) : NodeHalo.ZERO_HALO;

    EdgeLayoutDescriptor descriptor = currentContext.getCurrentEdgeLayoutDescriptor();
    firstLastSegmentPenalty = descriptor.getPenaltySettings().getMinimalFirstLastSegmentLengthPenalty();
    minimalFirstSegmentLength = descriptor.getMinimalFirstSegmentLength();
    minimalLastSegmentLength = descriptor.getMinimalLastSegmentLength();

    // Requires a positive penalty plus at least one of a positive minimal length or a nonzero halo
    // on either end.
    penaltyEnabled = firstLastSegmentPenalty > 0 && (minimalLastSegmentLength > 0 || minimalFirstSegmentLength > 0 ||
            !NodeHalo.ZERO_HALO.equals(sourceHalo) || !NodeHalo.ZERO_HALO.equals(targetHalo));

    if (penaltyEnabled) {
      if (currentContext.getCurrentRequest().isSourceAtNode()) {
        if (minimalFirstSegmentLength > 0 || !NodeHalo.ZERO_HALO.equals(sourceHalo)) {
          YRectangle nodeBounds = currentContext.getCurrentRequest().getSource().getBounds();
          // Example: node at x 100 with width 40, minimal first length 10, halo left 5 and right 0
          // gives the horizontal range 85 to 150.
          horizontalHaloRange = new Interval(nodeBounds.getX() - minimalFirstSegmentLength - sourceHalo.left,
                  nodeBounds.getX() + nodeBounds.getWidth() + minimalFirstSegmentLength + sourceHalo.right);
          verticalHaloRange = new Interval(nodeBounds.getY() - minimalFirstSegmentLength - sourceHalo.top,
                  nodeBounds.getY() + nodeBounds.getHeight() + minimalFirstSegmentLength + sourceHalo.bottom);
          nodeHaloBounds = new YRectangle(horizontalHaloRange.getMin(), verticalHaloRange.getMin(),
                  horizontalHaloRange.getSize(), verticalHaloRange.getSize());
        }
        // Registered whenever the source is at a node; appendEnterIntervals repeats the length and
        // halo check before it uses the ranges.
        currentContext.getPathSearch().addAdditionalEnterIntervalCalculator(this);
      }
    }
  }

  /**
   * Mirrors the registration condition, so the calculator is removed only when it was added.
   */
  protected void cancelCurrentPathRequest(final PathSearchContext currentContext) {
    super.cancelCurrentPathRequest(currentContext);
    if (penaltyEnabled && currentContext.getCurrentRequest().isSourceAtNode()) {
      currentContext.getPathSearch().removeAdditionalEnterIntervalCalculator(this);
    }
  }

  protected void cancelCurrentEdge(final PathSearchContext currentContext) {
    super.cancelCurrentEdge(currentContext);
    currentContext.getPathSearch().removeCostAdjuster(this);
  }

  protected void finalizePath(final Path path) {
    super.finalizePath(path);
    if (penaltyEnabled && getContext().getCurrentRequest().isSourceAtNode()) {
      getContext().getPathSearch().removeAdditionalEnterIntervalCalculator(this);
    }
  }

  protected void finalizeCurrentEdge(final PathSearchContext currentContext) {
    super.finalizeCurrentEdge(currentContext);
    currentContext.getPathSearch().removeCostAdjuster(this);
  }

  void addEnterIntervalCosts(final CellEntrance currentEntrance, final PartitionCell nextCell, final OrthogonalInterval[] enterIntervals, final EdgeCellInfo[] edgeCellInfos, final double[] costs, final double[] heuristicCosts) {
    if (!penaltyEnabled) {
      recordCost("minimal first/last segment length penalty", 0, false);
      return;
    }
    // The restriction applies only near the source. The source must be at a node with a length or
    // halo and must not be placed on a hint. The current entrance must have an interval that
    // overlaps the halo rectangle, and adjustCost must not have lifted the restriction.
    restrictEnterInterval = getContext().getCurrentRequest().isSourceAtNode() && (minimalFirstSegmentLength > 0 || !NodeHalo.ZERO_HALO.equals(sourceHalo))
            && currentEntrance.getEnterInterval() != null && !isEndpointRestricted(true) && !currentEntrance.isRestrictionLifted() &&
            OrthogonalInterval.overlaps(nodeHaloBounds, currentEntrance.getEnterInterval());

    super.addEnterIntervalCosts(currentEntrance, nextCell, enterIntervals, edgeCellInfos, costs, heuristicCosts);
  }

  /**
   * Type 1 is penalized when the interval's location falls inside the halo range on that axis, and
   * type 2 when its extent overlaps the halo range along its own axis. Type 3 is penalized when
   * the previous cell lies entirely within the halo range across the entered direction. The
   * last-segment check afterwards adds its own penalty, so both ends can contribute to one step.
   */
  protected double calculateCosts(final CellEntrance currentEntrance, final PartitionCell nextCell, final OrthogonalInterval enterInterval, final EdgeCellInfo edgeCellInfo, final double currentCosts) {
    double penalty = 0;
    if (restrictEnterInterval) {
      if (edgeCellInfo.getType() == 1) {
        Interval haloRange = enterInterval.isVertical() ? horizontalHaloRange : verticalHaloRange;
        // Example: a vertical interval at x 120 with a horizontal range of 85 to 150 is penalized.
        if (haloRange.contains(enterInterval.getLocation())) {
          penalty = firstLastSegmentPenalty;
        }
      }
      if (edgeCellInfo.getType() == 2) {
        Interval haloRange = enterInterval.isVertical() ? verticalHaloRange : horizontalHaloRange;
        if (enterInterval.getRange().intersects(haloRange, EPSILON)) {
          penalty = firstLastSegmentPenalty;
        }
      }
      if (edgeCellInfo.getType() == 3) {
        if (currentEntrance.getEnterInterval() != null) {
          boolean stabilizes = true;
          PartitionCell entranceCell = currentEntrance.getCell();
          if (currentEntrance.getEnterInterval().isVertical()) {
            stabilizes = horizontalHaloRange.contains(entranceCell.getMinX()) && horizontalHaloRange.contains(entranceCell.getMaxX());
          } else {
            stabilizes = verticalHaloRange.contains(entranceCell.getMinY()) && verticalHaloRange.contains(entranceCell.getMaxY());
          }
          if (stabilizes) {
            penalty = firstLastSegmentPenalty;
          }
        }
      }
    }

    // Only a step into the target cell can shorten the last segment, and a target placed on a hint
    // is exempt.
    if (getContext().getCurrentRequest().isTargetAtNode() && (minimalLastSegmentLength > 0d || !NodeHalo.ZERO_HALO.equals(targetHalo))
            && getContext().isTargetCell(nextCell) && !isEndpointRestricted(false)) {

      if (isWithinLastSegmentDistance(currentEntrance, edgeCellInfo, enterInterval)) {
        penalty += firstLastSegmentPenalty;
      }
    }

    recordCost("minimal first/last segment length penalty", penalty, false);
    return penalty;
  }

  /**
   * Builds the allowed distance from the minimal last length plus the halo side facing the exit
   * direction; exiting upward, for instance, adds the bottom halo. It then skips back over type 0
   * steps and compares that step's distance to the plane, plus the step's own size, against the
   * limit.
   */
  private boolean isWithinLastSegmentDistance(CellEntrance fromEntrance, EdgeCellInfo edgeCellInfo, OrthogonalInterval plane) {
    Direction targetExitDirection = edgeCellInfo.getExitDirection();
    double maximumDistance = minimalLastSegmentLength;
    if (Direction.UP.equals(targetExitDirection)) {
      maximumDistance += targetHalo.bottom;
    } else if (Direction.LEFT.equals(targetExitDirection)) {
      maximumDistance += targetHalo.right;
    } else if (Direction.DOWN.equals(targetExitDirection)) {
      maximumDistance += targetHalo.top;
    } else {
      // Any other direction, including right, uses the left halo.
      maximumDistance += targetHalo.left;
    }

    // walk back over entrances whose edge cell info has type 0
    EdgeCellInfo currentInfo = edgeCellInfo;
    CellEntrance currentEntrance = fromEntrance;
    while (currentEntrance != null && currentInfo != null && currentInfo.getType() == 0) {
      currentInfo = currentEntrance.getPreviousEdgeCellInfo();
      currentEntrance = currentEntrance.getPreviousEntrance();
    }
    if (currentEntrance != null) {
      if (currentInfo != null) {
        switch (currentInfo.getType()) {
          case 1:
          case 3:
            PartitionCell fromCell = currentEntrance.getCell();
            Interval cellRange = plane.isVertical() ? new Interval(fromCell.getMinX(), fromCell.getMaxX()) : new Interval(fromCell.getMinY(), fromCell.getMaxY());
            // Example: a cell spanning 0 to 20 at distance 5 from the plane gives 25, which is
            // penalized only if the limit exceeds 25.
            return cellRange.distanceTo(plane.getLocation()) + cellRange.getSize() < maximumDistance;
          case 2:
            OrthogonalInterval enterInterval = currentEntrance.getEnterInterval();
            return enterInterval.getRange().distanceTo(plane.getLocation()) + enterInterval.getSize() < maximumDistance;
          default:
            return true;
        }
      }
    }
    // the plane is on the target cell
    PartitionCell targetCell = currentEntrance == null ? getContext().getCombinedSourceCell() : currentEntrance.getCell();
    Interval cellRange = plane.isVertical() ? new Interval(targetCell.getMinX(), targetCell.getMaxX()) : new Interval(targetCell.getMinY(), targetCell.getMaxY());
    return cellRange.distanceTo(plane.getLocation()) < maximumDistance;
  }

  /**
   * True when the chosen endpoint is placed on a hint; such endpoints are not penalized here.
   */
  private boolean isEndpointRestricted(boolean sourceSide) {
    PathRequest req = getContext().getCurrentRequest();
    return sourceSide && req.isSourceOnHint() || !sourceSide && req.isTargetOnHint();
  }

  /**
   * Only appends intervals; the proposed one is left in place. When continuing straight in the
   * entrance direction within the halo range, it adds the overlap with the previous interval
   * unless the proposed range already lies inside it, and returns if the two do not meet. When the
   * orientation differs from the previous interval, it adds the part of the proposed range that
   * lies outside the halo range.
   */
  public void appendEnterIntervals(CellEntrance fromEntrance, PartitionCell toCell, OrthogonalInterval proposedEnterInterval, List enterIntervals, PathSearchContext currentContext) {
    if (!penaltyEnabled) {
      return;
    }
    boolean isHorizontal = !proposedEnterInterval.isVertical();
    OrthogonalInterval fromEnterInterval = fromEntrance.getEnterInterval();
    OrthogonalInterval effectiveEnter = proposedEnterInterval;
    if (!fromEntrance.isRestrictionLifted() && fromEnterInterval != null && (minimalFirstSegmentLength > 0 || !NodeHalo.ZERO_HALO.equals(sourceHalo))) {

      if (PathSearch.getDirection(fromEntrance, toCell) == fromEntrance.getEnterDirection()) {
        Interval haloRange = isHorizontal ? verticalHaloRange : horizontalHaloRange;
        if (haloRange.contains(proposedEnterInterval.getLocation()) && !proposedEnterInterval.getRange().coveredBy(fromEnterInterval.getRange())) {
          effectiveEnter = OrthogonalInterval.calculateIntersection(fromEnterInterval, proposedEnterInterval);
          if (effectiveEnter == null) {
            return;
          }
          enterIntervals.add(effectiveEnter);
        }
      }
      if (fromEnterInterval.isVertical() == isHorizontal) {
        Interval halo = isHorizontal ? horizontalHaloRange : verticalHaloRange;
        Interval uncovered = getUncoveredInterval(proposedEnterInterval.getRange(), halo);
        if (uncovered != null) {
          enterIntervals.add(new OrthogonalInterval(uncovered.getMin(), uncovered.getMax(), proposedEnterInterval.getLocation(), proposedEnterInterval.isVertical()));
        }
      }
    }
  }

  /**
   * Returns one side only: the lower part when base starts below the coverer, otherwise the upper
   * part. Example: base 0 to 30 and coverer 10 to 50 give 0 to 10. A base that is fully covered or
   * does not intersect gives null.
   */
  private Interval getUncoveredInterval(Interval base, Interval coverer) {
    Interval uncovered = null;
    if (base.intersects(coverer, EPSILON) && !base.coveredBy(coverer)) {
      if (base.getMin() < coverer.getMin()) {
        uncovered = new Interval(base.getMin(), coverer.getMin());
      } else {
        uncovered = new Interval(coverer.getMax(), base.getMax());
      }
    }
    return uncovered;
  }

  /**
   * Type 0 calls leave the entrance untouched. Otherwise a first entrance, or one following an
   * entrance without an interval, keeps the restriction. It is lifted when the direction changes,
   * the intervals stop overlapping or the earlier step had bends.
   */
  public void adjustCost(CellEntrance entrance, PathSearchContext currentContext, byte adjusterType) {
    if (adjusterType != 0) {
      CellEntrance fromEntrance = entrance.getPreviousEntrance();
      if (fromEntrance == null || fromEntrance.getEnterInterval() == null) {
        entrance.setRestrictionLifted(false);
        return;
      }

      // once lifted, the restriction stays lifted
      if (fromEntrance.isRestrictionLifted()) {
        entrance.setRestrictionLifted(true);
        return;
      }

      if (fromEntrance.getEnterDirection() != entrance.getEnterDirection() ||
              !fromEntrance.getEnterInterval().intersects(entrance.getEnterInterval()) ||
              fromEntrance.getPreviousEdgeCellInfo() != null && fromEntrance.getPreviousEdgeCellInfo().getBendCount() > 0) {
        entrance.setRestrictionLifted(true);
        return;
      }
      entrance.setRestrictionLifted(false);
    }
  }
}
