package graph.layout.router.polyline;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 * The bundle manager under the short names its callers use.
 */
class z extends BundleManager {
  z(LayoutGraph graph, EdgeRouter router, java.util.Collection routedEdges) {
    super(graph, router, routedEdges);
  }

  boolean h() {
    return hasPortConstraints();
  }

  boolean f() {
    return hasEdgePortCandidates();
  }

  y.layout.PortConstraint e(Edge edge, boolean atSource) {
    return getPortConstraint(edge, atSource);
  }

  java.util.Collection d(Edge edge, boolean atSource) {
    return getPortCandidates(edge, atSource);
  }

  boolean b(Edge edge) {
    return isFixed(edge);
  }

  PathRequestGroup b(Edge edge, GraphPartition partition) {
    return getRequestGroup(edge, partition);
  }

  /** The key of the edge's group (edges of one group share their route), or the edge itself. */
  Object l(Edge edge) {
    Object key = getPrimaryKey(edge, true);
    if (key == null) {
      key = getPrimaryKey(edge, false);
    }
    return key != null ? key : edge;
  }

  /** Whether the edge is routed in this run. */
  boolean m(Edge edge) {
    return !isFixed(edge);
  }

  /** Whether left and right of the edge are swapped: its route is taken from its target. */
  boolean c(Edge edge) {
    Object group = l(edge);
    return group instanceof Edge && ((Edge) group).source() != edge.source();
  }

  EdgeLayoutDescriptor k(Edge edge) {
    return getEdgeLayoutDescriptor(edge);
  }

  /** A helper node of no size at the point (callers wanting a box set its size and place). */
  Node b(YPoint location) {
    Node node = createDummyNode(location);
    getGraph().setSize(node, 0, 0);
    return node;
  }

  boolean c(Node node) {
    return isDummyNode(node);
  }

  boolean g(Edge edge) {
    return isDummyEdge(edge);
  }

  Edge b(Node source, Node target) {
    return createEdge(source, target);
  }

  /** The piece of an edge takes the edge as its group key, so the pieces of one edge are one group. */
  void b(Edge piece, Edge edge) {
    setPrimaryKey(piece, edge, true);
  }

  void b(Edge edge, boolean routed) {
    setRouted(edge, routed);
  }

  void c(Edge edge, EdgeLayoutDescriptor descriptor) {
    setDescriptor(edge, descriptor);
  }

  void b(Edge edge, java.util.Collection portCandidates, boolean atSource) {
    setCandidates(edge, portCandidates == null || portCandidates instanceof java.util.List
        ? (java.util.List) portCandidates : new java.util.ArrayList(portCandidates), atSource);
  }

  void b(Edge edge, y.layout.PortConstraint constraint, boolean atSource) {
    setConstraint(edge, constraint, atSource);
  }
}
