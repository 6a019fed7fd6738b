package y.layout.orthogonal.bend;

/**
 * An entry of an indexed min-heap: its key and its place in the heap.
 */
public class HeapEntry {
  /**
   * key orders the heap; index is the entry's place in it.
   */
  int key;
  int index;
}
