/*
 * Checks partial layout on small DefaultLayoutGraph instances in which every node is a 30 by 30
 * box. A test builds the graph, optionally routes it with EdgeRouter, marks the nodes to place
 * through a PARTIAL_NODES_DPKEY provider registered before doLayout, runs a layouter, and then
 * checks centers, paths and pairwise gaps. The same file also covers the ClearAreaLayouter and
 * FillAreaLayouter pair, the guide line that Layerfinder lays, and hiding borders and gaps of a
 * PartitionGridBorders.
 */
package app.layout.partial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.junit.jupiter.api.Test;

import graph.layout.router.polyline.EdgeRouter;
import y.base.Edge;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.geom.YInsets;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.DefaultLayoutGraph;
import y.layout.grid.PartitionGrid;
import y.layout.grouping.GroupingKeys;
import y.util.DataProviderAdapter;

class PartialLayouterTest {

  /**
   * Every node is centered on (x, y) with half size 15, so a node at x = 100 spans 85 to 115; the
   * figures 115 and 15 in the tests come from this.
   */
  static Node node(DefaultLayoutGraph g, double x, double y) {
    Node n = g.createNode();
    g.setSize(n, 30, 30);
    g.setCenter(n, x, y);
    return n;
  }

  /**
   * Membership is decided by List.contains, so every node missing from the list counts as fixed,
   * including all nodes made earlier.
   */
  static void markPartial(DefaultLayoutGraph g, final List nodes) {
    g.addDataProvider(PartialLayouter.PARTIAL_NODES_DPKEY, new DataProviderAdapter() {
      public boolean getBool(Object node) {
        return nodes.contains(node);
      }
    });
  }

  /** Whether the two boxes, each grown by half the distance, overlap. */
  static boolean tooClose(YRectangle r, YRectangle s, double distance) {
    // True when the horizontal gap and the vertical gap are both smaller than distance. Example: r
    // spanning x 0..30 and s spanning 40..70 with distance 10 gives 40 - 10 < 30, which is false,
    // so a gap of exactly distance passes. With distance 0 only a real overlap counts, and
    // touching boxes pass.
    return r.x - distance < s.x + s.width && s.x - distance < r.x + r.width
        && r.y - distance < s.y + s.height && s.y - distance < r.y + r.height;
  }

  @Test
  void placesNewNodesFreeOfOthersAndKeepsTheOldOnes() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = node(g, 0, 0), b = node(g, 100, 0), c = node(g, 0, 100);
    Edge ab = g.createEdge(a, b);
    g.createEdge(a, c);
    // Routing happens before d and e exist, so the path of ab saved next is the one the partial
    // layout has to leave unchanged.
    new EdgeRouter().doLayout(g);
    List before = g.getPath(ab).toList();
    // d and e start on top of a at (0, 0); only the marking makes the layouter move them.
    Node d = node(g, 0, 0), e = node(g, 0, 0);
    Edge bd = g.createEdge(b, d), cd = g.createEdge(c, d);
    g.createEdge(d, e);
    markPartial(g, List.of(d, e));
    new PartialLayouter().doLayout(g);
    assertEquals(new YPoint(0, 0), g.getCenter(a));
    assertEquals(new YPoint(100, 0), g.getCenter(b));
    assertEquals(before, g.getPath(ab).toList());
    // Every pair of the five nodes must keep a gap of at least 10; the message names the pair by
    // array position.
    Node[] nodes = g.getNodeArray();
    for (int i = 0; i < nodes.length; i++) {
      for (int k = i + 1; k < nodes.length; k++) {
        assertFalse(tooClose(g.getRectangle(nodes[i]), g.getRectangle(nodes[k]), 10), i + " and " + k);
      }
    }
    // d lies between its neighbours b and c; its edges end on the borders of their nodes
    assertTrue(g.getCenterX(d) > 0 && g.getCenterX(d) < 100 && g.getCenterY(d) > 0 && g.getCenterY(d) < 100);
    // e, whose only neighbour is d, goes on the guide line through d's center
    assertEquals(g.getCenterY(d), g.getCenterY(e));
    // Both ports must lie inside their node's box but off its center, so the edges end on the
    // borders rather than at the middle.
    YPoint start = g.getSourcePointAbs(bd), end = g.getTargetPointAbs(cd);
    assertTrue(g.getRectangle(b).contains(start) && !start.equals(g.getCenter(b)));
    assertTrue(g.getRectangle(d).contains(end) && !end.equals(g.getCenter(d)));
  }

  @Test
  void unconnectedNodesGoRightAndDiagonalGraphsGetStraightEdges() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = node(g, 0, 0), b = node(g, 100, 40);
    g.createEdge(a, b);
    Node lone = node(g, 0, 0);
    Node d = node(g, 0, 0);
    Edge ad = g.createEdge(a, d);
    markPartial(g, List.of(lone, d));
    new PartialLayouter().doLayout(g);
    // no placed neighbour: to the right of the placed nodes (d is placed first, next to a)
    assertTrue(g.getRectangle(lone).x >= 115 + 10);
    // The bound 115 + 10 is b's right edge (100 + 15) plus a gap of 10; the y check keeps lone
    // within the band from a's center at 0 to b's center at 40.
    assertTrue(g.getCenterY(lone) >= 0 && g.getCenterY(lone) <= 40);
    // the present edge ab is diagonal, so the polyline stage draws ad as a straight line
    assertEquals(List.of(g.getCenter(a), g.getCenter(d)), g.getPath(ad).toList());
  }

  @Test
  void withoutMarkedNodesNothingMoves() {
    // No partial-nodes provider is registered, so every node counts as fixed and ab keeps its
    // straight two-point path.
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = node(g, 0, 0), b = node(g, 300, 0);
    Edge ab = g.createEdge(a, b);
    new PartialLayouter().doLayout(g);
    assertEquals(new YPoint(300, 0), g.getCenter(b));
    assertEquals(List.of(new YPoint(0, 0), new YPoint(300, 0)), g.getPath(ab).toList());
  }

  @Test
  void clearAreaMovesNodesOutAndRoutesEdgesAroundFillAreaClosesTheGap() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = node(g, 0, 0), b = node(g, 100, 0), c = node(g, 200, 0);
    g.createEdge(a, b);
    Edge bc = g.createEdge(b, c);
    new EdgeRouter().doLayout(g);
    // The area spans x 80..140 and y -20..40 and covers b, whose box is 85..115 by -15..15, so b
    // has to leave it.
    YRectangle area = new YRectangle(80, -20, 60, 60);
    ClearAreaLayouter clear = new ClearAreaLayouter();
    clear.setArea(area);
    clear.doLayout(g);
    // The area grown by 10 on every side; the check with distance 0 then demands a gap of 10
    // between each node and the area.
    YRectangle grown = new YRectangle(70, -30, 80, 80);
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      assertFalse(tooClose(g.getRectangle(nc.node()), grown, 0), "node out of the area");
    }
    assertEquals(-45, g.getCenterX(a));
    assertEquals(200, g.getCenterX(c));
    List p = g.getPath(bc).toList();
    // Each segment of bc is tested by its bounding box, so a segment that only runs along the
    // area's border still passes.
    for (int i = 1; i < p.size(); i++) {
      YPoint s = (YPoint) p.get(i - 1), t = (YPoint) p.get(i);
      assertFalse(tooClose(new YRectangle(Math.min(s.x, t.x), Math.min(s.y, t.y), Math.abs(s.x - t.x), Math.abs(s.y - t.y)), area, 0),
          "bc avoids the area " + p);
    }

    FillAreaLayouter fill = new FillAreaLayouter();
    fill.setArea(area);
    fill.doLayout(g);
    // c moves left by the area's width; b keeps 10 to it
    assertEquals(140, g.getCenterX(c));
    assertEquals(-45, g.getCenterX(a));
    // With the gap closed, bc runs straight from b's center to c's center.
    assertEquals(List.of(g.getCenter(b), g.getCenter(c)), g.getPath(bc).toList());
  }

  /** The y of the single guide line the layer finder lays for the moved nodes. */
  static double guideY(DefaultLayoutGraph g, PartialSubgraph psg) {
    // Every node of the subgraph is put in the moved set; the first entry of the sorted set gives
    // the line's y.
    Set moved = new HashSet(psg.getNodes());
    SortedSet lines = new Layerfinder().findLayers(g, psg, moved, new YPoint(0, 0), false);
    return ((GuideSegments.GuideSegment) lines.first()).getStart().getY();
  }

  @Test
  void partialGroupRestrictedOnBothSidesGoesBetweenItsNeighbours() {
    // a sits at y 100 and b at y 500, with edges a to group and group to b.
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = node(g, 0, 100), group = node(g, 0, 0), b = node(g, 0, 500);
    g.createEdge(a, group);
    g.createEdge(group, b);
    // Every edge is reported as directed, so group is bounded by a above and by b below.
    g.addDataProvider(PartialLayouter.DIRECTED_EDGES_DPKEY, new DataProviderAdapter() {
      public boolean getBool(Object edge) {
        return true;
      }
    });
    g.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY, new DataProviderAdapter() {
      public Object get(Object node) {
        return new YInsets(0, 0, 0, 0);
      }
    });
    // 300 lies halfway between a at 100 and b at 500.
    assertEquals(300, guideY(g, new PartialSubgraph(new NodeList(group), true, false, g)));
  }

  @Test
  void movedTargetOfADirectedEdgeGoesBelowItsFixedSource() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node fixed = node(g, 0, 0), moved = node(g, 200, 300);
    PartialSubgraph psg = new PartialSubgraph(new NodeList(moved), false, false, g);
    // The edge from fixed to moved is an outer edge of the subgraph. The expected 60 is 15 (the
    // bottom of fixed) + 30 (spacing) + 15 (half the moved node's height).
    psg.addOuterEdge(g.createEdge(fixed, moved));
    // the top of the moved node keeps the spacing of 30 below the source's bottom at 15
    assertEquals(60, guideY(g, psg));
  }

  @Test
  void gridBordersAndGapsHideSeparately() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    g.addDataProvider(PartitionGrid.PARTITION_GRID_DPKEY, new DataProviderAdapter() {
      final PartitionGrid grid = new PartitionGrid(1, 1);
      public Object get(Object graph) {
        return grid;
      }
    });
    // createBorders adds the border and gap nodes to g as ordinary nodes.
    PartitionGridBorders borders = new PartitionGridBorders(g);
    borders.createBorders();
    // a 1x1 grid has two row and two column borders and one gap of each kind
    borders.hideBorders();
    // Hiding the four borders leaves the two gap nodes.
    assertEquals(2, g.nodeCount());
    borders.unhideAll();
    borders.hideGaps();
    // unhideAll restores all of them first, so hiding the two gaps leaves the four borders.
    assertEquals(4, g.nodeCount());
  }
}
