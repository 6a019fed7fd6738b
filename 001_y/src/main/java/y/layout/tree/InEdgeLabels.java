package y.layout.tree;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeMap;
import y.base.Node;
import y.geom.YRectangle;
import y.layout.EdgeLabelOrientationSupport;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;

/**
 * Takes the labels of the edge to a node into the node's subtree shape, so that placers keep
 * room for them. The labels are stored relative to the node, as during a tree layout.
 */
class InEdgeLabels
{
  private final Node node;
  private final LayoutGraph graph;

  InEdgeLabels(Node node, LayoutGraph graph)
  {
    this.node = node;
    this.graph = graph;
  }

  void addToShape(GenericTreeLayouter.SubtreeShape shape, byte direction, double margin, EdgeLabelOrientationSupport support,
         boolean multiParent, DataProvider sourcePorts, EdgeMap sourcePortCandidates)
  {
    DataProvider labels = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    Edge in = node.firstInEdge();
    // Only the first in-edge counts; a node without an in-edge, or whose edge has no label data,
    // adds nothing to the shape.
    LabelLayoutData[] data = labels == null || in == null ? null : (LabelLayoutData[]) labels.get(in);
    if (data == null) return;
    for (int i = 0; i < data.length; i++) {
      YRectangle box = data[i].getBounds().getBoundingBox();
      // Label boxes are relative to the node, so the node's position is added; the margin widens
      // each side, e.g. a 20×10 box with margin 5 adds 30×20.
      shape.addBoundsToShape(graph.getX(node) + box.getX() - margin, graph.getY(node) + box.getY() - margin,
          box.getWidth() + 2 * margin, box.getHeight() + 2 * margin);
    }
  }
}
