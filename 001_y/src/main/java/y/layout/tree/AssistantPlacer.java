/*
 * Lays out the subtree in the placer's frame in two passes over the root's out-edges. Assistants
 * are dealt, in edge order, alternately to a left and a right column next to the root's center
 * line, and each column stacks downwards on its own. The other children are packed left to right
 * into one row below the deeper column, then shifted as a block under the root. All child shapes
 * come from createSubtreeShape, so the final merge covers them all.
 */
package y.layout.tree;

import java.util.ArrayList;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.geom.BorderLine;
import y.geom.YPoint;

/**
 * Places the children marked at {@link #ASSISTANT_DPKEY} in a column below the root, by turns
 * left and right of it, and the other children in a row below them, centred under the root; their
 * edges run down between the two sides of assistants.
 */
public class AssistantPlacer extends AbstractRotatableNodePlacer
{
  /** Node to whether it is an assistant of its parent. */
  public static final Object ASSISTANT_DPKEY = "y.layout.tree.AssistantPlacer.ASSISTANT_DPKEY";

  private NodePlacer childNodePlacer;

  public AssistantPlacer()
  {
    this(Matrix.DEFAULT);
  }

  public AssistantPlacer(Matrix matrix)
  {
    super(matrix);
  }

  public void setChildNodePlacer(NodePlacer childNodePlacer)
  {
    this.childNodePlacer = childNodePlacer;
  }

  private boolean isAssistant(Node node)
  {
    DataProvider dp = ((y.layout.LayoutGraph) node.getGraph()).getDataProvider(ASSISTANT_DPKEY);
    return dp != null && dp.getBool(node);
  }

  /** Assistants by turns on the left (connecting east) and right (west); the others north. */
  protected byte determineChildConnector(Node child)
  {
    if (!isAssistant(child)) return 0;
    // Counts the assistants before this child among its parent's out-edges; the loop assumes the
    // child has an in-edge and appears among those out-edges. For example, the third assistant
    // gets index 2, which is even, so it goes left and connects east.
    int index = 0;
    for (EdgeCursor ec = child.firstInEdge().source().outEdges(); ec.edge().target() != child; ec.next()) {
      if (isAssistant(ec.edge().target())) index++;
    }
    return (byte) (index % 2 == 0 ? 1 : 3);
  }

  protected SubtreeBounds placeSubtree(Node root, byte direction)
  {
    SubtreeBounds shape = createRootNodeShape(root);
    double centerX = shape.getNodeCenterX();
    double[] columnY = {shape.getMaxY() + spacing, shape.getMaxY() + spacing};
    int assistants = 0;
    List others = new ArrayList();
    for (EdgeCursor ec = root.outEdges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (!isAssistant(edge.target())) {
        others.add(edge);
        continue;
      }
      SubtreeBounds child = createSubtreeShape(edge.target());
      int side = assistants++ % 2;
      // The left column's right border and the right column's left border lie spacing/2 either
      // side of the center. With centerX 100, spacing 20 and maxX 50, a left child moves by 40, so
      // its right border is at 90.
      child.moveX(side == 0 ? centerX - spacing / 2 - child.getMaxX() : centerX + spacing / 2 - child.getMinX());
      child.moveY(columnY[side] - child.getMinY());
      columnY[side] = child.getMaxY() + spacing;
      EdgeConnection connection = createEdgeConnection(edge, child);
      connection.bendDown(0);
      connection.apply();
    }
    BorderLine row = null;
    // The row starts below the deeper column, so it clears both columns.
    double rowY = Math.max(columnY[0], columnY[1]);
    for (int i = 0; i < others.size(); i++) {
      SubtreeBounds child = createSubtreeShape(((Edge) others.get(i)).target());
      child.moveY(rowY - child.getMinY());
      if (row != null) {
        child.placeRightOf(row, spacing);
        row.mergeWithMax(child.getBorderLine(1));
      } else {
        row = child.getBorderLine(1).createCopy(false, false);
      }
    }
    if (!others.isEmpty()) {
      // The whole row moves by one offset, so the connectors read here still frame the row. With
      // first 10, last 90 and centerX 100, every child moves by 50.
      double first = createSubtreeShape(((Edge) others.get(0)).target()).getConnectorX();
      double last = createSubtreeShape(((Edge) others.get(others.size() - 1)).target()).getConnectorX();
      for (int i = 0; i < others.size(); i++) {
        Edge edge = (Edge) others.get(i);
        SubtreeBounds child = createSubtreeShape(edge.target());
        child.moveX(centerX - (first + last) / 2);
        EdgeConnection connection = createEdgeConnection(edge, child);
        // Every row edge is anchored at the root's center, halfway into the gap above the row.
        connection.setAnchor(new AnchorPoint(new YPoint(centerX, rowY - spacing / 2)));
        connection.bendDown(1);
        connection.apply();
      }
    }
    shape.mergeAll(createdChildren);
    shape.updateConnector();
    return shape;
  }
}
