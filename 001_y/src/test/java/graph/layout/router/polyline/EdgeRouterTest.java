package graph.layout.router.polyline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.DefaultLayoutGraph;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.util.DataProviderAdapter;

class EdgeRouterTest {

  static DefaultLayoutGraph graph(double... xy) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    for (int i = 0; i < xy.length; i += 2) {
      Node n = g.createNode();
      g.setSize(n, 30, 30);
      g.setCenter(n, xy[i], xy[i + 1]);
    }
    return g;
  }

  static Node node(DefaultLayoutGraph g, int i) {
    return g.getNodeArray()[i];
  }

  static List points(DefaultLayoutGraph g, Edge e) {
    return new ArrayList(g.getPath(e).toList());
  }

  /** Whether a segment passes through the inside of the rectangle. */
  static boolean crosses(YPoint p, YPoint q, YRectangle r) {
    double minX = Math.min(p.x, q.x), maxX = Math.max(p.x, q.x), minY = Math.min(p.y, q.y), maxY = Math.max(p.y, q.y);
    return maxX > r.x && minX < r.x + r.width && maxY > r.y && minY < r.y + r.height;
  }

  @Test
  void routesAroundTheMiddleNodeWithAxisParallelSegments() {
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
    assertEquals(new YPoint(0, -15), p.get(0));
    assertEquals(new YPoint(200, -15), p.get(p.size() - 1));
  }

  @Test
  void edgesBetweenTheSameNodesShareOneRoute() {
    DefaultLayoutGraph g = graph(0, 0, 100, 60, 200, 150);
    Edge ac = g.createEdge(node(g, 0), node(g, 2));
    Edge ac2 = g.createEdge(node(g, 0), node(g, 2));
    Edge ca = g.createEdge(node(g, 2), node(g, 0));
    new EdgeRouter().doLayout(g);
    assertEquals(points(g, ac), points(g, ac2));
    List back = points(g, ca);
    Collections.reverse(back);
    assertEquals(points(g, ac), back);
  }

  @Test
  void penaltiesStyleAndConstraintsShapeThePath() {
    DefaultLayoutGraph g = graph(0, 0, 100, 0, 200, 0);
    Edge e = g.createEdge(node(g, 0), node(g, 2));
    EdgeRouter router = new EdgeRouter();
    // without a node crossing penalty the straight line through the middle node is cheapest
    router.getDefaultEdgeLayoutDescriptor().getPenaltySettings().setNodeCrossingPenalty(0);
    router.doLayout(g);
    assertEquals(List.of(new YPoint(15, 0), new YPoint(185, 0)), points(g, e));

    // octilinear: each bend becomes a 45-degree segment
    router = new EdgeRouter();
    router.getDefaultEdgeLayoutDescriptor().setRoutingStyle(EdgeLayoutDescriptor.ROUTING_STYLE_OCTILINEAR);
    router.doLayout(g);
    List p = points(g, e);
    YPoint a = (YPoint) p.get(1), b = (YPoint) p.get(2);
    assertEquals(Math.abs(a.x - b.x), Math.abs(a.y - b.y), 1e-9);
    assertTrue(a.x != b.x);

    // a port constraint at the south side makes the path leave the source downwards
    g.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, new DataProviderAdapter() {
      public Object get(Object edge) {
        return PortConstraint.create(PortConstraint.SOUTH);
      }
    });
    new EdgeRouter().doLayout(g);
    p = points(g, e);
    assertEquals(15, ((YPoint) p.get(0)).y);
    assertTrue(((YPoint) p.get(1)).y > 15);
  }

  @Test
  void onlySelectedEdgesAreRoutedAndMonotonicPathsNeverTurnBack() {
    DefaultLayoutGraph g = graph(0, 0, 0, 100, 0, 200, 100, 100);
    Edge kept = g.createEdge(node(g, 0), node(g, 3));
    Edge routed = g.createEdge(node(g, 0), node(g, 2));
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
    assertEquals(List.of(new YPoint(0, 0), new YPoint(100, 100)), points(g, kept));
    List p = points(g, routed);
    for (int i = 1; i < p.size(); i++) {
      assertTrue(((YPoint) p.get(i)).y >= ((YPoint) p.get(i - 1)).y, "never upwards " + p);
      assertFalse(crosses((YPoint) p.get(i - 1), (YPoint) p.get(i), g.getRectangle(node(g, 1))));
    }
  }

  @Test
  void nodeObstaclesMarkTheCellsTheyCoverUntilUnlocked() {
    DefaultLayoutGraph g = graph(0, 0, 100, 0);
    EdgeRouter router = new EdgeRouter();
    PathSearchConfiguration config = new PathSearchConfiguration(g, new y.layout.grouping.Grouping(g), router);
    GraphPartition partition = new GraphPartition();
    partition.addExtension(new NodeObstacleExtension());
    partition.init(config, 10);
    List cells = partition.getCells(new YRectangle(-5, -5, 10, 10));
    PartitionCell inside = (PartitionCell) cells.get(0);
    assertEquals(List.of(node(g, 0)), inside.getData(PartitionCellKeys.NODES_KEY));
    PartitionCell between = (PartitionCell) partition.getCells(new YRectangle(40, -5, 10, 10)).get(0);
    assertEquals(List.of(), between.getData(PartitionCellKeys.NODES_KEY));
    assertEquals(4, partition.getNeighbors(between).size());
    partition.clear();
    assertNull(inside.getData(PartitionCellKeys.NODES_KEY));
  }
}
