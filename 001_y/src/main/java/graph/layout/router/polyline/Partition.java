package graph.layout.router.polyline;

import java.util.List;

import y.geom.YRectangle;

/**
 * A division of the plane into rectangular cells.
 */
public interface Partition {
  /** The cells that intersect the given area. */
  List getCells(YRectangle area);

  /** The cells sharing a border segment with the given cell. */
  List getNeighbors(PartitionCell cell);

  /** The obstacles covering the given cell. */
  List getObstacles(PartitionCell cell);
}
