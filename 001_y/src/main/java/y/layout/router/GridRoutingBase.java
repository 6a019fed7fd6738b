package y.layout.router;

import java.util.List;

import y.geom.YPoint;

/**
 * The grid settings a router routes on, and the search for a free routing line near a wanted
 * coordinate: on the grid lines (or every spacing units without a grid) up to neighborhood size
 * steps to either side, the nearest line that keeps the minimal distances to the blocked ranges.
 */
abstract class GridRoutingBase {
  private double spacing;
  private int neighborhoodSize;

  void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  void setNeighborhoodSize(int neighborhoodSize) {
    this.neighborhoodSize = neighborhoodSize;
  }

  abstract YPoint getGridOrigin2();

  abstract boolean isGridRoutingEnabled();

  abstract double getGridSpacing();

  abstract double getMinimumNodeDistance();

  abstract double getMinimumEdgeDistance();

  /**
   * Returns the free line next to the wanted coordinate (y if horizontal, else x). The blocked
   * node ranges (double[]{min, max}) must keep the minimal node distance, the lines already taken
   * (Double) the minimal edge distance; with no free line the first candidate is returned.
   */
  double findFreeLine(double wanted, boolean horizontal, List nodeRanges, List takenLines) {
    // Without a grid, the search steps by spacing from the wanted coordinate itself.
    double step = spacing;
    double start = wanted;
    if (isGridRoutingEnabled() && getGridSpacing() > 0) {
      step = getGridSpacing();
      double origin = horizontal ? getGridOrigin2().y : getGridOrigin2().x;
      // Snaps to the nearest grid line: origin 5, spacing 10 and wanted 23 give 25.
      start = origin + Math.round((wanted - origin) / step) * step;
    }
    for (int i = 0; i <= neighborhoodSize; i++) {
      // At each distance the positive side is tried before the negative one; at distance 0 the
      // same line is tested twice.
      for (int sign = 1; sign >= -1; sign -= 2) {
        double line = start + sign * i * step;
        if (isFree(line, nodeRanges, takenLines)) {
          return line;
        }
      }
    }
    // If no line in the neighbourhood is free, the snapped start is returned even though it breaks
    // the distances.
    return start;
  }

  private boolean isFree(double line, List nodeRanges, List takenLines) {
    for (int i = 0; i < nodeRanges.size(); i++) {
      double[] range = (double[]) nodeRanges.get(i);
      // The bounds are strict, here and for taken lines: a line exactly at the minimal distance
      // still counts as free.
      if (line > range[0] - getMinimumNodeDistance() && line < range[1] + getMinimumNodeDistance()) {
        return false;
      }
    }
    for (int i = 0; i < takenLines.size(); i++) {
      if (Math.abs(line - ((Double) takenLines.get(i)).doubleValue()) < getMinimumEdgeDistance()) {
        return false;
      }
    }
    return true;
  }
}
