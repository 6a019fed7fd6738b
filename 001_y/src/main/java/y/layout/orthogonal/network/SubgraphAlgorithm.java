package y.layout.orthogonal.network;

import y.base.EdgeList;

/**
 * Chooses the planar subgraph of a grouped graph: the edges left out are hidden and routed later.
 */
public interface SubgraphAlgorithm {
  /**
   * Hides the left-out edges in the context's graph.
   */
  void computeSubgraph(LayoutContext context);

  EdgeList getSubgraphEdges();
}
