/*
 * Builds the twelve edge slots of one node, three per side (first, middle, last), and gives access
 * to them by side number. The kind of slot depends on the node. A node the state capture reports
 * in state 1 gets FixedOffsetSlots with the captured offset. Otherwise, a node with at least one
 * edge of positive thickness gets EdgeOffsetSlots, and any other node gets plain BaseSlots. The
 * slot provider also keeps a lazily created list of edges added to the node.
 */
package layout.hierarchic.incremental;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.ListCell;
import y.base.Node;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;

 class IncrementalNodeSlots
  implements SlotProvider
{
  private NodeLayout layout;
  private SlotDescriptor[] slots;
  private EdgeList edges;

  IncrementalNodeSlots(Node node, LayoutGraph graph, GraphStateCapture stateCapture, LayoutDataProvider provider)
  {
    layout = graph.getNodeLayout(node);
    // The index is 3 times the side plus the position, so side 0 uses slots 0 to 2 and side 3 uses
    // slots 9 to 11. Only the third slot of each side is built with the last flag set to true.
    slots = new SlotDescriptor[12];
    if((!stateCapture.isActive()) || (stateCapture.getState(node, graph) != 1))
    {
      if(hasThickEdge(node, provider))
      {
        slots[0] = new EdgeOffsetSlot(layout, 0, false, provider);
        slots[1] = new EdgeOffsetSlot(layout, 0, false, provider);
        slots[2] = new EdgeOffsetSlot(layout, 0, true, provider);
        slots[3] = new EdgeOffsetSlot(layout, 1, false, provider);
        slots[4] = new EdgeOffsetSlot(layout, 1, false, provider);
        slots[5] = new EdgeOffsetSlot(layout, 1, true, provider);
        slots[6] = new EdgeOffsetSlot(layout, 2, false, provider);
        slots[7] = new EdgeOffsetSlot(layout, 2, false, provider);
        slots[8] = new EdgeOffsetSlot(layout, 2, true, provider);
        slots[9] = new EdgeOffsetSlot(layout, 3, false, provider);
        slots[10] = new EdgeOffsetSlot(layout, 3, false, provider);
        slots[11] = new EdgeOffsetSlot(layout, 3, true, provider);
        return;
      }
      else
      {
        slots[0] = new BaseSlot(layout, 0, false);
        slots[1] = new BaseSlot(layout, 0, false);
        slots[2] = new BaseSlot(layout, 0, true);
        slots[3] = new BaseSlot(layout, 1, false);
        slots[4] = new BaseSlot(layout, 1, false);
        slots[5] = new BaseSlot(layout, 1, true);
        slots[6] = new BaseSlot(layout, 2, false);
        slots[7] = new BaseSlot(layout, 2, false);
        slots[8] = new BaseSlot(layout, 2, true);
        slots[9] = new BaseSlot(layout, 3, false);
        slots[10] = new BaseSlot(layout, 3, false);
        slots[11] = new BaseSlot(layout, 3, true);
      }
    }
    else
    {
      double offset = stateCapture.getOffset();

      slots[0] = new FixedOffsetSlot(layout, 0, offset, false);
      slots[1] = new FixedOffsetSlot(layout, 0, offset, false);
      slots[2] = new FixedOffsetSlot(layout, 0, offset, true);
      slots[3] = new FixedOffsetSlot(layout, 1, offset, false);
      slots[4] = new FixedOffsetSlot(layout, 1, offset, false);
      slots[5] = new FixedOffsetSlot(layout, 1, offset, true);
      slots[6] = new FixedOffsetSlot(layout, 2, offset, false);
      slots[7] = new FixedOffsetSlot(layout, 2, offset, false);
      slots[8] = new FixedOffsetSlot(layout, 2, offset, true);
      slots[9] = new FixedOffsetSlot(layout, 3, offset, false);
      slots[10] = new FixedOffsetSlot(layout, 3, offset, false);
      slots[11] = new FixedOffsetSlot(layout, 3, offset, true);
    }
  }

  private boolean hasThickEdge(Node node, LayoutDataProvider provider)
  {
    for(EdgeCursor edgeCursor = node.edges();edgeCursor.ok();edgeCursor.next())
    {
      Edge edge = edgeCursor.edge();
      // A single edge with thickness above zero is enough to switch all slots to thickness-aware
      // offsets.
      if(provider.getEdgeData(edge).getThickness() > 0.0D)
      {
        return true;
      }
    }
    return false;
  }

  public SlotDescriptor getFirstSlot(int side)
  {
    // Adding 4 and masking with 3 folds the side into 0 to 3, so side -1 maps to 3 (slots 9 to 11)
    // and side 5 maps to 1 (slots 3 to 5).
    return slots[3 * ((side + 4) & 3)];
  }

  public SlotDescriptor getLastSlot(int side)
  {
    return slots[3 * ((side + 4) & 3) + 2];
  }

  public SlotDescriptor getMiddleSlot(int side)
  {
    return slots[3 * ((side + 4) & 3) + 1];
  }

  public double getExtent(int side)
  {
    int i = (side + 4) & 3;
    // Odd side indices use the node's height and even ones its width.
    return i % 2 == 1 ? layout.getHeight() : layout.getWidth();
  }

  public int getThicknessSum(int side)
  {
    int i = 3 * ((side + 4) & 3);
    // Adds the edge counts of the side's three slots.
    return slots[(i++)].getEdgeCount() + slots[(i++)].getEdgeCount() + slots[(i++)].getEdgeCount();
  }

  public EdgeList getEdges()
  {
    // Null until the first addEdge call.
    return edges;
  }

  public ListCell getFirstEdgeCell()
  {
    return edges == null ? null : edges.firstCell();
  }

  public void addEdge(Edge edge)
  {
    if(edges == null)
    {
      edges = new EdgeList();
    }
    edges.add(edge);
  }
}
