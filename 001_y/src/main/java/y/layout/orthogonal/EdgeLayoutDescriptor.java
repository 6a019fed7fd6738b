package y.layout.orthogonal;

/**
 * The segment lengths an edge of the orthogonal layout asks for: of every segment, and of its
 * first and its last segment.
 */
public class EdgeLayoutDescriptor {
  /**
   * All three lengths default to 10.
   */
  private double minimumSegmentLength = 10;
  private double minimumFirstSegmentLength = 10;
  private double minimumLastSegmentLength = 10;

  public double getMinimumSegmentLength() {
    return minimumSegmentLength;
  }

  public void setMinimumSegmentLength(double length) {
    minimumSegmentLength = length;
  }

  public double getMinimumFirstSegmentLength() {
    return minimumFirstSegmentLength;
  }

  public void setMinimumFirstSegmentLength(double length) {
    minimumFirstSegmentLength = length;
  }

  public double getMinimumLastSegmentLength() {
    return minimumLastSegmentLength;
  }

  public void setMinimumLastSegmentLength(double length) {
    minimumLastSegmentLength = length;
  }

  /**
   * The copy holds its own three lengths, so setters on one leave the other unchanged.
   */
  public EdgeLayoutDescriptor createCopy() {
    EdgeLayoutDescriptor copy = new EdgeLayoutDescriptor();
    copy.minimumSegmentLength = minimumSegmentLength;
    copy.minimumFirstSegmentLength = minimumFirstSegmentLength;
    copy.minimumLastSegmentLength = minimumLastSegmentLength;
    return copy;
  }
}
