/*
 * Exercises the incremental hierarchic layouter end to end and several of its stages on their own.
 * Most tests build a small DefaultLayoutGraph with the nodes helper, attach their inputs as data
 * providers under the layouter's keys, run doLayout, and then check node centres, bend lists, port
 * points and label boxes. The stage tests instead wire a hand-made LayoutDataProvider over one
 * hashed map of node and edge data and fill DefaultLayers by hand. They then call a single stage
 * directly: the reverser, sorter, crossing calculator, item factory or sequencer. Constraint
 * factories are created before doLayout and disposed after it, and any later call on them must
 * fail.
 */
package layout.hierarchic.incremental;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import y.base.Edge;
import y.base.Node;
import y.base.NodeList;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;

class HierarchicLayouterTest {
  /**
   * Creates n unconnected nodes of 30 by 20, so v[i] follows creation order. Many assertions rely
   * on these sizes, such as the 30-wide bottom side shared by six ports or the port offset of 10
   * at half the height.
   */
  private static Node[] nodes(LayoutGraph g, int n) {
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++) {
      v[i] = g.createNode();
      g.setSize(v[i], 30, 20);
    }
    return v;
  }

  /**
   * Three nodes with the cycle a->b->c->a plus the long edge a->c. The layout must layer a, b, c
   * from top to bottom and leave a->b without bends. Both edges that span two layers must bend
   * twice where they pass b's layer. The back edge c->a is only reversed during layout: afterwards
   * its source is c again, its path runs upward, and the graph holds no extra nodes.
   */
  @Test
  void layoutRunsEdgesDownwardBendsLongEdgesAndRestoresBackEdges() {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, 3);
    Edge ab = g.createEdge(v[0], v[1]), bc = g.createEdge(v[1], v[2]), ca = g.createEdge(v[2], v[0]), ac = g.createEdge(v[0], v[2]);
    new HierarchicLayouter().doLayout(g);
    assertTrue(g.getCenterY(v[0]) < g.getCenterY(v[1]) && g.getCenterY(v[1]) < g.getCenterY(v[2]));
    assertEquals(0, g.getPointList(ab).size());
    assertTrue(g.getSourcePointAbs(bc).y < g.getTargetPointAbs(bc).y);
    // The long edges bend where they cross the middle layer (entering and leaving its bend node).
    assertEquals(2, g.getPointList(ac).size());
    // The first bend of a->c lies at b's top y, where the edge enters the middle layer.
    assertEquals(g.getY(v[1]), ((y.geom.YPoint) g.getPointList(ac).get(0)).y, 1e-9);
    assertEquals(v[2], ca.source());
    assertEquals(2, g.getPointList(ca).size());
    assertTrue(g.getSourcePointAbs(ca).y > g.getTargetPointAbs(ca).y);
    assertEquals(3, g.N());
  }

  /**
   * Lane b holds the root and two children, and lane a holds one child. The test expects lane a to
   * get index 0 and lane b index 1. The lane a node must therefore sit left of both lane b nodes
   * in its layer and also left of the root.
   */
  @Test
  void swimLanesOrderTheNodesOfALayerByLane() {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, 4);
    g.createEdge(v[0], v[1]);
    g.createEdge(v[0], v[2]);
    g.createEdge(v[0], v[3]);
    y.base.NodeMap lanes = g.createNodeMap();
    SwimLaneDescriptor first = new SwimLaneDescriptor("a"), second = new SwimLaneDescriptor("b");
    lanes.set(v[0], second);
    lanes.set(v[1], second);
    lanes.set(v[2], first);
    lanes.set(v[3], second);
    g.addDataProvider(HierarchicLayouter.SWIMLANE_DESCRIPTOR_DPKEY, lanes);
    new HierarchicLayouter().doLayout(g);
    assertEquals(0, first.getComputedLaneIndex());
    assertEquals(1, second.getComputedLaneIndex());
    assertTrue(g.getCenterX(v[2]) < g.getCenterX(v[1]) && g.getCenterX(v[2]) < g.getCenterX(v[3]));
    assertTrue(g.getCenterX(v[0]) > g.getCenterX(v[2]));
  }

  /**
   * v[2] must be placed below v[1], with a distance argument of 2, and v[3] must share v[2]'s
   * layer. The test requires more than 60 between the centres, so v[2] cannot simply sit in the
   * layer right after v[1]. After dispose, the factory rejects further constraints with
   * IllegalStateException.
   */
  @Test
  void layerConstraintsPlaceBelowAndInSameLayer() {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, 4);
    g.createEdge(v[0], v[1]);
    HierarchicLayouter layouter = new HierarchicLayouter();
    LayerConstraintFactory cf = layouter.createLayerConstraintFactory(g);
    cf.addPlaceNodeBelowConstraint(v[1], v[2], 2);
    cf.addPlaceNodeInSameLayerConstraint(v[2], v[3]);
    layouter.doLayout(g);
    assertTrue(g.getCenterY(v[2]) > g.getCenterY(v[1]) + 60);
    assertEquals(g.getCenterY(v[2]), g.getCenterY(v[3]));
    cf.dispose();
    assertThrows(IllegalStateException.class, () -> cf.addPlaceNodeAtTopConstraint(v[0]));
  }

  /**
   * A stage test without the layouter: both layers and all node and edge data are built by hand,
   * every node with type 0 and every edge with the same BaseEdgeData arguments. normalizeEdges
   * flips the upward edge d->a so that it points down and marks it reversed. Restoring twice must
   * flip it back only once. After d->a is removed, a->d and b->c cross, and the sorter must
   * reorder the bottom layer and write the new positions into the node data.
   */
  @Test
  void reverserRestoresOnlyOnceAndSorterUntanglesCrossing() {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, 4);
    Edge ad = g.createEdge(v[0], v[3]), bc = g.createEdge(v[1], v[2]), da = g.createEdge(v[3], v[0]);
    final y.base.NodeMap data = y.util.Maps.createHashedNodeMap();
    HierarchicLayouter.DefaultLayers layers = new HierarchicLayouter.DefaultLayers(data);
    // Both layers have type 0; the second argument places them at index 0 and index 1.
    Layer top = layers.insert((byte) 0, 0), bottom = layers.insert((byte) 0, 1);
    for (int i = 0; i < 4; i++) data.set(v[i], new NodeDataContainer.TypedNodeData((byte) 0, null, null, null));
    for (Object e : new Edge[] {ad, bc, da}) data.set(e, new EdgeDataWrappers.BaseEdgeData(null, 0, null, null, 1, 0));
    top.add(v[0]);
    top.add(v[1]);
    bottom.add(v[2]);
    bottom.add(v[3]);
    // Node and edge lookups both read the same hashed map, so data that a stage sets through these
    // objects is what the assertions see.
    LayoutDataProvider ldp = new LayoutDataProvider() {
      public NodeData getNodeData(Node n) { return (NodeData) data.get(n); }
      public EdgeData getEdgeData(Edge e) { return (EdgeData) data.get(e); }
    };
    EdgeDirectionReverser reverser = new EdgeDirectionReverser();
    reverser.normalizeEdges(g, ldp);
    assertEquals(v[0], da.source());
    assertTrue(ldp.getEdgeData(da).isReversed());
    // The second restore must change nothing; if it flipped the edge again, the source would be
    // v[0].
    reverser.restoreEdgeDirections(g, ldp);
    reverser.restoreEdgeDirections(g, ldp);
    assertEquals(v[3], da.source());
    // With da gone, only the crossing pair a->d and b->c is left for the sorter.
    g.removeEdge(da);
    new LayerSorter().sequenceNodeLayers(g, layers, ldp, null);
    NodeList order = bottom.getList();
    assertEquals(v[3], order.firstNode());
    // v[2] now follows v[3], so its stored position within the layer is 1.
    assertEquals(1, ldp.getNodeData(v[2]).getPosition());
  }

  /**
   * Only v[3] carries an incremental hint (type 0); the rest forms the core. v[3] must be layered
   * right below its predecessor v[0], which puts it in v[1]'s layer. The graph must end with its
   * original four nodes and three edges.
   */
  @Test
  void incrementalNodesAreLayeredAfterTheCoreBelowTheirPredecessors() {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, 4);
    g.createEdge(v[0], v[1]);
    g.createEdge(v[1], v[2]);
    g.createEdge(v[0], v[3]);
    y.base.NodeMap hints = g.createNodeMap();
    hints.set(v[3], new HierarchicLayouter.IncrementalHint((byte) 0));
    g.addDataProvider(HierarchicLayouter.INCREMENTAL_NODES_DPKEY, hints);
    new HierarchicLayouter().doLayout(g);
    assertEquals(g.getCenterY(v[1]), g.getCenterY(v[3]));
    assertEquals(4, g.N());
    assertEquals(3, g.E());
  }

  /**
   * The calculator is built from the node positions and a weight array {2, 3}, without any layout.
   * Only c and d carry lanes, with c in lane 0 and d in lane 1.
   */
  @Test
  void crossingCalculatorWeighsSwapsAndKeepsLaneOrder() {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, 4);
    Edge ad = g.createEdge(v[0], v[3]), bc = g.createEdge(v[1], v[2]);
    final y.base.NodeMap data = y.util.Maps.createHashedNodeMap();
    SwimLaneDescriptor left = new SwimLaneDescriptor("a"), right = new SwimLaneDescriptor("b");
    left.setComputedLaneIndex(0);
    right.setComputedLaneIndex(1);
    data.set(v[0], new NodeDataContainer.TypedNodeData((byte) 0, null, null, null));
    data.set(v[1], new NodeDataContainer.TypedNodeData((byte) 0, null, null, null));
    data.set(v[2], new NodeDataContainer.TypedNodeData((byte) 0, null, left, null));
    data.set(v[3], new NodeDataContainer.TypedNodeData((byte) 0, null, right, null));
    LayoutDataProvider ldp = new LayoutDataProvider() {
      public NodeData getNodeData(Node n) { return (NodeData) data.get(n); }
      public EdgeData getEdgeData(Edge e) { return null; }
    };
    // a b on top, c d below: a->d and b->c cross once; swapping c and d removes the crossing
    int[] pos = {0, 1, 0, 1};
    // pos holds each node's index within its own layer: a 0, b 1, c 0, d 1.
    CrossingCalculator calc = new CrossingCalculator(g, pos, ldp, null, null, null, new double[] {2, 3});
    NodeList bottom = new NodeList(v[2]);
    bottom.add(v[3]);
    // Moving c one place to the right removes the single crossing. The result is -6 with the flag
    // set to true and 0 with it set to false.
    assertEquals(-6, calc.weightedCrossings(bottom.firstCell(), 1, true));
    assertEquals(0, calc.weightedCrossings(bottom.firstCell(), 1, false));
    // but c's lane lies left of d's, so c may not move behind d; the top nodes have no lanes
    assertFalse(calc.canShift(bottom.firstCell(), 1));
    NodeList top = new NodeList(v[0]);
    top.add(v[1]);
    // The top nodes carry no lanes, so a shift by 1 is allowed, but a shift by 2 is refused.
    assertTrue(calc.canShift(top.firstCell(), 1));
    assertFalse(calc.canShift(top.firstCell(), 2));
  }

  /**
   * Grouping is given by ids: v[4] is flagged as a group, and v[1] and v[2] name it as parent by
   * its id "n4". The chain must still run from top to bottom. The group's box must contain both
   * members' centres but not v[0]'s. The layout must leave five nodes and three edges.
   */
  @Test
  void groupContentsLieInConsecutiveLayersInsideTheGroupBounds() {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, 5);
    // group v[4] holds v[1] and v[2]; v[0] -> v[1] -> v[2] -> v[3]
    g.createEdge(v[0], v[1]);
    g.createEdge(v[1], v[2]);
    g.createEdge(v[2], v[3]);
    // Three maps: each node's id, the parent id of the two members, and the group flag of v[4].
    y.base.NodeMap id = g.createNodeMap(), parent = g.createNodeMap(), group = g.createNodeMap();
    for (int i = 0; i < 5; i++) id.set(v[i], "n" + i);
    parent.set(v[1], "n4");
    parent.set(v[2], "n4");
    group.setBool(v[4], true);
    g.addDataProvider(y.layout.grouping.GroupingKeys.NODE_ID_DPKEY, id);
    g.addDataProvider(y.layout.grouping.GroupingKeys.PARENT_NODE_ID_DPKEY, parent);
    g.addDataProvider(y.layout.grouping.GroupingKeys.GROUP_DPKEY, group);
    new HierarchicLayouter().doLayout(g);
    assertTrue(g.getCenterY(v[0]) < g.getCenterY(v[1]) && g.getCenterY(v[1]) < g.getCenterY(v[2]) && g.getCenterY(v[2]) < g.getCenterY(v[3]));
    y.geom.YRectangle box = g.getRectangle(v[4]);
    for (int i = 1; i <= 2; i++) assertTrue(box.contains(g.getCenterX(v[i]), g.getCenterY(v[i])));
    assertFalse(box.contains(g.getCenterX(v[0]), g.getCenterY(v[0])));
    assertEquals(5, g.N());
    assertEquals(3, g.E());
  }

  /**
   * The provider returns 0 for b->d and 1 for every other edge, so only b->d counts as undirected.
   * Leaf d then shares b's layer instead of going below it, the directed chain keeps its order,
   * and b->d keeps b as its source.
   */
  @Test
  void leavesAtUndirectedEdgesJoinTheLayerOfTheirNeighbour() {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, 4);
    g.createEdge(v[0], v[1]);
    g.createEdge(v[1], v[2]);
    final Edge undirected = g.createEdge(v[1], v[3]);
    g.addDataProvider(y.layout.hierarchic.IncrementalHierarchicLayouter.EDGE_DIRECTEDNESS_DPKEY, new y.util.DataProviderAdapter() {
      public double getDouble(Object edge) {
        return edge == undirected ? 0 : 1;
      }
    });
    new HierarchicLayouter().doLayout(g);
    assertEquals(g.getCenterY(v[1]), g.getCenterY(v[3]));
    assertTrue(g.getCenterY(v[0]) < g.getCenterY(v[1]) && g.getCenterY(v[1]) < g.getCenterY(v[2]));
    assertEquals(v[1], undirected.source());
    assertEquals(4, g.N());
  }

  /**
   * The four children of v[0] share one layer. The constraints put 3 before 1, 2 after 1 and 4 at
   * the head, so the expected order from left to right is 4, 3, 1, 2. After one more
   * before-constraint and a new layout, 1 and 2 must still share a layer. After dispose, the
   * factory throws IllegalStateException.
   */
  @Test
  void sequenceConstraintsOrderTheNodesOfALayer() {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, 5);
    for (int i = 1; i < 5; i++) g.createEdge(v[0], v[i]);
    HierarchicLayouter layouter = new HierarchicLayouter();
    SequenceConstraintFactory sf = layouter.createSequenceConstraintFactory(g);
    sf.addPlaceNodeBeforeConstraint(v[1], v[3]);
    sf.addPlaceNodeAfterConstraint(v[1], v[2]);
    sf.addPlaceNodeAtHeadConstraint(v[4]);
    layouter.doLayout(g);
    assertTrue(g.getCenterX(v[4]) < g.getCenterX(v[3]));
    assertTrue(g.getCenterX(v[3]) < g.getCenterX(v[1]));
    assertTrue(g.getCenterX(v[1]) < g.getCenterX(v[2]));
    // conflicting constraints (a cycle) still give an order: the lighter position edge gives way
    sf.addPlaceNodeBeforeConstraint(v[3], v[2]);
    layouter.doLayout(g);
    assertEquals(g.getCenterY(v[1]), g.getCenterY(v[2]));
    sf.dispose();
    assertThrows(IllegalStateException.class, () -> sf.addPlaceNodeAtTailConstraint(v[1]));
  }

  /**
   * Sets routing style value 3 on the default edge descriptor and lays out a->b->c plus the long
   * edge a->c. That edge must get more than two points, all strictly between a's and c's centre
   * heights, and one of them level with b and to the right of it. A self-loop at c with a 10-unit
   * halo is then added, and the descriptor's minimum first segment length must be the same after
   * the second layout.
   */
  @Test
  void splineStyleCurvesTheLongEdges() {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, 3);
    g.createEdge(v[0], v[1]);
    g.createEdge(v[1], v[2]);
    Edge ac = g.createEdge(v[0], v[2]);
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.getEdgeLayoutDescriptor().setRoutingStyle(new RoutingStyle((byte) 3));
    layouter.doLayout(g);
    // the polyline through the bend node becomes Bezier control points around it
    java.util.List bends = g.getPointList(ac);
    assertTrue(bends.size() > 2);
    boolean passesBend = false;
    for (Object p : bends) {
      y.geom.YPoint q = (y.geom.YPoint) p;
      assertTrue(q.y > g.getCenterY(v[0]) && q.y < g.getCenterY(v[2]));
      // A point counts when it lies within 1 of b's centre line and right of b's centre.
      passesBend |= Math.abs(q.y - g.getCenterY(v[1])) < 1 && q.x > g.getCenterX(v[1]);
    }
    assertTrue(passesBend);
    // a spline self-loop at a node with a halo leaves the segment lengths as they were
    g.createEdge(v[2], v[2]);
    y.base.NodeMap halos = g.createNodeMap();
    halos.set(v[2], y.layout.NodeHalo.create(10, 10, 10, 10));
    g.addDataProvider(y.layout.NodeHalo.NODE_HALO_DPKEY, halos);
    double first = layouter.getEdgeLayoutDescriptor().getMinimumFirstSegmentLength();
    layouter.doLayout(g);
    assertEquals(first, layouter.getEdgeLayoutDescriptor().getMinimumFirstSegmentLength(), 1e-9);
  }

  /**
   * One edge carries two 16 by 8 labels whose preferred placements are given as raw flag values.
   * The source label must start within 5 below the source node and end at or just left of the
   * source port. The target label must end within 5 above the target node, with its centre on the
   * target port's x.
   */
  @Test
  void portLabelsStandBesideTheirPortOutsideTheNode() {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, 2);
    Edge ab = g.createEdge(v[0], v[1]);
    y.layout.PreferredPlacementDescriptor atSource = new y.layout.PreferredPlacementDescriptor(), atTarget = new y.layout.PreferredPlacementDescriptor();
    atSource.setPlaceAlongEdge((byte) 8);
    atSource.setSideOfEdge((byte) 4);
    atTarget.setPlaceAlongEdge((byte) 16);
    y.layout.LabelLayoutData source = new y.layout.LabelLayoutData(new y.geom.OrientedRectangle(0, 0, 16, 8), atSource);
    y.layout.LabelLayoutData target = new y.layout.LabelLayoutData(new y.geom.OrientedRectangle(0, 0, 16, 8), atTarget);
    y.base.EdgeMap labels = g.createEdgeMap();
    labels.set(ab, new y.layout.LabelLayoutData[] {source, target});
    g.addDataProvider(y.layout.LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, labels);
    new HierarchicLayouter().doLayout(g);
    double bottomOfSource = g.getY(v[0]) + g.getHeight(v[0]), topOfTarget = g.getY(v[1]);
    // the source label hangs below the source node on the right of the downward flow (west of
    // the port); the target label, on the edge, sits above the target centred on its port
    assertTrue(source.getY() >= bottomOfSource && source.getY() < bottomOfSource + 5);
    assertTrue(source.getX() < g.getSourcePointAbs(ab).x && source.getX() + source.getWidth() <= g.getSourcePointAbs(ab).x + 1);
    assertTrue(target.getY() + target.getHeight() <= topOfTarget && target.getY() + target.getHeight() > topOfTarget - 5);
    assertEquals(g.getTargetPointAbs(ab).x, target.getX() + target.getWidth() / 2, 1e-9);
  }

  /**
   * Builds a 16 by 8 label with the given along-edge and side flags. The assertions depend on
   * these sizes: +8 is half the width and +4 half the height.
   */
  private static y.layout.LabelLayoutData label(int along, int side) {
    y.layout.PreferredPlacementDescriptor ppd = new y.layout.PreferredPlacementDescriptor();
    ppd.setPlaceAlongEdge((byte) along);
    ppd.setSideOfEdge((byte) side);
    return new y.layout.LabelLayoutData(new y.geom.OrientedRectangle(0, 0, 16, 8), ppd);
  }

  /**
   * a->b has a label at each end and the back edge c->a has one at its source. Each label must sit
   * 2 away from its node, centred on the port, so port x = label x + 8. c->a runs upward from c
   * once it is restored, so its source label must stand above c rather than below it.
   */
  @Test
  void endLabelsStandBesideTheirEndOutsideTheNodeAlsoOnAReversedEdge() {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, 3);
    Edge ab = g.createEdge(v[0], v[1]), bc = g.createEdge(v[1], v[2]), ca = g.createEdge(v[2], v[0]);
    y.layout.LabelLayoutData atSource = label(1, 1), atTarget = label(2, 1), backAtSource = label(1, 1);
    y.base.EdgeMap labels = g.createEdgeMap();
    labels.set(ab, new y.layout.LabelLayoutData[] {atSource, atTarget});
    labels.set(ca, new y.layout.LabelLayoutData[] {backAtSource});
    g.addDataProvider(y.layout.LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, labels);
    new HierarchicLayouter().doLayout(g);
    // on the edge, centred on the port: below the source, above the target
    assertEquals(g.getY(v[0]) + g.getHeight(v[0]) + 2, atSource.getY(), 1e-9);
    assertEquals(g.getSourcePointAbs(ab).x, atSource.getX() + 8, 1e-9);
    assertEquals(g.getY(v[1]) - 2, atTarget.getY() + atTarget.getHeight(), 1e-9);
    // the back edge c->a runs upward from c: its source label stands above c
    assertEquals(g.getY(v[2]) - 2, backAtSource.getY() + backAtSource.getHeight(), 1e-9);
    assertEquals(g.getSourcePointAbs(ca).x, backAtSource.getX() + 8, 1e-9);
  }

  /**
   * The layer constraint forces b and c into one layer, so b->c runs sideways between them. Both
   * end labels must be centred on the layer's centre line (label y + 4) and lie inside the gap
   * with at least 10 free on each side.
   */
  @Test
  void sameLayerEdgeEndLabelsLieOnTheEdgeInTheGapNextToTheirEnd() {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, 3);
    g.createEdge(v[0], v[1]);
    g.createEdge(v[0], v[2]);
    Edge bc = g.createEdge(v[1], v[2]);
    y.layout.LabelLayoutData atSource = label(1, 1), atTarget = label(2, 1);
    y.base.EdgeMap labels = g.createEdgeMap();
    labels.set(bc, new y.layout.LabelLayoutData[] {atSource, atTarget});
    g.addDataProvider(y.layout.LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, labels);
    HierarchicLayouter layouter = new HierarchicLayouter();
    layouter.createLayerConstraintFactory(g).addPlaceNodeInSameLayerConstraint(v[1], v[2]);
    layouter.doLayout(g);
    assertEquals(g.getCenterY(v[1]), g.getCenterY(v[2]));
    // Either b or c may end up on the left, so the gap is measured from whichever one lies there.
    Node left = g.getCenterX(v[1]) < g.getCenterX(v[2]) ? v[1] : v[2], right = left == v[1] ? v[2] : v[1];
    double gapStart = g.getX(left) + g.getWidth(left), gapEnd = g.getX(right);
    for (y.layout.LabelLayoutData l : new y.layout.LabelLayoutData[] {atSource, atTarget}) {
      assertEquals(g.getCenterY(v[1]), l.getY() + 4, 1e-9);
      assertTrue(l.getX() >= gapStart + 10 && l.getX() + 16 <= gapEnd - 10);
    }
    // each searched from its own end: the source label nearer b
    assertEquals(left == v[1], atSource.getX() < atTarget.getX());
  }

  /**
   * Three port candidate cases. In g, b has a single side candidate and c a fixed candidate at
   * offset (7, 10). a->b must end on b's left border at its centre height and arrive horizontally,
   * and a->c must end exactly at the offset. In h, a fixed candidate 40 left of the centre lies
   * outside the 30-wide node and must be kept. In k, the first candidate is added with capacity 1,
   * so only one of the two edges may use it.
   */
  @Test
  void portCandidatesPutTheEdgeEndsOnTheirSide() {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, 3);
    Edge ab = g.createEdge(v[0], v[1]), ac = g.createEdge(v[0], v[2]);
    y.base.NodeMap sets = g.createNodeMap();
    y.layout.PortCandidateSet west = new y.layout.PortCandidateSet(), fixed = new y.layout.PortCandidateSet();
    west.add(y.layout.PortCandidate.createCandidate(8));
    fixed.add(y.layout.PortCandidate.createCandidate(7, 10, 2));
    sets.set(v[1], west);
    sets.set(v[2], fixed);
    g.addDataProvider(y.layout.PortCandidateSet.NODE_DP_KEY, sets);
    new HierarchicLayouter().doLayout(g);
    assertEquals(g.getX(v[1]), g.getTargetPointAbs(ab).x, 1e-9);
    assertEquals(g.getCenterY(v[1]), g.getTargetPointAbs(ab).y, 1e-9);
    // it comes to the west port from beside the node, level with it
    y.geom.YPoint bend = (y.geom.YPoint) g.getPointList(ab).last();
    assertTrue(bend.x < g.getX(v[1]) && bend.y == g.getCenterY(v[1]), bend.toString());
    // a fixed candidate keeps its offset from the centre; one outside the node gets room beside it
    assertEquals(new y.geom.YPoint(7, 10), g.getTargetPointRel(ac));
    LayoutGraph h = new DefaultLayoutGraph();
    Node[] w = nodes(h, 2);
    Edge cd = h.createEdge(w[0], w[1]);
    y.layout.PortCandidateSet outside = new y.layout.PortCandidateSet();
    outside.add(y.layout.PortCandidate.createCandidate(-40, 0, 8));
    y.base.NodeMap hSets = h.createNodeMap();
    hSets.set(w[1], outside);
    h.addDataProvider(y.layout.PortCandidateSet.NODE_DP_KEY, hSets);
    new HierarchicLayouter().doLayout(h);
    assertEquals(-40, h.getTargetPointRel(cd).x, 1e-9);
    // A relative x of -40 with an absolute x of 0 puts w[1]'s centre at x = 40.
    assertEquals(0, h.getTargetPointAbs(cd).x, 1e-9);
    // the cheap west candidate takes one edge only; the second edge gets the east one
    LayoutGraph k = new DefaultLayoutGraph();
    Node[] u = nodes(k, 3);
    Edge first = k.createEdge(u[0], u[2]), second = k.createEdge(u[1], u[2]);
    y.layout.PortCandidateSet once = new y.layout.PortCandidateSet();
    once.add(y.layout.PortCandidate.createCandidate(8, 0), 1);
    once.add(y.layout.PortCandidate.createCandidate(4, 1));
    y.base.NodeMap kSets = k.createNodeMap();
    kSets.set(u[2], once);
    k.addDataProvider(y.layout.PortCandidateSet.NODE_DP_KEY, kSets);
    new HierarchicLayouter().doLayout(k);
    // The two ends lie on opposite sides of u[2], so they are exactly the node width of 30 apart.
    assertEquals(k.getWidth(u[2]), Math.abs(k.getTargetPointAbs(first).x - k.getTargetPointAbs(second).x), 1e-9);
  }

  /**
   * Two of the three edges leaving v[0] get thickness 4 and 6; the third has none set. After the
   * edges are sorted by source x, neighbouring ports must be 10 apart plus half the sum of their
   * thicknesses. For example, neighbours of 4 and 6 are 10 + 5 = 15 apart.
   */
  @Test
  void thickEdgesKeepTheirThicknessApartAtTheirPorts() {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, 4);
    Edge[] e = {g.createEdge(v[0], v[1]), g.createEdge(v[0], v[2]), g.createEdge(v[0], v[3])};
    y.base.EdgeMap thickness = g.createEdgeMap();
    thickness.setDouble(e[0], 4);
    thickness.setDouble(e[1], 6);
    g.addDataProvider(HierarchicLayouter.EDGE_THICKNESS_DPKEY, thickness);
    new HierarchicLayouter().doLayout(g);
    java.util.Arrays.sort(e, java.util.Comparator.comparingDouble(edge -> g.getSourcePointAbs(edge).x));
    // neighbouring ports are the spacing 10 plus half of each one's thickness apart
    for (int i = 0; i < 2; i++) {
      assertEquals(10 + (thickness.getDouble(e[i]) + thickness.getDouble(e[i + 1])) / 2,
          g.getSourcePointAbs(e[i + 1]).x - g.getSourcePointAbs(e[i]).x, 1e-9);
    }
  }

  /**
   * Six edges leave v[0], whose 30-wide bottom side cannot hold six ports 10 apart. The expected x
   * values are spread evenly, 30 / 6 = 5 apart and starting 2.5 from the left edge, so 2.5, 7.5,
   * …, 27.5 past getX.
   */
  @Test
  void portsStayOnASideTooShortForThemTenApart() {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, 7);
    for (int i = 1; i < 7; i++) {
      g.createEdge(v[0], v[i]);
    }
    new HierarchicLayouter().doLayout(g);
    double[] xs = new double[6];
    for (int i = 0; i < 6; i++) {
      // Only the x values are collected and then sorted, so the order of getEdgeArray does not
      // matter.
      xs[i] = g.getSourcePointAbs(g.getEdgeArray()[i]).x;
    }
    java.util.Arrays.sort(xs);
    // six ports on R's 30 wide bottom side share it: 5 apart, half that from either end
    for (int i = 0; i < 6; i++) {
      assertEquals(g.getX(v[0]) + 2.5 + 5 * i, xs[i], 1e-9);
    }
  }

  /**
   * Before the layout, c is drawn left of b (x 100 against 200), and the layout must keep that
   * order in the child layer.
   */
  @Test
  void eachLayerStartsInTheDrawnOrder() {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, 3);
    g.createEdge(v[0], v[1]);
    g.createEdge(v[0], v[2]);
    g.setCenter(v[1], 200, 0);
    g.setCenter(v[2], 100, 0);
    new HierarchicLayouter().doLayout(g);
    assertTrue(g.getCenterX(v[2]) < g.getCenterX(v[1]));
  }

  /**
   * Edge e's data holds source group s and target group t and is marked port aware.
   * createDummyEdge must create a piece from a into the new node v[2]. That piece must read t at
   * its source and s at its target, the same swapped reading that e's data gives.
   */
  @Test
  void dummyEdgePiecesOfAReversedEdgeKeepItsPortGroups() {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, 3);
    Edge e = g.createEdge(v[0], v[1]);
    y.base.EdgeMap edgeData = y.util.Maps.createHashedEdgeMap();
    EdgeDataWrappers.BaseEdgeData data = new EdgeDataWrappers.BaseEdgeData(null, 0, "s", "t", 1, 0);
    data.setPortAware(true); // reversed: the groups now read t at the source and s at the target
    edgeData.set(e, data);
    LayoutDataProvider ldp = new LayoutDataProvider() {
      public NodeData getNodeData(Node n) { return null; }
      public EdgeData getEdgeData(Edge edge) { return (EdgeData) edgeData.get(edge); }
    };
    // The factory stores the new piece's data in edgeData, where ldp reads it back.
    new HierarchicLayouter.DefaultItemFactory(g, ldp, y.util.Maps.createHashedNodeMap(), edgeData)
        .createDummyEdge(v[0], v[2], e, false, false);
    EdgeData piece = ldp.getEdgeData(v[2].firstInEdge());
    assertEquals("t", piece.getSourcePortGroup());
    assertEquals("s", piece.getTargetPortGroup());
  }

  /**
   * withPortConstraint(true, …) must set the source constraint, as getSPC shows. It must also hand
   * back the very same group objects the swapped original returns, not swap or wrap them again.
   */
  @Test
  void aPortConstraintOnReversedGroupEdgeDataKeepsItsGroups() {
    EdgeDataWrappers.GroupEdgeData data = new EdgeDataWrappers.DefaultGroupEdgeData(null, "a", "b");
    data.setPortAware(true); // reversed: the groups are swapped and wrapped
    EdgeData copy = data.withPortConstraint(true, y.layout.PortConstraint.create(y.layout.PortConstraint.NORTH));
    assertSame(data.getSourceGroup(), copy.getSourceGroup());
    assertSame(data.getTargetGroup(), copy.getTargetGroup());
    assertTrue(copy.getSPC().isAtNorth());
  }

  /**
   * All three nodes start in one layer, and both edges into v[2] share target port group g with a
   * north constraint. A GroupingSupport is published under its key, and the sequencer runs a
   * LayerSorter followed by an empty second step. Afterwards the graph must still have three nodes
   * and the layer list just one layer.
   */
  @Test
  void sequencingRemovesTheLayerInsertedAboveTheFirstLayer() {
    LayoutGraph g = new DefaultLayoutGraph();
    Node[] v = nodes(g, 3);
    Edge[] in = {g.createEdge(v[0], v[2]), g.createEdge(v[1], v[2])};
    final y.base.NodeMap nodeData = y.util.Maps.createHashedNodeMap();
    final y.base.EdgeMap edgeData = y.util.Maps.createHashedEdgeMap();
    HierarchicLayouter.DefaultLayers layers = new HierarchicLayouter.DefaultLayers(nodeData);
    Layer first = layers.insert((byte) 0, 0);
    for (Node n : v) {
      nodeData.set(n, new NodeDataContainer.TypedNodeData((byte) 0, null, null, null));
      first.add(n);
    }
    for (Edge e : in) { // grouped at their target, on its north side
      edgeData.set(e, new EdgeDataWrappers.PortedEdgeData(e, null, null, null,
          y.layout.PortConstraint.create(y.layout.PortConstraint.NORTH), null, null, "g", 0, 1, 0));
    }
    LayoutDataProvider ldp = new LayoutDataProvider() {
      public NodeData getNodeData(Node n) { return (NodeData) nodeData.get(n); }
      public EdgeData getEdgeData(Edge e) { return (EdgeData) edgeData.get(e); }
    };
    final GroupingSupport support = new GroupingSupport(g, ldp);
    // The adapter returns the same support object for any data holder it is asked about.
    g.addDataProvider(HierarchicLayouter.GROUPING_SUPPORT_DPKEY, new y.util.DataProviderAdapter() {
      public Object get(Object dataHolder) { return support; }
    });
    new IncrementalLayerSequencer(new LayerSorter(), ls -> { }).sequenceNodeLayers(g, layers, ldp,
        new HierarchicLayouter.DefaultItemFactory(g, ldp, nodeData, edgeData));
    assertEquals(3, g.N());
    assertEquals(1, layers.size());
  }
}
