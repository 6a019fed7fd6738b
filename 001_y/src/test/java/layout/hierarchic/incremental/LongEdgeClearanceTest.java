package layout.hierarchic.incremental;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import y.base.Edge;
import y.base.Node;
import y.geom.LineSegment;
import y.geom.YLineSegmentCursor;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;

/** Issue 46: a long edge passes the layers it spans beside their nodes. */
class LongEdgeClearanceTest {
  @Test
  void longEdgesPassTheirLayersUprightBesideTheNodes() {
    LayoutGraph g = new DefaultLayoutGraph();
    double[][] sizes = {{60, 30}, {30, 20}, {80, 40}, {30, 60}, {30, 20}, {50, 30}, {30, 20}};
    Node[] v = new Node[sizes.length];
    for (int i = 0; i < v.length; i++) {
      v[i] = g.createNode();
      g.setSize(v[i], sizes[i][0], sizes[i][1]);
    }
    // r a b c d e f: r-a r-b r-c a-d b-d c-e a-e d-f e-f r-f b-f
    int[][] edges = {{0, 1}, {0, 2}, {0, 3}, {1, 4}, {2, 4}, {3, 5}, {1, 5}, {4, 6}, {5, 6}, {0, 6}, {2, 6}};
    Edge[] es = new Edge[edges.length];
    for (int i = 0; i < es.length; i++) es[i] = g.createEdge(v[edges[i][0]], v[edges[i][1]]);
    new HierarchicLayouter().doLayout(g);
    Edge rf = es[9];
    // r->f spans layers 1 and 2 (tallest c 60, then e 30): upright through each, top to bottom
    y.base.YList bends = g.getPointList(rf);
    assertEquals(4, bends.size());
    y.geom.YPoint in1 = (y.geom.YPoint) bends.get(0), out1 = (y.geom.YPoint) bends.get(1);
    assertEquals(in1.x, out1.x);
    assertEquals(g.getY(v[3]), in1.y, 1e-9);
    assertEquals(g.getY(v[3]) + 60, out1.y, 1e-9);
    for (Edge e : g.getEdgeArray()) {
      for (Node n : v) {
        y.geom.YRectangle r = g.getRectangle(n);
        java.awt.geom.Rectangle2D inside = new java.awt.geom.Rectangle2D.Double(r.x + 0.01, r.y + 0.01, r.width - 0.02, r.height - 0.02);
        for (YLineSegmentCursor sc = g.getPath(e).lineSegments(); sc.ok() && n != e.source() && n != e.target(); sc.next()) {
          LineSegment s = sc.lineSegment();
          assertFalse(inside.intersectsLine(s.getFirstEndPoint().x, s.getFirstEndPoint().y, s.getSecondEndPoint().x, s.getSecondEndPoint().y),
              e + " crosses " + r);
        }
      }
    }
  }
}
