package y.layout;

import y.base.YList;
import y.geom.OrientedRectangle;
import y.geom.YDimension;

/**
 * Places a node label by a model parameter.
 */
public interface NodeLabelModel {
  /**
   * Returns the parameter a new label starts with.
   */
  Object getDefaultParameter();

  /**
   * Returns the box of a label of the given size at the given parameter.
   */
  OrientedRectangle getLabelPlacement(YDimension labelSize, NodeLayout nodeLayout, Object parameter);

  /**
   * Returns the parameter that comes nearest to the given label box.
   */
  Object createModelParameter(OrientedRectangle labelBounds, NodeLayout nodeLayout);

  /**
   * Returns the {@link NodeLabelCandidate}s the model allows for the label.
   */
  YList getLabelCandidates(NodeLabelLayout labelLayout, NodeLayout nodeLayout);
}
