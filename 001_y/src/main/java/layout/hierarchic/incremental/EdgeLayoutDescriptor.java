package layout.hierarchic.incremental;

/**
 * Per-edge drawing settings of the hierarchic layout: the least lengths of the first and last
 * segment, the least distance to other edges and the routing style.
 */
public class EdgeLayoutDescriptor {
  /**
   * Defaults: first segment 10, last segment 15, distance 0, routing style 0, and direct group
   * content routing off.
   */
  private double minimumFirstSegmentLength = 10;
  private double minimumLastSegmentLength = 15;
  private double minimumDistance;
  private RoutingStyle routingStyle = new RoutingStyle((byte) 0);
  private boolean directGroupContentEdgeRouting;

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

  public double getMinimumDistance() {
    return minimumDistance;
  }

  public void setMinimumDistance(double distance) {
    this.minimumDistance = distance;
  }

  public RoutingStyle getRoutingStyle() {
    return routingStyle;
  }

  /**
   * The style object is kept as given. Every edge built on this descriptor shares it.
   */
  public void setRoutingStyle(RoutingStyle routingStyle) {
    this.routingStyle = routingStyle;
  }

  public boolean isDirectGroupContentEdgeRoutingEnabled() {
    return directGroupContentEdgeRouting;
  }
}
