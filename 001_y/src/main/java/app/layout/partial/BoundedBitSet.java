/*
 * Replaces BitSet's search, count and range operations with loops that visit one bit at a time, so
 * nextSetBit and cardinality look only at indices below size(). Each loop also checks the shared
 * PartialLayouter.exitEarly flag after each bit.
 */
package app.layout.partial;

import java.util.BitSet;

//search and range operations that only visit bits in the range [0..size] one by one
class BoundedBitSet extends BitSet {
  public BoundedBitSet() {
    super();
  }

  public BoundedBitSet(int nbits) {
    super(nbits);
  }

  /**
   * Scans upward from fromIndex and returns the first set index, or -1 when none is found below
   * size(). A fromIndex at or past size() returns -1 at once.
   */
  public int nextSetBit(int fromIndex) {
    for (int i = fromIndex, len = size(); i < len; i++) {
      final boolean set = get(i);
      if (PartialLayouter.exitEarly) return set ? 1 : 0;
      if (set) return i;
    }
    return -1;
  }

  public int cardinality() {
    int count = 0;
    for (int i = 0, len = size(); i <  len ; i++) {
      if (get(i)) count++;
      if (PartialLayouter.exitEarly) return count;
    }
    return count;
  }

  /**
   * Clears bits one by one; when from >= to the loop body never runs and nothing changes.
   */
  public void clear(int from, int to) {
    for (int i = from; i < to; i++) {
      clear(i);
      if (PartialLayouter.exitEarly) break;
    }
  }

  public void set(int from, int to) {
    for (int i = from; i < to; i++) {
      set(i);
      if (PartialLayouter.exitEarly) break;
    }
  }
}
