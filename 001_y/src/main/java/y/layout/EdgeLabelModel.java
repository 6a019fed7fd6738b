package y.layout;

import y.geom.OrientedRectangle;
import y.geom.YDimension;

/**
 * Places an edge label by a model parameter.
 */
public interface EdgeLabelModel {
  /**
   * Returns the parameter a new label starts with.
   */
  Object getDefaultParameter();

  /**
   * Returns the box of a label of the given size at the given parameter.
   */
  OrientedRectangle getLabelPlacement(YDimension labelSize, EdgeLayout edgeLayout, NodeLayout sourceLayout,
                                      NodeLayout targetLayout, Object parameter);

  /**
   * Returns the parameter that comes nearest to the given label box.
   */
  Object createModelParameter(OrientedRectangle labelBounds, EdgeLayout edgeLayout, NodeLayout sourceLayout,
                              NodeLayout targetLayout);
}
