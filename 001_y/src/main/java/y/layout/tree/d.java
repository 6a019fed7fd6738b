package y.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.List;

import y.geom.BorderLine;

/**
 * {@link SubtreeBounds} under the short names some placers call.
 */
class d extends SubtreeBounds
{
  d(AbstractRotatableNodePlacer.Matrix matrix, GenericTreeLayouter.SubtreeShape shape)
  {
    super(matrix, shape);
  }

  void c(double dy) { shiftY(dy); }

  double o() { return getMaxY(); }

  /** The bounds; changing them changes this shape's. */
  GenericTreeLayouter.SubtreeShape._b g()
  {
    GenericTreeLayouter.SubtreeShape._b bounds = new GenericTreeLayouter.SubtreeShape._b(minX, minY, maxX, maxY);
    bounds.owner = this;
    return bounds;
  }

  GenericTreeLayouter.SubtreeShape._c j() { return new GenericTreeLayouter.SubtreeShape._c(this); }

  void b(d other) { merge(other); }

  /** The centre of the root node. */
  double i() { return getNodeCenterX(); }

  double s() { return getNodeCenterY(); }

  /** Puts the connector at the point. */
  void c(double x, double y)
  {
    connectorX = x;
    connectorY = y;
  }

  /** The width of the bounds. */
  double b() { return maxX - minX; }

  /** Widens the shape to take in the segment. */
  void b(double x1, double y1, double x2, double y2)
  {
    addRectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
  }

  /** The top of the root node. */
  double l() { return nodeY; }

  void d(BorderLine line, double distance) { placeBelow(line, distance); }

  double t() { return getConnectorY(); }

  double k() { return getConnectorX(); }

  BorderLine b(int side) { return getBorderLine(side); }

  void c(BorderLine line, double distance) { placeRightOf(line, distance); }

  void g(BorderLine line) { mergeRightBorder(line); }

  void h() { updateBounds(); }

  void b(List shapes) { mergeAll(shapes); }

  Rectangle2D r() { return getNodeBounds(); }

  /** The left side of the root node. */
  double c() { return nodeX; }

  /** The right side of the root node. */
  double f() { return nodeX + nodeW; }

  void f(BorderLine line) { setConnectorBorder(line); }

  void p() { updateConnector(); }

  GenericTreeLayouter.SubtreeShape m() { return getShape(); }
}
