package y.layout.tree;

import y.geom.YPoint;

/**
 * A fixed point, in a placer's frame, where edges to children start.
 */
class AnchorPoint
{
  final YPoint point;

  /**
   * Given to an edge, the point becomes its first bend, unless it equals the source port.
   */
  AnchorPoint(YPoint point)
  {
    this.point = point;
  }
}
