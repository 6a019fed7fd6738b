package y.layout.tree;

/**
 * The way an edge runs at its two ends (0 the source end, 1 the target end) in a placer's
 * frame: the direction it moves there, up, right, down or left.
 */
abstract class EdgeDirections
{
  static final int UP = 0, RIGHT = 1, DOWN = 2, LEFT = 3;

  /**
   * -1 means no direction, which is how both ends start.
   */
  final int[] directions = {-1, -1};

  void bend(int end, int direction)
  {
    directions[end] = direction;
  }

  void bendUp(int end) { bend(end, UP); }

  void bendRight(int end) { bend(end, RIGHT); }

  void bendDown(int end) { bend(end, DOWN); }

  void bendLeft(int end) { bend(end, LEFT); }
}
