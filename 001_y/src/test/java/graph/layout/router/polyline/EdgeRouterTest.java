/*
 * Tests a polyline EdgeRouter on small layout graphs of mostly 30x30 nodes. Routes must be
 * axis-parallel and avoid nodes, and parallel edges must keep the minimal edge-to-edge distance.
 * Port constraints, penalties, routing style, the monotonic restriction and selected-edge routing
 * must shape the path as configured. The graph partition, its obstacle and grid extensions and the
 * reentrance penalty are also driven directly. Helpers build graphs from center pairs, fetch nodes
 * by index, copy an edge's path points and test segments against rectangles, and one test repeats
 * its checks with OrthogonalEdgeRouter.
 */
package graph.layout.router.polyline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.geom.OrientedRectangle;
import y.layout.DefaultLayoutGraph;
import y.geom.YDimension;
import y.layout.Direction;
import y.layout.EdgeLabelLayout;
import y.layout.EdgeLabelLayoutImpl;
import y.layout.EdgeLabelModel;
import y.layout.EdgeLayout;
import y.layout.Layouter;
import y.layout.NodeLayout;
import y.layout.NodeLabelLayout;
import y.layout.NodeLabelLayoutImpl;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.layout.grid.ColumnDescriptor;
import y.layout.grid.PartitionGrid;
import y.layout.grid.RowDescriptor;
import y.layout.grouping.Grouping;
import y.layout.router.OrthogonalEdgeRouter;
import y.util.DataProviderAdapter;

class EdgeRouterTest {

  /**
   * Each consecutive x,y pair becomes one 30x30 node centered there, so node i has its center at
   * (xy[2i], xy[2i+1]).
   */
  static DefaultLayoutGraph graph(double... xy) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    for (int i = 0; i < xy.length; i += 2) {
      Node n = g.createNode();
      g.setSize(n, 30, 30);
      g.setCenter(n, xy[i], xy[i + 1]);
    }
    return g;
  }

  /**
   * Returns the i-th entry of the graph's node array; the tests rely on it matching the order in
   * which graph created the nodes.
   */
  static Node node(DefaultLayoutGraph g, int i) {
    return g.getNodeArray()[i];
  }

  /**
   * The list includes both end points of the edge, as the expected lists such as (15,0) to (185,0)
   * show. It is a fresh copy, so a caller may reverse it.
   */
  static List points(DefaultLayoutGraph g, Edge e) {
    return new ArrayList(g.getPath(e).toList());
  }

  /** Whether a segment passes through the inside of the rectangle. */
  static boolean crosses(YPoint p, YPoint q, YRectangle r) {
    // Compares the segment's bounding box with the rectangle using strict inequalities, so a
    // segment that only touches a border counts as outside. For axis-parallel segments the box is
    // the segment itself. Example: (15,0) to (185,0) against a node spanning 85..115 by -15..15
    // gives 185>85, 15<115, 0>-15 and 0<15, so it crosses.
    double minX = Math.min(p.x, q.x), maxX = Math.max(p.x, q.x), minY = Math.min(p.y, q.y), maxY = Math.max(p.y, q.y);
    return maxX > r.x && minX < r.x + r.width && maxY > r.y && minY < r.y + r.height;
  }

  @Test
  void routesAroundTheMiddleNodeWithAxisParallelSegments() {
    // Three nodes in a row at y=0: the straight line from the first to the third passes through
    // the middle one at x=100.
    DefaultLayoutGraph g = graph(0, 0, 100, 0, 200, 0);
    Edge e = g.createEdge(node(g, 0), node(g, 2));
    new EdgeRouter().doLayout(g);
    List p = points(g, e);
    assertTrue(p.size() > 2);
    for (int i = 1; i < p.size(); i++) {
      YPoint a = (YPoint) p.get(i - 1), b = (YPoint) p.get(i);
      assertTrue(a.x == b.x || a.y == b.y, "axis-parallel " + p);
      assertFalse(crosses(a, b, g.getRectangle(node(g, 1))), "avoids the middle node " + p);
    }
    // it leaves a through its top or bottom side and enters c through the same side
    YPoint first = (YPoint) p.get(0), last = (YPoint) p.get(p.size() - 1);
    // Half of the height 30 is 15, so the port sits on a's top or bottom border at x=0, and the
    // last point is at the same y on c at x=200.
    assertEquals(0, first.x);
    assertEquals(15, Math.abs(first.y));
    assertEquals(new YPoint(200, first.y), last);
  }

  @Test
  void edgesBetweenTheSameNodesRunSideBySide() {
    // The nodes lie on a diagonal, so the edges between a and c need bends. ca runs the other way
    // and is reversed below so that its points line up with the others.
    DefaultLayoutGraph g = graph(0, 0, 100, 60, 200, 150);
    Edge ac = g.createEdge(node(g, 0), node(g, 2));
    Edge ac2 = g.createEdge(node(g, 0), node(g, 2));
    Edge ca = g.createEdge(node(g, 2), node(g, 0));
    new EdgeRouter().doLayout(g);
    List back = points(g, ca);
    Collections.reverse(back);
    List[] routes = {points(g, ac), points(g, ac2), back};
    // The spacing the default descriptor demands between parallel segments.
    double distance = new EdgeLayoutDescriptor().getMinimalEdgeToEdgeDistance();
    for (int k = 1; k < routes.length; k++) {
      // Consecutive routes must have equal point counts. Each pair of corresponding points must
      // differ by exactly the distance along the larger axis, which makes each route an offset
      // copy of the previous one.
      assertEquals(routes[0].size(), routes[k].size());
      for (int j = 0; j < routes[k].size(); j++) {
        YPoint p = (YPoint) routes[k - 1].get(j), q = (YPoint) routes[k].get(j);
        assertEquals(distance, Math.max(Math.abs(p.x - q.x), Math.abs(p.y - q.y)), "side by side " + routes[k]);
      }
      // No segment of a later route may intersect any segment of the first route.
      for (int i = 1; i < routes[k].size(); i++) {
        for (int j = 1; j < routes[0].size(); j++) {
          YPoint a = (YPoint) routes[k].get(i - 1), b = (YPoint) routes[k].get(i);
          YPoint c = (YPoint) routes[0].get(j - 1), d = (YPoint) routes[0].get(j);
          assertFalse(Line2D.linesIntersect(a.x, a.y, b.x, b.y, c.x, c.y, d.x, d.y), "no crossing " + routes[k]);
        }
      }
    }
  }

  /** Whether two axis-parallel segments lie on one line and share a stretch of it. */
  static boolean overlap(YPoint a, YPoint b, YPoint c, YPoint d) {
    // True when both segments are vertical on the same x and the lower of their upper ends lies
    // beyond the higher of their lower ends, or when the same holds on y for horizontal ones.
    // Strict > means that segments meeting in a single point do not overlap. Example: (0,0)-(0,10)
    // and (0,5)-(0,20) give min(10,20)=10 > max(0,5)=5, so they overlap.
    return a.x == b.x && c.x == d.x && a.x == c.x && Math.min(Math.max(a.y, b.y), Math.max(c.y, d.y)) > Math.max(Math.min(a.y, b.y), Math.min(c.y, d.y))
        || a.y == b.y && c.y == d.y && a.y == c.y && Math.min(Math.max(a.x, b.x), Math.max(c.x, d.x)) > Math.max(Math.min(a.x, b.x), Math.min(c.x, d.x));
  }

  @Test
  void bentEdgesAtOneSideOfANodeGetPortsOfTheirOwnAndRunApart() {
    // Runs the same scenario through both routers; the distance below is read from whichever
    // router is running.
    for (Layouter router : new Layouter[] {new EdgeRouter(), new OrthogonalEdgeRouter()}) {
      // h1 and h2 60x60 with 20x20 nodes right beside them, p and q to the right: h1->q and h2->q enter one
      // side of q, h2->p and h2->q leave one side of h2
      DefaultLayoutGraph g = graph(0, 0, 0, 300, 300, -100, 320, 150, 50, -15, 50, 15, 50, 285, 50, 315);
      // Nodes 0 and 1 become 60x60, 2 and 3 stay 30x30, and 4 to 7 become 20x20. Each center is
      // read first and set again, so resizing does not shift the node.
      for (int i = 0; i < 8; i++) {
        YPoint center = g.getCenter(node(g, i));
        g.setSize(node(g, i), i < 2 ? 60 : i < 4 ? 30 : 20, i < 2 ? 60 : i < 4 ? 30 : 20);
        g.setCenter(node(g, i), center.x, center.y);
      }
      // Edges run 0->2, 0->3, 1->2 and 1->3. Nodes 4 to 7 sit right beside the large nodes and
      // serve only as obstacles.
      Edge[] e = {g.createEdge(node(g, 0), node(g, 2)), g.createEdge(node(g, 0), node(g, 3)),
          g.createEdge(node(g, 1), node(g, 2)), g.createEdge(node(g, 1), node(g, 3))};
      router.doLayout(g);
      double distance = router instanceof EdgeRouter ? new EdgeLayoutDescriptor().getMinimalEdgeToEdgeDistance()
          : ((OrthogonalEdgeRouter) router).getMinimumDistance();
      for (int i = 0; i < e.length; i++) {
        List a = points(g, e[i]);
        for (int k = 1; k < a.size(); k++) {
          for (int n = 0; n < 8; n++) {
            // A route may touch its own end nodes, but no other of the eight nodes.
            boolean end = node(g, n) == e[i].source() || node(g, n) == e[i].target();
            assertFalse(!end && crosses((YPoint) a.get(k - 1), (YPoint) a.get(k), g.getRectangle(node(g, n))), router + " " + a);
          }
        }
        for (int j = i + 1; j < e.length; j++) {
          List b = points(g, e[j]);
          for (int k = 1; k < a.size(); k++) {
            for (int l = 1; l < b.size(); l++) {
              assertFalse(overlap((YPoint) a.get(k - 1), (YPoint) a.get(k), (YPoint) b.get(l - 1), (YPoint) b.get(l)), router + " " + a + " " + b);
            }
          }
          // ends at one node: ports at least the edge distance apart
          YPoint[][] ends = {{(YPoint) a.get(0), (YPoint) a.get(a.size() - 1)}, {(YPoint) b.get(0), (YPoint) b.get(b.size() - 1)}};
          Node[][] at = {{e[i].source(), e[i].target()}, {e[j].source(), e[j].target()}};
          // m runs over the four pairings of an end of a with an end of b: m/2 picks a's source or
          // target, and m%2 picks b's. Pairs at different nodes pass. Pairs at one node must be at
          // least the distance apart in x or y.
          for (int m = 0; m < 4; m++) {
            YPoint p = ends[0][m / 2], q = ends[1][m % 2];
            assertTrue(at[0][m / 2] != at[1][m % 2] || Math.max(Math.abs(p.x - q.x), Math.abs(p.y - q.y)) >= distance, router + " " + a + " " + b);
          }
        }
      }
    }
  }

  @Test
  void penaltiesStyleAndConstraintsShapeThePath() {
    DefaultLayoutGraph g = graph(0, 0, 100, 0, 200, 0);
    Edge e = g.createEdge(node(g, 0), node(g, 2));
    EdgeRouter router = new EdgeRouter();
    // without a node crossing penalty the straight line through the middle node is cheapest
    router.getDefaultEdgeLayoutDescriptor().getPenaltySettings().setNodeCrossingPenalty(0);
    router.doLayout(g);
    // Ports on the borders of a (x 15) and c (x 185), with no bend between them.
    assertEquals(List.of(new YPoint(15, 0), new YPoint(185, 0)), points(g, e));

    // octilinear: each bend becomes a 45-degree segment
    router = new EdgeRouter();
    router.getDefaultEdgeLayoutDescriptor().setRoutingStyle(EdgeLayoutDescriptor.ROUTING_STYLE_OCTILINEAR);
    router.doLayout(g);
    List p = points(g, e);
    // Points 1 and 2 bound the first bend segment. An equal change in x and y, with x changing,
    // means a 45-degree diagonal rather than an axis-parallel step.
    YPoint a = (YPoint) p.get(1), b = (YPoint) p.get(2);
    assertEquals(Math.abs(a.x - b.x), Math.abs(a.y - b.y), 1e-9);
    assertTrue(a.x != b.x);

    // a port constraint at the south side makes the path leave the source downwards
    g.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, new DataProviderAdapter() {
      // The provider ignores its argument, so every edge, here only e, gets the south side as its
      // source constraint.
      public Object get(Object edge) {
        return PortConstraint.create(PortConstraint.SOUTH);
      }
    });
    new EdgeRouter().doLayout(g);
    p = points(g, e);
    // a's south border is at y 15, and the next point lies further down.
    assertEquals(15, ((YPoint) p.get(0)).y);
    assertTrue(((YPoint) p.get(1)).y > 15);
  }

  @Test
  void aStrongPortConstraintKeepsTheEdgesPortAndAWeakOneOnlyItsSide() {
    // Node 0 is enlarged to 60x60, so its borders are at ±30. The other three nodes lie to its
    // upper right and lower right.
    DefaultLayoutGraph g = graph(0, 0, 200, -150, 260, -90, 320, 150);
    g.setSize(node(g, 0), 60, 60);
    g.setCenter(node(g, 0), 0, 0);
    final Edge first = g.createEdge(node(g, 0), node(g, 1));
    Edge[] weak = {g.createEdge(node(g, 0), node(g, 2)), g.createEdge(node(g, 0), node(g, 3))};
    // Places first's source port on the east border (x 30), 10 above the center, relative to node
    // 0's center.
    g.setSourcePointRel(first, new YPoint(30, -10));
    g.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, new DataProviderAdapter() {
      public Object get(Object edge) {
        // The flag is true only for first. Its strong constraint must keep the given port, while
        // the two weak ones only have to stay on the east side, so just x = 30 is checked for
        // them.
        return PortConstraint.create(PortConstraint.EAST, edge == first);
      }
    });
    new EdgeRouter().doLayout(g);
    assertEquals(new YPoint(30, -10), points(g, first).get(0));
    for (Edge e : weak) {
      assertEquals(30, ((YPoint) points(g, e).get(0)).x);
    }
  }

  @Test
  void onlySelectedEdgesAreRoutedAndMonotonicPathsNeverTurnBack() {
    // Three nodes are stacked at x=0 and a fourth lies right of the middle one. The straight line
    // from node 0 to node 2 passes through node 1.
    DefaultLayoutGraph g = graph(0, 0, 0, 100, 0, 200, 100, 100);
    Edge kept = g.createEdge(node(g, 0), node(g, 3));
    Edge routed = g.createEdge(node(g, 0), node(g, 2));
    // The selection key is a plain string; setSelectedEdgesDpKey below points the router at it.
    g.addDataProvider("selected", new DataProviderAdapter() {
      public boolean getBool(Object edge) {
        return edge == routed;
      }
    });
    EdgeRouter router = new EdgeRouter();
    router.setSelectedEdgesDpKey("selected");
    router.setSphereOfAction(EdgeRouter.ROUTE_SELECTED_EDGES);
    router.getDefaultEdgeLayoutDescriptor().setMonotonicPathRestriction(EdgeLayoutDescriptor.MONOTONIC_VERTICAL);
    router.doLayout(g);
    // kept is not selected, so it keeps its initial straight path between the two centers.
    assertEquals(List.of(new YPoint(0, 0), new YPoint(100, 100)), points(g, kept));
    List p = points(g, routed);
    for (int i = 1; i < p.size(); i++) {
      // Vertical monotony: y never decreases along the route from node 0 at y=0 to node 2 at
      // y=200.
      assertTrue(((YPoint) p.get(i)).y >= ((YPoint) p.get(i - 1)).y, "never upwards " + p);
      assertFalse(crosses((YPoint) p.get(i - 1), (YPoint) p.get(i), g.getRectangle(node(g, 1))));
    }
  }

  @Test
  void nodeObstaclesMarkTheCellsTheyCoverUntilUnlocked() {
    DefaultLayoutGraph g = graph(0, 0, 100, 0);
    EdgeRouter router = new EdgeRouter();
    // The partition is built directly rather than through doLayout, with node obstacles as its
    // only extension.
    PathSearchConfiguration config = new PathSearchConfiguration(g, new y.layout.grouping.Grouping(g), router);
    GraphPartition partition = new GraphPartition();
    partition.addExtension(new NodeObstacleExtension());
    partition.init(config, 10);
    // A 10x10 query box at the center of node 0 finds a cell whose NODES_KEY data lists that node.
    List cells = partition.getCells(new YRectangle(-5, -5, 10, 10));
    PartitionCell inside = (PartitionCell) cells.get(0);
    assertEquals(List.of(node(g, 0)), inside.getData(PartitionCellKeys.NODES_KEY));
    // A box spanning x 40..50 lies in the gap between node 0 (up to 15) and node 1 (from 85). Its
    // cell holds an empty list and has four neighbours.
    PartitionCell between = (PartitionCell) partition.getCells(new YRectangle(40, -5, 10, 10)).get(0);
    assertEquals(List.of(), between.getData(PartitionCellKeys.NODES_KEY));
    assertEquals(4, partition.getNeighbors(between).size());
    // After clear the cell data is gone: getData returns null rather than an empty list.
    partition.clear();
    assertNull(inside.getData(PartitionCellKeys.NODES_KEY));
  }

  @Test
  void labelsAreObstaclesOnlyWhenConsidered() {
    // Node 2 lies 200 below the gap between nodes 0 and 1; its label is placed back up on the line
    // between them.
    DefaultLayoutGraph g = graph(0, 0, 200, 0, 100, 200);
    Edge e = g.createEdge(node(g, 0), node(g, 1));
    NodeLabelLayoutImpl label = new NodeLabelLayoutImpl();
    label.setOrientedBox(new OrientedRectangle(0, 0, 20, 20));
    label.setModelParameter(new YPoint(5, -175));
    g.setLabelLayout(node(g, 2), new NodeLabelLayout[]{label});
    // The label box is first shown to cross the straight route, so any later detour comes from the
    // label.
    YRectangle box = NodeLabelObstacleExtension.getLabelBox(label, g.getNodeLayout(node(g, 2)));
    assertTrue(crosses(new YPoint(15, 0), new YPoint(185, 0), box));
    EdgeRouter router = new EdgeRouter();
    router.doLayout(g);
    // With node labels not considered, the route stays straight and runs through the label.
    assertEquals(List.of(new YPoint(15, 0), new YPoint(185, 0)), points(g, e));
    router.setConsiderNodeLabelsEnabled(true);
    router.doLayout(g);
    List p = points(g, e);
    for (int i = 1; i < p.size(); i++) {
      assertFalse(crosses((YPoint) p.get(i - 1), (YPoint) p.get(i), box), "avoids the label " + p);
    }

    // the label of another edge, in the way of e: an obstacle only while that edge is not routed too
    g.setLabelLayout(node(g, 2), new NodeLabelLayout[0]);
    Node far = g.createNode();
    g.setCenter(far, 100, 300);
    Edge other = g.createEdge(node(g, 2), far);
    // The anonymous model returns its parameter as the placement, so the label stays fixed at the
    // given oriented rectangle. The box checked later, x 90..110 and y -10..10, is that label's
    // area.
    g.setLabelLayout(other, new EdgeLabelLayout[]{new EdgeLabelLayoutImpl(new OrientedRectangle(90, 10, 20, 20),
        new EdgeLabelModel() {
          public Object getDefaultParameter() {
            return null;
          }
          public OrientedRectangle getLabelPlacement(YDimension size, EdgeLayout el, NodeLayout sl, NodeLayout tl, Object parameter) {
            return (OrientedRectangle) parameter;
          }
          public Object createModelParameter(OrientedRectangle bounds, EdgeLayout el, NodeLayout sl, NodeLayout tl) {
            return bounds;
          }
        }, new OrientedRectangle(90, 10, 20, 20))});
    router = new EdgeRouter();
    router.setConsiderEdgeLabelsEnabled(true);
    router.doLayout(g);
    // With every edge being routed, e still runs straight.
    assertEquals(List.of(new YPoint(15, 0), new YPoint(185, 0)), points(g, e));
    // e is effectively final, so the anonymous class can capture it.
    g.addDataProvider("selected", new DataProviderAdapter() {
      public boolean getBool(Object edge) {
        return edge == e;
      }
    });
    router.setSelectedEdgesDpKey("selected");
    router.setSphereOfAction(EdgeRouter.ROUTE_SELECTED_EDGES);
    // Now only e is rerouted and other keeps its label, so e has to bend around it.
    router.doLayout(g);
    p = points(g, e);
    for (int i = 1; i < p.size(); i++) {
      assertFalse(crosses((YPoint) p.get(i - 1), (YPoint) p.get(i), new YRectangle(90, -10, 20, 20)), "avoids the edge label " + p);
    }
  }

  @Test
  void partitionGridCellsAreIndexedAndReenteringARowCosts() {
    DefaultLayoutGraph g = graph(0, -50, 0, 50);
    Edge e = g.createEdge(node(g, 0), node(g, 1));
    // The grid has two rows and one column. Row 0 is given (-100, 100) and row 1 (0, 100); the
    // lookups below find y -90 in row 0 and y 89 in row 1.
    final PartitionGrid grid = new PartitionGrid(2, 1);
    ((RowDescriptor) grid.getRows().get(0)).setOriginalBounds(-100, 100);
    ((RowDescriptor) grid.getRows().get(1)).setOriginalBounds(0, 100);
    ((ColumnDescriptor) grid.getColumns().get(0)).setOriginalBounds(-100, 200);
    g.addDataProvider(PartitionGrid.PARTITION_GRID_DPKEY, new DataProviderAdapter() {
      public Object get(Object graph) {
        return grid;
      }
    });
    EdgeRouter router = new EdgeRouter();
    PathSearchConfiguration config = new PathSearchConfiguration(g, new Grouping(g), router);
    GraphPartition partition = new GraphPartition();
    partition.addExtension(new NodeObstacleExtension());
    partition.addExtension(new PartitionGridExtension());
    partition.init(config, 10);
    // 1x1 query boxes near the left edge pick single cells in the upper and lower row, away from
    // the nodes at x 0.
    PartitionCell up = (PartitionCell) partition.getCells(new YRectangle(-90, -90, 1, 1)).get(0);
    PartitionCell down = (PartitionCell) partition.getCells(new YRectangle(-90, 89, 1, 1)).get(0);
    assertEquals(Integer.valueOf(0), up.getData(PartitionCellKeys.PARTITION_GRID_ROW_INDEX_KEY));
    assertEquals(Integer.valueOf(1), down.getData(PartitionCellKeys.PARTITION_GRID_ROW_INDEX_KEY));

    // Sets up the context to route e from the cells at its source center (0,-50) to those at its
    // target center (0,50), both looked up with zero-size boxes.
    PathSearchContext context = new PathSearchContext(config);
    context.setCurrentEdge(e, router.getDefaultEdgeLayoutDescriptor(),
        partition.getCells(new YRectangle(0, -50, 0, 0)), partition.getCells(new YRectangle(0, 50, 0, 0)));
    ReentrancePenaltyExtension reentrance = new ReentrancePenaltyExtension();
    reentrance.initialize(config);
    reentrance.initializeCurrentPathRequest(context);
    // A downward move from up into down is expected to add 5 to the single cost slot.
    CellEntrance inDown = new CellEntrance(down);
    inDown.setEnterDirection(Direction.DOWN);
    double[] costs = new double[1];
    reentrance.addEnterIntervalCosts(inDown, up, new OrthogonalInterval[1], new EdgeCellInfo[1], costs, new double[1]);
    assertEquals(5, costs[0]);
    // A leftward move from down into up adds nothing. costs[0] is reset first so that the two
    // calls are not mixed.
    CellEntrance inUp = new CellEntrance(up);
    inUp.setEnterDirection(Direction.LEFT);
    costs[0] = 0;
    reentrance.addEnterIntervalCosts(inUp, down, new OrthogonalInterval[1], new EdgeCellInfo[1], costs, new double[1]);
    assertEquals(0, costs[0]);
    // The context records 5 in total under the penalty's name, matching the one charged move.
    assertEquals(5.0, context.getRecordedCosts().get("punish reentering partition grid cells"));
  }
}
