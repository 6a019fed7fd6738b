package y.geom;

/**
 * An object in the plane that has a bounding box.
 */
public interface PlaneObject {
  /**
   * Returns the smallest axis-parallel rectangle that contains this object.
   */
  YRectangle getBoundingBox();
}
