package y.layout.orthogonal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeMap;
import y.layout.DefaultLayoutGraph;
import y.layout.grouping.GroupingKeys;
import y.layout.orthogonal.embedding.tree.OrthoNodeMap;
import y.layout.orthogonal.network.EdgeSubdivider;
import y.layout.orthogonal.network.LayoutContext;
import y.util.DataProviderAdapter;

class GroupLayoutTest
{
  /** Nodes 0..n-1; parents[i] is the group node of i (-1: none). */
  static DefaultLayoutGraph grouped(int n, int[] parents, int[][] edges) {
    DefaultLayoutGraph g = OrthogonalLayouterTest.graph(n, edges);
    final Node[] v = g.getNodeArray();
    NodeMap ids = g.createNodeMap(), parentIds = g.createNodeMap(), groups = g.createNodeMap();
    for (int i = 0; i < n; i++) {
      ids.set(v[i], v[i]);
      parentIds.set(v[i], parents[i] < 0 ? null : v[parents[i]]);
      groups.setBool(v[i], false);
    }
    for (int i = 0; i < n; i++) if (parents[i] >= 0) groups.setBool(v[parents[i]], true);
    g.addDataProvider(GroupingKeys.NODE_ID_DPKEY, ids);
    g.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentIds);
    g.addDataProvider(GroupingKeys.GROUP_DPKEY, groups);
    return g;
  }

  @Test
  void groupedGraphIsLaidOutOrthogonally() {
    // group 0 holds 1 and 2; 3 and 4 lie outside; edges 1-3 and 2-4 leave the group
    DefaultLayoutGraph g = grouped(5, new int[] {-1, 0, 0, -1, -1}, new int[][] {{1, 2}, {1, 3}, {2, 4}, {3, 4}});
    new OrthogonalGroupLayouter().doLayout(g);
    assertEquals(5, g.nodeCount());
    assertEquals(4, g.edgeCount());
    OrthogonalLayouterTest.bends(g);
    // an edge from a group to its own child is split at a dummy node for the layout, then joined
    DefaultLayoutGraph h = grouped(3, new int[] {-1, 0, -1}, new int[][] {{0, 1}, {1, 2}});
    new OrthogonalGroupLayouter().doLayout(h);
    assertEquals(3, h.nodeCount());
    assertEquals(2, h.edgeCount());
    OrthogonalLayouterTest.bends(h);
  }

  @Test
  void edgesBetweenGroupsPassTheirGroupNodes() {
    // groups 0 {2} and 1 {3}; edge 2-3 leaves group 0 and enters group 1, edge 0-1 stays outside
    DefaultLayoutGraph g = grouped(4, new int[] {-1, -1, 0, 1}, new int[][] {{2, 3}, {0, 1}});
    final Node[] v = g.getNodeArray();
    Edge[] e = g.getEdgeArray();
    OrthoNodeMap map = new OrthoNodeMap(g, new DataProviderAdapter() {
      public Object get(Object n) {
        return n == v[2] ? v[0] : n == v[3] ? v[1] : null;
      }
    });
    LayoutContext context = new LayoutContext(g, map);
    context.createReverseEdge(e[0]);
    context.createReverseEdge(e[1]);
    EdgeList split = EdgeSubdivider.subdivide(context);
    assertEquals(1, split.size());
    EdgeList chain = context.getSegments(e[0]);
    assertEquals(3, chain.size());
    assertTrue(chain.firstEdge().source() == v[2] && chain.firstEdge().target() == v[0]);
    assertTrue(chain.lastEdge().source() == v[1] && chain.lastEdge().target() == v[3]);
    assertNull(context.getSegments(e[1]));
    assertTrue(!g.contains(e[0]) && g.contains(e[1]));
  }
}
