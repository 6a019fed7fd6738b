package y.layout;

import y.geom.OrientedRectangle;
import y.geom.YPoint;
import y.geom.YRectangle;

/**
 * The box of a label as a layouter sees it, and where the label prefers to be.
 */
public class LabelLayoutData {
  private OrientedRectangle bounds;
  /**
   * Final and shared with the label, so changes to it reach the label; it is null for node labels
   * handed over by LabelLayoutTranslator.
   */
  private final PreferredPlacementDescriptor preferredPlacementDescriptor;

  public LabelLayoutData(OrientedRectangle bounds, PreferredPlacementDescriptor preferredPlacementDescriptor) {
    this.bounds = bounds;
    this.preferredPlacementDescriptor = preferredPlacementDescriptor;
  }

  /**
   * Returns the box; moving it moves the label.
   */
  public OrientedRectangle getBounds() {
    return bounds;
  }

  public void setBounds(OrientedRectangle bounds) {
    this.bounds = bounds;
  }

  /**
   * Returns the left side of the label's bounding box.
   */
  public double getX() {
    // For a turned box this is the bounding box's side, not the anchor.
    return bounds.getBoundingBox().x;
  }

  /**
   * Returns the upper side of the label's bounding box.
   */
  public double getY() {
    return bounds.getBoundingBox().y;
  }

  /**
   * Width and height are the oriented box's own, unlike getX and getY, which come from the
   * bounding box.
   */
  public double getWidth() {
    return bounds.getWidth();
  }

  public double getHeight() {
    return bounds.getHeight();
  }

  /**
   * Moves the label so that the upper left corner of its bounding box lies at (x,y).
   */
  public void setLocation(double x, double y) {
    YRectangle box = bounds.getBoundingBox();
    YPoint anchor = bounds.getAnchor();
    // The anchor moves by the same amount as the corner. With the corner at (10,5), the anchor at
    // (10,25) and a target of (0,0), the anchor becomes (0,20).
    bounds.setAnchor(anchor.x + x - box.x, anchor.y + y - box.y);
  }

  public PreferredPlacementDescriptor getPreferredPlacementDescriptor() {
    return preferredPlacementDescriptor;
  }

  public String toString() {
    return "LabelLayoutData " + bounds;
  }
}
