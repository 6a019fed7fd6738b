package y.util;

import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import y.base.DataProvider;

/** Comparison helpers and a stable sort that tolerates inconsistent comparators. */
public class Comparators
{
  /** Marks a comparator that orders only some pairs and calls the others equal. */
  public interface PartialOrder
  {
  }

  private Comparators() {
  }

  public static int compare(int a, int b) {
    return a < b ? -1 : a > b ? 1 : 0;
  }

  public static int compare(double a, double b) {
    return a < b ? -1 : a > b ? 1 : 0;
  }

  /** Orders keys by the int the provider gives for them. */
  public static Comparator createIntDataComparator(final DataProvider dp) {
    return new Comparator() {
      public int compare(Object a, Object b) {
        return Comparators.compare(dp.getInt(a), dp.getInt(b));
      }
    };
  }

  public static void sort(Object[] a, Comparator c) {
    sort(a, 0, a.length, c);
  }

  /** Stable merge sort of a[from..to). */
  public static void sort(Object[] a, int from, int to, Comparator c) {
    // Ranges shorter than two are already sorted.
    if (to - from < 2) return;
    // The unsigned shift keeps the midpoint right even when from + to overflows int.
    int mid = (from + to) >>> 1;
    sort(a, from, mid, c);
    sort(a, mid, to, c);
    // Only the left half is copied. Writes at k always stay behind j, so no unread right element
    // is overwritten.
    Object[] left = new Object[mid - from];
    System.arraycopy(a, from, left, 0, left.length);
    // The loop ends once the left copy is used up, because the remaining right elements already
    // sit in place. Ties take the left element, which keeps the sort stable.
    for (int i = 0, j = mid, k = from; i < left.length; k++) {
      // A null comparator sorts by the natural order, as the callers expect.
      a[k] = j < to && (c == null ? ((Comparable) a[j]).compareTo(left[i]) : c.compare(a[j], left[i])) < 0 ? a[j++] : left[i++];
    }
  }

  public static void sort(List list, Comparator c) {
    // Sorts an array copy, then writes it back in order through the list iterator.
    Object[] a = list.toArray();
    sort(a, c);
    ListIterator it = list.listIterator();
    for (int i = 0; i < a.length; i++) {
      it.next();
      it.set(a[i]);
    }
  }
}
