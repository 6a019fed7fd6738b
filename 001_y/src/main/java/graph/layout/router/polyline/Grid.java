package graph.layout.router.polyline;

/**
 * Grid lines every spacing units from an origin, on both axes.
 */
public class Grid {
  private final double originX;
  private final double originY;
  private final double spacing;

  public Grid(double originX, double originY, double spacing) {
    this.originX = originX;
    this.originY = originY;
    this.spacing = spacing;
  }

  public double getOriginX() {
    return originX;
  }

  public double getOriginY() {
    return originY;
  }

  public double getSpacing() {
    return spacing;
  }

  /** 0 if a grid line (x lines if vertical, else y lines) lies in the range, else -1. */
  int getSnapMode(Interval range, boolean vertical, int tries) {
    return getLineRange(range, vertical) != null ? 0 : -1;
  }

  /** The grid line in the range nearest to the position. */
  double getNearestLine(double position, Interval range, boolean vertical, int mode) {
    // The range must contain a grid line, as getSnapMode reports with 0, since a null line range
    // cannot be clamped to.
    Interval lines = getLineRange(range, vertical);
    double origin = vertical ? originX : originY;
    // Rounds to the nearest line and then clamps into the line range; with origin 0 and spacing
    // 10, range [12, 48] and position 27 give 30, and position 5 gives 20.
    double nearest = Math.round((position - origin) / spacing) * spacing + origin;
    return Math.max(lines.getMin(), Math.min(lines.getMax(), nearest));
  }

  /**
   * Shrinks a range to the grid lines inside it (x lines if vertical, else y lines); null if no
   * grid line lies in the range.
   */
  Interval getLineRange(Interval range, boolean vertical) {
    double origin = vertical ? originX : originY;
    // With origin 5 and spacing 10, range [12, 38] gives [15, 35], while range [16, 24] gives min
    // 25 above max 15 and so null.
    double min = Math.ceil((range.getMin() - origin) / spacing) * spacing + origin;
    double max = Math.floor((range.getMax() - origin) / spacing) * spacing + origin;
    return min > max ? null : new Interval(min, max);
  }
}
