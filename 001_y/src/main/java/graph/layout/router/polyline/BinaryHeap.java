package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A binary min-heap of cells holding a key and a data object; cells can be removed and their keys
 * changed in place.
 */
class BinaryHeap {
  private final Comparator comparator;
  private Cell[] cells;
  private int size;

  BinaryHeap(int capacity, Comparator comparator) {
    // A capacity of at least 1 lets the doubling at insert grow the array.
    this.cells = new Cell[Math.max(1, capacity)];
    this.comparator = comparator;
  }

  /** Inserts the data under the key and returns its cell. */
  Cell insert(Object key, Object data) {
    if (size == cells.length) {
      Cell[] grown = new Cell[2 * cells.length];
      System.arraycopy(cells, 0, grown, 0, size);
      cells = grown;
    }
    Cell cell = new Cell(key, data);
    // The cell knows its slot, so remove and changeKey need no search. It is -1 once the cell is
    // out of the heap.
    cell.index = size;
    cells[size++] = cell;
    up(cell.index);
    return cell;
  }

  /** Whether the heap is empty. */
  boolean isEmpty() {
    return size == 0;
  }

  /** The cell of the smallest key; the heap must not be empty. */
  Cell peek() {
    return cells[0];
  }

  /** Removes the cell. */
  void remove(Cell cell) {
    int i = cell.index;
    size--;
    if (i != size) {
      // The last cell fills the hole. It may belong above or below there, so both directions are
      // tried.
      move(cells[size], i);
      up(i);
      down(cells[i].index);
    }
    // The freed slot is cleared so the array holds no removed cell.
    cells[size] = null;
    cell.index = -1;
  }

  /** Gives the cell a new key and restores the heap order. */
  void changeKey(Cell cell, Object key) {
    cell.key = key;
    // The new key may be smaller or larger; only one of the two calls moves the cell.
    up(cell.index);
    down(cell.index);
  }

  /** Removes all cells. */
  void clear() {
    for (int i = 0; i < size; i++) {
      cells[i].index = -1;
      cells[i] = null;
    }
    size = 0;
  }

  /** The data of all cells, in heap order. */
  List getData() {
    // Array order, which is not sorted by key.
    List result = new ArrayList(size);
    for (int i = 0; i < size; i++) {
      result.add(cells[i].data);
    }
    return result;
  }

  private void up(int i) {
    Cell cell = cells[i];
    // Parents slide down into the hole and the cell is written once at the end. The parent of slot
    // 5 is slot 2.
    while (i > 0 && comparator.compare(cell.key, cells[(i - 1) / 2].key) < 0) {
      move(cells[(i - 1) / 2], i);
      i = (i - 1) / 2;
    }
    move(cell, i);
  }

  private void down(int i) {
    Cell cell = cells[i];
    while (2 * i + 1 < size) {
      int child = 2 * i + 1;
      // The children of i are 2i+1 and 2i+2, and the smaller one is taken. Equal keys stop the
      // descent.
      if (child + 1 < size && comparator.compare(cells[child + 1].key, cells[child].key) < 0) {
        child++;
      }
      if (comparator.compare(cells[child].key, cell.key) >= 0) {
        break;
      }
      move(cells[child], i);
      i = child;
    }
    move(cell, i);
  }

  private void move(Cell cell, int i) {
    cells[i] = cell;
    cell.index = i;
  }

  /**
   * An entry of the heap: its key c and its data d.
   */
  static class Cell {
    Object key;
    final Object data;
    int index;

    Cell(Object key, Object data) {
      this.key = key;
      this.data = data;
    }
  }
}
