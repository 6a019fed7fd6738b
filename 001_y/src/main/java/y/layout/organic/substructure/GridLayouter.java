package y.layout.organic.substructure;

import y.base.Node;
import y.base.NodeCursor;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;

/**
 * Places the nodes in node order row by row in equal cells as large as the largest node plus the
 * spacing. The row length follows the aspect ratio, or is as many cells as fit the box size.
 */
class GridLayouter extends SubgraphLayouter {

  private double spacing = 5;
  private double aspectRatio = 1;
  private double boxSize;

  public void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  public void setAspectRatio(double aspectRatio) {
    this.aspectRatio = aspectRatio;
  }

  public void setBoxSize(double boxSize) {
    this.boxSize = boxSize;
  }

  protected void doSubcomponentLayoutOnCopy(LayoutGraph copy) {
    double cellWidth = 0;
    double cellHeight = 0;
    for (NodeCursor nc = copy.nodes(); nc.ok(); nc.next()) {
      cellWidth = Math.max(cellWidth, copy.getWidth(nc.node()) + spacing);
      cellHeight = Math.max(cellHeight, copy.getHeight(nc.node()) + spacing);
    }
    // With a box size, the row holds as many whole cells as fit it. Otherwise columns =
    // ceil(sqrt(n * ratio * h / w)), e.g. 9 nodes, ratio 1, square cells give 3.
    int columns = boxSize > 0 ? (int) (boxSize / cellWidth)
        : (int) Math.ceil(Math.sqrt(copy.nodeCount() * aspectRatio * cellHeight / cellWidth));
    // A box narrower than one cell, or an empty graph, gives 0 columns. Use 1 instead.
    columns = Math.max(1, columns);
    int i = 0;
    for (NodeCursor nc = copy.nodes(); nc.ok(); nc.next(), i++) {
      Node v = nc.node();
      // Node i goes to column i % columns, row i / columns, at the cell's center. With 3 columns,
      // i = 4 lands at column 1, row 1.
      copy.setCenter(v, (i % columns + 0.5) * cellWidth, (i / columns + 0.5) * cellHeight);
    }
    // The nodes have moved, so the edges lose their bends and run straight.
    LayoutTool.resetPaths(copy);
  }
}
