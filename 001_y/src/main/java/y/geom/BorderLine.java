package y.geom;

import java.util.ArrayList;
import java.util.List;

/**
 * A piecewise linear function over an interval of an axis, made of segments that don't overlap.
 * It describes the border of a set of objects seen from one side.
 */
public class BorderLine {
  /**
   * Modes of set: SET overwrites, MIN keeps the smaller value of old and new, and MAX keeps the
   * larger.
   */
  private static final int SET = 0;
  private static final int MIN = 1;
  private static final int MAX = 2;

  /** The segments, ordered by position. */
  private List segments = new ArrayList();

  /**
   * Creates a border line with the constant <code>value</code> from <code>min</code> to
   * <code>max</code>.
   */
  public BorderLine(double min, double max, double value) {
    // Starts as one constant segment; positions outside [min, max] stay uncovered until set writes
    // there.
    segments.add(new Segment(min, max, value, 0));
  }

  private BorderLine() {
  }

  /**
   * Returns a copy; it can negate the values and mirror the axis.
   */
  public BorderLine createCopy(boolean negateValues, boolean mirrorAxis) {
    BorderLine copy = new BorderLine();
    for (int i = 0; i < segments.size(); i++) {
      Segment s = (Segment) segments.get(i);
      double v = negateValues ? -s.value : s.value;
      double slope = negateValues ? -s.slope : s.slope;
      if (mirrorAxis) {
        // Inserting at 0 keeps the order by position, and the new start value is the old end
        // value. Example: [1, 3] with value 2 and slope 1 becomes [-3, -1] with value 4 and slope
        // -1.
        copy.segments.add(0, new Segment(-s.max, -s.min, s.valueAt(s.max) * (negateValues ? -1 : 1), -slope));
      } else {
        copy.segments.add(new Segment(s.min, s.max, v, slope));
      }
    }
    return copy;
  }

  public void setValue(double from, double to, double value) {
    set(from, to, value, 0, SET);
  }

  /**
   * Sets the values from <code>from</code> to <code>to</code> to a line starting with
   * <code>value</code> that rises by <code>slope</code> per unit.
   */
  public void setSloped(double from, double to, double value, double slope) {
    set(from, to, value, slope, SET);
  }

  /**
   * Lowers the values from <code>from</code> to <code>to</code> to at most <code>value</code>.
   */
  public void setMinValue(double from, double to, double value) {
    set(from, to, value, 0, MIN);
  }

  /**
   * Raises the values from <code>from</code> to <code>to</code> to at least <code>value</code>.
   */
  public void setMaxValue(double from, double to, double value) {
    set(from, to, value, 0, MAX);
  }

  /** Moves the line along its axis by <code>delta</code>. */
  public void addOffset(double delta) {
    for (int i = 0; i < segments.size(); i++) {
      Segment s = (Segment) segments.get(i);
      // The value is stored at the segment start, so shifting both ends keeps it.
      segments.set(i, new Segment(s.min + delta, s.max + delta, s.value, s.slope));
    }
  }

  /** Adds <code>delta</code> to all values. */
  public void addValueOffset(double delta) {
    for (int i = 0; i < segments.size(); i++) {
      Segment s = (Segment) segments.get(i);
      segments.set(i, new Segment(s.min, s.max, s.value + delta, s.slope));
    }
  }

  public void mergeWithMin(BorderLine other) {
    merge(other, MIN);
  }

  public void mergeWithMax(BorderLine other) {
    merge(other, MAX);
  }

  /**
   * Segments of the other line are written one by one, each against the result of the previous
   * ones.
   */
  private void merge(BorderLine other, int mode) {
    for (int i = 0; i < other.segments.size(); i++) {
      Segment s = (Segment) other.segments.get(i);
      set(s.min, s.max, s.value, s.slope, mode);
    }
  }

  /**
   * Widens the border by <code>toMin</code> towards smaller and <code>toMax</code> towards larger
   * positions; where the widened parts overlap, the larger value wins if <code>positive</code>,
   * else the smaller one.
   */
  public void grow(double toMin, double toMax, boolean positive) {
    List old = segments;
    // The result is built from empty, so where neighbours' widened parts overlap, the MIN or MAX
    // mode decides.
    segments = new ArrayList();
    for (int i = 0; i < old.size(); i++) {
      Segment s = (Segment) old.get(i);
      int mode = positive ? MAX : MIN;
      if (s.slope == 0) {
        set(s.min - toMin, s.max + toMax, s.value, 0, mode);
      } else if ((s.slope > 0) == positive) {
        // the extreme value lies at the upper end
        set(s.min - toMin, s.max - toMin, s.value, s.slope, mode);
        set(s.max - toMin, s.max + toMax, s.valueAt(s.max), 0, mode);
      } else {
        set(s.min - toMin, s.min + toMax, s.value, 0, mode);
        set(s.min + toMax, s.max + toMax, s.value, s.slope, mode);
      }
    }
  }

  public double getMaxValue() {
    // With no segments this stays -Double.MAX_VALUE; a segment is linear, so its maximum lies at
    // one of its ends.
    double max = -Double.MAX_VALUE;
    for (int i = 0; i < segments.size(); i++) {
      Segment s = (Segment) segments.get(i);
      max = Math.max(max, Math.max(s.value, s.valueAt(s.max)));
    }
    return max;
  }

  /**
   * Returns the smallest difference <code>other - this</code> over the positions both lines
   * cover, <code>Double.MAX_VALUE</code> if they share none.
   */
  public double getDistanceTo(BorderLine other) {
    // O(n*m) over all segment pairs; segments that only touch (from == to) share no range.
    double min = Double.MAX_VALUE;
    for (int i = 0; i < segments.size(); i++) {
      Segment s = (Segment) segments.get(i);
      for (int j = 0; j < other.segments.size(); j++) {
        Segment o = (Segment) other.segments.get(j);
        double from = Math.max(s.min, o.min);
        double to = Math.min(s.max, o.max);
        if (from < to) {
          // the difference of two lines is linear, so its minimum lies at an end
          min = Math.min(min, Math.min(o.valueAt(from) - s.valueAt(from), o.valueAt(to) - s.valueAt(to)));
        }
      }
    }
    return min;
  }

  /**
   * Writes the line (value at <code>from</code>, slope) over [from, to] in the given mode.
   */
  private void set(double from, double to, double value, double slope, int mode) {
    if (from > to) {
      return;
    }
    Segment line = new Segment(from, to, value, slope);
    List result = new ArrayList();
    // pos marks how far the new line is already written; gaps between old segments get the plain
    // new line in every mode.
    double pos = from;
    for (int i = 0; i < segments.size(); i++) {
      Segment s = (Segment) segments.get(i);
      // No overlap, including segments that only touch the range at an end.
      if (s.max <= from || s.min >= to) {
        result.add(s);
        continue;
      }
      if (s.min < from) {
        result.add(new Segment(s.min, from, s.value, s.slope));
      }
      double a = Math.max(s.min, from);
      double b = Math.min(s.max, to);
      if (pos < a) {
        result.add(line.part(pos, a));
      }
      if (mode == SET) {
        result.add(line.part(a, b));
      } else {
        combine(s, line, a, b, mode, result);
      }
      pos = b;
      if (s.max > to) {
        // The remaining part restarts at to, so its start value is recomputed there.
        result.add(new Segment(to, s.max, s.valueAt(to), s.slope));
      }
    }
    if (pos < to) {
      result.add(line.part(pos, to));
    }
    // Segments lying beyond to were added before the final gap piece and may come first, so the
    // result is sorted by position.
    java.util.Collections.sort(result, new java.util.Comparator() {
      public int compare(Object o1, Object o2) {
        return Double.compare(((Segment) o1).min, ((Segment) o2).min);
      }
    });
    segments = result;
  }

  /**
   * Adds the smaller (MIN) or larger (MAX) of the two lines over [a, b], split where they cross.
   */
  private static void combine(Segment s, Segment line, double a, double b, int mode, List result) {
    double cut = b;
    if (s.slope != line.slope) {
      // The point where the two lines meet. Example: s with value 0 and slope 1 and line with
      // value 4 and slope -1, from a = 0, meet at 0 + 4 / 2 = 2.
      double x = a + (line.valueAt(a) - s.valueAt(a)) / (s.slope - line.slope);
      if (x > a && x < b) {
        cut = x;
      }
    }
    // Two lines cross at most once, so the range splits into one piece or two.
    double[] ends = cut < b ? new double[]{a, cut, b} : new double[]{a, b};
    for (int i = 0; i + 1 < ends.length; i++) {
      // Halving each end first keeps the midpoint finite for ends near Double.MAX_VALUE.
      double m = ends[i] * 0.5 + ends[i + 1] * 0.5;
      // On a tie, the existing segment s is kept.
      boolean lineWins = mode == MIN ? line.valueAt(m) < s.valueAt(m) : line.valueAt(m) > s.valueAt(m);
      result.add((lineWins ? line : s).part(ends[i], ends[i + 1]));
    }
  }

  public String toString() {
    return segments.toString();
  }

  /** A linear piece: the value at <code>min</code> and the slope. */
  private static final class Segment {
    final double min;
    final double max;
    final double value;
    final double slope;

    Segment(double min, double max, double value, double slope) {
      this.min = min;
      this.max = max;
      this.value = value;
      this.slope = slope;
    }

    double valueAt(double x) {
      // Constant segments skip the product, which keeps them defined at infinite positions, where
      // 0 times infinity is NaN.
      return slope == 0 ? value : value + slope * (x - min);
    }

    Segment part(double from, double to) {
      return new Segment(from, to, valueAt(from), slope);
    }

    public String toString() {
      return "[" + min + ", " + max + "]: " + value + (slope != 0 ? " + " + slope + "/unit" : "");
    }
  }
}
