package y.layout.planar;

import y.base.EdgeList;

/**
 * Embeds a planar subgraph of the graph of a planar information; the other edges are hidden.
 */
public interface InitialPlanarSubgraph {
  void createPlanarization(PlanarInformation planarInfo);
  EdgeList getHiddenEdges();
}
