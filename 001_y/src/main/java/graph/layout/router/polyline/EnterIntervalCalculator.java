package graph.layout.router.polyline;

import java.util.List;

/**
 * Offers the path search more enter intervals for a step than the shared border of the two cells.
 */
interface EnterIntervalCalculator {
  /** Adds sub-intervals of the proposed enter interval of the step into the cell to the list. */
  void appendEnterIntervals(CellEntrance entrance, PartitionCell cell, OrthogonalInterval proposedEnterInterval,
      List enterIntervals, PathSearchContext context);
}
