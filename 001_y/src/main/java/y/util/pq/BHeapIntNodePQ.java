/*
 * Keeps a graph's nodes in a min-heap with int priorities by delegating to the double-priority
 * heap. One int-array node map, sized to the node count, both records and reports each node's heap
 * slot. Priorities are widened to double on the way in and cast back on the way out.
 */
package y.util.pq;

import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;
import y.util.Maps;

/** A binary min-heap of the nodes of a graph with int priorities. */
public class BHeapIntNodePQ implements IntNodePQ
{
  private final DoubleObjectPQ heap;

  public BHeapIntNodePQ(Graph graph) {
    NodeMap slots = Maps.createIndexNodeMap(new int[graph.N()]);
    this.heap = new DoubleObjectPQ(graph.N(), slots, slots);
  }

  public void add(Node v, int priority) {
    this.heap.add(v, priority);
  }

  public boolean contains(Node v) {
    return this.heap.contains(v);
  }

  public int getPriority(Node v) {
    return (int) this.heap.getPriority(v);
  }

  public int getMinPriority() {
    return (int) this.heap.getMinPriority();
  }

  /**
   * The delegated change also accepts a higher priority, in which case it sifts the node down.
   */
  public void decreasePriority(Node v, int priority) {
    this.heap.changePriority(v, priority);
  }

  public boolean isEmpty() {
    return this.heap.isEmpty();
  }

  public Node removeMin() {
    return (Node) this.heap.removeMin();
  }
}
