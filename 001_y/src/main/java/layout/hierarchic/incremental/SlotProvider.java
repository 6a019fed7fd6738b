package layout.hierarchic.incremental;

import y.base.Edge;
import y.base.EdgeList;
import y.base.ListCell;

/**
 * The slots of a node, three a side (first, middle, last; sides 0 top, 1 right, 2 bottom, 3 left),
 * and the edges the node holds in them.
 */
interface SlotProvider {
  /**
   * Sides are 0 top, 1 right, 2 bottom, 3 left.
   */
  SlotDescriptor getFirstSlot(int side);

  SlotDescriptor getLastSlot(int side);

  SlotDescriptor getMiddleSlot(int side);

  /** The length of the side. */
  double getExtent(int side);

  /** The number of edges in the slots of the side. */
  int getThicknessSum(int side);

  EdgeList getEdges();

  ListCell getFirstEdgeCell();

  void addEdge(Edge edge);
}
