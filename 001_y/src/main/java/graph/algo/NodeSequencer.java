package graph.algo;

import y.base.Graph;
import y.base.NodeCursor;

/**
 * Gives the nodes of a graph in some order.
 */
public interface NodeSequencer {

  /**
   * Returns a cursor over the nodes of graph in this sequencer's order.
   */
  NodeCursor nodes(Graph graph);
}
