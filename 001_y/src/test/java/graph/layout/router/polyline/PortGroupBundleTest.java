package graph.layout.router.polyline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.NodeList;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.layout.PortConstraintKeys;
import y.util.DataProviderAdapter;

class PortGroupBundleTest {

  /** Whether some segment of the path is neither horizontal nor vertical. */
  static boolean slanted(List points) {
    // Uses exact coordinate equality; a path with fewer than two points counts as not slanted.
    for (int i = 1; i < points.size(); i++) {
      YPoint p = (YPoint) points.get(i - 1), q = (YPoint) points.get(i);
      if (p.x != q.x && p.y != q.y) {
        return true;
      }
    }
    return false;
  }

  @Test
  void edgesOfOnePortGroupShareTheirRouteWithRightAngledBends() {
    // 0: no port groups, 1: one group at a, 2: each edge its own group (no bundle of one edge)
    for (int grouped = 0; grouped < 3; grouped++) {
      // All targets lie right of and below node 0, so an octilinear route can cut corners with
      // diagonal segments.
      DefaultLayoutGraph g = EdgeRouterTest.graph(0, 0, 200, 150, 200, 250, 200, 350);
      List edges = new ArrayList();
      for (int i = 1; i < 4; i++) {
        edges.add(g.createEdge(EdgeRouterTest.node(g, 0), EdgeRouterTest.node(g, i)));
      }
      final boolean one = grouped == 1;
      if (grouped > 0) {
        g.addDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY, new DataProviderAdapter() {
          public Object get(Object edge) {
            // In case 2 each edge is its own id, so no group holds more than one edge.
            return one ? "g" : edge;
          }
        });
      }
      EdgeRouter router = new EdgeRouter();
      router.getDefaultEdgeLayoutDescriptor().setRoutingStyle(EdgeLayoutDescriptor.ROUTING_STYLE_OCTILINEAR);
      router.doLayout(g);
      List second = EdgeRouterTest.points(g, (Edge) edges.get(1));
      List third = EdgeRouterTest.points(g, (Edge) edges.get(2));
      // octilinear corners stay unless the port group's bundle makes the routes share right-angled bends
      assertEquals(!one, slanted(second) && slanted(third));
      // the edges of the port group share their port and first bend, the others have ports of their own
      assertEquals(one, second.get(0).equals(third.get(0)), second + " " + third);
      assertEquals(one, ((YPoint) second.get(1)).x == ((YPoint) third.get(1)).x);
    }
  }

  @Test
  void curvedEdgesGetCurvesThroughTheirBends() {
    DefaultLayoutGraph g = EdgeRouterTest.graph(0, 0, 100, 0, 200, 0);
    Edge e = g.createEdge(EdgeRouterTest.node(g, 0), EdgeRouterTest.node(g, 2));
    EdgeRouter router = new EdgeRouter();
    router.getDefaultEdgeLayoutDescriptor().setRoutingStyle((byte) 2);
    router.doLayout(g);
    List points = EdgeRouterTest.points(g, e);
    // the route above b keeps its ends and its 30-long end segments, the two corners become one curve
    assertEquals(new YPoint(0, -15), points.get(0));
    assertEquals(new YPoint(200, -15), points.get(points.size() - 1));
    assertTrue(points.size() > 6 && slanted(points));
    for (int i = 0; i < points.size(); i++) {
      YPoint p = (YPoint) points.get(i);
      // Every point except the two ends must lie above y -15.
      assertTrue(p.y < -15 || i == 0 || i == points.size() - 1);
    }
  }

  @Test
  void theCollectedNodePathShowsEachBacktrack() {
    DefaultLayoutGraph g = EdgeRouterTest.graph(0, 0, 100, 0, 0, 100);
    g.createEdge(EdgeRouterTest.node(g, 0), EdgeRouterTest.node(g, 1));
    g.createEdge(EdgeRouterTest.node(g, 0), EdgeRouterTest.node(g, 2));
    NodeList path = new NodeList();
    new PathNodeCollector(new PathBuilder(), path).start(g);
    List expected = new ArrayList();
    // Each visit of a child is followed by a return to node 0: 0, 1, 0, 2, 0.
    int[] order = {0, 1, 0, 2, 0};
    for (int i = 0; i < order.length; i++) {
      expected.add(EdgeRouterTest.node(g, order[i]));
    }
    assertEquals(expected, new ArrayList(path));
  }
}
