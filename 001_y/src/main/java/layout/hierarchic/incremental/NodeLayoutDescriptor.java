package layout.hierarchic.incremental;

/**
 * Per-node drawing settings of the hierarchic layout: the least distance to other items.
 */
public class NodeLayoutDescriptor {
  /**
   * Defaults to 5.
   */
  private double minimumDistance = 5;

  public double getMinimumDistance() {
    return minimumDistance;
  }
}
