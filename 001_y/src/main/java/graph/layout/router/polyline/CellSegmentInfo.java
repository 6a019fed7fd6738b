package graph.layout.router.polyline;

import y.layout.Direction;

/**
 * The piece of an edge inside one cell that runs in one direction: the range where it may be
 * placed across its direction and the extent it covers along it.
 */
class CellSegmentInfo {
  /**
   * All fields but the segment group are fixed at construction. The group stays null until set.
   */
  private final PartitionCell cell;
  private final Direction direction;
  private final Interval locationRange;
  private final Interval maxExtension;
  private SegmentGroup segmentGroup;

  CellSegmentInfo(PartitionCell cell, Direction direction, Interval locationRange, Interval maxExtension) {
    this.cell = cell;
    this.direction = direction;
    this.locationRange = locationRange;
    this.maxExtension = maxExtension;
  }

  PartitionCell getCell() {
    return cell;
  }

  Direction getDirection() {
    return direction;
  }

  boolean isVertical() {
    // Throws NullPointerException if built with a null direction.
    return direction.isVertical();
  }

  /** Range of x (vertical segment) or y (horizontal segment) values the segment may take. */
  Interval getLocationRange() {
    return locationRange;
  }

  /** Extent along the segment's direction. */
  Interval getMaxExtension() {
    return maxExtension;
  }

  SegmentGroup getSegmentGroup() {
    return segmentGroup;
  }

  void setSegmentGroup(SegmentGroup segmentGroup) {
    this.segmentGroup = segmentGroup;
  }
}
