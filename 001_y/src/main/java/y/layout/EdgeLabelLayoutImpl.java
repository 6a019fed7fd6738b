/*
 * Stores an edge label's oriented box, label model, model parameter and preferred placement. Box
 * and parameter are set independently, so code that moves the box must set a matching parameter
 * itself.
 */
package y.layout;

import y.geom.OrientedRectangle;
import y.geom.YRectangle;

/**
 * An edge label layout that holds its box, model, parameter and preferred placement.
 */
public class EdgeLabelLayoutImpl implements EdgeLabelLayout {
  private OrientedRectangle box;
  private EdgeLabelModel model;
  private Object parameter;
  /**
   * Each label starts with its own default descriptor until the setter replaces it.
   */
  private PreferredPlacementDescriptor descriptor = new PreferredPlacementDescriptor();

  public EdgeLabelLayoutImpl(OrientedRectangle box, EdgeLabelModel model, Object parameter) {
    this.box = box;
    this.model = model;
    this.parameter = parameter;
  }

  public OrientedRectangle getOrientedBox() {
    return box;
  }

  public void setOrientedBox(OrientedRectangle box) {
    this.box = box;
  }

  public YRectangle getBox() {
    // The bounding box is computed from the oriented box on each call, so a rotated label gives
    // the axis-parallel rectangle around it.
    return box.getBoundingBox();
  }

  public EdgeLabelModel getLabelModel() {
    return model;
  }

  public Object getModelParameter() {
    return parameter;
  }

  public void setModelParameter(Object parameter) {
    this.parameter = parameter;
  }

  public PreferredPlacementDescriptor getPreferredPlacementDescriptor() {
    return descriptor;
  }

  public void setPreferredPlacementDescriptor(PreferredPlacementDescriptor descriptor) {
    this.descriptor = descriptor;
  }
}
