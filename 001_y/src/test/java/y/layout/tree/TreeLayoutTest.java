/*
 * Checks the tree layouters and node placers, mostly by running doLayout on small trees and then
 * comparing node boxes, port offsets and edge paths. Inputs reach the layouters as node and edge
 * maps added as data providers: placers, port constraints, group ids, orientations, assistants and
 * a strategy memento. Some tests call a placer directly with hand-made contours, a context or a
 * hidden node. assertNoOverlap guards most layouts, and helper nodes used during layout must be
 * gone afterwards.
 */
package y.layout.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.WrongGraphStructure;
import y.geom.YDimension;
import y.geom.YInsets;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.DefaultLayoutGraph;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.layout.grouping.GroupingKeys;

class TreeLayoutTest {
  /**
   * tree replaces both fields, so a test may build a new tree partway through and the helpers then
   * refer to it.
   */
  private DefaultLayoutGraph g;
  private Node[] v;

  /** Nodes 0..n-1 of 30x20; edges given as pairs "01 12". */
  private void tree(int n, String edges) {
    g = new DefaultLayoutGraph();
    v = new Node[n];
    for (int i = 0; i < n; i++) g.setSize(v[i] = g.createNode(), 30, 20);
    // Each pair is two single digits, first the source and then the target, so the helper reaches
    // at most ten nodes.
    for (String e : edges.split(" ")) g.createEdge(v[e.charAt(0) - '0'], v[e.charAt(1) - '0']);
  }

  private YRectangle box(int i) {
    return g.getRectangle(v[i]);
  }

  /**
   * Checks each pair of nodes once and reports the two indices of the first overlapping pair.
   */
  private void assertNoOverlap() {
    for (int i = 0; i < v.length; i++)
      for (int j = i + 1; j < v.length; j++)
        assertFalse(YRectangle.intersects(box(i), box(j)), i + " overlaps " + j);
  }

  /**
   * Edge 4->1 points against the tree. The layouter places 4 under 1 as if the edge ran 1->4, then
   * hands the edge back in its original direction. Every child's top must be at least 40 below its
   * parent's top: the parent's 20 height plus 20 more.
   */
  @Test
  void genericTreeLayouterPlacesSubtreesBelowTheirRoots() {
    tree(5, "01 02 13 41");
    new GenericTreeLayouter().doLayout(g);
    assertNoOverlap();
    int[][] parentChild = {{0, 1}, {0, 2}, {1, 3}, {1, 4}};
    for (int[] pc : parentChild) assertTrue(box(pc[1]).y >= box(pc[0]).y + 20 + 20, "child " + pc[1]);
    Edge reversed = v[4].firstOutEdge(); // laid out as 1 -> 4, handed back as 4 -> 1
    assertEquals(v[1], reversed.target());
    List path = g.getPathList(reversed);
    assertEquals(g.getCenter(v[4]).x, ((YPoint) path.get(0)).x); // from the top of 4 ...
    assertEquals(box(4).y, ((YPoint) path.get(0)).y);
    assertEquals(g.getCenter(v[1]), path.get(path.size() - 1)); // ... to the centre of 1
  }

  /**
   * Root with three children: its centre x must equal the midpoint of the first and last child's
   * centres.
   */
  @Test
  void treeLayouterCentresEachNodeAboveItsChildren() {
    tree(4, "01 02 03");
    new TreeLayouter().doLayout(g);
    assertNoOverlap();
    assertEquals((g.getCenterX(v[1]) + g.getCenterX(v[3])) / 2, g.getCenterX(v[0]), 1e-9);
  }

  /**
   * LeftRightPlacer must put child 1 left of the root, child 2 right of it, and the last child, 3,
   * below both. A south target constraint on 0->1 must then give port (0, 10), the bottom centre
   * of the 20-high leaf.
   */
  @Test
  void leftRightPlacerAlternatesSidesAndPutsTheLastChildBelow() {
    tree(4, "01 02 03");
    GenericTreeLayouter layouter = new GenericTreeLayouter();
    layouter.setDefaultNodePlacer(new LeftRightPlacer());
    layouter.doLayout(g);
    assertNoOverlap();
    assertTrue(box(1).getX() + 30 <= box(0).getX()); // left
    assertTrue(box(2).getX() >= box(0).getX() + 30); // right
    assertTrue(box(3).getY() >= Math.max(box(1).getY(), box(2).getY()) + 20); // below both
    EdgeMap tpc = g.createEdgeMap();
    tpc.set(v[0].firstOutEdge(), PortConstraint.create(PortConstraint.SOUTH));
    g.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, tpc);
    layouter.doLayout(g);
    assertEquals(new YPoint(0, 10), g.getTargetPointRel(v[0].firstOutEdge())); // the leaf keeps its port side
  }

  /**
   * The four edges out of 0 alternate between source groups A and B, and the grouped placer
   * combines two simple placers. Edges of the same group must share their third path point, while
   * the two groups' points must differ. A count of five nodes shows that the helper nodes were
   * removed.
   */
  @Test
  void groupedNodePlacerLetsTheEdgesOfAGroupShareTheirWay() {
    tree(5, "01 02 03 04");
    EdgeMap groups = g.createEdgeMap();
    Edge[] e = g.getEdgeArray();
    groups.set(e[0], "A");
    groups.set(e[1], "B");
    groups.set(e[2], "A");
    groups.set(e[3], "B");
    g.addDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY, groups);
    GenericTreeLayouter layouter = new GenericTreeLayouter();
    layouter.setDefaultNodePlacer(new GroupedNodePlacer(new SimpleNodePlacer(AbstractRotatableNodePlacer.Matrix.DEFAULT,
        AbstractRotatableNodePlacer.RootAlignment.CENTER_OVER_CHILDREN), new SimpleNodePlacer()));
    layouter.doLayout(g);
    assertEquals(5, g.nodeCount()); // the helper nodes are gone again
    assertNoOverlap();
    assertEquals(g.getPathList(e[0]).get(2), g.getPathList(e[2]).get(2));
    assertEquals(g.getPathList(e[1]).get(2), g.getPathList(e[3]).get(2));
    assertFalse(g.getPathList(e[0]).get(2).equals(g.getPathList(e[1]).get(2)));
  }

  /**
   * The rotated placer must put both children to the right, with the first edge entering at (-15,
   * 0), the middle of the 30-wide node's west side. With a south target constraint and a
   * LeafPlacer for node 1, that port moves to the bottom and the path goes around the node. Adding
   * 2->0 closes a cycle, so canLayout is false and doLayout throws WrongGraphStructure.
   */
  @Test
  void rotatedPlacersPortSidesAndNonTrees() {
    tree(3, "01 02");
    GenericTreeLayouter layouter = new GenericTreeLayouter();
    layouter.setDefaultNodePlacer(new SimpleNodePlacer(AbstractRotatableNodePlacer.Matrix.ROT90));
    layouter.doLayout(g);
    assertTrue(box(1).getX() >= box(0).getX() + 30 && box(2).getX() >= box(0).getX() + 30); // children to the right
    assertEquals(new YPoint(-15, 0), g.getTargetPointRel(v[0].firstOutEdge())); // entering at the west side

    EdgeMap tpc = g.createEdgeMap();
    tpc.set(v[0].firstOutEdge(), PortConstraint.create(PortConstraint.SOUTH));
    g.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, tpc);
    NodeMap placers = g.createNodeMap();
    placers.set(v[1], new LeafPlacer());
    g.addDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY, placers);
    layouter.setDefaultNodePlacer(new SimpleNodePlacer());
    layouter.doLayout(g);
    assertEquals(new YPoint(0, 10), g.getTargetPointRel(v[0].firstOutEdge())); // port at the bottom ...
    assertTrue(g.getPathList(v[0].firstOutEdge()).size() > 3); // ... reached around the node

    g.createEdge(v[2], v[0]);
    assertFalse(layouter.canLayout(g));
    assertThrows(WrongGraphStructure.class, () -> layouter.doLayout(g));
  }

  /**
   * Node 0 is horizontal, so children 1 and 2 form a row. Node 1 is vertical, so 3 and 4 form a
   * column. With 4's entry cleared the column is kept. Adding 3->4 gives 4 two parents, which the
   * layouter rejects.
   */
  @Test
  void hvTreeLayouterPutsHorizontalChildrenInARowAndVerticalOnesInAColumn() {
    tree(5, "01 02 13 14");
    NodeMap orientation = g.createNodeMap();
    orientation.set(v[0], HVTreeLayouter.HORIZONTAL_SUBTREE);
    orientation.set(v[1], HVTreeLayouter.VERTICAL_SUBTREE);
    for (int i = 2; i < 5; i++) orientation.set(v[i], HVTreeLayouter.HORIZONTAL_SUBTREE);
    g.addDataProvider(HVTreeLayouter.SUBTREE_ORIENTATION, orientation);
    g.setLocation(v[0], 0, 0);
    new HVTreeLayouter().doLayout(g);
    assertEquals(box(1).getY(), box(2).getY());
    assertTrue(box(2).getX() > box(1).getX() + 30);
    assertEquals(box(3).getX(), box(4).getX());
    assertTrue(box(4).getY() > box(3).getY() + 20);
    assertNoOverlap();
    orientation.set(v[4], null); // an unmarked node is laid out as a horizontal one
    new HVTreeLayouter().doLayout(g);
    assertEquals(box(3).getX(), box(4).getX());
    g.createEdge(v[3], v[4]);
    assertThrows(WrongGraphStructure.class, () -> new HVTreeLayouter().doLayout(g));
  }

  /**
   * Children 1 and 2 must share the level below 0, with 1 left of 2 and no overlap, and 3 must lie
   * below 2.
   */
  @Test
  void routerContextLaysTheTreeOutInLevels() {
    tree(4, "01 02 23");
    new RouterContext().doLayout(g);
    assertTrue(box(1).getY() > box(0).getY() && box(1).getY() == box(2).getY());
    assertTrue(box(3).getY() > box(2).getY());
    assertTrue(box(1).getX() + 30 <= box(2).getX());
    assertNoOverlap();
  }

  /**
   * Five nodes and six edges; a spanning tree keeps four of them, so exactly two are non-tree
   * edges. The stage marks them in the map under the key "nonTree" and routes them straight. Each
   * round uses a fresh map, so marks cannot carry over. Without bundling those edges have no
   * bends; with bundling each has 7 points.
   */
  @Test
  void treeReductionStageLaysOutASpanningTreeAndRoutesTheOtherEdges() {
    tree(5, "01 12 20 23 04 34"); // two cycles
    TreeReductionStage stage = new TreeReductionStage(new GenericTreeLayouter());
    stage.setNonTreeEdgeRouter(stage.createStraightlineRouter());
    stage.setNonTreeEdgeSelectionKey("nonTree");
    for (boolean bundled : new boolean[] {false, true}) {
      EdgeMap nonTree = g.createEdgeMap();
      g.addDataProvider("nonTree", nonTree);
      stage.getEdgeBundling().getDefaultBundleDescriptor().setBundled(bundled);
      stage.doLayout(g);
      assertNoOverlap();
      int count = 0;
      for (Edge e : g.getEdgeArray()) {
        if (nonTree.getBool(e)) {
          count++;
          assertEquals(bundled ? 7 : 0, g.getPointList(e).size()); // straight, or cut into bundling points
        }
      }
      assertEquals(2, count);
    }
  }

  /**
   * Lays the tree out normally, then calls BoundedNodePlacer directly. Its inner placer only
   * returns the root's node shape and moves nothing. The hidden node must receive the subtree's
   * bounds grown by insets of 5, stored relative to the root's corner, and its parent entry must
   * be the root.
   */
  @Test
  void boundedNodePlacerStoresTheBoundsOfItsNodesInTheHiddenNode() {
    tree(3, "01 02");
    new GenericTreeLayouter().doLayout(g);
    Node hidden = g.createNode();
    g.hide(hidden);
    NodeList nodes = new NodeList(g.nodes());
    NodeMap parents = g.createNodeMap();
    NodePlacer placed = new SimpleNodePlacer() {
      public GenericTreeLayouter.SubtreeShape placeSubtree(y.base.DataProvider a, y.base.DataProvider b, y.layout.LayoutGraph graph, Node root, byte o) {
        return new GenericTreeLayouter().getNodeShape(root);
      }
    };
    BoundedNodePlacer bounded = new BoundedNodePlacer(placed, hidden, nodes, g.createNodeMap(), parents, null,
        new YInsets(5, 5, 5, 5), false, false, null, new HashSet());
    GenericTreeLayouter.SubtreeShape shape = bounded.placeSubtree(null, null, g, v[0], (byte) 0);
    // The box spans both children across and runs from the root's top to the lower child's bottom;
    // height is that bottom minus the root's top.
    double minX = Math.min(box(1).x, box(2).x), maxX = Math.max(box(1).x, box(2).x) + 30;
    double maxY = Math.max(box(1).y, box(2).y) + 20, height = maxY - box(0).y;
    assertEquals(v[0], parents.get(hidden));
    // insets 5; the location relative to the root's corner
    assertEquals(new YRectangle(minX - 5 - box(0).x, -5, maxX - minX + 10, height + 10), g.getRectangle(hidden));
    assertEquals(maxY + 5, shape.getMaxY(), 1e-9);
    NodeMap minSize = g.createNodeMap(); // a larger minimum size grows the box around its centre
    minSize.set(hidden, new YDimension(500, 10));
    g.addDataProvider(GroupingKeys.MINIMUM_NODE_SIZE_DPKEY, minSize);
    bounded.placeSubtree(null, null, g, v[0], (byte) 0);
    assertEquals(500, g.getWidth(hidden));
    // A width of 500 is centred on the children's midpoint, so the left edge is the centre minus
    // 250, again relative to the root's x.
    assertEquals(new YRectangle((minX + maxX) / 2 - 250 - box(0).x, -5, 500, height + 10), g.getRectangle(hidden));
  }

  /**
   * Returns the placer type stored in the memento, or -1 when the node has no entry.
   */
  private static int type(NodeMap memento, Node v) {
    return memento.get(v) == null ? -1 : ((CompactNodePlacer.CompactNodeInfo) memento.get(v)).getType();
  }

  /**
   * Node 1 has four leaves and node 8 a single child. The memento records each placer chosen. A
   * second child added to 8 keeps the single-child type on the next layout, so the stored choice
   * is reused. In the second tree, marking 1 as assistant gives the root TYPE_ASSISTANT, and the
   * other four children share one row below 1.
   */
  @Test
  void compactNodePlacerGivesEachNodeThePlacerTheContoursChoose() {
    tree(10, "01 02 03 14 15 16 17 28 89"); // 1 has four leaves, 2 and 8 a single child
    NodeMap memento = g.createNodeMap();
    g.addDataProvider(CompactNodePlacer.STRATEGY_MEMENTO_DPKEY, memento);
    GenericTreeLayouter layouter = new GenericTreeLayouter();
    layouter.setDefaultNodePlacer(new CompactNodePlacer());
    layouter.doLayout(g);
    assertNoOverlap();
    assertEquals(NodePlacerType.TYPE_LEAF, type(memento, v[0])); // a row
    assertEquals(NodePlacerType.TYPE_BLOCK, type(memento, v[1])); // rows of two
    assertEquals(box(4).y, box(5).y);
    assertTrue(box(6).y > box(4).y);
    assertEquals(NodePlacerType.TYPE_SINGLE_CHILD, type(memento, v[8]));
    assertEquals(box(8).x, box(9).x);
    assertEquals(-1, type(memento, v[9])); // leaves get no placer
    g.createEdge(v[8], g.createNode()); // two children now, yet the single-child choice is kept
    layouter.doLayout(g);
    assertEquals(NodePlacerType.TYPE_SINGLE_CHILD, type(memento, v[8]));

    tree(6, "01 02 03 04 05"); // 1 an assistant: above the row of the others
    NodeMap assistants = g.createNodeMap();
    assistants.setBool(v[1], true);
    g.addDataProvider(AssistantPlacer.ASSISTANT_DPKEY, assistants);
    NodeMap memento2 = g.createNodeMap();
    g.addDataProvider(CompactNodePlacer.STRATEGY_MEMENTO_DPKEY, memento2);
    layouter.doLayout(g);
    assertNoOverlap();
    assertEquals(NodePlacerType.TYPE_ASSISTANT, type(memento2, v[0]));
    for (int i = 2; i < 6; i++) assertTrue(box(i).y > box(1).y + 20 && box(i).y == box(2).y);
  }

  /**
   * Index i holds value when i >= from and Integer.MAX_VALUE below that.
   */
  private static IntSequence profile(int size, int from, int value) {
    IntSequence s = new IntSequence(size);
    for (int i = 0; i < size; i++) s.setValue(i, i >= from ? value : Integer.MAX_VALUE);
    return s;
  }

  /**
   * Calls LeftPlacer and RightPlacer directly on node 1 and its two leaves, each leaf with profile
   * value 1 from index 1 on. The context counts as leaves the nodes with no outgoing edges. Each
   * placer must write height h at index w of the right contour, leave MAX_VALUE at w - 1, and tag
   * the types sequence at w with p.
   */
  @Test
  void leftAndRightPlacersRecordRowAndColumnShapesInTheContours() {
    tree(4, "01 12 13"); // 1 has the leaves 2 and 3; all one grid cell big
    TreeLayoutContext context = new TreeLayoutContext(g, new y.util.DataProviderAdapter() {
      public boolean getBool(Object node) {
        return ((Node) node).outDegree() == 0;
      }
    }, new GenericTreeLayouter());
    int size = context.getMaxX(); // 5
    for (int leaf = 2; leaf < 4; leaf++) { // height budget -> width, width budget -> height
      context.setLeftProfile(v[leaf], profile(size, 1, 1));
      context.setRightProfile(v[leaf], profile(size, 1, 1));
    }
    TreeNodePlacer[] placers = {new LeftPlacer(), new RightPlacer()};
    int[][] expected = {{2, 2}, {2, 3}}; // a row: 2 wide, 2 high; a column: 2 wide, 3 high
    for (int p = 0; p < 2; p++) {
      IntSequence left = profile(size, 0, Integer.MAX_VALUE), right = profile(size, 0, Integer.MAX_VALUE);
      IntSequence[] types = {profile(size, 0, -1), profile(size, 0, -1)};
      placers[p].placeNode(v[1], left, right, types, context);
      int w = expected[p][0], h = expected[p][1];
      assertEquals(h, right.getValue(w), placers[p].getClass().getSimpleName());
      assertEquals(Integer.MAX_VALUE, right.getValue(w - 1));
      assertEquals(p, types[0].getValue(w)); // tagged with the placer's type
    }
  }

  /**
   * Root 0 has the single child 1, which has five leaves. The root must get the single-child type
   * and 1 the block type. Leaves 2 and 3 then share a row, with 4 on a row below.
   */
  @Test
  void theOnlyChildTakesThePlacerThatReachesTheSizeItIsGiven() {
    tree(7, "01 12 13 14 15 16"); // 0 has the single child 1, which has five leaves
    NodeMap memento = g.createNodeMap();
    g.addDataProvider(CompactNodePlacer.STRATEGY_MEMENTO_DPKEY, memento);
    GenericTreeLayouter layouter = new GenericTreeLayouter();
    layouter.setDefaultNodePlacer(new CompactNodePlacer());
    layouter.doLayout(g);
    assertEquals(NodePlacerType.TYPE_SINGLE_CHILD, type(memento, v[0]));
    assertEquals(NodePlacerType.TYPE_BLOCK, type(memento, v[1])); // rows of two, not a single-child row
    assertEquals(box(2).y, box(3).y);
    assertTrue(box(4).y > box(2).y);
  }
}
