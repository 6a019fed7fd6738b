package graph.layout.router.polyline;

/**
 * Segments of different edges that are laid on one common line (a bundle); its members share one
 * blocked range of a cell.
 */
class SegmentGroup {
  private final Object key;
  /**
   * Callers add members through the live list that getSegmentInfos returns.
   */
  private final java.util.List segmentInfos = new java.util.ArrayList();
  /**
   * Null until a caller sets it.
   */
  private SegmentInfo commonSegmentInfo;

  SegmentGroup(Object key) {
    this.key = key;
  }

  /** The member segments. */
  java.util.List getSegmentInfos() {
    return segmentInfos;
  }

  /** The segment standing for all members while the channel is placed. */
  SegmentInfo getCommonSegmentInfo() {
    return commonSegmentInfo;
  }

  void setCommonSegmentInfo(SegmentInfo commonSegmentInfo) {
    this.commonSegmentInfo = commonSegmentInfo;
  }

  public String toString() {
    return "SegmentGroup " + key;
  }
}
