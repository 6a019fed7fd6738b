/*
 * Keeps a doubly linked chain of ListCell objects between first and last, with a hand-kept size,
 * and offers both cell-level operations and the java.util.List view. Single insertions go through
 * link and single removals through removeCell, which keep first, last and size in step; splice,
 * clear and sort rewrite those fields in bulk. removeCell leaves the removed cell's own links
 * alone, so a walker holding that cell can still step on from it. The list iterator and ListCursor
 * walk the same cell links directly, and ListCursor can also chain two lists or map edges to their
 * far nodes.
 */
package y.base;

import java.util.AbstractSequentialList;
import java.util.Collection;
import java.util.Comparator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import y.util.Comparators;

/**
 * A doubly linked list of {@link ListCell}s that is also a {@link java.util.List}. A removed cell
 * keeps its links, so cursors and cell walks that remove the current element can move on.
 */
public class YList extends AbstractSequentialList
{
  /**
   * Both are null exactly when the list is empty; first.prev and last.next are null, which is how
   * every walk detects the ends.
   */
  private ListCell first;
  private ListCell last;
  /**
   * Counted up and down by link and removeCell, so size() needs no walk over the chain.
   */
  private int size;

  public YList() {
  }

  /**
   * Copies from the cursor's current position to its end and leaves the cursor past the end;
   * elements before that position are not taken.
   */
  public YList(YCursor cursor) {
    this.addAll(cursor);
  }

  public YList(Collection c) {
    this.addAll(c);
  }

  public int size() {
    return this.size;
  }

  public boolean isEmpty() {
    return this.size == 0;
  }

  public ListCell firstCell() {
    return this.first;
  }

  public ListCell lastCell() {
    return this.last;
  }

  public ListCell succCell(ListCell cell) {
    return cell.next;
  }

  /**
   * Wraps from the last cell to the first; succCell returns null there instead.
   */
  public ListCell cyclicSucc(ListCell cell) {
    return cell.next != null ? cell.next : this.first;
  }

  public Object getInfo(ListCell cell) {
    return cell.info;
  }

  public void setInfo(ListCell cell, Object value) {
    cell.info = value;
  }

  /**
   * An empty list gives null here, the same as a null first element; pop throws instead.
   */
  public Object first() {
    return this.first == null ? null : this.first.info;
  }

  public Object last() {
    return this.last == null ? null : this.last.info;
  }

  public Object peek() {
    return this.first();
  }

  /** Links the cell in before <code>succ</code>, at the end when <code>succ</code> is null. */
  void link(ListCell cell, ListCell succ) {
    // With succ null the predecessor is the old tail, so the cell is appended. Example: in A,B,
    // link(X, B) takes pred A, puts X between A and B and points A.next and B.prev at X.
    ListCell pred = succ == null ? this.last : succ.prev;
    cell.prev = pred;
    cell.next = succ;
    // A null pred means the cell becomes the new head, and a null succ means it becomes the new
    // tail.
    if (pred == null) this.first = cell; else pred.next = cell;
    if (succ == null) this.last = cell; else succ.prev = cell;
    this.size++;
  }

  public ListCell addFirst(Object o) {
    ListCell cell = new ListCell(o);
    this.link(cell, this.first);
    return cell;
  }

  public ListCell addLast(Object o) {
    ListCell cell = new ListCell(o);
    this.link(cell, null);
    return cell;
  }

  public ListCell push(Object o) {
    return this.addFirst(o);
  }

  public boolean add(Object o) {
    this.addLast(o);
    return true;
  }

  public void add(int index, Object o) {
    // An index equal to size has no cell to insert before, so it appends; any other index must
    // name an existing cell or getCell throws.
    this.link(new ListCell(o), index == this.size ? null : this.getCell(index));
  }

  public void addAll(YCursor cursor) {
    for (; cursor.ok(); cursor.next()) {
      this.addLast(cursor.current());
    }
  }

  public ListCell insertBefore(Object o, ListCell ref) {
    ListCell cell = new ListCell(o);
    this.link(cell, ref);
    return cell;
  }

  public ListCell insertAfter(Object o, ListCell ref) {
    ListCell cell = new ListCell(o);
    // A null ref inserts at the front, the mirror of insertBefore, where a null ref appends.
    this.link(cell, ref == null ? this.first : ref.next);
    return cell;
  }

  /** Unlinks the cell; the cell keeps its own links. */
  public Object removeCell(ListCell cell) {
    // The cell must belong to this list. Its own prev and next are left unchanged, so a cursor
    // standing on it can still step to its former neighbours.
    if (cell.prev == null) this.first = cell.next; else cell.prev.next = cell.next;
    if (cell.next == null) this.last = cell.prev; else cell.next.prev = cell.prev;
    this.size--;
    return cell.info;
  }

  public Object removeAt(YCursor cursor) {
    // Only cursors created by this class carry a cell; any other YCursor fails this cast.
    return this.removeCell(((ListCursor) cursor).cell);
  }

  public Object pop() {
    if (this.first == null) throw new NoSuchElementException();
    return this.removeCell(this.first);
  }

  public Object popLast() {
    if (this.last == null) throw new NoSuchElementException();
    return this.removeCell(this.last);
  }

  ListCell getCell(int index) {
    // The bounds check comes first so the walk below never meets a null cell; the walk costs time
    // in proportion to index.
    if (index < 0 || index >= this.size) throw new IndexOutOfBoundsException("index " + index + ", size " + this.size);
    ListCell cell = this.first;
    for (int i = 0; i < index; i++) cell = cell.next;
    return cell;
  }

  public Object elementAt(int index) {
    return this.getCell(index).info;
  }

  public Object get(int index) {
    return this.elementAt(index);
  }

  public ListCell findCell(Object o) {
    for (ListCell cell = this.first; cell != null; cell = cell.next) {
      // Matches by equals, with null matching a null element, and returns the first such cell.
      if (o == null ? cell.info == null : o.equals(cell.info)) return cell;
    }
    return null;
  }

  public void clear() {
    // Only the head and tail references are dropped; the cells keep their links to each other.
    this.first = this.last = null;
    this.size = 0;
  }

  /** Moves all cells of the other list to the end of this one; the other list is left empty. */
  public void splice(YList other) {
    if (other.first == null) return;
    // Joins the other chain after this tail, or makes it the whole chain when this list is empty.
    if (this.last == null) this.first = other.first; else this.last.next = other.first;
    other.first.prev = this.last;
    this.last = other.last;
    this.size += other.size;
    // Clearing other keeps the two lists from both claiming the same cells.
    other.clear();
  }

  public void reverse() {
    // After a cell's links are swapped its prev holds the old next, so stepping to prev moves
    // forward through the original order.
    for (ListCell cell = this.first; cell != null; cell = cell.prev) {
      ListCell next = cell.next;
      cell.next = cell.prev;
      cell.prev = next;
    }
    ListCell f = this.first;
    this.first = this.last;
    this.last = f;
  }

  /** Sorts stably by relinking the cells, so every cell stays with its element. */
  public void sort(final Comparator c) {
    // Collects the cells themselves, so ListCell references held elsewhere still point at the same
    // elements after sorting.
    ListCell[] cells = new ListCell[this.size];
    int i = 0;
    for (ListCell cell = this.first; cell != null; cell = cell.next) cells[i++] = cell;
    Comparators.sort(cells, new Comparator() {
      public int compare(Object a, Object b) {
        return c.compare(((ListCell) a).info, ((ListCell) b).info);
      }
    });
    // clear sets size to zero; each link call below counts it back up and rebuilds the chain in
    // sorted order.
    this.clear();
    for (i = 0; i < cells.length; i++) this.link(cells[i], null);
  }

  public YCursor cursor() {
    return new ListCursor(this, null, null, this.first);
  }

  public ListIterator listIterator(final int index) {
    return new ListIterator() {
      // Resolved once: an index equal to size starts past the end with no next cell, and other
      // out-of-range values throw from getCell.
      ListCell nextCell = index == size ? null : getCell(index);
      ListCell lastReturned;
      int nextIndex = index;

      public boolean hasNext() {
        return this.nextCell != null;
      }

      public Object next() {
        if (this.nextCell == null) throw new NoSuchElementException();
        this.lastReturned = this.nextCell;
        this.nextCell = this.nextCell.next;
        this.nextIndex++;
        return this.lastReturned.info;
      }

      public boolean hasPrevious() {
        // Checked by index, as nextCell is null both past the end and on an empty list.
        return this.nextIndex > 0;
      }

      public Object previous() {
        if (this.nextIndex == 0) throw new NoSuchElementException();
        // From past the end the step back lands on the tail. After previous, lastReturned and
        // nextCell are the same cell, which remove relies on.
        this.lastReturned = this.nextCell = this.nextCell == null ? last : this.nextCell.prev;
        this.nextIndex--;
        return this.lastReturned.info;
      }

      public int nextIndex() {
        return this.nextIndex;
      }

      public int previousIndex() {
        return this.nextIndex - 1;
      }

      public void remove() {
        if (this.lastReturned == null) throw new IllegalStateException();
        // After previous the removed cell was also the next one, so the iterator moves on through
        // its kept next link and the index stays; after next it lay before the iterator, so
        // nextIndex drops by one.
        if (this.lastReturned == this.nextCell) this.nextCell = this.nextCell.next; else this.nextIndex--;
        removeCell(this.lastReturned);
        // Cleared so that a second remove or a set without a fresh next or previous throws.
        this.lastReturned = null;
      }

      public void set(Object o) {
        if (this.lastReturned == null) throw new IllegalStateException();
        this.lastReturned.info = o;
      }

      public void add(Object o) {
        // Inserts before the next cell, or at the end when there is none, so a following next
        // still returns the same element.
        link(new ListCell(o), this.nextCell);
        this.nextIndex++;
        this.lastReturned = null;
      }
    };
  }

  /** A list is equal only to itself, as its cells are. */
  public boolean equals(Object o) {
    return this == o;
  }

  public int hashCode() {
    return System.identityHashCode(this);
  }

  /**
   * A cursor over the cells of one list, or of two lists one after the other (a node's out- and
   * in-edges). With an <code>opposite</code> node it walks edges but yields their other ends.
   */
  static class ListCursor implements NodeCursor, EdgeCursor
  {
    private final YList list;
    private final YList second;
    /**
     * When non-null, the cells hold edges and the cursor yields each edge's end opposite this
     * node.
     */
    private final Node opposite;
    ListCell cell;
    /**
     * Tells which list holds the current cell, so next and prev know when to cross between the
     * two.
     */
    private boolean inSecond;

    ListCursor(YList list, YList second, Node opposite, ListCell start) {
      this.list = list;
      this.second = second;
      this.opposite = opposite;
      this.cell = start;
      // A null start means the first cell overall, which lies in the second list when the first is
      // empty.
      if (start == null) this.toFirst();
    }

    public boolean ok() {
      return this.cell != null;
    }

    public void next() {
      // Needs ok() to be true, since the current cell is dereferenced.
      this.cell = this.cell.next;
      if (this.cell == null && !this.inSecond && this.second != null) {
        this.inSecond = true;
        // At the end of the first list the walk goes on with the second; if that is empty the
        // cursor just goes out of range.
        this.cell = this.second.first;
      }
    }

    public void prev() {
      this.cell = this.cell.prev;
      if (this.cell == null && this.inSecond) {
        this.inSecond = false;
        this.cell = this.list.last;
      }
    }

    public void toFirst() {
      // Starts in the second list only when the first list has no cells and a second list exists.
      this.inSecond = this.list.first == null && this.second != null;
      this.cell = this.inSecond ? this.second.first : this.list.first;
    }

    public void toLast() {
      // The mirror of toFirst: the last cell lies in the second list whenever that list has cells.
      this.inSecond = this.second != null && this.second.last != null;
      this.cell = this.inSecond ? this.second.last : this.list.last;
    }

    public void cyclicNext() {
      // Wraps to the first cell after the last, and also starts there from an out-of-range
      // position.
      if (this.cell != null) this.next();
      if (this.cell == null) this.toFirst();
    }

    public int size() {
      return this.list.size + (this.second == null ? 0 : this.second.size);
    }

    public Object current() {
      return this.opposite == null ? (this.cell == null ? null : this.cell.info) : this.node();
    }

    public Node node() {
      if (this.cell == null) return null;
      // Without an opposite node the cells must hold nodes; with one they must hold edges, and
      // Edge.opposite is asked for the end other than the stored node.
      return this.opposite == null ? (Node) this.cell.info : ((Edge) this.cell.info).opposite(this.opposite);
    }

    public Edge edge() {
      return this.cell == null ? null : (Edge) this.cell.info;
    }
  }
}
