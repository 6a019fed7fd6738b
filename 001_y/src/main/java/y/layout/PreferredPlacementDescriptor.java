package y.layout;

/**
 * Where an edge label prefers to be: along the edge (bits 1 at source, 2 at target, 4 at
 * centre, 8 at source port, 16 at target port), beside it (bits 1 on the edge, 2 left, 4 right,
 * 64 left and 128 right of the edge's flow), its distance to the edge and its angle.
 */
public class PreferredPlacementDescriptor {
  /**
   * Defaults are at the centre (4), on the edge (1), and no preferred distance (-1).
   */
  private byte placeAlongEdge = 4;
  private byte sideOfEdge = 1;
  private double distanceToEdge = -1;
  private double angle;
  private boolean angleRelativeToEdgeFlow;

  /**
   * Creates the descriptor for a label at the centre, on the edge.
   */
  public PreferredPlacementDescriptor() {
  }

  /**
   * Copies every field, so changing the copy leaves the other descriptor unchanged.
   */
  public PreferredPlacementDescriptor(PreferredPlacementDescriptor other) {
    placeAlongEdge = other.placeAlongEdge;
    sideOfEdge = other.sideOfEdge;
    distanceToEdge = other.distanceToEdge;
    angle = other.angle;
    angleRelativeToEdgeFlow = other.angleRelativeToEdgeFlow;
  }

  public byte getPlaceAlongEdge() {
    return placeAlongEdge;
  }

  public void setPlaceAlongEdge(byte placeAlongEdge) {
    this.placeAlongEdge = placeAlongEdge;
  }

  public byte getSideOfEdge() {
    return sideOfEdge;
  }

  public void setSideOfEdge(byte sideOfEdge) {
    this.sideOfEdge = sideOfEdge;
  }

  /**
   * Returns the distance to the edge; negative if none is preferred.
   */
  public double getDistanceToEdge() {
    return distanceToEdge;
  }

  public void setDistanceToEdge(double distanceToEdge) {
    this.distanceToEdge = distanceToEdge;
  }

  public double getAngle() {
    return angle;
  }

  public void setAngle(double angle) {
    this.angle = angle;
  }

  public boolean isAngleRelativeToEdgeFlow() {
    return angleRelativeToEdgeFlow;
  }

  public void setAngleRelativeToEdgeFlow(boolean relative) {
    angleRelativeToEdgeFlow = relative;
  }

  public boolean isAtSource() {
    // Several bits may be set together, and each test reads only one of them, so a label can be at
    // both source and target.
    return (placeAlongEdge & 1) != 0;
  }

  public boolean isAtTarget() {
    return (placeAlongEdge & 2) != 0;
  }

  public boolean isAtCenter() {
    return (placeAlongEdge & 4) != 0;
  }

  public boolean isAtSourcePort() {
    return (placeAlongEdge & 8) != 0;
  }

  public boolean isAtTargetPort() {
    return (placeAlongEdge & 16) != 0;
  }

  public boolean isOnEdge() {
    return (sideOfEdge & 1) != 0;
  }

  public boolean isLeftOfEdge() {
    // Bits 2 and 64 both mean left. Bit 64 also makes the side relative to the edge's flow, which
    // isSideRelativeToEdgeFlow reports.
    return (sideOfEdge & (2 | 64)) != 0;
  }

  public boolean isRightOfEdge() {
    return (sideOfEdge & (4 | 128)) != 0;
  }

  /**
   * Whether left and right are meant as seen along the edge's direction.
   */
  public boolean isSideRelativeToEdgeFlow() {
    return (sideOfEdge & (64 | 128)) != 0;
  }

  public String toString() {
    return "PreferredPlacementDescriptor along " + placeAlongEdge + " side " + sideOfEdge;
  }
}
