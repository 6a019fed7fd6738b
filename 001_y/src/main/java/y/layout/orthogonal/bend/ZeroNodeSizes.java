/*
 * Supplies node costs with zero cell and label sizes, where real nodes are placed, flipping is
 * allowed, and unit cost and spacing are both one. initialize must run before isPlaced.
 */
package y.layout.orthogonal.bend;

import y.base.Node;
import y.layout.orthogonal.edgelabel.LayoutContext;

class ZeroNodeSizes implements NodeCostProvider {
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

  /**
   * Keeps every node fixed, real or not.
   */
  public boolean isMovable(Node node) {
    return false;
  }

  public double getUnitCost() {
    return 1;
  }

  public int getSpacing() {
    return 1;
  }

  /**
   * Overlap is refused, unlike in the guarded provider.
   */
  public boolean isOverlapAllowed() {
    return false;
  }

  public void dispose() {
  }

  public int getLabelWidth(Node node) {
    return 0;
  }

  public int getLabelHeight(Node node) {
    return 0;
  }
}
