package layout.hierarchic.incremental;

/**
 * Describes one swim lane: the client object, which orders the lanes when it is comparable, and
 * the lane index the layouter computes.
 */
public class SwimLaneDescriptor implements Comparable {
  private final Object client;
  private int computedLaneIndex;

  public SwimLaneDescriptor(Object client) {
    this.client = client;
  }

  public Object getClientObject() {
    return client;
  }

  public int getComputedLaneIndex() {
    return computedLaneIndex;
  }

  void setComputedLaneIndex(int index) {
    this.computedLaneIndex = index;
  }

  public int compareTo(Object o) {
    Object other = ((SwimLaneDescriptor) o).client;
    if (client instanceof Comparable && other != null && client.getClass() == other.getClass()) {
      return ((Comparable) client).compareTo(other);
    }
    return 0;
  }
}
