package y.layout;

import y.geom.OrientedRectangle;
import y.geom.YRectangle;

/**
 * The layout of a node label: its box and its place in its label model.
 */
public interface NodeLabelLayout {
  /**
   * The label box, which may be rotated. getBox gives its axis-aligned bounding box.
   */
  OrientedRectangle getOrientedBox();

  /**
   * Returns the bounding box of the label.
   */
  YRectangle getBox();

  NodeLabelModel getLabelModel();

  Object getModelParameter();

  void setModelParameter(Object parameter);
}
