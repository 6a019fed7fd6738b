package layout.hierarchic.incremental;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import y.base.Edge;
import y.base.Node;
import y.geom.LineSegment;
import y.geom.YLineSegmentCursor;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;

/** A long edge passes the layers it spans beside their nodes. */
class LongEdgeClearanceTest {
  /** Nodes of the given sizes, edges such as {0, 1}, laid out. */
  static LayoutGraph layout(double[][] sizes, int[][] edges) {
    // Edges name nodes by their row in sizes, which is the creation order getNodeArray returns, so
    // v[0] is r and v[6] is f.
    LayoutGraph g = new DefaultLayoutGraph();
    for (double[] size : sizes) g.setSize(g.createNode(), size[0], size[1]);
    Node[] v = g.getNodeArray();
    for (int[] e : edges) g.createEdge(v[e[0]], v[e[1]]);
    new HierarchicLayouter().doLayout(g);
    return g;
  }

  @Test
  void longEdgesPassTheirLayersUprightBesideTheNodes() {
    // r a b c d e f: r-a r-b r-c a-d b-d c-e a-e d-f e-f r-f b-f
    LayoutGraph g = layout(new double[][]{{60, 30}, {30, 20}, {80, 40}, {30, 60}, {30, 20}, {50, 30}, {30, 20}},
        new int[][]{{0, 1}, {0, 2}, {0, 3}, {1, 4}, {2, 4}, {3, 5}, {1, 5}, {4, 6}, {5, 6}, {0, 6}, {2, 6}});
    Node[] v = g.getNodeArray();
    Edge rf = v[0].getEdge(v[6]);
    // r->f spans layers 1 and 2 (tallest c 60, then e 30): upright through each, top to bottom
    y.base.YList bends = g.getPointList(rf);
    // Two spanned layers, each entered and left once, give four bends.
    assertEquals(4, bends.size());
    y.geom.YPoint in1 = (y.geom.YPoint) bends.get(0), out1 = (y.geom.YPoint) bends.get(1);
    assertEquals(in1.x, out1.x);
    // The path enters layer 1 at the top of c, its tallest node, and leaves at c's bottom: c at y
    // gives y + 60.
    assertEquals(g.getY(v[3]), in1.y, 1e-9);
    assertEquals(g.getY(v[3]) + 60, out1.y, 1e-9);
    assertNoEdgeCrossesANode(g);
  }

  @Test
  void anEdgeReachesANodeLowerThanItsLayerBesideTheLayersOtherNodes() {
    // chain a-b-c-d-e with a-d, a-e, b-e and e-a back; w 200x30 beside b, t 30x100 beside c: b->c
    // comes down past t into the top of c
    assertNoEdgeCrossesANode(layout(new double[][]{{30, 20}, {30, 20}, {30, 20}, {30, 20}, {30, 20}, {200, 30}, {30, 100}},
        new int[][]{{0, 1}, {1, 2}, {2, 3}, {3, 4}, {0, 3}, {0, 4}, {1, 4}, {0, 5}, {1, 6}, {4, 0}}));
  }

  static void assertNoEdgeCrossesANode(LayoutGraph g) {
    for (Edge e : g.getEdgeArray()) {
      for (Node n : g.getNodeArray()) {
        y.geom.YRectangle r = g.getRectangle(n);
        // Shrunk by 0.01 on each side, so a segment that only touches a border does not count. A
        // 30x20 node at (0, 0) is tested as (0.01, 0.01, 29.98, 19.98).
        java.awt.geom.Rectangle2D inside = new java.awt.geom.Rectangle2D.Double(r.x + 0.01, r.y + 0.01, r.width - 0.02, r.height - 0.02);
        // The loop condition skips an edge's own end nodes, which its ends always meet.
        for (YLineSegmentCursor sc = g.getPath(e).lineSegments(); sc.ok() && n != e.source() && n != e.target(); sc.next()) {
          LineSegment s = sc.lineSegment();
          assertFalse(inside.intersectsLine(s.getFirstEndPoint().x, s.getFirstEndPoint().y, s.getSecondEndPoint().x, s.getSecondEndPoint().y),
              e + " crosses " + r);
        }
      }
    }
  }
}
