package app.layout.partial;

import java.util.Comparator;

import y.geom.YPoint;

/**
 * The guide lines a partial subgraph may be placed on.
 */
class GuideSegments {
  /**
   * A horizontal or vertical line from start to end; a smaller weight is a better guide.
   */
  static class GuideSegment {
    /**
     * Orders by weight, then by start and end point; only segments alike in all of these are
     * equal.
     */
    static final Comparator COMPARATOR = new Comparator() {
      public int compare(Object o1, Object o2) {
        GuideSegment s1 = (GuideSegment) o1;
        GuideSegment s2 = (GuideSegment) o2;
        // Integer.compare cannot overflow the way subtracting weights of large magnitude could.
        int result = Integer.compare(s1.weight, s2.weight);
        if (result == 0) {
          result = s1.start.compareTo(s2.start);
        }
        return result != 0 ? result : s1.end.compareTo(s2.end);
      }
    };

    private final YPoint start;
    private final YPoint end;
    private final int weight;

    GuideSegment(YPoint start, YPoint end, int weight) {
      this.start = start;
      this.end = end;
      this.weight = weight;
    }

    YPoint getStart() {
      return start;
    }

    YPoint getEnd() {
      return end;
    }
  }
}
