/*
 * Checks that NodeTypeAwareSequencer keeps nodes of one type together, and that
 * SingleCycleLayouter using that sequencer puts every node on one circle around the origin in that
 * order. Node types come from a data provider that labels each node by the parity of its index.
 */
package y.layout.circular;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import y.base.Node;
import y.base.NodeCursor;
import y.layout.DefaultLayoutGraph;
import y.layout.Layouter;
import y.util.DataProviderAdapter;

class SingleCycleLayouterTest {

  @Test
  void nodesOfOneTypeSitSideBySideOnOneCircle() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    for (int i = 0; i < 6; i++) g.setSize(g.createNode(), 30, 30);
    Node[] v = g.getNodeArray();
    for (int i = 0; i < 6; i++) g.createEdge(v[i], v[(i + 1) % 6]);
    g.createEdge(v[0], v[1]); // parallel, hidden while sequencing
    List nodes = List.of(v);
    g.addDataProvider(Layouter.NODE_TYPE_DPKEY, new DataProviderAdapter() {
      public Object get(Object n) {
        return nodes.indexOf(n) % 2 == 0 ? "even" : "odd";
      }
    });
    NodeTypeAwareSequencer sequencer = new NodeTypeAwareSequencer();
    List order = new ArrayList();
    // Records the parity of each node in sequencing order; the expected 0,0,0,1,1,1 means the
    // three even nodes come first, as one block.
    for (NodeCursor nc = sequencer.nodes(g); nc.ok(); nc.next()) order.add(nodes.indexOf(nc.node()) % 2);
    assertEquals(List.of(0, 0, 0, 1, 1, 1), order);
    // Seven edges again, so the parallel edge is back in the graph after sequencing.
    assertEquals(7, g.edgeCount());

    SingleCycleLayouter layouter = new SingleCycleLayouter();
    layouter.setNodeSequencer(sequencer);
    layouter.doLayout(g);
    double r = g.getCenter(v[0]).distanceTo(new y.geom.YPoint(0, 0));
    for (Node n : v) assertEquals(r, g.getCenter(n).distanceTo(new y.geom.YPoint(0, 0)), 1e-9);
    // the circle holds each node's diagonal plus the distance: 6 * (42.4 + 30) / 2 pi
    assertEquals(6 * (Math.sqrt(1800) + 30) / (2 * Math.PI), r, 1e-9);
    // v2 has the same type as v0 and so lies closer to it than v3 does.
    assertTrue(g.getCenter(v[0]).distanceTo(g.getCenter(v[2])) < g.getCenter(v[0]).distanceTo(g.getCenter(v[3])));
  }
}
