/*
 * Tests a partial layouter and its layer assigner on small layout graphs built with helpers from
 * PartialLayouterTest. New partial nodes must take the layer their edges give and stay clear of
 * placed nodes. Organic edge routing must bend around a node in the way and keep a free edge
 * straight. Rows of placed nodes must stay together, with layers added at the ends, and directed
 * versus undirected edges must decide where a new node lands.
 */
package app.layout.partial;

import static app.layout.partial.PartialLayouterTest.markPartial;
import static app.layout.partial.PartialLayouterTest.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.Node;
import y.geom.LineSegment;
import y.geom.YLineSegmentCursor;
import y.geom.YRectangle;
import y.layout.DefaultLayoutGraph;
import y.layout.grouping.Grouping;
import y.util.DataProviderAdapter;

class PartialLayerAndOrganicTest {

  @Test
  void topToBottomPlacesNewNodesInTheLayerTheirEdgesGive() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = node(g, 0, 0), b = node(g, 0, 200), c = node(g, 0, 400);
    g.createEdge(a, b);
    g.createEdge(b, c);
    // d is created with the same arguments as a, so the layouter has to move it away from there.
    Node d = node(g, 0, 0);
    g.createEdge(a, d);
    markPartial(g, List.of(d));
    PartialLayouter layouter = new PartialLayouter();
    layouter.setLayoutOrientation(PartialLayouter.ORIENTATION_TOP_TO_BOTTOM);
    layouter.doLayout(g);
    // d follows a, so it joins b's layer, between the rows of a and c
    assertEquals(200, g.getCenterY(d), 1e-9);
    // Sharing b's layer, d must be put beside b with a margin of 10 rather than on top of it.
    assertFalse(PartialLayouterTest.tooClose(g.getRectangle(b), g.getRectangle(d), 10));
  }

  @Test
  void organicStrategyRoutesAroundNodesAndStraightWhereFree() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = node(g, 0, 0), b = node(g, 100, 0), c = node(g, 200, 0), d = node(g, 0, 100);
    final Edge ac = g.createEdge(a, c), ad = g.createEdge(a, d);
    // Only ac and ad are routed: the straight line from a to c at y=0 runs through b, while ad
    // runs straight down from a to d with nothing between.
    g.addDataProvider(PartialLayouter.PARTIAL_EDGES_DPKEY, new DataProviderAdapter() {
      public boolean getBool(Object edge) {
        return edge == ac || edge == ad;
      }
    });
    PartialLayouter layouter = new PartialLayouter();
    layouter.setEdgeRoutingStrategy(PartialLayouter.EDGE_ROUTING_STRATEGY_ORGANIC);
    layouter.doLayout(g);
    // A route around b needs bends, so ac gets at least one point; ad, checked below, keeps none.
    assertTrue(g.getLayout(ac).pointCount() > 0);
    for (YLineSegmentCursor sc = g.getPath(ac).lineSegments(); sc.ok(); sc.next()) {
      LineSegment s = sc.lineSegment();
      YRectangle r = g.getRectangle(b);
      // b's bounds are converted to a Rectangle2D so that intersectsLine can test each segment of
      // ac.
      assertFalse(new Rectangle2D.Double(r.x, r.y, r.width, r.height).intersectsLine(s.getFirstEndPoint().x, s.getFirstEndPoint().y,
          s.getSecondEndPoint().x, s.getSecondEndPoint().y));
    }
    assertEquals(0, g.getLayout(ad).pointCount());
  }

  @Test
  void layeringKeepsRowsAndAddsLayersAtTheEnds() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    // a and b overlap in height: one layer; c lies below
    Node a = node(g, 0, 0), b = node(g, 100, 10), c = node(g, 0, 200);
    // The three new nodes all start from the same arguments, so their layers come only from their
    // edges.
    Node above = node(g, 0, 0), below = node(g, 0, 0), loose = node(g, 0, 0);
    g.createEdge(above, a);
    g.createEdge(c, below);
    final Edge undirected = g.createEdge(c, loose);
    markPartial(g, List.of(above, below, loose));
    // Every edge except the one from c to loose counts as directed, so loose is not forced below
    // c.
    g.addDataProvider(PartialLayouter.DIRECTED_EDGES_DPKEY, new DataProviderAdapter() {
      public boolean getBool(Object edge) {
        return edge != undirected;
      }
    });
    LayerAssigner assigner = new LayerAssigner(10);
    assigner.assignLayers2(g, new Grouping(g));
    // Expected layers: above precedes a, so it takes layer 0 and shifts the placed rows to 1 (a
    // and b) and 2 (c). below follows c and opens layer 3. loose, reached only by the undirected
    // edge, is expected in layer 0.
    assertEquals(List.of(1, 1, 2, 0, 3, 0), List.of(assigner.getLayerIndex(a), assigner.getLayerIndex(b),
        assigner.getLayerIndex(c), assigner.getLayerIndex(above), assigner.getLayerIndex(below),
        assigner.getLayerIndex(loose)));

    // without placed nodes the longest paths layer all: one edge of the cycle is read reversed
    DefaultLayoutGraph h = new DefaultLayoutGraph();
    Node x = node(h, 0, 0), y = node(h, 0, 0), z = node(h, 0, 0);
    h.createEdge(x, y);
    h.createEdge(y, z);
    h.createEdge(z, x);
    markPartial(h, List.of(x, y, z));
    LayerAssigner fresh = new LayerAssigner(10);
    fresh.assignLayers2(h, new Grouping(h));
    // Any one edge of the triangle can be the reversed one, so only the set of the three layers is
    // fixed, not which node gets which.
    assertEquals(Set.of(0, 1, 2), Set.of(fresh.getLayerIndex(x), fresh.getLayerIndex(y), fresh.getLayerIndex(z)));
  }
}
