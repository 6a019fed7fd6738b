package y.layout.radial;

import java.util.ArrayList;
import java.util.List;

/**
 * The items on one circle, in their order around it, and the circle's radius.
 */
class RadialLayer {

  private final int index;
  private final List items = new ArrayList();
  /**
   * The layouter sets radii only from layer 1 on, so layer 0 keeps radius 0.
   */
  private double radius;

  RadialLayer(int index) {
    this.index = index;
  }

  int getIndex() {
    return index;
  }

  void add(RadialItem item) {
    items.add(item);
  }

  List getItems() {
    return items;
  }

  double getRadius() {
    return radius;
  }

  void setRadius(double radius) {
    this.radius = radius;
  }
}
