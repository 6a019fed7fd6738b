package layout.hierarchic.incremental;

import y.base.Edge;
import y.base.EdgeList;
import y.layout.NodeLayout;

/**
 * A slot on one side of a node (0 top, 1 right, 2 bottom, 3 left): its edges get offsets
 * {@link #spacing} apart, from {@link #origin} on; offsets run from the side's left (top) end, or
 * from its other end for the last slot of the side.
 */
class BaseSlot implements SlotDescriptor {
  private final NodeLayout layout;
  private final int side;
  private final boolean last;
  private final EdgeList edges = new EdgeList();
  /**
   * Defaults to 10 until setSpacing is called.
   */
  protected double spacing = 10;
  protected double origin;
  private double nextOffset;

  BaseSlot(NodeLayout layout, int side, boolean last) {
    this.layout = layout;
    this.side = side;
    this.last = last;
  }

  EdgeList getSlotEdges() {
    return edges;
  }

  public void appendEdge(Edge edge) {
    edges.add(edge);
  }

  public int getEdgeCount() {
    return edges.size();
  }

  /** The offset the edges of the slot begin at. */
  public double getStartOffset() {
    return origin;
  }

  /** The offset of the slot's last edge. */
  public double getEndOffset() {
    // Example: three edges from origin 5 with spacing 10 end at 25; with no edges or one edge this
    // is the origin.
    return origin + Math.max(0, edges.size() - 1) * spacing;
  }

  public void setStart(double start) {
    this.origin = start;
    // The reset makes the next advanceOffset return the new start.
    reset();
  }

  public void setSpacing(double spacing) {
    // No reset here, so offsets already handed out keep the old spacing.
    this.spacing = spacing;
  }

  public void reset() {
    nextOffset = origin;
  }

  /** The offset of the next edge; each call moves one spacing on. */
  public double advanceOffset() {
    double offset = nextOffset;
    nextOffset += spacing;
    return offset;
  }

  private double along(double offset, double length) {
    // Example: for the last slot on a side of length 100, offset 30 lies at 70.
    return last ? length - offset : offset;
  }

  public double getXAt(double offset) {
    if (side == 1) {
      // On the right side x stays on the border and the offset moves only y.
      return layout.getX() + layout.getWidth();
    }
    return side == 3 ? layout.getX() : layout.getX() + along(offset, layout.getWidth());
  }

  public double getYAt(double offset) {
    if (side == 0) {
      // On the top side y stays on the border and the offset moves only x.
      return layout.getY();
    }
    return side == 2 ? layout.getY() + layout.getHeight() : layout.getY() + along(offset, layout.getHeight());
  }
}
