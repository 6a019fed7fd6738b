/*
 * Checks circular layouts on cycle-with-chord graphs, and the spring engine used with them.
 * Results are judged by distances of node centres from the origin, computed by r, so ring nodes
 * are expected on one circle centred at (0,0). The first test reads back the ring from a data map
 * registered under a string key. The second covers a small graph placed wholly on one circle and a
 * fixed radius with a preferred node. The third drives SpringEmbedder directly with two forces.
 */
package y.layout.circular;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import y.base.DataMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.DefaultLayoutGraph;
import y.layout.organic.spring.Force;
import y.layout.organic.spring.RepulsionModel;
import y.layout.organic.spring.SpringEmbedder;
import y.layout.organic.spring.SpringModel;
import y.util.Maps;

class CircularLayouterTest {

  /** A cycle of n 30x30 nodes with a chord from every third node to the fifth after it. */
  static DefaultLayoutGraph cycles(int n) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    for (int i = 0; i < n; i++) g.setSize(g.createNode(), 30, 30);
    Node[] v = g.getNodeArray();
    for (int i = 0; i < n; i++) g.createEdge(v[i], v[(i + 1) % n]);
    // Chords start at nodes 0, 3, 6, ... as long as the fifth node after them exists, so
    // cycles(30) gets 9 chords and cycles(6) only one, from 0 to 5, parallel to the cycle edge
    // from 5 to 0.
    for (int i = 0; i + 5 < n; i += 3) g.createEdge(v[i], v[i + 5]);
    return g;
  }

  static double r(DefaultLayoutGraph g, Node v) {
    return Math.hypot(g.getCenterX(v), g.getCenterY(v));
  }

  @Test
  void ringNodesShareOneCircleAndTheOthersLieWithinIt() {
    DefaultLayoutGraph g = cycles(30);
    DataMap sequence = Maps.createHashedDataMap();
    g.addDataProvider("y.layout.circular.OrganicCyclicLayouter.PERIPHERAL_SEQUENCE_DPKEY", sequence);
    new CircularLayouter().doLayout(g);
    // The layout is expected to put the ring's NodeList into the map, keyed by the graph itself.
    List ring = (NodeList) sequence.get(g);
    // The ring must hold at least 4 * (sqrt(30) - 1), about 17.9, so 18 or more nodes, but not all
    // 30.
    assertTrue(ring.size() >= 4 * (Math.sqrt(30) - 1) && ring.size() < 30, "" + ring.size());
    double radius = r(g, (Node) ring.get(0));
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // Ring nodes may differ from the first ring node's radius by 5 percent, and other nodes may
      // reach past it by less than one node size, 30.
      if (ring.contains(v)) assertEquals(radius, r(g, v), radius * 0.05);
      else assertTrue(r(g, v) < radius + 30, r(g, v) + " " + radius);
      // Every pair of 30x30 nodes must have centres more than 20 apart.
      for (NodeCursor nc2 = g.nodes(); nc2.ok(); nc2.next())
        if (v != nc2.node()) assertTrue(g.getCenter(v).distanceTo(g.getCenter(nc2.node())) > 20);
    }
  }

  @Test
  void smallGraphsFixedRadiusAndPreferredNodes() {
    // eight nodes or fewer: all on one circle
    DefaultLayoutGraph g = cycles(6);
    new CircularLayouter().doLayout(g);
    for (Node v : g.getNodeArray()) assertEquals(r(g, g.firstNode()), r(g, v), 1e-9);
    // a fixed radius holds the ring; a preferred node is on it even in the middle of the chords
    g = cycles(20);
    OrganicCyclicLayouter layouter = new OrganicCyclicLayouter();
    // Automatic radius is switched off so that the fixed radius of 150 applies.
    layouter.setAutomaticRadius(false);
    layouter.setFixedRadius(150);
    Node preferred = g.getNodeArray()[15];
    layouter.setPreferredSequence(new NodeList(preferred));
    layouter.doLayout(g);
    assertEquals(150, r(g, preferred), 1e-6);
    int onRing = 0;
    // Counts the nodes exactly on the 150 circle; there must be at least 8, and fewer than all 20.
    for (Node v : g.getNodeArray()) if (Math.abs(r(g, v) - 150) < 1e-6) onRing++;
    assertTrue(onRing >= 8 && onRing < 20, "" + onRing);
  }

  @Test
  void springEngineKeepsTheScaleButAtLeastTheMinimalEdgeLengthAndPartsNodes() {
    // b starts once closer than the minimal edge length and once farther, so the edge may shrink
    // neither below 50 nor below its starting length.
    for (double start : new double[]{20, 300}) {
      DefaultLayoutGraph g = new DefaultLayoutGraph();
      Node a = g.createNode(), b = g.createNode(), c = g.createNode();
      for (Node v : g.getNodeArray()) g.setSize(v, 10, 10);
      g.setCenter(b, start, 0);
      g.createEdge(a, b);
      SpringEmbedder engine = new SpringEmbedder(false);
      engine.setMinimalEdgeLength(50);
      engine.setMinimalNodeDistance(20);
      engine.addForce(new Force(new SpringModel(), Force.NODE_FORCE, 0, 1));
      RepulsionModel repulsion = new RepulsionModel();
      repulsion.setDistance(5);
      engine.addForce(new Force(repulsion, Force.PAIR_FORCE, 0, 15));
      engine.doLayoutCore(g);
      // the edge wants 50 (or its start length, if longer) plus the two radii of 5
      assertTrue(g.getCenter(a).distanceTo(g.getCenter(b)) >= Math.max(50, start) + 10 - 1, start + "");
      // c, starting on a, is parted to the minimal distance at least
      assertTrue(g.getCenter(c).distanceTo(g.getCenter(a)) >= 20 - 1e-6);
    }
  }
}
