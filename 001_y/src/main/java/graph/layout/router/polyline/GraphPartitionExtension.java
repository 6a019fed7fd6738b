package graph.layout.router.polyline;

/**
 * Adds obstacles to a graph partition and data to its cells.
 */
public interface GraphPartitionExtension {
  /** Called before the plane is divided; obstacles are added here. */
  void preparePartition(PathSearchConfiguration configuration, GraphPartition partition);

  /** Called once a cell is final, before the path search visits it. */
  void onCellFinalized(PartitionCell cell);

  /** Called when a cell is given up again; its data is removed here. */
  void onCellUnlocked(PartitionCell cell);

  /**
   * Called at the end of GraphPartition.clear, after every finalized cell has been unlocked.
   */
  void cleanup();
}
