package y.layout.grid;

import java.util.HashSet;
import java.util.Set;

import y.base.DataProvider;
import y.base.Graph;
import y.base.NodeCursor;
import y.base.YList;

/**
 * A grid of rows and columns that the nodes of a graph are assigned to (each node to a
 * {@link PartitionCellId} under {@link #PARTITION_CELL_DPKEY}).
 */
public class PartitionGrid {
  /** Graph to its {@link PartitionGrid}. */
  public static final Object PARTITION_GRID_DPKEY = "y.layout.grid.PartitionGrid.PARTITION_GRID_DPKEY";
  /** Node to its {@link PartitionCellId}. */
  public static final Object PARTITION_CELL_DPKEY = "y.layout.grid.PartitionGrid.PARTITION_CELL_DPKEY";

  /**
   * getRows and getColumns return these lists themselves, so changes made by callers change the
   * grid.
   */
  private final YList rows = new YList();
  private final YList columns = new YList();

  /**
   * Each descriptor's index equals its list position, which createCellId(int, int) relies on. A
   * count of 0 or less gives no rows or columns.
   */
  public PartitionGrid(int rowCount, int columnCount) {
    for (int i = 0; i < rowCount; i++) {
      rows.add(new RowDescriptor(i));
    }
    for (int i = 0; i < columnCount; i++) {
      columns.add(new ColumnDescriptor(i));
    }
  }

  /**
   * Returns the grid the graph carries, or <code>null</code>.
   */
  public static PartitionGrid getPartitionGrid(Graph graph) {
    DataProvider dp = graph.getDataProvider(PARTITION_GRID_DPKEY);
    // Only the provider's value for the graph itself is read.
    return dp != null ? (PartitionGrid) dp.get(graph) : null;
  }

  /**
   * Whether the graph has a grid and its nodes lie in at least two different rows.
   */
  public static boolean hasAtLeastTwoNonEmptyRows(Graph graph) {
    DataProvider cells = graph.getDataProvider(PARTITION_CELL_DPKEY);
    // Without a grid or a cell provider the answer is false.
    if (getPartitionGrid(graph) == null || cells == null) {
      return false;
    }
    Set usedRows = new HashSet();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      PartitionCellId id = (PartitionCellId) cells.get(nc.node());
      // Nodes without a cell are ignored.
      if (id != null) {
        // Rows count as distinct descriptor objects.
        usedRows.add(id.getRow());
      }
    }
    return usedRows.size() > 1;
  }

  /**
   * Returns the rows, top to bottom.
   */
  public YList getRows() {
    return rows;
  }

  /**
   * Returns the columns, left to right.
   */
  public YList getColumns() {
    return columns;
  }

  public PartitionCellId createCellId(RowDescriptor row, ColumnDescriptor column) {
    // Returns a new id on each call; equal row and column make equal ids, so they work as map
    // keys.
    return new PartitionCellId(row, column);
  }

  public PartitionCellId createCellId(int row, int column) {
    return createCellId((RowDescriptor) rows.get(row), (ColumnDescriptor) columns.get(column));
  }
}
