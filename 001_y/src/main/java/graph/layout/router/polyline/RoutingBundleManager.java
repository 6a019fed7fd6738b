package graph.layout.router.polyline;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 * The bundle manager of a run, with the group and helper queries its callers use.
 */
class RoutingBundleManager extends BundleManager {
  RoutingBundleManager(LayoutGraph graph, EdgeRouter router, java.util.Collection routedEdges) {
    super(graph, router, routedEdges);
  }

  /** The key of the edge's group (edges of one group share their route), or the edge itself. */
  Object getBundleKey(Edge edge) {
    // The key for true is preferred over the one for false; an edge with neither is a group of its
    // own.
    Object key = getPrimaryKey(edge, true);
    if (key == null) {
      key = getPrimaryKey(edge, false);
    }
    return key != null ? key : edge;
  }

  /** Whether left and right of the edge are swapped: its route is taken from its target. */
  boolean isReversed(Edge edge) {
    Object group = getBundleKey(edge);
    // Only an edge key can mark a reversal; any other key means not reversed.
    return group instanceof Edge && ((Edge) group).source() != edge.source();
  }

  /** A helper node of no size at the point (callers wanting a box set its size and place). */
  Node createPointNode(YPoint location) {
    Node node = createDummyNode(location);
    getGraph().setSize(node, 0, 0);
    return node;
  }

  /** The piece of an edge takes the edge as its group key, so the pieces of one edge are one group. */
  void setPieceOf(Edge piece, Edge edge) {
    setPrimaryKey(piece, edge, true);
  }

  void setPortCandidates(Edge edge, java.util.Collection portCandidates, boolean atSource) {
    // Null and lists are passed as they are; other collections are copied into a list.
    setCandidates(edge, portCandidates == null || portCandidates instanceof java.util.List
        ? (java.util.List) portCandidates : new java.util.ArrayList(portCandidates), atSource);
  }
}
