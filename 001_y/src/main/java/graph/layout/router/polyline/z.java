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

  fb b(Edge edge, GraphPartition partition) {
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

  Node b(YPoint location) {
    return createDummyNode(location);
  }

  boolean c(Node node) {
    return isDummyNode(node);
  }

  boolean g(Edge edge) {
    return isDummyEdge(edge);
  }
}
