/*
 * Tests orthogonal layout and its partition and flip variants on small graphs from graph, which
 * gives every node a 30x30 box. Most tests run a layouter and then call bends. bends asserts that
 * node centres are distinct and that every segment is horizontal or vertical, and it returns the
 * bend count, so an exact count pins down the result for a known graph. Other tests check that the
 * drawing embedder keeps the edge order of a given drawing, that labels sit on their edges, that
 * grouped edges share one path, that hubs of five edges grow, and that self loops get paths of
 * their own.
 */
package y.layout.orthogonal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YList;
import y.geom.LineSegment;
import y.geom.OrientedRectangle;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.DefaultLayoutGraph;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.OrientationLayouter;
import y.layout.PreferredPlacementDescriptor;
import y.layout.orthogonal.bend.OrthogonalFlipLayouter;
import y.layout.orthogonal.edgelabel.EdgeDirectionMap;
import y.layout.orthogonal.partition.PartitionLayouter;
import y.util.DataProviders;
import y.util.Maps;

class OrthogonalLayouterTest
{
  /**
   * Nodes are created in index order, so the pairs in edges refer to positions in getNodeArray;
   * the group tests build their graphs with this method too.
   */
  static DefaultLayoutGraph graph(int n, int[][] edges) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++) {
      v[i] = g.createNode();
      g.setSize(v[i], 30, 30);
    }
    for (int[] e : edges) g.createEdge(v[e[0]], v[e[1]]);
    return g;
  }

  /** Checks that all segments are horizontal or vertical and nodes are apart; returns the bends. */
  static int bends(DefaultLayoutGraph g) {
    Set centers = new HashSet();
    // HashSet.add returns false for a centre already seen, so two nodes placed on the same point
    // fail here.
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) assertTrue(centers.add(g.getCenter(nc.node())));
    int bends = 0;
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      YList path = g.getPathList(ec.edge());
      // A path holds both end points plus its bends, so a straight two-point edge adds 0.
      bends += path.size() - 2;
      for (int i = 1; i < path.size(); i++) {
        YPoint p = (YPoint) path.get(i - 1), q = (YPoint) path.get(i);
        // The comparison is exact, so a segment whose ends differ in both x and y fails.
        assertTrue(p.x == q.x || p.y == q.y, "segment " + p + " " + q);
      }
    }
    return bends;
  }

  @Test
  void laysOutK4AndTheGridOrthogonally() {
    DefaultLayoutGraph k4 = graph(4, new int[][]{{0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}});
    new OrthogonalLayouter().doLayout(k4);
    assertEquals(4, bends(k4));
    DefaultLayoutGraph grid = graph(9, new int[][]{{0, 1}, {1, 2}, {3, 4}, {4, 5}, {6, 7}, {7, 8}, {0, 3}, {3, 6}, {1, 4}, {4, 7}, {2, 5}, {5, 8}});
    new OrthogonalLayouter().doLayout(grid);
    assertEquals(0, bends(grid));
    // Fixing the centre of node 8, the far corner of the 3x3 grid, at (80, 80) pins both the
    // spacing and the origin of the grid drawing.
    assertEquals(new YPoint(80, 80), grid.getCenter(grid.getNodeArray()[8]));
    DefaultLayoutGraph diamond = graph(4, new int[][]{{0, 1}, {0, 2}, {1, 3}, {2, 3}});
    // Widths 55, 48, 55 and 41 are wider than the default 30, so the layout has to spread the
    // nodes further to keep the boxes apart.
    for (int i = 0; i < 4; i++) diamond.setSize(diamond.getNodeArray()[i], new int[]{55, 48, 55, 41}[i], 30);
    new OrthogonalLayouter().doLayout(diamond);
    assertEquals(0, bends(diamond));
    Node[] d = diamond.getNodeArray();
    // Every pair of nodes is checked once for overlapping boxes.
    for (int i = 0; i < 4; i++)
      for (int j = i + 1; j < 4; j++) assertFalse(YRectangle.intersects(diamond.getRectangle(d[i]), diamond.getRectangle(d[j])), i + " overlaps " + j);
  }

  @Test
  void crossingsTreesParallelEdgesAndLoopsStayOrthogonal() {
    // K5 gets a crossing; a tree's sticks are cut off by rectangles; parallel edges need a bend
    DefaultLayoutGraph k5 = graph(5, new int[][]{{0, 1}, {0, 2}, {0, 3}, {0, 4}, {1, 2}, {1, 3}, {1, 4}, {2, 3}, {2, 4}, {3, 4}});
    new OrthogonalLayouter().doLayout(k5);
    // The count is not used here; the call only runs the orthogonality and distinct-centre asserts
    // on the non-planar K5.
    bends(k5);
    DefaultLayoutGraph tree = graph(7, new int[][]{{0, 1}, {0, 2}, {0, 3}, {1, 4}, {1, 5}, {2, 6}});
    new OrthogonalLayouter().doLayout(tree);
    assertEquals(0, bends(tree));
    DefaultLayoutGraph multi = graph(2, new int[][]{{0, 1}, {1, 0}, {1, 1}});
    new OrthogonalLayouter().doLayout(multi);
    // The 4 is counted as two bends for the parallel pair 0-1 and 1-0 and two for the loop on 1.
    assertEquals(2 + 2, bends(multi));
  }

  @Test
  void splitsNodesOfMoreThanFourEdgesIntoABox() {
    DefaultLayoutGraph star = graph(6, new int[][]{{0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}});
    OrthogonalLayouter layouter = new OrthogonalLayouter();
    // The hub has five edges, and the layouter must still accept the graph.
    assertTrue(layouter.canLayout(star));
    layouter.doLayout(star);
    bends(star);
    YRectangle box = star.getRectangle(star.getNodeArray()[0]);
    // The hub starts at 30x30, so a side above 40 shows that it was enlarged.
    assertTrue(box.width > 40 || box.height > 40, "the centre grows to take its five edges: " + box);
    for (EdgeCursor ec = star.edges(); ec.ok(); ec.next()) {
      // Path index 0 is the source end, and the hub is the source of every star edge, so each edge
      // must start inside the hub box.
      assertTrue(box.contains((YPoint) star.getPathList(ec.edge()).get(0)), "edge leaves the box");
    }
    // An empty graph must be laid out without throwing.
    layouter.doLayout(graph(0, new int[0][]));
  }

  @Test
  void theDrawingEmbedderKeepsTheOrderOfTheDrawing() {
    // a square with one diagonal: around 0 the edges go right (1), down-right (2) and down (3)
    DefaultLayoutGraph g = graph(4, new int[][]{{0, 1}, {1, 2}, {2, 3}, {3, 0}, {0, 2}});
    // Node i is placed at at[i], giving a square with 0 top left and 2 bottom right.
    double[][] at = {{0, 0}, {100, 0}, {100, 100}, {0, 100}};
    Node[] v = g.getNodeArray();
    for (int i = 0; i < 4; i++) g.setCenter(v[i], at[i][0], at[i][1]);
    // Registers a provider that returns null for every node under the partition orientation key.
    g.addDataProvider("PARTITION_ORIENTATION_DPKEY", DataProviders.createConstantDataProvider(null));
    PartitionLayouter layouter = new PartitionLayouter(new OrientationLayouter(OrientationLayouter.TOP_TO_BOTTOM));
    // The embedding is taken from the coordinates set above, and the angle check below tests
    // exactly that.
    layouter.setUseDrawingEmbedder(true);
    layouter.doLayout(g);
    bends(g);
    YPoint c = g.getCenter(v[0]);
    double[] angle = new double[4];
    for (int i = 1; i < 4; i++) {
      Edge e = v[0].getEdge(v[i]);
      List path = g.getPathList(e);
      // Takes the path point next to node 0: the second point when 0 is the source, otherwise the
      // second to last, as for edge 3->0.
      YPoint next = (YPoint) path.get(e.source() == v[0] ? 1 : path.size() - 2);
      angle[i] = Math.atan2(next.y - c.y, next.x - c.x);
    }
    // clockwise (y downwards) 1, 2, 3 from wherever 1 leaves
    double a2 = (angle[2] - angle[1] + 4 * Math.PI) % (2 * Math.PI), a3 = (angle[3] - angle[1] + 4 * Math.PI) % (2 * Math.PI);
    // Angles are measured from edge 1, and adding 4π keeps the dividend positive; for example
    // angle[1] = π and angle[2] = -π/2 give a2 = π/2. With y pointing down, a2 < a3 means edge 2
    // comes before edge 3 clockwise from edge 1.
    assertTrue(a2 < a3, a2 + " " + a3);
  }

  /**
   * Lays out K5 with path modes 0 and 1 and embedder mode 3, and records the bend count of each
   * run.
   */
  @Test
  void theFlipLayouterGivesFewestBendsWithShortestPaths() {
    int[][] k5 = {{0, 1}, {0, 2}, {0, 3}, {0, 4}, {1, 2}, {1, 3}, {1, 4}, {2, 3}, {2, 4}, {3, 4}};
    int[] bends = new int[2];
    for (short mode = 0; mode < 2; mode++) {
      DefaultLayoutGraph g = graph(5, k5);
      OrthogonalFlipLayouter layouter = new OrthogonalFlipLayouter();
      layouter.setPathMode(mode);
      layouter.setEmbedderMode((short) 3);
      layouter.doLayout(g);
      bends[mode] = bends(g);
      // K5 must keep its 10 edges after layout.
      assertEquals(10, g.edgeCount());
    }
    // Mode 0 may tie with mode 1 but must not use more bends than it.
    assertTrue(bends[0] <= bends[1], bends[0] + " " + bends[1]);
  }

  @Test
  void anEdgeLabelLiesOnItsEdge() {
    DefaultLayoutGraph g = graph(4, new int[][]{{0, 1}, {1, 2}, {2, 3}, {3, 0}, {0, 2}});
    Edge e = g.getEdgeArray()[0];
    // A 40x10 label with a default placement descriptor, attached only to edge 0->1 through a
    // hashed edge map.
    LabelLayoutData label = new LabelLayoutData(new OrientedRectangle(0, 0, 40, 10), new PreferredPlacementDescriptor());
    EdgeMap labels = Maps.createHashedEdgeMap();
    labels.set(e, new LabelLayoutData[]{label});
    g.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, labels);
    new OrthogonalLayouter().doLayout(g);
    // The layout must give back exactly the four input nodes.
    assertEquals(4, g.nodeCount());
    bends(g);
    assertOnEdge(g, e, label);
  }

  /**
   * Tests the label centre against the bounding box of each segment, which for an axis-parallel
   * segment is the segment itself, end points included. The centre has to lie on at least one
   * segment.
   */
  static void assertOnEdge(DefaultLayoutGraph g, Edge e, LabelLayoutData label) {
    YPoint c = label.getBounds().getCenter();
    List path = g.getPathList(e);
    boolean onEdge = false;
    for (int i = 1; i < path.size(); i++) {
      YPoint p = (YPoint) path.get(i - 1), q = (YPoint) path.get(i);
      // |= keeps the flag set once any segment matches; a centre at (50, 0) matches the segment
      // (0,0)-(100,0).
      onEdge |= Math.min(p.x, q.x) <= c.x && c.x <= Math.max(p.x, q.x) && Math.min(p.y, q.y) <= c.y && c.y <= Math.max(p.y, q.y);
    }
    assertTrue(onEdge, c + " on " + path);
  }

  @Test
  void edgeLabelsBesideANodeOfMoreThanFourEdgesLieOnTheirEdges() {
    // hub 0 of five leaves (split into a ring), a label on the hub edge 0->1 and one on 1->2
    DefaultLayoutGraph g = graph(6, new int[][]{{0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}, {1, 2}});
    Edge[] e = g.getEdgeArray();
    LabelLayoutData[] label = new LabelLayoutData[2];
    EdgeMap labels = Maps.createHashedEdgeMap();
    for (int i = 0; i < 2; i++) {
      label[i] = new LabelLayoutData(new OrientedRectangle(0, 0, 40, 12), new PreferredPlacementDescriptor());
      // e[i * 5] picks e[0], the hub edge 0->1, and e[5], the edge 1->2.
      labels.set(e[i * 5], new LabelLayoutData[]{label[i]});
    }
    g.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, labels);
    new OrthogonalLayouter().doLayout(g);
    assertEquals(6, g.nodeCount());
    bends(g);
    for (int i = 0; i < 2; i++) {
      assertOnEdge(g, e[i * 5], label[i]);
      // Each label's bounding box must clear every node box, the enlarged hub included.
      for (Node v : g.getNodeArray()) assertFalse(YRectangle.intersects(label[i].getBounds().getBoundingBox(), g.getRectangle(v)), "label " + i + " on " + v.index());
    }
  }

  @Test
  void aGroupedEdgeTakesThePathOfItsPrimary() {
    DefaultLayoutGraph g = graph(3, new int[][]{{0, 1}, {1, 2}, {2, 0}, {0, 1}});
    Edge[] e = g.getEdgeArray();
    EdgeDirectionMap groups = new EdgeDirectionMap();
    // e[0] and e[3] both run 0->1, and e[3] joins the group led by e[0].
    groups.addToGroup(e[0], e[3]);
    g.addDataProvider("PARTITION_ORIENTATION_DPKEY", DataProviders.createConstantDataProvider(null));
    PartitionLayouter layouter = new PartitionLayouter(new OrientationLayouter(OrientationLayouter.TOP_TO_BOTTOM));
    // The group map is passed in as the layouter's post processor.
    layouter.setPostProcessor(groups);
    layouter.doLayout(g);
    // Copies both paths into ArrayLists, so List equality compares them point by point in order.
    assertEquals(new ArrayList(g.getPathList(e[0])), new ArrayList(g.getPathList(e[3])));
    // e[0], the first argument of addToGroup, is the primary, and e[3] is the secondary.
    assertTrue(groups.isSecondary(e[3]) && !groups.isSecondary(e[0]));
  }

  @Test
  void aPartitionLayoutNeedsNoOrientationProviderAndLeavesNone() {
    DefaultLayoutGraph g = graph(3, new int[][]{{0, 1}, {1, 2}});
    new PartitionLayouter(new OrientationLayouter(OrientationLayouter.TOP_TO_BOTTOM)).doLayout(g);
    bends(g);
    // No orientation provider is added before the layout, and none may be left on the graph
    // afterwards.
    assertNull(g.getDataProvider("PARTITION_ORIENTATION_DPKEY"));
  }

  @Test
  void onlyTheSplitNodeOfAStarGrowsTheLeavesKeepTheirSizes() {
    DefaultLayoutGraph star = graph(6, new int[][]{{0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}});
    Node[] v = star.getNodeArray();
    // Leaves 2 and 4 get their own sizes, so the test can tell whether only the hub is resized.
    star.setSize(v[2], 90, 30);
    star.setSize(v[4], 30, 80);
    new OrthogonalLayouter().doLayout(star);
    bends(star);
    for (int i = 1; i < 6; i++) {
      // The size of each leaf after layout must equal the size set before it.
      assertEquals(i == 2 ? 90 : 30, star.getWidth(v[i]), "width of " + i);
      assertEquals(i == 4 ? 80 : 30, star.getHeight(v[i]), "height of " + i);
      assertFalse(YRectangle.intersects(star.getRectangle(v[0]), star.getRectangle(v[i])), i + " overlaps the hub");
    }
  }

  @Test
  void aLoopLeavesAndEntersTheSideOfAWideNode() {
    DefaultLayoutGraph g = graph(1, new int[][]{{0, 0}});
    Node x = g.getNodeArray()[0];
    // The node is five times as wide as it is high.
    g.setSize(x, 100, 20);
    new OrthogonalLayouter().doLayout(g);
    assertEquals(2, bends(g));
    YList loop = g.getPathList(g.getEdgeArray()[0]);
    for (int i = 0; i < loop.size(); i++) {
      // Only the first and last loop points may lie in the node box, so both ends sit on the node
      // and every bend lies outside it.
      assertEquals(i == 0 || i == loop.size() - 1, g.getRectangle(x).contains((YPoint) loop.get(i)), loop.toString());
    }
    // in a grid of nodes as large as the grid allows, the loop of the middle one stays off its neighbours
    DefaultLayoutGraph grid = graph(9, new int[][]{{0, 1}, {1, 2}, {3, 4}, {4, 5}, {6, 7}, {7, 8}, {0, 3}, {3, 6}, {1, 4}, {4, 7}, {2, 5}, {5, 8}, {4, 4}});
    // Every node is 100x100, far larger than the 30x30 default.
    for (Node v : grid.getNodeArray()) grid.setSize(v, 100, 100);
    new OrthogonalLayouter().doLayout(grid);
    // Edge 12 is the loop on the middle node 4, the last edge created.
    loop = grid.getPathList(grid.getEdgeArray()[12]);
    for (int i = 1; i < loop.size(); i++) {
      LineSegment s = new LineSegment((YPoint) loop.get(i - 1), (YPoint) loop.get(i));
      // Each loop segment may touch node 4 but no other node's box.
      for (Node v : grid.getNodeArray()) assertTrue(v.index() == 4 || !s.intersects(grid.getRectangle(v)), s + " meets " + v.index());
    }
  }

  @Test
  void eachLoopOfANodeHasAPathOfItsOwn() {
    // D 40x40 with a neighbour and five loops: three take the sides no edge leaves, two go round
    // those, none across the edge
    DefaultLayoutGraph g = graph(2, new int[][]{{0, 1}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}});
    Node d = g.getNodeArray()[0];
    g.setSize(d, 40, 40);
    new OrthogonalLayouter().doLayout(g);
    YList edge = g.getPathList(g.getEdgeArray()[0]);
    Set paths = new HashSet();
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      if (!ec.edge().isSelfLoop()) continue;
      YList loop = g.getPathList(ec.edge());
      paths.add(new ArrayList(loop));
      // The end points lie on D, so only the bends are checked, and no bend may fall inside any
      // node box.
      for (int i = 1; i < loop.size() - 1; i++) {
        for (Node v : g.getNodeArray()) assertFalse(g.getRectangle(v).contains((YPoint) loop.get(i)), loop + " bends in " + v.index());
        // The i > 1 guard and the bound on i leave out the first and last loop segments, which
        // touch D; only segments between two bends are tested against the edge.
        for (int j = 1; i > 1 && j < edge.size(); j++) {
          LineSegment a = new LineSegment((YPoint) loop.get(i - 1), (YPoint) loop.get(i));
          assertEquals(null, LineSegment.getIntersection(a, new LineSegment((YPoint) edge.get(j - 1), (YPoint) edge.get(j))), loop + " crosses " + edge);
        }
      }
    }
    // The set drops equal paths, so five entries mean that each loop got its own route.
    assertEquals(5, paths.size());
  }
}
