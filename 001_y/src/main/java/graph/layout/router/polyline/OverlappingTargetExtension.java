/*
 * Restricts where a path may end when the combined source and target cells overlap. For each
 * request, initializeCurrentPathRequest decides whether the overlap case applies and caches the
 * target cell's x and y ranges. It also registers the extension as a cost adjuster, which
 * finalizePath or cancelCurrentPathRequest removes again. adjustCost sets marks on entrances and
 * carries them on to following entrances, and both acceptsEntrance and isValidTargetEntrance read
 * these marks.
 */
package graph.layout.router.polyline;

import java.util.List;

import y.base.Node;
import y.geom.YRectangle;
import y.layout.Direction;

/**
 * A path search extension that restricts how paths enter the target
 * if the bounds of source and target overlap.
 */
class OverlappingTargetExtension extends PathSearchExtension implements CostAdjuster {
  // tolerance used when testing the source and target bounds for overlap
  private static final double EPSILON = 1e-6;

  /**
   * True only when source and target differ, request.boundsOverlap() is false and the combined
   * cells overlap; every restriction below is gated on it.
   */
  private boolean overlapsTarget;

  /**
   * Set only while overlapsTarget is true; acceptsEntrance short-circuits on that flag before any
   * code reads these ranges.
   */
  private Interval targetXRange;
  private Interval targetYRange;

  protected void cleanup() {
    super.cleanup();

    targetXRange = null;
    targetYRange = null;
  }

  protected void initializeCurrentPathRequest(final PathSearchContext context) {
    final PathRequest request = context.getCurrentRequest();
    overlapsTarget = !requiresRouting(request) && overlapsSourceAndTarget(request);
    if (overlapsTarget) {
      final YRectangle targetBounds = context.getCombinedTargetCell().getBounds();
      targetXRange = new Interval(targetBounds.getX(), targetBounds.getX() + targetBounds.getWidth());
      targetYRange = new Interval(targetBounds.getY(), targetBounds.getY() + targetBounds.getHeight());
    }
    // Registered even without overlap, because adjustCost then marks every entrance.
    context.getPathSearch().addCostAdjuster(this);
  }

  protected void cancelCurrentPathRequest(final PathSearchContext context) {
    super.cancelCurrentPathRequest(context);
    getContext().getPathSearch().removeCostAdjuster(this);
  }

  protected void finalizePath(final Path path) {
    super.finalizePath(path);
    getContext().getPathSearch().removeCostAdjuster(this);
  }

  boolean acceptsEntrance(final CellEntrance entrance) {
    // An entrance qualifies only when it enters a cell containing the target, its previous
    // entrance does not have the isMarked() flag set, and it lies within the target bounds on both axes.
    return overlapsTarget &&
        (entrance.getPreviousEntrance() == null
        || !entrance.getPreviousEntrance().isMarked())
        && containsTargetNode(entrance.getCell()) && isWithinEnterInterval(entrance) && isCoveredByCrossRange(entrance);
  }

  private boolean isWithinEnterInterval(final CellEntrance entrance) {
    final Direction direction = entrance.getEnterDirection();
    final Interval range = direction.isHorizontal() ? targetXRange : targetYRange;
    // Moving RIGHT or DOWN, the entrance must not lie past the target's far end; moving LEFT or
    // UP, it must not lie before its near end. For example, with a target x-range of [10, 50], a
    // RIGHT entrance at 40 passes and one at 60 fails.
    return direction == Direction.RIGHT || direction == Direction.DOWN ?
        entrance.getEnterInterval().getLocation() <= range.getMax() :
        entrance.getEnterInterval().getLocation() >= range.getMin();
  }

  private boolean isCoveredByCrossRange(final CellEntrance entrance) {
    final Direction direction = entrance.getEnterDirection();
    final Interval range = direction.isHorizontal() ? targetYRange : targetXRange;
    return entrance.getEnterInterval().getRange().coveredBy(range);
  }

  public void adjustCost(final CellEntrance entrance, final PathSearchContext context, final byte originalCost) {
    if (!overlapsTarget) {
      // isValidTargetEntrance ignores marks in this case, so marking here does not block any
      // target.
      entrance.setMarked(true);
    } else if (originalCost == 1 || originalCost == 2) {
      final CellEntrance previous = entrance.getPreviousEntrance();
      // The mark is inherited, so once an entrance of cost 1 or 2 is marked, each later entrance
      // of cost 1 or 2 on that chain is marked too.
      if (previous != null && previous.isMarked()) {
        entrance.setMarked(true);
      } else if (!containsTargetNode(entrance.getCell())) {
        entrance.setMarked(true);
      }
    }
  }

  protected boolean isValidTargetEntrance(final CellEntrance entrance) {
    boolean validTarget = entrance.getPreviousEdgeCellInfo() != null;
    // While overlapping, a target entrance is valid only if its own isMarked() flag is set.
    if (overlapsTarget && !entrance.isMarked()) {
      validTarget = false;
    }
    return validTarget;
  }

  private boolean overlapsSourceAndTarget(PathRequest pathRequest) {
    if (pathRequest.getSource() == pathRequest.getTarget()) {
      return false;
    }
    final YRectangle sourceBounds = getContext().getCombinedSourceCell().getBounds();
    final YRectangle targetBounds = getContext().getCombinedTargetCell().getBounds();

    // EPSILON makes touching bounds count as overlapping: a source spanning x 0..10 and a target
    // starting at x 10 give 10 > 10 - 1e-6.
    return (sourceBounds.x + sourceBounds.width) > (targetBounds.x - EPSILON) &&
        (sourceBounds.y + sourceBounds.height) > (targetBounds.y - EPSILON) &&
        sourceBounds.x < (targetBounds.x + targetBounds.width + EPSILON) &&
        sourceBounds.y < (targetBounds.y + targetBounds.height + EPSILON);
  }

  private boolean requiresRouting(final PathRequest request) {
    if (request.getSource() == request.getTarget()) {
      return false;
    }
    return request.boundsOverlap();
  }

  private boolean containsTargetNode(final PartitionCell cell) {
    final PathRequest request = getContext().getCurrentRequest();
    // A node target is matched against the node list stored in the cell's data; other targets use
    // the context's target-cell test.
    if (request.isTargetAtNode()) {
      final Node targetNode = (Node) request.getTarget().getData();
      final List nodes = getCellNodes(cell);
      return nodes.contains(targetNode);
    }
    return getContext().isTargetCell(cell);
  }

  private static List getCellNodes(final PartitionCell cell) {
    return (List) cell.getData(PartitionCellKeys.NODES_KEY);
  }

}
