/*
 * Holds a node label's oriented box, label model and parameter in plain fields, with no checks
 * between them. A new instance starts with an empty box at the origin, a free model and a null
 * parameter.
 */
package y.layout;

import y.geom.OrientedRectangle;
import y.geom.YRectangle;

/**
 * A node label layout that holds its box, model and parameter.
 */
public class NodeLabelLayoutImpl implements NodeLabelLayout {
  private OrientedRectangle box = new OrientedRectangle(0, 0, 0, 0);
  private NodeLabelModel model = new FreeNodeLabelModel();
  private Object parameter;

  public OrientedRectangle getOrientedBox() {
    return box;
  }

  public void setOrientedBox(OrientedRectangle box) {
    // Keeps the given object itself, so later changes to it show here.
    this.box = box;
  }

  public YRectangle getBox() {
    return box.getBoundingBox();
  }

  public NodeLabelModel getLabelModel() {
    return model;
  }

  public void setLabelModel(NodeLabelModel model) {
    this.model = model;
  }

  public Object getModelParameter() {
    return parameter;
  }

  public void setModelParameter(Object parameter) {
    this.parameter = parameter;
  }
}
