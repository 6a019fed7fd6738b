/*
 * Stores elements in a fixed array used as a ring, with head as the oldest slot.
 */
package y.util;

/** A first-in first-out queue in a ring of fixed capacity. */
public class BoundedQueue
{
  private final Object[] ring;
  private int head;
  private int size;

  public BoundedQueue(int capacity) {
    this.ring = new Object[capacity];
  }

  public void enqueue(Object o) {
    if (this.size == this.ring.length) throw new IllegalStateException("queue full");
    // The slot wraps around: with capacity 4, head 3 and size 2, the new element goes to (3+2)%4 =
    // 1.
    this.ring[(this.head + this.size++) % this.ring.length] = o;
  }

  public void append(Object o) {
    this.enqueue(o);
  }

  public Object dequeue() {
    if (this.size == 0) throw new IllegalStateException("queue empty");
    Object o = this.ring[this.head];
    // Clearing the slot drops the queue's reference to the removed element.
    this.ring[this.head] = null;
    this.head = (this.head + 1) % this.ring.length;
    this.size--;
    return o;
  }

  public boolean isEmpty() {
    return this.size == 0;
  }

  public int size() {
    return this.size;
  }

  public void clear() {
    java.util.Arrays.fill(this.ring, null);
    this.head = this.size = 0;
  }
}
