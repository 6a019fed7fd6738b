package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import y.base.Edge;
import y.layout.Direction;

/**
 * Finds the cheapest chain of cells from a source cell to a target cell (A* over cell entrances, kept
 * in the queue oc: one entrance into a cell from each direction, improved in place).
 * A step costs its length, its bends, entering a node that is no end of the edge, and what the
 * extensions add.
 */
public class PathSearch {
  private final GraphPartition partition;
  private final List extensions = new ArrayList();

  PathSearch(GraphPartition partition) {
    this.partition = partition;
  }

  public void addPathSearchExtension(PathSearchExtension extension) {
    extensions.add(extension);
  }

  void initialize(PathSearchConfiguration configuration) {
    for (Iterator it = extensions.iterator(); it.hasNext();) {
      ((PathSearchExtension) it.next()).initialize(configuration);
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
    for (Iterator it = extensions.iterator(); it.hasNext();) {
      PathSearchExtension extension = (PathSearchExtension) it.next();
      extension.initializeCurrentEdge(context);
      extension.initializeCurrentPathRequest(context);
    }
    Edge edge = context.getCurrentEdge();
    PenaltySettings penalties = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings();
    oc queue = new oc();
    // the best entrance found so far into each cell from each direction
    HashMap known = new HashMap();
    for (Iterator it = context.getSourceCells().iterator(); it.hasNext();) {
      CellEntrance start = new CellEntrance((PartitionCell) it.next());
      double costs = 0;
      for (Iterator ext = extensions.iterator(); ext.hasNext();) {
        costs += ((PathSearchExtension) ext.next()).calculateStartEntranceCost(start);
      }
      start.setCosts(costs);
      known.put(start.getCell().getId() + ":" + null, start);
      queue.b(start, costs);
    }
    while (!queue.e()) {
      CellEntrance entrance = queue.c();
      entrance.b(true);
      PartitionCell cell = entrance.getCell();
      if (context.isTargetCell(cell)) {
        for (Iterator it = extensions.iterator(); it.hasNext();) {
          ((PathSearchExtension) it.next()).finalizeCurrentEdge(entrance);
        }
        queue.d();
        return entrance;
      }
      for (Iterator it = partition.getNeighbors(cell).iterator(); it.hasNext();) {
        PartitionCell next = (PartitionCell) it.next();
        Direction direction = b(entrance, next);
        if (!isAllowed(context, cell, next, direction)) {
          continue;
        }
        OrthogonalInterval border = next.createBorderInterval(PartitionCell.PartitionCellBorder.valueOfEnterDirection(direction));
        OrthogonalInterval enter = entrance.getEnterInterval() != null ? entrance.getEnterInterval() : border;
        Direction enterDirection = entrance.getEnterDirection() != null ? entrance.getEnterDirection() : direction;
        int segmentNo = entrance.getPreviousEdgeCellInfo() != null ? entrance.getPreviousEdgeCellInfo().getExitSegmentNo() : 0;
        EdgeCellInfo info = new EdgeCellInfo(edge, cell, enter, border, enterDirection, direction, segmentNo);
        double[] costs = new double[1];
        double[] heuristicCosts = new double[1];
        for (Iterator ext = extensions.iterator(); ext.hasNext();) {
          ((PathSearchExtension) ext.next()).b(entrance, next, new OrthogonalInterval[]{border},
              new EdgeCellInfo[]{info}, costs, heuristicCosts);
        }
        double step = centerDistance(cell, next) / context.c() * penalties.getEdgeLengthPenalty()
            + info.getBendCount() * penalties.getBendPenalty()
            + (entersForeignNode(context, cell, next) ? penalties.getNodeCrossingPenalty() : 0)
            + entersLabels(cell, next, PartitionCellKeys.NODE_LABEL_LAYOUTS_KEY, PartitionCellKeys.NODE_LABEL_CROSSING_COST_FACTORS_KEY)
            * penalties.getNodeLabelCrossingPenalty()
            + entersLabels(cell, next, PartitionCellKeys.EDGE_LABEL_LAYOUTS_KEY, PartitionCellKeys.EDGE_LABEL_CROSSING_COST_FACTORS_KEY)
            * penalties.getEdgeLabelCrossingPenalty();
        double total = entrance.getCosts() + step + costs[0];
        Object key = next.getId() + ":" + direction;
        CellEntrance nextEntrance = (CellEntrance) known.get(key);
        if (nextEntrance != null && (nextEntrance.isClosed() || nextEntrance.getCosts() <= total)) {
          continue;
        }
        boolean queued = nextEntrance != null;
        if (!queued) {
          nextEntrance = new CellEntrance(next);
          known.put(key, nextEntrance);
        }
        nextEntrance.setPreviousEntrance(entrance);
        nextEntrance.setEnterInterval(border);
        nextEntrance.setEnterDirection(direction);
        nextEntrance.setPreviousEdgeCellInfo(info);
        nextEntrance.d(entrance.d() || info.getBendCount() > 0);
        nextEntrance.setCosts(total);
        double heuristic = heuristicCosts[0] + distanceToTargets(context, next) / context.c() * penalties.getEdgeLengthPenalty();
        for (Iterator ext = extensions.iterator(); ext.hasNext();) {
          heuristic += ((PathSearchExtension) ext.next()).calculateHeuristicCosts(nextEntrance);
        }
        nextEntrance.setHeuristicCosts(heuristic);
        if (queued) {
          queue.c(nextEntrance, total + heuristic);
        } else {
          queue.b(nextEntrance, total + heuristic);
        }
      }
    }
    queue.d();
    return null;
  }

  /**
   * A step leaving the source or entering the target must take the direction the port constraint
   * asks for, and under a monotonic restriction no step may run away from the target.
   */
  private boolean isAllowed(PathSearchContext context, PartitionCell cell, PartitionCell next, Direction direction) {
    if (context.getSourceExit() != null && context.isSourceCell(cell) && !context.isSourceCell(next)
        && direction != context.getSourceExit()) {
      return false;
    }
    if (context.getTargetEntry() != null && context.isTargetCell(next) && !context.isTargetCell(cell)
        && direction != context.getTargetEntry()) {
      return false;
    }
    byte restriction = context.getCurrentEdgeLayoutDescriptor().getMonotonicPathRestriction();
    double dx = centerOf(context.getTargetCells(), true) - centerOf(context.getSourceCells(), true);
    double dy = centerOf(context.getTargetCells(), false) - centerOf(context.getSourceCells(), false);
    boolean vertical = restriction == EdgeLayoutDescriptor.MONOTONIC_VERTICAL || restriction == EdgeLayoutDescriptor.MONOTONIC_BOTH;
    boolean horizontal = restriction == EdgeLayoutDescriptor.MONOTONIC_HORIZONTAL || restriction == EdgeLayoutDescriptor.MONOTONIC_BOTH;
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

  /**
   * Whether the step from cell to next enters a node that is neither end of the current edge and
   * that does not already cover cell.
   */
  private boolean entersForeignNode(PathSearchContext context, PartitionCell cell, PartitionCell next) {
    Edge edge = context.getCurrentEdge();
    List nodes = partition.getNodes(next);
    List current = partition.getNodes(cell);
    for (Iterator it = nodes.iterator(); it.hasNext();) {
      Object node = it.next();
      if (node != edge.source() && node != edge.target() && !current.contains(node)) {
        return true;
      }
    }
    return false;
  }

  /** The summed crossing cost factors of the labels (under the keys) covering next but not cell. */
  private static double entersLabels(PartitionCell cell, PartitionCell next, Object labelsKey, Object factorsKey) {
    List labels = (List) next.getData(labelsKey);
    List current = (List) cell.getData(labelsKey);
    double factors = 0;
    for (int i = 0; labels != null && i < labels.size(); i++) {
      if (current == null || !current.contains(labels.get(i))) {
        factors += ((Double) ((List) next.getData(factorsKey)).get(i)).doubleValue();
      }
    }
    return factors;
  }

  private static double centerDistance(PartitionCell c1, PartitionCell c2) {
    return Math.abs(c1.getMinX() + c1.getMaxX() - c2.getMinX() - c2.getMaxX()) * 0.5
        + Math.abs(c1.getMinY() + c1.getMaxY() - c2.getMinY() - c2.getMaxY()) * 0.5;
  }

  private static double distanceToTargets(PathSearchContext context, PartitionCell cell) {
    double min = Double.MAX_VALUE;
    for (Iterator it = context.getTargetCells().iterator(); it.hasNext();) {
      min = Math.min(min, centerDistance(cell, (PartitionCell) it.next()));
    }
    return min;
  }

  /**
   * The direction of the move from the entrance's cell to a neighbouring cell.
   */
  static Direction b(CellEntrance entrance, PartitionCell cell) {
    PartitionCell from = entrance.getCell();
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
