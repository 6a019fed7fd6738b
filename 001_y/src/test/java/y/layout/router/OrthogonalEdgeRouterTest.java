package y.layout.router;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.AbstractLayoutStage;
import y.layout.DefaultLayoutGraph;
import y.layout.PortConstraintKeys;
import y.util.DataProviderAdapter;

class OrthogonalEdgeRouterTest {

  /** Node 0 at the origin, the others at the given centers, all 40x40; edges from 0 to each. */
  static DefaultLayoutGraph star(double... centers) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node hub = g.createNode();
    g.setSize(hub, 40, 40);
    g.setCenter(hub, 0, 0);
    // Centers come as x, y pairs, so an odd number of values would read past the array.
    for (int i = 0; i < centers.length; i += 2) {
      Node n = g.createNode();
      g.setSize(n, 40, 40);
      g.setCenter(n, centers[i], centers[i + 1]);
      g.createEdge(hub, n);
    }
    return g;
  }

  @Test
  void edgesGetOrthogonalPathsAndSpreadPortsInOrder() {
    // Node 1 spans x 180..220 and y 80..120, clear of the hub's -20..20 on both axes, so its edge
    // needs a bend; node 3 overlaps the hub in x over -10..20, and the straight edge runs in the
    // middle of that overlap, at x 5.
    DefaultLayoutGraph g = star(200, 100, 200, -100, 10, 200);
    new OrthogonalEdgeRouter().doLayout(g);
    for (Edge e : g.getEdgeArray()) {
      List path = g.getPath(e).toList();
      for (int i = 1; i < path.size(); i++) {
        YPoint p = (YPoint) path.get(i - 1), q = (YPoint) path.get(i);
        assertTrue(p.x == q.x || p.y == q.y, path.toString());
      }
    }
    Edge[] e = g.getEdgeArray();
    // no overlap: an L from the east side of 0 into the top of 1
    double y = g.getSourcePointAbs(e[0]).y;
    // The L ends on node 1's top side at y 80. The source y is read back from the layout because
    // port spreading moves it off the hub's center.
    assertEquals(List.of(new YPoint(20, y), new YPoint(200, y), new YPoint(200, 80)), g.getPath(e[0]).toList());
    // both bent edges leave the east side; the one going up above the one going down
    assertTrue(g.getSourcePointAbs(e[1]).y < g.getSourcePointAbs(e[0]).y);
    // overlapping in x: one straight vertical segment
    assertEquals(List.of(new YPoint(5, 20), new YPoint(5, 180)), g.getPath(e[2]).toList());
  }

  @Test
  void bothOrthogonalRoutersGoAroundANodeInTheWay() {
    // Both routers get the same scenario, and the router's name goes into the failure message.
    for (AbstractLayoutStage router : new AbstractLayoutStage[] {new OrthogonalEdgeRouter(), new ChannelEdgeRouter()}) {
      DefaultLayoutGraph g = star(400, 10, 200, 5);
      Node c = g.getNodeArray()[2];
      // Node 2 grows to 100x160, spanning x 150..250 and y -75..85, right across the straight line
      // from the hub to node 1.
      g.setSize(c, 100, 160);
      g.setCenter(c, 200, 5);
      // The hub's edge to the blocking node is dropped so that only the edge to node 1 is routed.
      g.removeEdge(g.getEdgeArray()[1]);
      router.doLayout(g);
      List path = g.getPath(g.getEdgeArray()[0]).toList();
      assertFalse(OrthogonalEdgeRouter.crossesNode(g, path), router + " " + path);
      for (int i = 1; i < path.size(); i++) {
        YPoint p = (YPoint) path.get(i - 1), q = (YPoint) path.get(i);
        assertTrue(p.x == q.x || p.y == q.y, path.toString());
      }
      // (400, -10) is the middle of node 1's top side.
      assertEquals(new YPoint(400, -10), path.get(path.size() - 1), "into the side of b facing the way round");
    }
  }

  @Test
  void onlySelectedEdgesAreRoutedAndAMissingSelectionIsRefused() {
    DefaultLayoutGraph g = star(200, 100, 200, -100);
    Edge[] e = g.getEdgeArray();
    OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
    // Sphere of action 2 routes only the selected edges, so without a selection provider the
    // layout is refused.
    router.setSphereOfAction((byte) 2);
    assertThrows(IllegalStateException.class, () -> router.doLayout(g));
    DataProviderAdapter selection = new DataProviderAdapter() {
      public boolean getBool(Object edge) {
        return edge == e[0];
      }
    };
    g.addDataProvider(router.getSelectedEdgesDpKey(), selection);
    router.doLayout(g);
    // The routed edge gets one bend; the unselected edge keeps no bends at all.
    assertEquals(1, g.getEdgeLayout(e[0]).pointCount());
    assertEquals(0, g.getEdgeLayout(e[1]).pointCount());
    // The selection provider is still registered after the layout, and the setting is unchanged.
    assertSame(selection, g.getDataProvider(router.getSelectedEdgesDpKey()));
    assertEquals(2, router.getSphereOfAction());
  }

  @Test
  void aPathThatTheSpreadingMovesIntoANodeGoesAroundIt() {
    // h 60x90 with p above right and q below right; o beside h, clear of h->q until h's ports spread
    DefaultLayoutGraph g = star(250, -120, 250, 120, 80, 30);
    Node[] v = g.getNodeArray();
    g.setSize(v[0], 60, 90);
    g.setCenter(v[0], 0, 0);
    g.setSize(v[1], 30, 30);
    g.setCenter(v[1], 250, -120);
    g.setSize(v[2], 30, 30);
    g.setCenter(v[2], 250, 120);
    // Only the edges to p and q are routed; the edge to o is dropped.
    g.removeEdge(g.getEdgeArray()[2]);
    new OrthogonalEdgeRouter().doLayout(g);
    for (Edge e : g.getEdgeArray()) {
      List path = g.getPath(e).toList();
      assertFalse(OrthogonalEdgeRouter.crossesNode(g, path), path.toString());
      // Each path must start inside its source box and end inside its target box.
      assertTrue(g.getRectangle(e.source()).contains((YPoint) path.get(0)), path.toString());
      assertTrue(g.getRectangle(e.target()).contains((YPoint) path.get(path.size() - 1)), path.toString());
    }
  }

  @Test
  void pathsRoutedAroundAfterTheSpreadingKeepPortsOfTheirOwn() {
    // o and o2 beside h's right side, 24 apart: the spread ports of h->p and h->q lead into them
    DefaultLayoutGraph g = star(250, -120, 250, 120, 80, 32, 80, -32);
    Node[] v = g.getNodeArray();
    for (int i = 0; i < 3; i++) {
      double x = g.getCenterX(v[i]), y = g.getCenterY(v[i]);
      // The center is read before resizing and set again afterwards, so each node grows around its
      // center.
      g.setSize(v[i], i == 0 ? 60 : 30, i == 0 ? 90 : 30);
      g.setCenter(v[i], x, y);
    }
    // Edge 3 is removed before edge 2, so index 2 still names the same edge in the array read
    // afresh.
    g.removeEdge(g.getEdgeArray()[3]);
    g.removeEdge(g.getEdgeArray()[2]);
    // u and d right above and below h
    for (int y = -75; y <= 75; y += 150) {
      Node n = g.createNode();
      g.setSize(n, 120, 20);
      // The 120x20 nodes span y -85..-65 and 65..85, just outside h's -45..45.
      g.setCenter(n, 0, y);
    }
    // m straight right of h: its edge is not moved, yet keeps its port too
    Node m = g.createNode();
    g.setSize(m, 30, 30);
    g.setCenter(m, 250, 0);
    g.createEdge(v[0], m);
    new OrthogonalEdgeRouter().doLayout(g);
    Edge[] e = g.getEdgeArray();
    for (Edge edge : e) {
      assertFalse(OrthogonalEdgeRouter.crossesNode(g, g.getPath(edge).toList()));
    }
    for (int i = 0; i < 3; i++) {
      // The index wraps with % 3, so all three pairs of source points must differ.
      assertNotEquals(g.getSourcePointAbs(e[i]), g.getSourcePointAbs(e[(i + 1) % 3]));
    }
  }

  @Test
  void anEdgeNotRoutedAroundRunsOnTopOfNoneThatIs() {
    // 1->5 runs on top of 4->1 and is routed around; 0->1, kept as an L, then ran 75 on top of it into 1's port
    double[] nodes = {30, 40, 90, 90, 30, 30, 225, 0, 20, 40, 315, 225, 30, 20, 0, 180, 30, 50, 180, 270, 20, 20, 180, 180};
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    for (int i = 0; i < nodes.length; i += 4) {
      Node n = g.createNode();
      g.setSize(n, nodes[i], nodes[i + 1]);
      g.setCenter(n, nodes[i + 2], nodes[i + 3]);
    }
    Node[] v = g.getNodeArray();
    // Each pair of values is a source index followed by a target index.
    int[] edges = {0, 1, 2, 3, 1, 5, 2, 0, 4, 1, 4, 5, 5, 4};
    for (int i = 0; i < edges.length; i += 2) {
      g.createEdge(v[edges[i]], v[edges[i + 1]]);
    }
    new OrthogonalEdgeRouter().doLayout(g);
    Edge[] e = g.getEdgeArray();
    for (int i = 0; i < e.length; i++) {
      for (int j = i + 1; j < e.length; j++) {
        List a = g.getPath(e[i]).toList(), b = g.getPath(e[j]).toList();
        for (int k = 1; k < a.size(); k++) {
          for (int l = 1; l < b.size(); l++) {
            YPoint p = (YPoint) a.get(k - 1), q = (YPoint) a.get(k), r = (YPoint) b.get(l - 1), s = (YPoint) b.get(l);
            boolean vertical = p.x == q.x && r.x == s.x && p.x == r.x, horizontal = p.y == q.y && r.y == s.y && p.y == r.y;
            // Two segments clash only if they lie on one line and their ranges overlap by more
            // than a point; touching at an end is allowed.
            assertFalse(vertical && Math.max(p.y, q.y) > Math.min(r.y, s.y) && Math.max(r.y, s.y) > Math.min(p.y, q.y)
                || horizontal && Math.max(p.x, q.x) > Math.min(r.x, s.x) && Math.max(r.x, s.x) > Math.min(p.x, q.x), a + " " + b);
          }
        }
      }
    }
  }

  @Test
  void edgesOfAPortGroupShareTheirPort() {
    // 0->3 and 0->2 are routed around 1 one at a time while the group holds the others, still straight
    for (int grouped = 0; grouped < 2; grouped++) {
      DefaultLayoutGraph g = new DefaultLayoutGraph();
      Node hub = g.createNode();
      g.setSize(hub, 30, 30);
      g.setCenter(hub, 0, 0);
      for (int y = 150; y <= 350; y += 100) {
        Node n = g.createNode();
        g.setSize(n, 30, 30);
        g.setCenter(n, 200, y);
        g.createEdge(hub, n);
      }
      Edge[] e = g.getEdgeArray();
      // In the first round all three edges share group "P"; in the second, edge 0 has no group.
      Edge ungrouped = grouped == 0 ? null : e[0];
      g.addDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY, new DataProviderAdapter() {
        public Object get(Object edge) {
          return edge == ungrouped ? null : "P";
        }
      });
      new OrthogonalEdgeRouter().doLayout(g);
      // The edges to the nodes at y 250 and 350 must share a source point in both rounds.
      assertEquals(g.getSourcePointAbs(e[1]), g.getSourcePointAbs(e[2]));
    }
  }

  @Test
  void edgesRoutedAroundAtTheMinimumDistanceCrossNoNode() {
    // 20 nodes 30x30 in rows of ten 80 apart, moved by up to 20, and random edges: the polyline router,
    // keeping 10 between edges, took 3->5 straight through 4
    java.util.Random random = new java.util.Random(7);
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node[] v = new Node[20];
    for (int i = 0; i < v.length; i++) {
      v[i] = g.createNode();
      g.setSize(v[i], 30, 30);
      // Each node is moved by 0 to 19 on each axis away from its grid cell, which is 80 wide.
      g.setCenter(v[i], i % 10 * 80 + random.nextInt(20), i / 10 * 80 + random.nextInt(20));
    }
    for (int i = 0; i < 2 * v.length; i++) {
      int a = random.nextInt(v.length), b = random.nextInt(v.length);
      // Self loops are skipped, so there are fewer than 40 edges; duplicate edges may occur.
      if (a != b) {
        g.createEdge(v[a], v[b]);
      }
    }
    new OrthogonalEdgeRouter().doLayout(g);
    for (Edge e : g.getEdgeArray()) {
      assertFalse(OrthogonalEdgeRouter.crossesNode(g, g.getPath(e).toList()), e + " " + g.getPath(e).toList());
    }
  }
}
