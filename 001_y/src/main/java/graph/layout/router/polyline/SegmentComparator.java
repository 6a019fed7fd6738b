package graph.layout.router.polyline;

import java.util.Comparator;
import java.util.Iterator;

import y.base.DataMap;
import y.layout.Direction;
import y.util.Comparators;
import y.util.Maps;

/**
 * Helper comparator capable of imposing a total order on segments which are contained within a channel.
 * Implementation note: The total order is calculated by internally storing a mapping from the segments to
 * order metric indices (values of the corresponding MIN_ID, MAX_ID and CENTER_ID identifiers).
 * The mapping is constructed by {@link #assignOrder(Channel)}.
 */
class SegmentComparator implements Comparator {
  //note that the order is significant! see compare(Object, Object) and compareByExtension(SegmentInfo, SegmentInfo)
  /**
   * Represents the center comparison mode.
   */
  final static int CENTER = 0;
  /**
   * Represents the min comparison mode.
   */
  final static int MIN = 1;
  /**
   * Represents the max comparison mode.
   */
  final static int MAX = 2;

  /**
   * These ids are the values stored per segment and compared numerically, so CENTER_ID sorts
   * before MIN_ID, which sorts before MAX_ID.
   */
  private static final int CENTER_ID = 0;
  private static final int MIN_ID = 1;
  private static final int MAX_ID = 2;

  private final PathSearchResult result;
  private final DataMap segmentOrder;
  private boolean reversed;
  private int comparisonMode;

  /**
   * Create a new instance of this class based on the specified result.
   */
  SegmentComparator(final PathSearchResult result) {
    this.result = result;
    segmentOrder = Maps.createHashedDataMap();
    comparisonMode = MIN;
  }

  boolean isReversed() {
    return reversed;
  }

  void setReversed(final boolean reversed) {
    this.reversed = reversed;
  }

  int getComparisonMode() {
    return comparisonMode;
  }

  void setComparisonMode(final int mode) {
    comparisonMode = mode;
  }

  /**
   * Assigns a numeric order to the segments of the specified channel.
   */
  void assignOrder(final Channel channel) {
    for (final Iterator it = channel.getSegments().iterator(); it.hasNext(); ) {
      //segments without a preferred direction keep this value
      int value = CENTER_ID;
      final SegmentInfo si = (SegmentInfo) it.next();
      // A segment without an edge has no neighbours to derive a direction from, so it keeps the
      // neutral CENTER_ID.
      if (si.getEdge() == null) {
        //just make sure if there are any anchor segments in the result, we do not assign sporadic
        //and useless directions to them.
        segmentOrder.setInt(si, value);
        continue;
      }
      final EdgeInfo ei = result.getEdgeInfo(si.getEdge());
      final SegmentInfo pred = ei.getPreviousSegment(si);
      final SegmentInfo succ = ei.getNextSegment(si);
      // A segment with both neighbours gets MAX_ID only for a U-turn towards lower coordinates
      // first (UP then DOWN, LEFT then RIGHT), MIN_ID for the opposite U-turn, and CENTER_ID for
      // any other pairing.
      if (pred != null && succ != null) {
        if ((pred.getDirection() == Direction.UP && succ.getDirection() == Direction.DOWN)
            || (pred.getDirection() == Direction.LEFT && succ.getDirection() == Direction.RIGHT)) {
          value = MAX_ID;
        } else if ((pred.getDirection() == Direction.DOWN && succ.getDirection() == Direction.UP)
            || (pred.getDirection() == Direction.RIGHT && succ.getDirection() == Direction.LEFT)) {
          value = MIN_ID;
        }
      } else {
        if (pred != null) {
          if (pred.getDirection() == Direction.UP || pred.getDirection() == Direction.LEFT) {
            value = MAX_ID;
          } else {
            value = MIN_ID;
          }
        }
        // When only one neighbour exists, exactly one of these two blocks runs; the successor rule
        // is the mirror of the predecessor rule.
        if (succ != null) {
          if (succ.getDirection() == Direction.UP || succ.getDirection() == Direction.LEFT) {
            value = MIN_ID;
          } else {
            value = MAX_ID;
          }
        }
      }
      segmentOrder.setInt(si, value);
    }
  }

  /**
   * Implementation note: In case both segments have been rated equally,
   * the extension of the segments is taken into account.
   */
  public int compare(final Object a, final Object b) {
    final SegmentInfo s1 = (SegmentInfo) a;
    final SegmentInfo s2 = (SegmentInfo) b;
    final int orderA = segmentOrder.getInt(s1);
    final int orderB = segmentOrder.getInt(s2);
    // In reversed mode the direction rating dominates and location only breaks ties; otherwise
    // location dominates and the rating only applies when locations are equal.
    if (isReversed()) {
      if (orderA == orderB) {
        int result = compareByExtension(s1, s2);
        return result == 0 ? compareByLocation(s1, s2) : result;
      } else {
        return Comparators.compare(orderA, orderB);
      }
    } else {
      int result = compareByLocation(s1, s2);
      if (result == 0) {
        if (orderA == orderB) {
          result = compareByExtension(s1, s2);
        } else {
          result = Comparators.compare(orderA, orderB);
        }
      }
      return result;
    }
  }

  private int compareByLocation(final SegmentInfo s1, final SegmentInfo s2) {
    final Interval range1 = s1.getLocationRange();
    final Interval range2 = s2.getLocationRange();
    if (getComparisonMode() == CENTER) {
      int result = Comparators.compare(range1.getCenter(), range2.getCenter());
      if (result != 0) {
        return result;
      }
      // Equal centers fall back to size, so a short and a long segment around the same center
      // still get a stable order.
      return Comparators.compare(range1.getSize(), range2.getSize());
    } else if (getComparisonMode() == MIN) {
      int result = Comparators.compare(range1.getMin(), range2.getMin());
      if (result != 0) {
        return result;
      }
      return Comparators.compare(range1.getMax(), range2.getMax());
    } else if (getComparisonMode() == MAX) {
      int result = Comparators.compare(range1.getMax(), range2.getMax());
      if (result != 0) {
        return result;
      }
      return Comparators.compare(range1.getMin(), range2.getMin());
    } else {
      // An unknown comparison mode treats all locations as equal, leaving the order entirely to
      // the rating and extension.
      return 0;
    }
  }

  private static double extentOf(final Interval interval) {
    // A missing extension counts as zero width, e.g. an interval from 3 to 8 gives 5 and null
    // gives 0.
    return interval == null ? 0 : interval.getMax() - interval.getMin();
  }

  /**
   * Compares the segments by the area of their extension.
   */
  private int compareByExtension(final SegmentInfo s1, final SegmentInfo s2) {
    // The rating of s1 alone decides the rule; compare calls this only when both ratings are
    // equal, so s2 has the same one.
    final int order = segmentOrder.getInt(s1);

    // The MIN and MAX mode constants share the values of MIN_ID and MAX_ID, which is why this
    // check on a stored id works.
    if (order == MIN || order == MAX) {
      double area1, area2;
      // The max extension is measured only when neither segment has a min extension; if just one
      // has one, the other counts as zero.
      if (s1.getMinExtension() == null && s2.getMinExtension() == null) {
        area1 = extentOf(s1.getMaxExtension());
        area2 = extentOf(s2.getMaxExtension());
        if (PathSearchExtension.checkFlag) {
          area1 = extentOf(s1.getMinExtension());
          area2 = extentOf(s2.getMinExtension());
        }
      } else {
        area1 = extentOf(s1.getMinExtension());
        area2 = extentOf(s2.getMinExtension());
      }
      if (order == MIN) {
        //MIN wants to be at the min area
        return Comparators.compare(area1, area2);
      } else {
        //MAX wants to be at the max area
        return -Comparators.compare(area1, area2);
      }
    } else {
      return 0;
    }
  }
}
