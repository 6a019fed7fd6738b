package y.layout.seriesparallel;

import java.util.List;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 * {@link BendRouter} under the short names the sink-side router implements.
 */
interface q extends BendRouter {
  double b(YPoint sp, YPoint tp, Edge edge);

  List b();

  Node b(Edge edge);

  YPoint c(LayoutGraph graph, g._b endPoint);

  YPoint b(LayoutGraph graph, g._b endPoint);

  List b(double q, double t, double s);

  List b(double q, double t, double s, EdgeLayoutDescriptor edgeLayout);

  boolean b(double q, double t, EdgeLayoutDescriptor edgeLayout);

  List b(Edge edge, double s, double e);

  default double getRouteCoordinate(YPoint sp, YPoint tp, Edge edge) {
    return b(sp, tp, edge);
  }

  default List getEdges() {
    return b();
  }

  default Node getSourceNode(Edge edge) {
    return b(edge);
  }

  default YPoint getSourcePoint(LayoutGraph layout, LayoutContext.EdgeEndpoint endPoint) {
    return c(layout, endPoint);
  }

  default YPoint getTargetPoint(LayoutGraph layout, LayoutContext.EdgeEndpoint endPoint) {
    return b(layout, endPoint);
  }

  default List createCornerPoints(double q, double t, double s) {
    return b(q, t, s);
  }

  default List createDetourPoints(double q, double t, double s, EdgeLayoutDescriptor edgeLayout) {
    return b(q, t, s, edgeLayout);
  }

  default boolean needsDetour(double q, double t, EdgeLayoutDescriptor edgeLayout) {
    return b(q, t, edgeLayout);
  }

  default List createEdgeBends(Edge edge, double s, double e) {
    return b(edge, s, e);
  }
}
