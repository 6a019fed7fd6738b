package layout.hierarchic.incremental;

import y.base.Edge;

/**
 * A slot on one side of a node: the edges that end there, each at its offset along the side.
 */
interface SlotDescriptor {
  /**
   * The number of edges appended to the slot.
   */
  int getEdgeCount();

  /** The x coordinate of the point at the given offset along the slot. */
  double getXAt(double offset);

  /** The y coordinate of the point at the given offset along the slot. */
  double getYAt(double offset);

  void appendEdge(Edge edge);

  /** Lets the edges begin at the given offset. */
  void setStart(double start);

  /** Sets the distance between the offsets of two neighbouring edges. */
  void setSpacing(double spacing);

  /** The offset of the slot's last edge. */
  double getEndOffset();

  /** Starts handing out the edges' offsets again. */
  void reset();

  /** The offset of the next edge of the slot. */
  double advanceOffset();
}
