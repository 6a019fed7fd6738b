package y.geom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Reports every pair of plane objects whose bounding boxes intersect.
 */
public class IntersectionAlgorithm {
  /**
   * Receives the pairs of objects found by {@link IntersectionAlgorithm#intersect}.
   */
  public interface IntersectionHandler {
    void checkIntersection(Object o1, Object o2);
  }

  private IntersectionAlgorithm() {
  }

  /**
   * Calls the handler once for each pair of {@link PlaneObject}s in <code>objects</code> whose
   * bounding boxes intersect. A sweep along x skips the pairs that lie apart in x.
   */
  public static void intersect(Collection objects, IntersectionHandler handler) {
    // Copies the objects into a list for index access. Each element must be a PlaneObject, or the
    // cast throws ClassCastException.
    final List items = new ArrayList(objects);
    final int n = items.size();
    final YRectangle[] boxes = new YRectangle[n];
    final Integer[] order = new Integer[n];
    for (int i = 0; i < n; i++) {
      boxes[i] = ((PlaneObject) items.get(i)).getBoundingBox();
      order[i] = Integer.valueOf(i);
    }
    // Sorts the indices by the boxes' left x. The boxes are fetched once, before sorting.
    java.util.Arrays.sort(order, new Comparator() {
      public int compare(Object o1, Object o2) {
        return Double.compare(boxes[((Integer) o1).intValue()].x, boxes[((Integer) o2).intValue()].x);
      }
    });
    for (int i = 0; i < n; i++) {
      final YRectangle b1 = boxes[order[i].intValue()];
      // Later boxes start no further left, so the loop stops at the first box that starts right of
      // b1. Touching boxes are still reported. Each pair comes at most once, the earlier sorted
      // object first.
      for (int j = i + 1; j < n && boxes[order[j].intValue()].x <= b1.x + b1.width; j++) {
        if (YRectangle.intersects(b1, boxes[order[j].intValue()])) {
          handler.checkIntersection(items.get(order[i].intValue()), items.get(order[j].intValue()));
        }
      }
    }
  }
}
