package graph.layout.router.polyline;

import y.base.Edge;
import y.layout.Direction;

/**
 * One axis-parallel segment of a routed edge: the range across its axis where it may lie, where it
 * lies now, and how far it reaches along its axis.
 */
class SegmentInfo {
  private final Edge edge;
  private final Direction direction;
  private final Interval locationRange;
  private boolean fixed;
  private final double minDistance;
  /**
   * The only mutable coordinate; nothing here keeps it inside locationRange.
   */
  private double location;
  /**
   * Null until setMaxExtension is called.
   */
  private Interval maxExtension;
  /**
   * Null while the segment belongs to no group.
   */
  private SegmentGroup segmentGroup;

  SegmentInfo(Edge edge, Direction direction, Interval locationRange, double location, boolean fixed, double minDistance) {
    this.edge = edge;
    this.direction = direction;
    this.locationRange = locationRange;
    this.location = location;
    this.fixed = fixed;
    this.minDistance = minDistance;
  }

  Edge getEdge() {
    return edge;
  }

  Direction getDirection() {
    return direction;
  }

  /** Whether the segment runs up or down; its location is then an x value. */
  boolean isVertical() {
    // Any direction that is not horizontal counts as vertical.
    return !direction.isHorizontal();
  }

  Interval getLocationRange() {
    return locationRange;
  }

  double getLocation() {
    return location;
  }

  void setLocation(double location) {
    this.location = location;
  }

  /** A first or last segment: it stays where its port is. */
  boolean isFixed() {
    return fixed;
  }

  void setFixed(boolean fixed) {
    this.fixed = fixed;
  }

  /** The distance this segment keeps to its neighbours in a channel. */
  double getMinDistance() {
    return minDistance;
  }

  /** The part of the axis the segment covers. */
  Interval getMaxExtension() {
    return maxExtension;
  }

  void setMaxExtension(Interval maxExtension) {
    this.maxExtension = maxExtension;
  }

  /** The part of the axis the segment must cover at least; not known here, so null. */
  Interval getMinExtension() {
    return null;
  }

  SegmentGroup getSegmentGroup() {
    return segmentGroup;
  }

  void setSegmentGroup(SegmentGroup segmentGroup) {
    this.segmentGroup = segmentGroup;
  }
}
