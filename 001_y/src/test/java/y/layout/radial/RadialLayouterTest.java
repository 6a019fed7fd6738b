/*
 * Tests RadialLayouter: nodes must lie on circles by their distance from the marked centre, with
 * each child in its parent's direction, and the middle must stay empty when no centre is marked.
 * The Angles helpers normalize, direction and distance are checked against fixed values.
 */
package y.layout.radial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import y.base.Node;
import y.layout.DefaultLayoutGraph;
import y.util.DataProviderAdapter;

class RadialLayouterTest {

  /**
   * Edges are given as a flat list of index pairs: 0, 1, 1, 2 makes the edges 0-1 and 1-2.
   */
  static DefaultLayoutGraph graph(int n, int... edges) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    for (int i = 0; i < n; i++) g.setSize(g.createNode(), 30, 30);
    Node[] v = g.getNodeArray();
    for (int i = 0; i < edges.length; i += 2) g.createEdge(v[edges[i]], v[edges[i + 1]]);
    return g;
  }

  static double r(DefaultLayoutGraph g, Node v) {
    // Distance of the node centre from the origin, where the centre node is expected to sit.
    return Math.hypot(g.getCenterX(v), g.getCenterY(v));
  }

  @Test
  void nodesGoOnTheCircleOfTheirDistanceFromTheMarkedCenter() {
    // path 0-1-2-3 with leaves 4, 5 at 1; the center is 1
    DefaultLayoutGraph g = graph(6, 0, 1, 1, 2, 2, 3, 1, 4, 1, 5);
    Node[] v = g.getNodeArray();
    g.addDataProvider(RadialLayouter.CENTER_NODES_DPKEY, new DataProviderAdapter() {
      public boolean getBool(Object node) {
        return node == v[1];
      }
    });
    new RadialLayouter().doLayout(g);
    assertEquals(0, r(g, v[1]), 1e-9);
    // Nodes 0, 2 and 5 are each one step from node 1, so they share the first circle.
    assertEquals(r(g, v[0]), r(g, v[2]), 1e-9);
    assertEquals(r(g, v[0]), r(g, v[5]), 1e-9);
    // Node 3 is two steps from 1, so its circle must lie more than a node width beyond node 2's.
    assertTrue(r(g, v[3]) > r(g, v[2]) + 30);
    // 3 sits in the sector of its parent 2
    assertEquals(Math.atan2(g.getCenterY(v[2]), g.getCenterX(v[2])), Math.atan2(g.getCenterY(v[3]), g.getCenterX(v[3])), 1e-9);
  }

  @Test
  void withoutASingleCenterTheMiddleStaysEmptyAndAnglesFold() {
    DefaultLayoutGraph g = graph(4, 0, 1, 2, 3);
    new RadialLayouter().doLayout(g);
    // No centre is marked and the graph is two separate edges, so every centre must be more than
    // half a node width, 15, from the origin.
    for (Node v : g.getNodeArray()) assertTrue(r(g, v) > 15);
    assertEquals(0.5, RadialLayouter.Angles.normalize(0.5 + 4 * Math.PI), 1e-9);
    // Going from 0.5 to 6.0, the shorter way is the negative one, through 0.
    assertEquals(-1, RadialLayouter.Angles.direction(0.5, 6.0));
    // Going the negative way covers 0.5 down to 0 and then 2π - 6.0 more, about -0.783 in all.
    assertEquals(-0.5 - (2 * Math.PI - 6.0), RadialLayouter.Angles.distance(0.5, 6.0, -1), 1e-9);
    assertEquals(6.0 - 0.5, RadialLayouter.Angles.distance(0.5, 6.0, 1), 1e-9);
  }
}
