/*
 * Exercises the core graph structure. Hiding and unhiding must keep map values, element order and
 * dense indices, and GraphHider and GraphPartitionManager build on that. Edges are relinked in
 * place by reversing and changing their ends. NodeList cursors keep walking over removed cells,
 * sorting is stable, and edge cursors wrap around.
 */
package y.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import y.util.GraphHider;
import y.util.GraphPartitionManager;

class GraphStructureTest
{
  /**
   * Fills the array in cursor order, sized by nc.size(), so the cursor has to start at its first
   * element.
   */
  private static int[] indices(NodeCursor nc) {
    int[] a = new int[nc.size()];
    for (int i = 0; nc.ok(); nc.next()) a[i++] = nc.node().index();
    return a;
  }

  @Test
  void hidingAndUnhidingKeepMapsOrderAndDenseIndices() {
    Graph g = new Graph();
    Node a = g.createNode(), b = g.createNode(), c = g.createNode();
    Edge ab = g.createEdge(a, b), bc = g.createEdge(b, c), ca = g.createEdge(c, a);
    NodeMap names = g.createNodeMap();
    names.set(b, "b");
    EdgeMap weights = g.createEdgeMap();
    weights.setDouble(bc, 2.5);

    // Hiding b also hides ab and bc, so the edge count drops from 3 to 1 and only ca is left.
    g.hide(b); // takes its edges along
    assertEquals(2, g.N());
    assertEquals(1, g.E());
    assertNull(b.getGraph());
    assertNull(bc.getGraph());
    // With b gone, c moves from index 2 to 1 and ca from 2 to 0, so indices stay dense over the
    // visible elements.
    assertEquals(1, c.index());
    assertEquals(0, ca.index());
    assertEquals(1, a.degree());
    assertSame(ca, c.firstOutEdge());

    g.unhide(b);
    // unhide(b) brings back only the node; ab and bc are restored one at a time, and the arrays
    // then show the original order again.
    g.unhide(ab);
    g.reInsertEdge(bc);
    assertArrayEquals(new Node[] {a, b, c}, g.getNodeArray());
    assertArrayEquals(new Edge[] {ab, bc, ca}, g.getEdgeArray());
    assertArrayEquals(new int[] {0, 1, 2}, indices(g.nodes()));
    assertEquals(1, bc.index());
    // Both maps keep the values they held for b and bc while those were hidden.
    assertEquals("b", names.get(b));
    assertEquals(2.5, weights.getDouble(bc));
    assertSame(ab, b.firstInEdge());

    // a hider restores everything it hid; a partition manager shows one partition at a time
    GraphHider hider = new GraphHider(g);
    hider.hideAll();
    assertTrue(g.isEmpty());
    hider.unhideAll();
    assertArrayEquals(new Node[] {a, b, c}, g.getNodeArray());
    assertArrayEquals(new Edge[] {ab, bc, ca}, g.getEdgeArray());
    NodeMap part = g.createNodeMap();
    part.set(a, "x");
    part.set(b, "x");
    part.set(c, "y");
    GraphPartitionManager pm = new GraphPartitionManager(g, part);
    // Partition x is a and b, and ab is the only edge between them.
    pm.displayPartition("x");
    assertEquals(2, g.N());
    assertEquals(1, g.E());
    // c is alone in partition y, and both of its edges lead into x, so no edge is shown.
    pm.displayPartition("y");
    assertEquals(1, g.N());
    assertEquals(0, g.E());
    pm.unhideAll();
    assertEquals(3, g.E());
    // a node with only a self loop is hidden once, along with the loop
    Node d = g.createNode();
    // After unhideAll there are three nodes; d makes four, and hiding its loop takes d along,
    // leaving three.
    GraphHider.hideSubgraph(g, new EdgeList(g.createEdge(d, d)).edges());
    assertEquals(3, g.N());
  }

  @Test
  void edgesAndListElementsAreRelinkedNotCopied() {
    Graph g = new Graph();
    Node a = g.createNode(), b = g.createNode(), c = g.createNode();
    Edge ab = g.createEdge(a, b), ac = g.createEdge(a, c);
    // placed before ab at a, last at c
    Edge first = g.createEdge(a, ab, c, null, 1, 0);
    assertSame(first, a.firstOutEdge());
    assertSame(ab, first.nextOutEdge());

    // ab becomes b to a in place, so a keeps first and ac as out edges and gains ab as an in edge.
    g.reverseEdge(ab);
    assertSame(b, ab.source());
    assertEquals(2, a.outDegree());
    assertEquals(1, a.inDegree());
    assertSame(ab, b.getEdgeTo(a));
    assertNull(a.getEdgeTo(b));
    // getEdge finds ab in either direction, whereas getEdgeTo only follows out edges.
    assertSame(ab, a.getEdge(b));

    // ac now runs from c to b, so a's only out edge left is first.
    g.changeEdge(ac, c, b);
    assertTrue(ac.source() == c && ac.target() == b);
    assertEquals(1, a.outDegree());
    assertSame(ac, b.getEdgeFrom(c));

    // cells removed under a cursor keep their links, so the walk goes on; sorting is stable
    NodeList list = new NodeList(g.nodes());
    for (NodeCursor nc = list.nodes(); nc.ok(); nc.next()) {
      if (nc.node() != b) list.removeAt(nc);
    }
    assertEquals(1, list.size());
    list.splice(new NodeList(g.nodes()));
    // The comparator ranks b before the other nodes. The list held b, and the splice added a, b
    // and c, so a stable sort gives b, b, a, c.
    list.sort((x, y) -> Integer.compare(x == b ? 0 : 1, y == b ? 0 : 1));
    assertArrayEquals(new Node[] {b, b, a, c}, list.toNodeArray());
    EdgeCursor ec = g.edges();
    // The edges are ab, ac and first in creation order, so stepping past the last wraps round to
    // ab.
    ec.toLast();
    ec.cyclicNext();
    assertSame(ab, ec.edge());
  }
}
