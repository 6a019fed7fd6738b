/*
 * Keeps objects in a binary min-heap stored in parallel object and priority arrays, with the
 * children of index i at 2i+1 and 2i+2. Every move goes through place, which also writes the
 * object's index plus one through the acceptor. That lets changePriority and getPriority find an
 * object without searching, and add, changePriority and removeMin then sift up or down from that
 * index.
 */
package y.util.pq;

import y.base.DataAcceptor;
import y.base.DataProvider;

/**
 * A binary min-heap of objects with double priorities. Each object's heap slot (plus one, 0 when
 * absent) is written through the acceptor and read back through the provider.
 */
public class DoubleObjectPQ
{
  private Object[] items;
  private double[] priorities;
  private int size;
  private final DataProvider slotGetter;
  private final DataAcceptor slotSetter;

  public DoubleObjectPQ(int initialSize, DataProvider slotGetter, DataAcceptor slotSetter) {
    // Allocates at least one slot, so doubling a full array in add never yields length zero.
    this.items = new Object[Math.max(1, initialSize)];
    this.priorities = new double[this.items.length];
    this.slotGetter = slotGetter;
    this.slotSetter = slotSetter;
  }

  public boolean isEmpty() {
    return this.size == 0;
  }

  public boolean contains(Object o) {
    // Relies on the provider reporting 0 for an object that was never placed or has been removed.
    return this.slotGetter.getInt(o) > 0;
  }

  public void add(Object o, double priority) {
    if (this.size == this.items.length) {
      this.items = java.util.Arrays.copyOf(this.items, this.size * 2);
      this.priorities = java.util.Arrays.copyOf(this.priorities, this.size * 2);
    }
    this.place(o, priority, this.size++);
    this.up(this.size - 1);
  }

  public double getPriority(Object o) {
    return this.priorities[this.slotGetter.getInt(o) - 1];
  }

  public double getMinPriority() {
    return this.priorities[0];
  }

  /** Gives a contained object a new priority, higher or lower. */
  public void changePriority(Object o, double priority) {
    int i = this.slotGetter.getInt(o) - 1;
    double old = this.priorities[i];
    this.priorities[i] = priority;
    if (priority < old) this.up(i); else this.down(i);
  }

  public Object removeMin() {
    Object min = this.items[0];
    // The slot is cleared first, so contains is false for the removed object even when it was the
    // last one.
    this.slotSetter.setInt(min, 0);
    this.size--;
    if (this.size > 0) {
      // The last item fills the root and sinks; with size 5 before removal, items[4] moves to
      // index 0.
      this.place(this.items[this.size], this.priorities[this.size], 0);
      this.down(0);
    }
    this.items[this.size] = null;
    return min;
  }

  private void place(Object o, double priority, int i) {
    this.items[i] = o;
    this.priorities[i] = priority;
    this.slotSetter.setInt(o, i + 1);
  }

  private void up(int i) {
    Object o = this.items[i];
    double p = this.priorities[i];
    // Shifts parents down into the hole instead of swapping, and places the object once at the
    // end; from index 4 the parent is index 1, then index 0.
    while (i > 0 && this.priorities[(i - 1) / 2] > p) {
      this.place(this.items[(i - 1) / 2], this.priorities[(i - 1) / 2], i);
      i = (i - 1) / 2;
    }
    this.place(o, p, i);
  }

  private void down(int i) {
    Object o = this.items[i];
    double p = this.priorities[i];
    for (int c = 2 * i + 1; c < this.size; i = c, c = 2 * i + 1) {
      // Takes the smaller child; on a tie the descent stops, because an equal child is not moved.
      if (c + 1 < this.size && this.priorities[c + 1] < this.priorities[c]) c++;
      if (this.priorities[c] >= p) break;
      this.place(this.items[c], this.priorities[c], i);
    }
    this.place(o, p, i);
  }
}
