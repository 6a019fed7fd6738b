package layout.hierarchic.incremental;

import y.base.Edge;
import y.base.Node;
import y.layout.PortConstraint;

/**
 * Creates the temporary nodes and edges the stages insert into the layered graph.
 */
public interface ItemFactory {
  /** A bend node of the long edge in the layer, in the lane (may be null). */
  Node createBendNode(Layer layer, Edge edge, SwimLaneDescriptor lane);

  /**
   * A piece of the original edge from source to target; the flags tell whether it starts at the
   * original's source and ends at its target (where the port constraints apply).
   */
  Edge createDummyEdge(Node source, Node target, Edge original, boolean atSource, boolean atTarget);

  /** A node in the layer that the edges of a port group pass through. */
  Node createEdgeGroupNode(Layer layer, Edge edge);

  /** Gives the edge the port constraint at one end until the layout ends. */
  void setTemporaryPortConstraint(Edge edge, boolean atSource, PortConstraint constraint);
}
