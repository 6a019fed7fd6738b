/*
 * Lays out a node set with a GridLayouter that uses a fixed box size, and reports the nodes'
 * bounding box as the enclosing rectangle. After placement, and only when the inherited moved-edge
 * list is set, it measures how far the first segment of the first and of the last moved edge runs
 * inside that box. It then applies a TransformingLayouter once non-reversed if their widths
 * together exceed the box width, and once reversed if their heights together exceed the box
 * height, so both may run.
 */
package y.layout.organic.substructure;

import java.awt.geom.Rectangle2D;

import y.base.Edge;
import y.base.NodeList;
import y.geom.LineSegment;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.util.GraphHider;

/**
 * The BoxSubstructure lays out its nodes with a grid layouter
 * that uses the given box size.
 */
class BoxSubstructure extends Substructure2
{
  private final double boxSize;

  BoxSubstructure(NodeList nodes, LayoutGraph graph, double boxSize, final boolean starStyle)
  {
    super(nodes, graph);
    this.boxSize = boxSize;
    this.starStyle = starStyle;
  }

  SubgraphLayouter createLayout()
  {
    final GridLayouter layout = new GridLayouter();
    layout.setBoxSize(boxSize);
    return layout;
  }

  protected YRectangle getEnclosingRectangle()
  {
    final Rectangle2D bounds = LayoutTool.getBoundingBox(graph, nodes.nodes());
    return new YRectangle(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
  }

  protected boolean isApplicable()
  {
    return false;
  }

  protected void onPlaced(GraphHider hider, YPoint center)
  {
    if (movedEdges == null) {
      //
      // no external edges - no transformation required
      //
      return;
    }

    final Rectangle2D bounds = LayoutTool.getBoundingBox(graph, nodes.nodes());

    final Edge firstEdge = movedEdges.firstEdge();
    final YDimension size1 = getSegmentDimension(graph.getPath(firstEdge).getLineSegment(0), bounds);
    final Edge lastEdge = movedEdges.lastEdge();
    final YDimension size2 = getSegmentDimension(graph.getPath(lastEdge).getLineSegment(0), bounds);

    final TransformingLayouter transform = new TransformingLayouter();
    // Example: clipped widths of 30 and 25 against a box 50 wide give 55 > 50, so the non-reversed
    // transform runs. The height test is checked on its own, so both transforms can run one after
    // the other.
    if (size1.getWidth() + size2.getWidth() > bounds.getWidth()) {
      transform.setReversed(false);
      transform.layoutSubcomponent(this);
    }
    if (size1.getHeight() + size2.getHeight() > bounds.getHeight()) {
      transform.setReversed(true);
      transform.layoutSubcomponent(this);
    }
  }

  /**
   * Intersects the segment's axis-aligned extent with the rectangle on each axis and clamps the
   * result to zero. For example, x from 10 to 50 against bounds 20..40 gives a width of 20, while
   * a segment wholly left of the box gives x4 < x3 and a width of 0.
   */
  private static YDimension getSegmentDimension(final LineSegment segment, final Rectangle2D bounds)
  {
    final double x1 = Math.min(segment.getFirstEndPoint().getX(), segment.getSecondEndPoint().getX());
    final double x2 = Math.max(segment.getFirstEndPoint().getX(), segment.getSecondEndPoint().getX());

    final double x3 = Math.max(x1, bounds.getX());
    final double x4 = Math.min(x2, bounds.getX() + bounds.getWidth());


    final double y1 = Math.min(segment.getFirstEndPoint().getY(), segment.getSecondEndPoint().getY());
    final double y2 = Math.max(segment.getFirstEndPoint().getY(), segment.getSecondEndPoint().getY());

    final double y3 = Math.max(y1, bounds.getY());
    final double y4 = Math.min(y2, bounds.getY() + bounds.getHeight());

    return new YDimension(Math.max(0, x4 - x3), Math.max(0, y4 - y3));
  }
}
