package graph.layout.router.polyline;

/**
 * Keys of the data that partition extensions store in cells.
 */
public class PartitionCellKeys {
  /** List of the nodes covering the cell. */
  public static final Object NODES_KEY = "PartitionCellKeys.NODES_KEY";
  /** List of the nodes whose halo or minimal edge distance covers the cell but not the node itself. */
  public static final Object NODES_IN_NODE_TO_EDGE_DISTANCE_KEY = "PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY";
}
