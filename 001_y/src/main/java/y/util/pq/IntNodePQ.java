package y.util.pq;

import y.base.Node;

/** A priority queue of nodes with int priorities. */
public interface IntNodePQ
{
  void add(Node v, int priority);

  boolean contains(Node v);

  int getPriority(Node v);

  /**
   * The heap implementation also accepts a raised priority here.
   */
  void decreasePriority(Node v, int priority);

  boolean isEmpty();

  Node removeMin();
}
