/*
 * Tests BusRouter, ChannelEdgeRouter and OrthogonalPatternEdgeRouter on 30x30 nodes placed at
 * given centres, reading exact path points through point. The cases cover a hub whose edges share
 * one backbone, buses kept apart on a grid, fixed edges and loops that keep their paths, rerouting
 * under routing policy 1 after a node moves, channels that separate overlapping middle segments,
 * and patterns chosen around blocking nodes.
 */
package y.layout.router;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.util.DataProviderAdapter;

class BusChannelRouterTest {

  /** 30x30 nodes at the given centres, edges by node index pairs. */
  static DefaultLayoutGraph graph(double[] centers, int... edges) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    // Centres come as a flat x, y list, so node i sits at (centers[2i], centers[2i+1]).
    for (int i = 0; i < centers.length; i += 2) {
      Node v = g.createNode();
      g.setSize(v, 30, 30);
      g.setCenter(v, centers[i], centers[i + 1]);
    }
    Node[] v = g.getNodeArray();
    for (int i = 0; i < edges.length; i += 2) g.createEdge(v[edges[i]], v[edges[i + 1]]);
    return g;
  }

  static YPoint point(DefaultLayoutGraph g, Edge e, int i) {
    return (YPoint) g.getPathList(e).get(i);
  }

  @Test
  void hubEdgesShareOneBackbone() {
    // Node 0 sits at (150,0) above three nodes on y = 150, and edges 0-1, 0-2 and 0-3 leave it.
    DefaultLayoutGraph g = graph(new double[]{150, 0, 0, 150, 100, 150, 300, 150}, 0, 1, 0, 2, 0, 3);
    new BusRouter().doLayout(g);
    for (Edge e : g.getEdgeArray()) {
      // Every edge leaves node 0 at the middle of its bottom side, (150,15), runs along the shared
      // backbone at y = 75 halfway between the rows, and enters its target at y = 135, the
      // target's top side.
      assertEquals(new YPoint(150, 15), point(g, e, 0));
      assertEquals(75, point(g, e, 1).y);
      assertEquals(75, point(g, e, 2).y);
      assertEquals(135, point(g, e, 3).y);
    }
  }

  @Test
  void busesByDescriptorKeepApartOnTheGridAndFixedEdgesAndSelfLoopsStay() {
    DefaultLayoutGraph g = graph(new double[]{0, 0, 100, 0, 0, 60, 100, 60}, 0, 3, 2, 1, 0, 0, 2, 3);
    final Edge[] e = g.getEdgeArray();
    g.addDataProvider(BusRouter.EDGE_DESCRIPTOR_DPKEY, new DataProviderAdapter() {
      public Object get(Object edge) {
        // e[0] goes on bus "one" and the rest on "two"; the second argument is true only for e[3],
        // the edge that must keep its path.
        return new BusDescriptor(edge == e[0] ? "one" : "two", edge == e[3]);
      }
    });
    BusRouter router = new BusRouter();
    router.setGridRoutingEnabled(true);
    router.setGridSpacing(20);
    router.setMinimumDistanceToNode(5);
    router.doLayout(g);
    double one = point(g, e[0], 1).y, two = point(g, e[1], 1).y;
    // With grid spacing 20, the first bend of each bus must lie on a multiple of 20.
    assertEquals(0, one % 20);
    assertEquals(0, two % 20);
    assertTrue(Math.abs(one - two) >= router.getMinimumDistanceToEdge(), one + " " + two);
    // e[2] is the loop on node 0 and e[3] is edge 2-3, and both must keep a straight two-point
    // path.
    assertEquals(2, g.getPathList(e[2]).size());
    assertEquals(2, g.getPathList(e[3]).size());
    // routing policy 1: the auto scope keeps the edge whose route still fits, the moved one is routed anew
    g = graph(new double[]{0, 0, 0, 100, 100, 100}, 0, 1, 0, 2);
    new BusRouter().doLayout(g);
    // Moving node 2 from (100,100) to (200,100) breaks the route of edge 0-2, while edge 0-1 still
    // fits.
    g.setCenter(g.getNodeArray()[2], 200, 100);
    g.addDataProvider(BusRouter.EDGE_DESCRIPTOR_DPKEY, new DataProviderAdapter() {
      public Object get(Object edge) {
        return new BusDescriptor("bus", false, null, null, (byte) 1);
      }
    });
    YPoint kept = point(g, g.getEdgeArray()[0], 1);
    new BusRouter().doLayout(g);
    assertEquals(kept, point(g, g.getEdgeArray()[0], 1));
    // The rerouted edge 0-2 ends at (200,85), the top side of the moved node.
    assertEquals(new YPoint(200, 85), point(g, g.getEdgeArray()[1], 3));
  }

  @Test
  void channelKeepsOverlappingMiddleSegmentsApart() {
    // Two columns of three nodes: 0->5 and 2->3 cross diagonally, and 1->4 runs straight across.
    DefaultLayoutGraph g = graph(new double[]{0, 0, 0, 80, 0, 160, 200, 0, 200, 80, 200, 160}, 0, 5, 1, 4, 2, 3);
    new ChannelEdgeRouter().doLayout(g);
    Edge[] e = g.getEdgeArray();
    // These are the x values of the vertical middle segments of the two crossing edges.
    double x0 = point(g, e[0], 1).x, x1 = point(g, e[2], 1).x;
    // Four points mean two bends, a Z shape with one vertical middle segment.
    assertEquals(4, g.getPathList(e[0]).size());
    assertEquals(x0, point(g, e[0], 2).x);
    assertNotEquals(x0, x1);
    // Both verticals must lie in the free channel between the columns, 15 < x < 185.
    assertTrue(x0 > 15 && x0 < 185 && x1 > 15 && x1 < 185, x0 + " " + x1);
    // routing policy 1: after e moves only b-e, whose route broke, is routed anew
    YPoint kept = point(g, e[0], 1);
    // Node 4 moves from (200,80) to (200,120), which breaks the route of 1->4.
    g.setCenter(g.getNodeArray()[4], 200, 120);
    ChannelEdgeRouter router = new ChannelEdgeRouter();
    router.setRoutingPolicy((byte) 1);
    router.doLayout(g);
    assertEquals(kept, point(g, e[0], 1));
    // 1->4 now ends at (200,105), the top side of the moved node.
    assertEquals(new YPoint(200, 105), point(g, e[1], 2));
  }

  @Test
  void patternsAvoidNodesAndTooShortEndSegments() {
    // horizontal first would cross the node at (200,0): the edge goes down first
    DefaultLayoutGraph g = graph(new double[]{0, 0, 200, 200, 200, 0}, 0, 1);
    // The source is at (0,0), the target at (200,200), and a blocking node at (200,0).
    new OrthogonalPatternEdgeRouter().doLayout(g);
    Edge e = g.getEdgeArray()[0];
    assertEquals(new YPoint(0, 15), point(g, e, 0));
    // The first bend lies straight below the source at (0,200), an L that goes down first.
    assertEquals(new YPoint(0, 200), point(g, e, 1));
    // both Ls blocked; the Z sideways first would leave the node for 5 only, so the Z down first
    g = graph(new double[]{0, 0, 40, 100, 40, 0, 0, 100}, 0, 1);
    // The source is at (0,0), the target at (40,100), and blocking nodes sit at (40,0) and
    // (0,100).
    new OrthogonalPatternEdgeRouter().doLayout(g);
    e = g.getEdgeArray()[0];
    assertEquals(new YPoint(0, 15), point(g, e, 0));
    // The Z turns at y = 50, halfway between source and target.
    assertEquals(50, point(g, e, 1).y);
    assertEquals(4, g.getPathList(e).size());
    // nodes on one centre (not laid out yet) reject every pattern: the edge is still routed
    g = graph(new double[]{0, 0, 0, 0}, 0, 1);
    new OrthogonalPatternEdgeRouter().doLayout(g);
    // With both nodes centred at (0,0), only the minimum path of two points is required.
    assertTrue(g.getPathList(g.getEdgeArray()[0]).size() >= 2);
  }
}
