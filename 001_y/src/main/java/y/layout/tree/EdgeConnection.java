package y.layout.tree;

import java.util.ArrayList;
import java.util.List;

import y.base.Edge;
import y.geom.YPoint;

/**
 * The route of the edge from a placer's root to a child's connector, in the placer's frame:
 * from the anchor (else the source port) with one bend, turned as the directions at the ends
 * ask: moving sideways at the source or vertically at the target bends at the anchor's height,
 * moving vertically at the source or sideways at the target bends at the connector's height,
 * and with no direction the edge runs straight.
 */
class EdgeConnection extends EdgeDirections
{
  private final AbstractRotatableNodePlacer placer;
  private final Edge edge;
  private final SubtreeBounds child;
  private AnchorPoint anchor;

  EdgeConnection(AbstractRotatableNodePlacer placer, Edge edge, SubtreeBounds child)
  {
    this.placer = placer;
    this.edge = edge;
    this.child = child;
  }

  void setAnchor(AnchorPoint anchor)
  {
    this.anchor = anchor;
  }

  void apply()
  {
    applyPath();
  }

  /** Computes the bends and gives them to the child's shape. */
  void applyPath()
  {
    YPoint port = placer.getSourcePointAbs(edge);
    YPoint a = anchor != null ? anchor.point : port;
    YPoint c = new YPoint(child.getConnectorX(), child.getConnectorY());
    int source = directions[0];
    int target = directions[1];
    List bends = new ArrayList();
    // The source port itself is not repeated as a bend.
    if (!a.equals(port)) {
      bends.add(a);
    }
    // When the two points share an x or a y, no corner is needed. Otherwise, with neither end
    // given a direction, no corner is added.
    if (a.x != c.x && a.y != c.y) {
      // Checked first, so it wins when the two ends disagree. Example: anchor (100, 50), connector
      // (40, 90) and a downward target give the corner (40, 50).
      if (source == RIGHT || source == LEFT || target == UP || target == DOWN) {
        bends.add(new YPoint(c.x, a.y));
      } else if (source == UP || source == DOWN || target == RIGHT || target == LEFT) {
        bends.add(new YPoint(a.x, c.y));
      }
    }
    // Replaces any bends the child had before.
    child.setEdgeBends(bends);
  }
}
