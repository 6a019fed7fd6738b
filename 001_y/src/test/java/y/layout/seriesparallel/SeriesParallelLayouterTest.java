/*
 * Exercises SeriesParallelLayouter on small graphs described by strings of two-digit edges. The
 * tests cover where series and parallel parts are placed and which graphs count as
 * series-parallel. They also check that other graphs are refused, or are laid out with the
 * leftover edge routed afterwards once general graph handling is on, and that a group node is
 * fitted around its members. The graph helper replaces the shared fields g and n on each call, so
 * every assertion and assertOrthogonal read the graph built last.
 */
package y.layout.seriesparallel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import y.base.EdgeCursor;
import y.base.Node;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.layout.DefaultLayoutGraph;
import y.layout.grouping.GroupingKeys;
import y.util.DataProviderAdapter;

class SeriesParallelLayouterTest {

  /**
   * g and n are overwritten by graph(); a test that calls doLayout(g) after a lambda built its
   * graph relies on this.
   */
  DefaultLayoutGraph g = new DefaultLayoutGraph();
  Node[] n;

  /** Nodes 0..count-1 of 40x30, edges such as "01 12". */
  DefaultLayoutGraph graph(int count, String edges) {
    g = new DefaultLayoutGraph();
    n = new Node[count];
    for (int i = 0; i < count; i++) {
      g.setSize(n[i] = g.createNode(), 40, 30);
    }
    // Each token's two characters are node indices taken as digits, so "13" makes an edge from
    // n[1] to n[3], and only nodes 0 to 9 can be named.
    for (String e : edges.split(" ")) g.createEdge(n[e.charAt(0) - '0'], n[e.charAt(1) - '0']);
    return g;
  }

  void assertOrthogonal() {
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      YPoint[] path = g.getPath(ec.edge()).toArray();
      for (int i = 1; i < path.length; i++) {
        YPoint p = path[i - 1], q = path[i];
        // A segment counts as orthogonal when x or y agree within 1e-6, so rounding in computed
        // bends does not fail the check.
        assertTrue(Math.abs(p.x - q.x) < 1e-6 || Math.abs(p.y - q.y) < 1e-6, ec.edge() + " " + g.getPath(ec.edge()));
      }
    }
  }

  @Test
  void partsInSeriesGoBelowPartsInParallelSideBySide() {
    // 0 forks to 1 and 2 and directly to 3; 1, 2 join at 3; then 4
    new SeriesParallelLayouter().doLayout(graph(5, "01 02 13 23 03 34"));
    // 1 and 2 are in parallel, so they share a row, and 2's center is at least one node width of
    // 40 right of 1's.
    assertEquals(g.getCenterY(n[1]), g.getCenterY(n[2]));
    assertTrue(g.getCenterX(n[1]) + 40 <= g.getCenterX(n[2]));
    // Parts in series run downwards: 0 above the parallel pair, which is above 3, which is above
    // 4.
    assertTrue(g.getCenterY(n[0]) < g.getCenterY(n[1]) && g.getCenterY(n[2]) < g.getCenterY(n[3]) && g.getCenterY(n[3]) < g.getCenterY(n[4]));
    assertEquals(g.getCenterX(n[0]), g.getCenterX(n[3]));
    assertOrthogonal();
    // the direct edge 0-3 runs in its own channel right of node 2
    YPoint[] direct = g.getPath(n[0].getEdgeTo(n[3])).toArray();
    // The third point of the 0-3 path lies beyond node 2's right border at its x plus width 40.
    assertTrue(direct[2].x > g.getX(n[2]) + 40);
  }

  @Test
  void onlyGraphsWithOneSourceOneSinkAndNestedPartsAreSeriesParallel() {
    SeriesParallelLayouter layouter = new SeriesParallelLayouter();
    assertTrue(layouter.isSeriesParallel(graph(4, "01 02 13 23")));
    // Two parallel edges between one source and one sink still count as series-parallel.
    assertTrue(layouter.isSeriesParallel(graph(2, "01 01")));
    assertFalse(layouter.isSeriesParallel(graph(4, "01 02 13 23 12")), "an edge across a parallel");
    assertFalse(layouter.isSeriesParallel(graph(3, "02 12")), "two sources");
    assertFalse(layouter.isSeriesParallel(graph(4, "01 12 21 23")), "a cycle");
    assertFalse(layouter.isSeriesParallel(graph(1, "00")), "a self loop only");
  }

  @Test
  void otherGraphsAreRefusedUnlessGeneralGraphHandlingIsOn() {
    SeriesParallelLayouter layouter = new SeriesParallelLayouter();
    // The edge 12 across the parallel pair makes the graph not series-parallel, so layout is
    // refused by default.
    assertThrows(IllegalArgumentException.class, () -> layouter.doLayout(graph(4, "01 02 13 23 12")));
    layouter.setGeneralGraphHandling(true);
    // g here is the graph the lambda built, kept in the field by graph().
    layouter.doLayout(g);
    // The layout leaves the graph with its four nodes and five edges, no more and no less.
    assertEquals(4, g.nodeCount());
    assertEquals(5, g.edgeCount());
    assertTrue(g.getCenterY(n[0]) < g.getCenterY(n[1]) && g.getCenterY(n[2]) < g.getCenterY(n[3]));
    // the edge left out of the series-parallel part is routed afterwards, from node 1 to node 2
    YPointPath extra = g.getPath(n[1].getEdgeTo(n[2]));
    assertTrue(g.getRectangle(n[1]).contains(extra.getFirst()) && g.getRectangle(n[2]).contains(extra.getLast()), "" + extra);
  }

  @Test
  void aGraphWithTwoSinksAndNoEdgeLeftOverIsLaidOutInFull() {
    // 2 and 3 are sinks; joined by the helper sink every edge is in the series-parallel part,
    // and the router afterwards is handed no edge
    SeriesParallelLayouter layouter = new SeriesParallelLayouter();
    layouter.setGeneralGraphHandling(true);
    layouter.doLayout(graph(4, "03 12 01 02"));
    // No helper edge is left behind after the layout: the count is still four.
    assertEquals(4, g.edgeCount());
    assertTrue(g.getCenterY(n[0]) < g.getCenterY(n[1]) && g.getCenterY(n[1]) < g.getCenterY(n[2]));
    assertOrthogonal();
  }

  @Test
  void aGroupIsFittedAroundItsMembersAndItsEdgesRestored() {
    graph(5, "01 02 13 23");
    final Node group = n[4];
    // Each node is its own id, n[1] and n[2] name the group as parent, and only the group node
    // reports true as a group.
    g.addDataProvider(GroupingKeys.NODE_ID_DPKEY, new DataProviderAdapter() {
      public Object get(Object node) {
        return node;
      }
    });
    g.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, new DataProviderAdapter() {
      public Object get(Object node) {
        return node == n[1] || node == n[2] ? group : null;
      }
    });
    g.addDataProvider(GroupingKeys.GROUP_DPKEY, new DataProviderAdapter() {
      public boolean getBool(Object node) {
        return node == group;
      }
    });
    new SeriesParallelLayouter().doLayout(g);
    assertEquals(5, g.nodeCount());
    // All four edges are there again after the grouped layout.
    assertEquals(4, g.edgeCount());
    YRectangle box = g.getRectangle(group);
    for (int i = 0; i < 4; i++) {
      YRectangle r = g.getRectangle(n[i]);
      // A member is inside only if both its top-left and its bottom-right corners lie in the
      // group's box.
      boolean inside = box.contains(r.x, r.y) && box.contains(r.x + r.width, r.y + r.height);
      // Exactly nodes 1 and 2 lie in the group's box, and nodes 0 and 3 lie outside it.
      assertEquals(i == 1 || i == 2, inside, "" + i);
    }
    assertOrthogonal();
  }
}
