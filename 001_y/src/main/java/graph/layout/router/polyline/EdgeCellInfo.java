package graph.layout.router.polyline;

import y.base.YList;
import y.layout.Direction;

/**
 * How an edge crosses one cell: from an enter interval in one direction to an exit interval in
 * another, with the segments this takes and their numbers along the edge.
 */
public class EdgeCellInfo {
  private final Object edge;
  private final PartitionCell cell;
  private final OrthogonalInterval enterInterval;
  private final OrthogonalInterval exitInterval;
  private final Direction enterDirection;
  private final Direction exitDirection;
  private final int enterSegmentNo;
  private YList cellSegmentInfos;

  public EdgeCellInfo(Object edge, PartitionCell cell, OrthogonalInterval enterInterval, OrthogonalInterval exitInterval,
      Direction enterDirection, Direction exitDirection, int enterSegmentNo) {
    this.edge = edge;
    this.cell = cell;
    this.enterInterval = enterInterval;
    this.exitInterval = exitInterval;
    this.enterDirection = enterDirection;
    this.exitDirection = exitDirection;
    this.enterSegmentNo = enterSegmentNo;
  }

  /**
   * The sideways direction, across the given direction of travel, from the center of the current interval to
   * that of the next one.
   */
  static Direction getSideDirection(OrthogonalInterval current, OrthogonalInterval next, Direction direction) {
    // Equal centers count as not further, giving LEFT or UP.
    boolean further = next.getRange().getCenter() > current.getRange().getCenter();
    if (direction.isVertical()) {
      return further ? Direction.RIGHT : Direction.LEFT;
    }
    return further ? Direction.DOWN : Direction.UP;
  }

  public Object getEdge() {
    return edge;
  }

  public PartitionCell getCell() {
    return cell;
  }

  public OrthogonalInterval getEnterInterval() {
    return enterInterval;
  }

  public OrthogonalInterval getExitInterval() {
    return exitInterval;
  }

  public Direction getEnterDirection() {
    return enterDirection;
  }

  public Direction getExitDirection() {
    return exitDirection;
  }

  /** The kind of the passage: 0 straight through, 1 a turn, 2 a reversal. */
  public byte getType() {
    // The bend count is 0 to 2, so the byte holds it unchanged.
    return (byte) getBendCount();
  }

  /** 0 straight through, 1 for a turn, 2 for a reversal. */
  public int getBendCount() {
    if (enterDirection == exitDirection) {
      return 0;
    }
    // Directions that differ but are not mirrors make a turn.
    return enterDirection == exitDirection.getMirror() ? 2 : 1;
  }

  public int getEnterSegmentNo() {
    return enterSegmentNo;
  }

  public int getExitSegmentNo() {
    // Each bend starts a new segment, e.g. entering on segment 3 with a reversal exits on segment
    // 5.
    return enterSegmentNo + getBendCount();
  }

  /**
   * The segments inside the cell: one running in the enter direction, after a reversal one running
   * sideways, and after a turn or reversal one in the exit direction. A segment may lie anywhere
   * on the cell's range across its direction.
   */
  public YList getCellSegmentInfos() {
    // The list is built on the first call and the same list is returned after, so changes a caller
    // makes stay in it.
    if (cellSegmentInfos == null) {
      cellSegmentInfos = new YList();
      cellSegmentInfos.add(segment(enterDirection));
      if (getBendCount() == 2) {
        cellSegmentInfos.add(segment(getSideDirection(enterInterval, exitInterval, enterDirection)));
      }
      if (getBendCount() > 0) {
        cellSegmentInfos.add(segment(exitDirection));
      }
    }
    return cellSegmentInfos;
  }

  private CellSegmentInfo segment(Direction direction) {
    Interval xs = new Interval(cell.getMinX(), cell.getMaxX());
    Interval ys = new Interval(cell.getMinY(), cell.getMaxY());
    // A vertical segment gets the x span first and a horizontal one the y span first, so the first
    // interval is always the cell's range across the direction.
    return direction.isVertical() ? new CellSegmentInfo(cell, direction, xs, ys) : new CellSegmentInfo(cell, direction, ys, xs);
  }
}
