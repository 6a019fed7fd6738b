package y.layout.grid;

/**
 * A column of a partition grid: its index, insets and minimum width, the position and width
 * it had before the layout and those the layout computed.
 */
public class ColumnDescriptor {
  /**
   * Fixed at creation; PartitionCellId hashes and prints by it.
   */
  private final int index;
  /**
   * The insets and minimum width start at 0.
   */
  private double leftInset;
  private double rightInset;
  private double minimumWidth;
  /**
   * The original values are set only as a pair, by setOriginalBounds.
   */
  private double originalWidth;
  private double originalPosition;
  /**
   * The computed values start at 0 and are set one at a time.
   */
  private double computedWidth;
  private double computedPosition;

  /**
   * Columns are made by PartitionGrid, which numbers them from 0 in list order.
   */
  ColumnDescriptor(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  public double getLeftInset() {
    return leftInset;
  }

  public double getRightInset() {
    return rightInset;
  }

  public double getMinimumWidth() {
    return minimumWidth;
  }

  public double getOriginalWidth() {
    return originalWidth;
  }

  public double getOriginalPosition() {
    return originalPosition;
  }

  /**
   * Sets the position and width the column had before the layout.
   */
  public void setOriginalBounds(double position, double width) {
    originalPosition = position;
    originalWidth = width;
  }

  public double getComputedWidth() {
    return computedWidth;
  }

  public void setComputedWidth(double width) {
    computedWidth = width;
  }

  public double getComputedPosition() {
    return computedPosition;
  }

  public void setComputedPosition(double position) {
    computedPosition = position;
  }
}
