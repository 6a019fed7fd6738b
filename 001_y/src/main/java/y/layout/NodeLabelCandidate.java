package y.layout;

import y.geom.OrientedRectangle;

/**
 * A place a node label may take: its box and the model parameter that gives it.
 */
public class NodeLabelCandidate {
  private final OrientedRectangle box;
  private final Object parameter;
  private final NodeLabelLayout owner;

  /**
   * @param internal whether the box lies inside the node
   */
  public NodeLabelCandidate(OrientedRectangle box, Object parameter, NodeLabelLayout owner, boolean internal) {
    this.box = box;
    this.parameter = parameter;
    this.owner = owner;
  }

  public OrientedRectangle getBox() {
    return box;
  }

  public Object getParameter() {
    return parameter;
  }

  public NodeLabelLayout getOwner() {
    return owner;
  }
}
