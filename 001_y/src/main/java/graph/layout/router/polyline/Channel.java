package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Parallel segments of different edges that would lie on top of each other: they are given
 * distinct locations together.
 */
class Channel {
  private final ArrayList segments = new ArrayList();
  private final ArrayList segmentGroups = new ArrayList();
  /**
   * Keyed by the SegmentInfo itself. A later setCurrentLocation for the same segment replaces the
   * earlier value.
   */
  private final HashMap currentLocations = new HashMap();

  void addSegment(SegmentInfo segment) {
    segments.add(segment);
  }

  /** The segments in their current order; the placer reorders this list. */
  ArrayList getSegmentOrder() {
    // Same live list as getSegments, so reordering it also changes what getSegment(index) returns.
    return segments;
  }

  List getSegments() {
    return segments;
  }

  int segmentCount() {
    return segments.size();
  }

  SegmentInfo getSegment(int index) {
    return (SegmentInfo) segments.get(index);
  }

  void addSegmentGroup(SegmentGroup group) {
    segmentGroups.add(group);
  }

  int segmentGroupCount() {
    return segmentGroups.size();
  }

  SegmentGroup getSegmentGroup(int index) {
    return (SegmentGroup) segmentGroups.get(index);
  }

  void setCurrentLocation(SegmentInfo segment, double location) {
    currentLocations.put(segment, Double.valueOf(location));
  }

  /** The location given to the segment, else its own. */
  double getCurrentLocation(SegmentInfo segment) {
    Double location = (Double) currentLocations.get(segment);
    return location != null ? location.doubleValue() : segment.getLocation();
  }
}
