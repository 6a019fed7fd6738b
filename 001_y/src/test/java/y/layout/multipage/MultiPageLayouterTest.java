/*
 * Checks that MultiPageLayouter splits a graph into pages no larger than the maximum page size,
 * with a tree layout on each page. The pages helper runs the layouter and reads the NodeInfo of
 * every page node from the layout context. It records which input nodes appear as normal nodes and
 * collects every other node by id, and the tests then check those two collections. JUnit creates a
 * new instance for each test, so the layouter, map and set start fresh in every test, but calls
 * within one test share them.
 */
package y.layout.multipage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YDimension;
import y.geom.YRectangle;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;
import y.layout.tree.TreeLayouter;
import y.layout.tree.TreeReductionStage;
import y.util.DataProviderAdapter;

class MultiPageLayouterTest {

  /**
   * Shared by pages and by the tests; the page size set in pages stays in effect for later
   * calcLayout calls.
   */
  MultiPageLayouter layouter = new MultiPageLayouter(new TreeLayouter());
  /**
   * Nodes that are not TYPE_NORMAL, stored by id so that a connector's partner can be looked up.
   */
  Map<Object, NodeInfo> standIns = new HashMap<>();
  /**
   * Input nodes already seen as normal page nodes; seeing one a second time makes add return false
   * and fails the check.
   */
  Set<Node> placed = new HashSet<>();

  /** A complete binary tree of 40x30 nodes, node i with the children 2i+1 and 2i+2. */
  static DefaultLayoutGraph tree(int size) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node[] v = new Node[size];
    for (int i = 0; i < size; i++) {
      g.setSize(v[i] = g.createNode(), 40, 30);
      // The parent of node i is (i - 1) / 2, so tree(15) has four levels of 1, 2, 4 and 8 nodes.
      if (i > 0) g.createEdge(v[(i - 1) / 2], v[i]);
    }
    return g;
  }

  /** Checks each page against the page size and collects its input nodes and stand-ins. */
  List pages(LayoutGraph g, double width, double height) {
    layouter.setMaxPageSize(new YDimension(width, height));
    List pages = layouter.calcLayout(g);
    for (Object o : pages) {
      LayoutGraph page = (LayoutGraph) o;
      Rectangle box = page.getBoundingBox();
      assertTrue(box.width <= width && box.height <= height, "" + box);
      for (NodeCursor nc = page.nodes(); nc.ok(); nc.next()) {
        NodeInfo info = layouter.getLayoutContext().getNodeInfo(nc.node());
        if (info.getType() == NodeInfo.TYPE_NORMAL) assertTrue(placed.add(info.getRepresentedNode()), "normal twice: " + info.getId());
        else standIns.put(info.getId(), info);
      }
    }
    return pages;
  }

  @Test
  void aTreeTooBigForOnePageIsSplitIntoPagesThatFit() {
    DefaultLayoutGraph g = tree(15);
    assertTrue(pages(g, 250, 200).size() > 1);
    // All 15 input nodes appear as normal nodes, and since duplicates fail in pages, each appears
    // exactly once.
    assertEquals(15, placed.size());
    // connectors point to each other, proxies to a node on another page
    for (NodeInfo info : standIns.values()) {
      // Connectors come in pairs: the connector found by a connector's represented id must in turn
      // represent the first connector's id.
      if (info.getType() == NodeInfo.TYPE_CONNECTOR) assertEquals(info.getId(), standIns.get(info.getRepresentedId()).getRepresentedId());
    }
    assertEquals(15, g.nodeCount(), "the input graph is left as it was");
  }

  @Test
  void aNonTreeEdgeIsCutIntoTwoConnectors() {
    DefaultLayoutGraph g = tree(15);
    // Node 3 lies under node 1 and node 14 under node 6, so this edge joins the two subtrees of
    // the root; it is the only edge the provider marks as non-tree.
    final Edge extra = g.createEdge(g.getNodeArray()[3], g.getNodeArray()[14]);
    g.addDataProvider(TreeReductionStage.NON_TREE_EDGES_DPKEY, new DataProviderAdapter() {
      public boolean getBool(Object edge) {
        return edge == extra;
      }
    });
    List pages = pages(g, 250, 200);
    Set<Node> cutEnds = new HashSet<>();
    for (NodeInfo info : standIns.values()) if (info.getType() == NodeInfo.TYPE_CONNECTOR) cutEnds.add(info.getRepresentedNode());
    // Both end nodes of the extra edge must be represented by connectors.
    assertTrue(cutEnds.contains(extra.source()) && cutEnds.contains(extra.target()), "" + cutEnds);
    for (Object o : pages) {
      LayoutGraph page = (LayoutGraph) o;
      for (EdgeCursor ec = page.edges(); ec.ok(); ec.next()) {
        EdgeInfo info = layouter.getLayoutContext().getEdgeInfo(ec.edge());
        // No page may carry the extra edge as a normal edge.
        assertFalse(info.getType() == EdgeInfo.TYPE_NORMAL && info.getRepresentedEdge() == extra);
      }
    }
  }

  @Test
  void smallComponentsShareOnePageAndAPageMustHaveASize() {
    DefaultLayoutGraph g = tree(3);
    Node a = g.createNode(), b = g.createNode();
    g.createEdge(a, b);
    List pages = pages(g, 1000, 1000);
    assertEquals(1, pages.size());
    LayoutGraph page = (LayoutGraph) pages.get(0);
    // All five nodes of both components are on the single page, and no two node rectangles
    // intersect.
    assertEquals(5, page.nodeCount());
    Node[] nodes = page.getNodeArray();
    for (int i = 0; i < nodes.length; i++)
      for (int j = i + 1; j < nodes.length; j++)
        assertFalse(YRectangle.intersects(page.getRectangle(nodes[i]), page.getRectangle(nodes[j])), i + " " + j);
    layouter.setMultipleComponentsOnSinglePagePlacementEnabled(false);
    // With sharing turned off, the tree and the two-node component each get their own page.
    assertEquals(2, layouter.calcLayout(g).size());
    // A page width of zero is rejected.
    assertThrows(IllegalArgumentException.class, () -> layouter.setMaxPageSize(new YDimension(0, 200)));
  }

  @Test
  void nodesThatEachExceedThePageStillEndOnPages() {
    DefaultLayoutGraph g = tree(3);
    // The 30x20 limit is smaller than every 40x30 node, so calcLayout is called directly; the
    // pages helper's size check could not pass here.
    layouter.setMaxPageSize(new YDimension(30, 20));
    // The run must finish within ten seconds; assertTimeoutPreemptively returns the page list it
    // produced.
    assertEquals(2, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> layouter.calcLayout(g)).size());
  }
}
