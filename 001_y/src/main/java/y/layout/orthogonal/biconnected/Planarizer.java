package y.layout.orthogonal.biconnected;

import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Node;
import y.layout.planar.PlanarInformation;

/**
 * Embeds a planar subgraph, made biconnected by marked edges, with the edge states of an
 * orientation from a source to a sink.
 */
interface Planarizer {
  /**
   * Must be set before createPlanarization, which writes the states into it.
   */
  void setEdgeStates(DebugFlags edgeStates);

  void setEdgeDirections(EdgeMap edgeDirections);

  /**
   * Call before the getters; source, sink and hidden edges come from it.
   */
  void createPlanarization(PlanarInformation planarInfo);

  /** The edges left out of the planar subgraph, hidden in the graph. */
  EdgeList getHiddenEdges();

  /** The edges added to make the subgraph biconnected. */
  EdgeList getMarkedEdges();

  Node getSource();

  /**
   * Source and sink are the ends of one edge of the outer face.
   */
  Node getSink();

  /** The edges the planarizer routed as paths of its own. */
  EdgeCursor getPathEdges();
}
