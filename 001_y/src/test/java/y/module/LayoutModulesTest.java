/*
 * Runs the curve routing module, the edge bundling module and the edge bundling stage on three
 * parallel horizontal edges. The checks are that the edges in scope change, that edges out of
 * scope keep their bends, and that the data providers on the graph end up as they were before the
 * run.
 */
package y.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.EdgeBundling;
import y.layout.router.CurveRoutingStage;
import y.layout.router.EdgeBundlingStage;
import y.util.DataProviders;
import y.view.Graph2D;

class LayoutModulesTest {
  /** Three horizontal edges 40 apart, each with one bend below its middle. */
  static Graph2D graph(boolean bends) {
    // Edges run from x 0 to 300 at y 0, 40 and 80; a bend, when wanted, sits at x 150, 20 below
    // its edge.
    Graph2D g = new Graph2D();
    for (int i = 0; i < 3; i++) {
      Node a = g.createNode(), b = g.createNode();
      g.setCenter(a, 0, 40 * i);
      g.setCenter(b, 300, 40 * i);
      Edge e = g.createEdge(a, b);
      if (bends) {
        g.getLayout(e).addPoint(150, 40 * i + 20);
      }
    }
    return g;
  }

  @Test
  void curveRoutingCurvesTheEdgesInScope() {
    CurveRoutingStageModule module = new CurveRoutingStageModule();
    Graph2D g = graph(true);
    module.start(g);
    for (Edge e : g.getEdgeArray()) {
      // More than two points means the single bend gave way to the points of a curve.
      assertTrue(g.getLayout(e).pointCount() > 2);
    }
    g = graph(true);
    g.setSelected(g.getEdgeArray()[0], true);
    // With the selected-edges scope only edge 0, the one selected, is curved; edge 1 keeps its one
    // bend.
    module.getOptionHandler().set("SCOPE", "SCOPE_SELECTED_EDGES");
    module.start(g);
    assertTrue(g.getLayout(g.getEdgeArray()[0]).pointCount() > 2);
    assertEquals(1, g.getLayout(g.getEdgeArray()[1]).pointCount());
    // No provider under the stage's affected-edges key is left on the graph after the run.
    assertNull(g.getDataProvider(new CurveRoutingStage(null).getAffectedEdgesDpKey()));
  }

  @Test
  void edgeBundlingPullsSimilarEdgesTogetherInScopeAndRestoresProviders() {
    EdgeBundlingStageModule module = new EdgeBundlingStageModule();
    Graph2D g = graph(false);
    module.start(g);
    Edge[] e = g.getEdgeArray();
    // The middle points of edges 0 and 2 start 80 apart; a gap under 40 shows they were pulled
    // toward each other.
    int mid = g.getLayout(e[0]).pointCount() / 2;
    YPoint top = g.getLayout(e[0]).getPoint(mid), bottom = g.getLayout(e[2]).getPoint(mid);
    assertTrue(bottom.y - top.y < 40, "bundled middles " + top + " " + bottom);

    g = graph(false);
    e = g.getEdgeArray();
    DataProvider before = DataProviders.createConstantDataProvider(null);
    // This provider is set before the run and must be the same object afterwards.
    g.addDataProvider(EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY, before);
    g.setSelected(e[0], true);
    g.setSelected(e[1], true);
    module.getOptionHandler().set("SCOPE", "SCOPE_SELECTED_EDGES");
    module.start(g);
    assertTrue(g.getLayout(e[0]).pointCount() > 0);
    // Edge 2 is not selected, so it is left with no bends.
    assertEquals(0, g.getLayout(e[2]).pointCount());
    assertSame(before, g.getDataProvider(EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY));
  }

  @Test
  void theStageBundlesWithinItsDefaultMaximumDuration() {
    Graph2D g = graph(false);
    // The stage is run directly with its default settings, including its default maximum duration.
    new EdgeBundlingStage().doLayout(g);
    Edge[] e = g.getEdgeArray();
    int mid = g.getLayout(e[0]).pointCount() / 2;
    assertTrue(g.getLayout(e[2]).getPoint(mid).y - g.getLayout(e[0]).getPoint(mid).y < 40);
  }
}
