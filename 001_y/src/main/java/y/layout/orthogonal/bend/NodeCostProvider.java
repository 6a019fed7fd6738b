/*
 * Gives node sizes and placement plus layout-wide settings; initialize prepares the data the node
 * queries read, and dispose releases it.
 */
package y.layout.orthogonal.bend;

import y.base.Node;
import y.layout.orthogonal.edgelabel.LayoutContext;

interface NodeCostProvider {
  void initialize(LayoutContext graph);
  boolean isFlipEnabled();
  double getUnitCost();
  int getSpacing();
  boolean isOverlapAllowed();
  void dispose();

  
  boolean isPlaced(Node n);
  boolean isMovable(Node n);
  int getWidth(Node n);
  int getHeight(Node n);
  int getLabelWidth(Node n);
  int getLabelHeight(Node n);
  
}
