package graph.layout.router.polyline;

/**
 * Extension base that keeps the partition and does nothing on the cell events.
 */
public abstract class GraphPartitionExtensionAdapter implements GraphPartitionExtension {
  private GraphPartition graphPartition;

  public void preparePartition(PathSearchConfiguration configuration, GraphPartition partition) {
    this.graphPartition = partition;
  }

  /**
   * Subclasses override only the events they need.
   */
  public void onCellFinalized(PartitionCell cell) {
  }

  public void onCellUnlocked(PartitionCell cell) {
  }

  public void cleanup() {
    // Until preparePartition runs again, getGraphPartition returns null.
    this.graphPartition = null;
  }

  protected GraphPartition getGraphPartition() {
    return graphPartition;
  }
}
