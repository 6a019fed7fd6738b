package y.layout.tree;

import y.base.Edge;
import y.geom.YPoint;

/**
 * The way an edge runs at its two ends (0 the source end, 1 the target end) in a placer's
 * frame: the direction it moves there, up, right, down or left.
 */
abstract class w
{
  static final int UP = 0, RIGHT = 1, DOWN = 2, LEFT = 3;

  final int[] directions = {-1, -1};

  void bend(int end, int direction)
  {
    directions[end] = direction;
  }

  void bendUp(int end) { bend(end, UP); }

  void bendRight(int end) { bend(end, RIGHT); }

  void bendDown(int end) { bend(end, DOWN); }

  void bendLeft(int end) { bend(end, LEFT); }

  void d(int end) { bendUp(end); }

  void g(int end) { bendRight(end); }

  void h(int end) { bendDown(end); }

  void b(int end) { bendLeft(end); }

  /** {@link EdgeConnection} under the short names some placers call. */
  static class _b extends EdgeConnection
  {
    _b(AbstractRotatableNodePlacer placer, Edge edge, SubtreeBounds child)
    {
      super(placer, edge, child);
    }

    void f(_d anchor) { setAnchor(anchor); }

    void g() { applyPath(); }
  }

  /** {@link PortAnchors} under the short names some placers call. */
  static class _c extends PortAnchors
  {
    _c(SubtreeBounds shape, SubtreeBounds rootShape)
    {
      super(shape, rootShape);
    }

    void e(int end, boolean detour) { routeNorth(end, detour); }

    void d(int end, boolean detour) { routeEast(end, detour); }

    void f(int end, boolean detour) { routeSouth(end, detour); }

    void b(int end, boolean detour) { routeWest(end, detour); }
  }

  /** {@link AnchorPoint} under its short name. */
  static class _d extends AnchorPoint
  {
    _d(YPoint point)
    {
      super(point);
    }
  }
}
