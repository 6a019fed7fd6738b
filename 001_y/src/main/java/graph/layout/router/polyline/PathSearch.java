package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import y.base.Edge;
import y.layout.Direction;

/**
 * Finds the cheapest chain of cells from a source cell to a target cell (A* over cell entrances, kept
 * in the CellEntranceQueue: one entrance into a cell from each direction, improved in place).
 * A step costs its length, its bends, entering a node that is no end of the edge, and what the
 * extensions add.
 */
public class PathSearch {
  private final GraphPartition partition;
  PathSearchConfiguration configuration;
  private final List extensions = new ArrayList();
  /** Edge to the path found for it last. */
  private final HashMap finalizedPaths = new HashMap();
  /** Whether the steps of the cell router's detour search are reported; off unless asked for. */
  private boolean reportSteps;
  private final List reportedSteps = new ArrayList();
  private final List costAdjusters = new ArrayList();
  private final List calculators = new ArrayList();

  PathSearch(GraphPartition partition) {
    this.partition = partition;
  }

  public void addPathSearchExtension(PathSearchExtension extension) {
    extensions.add(extension);
  }

  /** Lets the calculator offer enter intervals for the steps of the current request. */
  void addAdditionalEnterIntervalCalculator(EnterIntervalCalculator calculator) {
    // A calculator added twice is kept once; calculators are asked in the order added.
    if (!calculators.contains(calculator)) {
      calculators.add(calculator);
    }
  }

  void removeAdditionalEnterIntervalCalculator(EnterIntervalCalculator calculator) {
    calculators.remove(calculator);
  }

  /** Lets the adjuster mark the entrances of the current request. */
  void addCostAdjuster(CostAdjuster adjuster) {
    if (!costAdjusters.contains(adjuster)) {
      costAdjusters.add(adjuster);
    }
  }

  void removeCostAdjuster(CostAdjuster adjuster) {
    costAdjusters.remove(adjuster);
  }

  private void adjust(CellEntrance entrance, PathSearchContext context, byte mode) {
    // The mark is reset first because an entrance that is improved in place comes back here, and
    // an old mark must not outlive the new costs.
    entrance.setMarked(false);
    for (int i = 0; i < costAdjusters.size(); i++) {
      ((CostAdjuster) costAdjusters.get(i)).adjustCost(entrance, context, mode);
    }
  }

  private boolean isValidTarget(CellEntrance entrance) {
    for (Iterator it = extensions.iterator(); it.hasNext();) {
      if (!((PathSearchExtension) it.next()).isValidTargetEntrance(entrance)) {
        return false;
      }
    }
    return true;
  }

  void initialize(PathSearchConfiguration configuration) {
    this.configuration = configuration;
    for (Iterator it = extensions.iterator(); it.hasNext();) {
      ((PathSearchExtension) it.next()).initialize(configuration);
    }
  }

  void finalizePathSearchResult(PathSearchResult result) {
    for (Iterator it = extensions.iterator(); it.hasNext();) {
      ((PathSearchExtension) it.next()).finalizePathSearchResult(result);
    }
  }

  void finalizeEdges(PathSearchContext context) {
    for (Iterator it = extensions.iterator(); it.hasNext();) {
      ((PathSearchExtension) it.next()).finalizeEdges(context);
    }
  }

  void cleanup() {
    for (Iterator it = extensions.iterator(); it.hasNext();) {
      ((PathSearchExtension) it.next()).cleanup();
    }
  }

  /**
   * Searches a path for the context's current edge; returns its last entrance (in a target cell),
   * or null if no target cell can be reached.
   */
  CellEntrance findPath(PathSearchContext context) {
    // Each extension starts the edge before the request; on failure they are cancelled in the
    // opposite order.
    for (Iterator it = extensions.iterator(); it.hasNext();) {
      PathSearchExtension extension = (PathSearchExtension) it.next();
      extension.initializeCurrentEdge(context);
      extension.initializeCurrentPathRequest(context);
    }
    Edge edge = context.getCurrentEdge();
    PenaltySettings penalties = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings();
    CellEntranceQueue queue = new CellEntranceQueue();
    // the best entrance found so far into each cell from each direction
    HashMap known = new HashMap();
    for (Iterator it = context.getSourceCells().iterator(); it.hasNext();) {
      CellEntrance start = new CellEntrance((PartitionCell) it.next());
      adjust(start, context, CostAdjuster.MODE_NONE);
      double costs = 0;
      for (Iterator ext = extensions.iterator(); ext.hasNext();) {
        costs += ((PathSearchExtension) ext.next()).calculateStartEntranceCost(start);
      }
      start.setCosts(costs);
      // Start entrances have no direction, so their key ends in "null"; an extension's start into
      // the same cell with a direction gets its own key and does not compete with it.
      known.put(start.getCell().getId() + ":" + null, start);
      queue.add(start, costs);
    }
    // start entrances the extensions add, into cells next to the source cells
    List extraStarts = new ArrayList();
    for (Iterator ext = extensions.iterator(); ext.hasNext();) {
      ((PathSearchExtension) ext.next()).appendStartEntrances(extraStarts);
    }
    for (Iterator it = extraStarts.iterator(); it.hasNext();) {
      CellEntrance start = (CellEntrance) it.next();
      Object key = start.getCell().getId() + ":" + start.getEnterDirection();
      adjust(start, context, CostAdjuster.MODE_NONE);
      // Needs a previous entrance. With centers 10 apart, length unit 5 and length penalty 2, the
      // length part is 10 / 5 * 2 = 4.
      double costs = centerDistance(start.getPreviousEntrance().getCell(), start.getCell()) / context.getLengthUnit() * penalties.getEdgeLengthPenalty();
      for (Iterator ext = extensions.iterator(); ext.hasNext();) {
        costs += ((PathSearchExtension) ext.next()).calculateStartEntranceCost(start);
      }
      // Of several starts with the same cell and direction, only the cheapest is kept and queued.
      if (known.get(key) == null || ((CellEntrance) known.get(key)).getCosts() > costs) {
        start.setCosts(costs);
        known.put(key, start);
        queue.add(start, costs);
      }
    }
    while (!queue.isEmpty()) {
      CellEntrance entrance = queue.removeMin();
      // A closed entrance is final: the check before an update skips it, however cheap the new
      // way.
      entrance.setClosed(true);
      PartitionCell cell = entrance.getCell();
      // The target test runs when an entrance leaves the queue, not when it is added, so the
      // entrance returned is the cheapest by queue order that the extensions accept.
      if (context.isTargetCell(cell) && isValidTarget(entrance)) {
        ArrayList chain = new ArrayList();
        // Walking back and inserting at the front yields the chain from the start entrance to the
        // target.
        for (CellEntrance e = entrance; e != null; e = e.getPreviousEntrance()) {
          chain.add(0, e);
        }
        Path path = new Path(chain, entrance.getCosts());
        // Overwrites the path found for this edge earlier; the path finder reads it from here.
        finalizedPaths.put(edge, path);
        for (Iterator it = extensions.iterator(); it.hasNext();) {
          ((PathSearchExtension) it.next()).finalizePath(path);
        }
        for (Iterator it = extensions.iterator(); it.hasNext();) {
          ((PathSearchExtension) it.next()).finalizeCurrentEdge(context);
        }
        queue.clear();
        return entrance;
      }
      for (Iterator it = partition.getNeighbors(cell).iterator(); it.hasNext();) {
        PartitionCell next = (PartitionCell) it.next();
        Direction direction = getDirection(entrance, next);
        if (!isAllowed(context, cell, next, direction)) {
          continue;
        }
        OrthogonalInterval border = next.createBorderInterval(PartitionCell.PartitionCellBorder.valueOfEnterDirection(direction));
        // A start entrance has no enter interval or direction, so the border being crossed and
        // this step's direction are used instead.
        OrthogonalInterval enter = entrance.getEnterInterval() != null ? entrance.getEnterInterval() : border;
        Direction enterDirection = entrance.getEnterDirection() != null ? entrance.getEnterDirection() : direction;
        int segmentNo = entrance.getPreviousEdgeCellInfo() != null ? entrance.getPreviousEdgeCellInfo().getExitSegmentNo() : 0;
        // the shared border and the sub-intervals the calculators offer; the cheapest one is taken
        List intervalList = new ArrayList();
        // The full border is always index 0, so with no calculators it is the one taken. Only a
        // strictly lower cost replaces it, so ties keep the earlier interval.
        intervalList.add(border);
        for (int i = 0; i < calculators.size(); i++) {
          ((EnterIntervalCalculator) calculators.get(i)).appendEnterIntervals(entrance, next, border, intervalList, context);
        }
        OrthogonalInterval[] intervals = (OrthogonalInterval[]) intervalList.toArray(new OrthogonalInterval[intervalList.size()]);
        EdgeCellInfo[] infos = new EdgeCellInfo[intervals.length];
        for (int i = 0; i < intervals.length; i++) {
          infos[i] = new EdgeCellInfo(edge, cell, enter, intervals[i], enterDirection, direction, segmentNo);
        }
        double[] costs = new double[intervals.length];
        double[] heuristicCosts = new double[intervals.length];
        for (Iterator ext = extensions.iterator(); ext.hasNext();) {
          // each extension fills arrays of its own; the sums are taken
          double[] extensionCosts = new double[intervals.length];
          double[] extensionHeuristicCosts = new double[intervals.length];
          ((PathSearchExtension) ext.next()).addEnterIntervalCosts(entrance, next, intervals, infos, extensionCosts, extensionHeuristicCosts);
          for (int i = 0; i < intervals.length; i++) {
            costs[i] += extensionCosts[i];
            heuristicCosts[i] += extensionHeuristicCosts[i];
          }
        }
        int best = 0;
        for (int i = 1; i < intervals.length; i++) {
          if (costs[i] < costs[best]) {
            best = i;
          }
        }
        border = intervals[best];
        EdgeCellInfo info = infos[best];
        // Slot 0 now holds the chosen interval's costs; only slot 0 is read below.
        costs[0] = costs[best];
        heuristicCosts[0] = heuristicCosts[best];
        // Length plus bends. Cells centered at (5,5) and (15,5), length unit 5, length penalty 1,
        // one bend with penalty 3: 10 / 5 * 1 + 3 = 5.
        double step = centerDistance(cell, next) / context.getLengthUnit() * penalties.getEdgeLengthPenalty()
            + info.getBendCount() * penalties.getBendPenalty();
        double total = entrance.getCosts() + step + costs[0];
        // Same key format as for the start entrances: cell id and entering direction.
        Object key = next.getId() + ":" + direction;
        CellEntrance nextEntrance = (CellEntrance) known.get(key);
        // An equal cost keeps the entrance already known.
        if (nextEntrance != null && (nextEntrance.isClosed() || nextEntrance.getCosts() <= total)) {
          continue;
        }
        // A known open entrance is improved in place and re-prioritised, so each key is queued at
        // most once.
        boolean queued = nextEntrance != null;
        if (!queued) {
          nextEntrance = new CellEntrance(next);
          known.put(key, nextEntrance);
        }
        nextEntrance.setPreviousEntrance(entrance);
        nextEntrance.setEnterInterval(border);
        nextEntrance.setEnterDirection(direction);
        nextEntrance.setPreviousEdgeCellInfo(info);
        nextEntrance.setBent(entrance.isBent() || info.getBendCount() > 0);
        nextEntrance.setCosts(total);
        adjust(nextEntrance, context, CostAdjuster.MODE_FIRST);
        // The estimate is the length part of the step cost taken to the nearest target cell, plus
        // the interval's and the extensions' estimates; the queue orders by cost plus estimate.
        double heuristic = heuristicCosts[0] + distanceToTargets(context, next) / context.getLengthUnit() * penalties.getEdgeLengthPenalty();
        for (Iterator ext = extensions.iterator(); ext.hasNext();) {
          heuristic += ((PathSearchExtension) ext.next()).calculateHeuristicCosts(nextEntrance);
        }
        nextEntrance.setHeuristicCosts(heuristic);
        if (queued) {
          queue.updateCost(nextEntrance, total + heuristic);
        } else {
          queue.add(nextEntrance, total + heuristic);
        }
      }
    }
    // No target was reached: the extensions drop the request, then the edge.
    queue.clear();
    for (Iterator it = extensions.iterator(); it.hasNext();) {
      PathSearchExtension extension = (PathSearchExtension) it.next();
      extension.cancelCurrentPathRequest(context);
      extension.cancelCurrentEdge(context);
    }
    return null;
  }

  /**
   * A step leaving the source or entering the target must take the direction the port constraint
   * asks for, and under a monotonic restriction no step may run away from the target.
   */
  private boolean isAllowed(PathSearchContext context, PartitionCell cell, PartitionCell next, Direction direction) {
    // Only the step out of the source cells into other cells must follow the exit direction; moves
    // between source cells are free.
    if (context.getSourceExit() != null && context.isSourceCell(cell) && !context.isSourceCell(next)
        && direction != context.getSourceExit()) {
      return false;
    }
    if (context.getTargetEntry() != null && context.isTargetCell(next) && !context.isTargetCell(cell)
        && direction != context.getTargetEntry()) {
      return false;
    }
    byte restriction = context.getCurrentEdgeLayoutDescriptor().getMonotonicPathRestriction();
    // An empty source or target list makes the mean 0 / 0, which is NaN; every comparison below is
    // then false and no step is forbidden.
    double dx = centerOf(context.getTargetCells(), true) - centerOf(context.getSourceCells(), true);
    double dy = centerOf(context.getTargetCells(), false) - centerOf(context.getSourceCells(), false);
    boolean vertical = restriction == EdgeLayoutDescriptor.MONOTONIC_VERTICAL || restriction == EdgeLayoutDescriptor.MONOTONIC_BOTH;
    boolean horizontal = restriction == EdgeLayoutDescriptor.MONOTONIC_HORIZONTAL || restriction == EdgeLayoutDescriptor.MONOTONIC_BOTH;
    // Y grows downwards (DOWN is the move to larger y), so with the target lower (dy > 0) a step
    // UP is refused under a vertical restriction.
    return !(vertical && (direction == Direction.UP && dy > 0 || direction == Direction.DOWN && dy < 0)
        || horizontal && (direction == Direction.LEFT && dx > 0 || direction == Direction.RIGHT && dx < 0));
  }

  /** The mean of the cells' center x (or y) values. */
  private static double centerOf(List cells, boolean x) {
    double sum = 0;
    for (Iterator it = cells.iterator(); it.hasNext();) {
      PartitionCell c = (PartitionCell) it.next();
      sum += x ? c.getMinX() + c.getMaxX() : c.getMinY() + c.getMaxY();
    }
    return sum * 0.5 / cells.size();
  }

  private static double centerDistance(PartitionCell c1, PartitionCell c2) {
    // Half the sum of bounds is the center, so this is the Manhattan distance of the centers:
    // [0,10]x[0,10] and [10,30]x[0,10] give 15.
    return Math.abs(c1.getMinX() + c1.getMaxX() - c2.getMinX() - c2.getMaxX()) * 0.5
        + Math.abs(c1.getMinY() + c1.getMaxY() - c2.getMinY() - c2.getMaxY()) * 0.5;
  }

  private static double distanceToTargets(PathSearchContext context, PartitionCell cell) {
    // With no target cells the estimate is Double.MAX_VALUE.
    double min = Double.MAX_VALUE;
    for (Iterator it = context.getTargetCells().iterator(); it.hasNext();) {
      min = Math.min(min, centerDistance(cell, (PartitionCell) it.next()));
    }
    return min;
  }

  /** The path last found for the edge, or null. */
  /** A finder of single paths over this search. */
  PathFinder createPathFinder() {
    return new PathFinder();
  }

  /** Finds the path of the context's current request. */
  class PathFinder {
    /** The path of the current request, entering its first cell in the given direction (any if null). */
    Path find(PathSearchContext context, Direction enterDirection) {
      // Only the exit from the source changes; the entry into the target stays as the context had
      // it.
      context.setPortDirections(enterDirection, context.getTargetEntry());
      // An older stored path for the edge is not returned when this search fails.
      return findPath(context) != null ? getFinalizedPath(context.getCurrentEdge()) : null;
    }

    /** The path of the current request, entering its first cell in any direction. */
    Path find(PathSearchContext context) {
      return find(context, null);
    }

    /** Whether the finder is to search quickly (set for runs with a long maximum duration). */
    private boolean quick;

    boolean isQuick() {
      return quick;
    }

    void setQuick(boolean quick) {
      this.quick = quick;
    }
  }

  Path getFinalizedPath(Edge edge) {
    return (Path) finalizedPaths.get(edge);
  }

  void setReportSteps(boolean reportSteps) {
    this.reportSteps = reportSteps;
  }

  /** Whether the steps of a search are to be reported now. */
  boolean isReportingSteps(PathSearchContext context, boolean forward) {
    // Only forward steps are reported.
    return reportSteps && forward;
  }

  /** Reports one step of the cell router's search: the entrance reached. */
  void reportStep(CellEntrance entrance, PartitionCell cell, List startEntrances, List intervals, PathSearchContext context,
      Object data, int[] counter, int expansionCount, boolean forward) {
    reportedSteps.add(entrance);
  }

  /** The entrances reported so far. */
  List getReportedSteps() {
    return reportedSteps;
  }

  // The same under the names the extensions use.
  static Direction getEnterDirection(CellEntrance entrance, PartitionCell cell) {
    return getDirection(entrance, cell);
  }

  /**
   * The direction of the move from the entrance's cell to a neighbouring cell.
   */
  static Direction getDirection(CellEntrance entrance, PartitionCell cell) {
    return getDirection(entrance.getCell(), cell);
  }

  static Direction directionBetween(CellEntrance entrance, PartitionCell cell) {
    return getDirection(entrance, cell);
  }

  /** The part of the border two neighbouring cells share. */
  static OrthogonalInterval getSharedInterval(PartitionCell from, PartitionCell to) {
    Direction direction = getDirection(from, to);
    if (direction.isHorizontal()) {
      // The shared border lies on the from cell's right or left side, over the overlap of the y
      // ranges: [0,10] and [5,20] give [5,10].
      double x = direction == Direction.RIGHT ? from.getMaxX() : from.getMinX();
      return new OrthogonalInterval(Math.max(from.getMinY(), to.getMinY()), Math.min(from.getMaxY(), to.getMaxY()), x, true);
    }
    double y = direction == Direction.DOWN ? from.getMaxY() : from.getMinY();
    return new OrthogonalInterval(Math.max(from.getMinX(), to.getMinX()), Math.min(from.getMaxX(), to.getMaxX()), y, false);
  }

  static OrthogonalInterval intervalBetween(PartitionCell from, PartitionCell to) {
    return getSharedInterval(from, to);
  }

  /** The direction of the move from one cell to a neighbouring cell. */
  static Direction getDirection(PartitionCell from, PartitionCell cell) {
    // Tested in order right, left, down; anything else counts as UP. This holds only for cells
    // that share a border; overlapping cells also give UP.
    if (cell.getMinX() >= from.getMaxX()) {
      return Direction.RIGHT;
    } else if (cell.getMaxX() <= from.getMinX()) {
      return Direction.LEFT;
    } else if (cell.getMinY() >= from.getMaxY()) {
      return Direction.DOWN;
    } else {
      return Direction.UP;
    }
  }
}
