package layout.hierarchic.incremental;

/**
 * Describes one swim lane: the client object, which orders the lanes when it is comparable, and
 * the lane index the layouter computes.
 */
public class SwimLaneDescriptor implements Comparable {
  private final Object client;
  private int computedLaneIndex;
  private double computedLanePosition;
  private double computedLaneWidth;

  public SwimLaneDescriptor(Object client) {
    this.client = client;
  }

  public int getComputedLaneIndex() {
    return computedLaneIndex;
  }

  void setComputedLaneIndex(int index) {
    this.computedLaneIndex = index;
  }

  public double getComputedLanePosition() {
    return computedLanePosition;
  }

  public double getComputedLaneWidth() {
    return computedLaneWidth;
  }

  void setComputedLaneBounds(double position, double width) {
    this.computedLanePosition = position;
    this.computedLaneWidth = width;
  }

  /** The lane's span of lane indexes in the row: the lane covers its own index only. */
  RowSpan getRowSpan(y.layout.grid.RowDescriptor row) {
    // The row is not consulted; the span is always the computed lane index alone.
    return new RowSpan(computedLaneIndex, computedLaneIndex);
  }

  public int compareTo(Object o) {
    Object other = ((SwimLaneDescriptor) o).client;
    // Clients that are not comparable, of different classes, or null compare as equal, so a stable
    // sort keeps their given order.
    if (client instanceof Comparable && other != null && client.getClass() == other.getClass()) {
      return ((Comparable) client).compareTo(other);
    }
    return 0;
  }

  /**
   * The first and last lane index a lane covers in one row.
   */
  static class RowSpan {
    private final int firstIndex;
    private final int lastIndex;

    RowSpan(int firstIndex, int lastIndex) {
      this.firstIndex = firstIndex;
      this.lastIndex = lastIndex;
    }

    int getFirstIndex() {
      return firstIndex;
    }

    int getLastIndex() {
      return lastIndex;
    }
  }
}
