package graph.layout.router.polyline;

import y.layout.Direction;

/**
 * One step of a path: entering a cell through an interval of its border in a direction, with the
 * costs so far and the entrance it came from.
 */
public class CellEntrance {
  /**
   * Only the cell is fixed. Every other field can change and starts at the Java default: null, 0
   * or false.
   */
  private final PartitionCell cell;
  private CellEntrance previousEntrance;
  private OrthogonalInterval enterInterval;
  private Direction enterDirection;
  /**
   * Costs kept here are not the queue's ordering key. Changing this field alone does not reorder a
   * queued entrance; that takes CellEntranceQueue.updateCost.
   */
  private double costs;
  private double heuristicCosts;
  private EdgeCellInfo previousEdgeCellInfo;
  private boolean bent;
  private boolean closed;
  private boolean marked;
  private boolean restrictionLifted;
  /** The heap cell of this entrance while it waits in the CellEntranceQueue, else null. */
  BinaryHeap.Cell heapCell;
  /** Set on the entrances where two joined paths meet. */
  boolean joinPoint;

  /**
   * Path sharing state of the edge distance extension (MinimalEdgeDistanceExtension): the entrance the shared part of the
   * path starts at, the intervals used so far per cell, and those used in this entrance's cell.
   */
  CellEntrance sharingStart;
  /**
   * Both stay null until assigned; nothing in this class creates them.
   */
  java.util.Map usedIntervalsByCell;
  java.util.List usedIntervals;

  public CellEntrance(PartitionCell cell) {
    this.cell = cell;
  }

  public PartitionCell getCell() {
    return cell;
  }

  public CellEntrance getPreviousEntrance() {
    return previousEntrance;
  }

  public void setPreviousEntrance(CellEntrance previousEntrance) {
    this.previousEntrance = previousEntrance;
  }

  public OrthogonalInterval getEnterInterval() {
    return enterInterval;
  }

  public void setEnterInterval(OrthogonalInterval enterInterval) {
    this.enterInterval = enterInterval;
  }

  public Direction getEnterDirection() {
    return enterDirection;
  }

  public void setEnterDirection(Direction enterDirection) {
    this.enterDirection = enterDirection;
  }

  public double getCosts() {
    return costs;
  }

  public void setCosts(double costs) {
    this.costs = costs;
  }

  public double getHeuristicCosts() {
    return heuristicCosts;
  }

  public void setHeuristicCosts(double heuristicCosts) {
    this.heuristicCosts = heuristicCosts;
  }

  public EdgeCellInfo getPreviousEdgeCellInfo() {
    return previousEdgeCellInfo;
  }

  public void setPreviousEdgeCellInfo(EdgeCellInfo previousEdgeCellInfo) {
    this.previousEdgeCellInfo = previousEdgeCellInfo;
  }

  /** Whether the search has settled this entrance: its costs are final. */
  boolean isClosed() {
    return closed;
  }

  void setClosed(boolean closed) {
    this.closed = closed;
  }

  /**
   * Whether the cost adjusters marked this entrance as a regular one (for an edge whose ends overlap:
   * one reached after the path has left the target).
   */
  boolean isMarked() {
    return marked;
  }

  void setMarked(boolean marked) {
    this.marked = marked;
  }

  /** Whether the first or last segment length rule no longer binds the path at this entrance. */
  boolean isRestrictionLifted() {
    return restrictionLifted;
  }

  void setRestrictionLifted(boolean restrictionLifted) {
    this.restrictionLifted = restrictionLifted;
  }

  /** Whether the path has bent before or at this entrance. */
  boolean isBent() {
    return bent;
  }

  void setBent(boolean bent) {
    this.bent = bent;
  }

  public String toString() {
    // Needs a non-null cell. An unset direction or interval prints as null.
    return "CellEntrance " + cell.getId() + " " + enterDirection + " " + enterInterval + " cost " + costs;
  }
}
