/*
 * Turns the graph's PartitionGrid, if it has one, into one obstacle per row and column pair before
 * the path search partitions the space. Columns and rows are first ordered by original position.
 * The extension then lays them out back to back and writes the computed positions and sizes into
 * the descriptors. Each obstacle carries a GridCellTag, which onCellFinalized copies into the data
 * of the cell holding it and onCellUnlocked removes again.
 */
package graph.layout.router.polyline;

import java.util.Comparator;
import java.util.List;

import y.base.YList;
import y.geom.YRectangle;
import y.layout.grid.ColumnDescriptor;
import y.layout.grid.PartitionCellId;
import y.layout.grid.PartitionGrid;
import y.layout.grid.RowDescriptor;

/**
 * An extension that adds an obstacle for each cell of the graph's PartitionGrid and stores the
 * cell id, row index and column index in the partition cells.
 */
class PartitionGridExtension extends GraphPartitionExtensionAdapter {

  public void preparePartition(final PathSearchConfiguration pathSearchConfiguration, final GraphPartition graphPartition) {
    super.preparePartition(pathSearchConfiguration, graphPartition);

    PartitionGrid partitionGrid;
    if ((partitionGrid = PartitionGrid.getPartitionGrid(pathSearchConfiguration.getGraph())) != null)

    {
      final YList columns = partitionGrid.getColumns();
      final YList rows = partitionGrid.getRows();

      //sort columns and rows by original position
      columns.sort(new Comparator() {
        public int compare(final Object o1, final Object o2) {
          final double position1 = ((ColumnDescriptor) o1).getOriginalPosition();
          final double position2 = ((ColumnDescriptor) o2).getOriginalPosition();

          if (position1 < position2) {
            return -1;
          }

          if (position1 > position2) {
            return 1;
          }
          return 0;
        }
      });

      rows.sort(new Comparator() {
        public int compare(final Object o1, final Object o2) {
          final double position1 = ((RowDescriptor) o1).getOriginalPosition();
          final double position2 = ((RowDescriptor) o2).getOriginalPosition();
          if (position1 < position2) {
            return -1;
          }

          if (position1 > position2) {
            return 1;
          }
          return 0;
        }
      });

      ColumnDescriptor lastColumn = null;

      int columnIndex = 0;
      int rowIndex = 0;

      for (final Object o : columns) {
        final ColumnDescriptor descriptor = (ColumnDescriptor) o;
        // Only the first column keeps its original position; each later column starts where the
        // previous one ends, using original widths. For example, columns at 0 (width 30) and 100
        // (width 20) get x 0 and 30.
        final double lastX = lastColumn != null ? lastColumn.getComputedPosition() + lastColumn.getComputedWidth() : descriptor.getOriginalPosition();
        final double currentWidth = descriptor.getOriginalWidth();

        RowDescriptor lastRow = null;
        for (final Object o1 : rows) {
          final RowDescriptor rowDescriptor = (RowDescriptor) o1;
          // Rows restart from the first row's original position for every column, so each column
          // pass writes the same computed row values.
          final double lastY = lastRow != null ? lastRow.getComputedPosition() + lastRow.getComputedHeight() : rowDescriptor.getOriginalPosition();
          final double currentHeight = rowDescriptor.getOriginalHeight();

          final PartitionCellId cellId = partitionGrid.createCellId(rowDescriptor, descriptor);
          getGraphPartition().createObstacle(new YRectangle(lastX, lastY, currentWidth, currentHeight), new GridCellTag(cellId, columnIndex, rowIndex));
          rowDescriptor.setComputedPosition(lastY);
          rowDescriptor.setComputedHeight(currentHeight);
          lastRow = rowDescriptor;
          rowIndex++;
        }
        descriptor.setComputedPosition(lastX);
        descriptor.setComputedWidth(currentWidth);
        lastColumn = descriptor;
        columnIndex++;
        // The indices are positions in the sorted order, not in the grid's own order.
        rowIndex = 0;
      }
    }
  }

  public void onCellFinalized(final PartitionCell cell) {
    final List obstacles = getGraphPartition().getObstacles(cell);
    for (final Object o : obstacles) {
      final Obstacle obstacle = (Obstacle) o;
      // Obstacles from other sources are skipped. If several grid obstacles fall into one cell,
      // the last one's values remain.
      if (!(obstacle.getData() instanceof GridCellTag)) {
        continue;
      }

      final GridCellTag tag = (GridCellTag) obstacle.getData();
      cell.putData(PartitionCellKeys.PARTITION_GRID_CELL_ID_KEY, tag.cellId);
      cell.putData(PartitionCellKeys.PARTITION_GRID_ROW_INDEX_KEY, new Integer(tag.rowIndex));
      cell.putData(PartitionCellKeys.PARTITION_GRID_COLUMN_INDEX_KEY, new Integer(tag.columnIndex));
    }
  }

  /**
   * Undoes onCellFinalized so the keys do not outlive the finalized cell.
   */
  public void onCellUnlocked(final PartitionCell cell) {
    cell.removeData(PartitionCellKeys.PARTITION_GRID_CELL_ID_KEY);
    cell.removeData(PartitionCellKeys.PARTITION_GRID_ROW_INDEX_KEY);
    cell.removeData(PartitionCellKeys.PARTITION_GRID_COLUMN_INDEX_KEY);
  }

  /**
   * Links an obstacle to its grid cell id and its sorted column and row indices.
   */
  private static class GridCellTag {
    private final int rowIndex;
    private final int columnIndex;
    private final PartitionCellId cellId;

    private GridCellTag(final PartitionCellId cellId, final int columnIndex, final int rowIndex) {
      this.cellId = cellId;
      this.columnIndex = columnIndex;
      this.rowIndex = rowIndex;
    }

  }

}
