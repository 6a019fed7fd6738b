package y.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import y.geom.BorderLine;
import y.geom.YPoint;

/**
 * A subtree shape as a placer sees it: its values turned into the placer's frame by the
 * placer's matrix. The placer moves and merges it there; {@link #getShape()} writes the result
 * back to the shape in the layout's frame.
 */
class SubtreeBounds
{
  private final AbstractRotatableNodePlacer.Matrix matrix;
  private final GenericTreeLayouter.SubtreeShape shape;
  private final double offset0X, offset0Y;
  double minX, minY, maxX, maxY;
  final BorderLine[] borders = new BorderLine[4];
  double nodeX, nodeY, nodeW, nodeH;
  double connectorX, connectorY;
  int connectorSide;
  double moveX, moveY;
  /** Bends around the root node to its port, relative to the node's centre, port side first. */
  final List detour = new ArrayList();
  BorderLine connectorBorder;

  SubtreeBounds(AbstractRotatableNodePlacer.Matrix matrix, GenericTreeLayouter.SubtreeShape shape)
  {
    this.matrix = matrix;
    this.shape = shape;
    // The offset at creation is kept; getShape and merge add the moves, turned back, to it.
    offset0X = shape.offsetX;
    offset0Y = shape.offsetY;
    double[] r = turn(matrix, shape.minX, shape.minY, shape.maxX, shape.maxY);
    minX = r[0];
    minY = r[1];
    maxX = r[2];
    maxY = r[3];
    // The node box is turned as a box, so a quarter turn swaps width and height.
    r = turn(matrix, shape.nodeX, shape.nodeY, shape.nodeX + shape.nodeW, shape.nodeY + shape.nodeH);
    nodeX = r[0];
    nodeY = r[1];
    nodeW = r[2] - r[0];
    nodeH = r[3] - r[1];
    for (int side = 0; side < 4; side++) {
      // Side numbers turn as well, so each border lands at its turned side.
      borders[matrix.side(side)] = turn(matrix, shape.borders[side], side);
    }
    YPoint c = matrix.apply(shape.connectorX, shape.connectorY);
    connectorX = c.x;
    connectorY = c.y;
    connectorSide = matrix.side(shape.connectorSide);
    for (int i = 0; i < shape.detour.size(); i++) {
      YPoint p = (YPoint) shape.detour.get(i);
      detour.add(matrix.apply(p.x, p.y));
    }
    // The connector border is kept as it is, without turning.
    connectorBorder = shape.connectorBorder;
  }

  /** The box spanned by the turned corners. */
  private static double[] turn(AbstractRotatableNodePlacer.Matrix m, double x1, double y1, double x2, double y2)
  {
    YPoint p = m.apply(x1, y1);
    YPoint q = m.apply(x2, y2);
    // A turn or mirror can swap the corners, e.g. mirroring x sends 2 and 8 to -2 and -8, so min
    // and max are taken again.
    return new double[]{Math.min(p.x, q.x), Math.min(p.y, q.y), Math.max(p.x, q.x), Math.max(p.y, q.y)};
  }

  /** A copy of the border of the given side, turned by the matrix. */
  private static BorderLine turn(AbstractRotatableNodePlacer.Matrix m, BorderLine line, int side)
  {
    int newSide = m.side(side);
    int axis = side % 2 == 0 ? 0 : 1;
    int newAxis = newSide % 2 == 0 ? 0 : 1;
    // The two flags come from the signs of the matrix entries that link the old axes with the new.
    return line.createCopy(m.get(1 - newAxis, 1 - axis) < 0, m.get(newAxis, axis) < 0);
  }

  double getMinX()
  {
    return minX;
  }

  double getMaxX()
  {
    return maxX;
  }

  double getMinY()
  {
    return minY;
  }

  double getMaxY()
  {
    return maxY;
  }

  double getConnectorX()
  {
    return connectorX;
  }

  double getConnectorY()
  {
    return connectorY;
  }

  double getNodeCenterX()
  {
    return nodeX + nodeW / 2;
  }

  double getNodeCenterY()
  {
    return nodeY + nodeH / 2;
  }

  /** The width of the bounds. */
  double getWidth()
  {
    return maxX - minX;
  }

  /** The left side of the root node. */
  double getNodeLeft()
  {
    return nodeX;
  }

  /** The right side of the root node. */
  double getNodeRight()
  {
    return nodeX + nodeW;
  }

  /** The top of the root node. */
  double getNodeTop()
  {
    return nodeY;
  }

  /** The bounds; changing them changes this shape's. */
  GenericTreeLayouter.SubtreeShape.Bounds getBounds()
  {
    GenericTreeLayouter.SubtreeShape.Bounds bounds = new GenericTreeLayouter.SubtreeShape.Bounds(minX, minY, maxX, maxY);
    bounds.owner = this;
    return bounds;
  }

  /** The box of the root node, read and moved in place. */
  GenericTreeLayouter.SubtreeShape.NodeBox getNodeBox()
  {
    return new GenericTreeLayouter.SubtreeShape.NodeBox(this);
  }

  /** Puts the connector at the point. */
  void setConnector(double x, double y)
  {
    connectorX = x;
    connectorY = y;
  }

  /** The box of the root node. */
  Rectangle2D getNodeBounds()
  {
    return new Rectangle2D.Double(nodeX, nodeY, nodeW, nodeH);
  }

  /** The border seen from the side: 0 north, 1 east, 2 south, 3 west. */
  BorderLine getBorderLine(int side)
  {
    return borders[side];
  }

  void moveX(double dx)
  {
    move(dx, 0);
  }

  void moveY(double dy)
  {
    move(0, dy);
  }

  /**
   * Same as moveY.
   */
  void shiftY(double dy)
  {
    move(0, dy);
  }

  void move(double dx, double dy)
  {
    minX += dx;
    maxX += dx;
    minY += dy;
    maxY += dy;
    nodeX += dx;
    nodeY += dy;
    connectorX += dx;
    connectorY += dy;
    // North and south borders run along x, so dx shifts their offset and dy their values; east and
    // west run along y, the other way round.
    borders[0].addOffset(dx);
    borders[0].addValueOffset(dy);
    borders[2].addOffset(dx);
    borders[2].addValueOffset(dy);
    borders[1].addOffset(dy);
    borders[1].addValueOffset(dx);
    borders[3].addOffset(dy);
    borders[3].addValueOffset(dx);
    // The connector border moves like a north or south border.
    if (connectorBorder != null) {
      connectorBorder.addOffset(dx);
      connectorBorder.addValueOffset(dy);
    }
    // The sum of all moves, turned back to the layout's frame by getShape and merge.
    moveX += dx;
    moveY += dy;
  }

  /**
   * The free room between the border of the given side (0 north, 1 east, 2 south, 3 west) and
   * the line in front of it, the least over the range both cover; negative where they overlap,
   * Double.MAX_VALUE if they share no range.
   */
  double getDistance(int side, BorderLine line)
  {
    // The line to the west or north is measured against the one to the east or south, so the order
    // of the arguments depends on the side.
    return side == 0 || side == 3 ? line.getDistanceTo(borders[side]) : borders[side].getDistanceTo(line);
  }

  /** Moves the shape right or left until its west border is <code>distance</code> right of the line. */
  void placeRightOf(BorderLine line, double distance)
  {
    double gap = line.getDistanceTo(borders[3]);
    // E.g. a gap of 3 and a distance of 10 move the shape 7 right; with no shared range it stays
    // put.
    if (gap != Double.MAX_VALUE) moveX(distance - gap);
  }

  /** Moves the shape until its east border is <code>distance</code> left of the line. */
  void placeLeftOf(BorderLine line, double distance)
  {
    double gap = borders[1].getDistanceTo(line);
    // E.g. a gap of 12 and a distance of 5 move the shape 7 right.
    if (gap != Double.MAX_VALUE) moveX(gap - distance);
  }

  /** Moves the shape up or down until its north border is <code>distance</code> below the line. */
  void placeBelow(BorderLine line, double distance)
  {
    double gap = line.getDistanceTo(borders[0]);
    if (gap != Double.MAX_VALUE) moveY(distance - gap);
  }

  void alignBelow(BorderLine line)
  {
    placeBelow(line, 0);
  }

  /** Merges this shape's south border into the line. */
  void mergeBottomBorder(BorderLine line)
  {
    line.mergeWithMax(borders[2]);
  }

  /** Merges this shape's east border into the line. */
  void mergeRightBorder(BorderLine line)
  {
    line.mergeWithMax(borders[1]);
  }

  /** Takes the other shape in: bounds and borders; the other one moves along from now on. */
  void merge(SubtreeBounds other)
  {
    minX = Math.min(minX, other.minX);
    minY = Math.min(minY, other.minY);
    maxX = Math.max(maxX, other.maxX);
    maxY = Math.max(maxY, other.maxY);
    // North and west take the least value, south and east the greatest, so the merged borders
    // follow the outermost parts.
    borders[0].mergeWithMin(other.borders[0]);
    borders[1].mergeWithMax(other.borders[1]);
    borders[2].mergeWithMax(other.borders[2]);
    borders[3].mergeWithMin(other.borders[3]);
    // The other's merge offset is this shape's start offset plus this shape's moves so far, in the
    // layout's frame; the other's own moves are not added.
    YPoint offset = matrix.inverse().apply(moveX, moveY);
    other.shape.mergeOffsetX = offset0X + offset.x;
    other.shape.mergeOffsetY = offset0Y + offset.y;
  }

  void mergeAll(List shapes)
  {
    for (int i = 0; i < shapes.size(); i++) {
      merge((SubtreeBounds) shapes.get(i));
    }
  }

  /** Widens the shape to take in the box. */
  void addRectangle(double x, double y, double w, double h)
  {
    minX = Math.min(minX, x);
    minY = Math.min(minY, y);
    maxX = Math.max(maxX, x + w);
    maxY = Math.max(maxY, y + h);
    // Each border takes the box's edge on its side over the range the box covers.
    borders[0].setMinValue(x, x + w, y);
    borders[1].setMaxValue(y, y + h, x + w);
    borders[2].setMaxValue(x, x + w, y + h);
    borders[3].setMinValue(y, y + h, x);
  }

  /** Widens the shape to take in the segment. */
  void addLineSegment(double x1, double y1, double x2, double y2)
  {
    // An axis-parallel segment gives a box of zero width or height.
    addRectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
  }

  /** Puts the connector at the outermost detour bend, else at the middle of the port side. */
  void updateConnector()
  {
    if (!detour.isEmpty()) {
      YPoint p = (YPoint) detour.get(detour.size() - 1);
      // Detour bends are stored relative to the node's centre.
      connectorX = getNodeCenterX() + p.x;
      connectorY = getNodeCenterY() + p.y;
    } else {
      // E.g. side 1 gives the right edge at the centre's height.
      connectorX = connectorSide == 1 ? nodeX + nodeW : connectorSide == 3 ? nodeX : getNodeCenterX();
      connectorY = connectorSide == 2 ? nodeY + nodeH : connectorSide == 0 ? nodeY : getNodeCenterY();
    }
  }

  /** Widens the bounds to the connector and the detour bends. */
  void updateBounds()
  {
    addPoint(connectorX, connectorY);
    for (int i = 0; i < detour.size(); i++) {
      YPoint p = (YPoint) detour.get(i);
      addPoint(getNodeCenterX() + p.x, getNodeCenterY() + p.y);
    }
  }

  private void addPoint(double x, double y)
  {
    minX = Math.min(minX, x);
    minY = Math.min(minY, y);
    maxX = Math.max(maxX, x);
    maxY = Math.max(maxY, y);
  }

  /** Keeps the line the edges to the children share. */
  void setConnectorBorder(BorderLine line)
  {
    connectorBorder = line;
  }

  /** Stores the bends of the edge to this shape's root, given in the placer's frame. */
  void setEdgeBends(List points)
  {
    // Earlier bends are replaced, not appended.
    shape.bends.clear();
    for (int i = 0; i < points.size(); i++) {
      YPoint p = (YPoint) points.get(i);
      shape.bends.add(matrix.inverse().apply(p.x, p.y));
    }
  }

  /** Writes this view back to its shape and returns the shape. */
  GenericTreeLayouter.SubtreeShape getShape()
  {
    AbstractRotatableNodePlacer.Matrix inv = matrix.inverse();
    YPoint offset = inv.apply(moveX, moveY);
    shape.offsetX = offset0X + offset.x;
    shape.offsetY = offset0Y + offset.y;
    double[] r = turn(inv, minX, minY, maxX, maxY);
    shape.minX = r[0];
    shape.minY = r[1];
    shape.maxX = r[2];
    shape.maxY = r[3];
    r = turn(inv, nodeX, nodeY, nodeX + nodeW, nodeY + nodeH);
    shape.nodeX = r[0];
    shape.nodeY = r[1];
    shape.nodeW = r[2] - r[0];
    shape.nodeH = r[3] - r[1];
    for (int side = 0; side < 4; side++) {
      shape.borders[inv.side(side)] = turn(inv, borders[side], side);
    }
    YPoint c = inv.apply(connectorX, connectorY);
    shape.connectorX = c.x;
    shape.connectorY = c.y;
    shape.connectorSide = inv.side(connectorSide);
    // The detour is replaced, not appended.
    shape.detour.clear();
    for (int i = 0; i < detour.size(); i++) {
      YPoint p = (YPoint) detour.get(i);
      shape.detour.add(inv.apply(p.x, p.y));
    }
    shape.connectorBorder = connectorBorder;
    return shape;
  }
}
