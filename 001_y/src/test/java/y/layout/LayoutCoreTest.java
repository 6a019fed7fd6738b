/*
 * Covers the basic layout model and the geometry helpers. Ports are kept relative to node centres,
 * the bounding box includes bends, and LayoutTool moves, reverses and resets paths.
 * CanonicMultiStageLayouter runs its enabled stages around the core; Recorder stages log on entry
 * and exit, which gives the order. The geometry tests cover BorderLine distances, segment
 * intersection, oriented rectangles and pairwise intersection detection.
 */
package y.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.Node;
import y.geom.BorderLine;
import y.geom.IntersectionAlgorithm;
import y.geom.LineSegment;
import y.geom.OrientedRectangle;
import y.geom.YPoint;

class LayoutCoreTest {

  @Test
  void pathsPortsAndBoundingBoxFollowTheNodes() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = g.createNode(), b = g.createNode(), c = g.createNode();
    g.setCenter(a, 0, 0);
    g.setCenter(b, 100, 0);
    g.setCenter(c, 500, 500);
    Edge e = g.createEdge(a, b);
    // The first and last points become the ports, at the right side of a and the left side of b.
    g.setPath(e, Arrays.asList(new YPoint(15, 0), new YPoint(50, 40), new YPoint(85, 0)));
    assertEquals(new YPoint(15, 0), g.getSourcePointRel(e)); // ports are kept relative to the centres
    assertEquals(new YPoint(-15, 0), g.getTargetPointRel(e));
    g.removeNode(c);
    // With 30 by 30 nodes and the bend at (50, 40), the box runs from x -15 to 115 and y -15 to
    // 40, which gives 130 by 55. It is only that small once c is gone.
    assertEquals(new Rectangle(-15, -15, 130, 55), g.getBoundingBox());

    LayoutTool.moveSubgraph(g, g.nodes(), 10, 20); // bends between moved nodes move along
    // All three points shift by (10, 20) because both end nodes moved.
    assertEquals(Arrays.asList(new YPoint(25, 20), new YPoint(60, 60), new YPoint(95, 20)), g.getPathList(e));
    // Reversal swaps the ports, so the source side is now b's left port at (-15, 0).
    LayoutTool.reverseEdgeLayout(g.getEdgeLayout(e));
    assertEquals(new YPoint(-15, 0), g.getSourcePointRel(e));
    assertEquals(new YPoint(60, 60), g.getPointList(e).first());
    // Reset drops the bends and moves the ports to the centres, leaving a path of just two points.
    LayoutTool.resetPaths(g);
    assertEquals(2, g.getPath(e).length());
    assertEquals(g.getCenter(a), g.getSourcePointAbs(e));
  }

  @Test
  void multiStageLayouterRunsEnabledStagesOutermostFirst() {
    final List calls = new ArrayList();
    CanonicMultiStageLayouter layouter = new CanonicMultiStageLayouter() {
      protected boolean canLayoutCore(LayoutGraph graph) {
        // An empty graph makes the core refuse, and so canLayout refuses before any node exists.
        return graph.nodeCount() > 0;
      }

      protected void doLayoutCore(LayoutGraph graph) {
        calls.add("core");
      }
    };
    layouter.setOrientationLayouter(new Recorder("orientation", calls));
    layouter.setSelfLoopLayouter(new Recorder("selfLoops", calls));
    layouter.setComponentLayouter(new Recorder("components", calls));
    // The component stage is set but disabled, so it never shows up in calls.
    layouter.setComponentLayouterEnabled(false);
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    assertFalse(layouter.canLayout(g)); // the stages ask the core
    g.createNode();
    layouter.doLayout(g);
    // Orientation wraps self loops, which wrap the core, and each stage logs its exit in reverse
    // order.
    assertEquals(Arrays.asList("orientation>", "selfLoops>", "core", "<selfLoops", "<orientation"), calls);
    calls.clear();
    // After this only the core runs, so orientation and self loops are skipped too.
    layouter.enableOnlyCore();
    layouter.doLayout(g);
    assertEquals(Arrays.asList("core"), calls);
  }

  /**
   * Logs name> before handing the graph to its core and <name afterwards; canLayout simply defers
   * to the core.
   */
  private static class Recorder extends AbstractLayoutStage {
    private final String name;
    private final List calls;

    Recorder(String name, List calls) {
      this.name = name;
      this.calls = calls;
    }

    public boolean canLayout(LayoutGraph graph) {
      return canLayoutCore(graph);
    }

    public void doLayout(LayoutGraph graph) {
      calls.add(name + ">");
      doLayoutCore(graph);
      calls.add("<" + name);
    }
  }

  @Test
  void geometryRulesOfBordersSegmentsAndRectangles() {
    BorderLine low = new BorderLine(0, 10, 5);
    low.setMaxValue(4, 6, 8); // a bump in the middle
    BorderLine high = new BorderLine(-5, 20, 12);
    // low is 5 except for 8 on the range 4 to 6, and high is 12, so the narrowest gap is 12 - 8 =
    // 4.
    assertEquals(4, low.getDistanceTo(high), 1e-9); // narrowest gap at the bump
    low.grow(2, 2, true);
    assertEquals(8, low.getMaxValue(), 1e-9);
    high.mergeWithMin(low);
    assertEquals(0, low.getDistanceTo(high), 1e-9);
    // The ranges 0 to 1 and 2 to 3 do not overlap, so the distance is Double.MAX_VALUE.
    assertEquals(Double.MAX_VALUE, new BorderLine(0, 1, 0).getDistanceTo(new BorderLine(2, 3, 0)));

    // The diagonals of the square from 0 to 10 cross at (5, 5). The second pair never meet, which
    // gives null.
    assertEquals(new YPoint(5, 5), LineSegment.getIntersection(
        new LineSegment(new YPoint(0, 0), new YPoint(10, 10)), new LineSegment(new YPoint(0, 10), new YPoint(10, 0))));
    assertNull(LineSegment.getIntersection(
        new LineSegment(new YPoint(0, 0), new YPoint(1, 1)), new LineSegment(new YPoint(5, 0), new YPoint(6, 0))));

    OrientedRectangle upright = new OrientedRectangle(0, 10, 10, 10); // anchor is the lower left corner
    // The anchor (0, 10) with height 10 upward spans y 0 to 10, so the centre is (5, 5).
    assertEquals(new YPoint(5, 5), upright.getCenter());
    OrientedRectangle turned = new OrientedRectangle(0, 0, 10, 2, 1, 0); // up points right
    assertEquals(0, turned.getBoundingBox().x, 1e-9);
    assertEquals(10, turned.getBoundingBox().height, 1e-9);
    // Up pointing right makes the 10 width run along y and the 2 height along x, so the box spans
    // x 0 to 2 and y 0 to 10. The line y = 5 cuts it, and the line x = 3 misses it.
    assertTrue(OrientedRectangle.intersects(turned, new LineSegment(new YPoint(-5, 5), new YPoint(5, 5)), 0));
    assertFalse(OrientedRectangle.intersects(turned, new LineSegment(new YPoint(3, 0), new YPoint(3, 10)), 0));

    final List pairs = new ArrayList();
    // upright and turned overlap on x 0 to 2, and the third rectangle lies far away, so exactly
    // one pair reaches the handler.
    IntersectionAlgorithm.intersect(Arrays.asList(upright, turned, new OrientedRectangle(50, 60, 1, 1)),
        new IntersectionAlgorithm.IntersectionHandler() {
          public void checkIntersection(Object o1, Object o2) {
            pairs.add(o1);
          }
        });
    assertEquals(1, pairs.size());
  }
}
