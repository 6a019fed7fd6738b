/*
 * Checks how SmartOrganicLayouter handles substructures, fixed nodes and edge directedness on
 * small graphs of 30x30 nodes built from index pairs. The style setters take byte codes, and each
 * test asserts the geometry expected for the code it passes. Star leaves must be at equal
 * distances from the hub, a chain must be collinear, and parallel nodes must form a row
 * perpendicular to the line between their two shared neighbours.
 */
package y.layout.organic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.Node;
import y.layout.DefaultLayoutGraph;
import y.util.DataProviderAdapter;

class SmartOrganicLayouterTest {

  static DefaultLayoutGraph graph(int n, int... edges) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    for (int i = 0; i < n; i++) g.setSize(g.createNode(), 30, 30);
    Node[] v = g.getNodeArray();
    // edges holds source and target indices in pairs, so its length must be even.
    for (int i = 0; i < edges.length; i += 2) g.createEdge(v[edges[i]], v[edges[i + 1]]);
    return g;
  }

  static double dist(DefaultLayoutGraph g, Node a, Node b) {
    return g.getCenter(a).distanceTo(g.getCenter(b));
  }

  @Test
  void starLeavesGoOnACircleAroundTheHubWithoutOverlaps() {
    // Hub 0 with leaves 1 to 4; node 5 also links to 6, so only nodes 1 to 4 are checked for equal
    // distance.
    DefaultLayoutGraph g = graph(7, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 5, 6);
    Node[] v = g.getNodeArray();
    SmartOrganicLayouter layouter = new SmartOrganicLayouter();
    layouter.setStarSubstructureStyle((byte) 1);
    layouter.doLayout(g);
    for (int i = 2; i <= 4; i++) assertEquals(dist(g, v[0], v[1]), dist(g, v[0], v[i]), 1e-6);
    for (int i = 0; i < v.length; i++)
      for (int j = i + 1; j < v.length; j++) assertTrue(dist(g, v[i], v[j]) >= 30, i + "," + j);
  }

  @Test
  void chainsLineUpParallelNodesStandAcrossAndFixedNodesStay() {
    // chain 1-2-3 hanging at 0; 5, 6, 7, 8 in parallel between 0 and 4
    DefaultLayoutGraph g = graph(9, 0, 1, 1, 2, 2, 3, 0, 5, 5, 4, 0, 6, 6, 4, 0, 7, 7, 4, 0, 8, 8, 4);
    Node[] v = g.getNodeArray();
    g.setCenter(v[4], 300, 300);
    g.addDataProvider(SmartOrganicLayouter.NODE_SUBSET_DATA, new DataProviderAdapter() {
      public boolean getBool(Object node) {
        // Every node except v4 is in the subset; v4, placed at (300, 300), must stay there.
        return node != v[4];
      }
    });
    SmartOrganicLayouter layouter = new SmartOrganicLayouter();
    layouter.setChainSubstructureStyle((byte) 1);
    layouter.setParallelSubstructureStyle((byte) 2);
    layouter.doLayout(g);
    assertEquals(300, g.getCenterX(v[4]), 1e-9);
    assertEquals(300, g.getCenterY(v[4]), 1e-9);
    // Cross product of v2 - v1 and v3 - v1; zero means that 1, 2 and 3 lie on one line.
    double cross = (g.getCenterX(v[2]) - g.getCenterX(v[1])) * (g.getCenterY(v[3]) - g.getCenterY(v[1]))
        - (g.getCenterY(v[2]) - g.getCenterY(v[1])) * (g.getCenterX(v[3]) - g.getCenterX(v[1]));
    assertEquals(0, cross, 1e-6);
    // Node 3 must be farther from 0 than node 1, so the chain leads away from node 0.
    assertTrue(dist(g, v[0], v[1]) < dist(g, v[0], v[3]));
    // the row 5..8 is perpendicular to the line 0-4
    double dot = (g.getCenterX(v[8]) - g.getCenterX(v[5])) * (g.getCenterX(v[4]) - g.getCenterX(v[0]))
        + (g.getCenterY(v[8]) - g.getCenterY(v[5])) * (g.getCenterY(v[4]) - g.getCenterY(v[0]));
    assertEquals(0, dot, 1e-6);
  }

  @Test
  void reversedEdgesComeBackAndATooSmallStarSizeIsRefused() {
    DefaultLayoutGraph g = graph(3, 0, 1, 1, 2);
    Node a = g.getNodeArray()[0];
    Edge e = g.getEdgeArray()[0];
    g.addDataProvider(SmartOrganicLayouter.EDGE_DIRECTEDNESS_DPKEY, new DataProviderAdapter() {
      public double getDouble(Object edge) {
        // Directedness is -1 only for the first edge and 0 for the second.
        return edge == e ? -1 : 0;
      }
    });
    SmartOrganicLayouter layouter = new SmartOrganicLayouter();
    layouter.setCycleSubstructureStyle((byte) 1);
    layouter.doLayout(g);
    // After the layout, the source of that edge must again be a.
    assertSame(a, e.source());
    layouter.setStarSubstructureStyle((byte) 1);
    // The setter itself accepts 2; the exception comes from doLayout once star handling is on.
    layouter.setStarSubstructureSize(2);
    assertThrows(IllegalArgumentException.class, () -> layouter.doLayout(g));
  }
}
