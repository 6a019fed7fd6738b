package y.layout.seriesparallel;

/**
 * The lengths an edge keeps straight where it leaves its source and where it enters its target.
 */
public class EdgeLayoutDescriptor {
  /**
   * Defaults: 10 at the source, 15 at the target.
   */
  private double minimumFirstSegmentLength = 10;
  private double minimumLastSegmentLength = 15;

  public double getMinimumFirstSegmentLength() {
    return minimumFirstSegmentLength;
  }

  public void setMinimumFirstSegmentLength(double length) {
    this.minimumFirstSegmentLength = length;
  }

  public double getMinimumLastSegmentLength() {
    return minimumLastSegmentLength;
  }

  public void setMinimumLastSegmentLength(double length) {
    this.minimumLastSegmentLength = length;
  }

  /**
   * An independent copy; setting lengths on it leaves this descriptor unchanged.
   */
  public EdgeLayoutDescriptor createCopy() {
    EdgeLayoutDescriptor copy = new EdgeLayoutDescriptor();
    copy.minimumFirstSegmentLength = minimumFirstSegmentLength;
    copy.minimumLastSegmentLength = minimumLastSegmentLength;
    return copy;
  }
}
