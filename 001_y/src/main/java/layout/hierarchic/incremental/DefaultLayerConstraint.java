package layout.hierarchic.incremental;

/**
 * A layer constraint of a type (1 below, -1 above, 0 same layer, 2 top, -2 bottom) relative to a
 * reference node id, with a minimal layer distance and a weight.
 */
class DefaultLayerConstraint implements LayerConstraint {
  final byte type;
  final Object referenceId;
  final int minDistance;
  final int weight;

  /**
   * The weight is 1 where none is given; it goes with the minimal distance to the layerer for
   * below and above constraints.
   */
  DefaultLayerConstraint(byte type, Object referenceId, int minDistance) {
    this(type, referenceId, minDistance, 1);
  }

  DefaultLayerConstraint(byte type, Object referenceId, int minDistance, int weight) {
    this.type = type;
    this.referenceId = referenceId;
    this.minDistance = minDistance;
    this.weight = weight;
  }

  public byte getType() {
    return type;
  }

  /**
   * getTargetId and getReferenceId give the same id, and getDistance and getMinDistance give the
   * same minimal distance.
   */
  public Object getTargetId() {
    return referenceId;
  }

  Object getReferenceId() {
    return referenceId;
  }

  int getMinDistance() {
    return minDistance;
  }

  public int getDistance() {
    return minDistance;
  }

  int getWeight() {
    return weight;
  }
}
