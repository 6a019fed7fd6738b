package y.layout.router;

/**
 * A channel: a rectangle through which edge segments run, vertically or horizontally.
 */
class ib
{
  final double x;
  final double y;
  final double width;
  final double height;
  /** Whether the segments run vertically. */
  final boolean d;

  ib(double x, double y, double width, double height, boolean vertical)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.d = vertical;
  }

  /** Where the channel starts along the segments. */
  double g()
  {
    return d ? y : x;
  }

  /** Where the channel ends along the segments. */
  double i()
  {
    return d ? y + height : x + width;
  }

  /** The smallest coordinate across the channel. */
  double j()
  {
    return d ? x : y;
  }

  /** The largest coordinate across the channel. */
  double l()
  {
    return d ? x + width : y + height;
  }
}
