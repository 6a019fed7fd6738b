/*
 * Runs single layout stages on small hand-built DefaultLayoutGraph instances and checks the
 * geometry they leave behind: an orientation wrapper around a tree layout, a seeded random layout,
 * barycenter placement, port calculation through intersection callbacks, and curve routing limited
 * to selected edges. Each test builds its graph and registers any per-node or per-edge input as a
 * data provider under the stage's key before calling doLayout. It then reads positions, sizes and
 * paths back from the same graph. Several tests also check that an invalid setter argument throws
 * IllegalArgumentException.
 */
package y.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeMap;
import y.geom.YPoint;
import y.layout.random.RandomLayouter;
import y.layout.router.CurveRoutingStage;
import y.layout.tree.TreeLayouter;

class LayoutStagesTest {

  /**
   * Builds a graph of the given number of unconnected 20x10 nodes; callers place and connect them
   * themselves.
   */
  private static DefaultLayoutGraph graph(int nodes) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    for (int i = 0; i < nodes; i++) g.setSize(g.createNode(), 20, 10);
    return g;
  }

  @Test
  void leftToRightOrientationTurnsTheLayoutAndKeepsNodeSizes() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = g.createNode(), b = g.createNode();
    g.setSize(a, 80, 30);
    g.setSize(b, 50, 30);
    g.createEdge(a, b);
    OrientationLayouter layouter = new OrientationLayouter(OrientationLayouter.LEFT_TO_RIGHT);
    layouter.setCoreLayouter(new TreeLayouter());
    layouter.doLayout(g);
    assertEquals(80, g.getWidth(a));
    assertEquals(30, g.getHeight(a));
    assertEquals(50, g.getWidth(b));
    assertEquals(g.getCenterY(a), g.getCenterY(b));
    // a is 80 wide, so its right border is at getX(a) + 80; b must start beyond it, on the same
    // centre line as a.
    assertTrue(g.getX(b) > g.getX(a) + 80, g.getX(a) + " " + g.getX(b));
  }

  @Test
  void randomLayoutKeepsCentresInsideAndRepeatsWithTheSeed() {
    DefaultLayoutGraph g = graph(5);
    g.setSize(g.firstNode(), 60, 40);
    Edge e = g.createEdge(g.firstNode(), g.getNodeArray()[4]);
    // Three points give the edge bends that the layout is expected to remove.
    g.setPath(e, Arrays.asList(new YPoint(0, 0), new YPoint(7, 7), new YPoint(9, 9)));
    RandomLayouter layouter = new RandomLayouter();
    layouter.setSeed(1);
    layouter.setLayoutBounds(new Rectangle(0, 0, 500, 500));
    layouter.doLayout(g);
    // Holds x and y of each of the five centres in node-array order, so the second run can be
    // compared pairwise.
    double[] first = new double[10];
    int i = 0;
    for (Node v : g.getNodeArray()) {
      YPoint c = g.getCenter(v);
      // The first node is the largest, at 60x40, so its half-size is used for every node: within
      // the 500x500 bounds a centre must lie in 30..470 horizontally and 20..480 vertically.
      assertTrue(c.x >= 30 && c.x <= 470 && c.y >= 20 && c.y <= 480, c.toString());
      first[i++] = c.x;
      first[i++] = c.y;
    }
    assertEquals(0, g.getLayout(e).pointCount()); // bends cleared
    // With the same seed, a second run must reproduce every centre exactly, with no tolerance.
    layouter.doLayout(g);
    i = 0;
    for (Node v : g.getNodeArray()) {
      assertEquals(first[i++], g.getCenterX(v));
      assertEquals(first[i++], g.getCenterY(v));
    }
    assertThrows(IllegalArgumentException.class, () -> layouter.setLayoutBounds(null));
  }

  @Test
  void barycenterStagePutsAffectedNodesAtTheirNeighboursMean() {
    DefaultLayoutGraph g = graph(4);
    Node[] v = g.getNodeArray();
    g.setCenter(v[0], 0, 0);
    g.setCenter(v[1], 100, 0);
    g.setCenter(v[2], 50, 90);
    g.setCenter(v[3], 900, 900);
    // Node 3 ends up at the mean of its neighbours whichever way the edges point, here (0,0),
    // (100,0) and (50,90), which gives (50,30); it is the only node flagged as affected.
    g.createEdge(v[3], v[0]);
    g.createEdge(v[3], v[1]);
    g.createEdge(v[2], v[3]);
    NodeMap affected = g.createNodeMap();
    affected.setBool(v[3], true);
    g.addDataProvider(PlaceNodesAtBarycenterStage.AFFECTED_NODES_DPKEY, affected);
    new PlaceNodesAtBarycenterStage().doLayout(g);
    assertEquals(new YPoint(50, 30), g.getCenter(v[3]));
  }

  @Test
  void portCalculatorMovesPortsToWhereTheEdgeLeavesTheBox() {
    DefaultLayoutGraph g = graph(2);
    Node a = g.getNodeArray()[0], b = g.getNodeArray()[1];
    g.setSize(a, 40, 20);
    g.setCenter(a, 0, 0);
    g.setCenter(b, 100, 0);
    Edge e = g.createEdge(a, b);
    // Box-shaped intersection: t is the smaller of half-width/|dx| and half-height/|dy|, with a
    // zero component left out, so stepping from (x, y) against the direction by t stops on the
    // first box side the line reaches.
    IntersectionCalculator box = (nl, x, y, dx, dy) -> {
      double t = Math.min(dx != 0 ? nl.getWidth() / 2 / Math.abs(dx) : Double.MAX_VALUE,
          dy != 0 ? nl.getHeight() / 2 / Math.abs(dy) : Double.MAX_VALUE);
      return new YPoint(x - dx * t, y - dy * t);
    };
    EdgeMap calculators = g.createEdgeMap();
    calculators.set(e, box);
    // The same map serves both keys, so both ends of the edge use the box rule.
    g.addDataProvider(IntersectionCalculator.SOURCE_INTERSECTION_CALCULATOR_DPKEY, calculators);
    g.addDataProvider(IntersectionCalculator.TARGET_INTERSECTION_CALCULATOR_DPKEY, calculators);
    new PortCalculator().doLayout(g);
    // Ports are relative to the node centres: a is 40 wide, so the source port is at half its
    // width, 20; b keeps the default 20x10, so the target port is at -10.
    assertEquals(new YPoint(20, 0), g.getSourcePointRel(e));
    assertEquals(new YPoint(-10, 0), g.getTargetPointRel(e));
  }

  @Test
  void curveRoutingTurnsBendsOfScopedEdgesIntoCurves() {
    DefaultLayoutGraph g = graph(3);
    Node[] v = g.getNodeArray();
    g.setCenter(v[1], 200, 0);
    g.setCenter(v[2], 200, 200);
    Edge curved = g.createEdge(v[0], v[2]);
    Edge kept = g.createEdge(v[1], v[2]);
    g.setPath(curved, Arrays.asList(new YPoint(0, 0), new YPoint(0, 200), new YPoint(200, 200)));
    g.setPath(kept, Arrays.asList(new YPoint(200, 0), new YPoint(300, 100), new YPoint(200, 200)));
    EdgeMap selected = g.createEdgeMap();
    selected.setBool(curved, true);
    // Only curved is selected; with the selected-edges scope, kept must keep its route.
    g.addDataProvider(Layouter.SELECTED_EDGES, selected);
    CurveRoutingStage stage = new CurveRoutingStage(null);
    stage.setScope(CurveRoutingStage.ROUTE_SELECTED_EDGES);
    stage.doLayout(g);
    List path = g.getPathList(curved);
    // More than five points shows that the single bend was replaced by a run of curve points.
    assertTrue(path.size() > 5, path.toString());
    for (Object o : path) { // the curve stays in the hull of the old route, off the corner
      YPoint p = (YPoint) o;
      assertTrue(p.x >= 0 && p.x <= 200 && p.y >= 0 && p.y <= 200 && !p.equals(new YPoint(0, 200)), p.toString());
    }
    // kept still has its two end points and its one bend.
    assertEquals(3, g.getPathList(kept).size());
    assertThrows(IllegalArgumentException.class, () -> stage.setScope((byte) 1));
  }
}
