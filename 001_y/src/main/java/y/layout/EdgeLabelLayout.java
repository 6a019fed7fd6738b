package y.layout;

import y.geom.OrientedRectangle;
import y.geom.YRectangle;

/**
 * The layout of an edge label: its box, its place in its label model and where it prefers to
 * be.
 */
public interface EdgeLabelLayout {
  /**
   * The box as it stands, possibly turned; getBox gives only its axis-parallel bounds.
   */
  OrientedRectangle getOrientedBox();

  /**
   * Returns the bounding box of the label.
   */
  YRectangle getBox();

  EdgeLabelModel getLabelModel();

  Object getModelParameter();

  void setModelParameter(Object parameter);

  PreferredPlacementDescriptor getPreferredPlacementDescriptor();
}
