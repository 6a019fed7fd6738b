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

  GenericTreeLayouter.SubtreeShape._b g() { return new GenericTreeLayouter.SubtreeShape._b(minX, minY, maxX, maxY); }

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
