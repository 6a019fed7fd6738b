package y.layout.grid;

/**
 * A cell of a partition grid: one row and one column.
 */
public class PartitionCellId {
  private final RowDescriptor row;
  private final ColumnDescriptor column;

  PartitionCellId(RowDescriptor row, ColumnDescriptor column) {
    this.row = row;
    this.column = column;
  }

  public RowDescriptor getRow() {
    return row;
  }

  public ColumnDescriptor getColumn() {
    return column;
  }

  /**
   * Whether the id covers more than one cell; an id of one row and one column never does.
   */
  public boolean isSpanning() {
    return false;
  }

  /**
   * Compares the descriptors by identity, so cells of two grids with equal indices are unequal.
   */
  public boolean equals(Object o) {
    if (!(o instanceof PartitionCellId)) {
      return false;
    }
    PartitionCellId id = (PartitionCellId) o;
    return row == id.row && column == id.column;
  }

  public int hashCode() {
    // Equal ids share descriptors and so indices. Example: row 2 and column 3 give 2 * 31 + 3 =
    // 65.
    return row.getIndex() * 31 + column.getIndex();
  }

  public String toString() {
    return "cell (" + row.getIndex() + ", " + column.getIndex() + ")";
  }
}
