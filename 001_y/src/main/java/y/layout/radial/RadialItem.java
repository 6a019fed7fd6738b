package y.layout.radial;

import y.base.YList;

/**
 * An item of a radial layer: a node, a long edge passing the layer, or the synthetic root. Each
 * item but the root hangs at a parent in the layer inside it and owns a sector of the circle that
 * holds the sectors of its children.
 */
class RadialItem {

  final int position;
  final int layerIndex;
  RadialItem parent;
  /** The items hanging at this one in the next layer; null while there are none. */
  YList children;
  /** The items of the next layer this one leads to; null while there are none. */
  YList successors;
  /** The arc length this item needs on its circle; 0 for items that take no room. */
  double weight;
  /**
   * In radians. The layouter sets it to the middle of the item's sector, folded into [0, 2π).
   */
  private double angle;

  RadialItem(int position, int layerIndex) {
    this.position = position;
    this.layerIndex = layerIndex;
  }

  double getAngle() {
    return angle;
  }

  void setAngle(double angle) {
    this.angle = angle;
  }

  /** Computes what only this kind of item needs once all angles are set. */
  public void computePosition(RadialLayer[] cells) {
  }
}
