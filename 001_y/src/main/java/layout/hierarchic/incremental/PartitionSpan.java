package layout.hierarchic.incremental;

import y.base.DataProvider;
import y.base.Node;
import y.layout.LayoutGraph;
import y.layout.grid.PartitionCellId;
import y.layout.grid.PartitionGrid;

/**
 * The partition-grid rows a node lies in: the row of its cell, row 0 for a node without a cell.
 */
class PartitionSpan {
  private final int firstRow;
  private final int lastRow;

  private PartitionSpan(int firstRow, int lastRow) {
    this.firstRow = firstRow;
    this.lastRow = lastRow;
  }

  /**
   * Without a partition-cell provider or cell, the node lies in row 0; otherwise first and last
   * row are both its cell's row.
   */
  static PartitionSpan forNode(Node node, LayoutGraph graph) {
    DataProvider cells = graph.getDataProvider(PartitionGrid.PARTITION_CELL_DPKEY);
    PartitionCellId cell = cells == null ? null : (PartitionCellId) cells.get(node);
    int row = cell == null ? 0 : cell.getRow().getIndex();
    return new PartitionSpan(row, row);
  }

  /** {@link #forNode} under the name the group layerer uses. */
  static PartitionSpan of(Node node, LayoutGraph graph) {
    return forNode(node, graph);
  }

  int getFirstRow() {
    return firstRow;
  }

  int getLastRow() {
    return lastRow;
  }

  /**
   * Same value as getFirstRow; getEnd likewise matches getLastRow.
   */
  int getStart() {
    return firstRow;
  }

  int getEnd() {
    return lastRow;
  }
}
