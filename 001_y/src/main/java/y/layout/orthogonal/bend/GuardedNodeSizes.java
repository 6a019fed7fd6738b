/*
 * Supplies node costs in which real nodes are placed and movable, all cell and label sizes are
 * zero, and flipping and overlap are allowed. initialize must run first, because isPlaced and
 * isMovable read the stored context.
 */
package y.layout.orthogonal.bend;

import y.base.Node;
import y.layout.orthogonal.edgelabel.LayoutContext;

class GuardedNodeSizes implements NodeCostProvider {
  private LayoutContext owner;

  public boolean isFlipEnabled() {
    return true;
  }

  public void initialize(LayoutContext owner) {
    this.owner = owner;
  }

  public boolean isPlaced(Node node) {
    return owner.isRealNode(node);
  }

  public int getWidth(Node node) {
    return 0;
  }

  public int getHeight(Node node) {
    return 0;
  }

  public boolean isMovable(Node node) {
    return owner.isRealNode(node);
  }

  public double getUnitCost() {
    return 1;
  }

  public int getSpacing() {
    return 1;
  }

  public boolean isOverlapAllowed() {
    return true;
  }

  /**
   * Nothing to release, since no maps are created.
   */
  public void dispose() {
  }

  public int getLabelWidth(Node node) {
    return 0;
  }

  public int getLabelHeight(Node node) {
    return 0;
  }
}
