package graph.layout.router.polyline;

/**
 * The segment comparator under the short names its callers use.
 */
class i extends SegmentComparator {
  i(PathSearchResult result) {
    super(result);
  }

  void b(Channel channel) {
    assignOrder(channel);
  }

  void b(boolean reversed) {
    setReversed(reversed);
  }

  void b(int mode) {
    setComparisonMode(mode);
  }
}
