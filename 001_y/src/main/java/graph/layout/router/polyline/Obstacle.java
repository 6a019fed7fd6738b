package graph.layout.router.polyline;

import y.geom.YRectangle;

/**
 * A rectangle of the plane that the partition keeps apart, with the item it stands for.
 */
public class Obstacle {
  private final YRectangle bounds;
  private final Object data;

  /**
   * Both arguments are stored by reference, with no check for null.
   */
  public Obstacle(YRectangle bounds, Object data) {
    this.bounds = bounds;
    this.data = data;
  }

  public YRectangle getBounds() {
    return bounds;
  }

  public Object getData() {
    return data;
  }

  public String toString() {
    return "Obstacle " + bounds + " " + data;
  }
}
