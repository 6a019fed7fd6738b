package layout.hierarchic.incremental;

/**
 * A constraint on the layer of a node relative to the node of the target id.
 */
public interface LayerConstraint {
  /** 1 below, -1 above, 0 same layer, 2 top, -2 bottom. */
  byte getType();

  /**
   * The id whose node the constrained node's layer is measured against.
   */
  Object getTargetId();

  /** The least number of layers between the node and the target. */
  int getDistance();
}
