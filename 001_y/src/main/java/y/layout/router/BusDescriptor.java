package y.layout.router;

/**
 * Says which bus an edge belongs to (edges with equal IDs share one), whether its route is fixed
 * and kept as it is, the group IDs of its ends and its routing policy.
 */
public class BusDescriptor {
  private final Object id;
  private final boolean fixed;
  private final Object sourceGroupID;
  private final Object targetGroupID;
  private final byte routingPolicy;

  public BusDescriptor(Object id) {
    // Defaults: not fixed, no group IDs, routing policy 0.
    this(id, false);
  }

  public BusDescriptor(Object id, boolean fixed) {
    this(id, fixed, null, null);
  }

  public BusDescriptor(Object id, boolean fixed, Object sourceGroupID, Object targetGroupID) {
    this(id, fixed, sourceGroupID, targetGroupID, (byte) 0);
  }

  /**
   * Edges share a bus when their IDs are equal as map keys, so an ID needs consistent equals and
   * hashCode.
   */
  public BusDescriptor(Object id, boolean fixed, Object sourceGroupID, Object targetGroupID, byte routingPolicy) {
    this.id = id;
    this.fixed = fixed;
    this.sourceGroupID = sourceGroupID;
    this.targetGroupID = targetGroupID;
    this.routingPolicy = routingPolicy;
  }

  public Object getID() {
    return id;
  }

  public boolean isFixed() {
    return fixed;
  }

  public Object getSourceGroupID() {
    return sourceGroupID;
  }

  public Object getTargetGroupID() {
    return targetGroupID;
  }

  public byte getRoutingPolicy() {
    return routingPolicy;
  }
}
