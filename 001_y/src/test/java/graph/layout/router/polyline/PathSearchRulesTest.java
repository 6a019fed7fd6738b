/*
 * Checks rules that the polyline EdgeRouter and its stages apply: the node-to-edge distance,
 * removal of self-crossings, SearchState weights, bundle claims, spreading of parallel segments,
 * fixed port candidates, the sphere of action and the routing policies. Graphs come from
 * EdgeRouterTest.graph with center coordinate pairs, nodes are fetched by index with
 * EdgeRouterTest.node, and paths are read back with EdgeRouterTest.points. Some tests call a stage
 * directly on a path set by hand, so the stage's effect can be seen apart from routing.
 */
package graph.layout.router.polyline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.EdgeList;
import y.base.Node;
import y.base.YList;
import y.geom.LineSegment;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.DefaultLayoutGraph;
import y.layout.PortCandidate;
import y.layout.PortConstraintKeys;
import y.util.DataProviderAdapter;

/** The rules the router's extensions and stages apply. */
class PathSearchRulesTest {

  @Test
  void routesKeepTheNodeToEdgeDistanceAndLoopsAreCutOut() {
    // Node 1 at (100, 0) sits on the straight line from node 0 to node 2, so e has to detour
    // around it.
    DefaultLayoutGraph g = EdgeRouterTest.graph(0, 0, 100, 0, 200, 0);
    Edge e = g.createEdge(EdgeRouterTest.node(g, 0), EdgeRouterTest.node(g, 2));
    EdgeRouter router = new EdgeRouter();
    router.setMinimalNodeToEdgeDistance(20);
    router.doLayout(g);
    YRectangle b = g.getRectangle(EdgeRouterTest.node(g, 1));
    // b grown by the distance of 20 on every side; no segment of e may cross it.
    YRectangle around = new YRectangle(b.x - 20, b.y - 20, b.width + 40, b.height + 40);
    List p = EdgeRouterTest.points(g, e);
    for (int i = 1; i < p.size(); i++) {
      assertFalse(EdgeRouterTest.crosses((YPoint) p.get(i - 1), (YPoint) p.get(i), around), "20 away from b " + p);
    }

    // a path that runs back across itself loses the loop at the crossing
    YList loop = new YList();
    loop.add(new YPoint(0, 0));
    // The segment from (40, 40) to (40, -40) crosses the first segment at (40, 0), so everything
    // between the two visits of that point is cut out.
    loop.add(new YPoint(60, 0));
    loop.add(new YPoint(60, 40));
    loop.add(new YPoint(40, 40));
    loop.add(new YPoint(40, -40));
    loop.add(new YPoint(150, -40));
    loop.add(new YPoint(150, 0));
    loop.add(new YPoint(200, 0));
    g.setPath(e, loop);
    new SelfCrossingRemovalStage(new RoutingBundleManager(g, router, new HashSet())).doLayout(g);
    assertEquals(List.of(new YPoint(0, 0), new YPoint(40, 0), new YPoint(40, -40), new YPoint(150, -40),
        new YPoint(150, 0), new YPoint(200, 0)), EdgeRouterTest.points(g, e));

    // an octilinear path keeps a vertical and a horizontal segment two apart that do not meet
    router.getDefaultEdgeLayoutDescriptor().setRoutingStyle(EdgeLayoutDescriptor.ROUTING_STYLE_OCTILINEAR);
    // The horizontal at y 50 starts at x 50 and the vertical stays at x 0, so they never meet and
    // the path has to stay as given.
    List bent = List.of(new YPoint(0, 0), new YPoint(0, 100), new YPoint(50, 50), new YPoint(200, 50));
    g.setPath(e, new YList(bent));
    new SelfCrossingRemovalStage(new RoutingBundleManager(g, router, new HashSet())).doLayout(g);
    assertEquals(bent, EdgeRouterTest.points(g, e));
  }

  @Test
  void theLastSegmentIsShortenedAtItsTargetEndForTheCrossingTest() {
    DefaultLayoutGraph g = EdgeRouterTest.graph(0, 0, 300, 0);
    Edge e = g.createEdge(EdgeRouterTest.node(g, 0), EdgeRouterTest.node(g, 1));
    final EdgeLayoutDescriptor desc = new EdgeLayoutDescriptor();
    // With a minimal last segment length of 100 supplied for every edge, the stage treats the last
    // segment specially in its crossing test.
    desc.setMinimalLastSegmentLength(100);
    g.addDataProvider(SelfCrossingRemovalStage.LAYOUT_DESCRIPTOR_DPKEY, new DataProviderAdapter() {
      public Object get(Object edge) {
        return desc;
      }
    });
    // the last segment ends at x=285; only past the target would it meet the vertical at x=350
    List path = List.of(new YPoint(0, 0), new YPoint(0, -60), new YPoint(350, -60), new YPoint(350, 60),
        new YPoint(100, 60), new YPoint(100, 0), new YPoint(300, 0));
    g.setPath(e, new YList(path));
    new SelfCrossingRemovalStage(new RoutingBundleManager(g, new EdgeRouter(), new HashSet())).doLayout(g);
    // The path comes back unchanged because the shortened last segment crosses nothing.
    assertEquals(path, EdgeRouterTest.points(g, e));
  }

  @Test
  void searchStateWeightsAndExclusions() {
    SearchState state = new SearchState(null);
    PartitionCell cell = PartitionCell.enclosingCell(List.of());
    // no weights set: no cell costs extra
    assertEquals(0, state.getCellWeight(cell));
    assertFalse(state.hasExtraCost(cell));
    // an excluded node set is exempt from crossing checks only if all of it is excluded
    Object a = "a", b = "b";
    state.addExcludedObject(a);
    assertTrue(state.allExcluded(List.of(a)));
    assertFalse(state.allExcluded(List.of(a, b)));
    // An empty list is not treated as all excluded.
    assertFalse(state.allExcluded(List.of()));
    // a found direct path ends the search: weights no longer count
    state.setTerminated(true);
    assertEquals(0, state.getCellWeight(cell));
  }

  @Test
  void edgeBundlesClaimTheEdgeEndsOfTheirGroupOnce() {
    DefaultLayoutGraph g = EdgeRouterTest.graph(0, 0, 100, 0, 100, 100);
    Node a = EdgeRouterTest.node(g, 0);
    Edge ab = g.createEdge(a, EdgeRouterTest.node(g, 1));
    Edge ac = g.createEdge(a, EdgeRouterTest.node(g, 2));
    Edge ca = g.createEdge(EdgeRouterTest.node(g, 2), a);
    // ab and ac carry the source group "g", while ca carries "g" only at its target end.
    g.addDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY, new DataProviderAdapter() {
      public Object get(Object edge) {
        return edge == ca ? null : "g";
      }
    });
    g.addDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY, new DataProviderAdapter() {
      public Object get(Object edge) {
        return edge == ca ? "g" : null;
      }
    });
    BundleManager manager = new BundleManager(g, new EdgeRouter(), new HashSet());
    assertTrue(manager.isBundled(ab));
    EdgeList edges = new EdgeList();
    edges.add(ab);
    edges.add(ac);
    edges.add(ca);
    // Building the bundle flags the source ends of ab and ac and the target end of ca.
    EdgeBundle bundle = new EdgeBundle(a, edges, false, true, "g", manager);
    assertTrue(bundle.isSourceFlagged(ab) && bundle.isSourceFlagged(ac) && bundle.isTargetFlagged(ca));
    // After the claim, ab no longer reports a primary key for its source end.
    assertNull(manager.getPrimaryKey(ab, true));
    // the claimed ends are gone: a second bundle with the same key gets none
    EdgeBundle second = new EdgeBundle(a, edges, false, true, "g", manager);
    assertFalse(second.isSourceFlagged(ab) || second.isTargetFlagged(ca));
  }

  @Test
  void parallelSegmentsOfTwoRoutesInOneChannelAreSpreadApart() {
    DefaultLayoutGraph g = EdgeRouterTest.graph(0, 0, 0, 50, 300, 0, 300, 50, 150, 80);
    // Node 4 becomes 60 by 240 around (150, 80), spanning y -40 to 200, so it blocks both straight
    // lines at y 0 and y 50.
    g.setSize(EdgeRouterTest.node(g, 4), 60, 240);
    g.setCenter(EdgeRouterTest.node(g, 4), 150, 80);
    Edge e1 = g.createEdge(EdgeRouterTest.node(g, 0), EdgeRouterTest.node(g, 2));
    Edge e2 = g.createEdge(EdgeRouterTest.node(g, 1), EdgeRouterTest.node(g, 3));
    new EdgeRouter().doLayout(g);
    // both pass above the tall node on horizontal segments, on distinct lines 5 (the edge to edge distance) apart
    double y1 = ((YPoint) EdgeRouterTest.points(g, e1).get(1)).y;
    List p2 = EdgeRouterTest.points(g, e2);
    // On e2 the horizontal run lies between points 2 and 3, which must share one y.
    double y2 = ((YPoint) p2.get(2)).y;
    assertEquals(y2, ((YPoint) p2.get(3)).y);
    assertTrue(y1 < -40 && y2 < -40, y1 + " " + y2);
    assertEquals(5, Math.abs(y1 - y2), 1e-9);
  }

  @Test
  void aFixedPortCandidateHoldsTheStartOfTheRoute() {
    DefaultLayoutGraph g = EdgeRouterTest.graph(0, 0, 200, 100);
    Edge e = g.createEdge(EdgeRouterTest.node(g, 0), EdgeRouterTest.node(g, 1));
    g.addDataProvider(PortCandidate.SOURCE_PCLIST_DPKEY, new DataProviderAdapter() {
      public Object get(Object edge) {
        // One candidate at offset (10, 15) on the south side; with node 0 centered at (0, 0), the
        // offset equals the absolute point.
        return List.of(PortCandidate.createCandidate(10, 15, PortCandidate.SOUTH));
      }
    });
    new EdgeRouter().doLayout(g);
    List p = EdgeRouterTest.points(g, e);
    assertEquals(new YPoint(10, 15), p.get(0));
    // The second point keeps x 10, so the route leaves the port straight down.
    assertEquals(10, ((YPoint) p.get(1)).x);
  }

  @Test
  void theSphereOfActionPicksTheRoutedEdgesAndAnUnknownOneIsRefused() {
    DefaultLayoutGraph g = EdgeRouterTest.graph(0, 0, 100, 0, 200, 0, 0, 100);
    Node marked = EdgeRouterTest.node(g, 3);
    Edge kept = g.createEdge(EdgeRouterTest.node(g, 0), EdgeRouterTest.node(g, 2));
    Edge routed = g.createEdge(EdgeRouterTest.node(g, 1), marked);
    g.addDataProvider("marked", new DataProviderAdapter() {
      // Only node 3 counts as selected.
      public boolean getBool(Object o) {
        return o == marked;
      }
    });
    EdgeRouter router = new EdgeRouter();
    router.setSelectedEdgesDpKey("marked");
    router.setSphereOfAction(EdgeRouter.ROUTE_EDGES_AT_SELECTED_NODES);
    router.doLayout(g);
    // kept touches no selected node, so it keeps its straight path even though it runs through
    // node 1.
    assertEquals(List.of(new YPoint(0, 0), new YPoint(200, 0)), EdgeRouterTest.points(g, kept));
    // routed starts at (100, 15), the bottom border of node 1.
    assertEquals(new YPoint(100, 15), EdgeRouterTest.points(g, routed).get(0));
    router.setSphereOfAction((byte) 7);
    // 7 is not a known sphere of action, so doLayout throws IllegalStateException.
    org.junit.jupiter.api.Assertions.assertThrows(IllegalStateException.class, () -> router.doLayout(g));
  }

  @Test
  void underTheAffectedPolicyOnlyPathsThatCrossANodeAreRouted() {
    DefaultLayoutGraph g = EdgeRouterTest.graph(0, 0, 100, 0, 200, 0, 0, 100);
    Edge through = g.createEdge(EdgeRouterTest.node(g, 0), EdgeRouterTest.node(g, 2));
    Edge free = g.createEdge(EdgeRouterTest.node(g, 0), EdgeRouterTest.node(g, 3));
    EdgeRouter router = new EdgeRouter();
    router.getDefaultEdgeLayoutDescriptor().setRoutingPolicy(EdgeLayoutDescriptor.ROUTE_AFFECTED);
    router.doLayout(g);
    // free crosses no node and keeps its straight vertical from (0, 0) to (0, 100).
    assertEquals(List.of(new YPoint(0, 0), new YPoint(0, 100)), EdgeRouterTest.points(g, free));
    // through runs across node 1, so it is routed and gains bends.
    assertTrue(EdgeRouterTest.points(g, through).size() > 2);
  }

  @Test
  void underTheSegmentsPolicyOnlyTheSegmentCrossingANodeIsRouted() {
    DefaultLayoutGraph g = EdgeRouterTest.graph(0, 0, 200, 0, 100, 300);
    Edge e = g.createEdge(EdgeRouterTest.node(g, 0), EdgeRouterTest.node(g, 1));
    // The run from (50, 300) to (150, 300) passes through node 2, whose box spans 85..115 by
    // 285..315.
    g.setPoints(e, new YList(List.of(new YPoint(0, 200), new YPoint(50, 200), new YPoint(50, 300),
        new YPoint(150, 300), new YPoint(150, 200), new YPoint(200, 200))));
    EdgeRouter router = new EdgeRouter();
    router.getDefaultEdgeLayoutDescriptor().setRoutingPolicy(EdgeLayoutDescriptor.ROUTE_SEGMENTS_ONLY);
    router.doLayout(g);
    // only segments 2-4 (the run through node 2) are routed: straightened; the fixed runs keep their points
    assertEquals(List.of(new YPoint(0, 0), new YPoint(0, 200), new YPoint(200, 200), new YPoint(200, 0)),
        EdgeRouterTest.points(g, e));
    // Routing leaves the graph with its original 3 nodes and 1 edge.
    assertEquals(3, g.nodeCount());
    assertEquals(1, g.edgeCount());
  }
}
