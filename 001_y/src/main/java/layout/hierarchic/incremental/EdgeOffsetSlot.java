/*
 * Hands out successive offsets for the edges of one node-side slot, widening the gap between
 * neighbours by the edge thicknesses from the layout data provider. reset must run before the
 * first advanceOffset call: it puts the cursor on the slot's first edge and the offset at the
 * origin plus half that edge's thickness. Each advanceOffset call then returns the offset and
 * steps on. When disabled, every thickness counts as zero, so edges are spaced by the inherited
 * spacing alone.
 */
package layout.hierarchic.incremental;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.ListCell;
import y.layout.NodeLayout;

 class EdgeOffsetSlot
        extends BaseSlot
{
  final LayoutDataProvider dataProvider;
  private double currentOffset;
  private ListCell edgeCursor;
  private boolean enabled = true;

  EdgeOffsetSlot(NodeLayout layout, int side, boolean last, LayoutDataProvider provider)
  {
    super(layout, side, last);
    dataProvider = provider;
  }

  /**
   * Returns the current offset and moves on to the next edge of the slot.
   */
  public double advanceOffset()
  {
    double offset = currentOffset;
    if (edgeCursor != null)
    {
      // The step is the spacing plus half of this edge and half of the next one, so neighbours
      // never overlap. With origin 0, spacing 10 and thicknesses 2 and 4, reset gives 1, the first
      // call returns 1 and moves to 1+10+1+2 = 14, and the second returns 14.
      currentOffset += spacing + getEdgeThickness((Edge)edgeCursor.getInfo(), dataProvider) * 0.5d +
              (edgeCursor.succ() != null ? getEdgeThickness((Edge) edgeCursor.succ().getInfo(), dataProvider) * 0.5d : 0);
      // Once the cursor runs past the last edge it stays null, and later calls return the same
      // offset unchanged.
      edgeCursor = edgeCursor.succ();
    }
    return offset;
  }

  public double getEndOffset()
  {
    // Adds all thicknesses but takes off half of the last edge, because the offset marks that
    // edge's centre.
    return super.getEndOffset() + sumThickness(getSlotEdges(), dataProvider) - getEdgeThickness(getSlotEdges().lastEdge(), dataProvider) * 0.5d;
  }

  public double getStartOffset()
  {
    return super.getStartOffset() + sumThickness(getSlotEdges(), dataProvider);
  }

  private double sumThickness(EdgeList edges, LayoutDataProvider provider)
  {
    double sum = 0;
    for (EdgeCursor cursor = edges.edges(); cursor.ok(); cursor.next())
    {
      sum += getEdgeThickness(cursor.edge(), provider);
    }
    return sum;
  }

  private double getEdgeThickness(Edge edge, LayoutDataProvider provider)
  {
    if(!isEnabled())
    {
      return 0d;
    }
    return provider.getEdgeData(edge).getThickness();
  }

  public void reset()
  {
    edgeCursor = getSlotEdges() != null ? getSlotEdges().firstCell() : null;
    double halfThickness = edgeCursor != null ? getEdgeThickness ((Edge) edgeCursor.getInfo(), dataProvider) * 0.5 : 0;
    // Starts at half the first edge's thickness so that the first edge's side lies on the origin.
    currentOffset = origin + halfThickness;
  }

  void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  private boolean isEnabled()
  {
    return enabled;
  }
}
