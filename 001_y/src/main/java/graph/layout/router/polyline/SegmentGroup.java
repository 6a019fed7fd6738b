package graph.layout.router.polyline;

/**
 * Segments of different edges that are laid on one common line (a bundle); its members share one
 * blocked range of a cell.
 */
class SegmentGroup {
  private final Object key;

  SegmentGroup(Object key) {
    this.key = key;
  }

  public String toString() {
    return "SegmentGroup " + key;
  }
}
