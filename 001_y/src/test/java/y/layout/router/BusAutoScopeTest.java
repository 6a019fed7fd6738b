/*
 * Tests BusAutoScope.selectEdges on hand-placed 30x30 nodes whose edges have given paths. The
 * first test checks which edges of routing policy 1 are selected: only one that runs through
 * another node, and not the edges with clear paths. It also checks that a slanted first segment
 * gets its source point moved under the first bend, and that an empty selection gives null. The
 * second test checks that an edge with a null bus id is selected when it lies one unit from
 * another bus.
 */
package y.layout.router;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeMap;
import y.base.Node;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;

class BusAutoScopeTest {

  @Test
  void busScopeReroutesOnlyEdgesThatRunThroughNodesAndCorrectsEndSegments() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
    for (Node n : g.getNodeArray()) g.setSize(n, 30, 30);
    g.setCenter(a, 0, 0);
    g.setCenter(b, 200, 0);
    g.setCenter(c, 100, 0);
    g.setCenter(d, 0, 200);
    // With no path set, the edge runs straight from (0,0) to (200,0) and passes through c's box,
    // which spans x 85 to 115.
    Edge through = g.createEdge(a, b); // straight through c
    Edge clear = g.createEdge(a, d);
    Edge bent = g.createEdge(d, b);
    // The path runs down the left, along y = 200 and up into b, clear of every node.
    g.setPath(bent, Arrays.asList(new YPoint(0, 200), new YPoint(200, 200), new YPoint(200, 0)));
    Edge skewed = g.createEdge(d, c); // first segment not vertical: its port is moved under the bend
    // The segment from (-10,185) to (5,100) is slanted; y = 185 is the top side of d.
    g.setPath(skewed, Arrays.asList(new YPoint(-10, 185), new YPoint(5, 100), new YPoint(100, 100), new YPoint(100, 15)));
    EdgeMap descriptors = g.createEdgeMap();
    EdgeMap selected = g.createEdgeMap();
    for (Edge e : g.getEdgeArray()) {
      // Every edge is on bus "bus" with routing policy 1, the last argument.
      descriptors.set(e, new BusDescriptor("bus", false, null, null, (byte) 1));
      selected.setBool(e, true);
    }
    g.addDataProvider(BusRouter.EDGE_DESCRIPTOR_DPKEY, descriptors);
    BusAutoScope scope = new BusAutoScope(new BusRouter());
    DataProvider result = scope.selectEdges(g, new BusRouter(), selected);
    assertTrue(result.getBool(through));
    assertFalse(result.getBool(clear));
    assertFalse(result.getBool(bent));
    // The source point moves from (-10,185) to (5,185): it stays on d's top side and takes the x
    // of the first bend.
    assertEquals(new YPoint(5, 185), g.getSourcePointAbs(skewed));

    EdgeMap none = g.createEdgeMap(); // no selected edge of routing policy 1: nothing to scope
    assertNull(new BusAutoScope(new BusRouter()).selectEdges(g, new BusRouter(), none));
  }

  @Test
  void anEdgeOfANullBusTooCloseToAnotherBusIsRerouted() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
    for (Node n : g.getNodeArray()) g.setSize(n, 30, 30);
    g.setCenter(b, 200, 0);
    g.setCenter(c, 0, 100);
    g.setCenter(d, 200, 100);
    Edge e1 = g.createEdge(a, b), e2 = g.createEdge(c, d);
    g.setPath(e1, Arrays.asList(new YPoint(0, 15), new YPoint(0, 50), new YPoint(200, 50), new YPoint(200, 15)));
    // e1's middle segment runs at y = 50 and e2's at y = 51, only one unit apart.
    g.setPath(e2, Arrays.asList(new YPoint(0, 85), new YPoint(0, 51), new YPoint(200, 51), new YPoint(200, 85)));
    EdgeMap descriptors = g.createEdgeMap(), selected = g.createEdgeMap();
    descriptors.set(e1, new BusDescriptor(null, false, null, null, (byte) 1));
    descriptors.set(e2, new BusDescriptor("bus", false, null, null, (byte) 1));
    selected.setBool(e1, true);
    selected.setBool(e2, true);
    g.addDataProvider(BusRouter.EDGE_DESCRIPTOR_DPKEY, descriptors);
    // e1 has a null bus id and is selected because it runs so close to e2's bus.
    assertTrue(new BusAutoScope(new BusRouter()).selectEdges(g, new BusRouter(), selected).getBool(e1));
  }
}
