package app.layout.partial;

import java.util.Iterator;
import java.util.List;

import y.geom.BorderLine;
import y.geom.LineSegment;
import y.geom.OrientedRectangle;
import y.geom.PlaneObject;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.geom.YVector;
import y.layout.Direction;

/**
 * A utility class that abstracts several kinds of geometric objects in a
 * number of directional borders.
 */
class BorderLines {
  /**
   * Estimate to judge when segments are non-zero.
   */
  private static final double EPSILON = 0.001;
  
  /**
   * Padding to be added around rectangles and points when creating borders.
   */
  private static final double PADDING = 0.1;
  
  private BorderLines() {
  }
  
  /**
   * Tests whether the given segment would cross any of the given borders.
   * @param segment a non-zero segment under evaluation
   * @param others an array of four border lines
   * @return true if the line segment intersects at least one of the border lines.
   */
  static boolean segmentCrossesBorders(LineSegment segment, BorderLine[] others) {
    if (segment.length() <= EPSILON) {
      return false;
    }
    return bordersIntersect(segmentBorders(segment), others);
  }
  
  /**
   * Tests whether the given rectangle would cross any of the given borders.
   * @param rectangle an oriented rectangle under evaluation
   * @param others an array of four border lines
   * @return true if the rectangle intersects at least one of the border lines.
   */
  static boolean rectangleCrossesBorders(OrientedRectangle rectangle, BorderLine[] others) {
    return bordersIntersect(rectangleBorders(rectangle), others);
  }
  
  /**
   * Tests whether the given point would cross any of the given borders.
   * @param point the point under evaluation
   * @param others an array of four border lines
   * @return true if the point intersects at least one of the border lines.
   */
  static boolean pointCrossesBorders(YPoint point, BorderLine[] others) {
    YRectangle pInVicinity = new YRectangle(
        point.getX() - PADDING, point.getY() - PADDING, 2 * PADDING, 2 * PADDING);
    return bordersIntersect(axisAlignedBorders(pInVicinity), others);
  }
  
  /**
   * Cautiously extends the given border based on the given source.
   * The given border is iteratively extended into the given direction.
   * @param target the border line to be extended
   * @param others collection of items in the border line's vicinity
   * @param direction the movement direction away from the border
   */
  static void mergeIntoSources(BorderLine target, List others, Direction direction) {
    Iterator it = others.iterator();
    while (it.hasNext()) {
      BorderSource src = (BorderSource)it.next();
      src.mergeInto(target, direction);
    }
  }
  
  /**
   * Creates a directed border for the given bounding box.
   * The border is oriented away from the box in the given direction. 
   */
  static BorderLine createBorderLine(YRectangle box, Direction dir) {
    // The start value lies beyond every real coordinate on the side the border grows from, so the
    // single setMaxValue or setMinValue below always takes effect. Example: box x=10, width=5,
    // RIGHT gives 15 over y in [box.y, box.y+height].
    double initialValue = isPositive(dir) ? -Double.MAX_VALUE : Double.MAX_VALUE;
    // The border spans the whole axis; outside the box's range it keeps the start value.
    BorderLine result = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, initialValue);
    if (Direction.RIGHT.equals(dir)) {
      result.setMaxValue(box.y, box.y + box.height, box.x + box.width);
    }
    if (Direction.LEFT.equals(dir)) {
      result.setMinValue(box.y, box.y + box.height, box.x);
    }
    if (Direction.DOWN.equals(dir)) {
      result.setMaxValue(box.x, box.x + box.width, box.y + box.height);
    }
    if (Direction.UP.equals(dir)) {
      result.setMinValue(box.x, box.x + box.width, box.y);
    }
    return result;
  }
  
  /**
   * Creates a directed border for the given collection of bounding boxes.
   * The border is oriented away from all bounding boxes in the given collection in the given direction. 
   */
  static BorderLine createCollectiveBorderLine(
      List others, Direction dir, boolean mergeOne) {
    // With mergeOne the start value lies past every coordinate, so the merged sources alone set
    // the border. Otherwise it starts at the nearest box edge facing the direction.
    double initialValue = 0;
    if (mergeOne) {
      initialValue = isPositive(dir) ? -Double.MAX_VALUE : Double.MAX_VALUE;
    } else {
      initialValue = isPositive(dir) ? Double.MAX_VALUE : -Double.MAX_VALUE;
      for (Iterator it = others.iterator(); it.hasNext();) {
        BorderSource cur = (BorderSource)it.next();
        YRectangle bb = cur.getBoundingBox();
        // Example for RIGHT: boxes starting at x=5 and x=12 give a start value of 5, the leftmost
        // near side.
        if (Direction.RIGHT.equals(dir)) {
          initialValue = Math.min(initialValue, bb.x);
        }
        if (Direction.LEFT.equals(dir)) {
          initialValue = Math.max(initialValue, bb.x + bb.width);
        }
        if (Direction.DOWN.equals(dir)) {
          initialValue = Math.min(initialValue, bb.y);
        }
        if (Direction.UP.equals(dir)) {
          initialValue = Math.max(initialValue, bb.y + bb.height);
        }
      }
    }
    BorderLine result = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, initialValue);
    // Every element of others must be a BorderSource, or the cast in mergeIntoSources fails.
    mergeIntoSources(result, others, dir);
    return result;
  }
  
  /**
   * Tests whether the given direction is regarded as 'positive',
   * i.e. whether the given border would be a minimum border that should be
   * increased by positive values only or not.
   */
  private static boolean isPositive(Direction direction) {
    return Direction.RIGHT.equals(direction) || Direction.DOWN.equals(direction);
  }
  
  /**
   * Tests whether the objects represented by the given border lines potentially intersect.
   * @param a four border lines
   * @param b four border lines
   * @return true if the opposing borders of a and b all have a negative distance to each other.
   */
  private static boolean bordersIntersect(BorderLine[] a, BorderLine[] b) {
    // shortcuts for readability
    BorderLine aDown = a[0];
    BorderLine bDown = b[0];
    BorderLine aRight = a[1];
    BorderLine bRight = b[1];
    BorderLine aLeft = a[3];
    BorderLine bLeft = b[3];
    BorderLine aUp = a[2];
    BorderLine bUp = b[2];
    return
      aUp.getDistanceTo(bDown) < 0d
      && bUp.getDistanceTo(aDown) < 0d
      && aRight.getDistanceTo(bLeft) < 0d
      && bRight.getDistanceTo(aLeft) < 0d;
  }
  
  private static BorderLine[] segmentBorders(LineSegment segment) {
    // Rotating by -90 degrees gives the direction across the segment, so the box below is a strip
    // EPSILON thick along the segment.
    YVector normal = segment.toYVector().rotate(-Math.PI / 2d);
    OrientedRectangle box = new OrientedRectangle(
        segment.getFirstEndPoint(), new YDimension(segment.length(), EPSILON), normal);
    return rectangleBorders(box);
  }
  
  private static BorderLine[] rectangleBorders(OrientedRectangle rectangle) {
    // inflate the rectangle by the padding
    rectangle = inflate(rectangle, PADDING);
    // Degenerate rectangles use their bounding box, which avoids the infinite slopes of vertical
    // sides.
    if (isDegenerate(rectangle)) {
      return axisAlignedBorders(rectangle.getBoundingBox());
    } else {
      PointExtremes extrema = new PointExtremes(rectangle);
      BorderLine down = bottomSideBorder(extrema);
      BorderLine right = rightSideBorder(extrema);
      BorderLine up = topSideBorder(extrema);
      BorderLine left = leftSideBorder(extrema);
      // The sloped borders come from the four extreme corners.
      return new BorderLine[] {down, left, right, up};
    }
  }
  
  private static BorderLine[] axisAlignedBorders(YRectangle r) {
    BorderLine down = bottomBorder(r);
    BorderLine up = topBorder(r);
    BorderLine left = leftBorder(r);
    BorderLine right = rightBorder(r);
    // This order, down, right, up, left, is the layout bordersIntersect reads.
    return new BorderLine[] {down, right, up, left};
  }
  
  private static BorderLine bottomBorder(YRectangle r) {
    return new BorderLine(r.getX(), r.getX() + r.getWidth(), r.getY());
  }
  
  private static BorderLine bottomSideBorder(PointExtremes extremes) {
    YPoint left = extremes.left();
    YPoint right = extremes.right();
    YPoint bottom = extremes.bottom();
    // The base value covers the span between the left and right corners. The two sloped parts then
    // trace the lower outline through the bottom corner.
    BorderLine result = new BorderLine(left.x, right.x, Math.max(left.y, right.y));
    result.setSloped(left.x, bottom.x, left.y, slope(left, bottom));
    result.setSloped(bottom.x, right.x, bottom.y, slope(bottom, right));
    return result;
  }
  
  private static BorderLine leftBorder(YRectangle r) {
    return new BorderLine(r.getY(), r.getY() + r.getHeight(), r.getX());
  }
  
  private static BorderLine topSideBorder(PointExtremes extremes) {
    YPoint left = extremes.left();
    YPoint top = extremes.top();
    YPoint bottom = extremes.bottom();
    // This border runs along y. The slopes are inverted into change of x per change of y.
    BorderLine result = new BorderLine(bottom.y, top.y, Math.max(bottom.x, top.x));
    result.setSloped(bottom.y, left.y, bottom.x, reciprocal(slope(bottom, left)));
    result.setSloped(left.y, top.y, left.x, reciprocal(slope(left, top)));
    return result;
  }
  
  private static BorderLine rightBorder(YRectangle r) {
    return new BorderLine(r.getY(), r.getY() + r.getHeight(), r.getX() + r.getWidth());
  }
  
  private static BorderLine leftSideBorder(PointExtremes extremes) {
    YPoint right = extremes.right();
    YPoint top = extremes.top();
    YPoint bottom = extremes.bottom();
    BorderLine result = new BorderLine(bottom.y, top.y, Math.min(bottom.x, top.x));
    result.setSloped(bottom.y, right.y, bottom.x, reciprocal(slope(bottom, right)));
    result.setSloped(right.y, top.y, right.x, reciprocal(slope(right, top)));
    return result;
  }
  
  private static double reciprocal(double x) {
    // A slope of 0 has no finite inverse, so MAX_VALUE stands in for it. MAX_VALUE is the marker
    // slope() uses for vertical lines and maps back to 0.
    if (x == 0d) {
      return Double.MAX_VALUE;
    }
    if (x == Double.MAX_VALUE) {
      return 0;
    }
    return 1d / x;
  }
  
  private static BorderLine topBorder(YRectangle r) {
    return new BorderLine(r.getX(), r.getX() + r.getWidth(), r.getY() + r.getHeight());
  }
  
  private static BorderLine rightSideBorder(PointExtremes extremes) {
    YPoint left = extremes.left();
    YPoint right = extremes.right();
    YPoint top = extremes.top();
    BorderLine result = new BorderLine(left.x, right.x, Math.min(left.y, right.y));
    result.setSloped(left.x, top.x, left.y, slope(left, top));
    result.setSloped(top.x, right.x, top.y, slope(top, right));
    return result;
  }
  
  private static boolean isDegenerate(OrientedRectangle rectangle) {
    if (isAxisAligned(rectangle)) {
      return true;
    }
    return rectangle.getHeight() == 0 || rectangle.getWidth() == 0;
  }
  
  /**
   * Inflates an oriented rectangle by the given value on both sides.
   */
  private static OrientedRectangle inflate(OrientedRectangle orect, double value) {
    if (value == 0d) {
      return orect;
    }
    OrientedRectangle result = new OrientedRectangle(orect);
    // Example: a 10x4 rectangle inflated by 0.1 becomes 10.2x4.2.
    result.setSize(orect.getWidth() + 2d * value , orect.getHeight() + 2d * value);
    // Resizing does not keep the old center, so the center is restored to keep the growth even on
    // both sides.
    result.setCenter(orect.getCenter());
    return result;
  }
  
  private static double slope(YPoint a, YPoint b) {
    // The horizontal check runs first, so two nearly equal points yield 0, not MAX_VALUE.
    if (approxEqual(a.y, b.y)) {
      return 0d;
    }
    if (approxEqual(a.x, b.x)) {
      // MAX_VALUE marks a vertical line instead of dividing by a near-zero dx.
      return Double.MAX_VALUE;
    }
    return (b.y - a.y) / (b.x - a.x);
  }
  
  private static boolean approxEqual(double a, double b) {
    return Math.abs(a - b) < EPSILON;
  }
  
  private static boolean isAxisAligned(OrientedRectangle orect) {
    double x = orect.getUpX();
    double y = orect.getUpY();
    // The rectangle is axis aligned when its up vector is close to (0, ±1) or (±1, 0), within
    // EPSILON per component.
    return (approxEqual(x, 0d) && (approxEqual(y, 1d) || approxEqual(y, -1d)))
        || (approxEqual(y, 0d) && (approxEqual(x, 1d) || approxEqual(x, -1d)));
  }
  
  /**
   * Helper class to find characteristic points of an OrientedRectangle.
   */
  private static class PointExtremes {
    private YPoint topPoint;
    private YPoint bottomPoint;
    
    private YPoint leftPoint;
    private YPoint rightPoint;
    
    /**
     * The comparisons are strict, so on ties the corner found first is kept.
     */
    PointExtremes(OrientedRectangle rectangle) {
      YPoint[] points = OrientedRectangle.calcPoints(rectangle);
      bottomPoint = points[0];
      topPoint = points[0];
      leftPoint = points[0];
      rightPoint = points[0];
      for (int i = 1; i < points.length; i++) {
        YPoint p = points[i];
        if (p.y > topPoint.y) {
          topPoint = p;
        }
        if (p.y < bottomPoint.y) {
          bottomPoint = p;
        }
        if (p.x < leftPoint.x) {
          leftPoint = p;
        }
        if (p.x > rightPoint.x) {
          rightPoint = p;
        }
      }
    }
    YPoint bottom() {
      return bottomPoint;
    }
    YPoint top() {
      return topPoint;
    }
    YPoint left() {
      return leftPoint;
    }
    YPoint right() {
      return rightPoint;
    }
  }
  
  /**
   * The BorderSource is a generalization of different geometric objects that can have more
   * complex outlines. Lazily-evaluated border lines are cached when subsequently merging
   * the borders of the source in different directions.
   */
  static abstract class BorderSource implements PlaneObject {
    /**
     * The cached array of border lines of this source.
     */
    private BorderLine[] borders;
    
    /**
     * Merges the borders of this source into the given border line.
     */
    void mergeInto(BorderLine target, Direction direction) {
      // Borders are computed on first use and then reused. Later changes to the wrapped geometry
      // are not seen.
      if (borders == null) {
        borders = computeBorders();
      }
      // Each direction reads a fixed index: UP 0, RIGHT 1, DOWN 2, LEFT 3.
      if (Direction.UP.equals(direction)) {
        target.mergeWithMin(borders[0]);
        return;
      }
      if (Direction.RIGHT.equals(direction)) {
        target.mergeWithMax(borders[1]);
        return;
      }
      if (Direction.DOWN.equals(direction)) {
        target.mergeWithMax(borders[2]);
        return;
      }
      if (Direction.LEFT.equals(direction)) {
        target.mergeWithMin(borders[3]);
        return;
      }
      // Only the four main directions are supported.
      throw new IllegalStateException();
    }
    
    /**
     * Computes fresh border lines for this source.
     */
    abstract BorderLine[] computeBorders();
    
    /**
     * Factory method for a BorderSource.
     */
    static BorderSource ofRectangle(YRectangle r) {
      return new BoxBorderSource(r);
    }
    
    /**
     * Factory method for a BorderSource.
     */
    static BorderSource ofOrientedRectangle(OrientedRectangle r) {
      return new RectangleBorderSource(r);
    }
    
    /**
     * Factory method for a BorderSource.
     */
    static BorderSource ofSegment(LineSegment segment) {
      return new SegmentBorderSource(segment);
    }
    
    /**
     * Factory method for a BorderSource.
     */
    static BorderSource ofPoints(YPoint a, YPoint b) {
      // The two points become the endpoints of a segment source.
      return new SegmentBorderSource(new LineSegment(a, b));
    }
    
  }
  
  /**
   * Specialized BorderSource for segments.
   */
  private static class SegmentBorderSource extends BorderSource {
    private final LineSegment segment;
    SegmentBorderSource(LineSegment segment) {
      this.segment = segment;
    }
    BorderLine[] computeBorders() {
      return BorderLines.segmentBorders(segment);
    }
    public YRectangle getBoundingBox() {
      return segment.getBoundingBox();
    }
  }
  
  /**
   * Specialized BorderSource for rectangles.
   */
  private static class RectangleBorderSource extends BorderSource {
    private final OrientedRectangle rectangle;
    RectangleBorderSource(OrientedRectangle r) {
      this.rectangle = r;
    }
    BorderLine[] computeBorders() {
      return BorderLines.rectangleBorders(rectangle);
    }
    public YRectangle getBoundingBox() {
      return rectangle.getBoundingBox();
    }
  }
  
  /**
   * Specialized BorderSource for axis-parallel rectangles.
   */
  private static class BoxBorderSource extends BorderSource {
    private final YRectangle box;
    BoxBorderSource(YRectangle r) {
      box = r;
    }
    BorderLine[] computeBorders() {
      return BorderLines.axisAlignedBorders(box);
    }
    public YRectangle getBoundingBox() {
      return box;
    }
  }
}
