package y.util.pq;

import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;
import y.util.Maps;

/** A binary min-heap of the nodes of a graph with double priorities. */
public class BHeapDoubleNodePQ extends DoubleObjectPQ
{
  public BHeapDoubleNodePQ(Graph graph) {
    // One int array indexed by node serves as both slot reader and slot writer.
    this(Maps.createIndexNodeMap(new int[graph.N()]), graph.N());
  }

  private BHeapDoubleNodePQ(NodeMap slots, int size) {
    super(size, slots, slots);
  }

  public Node removeMin() {
    return (Node) super.removeMin();
  }
}
