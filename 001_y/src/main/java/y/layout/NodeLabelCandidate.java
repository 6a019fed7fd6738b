package y.layout;

import y.geom.OrientedRectangle;

/**
 * A place a node label may take: its box and the model parameter that gives it.
 */
public class NodeLabelCandidate {
  /**
   * Both fields are final, so a candidate never changes after it is built.
   */
  private final OrientedRectangle box;
  private final Object parameter;

  /**
   * @param internal whether the box lies inside the node
   */
  public NodeLabelCandidate(OrientedRectangle box, Object parameter, NodeLabelLayout owner, boolean internal) {
    this.box = box;
    this.parameter = parameter;
  }

  public OrientedRectangle getBox() {
    return box;
  }

  public Object getParameter() {
    return parameter;
  }
}
