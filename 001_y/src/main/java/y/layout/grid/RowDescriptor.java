package y.layout.grid;

/**
 * A row of a partition grid: its index, insets and minimum height, the position and height
 * it had before the layout and those the layout computed.
 */
public class RowDescriptor {
  /**
   * Fixed at creation; PartitionCellId hashes and prints by it.
   */
  private final int index;
  /**
   * The insets and minimum height start at 0.
   */
  private double topInset;
  private double bottomInset;
  private double minimumHeight;
  /**
   * The original values are set only as a pair, by setOriginalBounds.
   */
  private double originalHeight;
  private double originalPosition;
  /**
   * The computed values start at 0 and are set one at a time.
   */
  private double computedHeight;
  private double computedPosition;

  /**
   * Rows are made by PartitionGrid, which numbers them from 0 in list order.
   */
  RowDescriptor(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  public double getTopInset() {
    return topInset;
  }

  public double getBottomInset() {
    return bottomInset;
  }

  public double getMinimumHeight() {
    return minimumHeight;
  }

  public double getOriginalHeight() {
    return originalHeight;
  }

  public double getOriginalPosition() {
    return originalPosition;
  }

  /**
   * Sets the position and height the row had before the layout.
   */
  public void setOriginalBounds(double position, double height) {
    originalPosition = position;
    originalHeight = height;
  }

  public double getComputedHeight() {
    return computedHeight;
  }

  public void setComputedHeight(double height) {
    computedHeight = height;
  }

  public double getComputedPosition() {
    return computedPosition;
  }

  public void setComputedPosition(double position) {
    computedPosition = position;
  }
}
