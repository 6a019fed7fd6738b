package y.layout.router;

/**
 * A channel: a rectangle through which edge segments run, vertically or horizontally.
 */
class ChannelRectangle
{
  final double x;
  final double y;
  final double width;
  final double height;
  /** Whether the segments run vertically. */
  final boolean vertical;

  /**
   * A vertical channel's segments run along y. So (10, 20, 5, 30, true) spans 20 to 50 along the
   * segments and 10 to 15 across them.
   */
  ChannelRectangle(double x, double y, double width, double height, boolean vertical)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.vertical = vertical;
  }

  /** Where the channel starts along the segments. */
  double getStart()
  {
    return vertical ? y : x;
  }

  /** Where the channel ends along the segments. */
  double getEnd()
  {
    return vertical ? y + height : x + width;
  }

  /** The smallest coordinate across the channel. */
  double getMinCoord()
  {
    return vertical ? x : y;
  }

  /** The largest coordinate across the channel. */
  double getMaxCoord()
  {
    return vertical ? x + width : y + height;
  }
}
