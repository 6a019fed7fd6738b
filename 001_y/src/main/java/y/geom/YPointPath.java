/*
 * Stores a fixed sequence of points and offers it by index, as copies, and through two cursors.
 * Segment i joins point i to point i+1, so a path of n points has n-1 segments.
 */
package y.geom;

import java.util.List;

/**
 * An immutable path through a sequence of points.
 */
public class YPointPath {
  private final YPoint[] points;

  public YPointPath(YPoint[] points) {
    // Cloning keeps later changes to the caller's array out of this path.
    this.points = points.clone();
  }

  public YPointPath(List points) {
    // Every list element must be a YPoint, or toArray throws ArrayStoreException.
    this.points = (YPoint[]) points.toArray(new YPoint[points.size()]);
  }

  /**
   * Returns the number of points.
   */
  public int length() {
    return points.length;
  }

  public YPoint getFirst() {
    // On an empty path this and getLast throw ArrayIndexOutOfBoundsException.
    return points[0];
  }

  public YPoint getLast() {
    return points[points.length - 1];
  }

  public YPoint[] toArray() {
    return points.clone();
  }

  public List toList() {
    return new java.util.ArrayList(java.util.Arrays.asList(points));
  }

  public int lineSegmentCount() {
    // Math.max gives an empty path 0 segments instead of -1; one point also gives 0.
    return Math.max(0, points.length - 1);
  }

  public LineSegment getLineSegment(int i) {
    return new LineSegment(points[i], points[i + 1]);
  }

  public YPointCursor points() {
    return new YPointCursor() {
      // Both cursors start at index 0 and read the shared array directly; reading past the end
      // throws.
      private int i;

      public boolean ok() {
        return i < points.length;
      }

      public void next() {
        i++;
      }

      public YPoint point() {
        return points[i];
      }
    };
  }

  public YLineSegmentCursor lineSegments() {
    return new YLineSegmentCursor() {
      private int i;

      public boolean ok() {
        return i < lineSegmentCount();
      }

      public void next() {
        i++;
      }

      public LineSegment lineSegment() {
        return getLineSegment(i);
      }
    };
  }

  public String toString() {
    return java.util.Arrays.asList(points).toString();
  }
}
