package graph.layout.router.polyline;

/**
 * Keys of the data that partition extensions store in cells.
 */
public class PartitionCellKeys {
  /** List of the nodes covering the cell. */
  public static final Object NODES_KEY = "PartitionCellKeys.NODES_KEY";
  /** List of the nodes whose halo or minimal edge distance covers the cell but not the node itself. */
  public static final Object NODES_IN_NODE_TO_EDGE_DISTANCE_KEY = "PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY";
  /** List of the node labels covering the cell. */
  public static final Object NODE_LABEL_LAYOUTS_KEY = "PartitionCellKeys.NODE_LABEL_LAYOUTS_KEY";
  /** List of the crossing cost factors of those labels, in the same order. */
  public static final Object NODE_LABEL_CROSSING_COST_FACTORS_KEY = "PartitionCellKeys.NODE_LABEL_CROSSING_COST_FACTORS_KEY";
  /** List of the edge labels covering the cell. */
  public static final Object EDGE_LABEL_LAYOUTS_KEY = "PartitionCellKeys.EDGE_LABEL_LAYOUTS_KEY";
  /** List of the crossing cost factors of those labels, in the same order. */
  public static final Object EDGE_LABEL_CROSSING_COST_FACTORS_KEY = "PartitionCellKeys.EDGE_LABEL_CROSSING_COST_FACTORS_KEY";
  /** The id of the partition grid cell covering the cell. */
  public static final Object PARTITION_GRID_CELL_ID_KEY = "PartitionCellKeys.PARTITION_GRID_CELL_ID_KEY";
  /** The row index (an Integer) of the partition grid cell covering the cell. */
  public static final Object PARTITION_GRID_ROW_INDEX_KEY = "PartitionCellKeys.PARTITION_GRID_ROW_INDEX_KEY";
  /** The column index (an Integer) of the partition grid cell covering the cell. */
  public static final Object PARTITION_GRID_COLUMN_INDEX_KEY = "PartitionCellKeys.PARTITION_GRID_COLUMN_INDEX_KEY";
}
