package graph.layout.router.polyline;

/**
 * Routing settings of one edge.
 */
public class EdgeLayoutDescriptor {
  /** Axis-parallel segments only. */
  public static final byte ROUTING_STYLE_ORTHOGONAL = 0;
  /** Axis-parallel segments whose corners are cut by 45-degree segments. */
  public static final byte ROUTING_STYLE_OCTILINEAR = 1;

  /** Paths may run in any direction. */
  public static final byte MONOTONIC_NONE = 0;
  /** Paths never run away from the target vertically. */
  public static final byte MONOTONIC_VERTICAL = 1;
  /** Paths never run away from the target horizontally. */
  public static final byte MONOTONIC_HORIZONTAL = 2;
  /** Paths never run away from the target on either axis. */
  public static final byte MONOTONIC_BOTH = 3;

  /**
   * Unset fields start at 0 or false; the distances default to 5, 10, 10 and 5.
   */
  private byte routingStyle = ROUTING_STYLE_ORTHOGONAL;
  private byte monotonicPathRestriction = MONOTONIC_NONE;
  private double minimalEdgeToEdgeDistance = 5;
  private double minimalFirstSegmentLength = 10;
  private double minimalLastSegmentLength = 10;
  private double minimalOctilinearSegmentLength = 5;
  /**
   * Each descriptor starts with its own PenaltySettings instance.
   */
  private PenaltySettings penaltySettings = new PenaltySettings();
  private byte routingPolicy = ROUTE_ALWAYS;
  private boolean directGroupContentEdgeRouting;
  private double minimalNodeCornerDistance;
  private byte sourceCurveConnectionStyle;
  private byte targetCurveConnectionStyle;
  private boolean controlPointCreation;
  private boolean curveShortcuts;
  private double curveUTurnSymmetry;

  /** For curved routes (routing style 2): how a curve meets the node at the source; 0 keeps the first segment's length. */
  public byte getSourceCurveConnectionStyle() {
    return sourceCurveConnectionStyle;
  }

  public byte getTargetCurveConnectionStyle() {
    return targetCurveConnectionStyle;
  }

  /** Whether a curve's bends are its Bezier control points rather than the flattened curve. */
  public boolean isControlPointCreationEnabled() {
    return controlPointCreation;
  }

  /** Whether a curve may leave out bends whose neighbours see each other past the nodes. */
  public boolean isCurveShortcutsAllowed() {
    return curveShortcuts;
  }

  public double getCurveUTurnSymmetry() {
    return curveUTurnSymmetry;
  }

  /** How far an edge end keeps from the corners of its node; 0 for no rule. */
  public double getMinimalNodeCornerDistance() {
    return minimalNodeCornerDistance;
  }

  /**
   * No range check is made here; any value is stored.
   */
  public void setMinimalNodeCornerDistance(double distance) {
    this.minimalNodeCornerDistance = distance;
  }

  /** Routing policies: always route, route only where the path crosses something, route only the selected segments. */
  public static final byte ROUTE_ALWAYS = 0;
  public static final byte ROUTE_AFFECTED = 1;
  public static final byte ROUTE_SEGMENTS_ONLY = 2;

  public byte getRoutingPolicy() {
    return routingPolicy;
  }

  public void setRoutingPolicy(byte routingPolicy) {
    this.routingPolicy = routingPolicy;
  }

  /** Whether an edge from a group node to its content runs straight inside the group. */
  public boolean isDirectGroupContentEdgeRoutingEnabled() {
    return directGroupContentEdgeRouting;
  }

  public void setDirectGroupContentEdgeRoutingEnabled(boolean enabled) {
    this.directGroupContentEdgeRouting = enabled;
  }

  public byte getRoutingStyle() {
    return routingStyle;
  }

  /**
   * Any byte is accepted; values outside the style constants are not rejected here.
   */
  public void setRoutingStyle(byte routingStyle) {
    this.routingStyle = routingStyle;
  }

  public double getMinimalOctilinearSegmentLength() {
    return minimalOctilinearSegmentLength;
  }

  public void setMinimalOctilinearSegmentLength(double length) {
    this.minimalOctilinearSegmentLength = length;
  }

  public byte getMonotonicPathRestriction() {
    return monotonicPathRestriction;
  }

  /**
   * Any byte is accepted, not only MONOTONIC_NONE to MONOTONIC_BOTH.
   */
  public void setMonotonicPathRestriction(byte restriction) {
    this.monotonicPathRestriction = restriction;
  }

  /** The margin an edge keeps to the other edges registered in a cell. */
  public double getMinimalEdgeToEdgeDistance() {
    return minimalEdgeToEdgeDistance;
  }

  public void setMinimalEdgeToEdgeDistance(double distance) {
    this.minimalEdgeToEdgeDistance = distance;
  }

  public double getMinimalFirstSegmentLength() {
    return minimalFirstSegmentLength;
  }

  public void setMinimalFirstSegmentLength(double length) {
    this.minimalFirstSegmentLength = length;
  }

  public double getMinimalLastSegmentLength() {
    return minimalLastSegmentLength;
  }

  public void setMinimalLastSegmentLength(double length) {
    this.minimalLastSegmentLength = length;
  }

  private java.util.List intermediateRoutingPoints;

  public PenaltySettings getPenaltySettings() {
    return penaltySettings;
  }

  /**
   * The reference is kept, so later changes to the passed settings show here; null makes
   * createCopy fail.
   */
  public void setPenaltySettings(PenaltySettings penaltySettings) {
    this.penaltySettings = penaltySettings;
  }

  /** The points the route passes, in order from the source, or null. */
  public java.util.List getIntermediateRoutingPoints() {
    return intermediateRoutingPoints;
  }

  /**
   * The list is stored as given, so the caller's later changes to it show in this descriptor.
   */
  public void setIntermediateRoutingPoints(java.util.List points) {
    this.intermediateRoutingPoints = points;
  }

  /**
   * The copy owns new penalty settings but shares the intermediate points list.
   */
  public EdgeLayoutDescriptor createCopy() {
    EdgeLayoutDescriptor copy = new EdgeLayoutDescriptor();
    copy.routingStyle = routingStyle;
    copy.monotonicPathRestriction = monotonicPathRestriction;
    copy.minimalEdgeToEdgeDistance = minimalEdgeToEdgeDistance;
    copy.minimalFirstSegmentLength = minimalFirstSegmentLength;
    copy.minimalLastSegmentLength = minimalLastSegmentLength;
    copy.minimalOctilinearSegmentLength = minimalOctilinearSegmentLength;
    // This requires non-null penalty settings; the copy's settings are independent of these.
    copy.penaltySettings = penaltySettings.createCopy();
    copy.routingPolicy = routingPolicy;
    copy.minimalNodeCornerDistance = minimalNodeCornerDistance;
    copy.directGroupContentEdgeRouting = directGroupContentEdgeRouting;
    copy.sourceCurveConnectionStyle = sourceCurveConnectionStyle;
    copy.targetCurveConnectionStyle = targetCurveConnectionStyle;
    copy.controlPointCreation = controlPointCreation;
    copy.curveShortcuts = curveShortcuts;
    copy.curveUTurnSymmetry = curveUTurnSymmetry;
    // Only the reference is copied, so both descriptors see changes to this list.
    copy.intermediateRoutingPoints = intermediateRoutingPoints;
    return copy;
  }
}
