/*
 * Checks orthogonal layout of nested node groups. The grouped builder turns a parent index array
 * into the node ID, parent ID and group flag providers that OrthogonalGroupLayouter reads. Two
 * tests run the layouter and then check the node boxes and edge paths, using box for node
 * rectangles and above for the group ancestry of each node. A third test runs edge subdivision
 * directly, on a LayoutContext it builds by hand.
 */
package y.layout.orthogonal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YPoint;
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
    // graph already gives every node a 30x30 box, so only the grouping maps are added here.
    DefaultLayoutGraph g = OrthogonalLayouterTest.graph(n, edges);
    final Node[] v = g.getNodeArray();
    NodeMap ids = g.createNodeMap(), parentIds = g.createNodeMap(), groups = g.createNodeMap();
    for (int i = 0; i < n; i++) {
      // Each node is its own ID, so the parent map can hold parent nodes directly and they match
      // entries of the ID map.
      ids.set(v[i], v[i]);
      // A negative parent index maps to null, which marks a top-level node.
      parentIds.set(v[i], parents[i] < 0 ? null : v[parents[i]]);
      groups.setBool(v[i], false);
    }
    // A node is flagged as a group only when at least one node names it as parent; for parents {3,
    // 0, 0, -1, 3, -1, -1, 6} that marks nodes 0, 3 and 6.
    for (int i = 0; i < n; i++) if (parents[i] >= 0) groups.setBool(v[parents[i]], true);
    g.addDataProvider(GroupingKeys.NODE_ID_DPKEY, ids);
    g.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentIds);
    g.addDataProvider(GroupingKeys.GROUP_DPKEY, groups);
    return g;
  }

  /**
   * Each member is checked only against its direct group, and nesting carries that outward, so 1
   * and 2 must also lie inside 3.
   */
  @Test
  void groupsEncloseTheirMembersAndNoEdgeCrossesANode() {
    // group 0 {1, 2} lies in group 3 {0, 4}; edges 1-5, 2-4 and 4-5 leave groups; 6-7 joins group 6 to its member
    int[] parents = {3, 0, 0, -1, 3, -1, -1, 6};
    // Edges 1-5 and 2-4 leave group 0, and 1-5 also leaves group 3, so the router has to pass
    // through group borders.
    DefaultLayoutGraph g = grouped(8, parents, new int[][] {{1, 2}, {1, 5}, {2, 4}, {4, 5}, {6, 7}, {5, 6}});
    new OrthogonalGroupLayouter().doLayout(g);
    // The layout must give back exactly the input's 8 nodes and 6 edges, with no extra pieces left
    // in the graph.
    assertEquals(8, g.nodeCount());
    assertEquals(6, g.edgeCount());
    Node[] v = g.getNodeArray();
    for (int i = 0; i < v.length; i++) {
      if (parents[i] >= 0) {
        // A margin of 0 compares full boxes, so a member may touch its group's border but not
        // stick out of it.
        assertTrue(box(g, v[parents[i]], 0).contains(box(g, v[i], 0)), i + " lies outside its group");
      }
    }
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      YList path = g.getPathList(ec.edge());
      for (int w = 0; w < v.length; w++) {
        // the edge may cross its own end nodes and the groups around them
        if (above(parents, w, ec.edge().source().index()) || above(parents, w, ec.edge().target().index())) {
          continue;
        }
        for (int i = 1; i < path.size(); i++) {
          YPoint p = (YPoint) path.get(i - 1), q = (YPoint) path.get(i);
          assertTrue(p.x == q.x || p.y == q.y);
          // The box is shrunk by 1 on each side, so a segment may run along a node's border or end
          // on it without counting as a crossing.
          assertFalse(box(g, v[w], 1).intersectsLine(p.x, p.y, q.x, q.y), ec.edge() + " crosses " + w);
        }
      }
    }
  }

  /**
   * Each unordered pair of edges is compared once: no two edge ends may coincide, and no two
   * collinear segments may overlap over a length.
   */
  @Test
  void edgesOfTwoGroupsShareNoSegmentAndNoPort() {
    // group 0 {1..4}, group 5 {6..8}, free node 9; edges inside, across and to 9
    int[] parents = {-1, 0, 0, 0, 0, -1, 5, 5, 5, -1};
    DefaultLayoutGraph g = grouped(10, parents, new int[][] {{2, 7}, {4, 3}, {8, 7}, {1, 4}, {4, 2}, {7, 9}, {1, 7}, {2, 6}, {3, 9}});
    new OrthogonalGroupLayouter().doLayout(g);
    Edge[] e = g.getEdgeArray();
    for (int i = 0; i < e.length; i++) {
      for (int j = i + 1; j < e.length; j++) {
        YList p = g.getPathList(e[i]), q = g.getPathList(e[j]);
        // All four pairings of ends are checked, so two edges at the same node must still leave it
        // at distinct points.
        assertTrue(!p.first().equals(q.first()) && !p.first().equals(q.last()) && !p.last().equals(q.first()) && !p.last().equals(q.last()),
            e[i] + " and " + e[j] + " share a port");
        for (int a = 1; a < p.size(); a++) {
          for (int b = 1; b < q.size(); b++) {
            YPoint p0 = (YPoint) p.get(a - 1), p1 = (YPoint) p.get(a), q0 = (YPoint) q.get(b - 1), q1 = (YPoint) q.get(b);
            // Two segments can overlap only if both are vertical on the same x or both are
            // horizontal on the same y.
            boolean vertical = p0.x == p1.x && q0.x == q1.x && p0.x == q0.x, horizontal = p0.y == p1.y && q0.y == q1.y && p0.y == q0.y;
            // The strict comparisons let collinear segments meet at a single point: y ranges
            // [0,10] and [10,20] pass, but [0,10] and [5,20] fail.
            assertFalse(vertical && Math.max(p0.y, p1.y) > Math.min(q0.y, q1.y) && Math.max(q0.y, q1.y) > Math.min(p0.y, p1.y)
                || horizontal && Math.max(p0.x, p1.x) > Math.min(q0.x, q1.x) && Math.max(q0.x, q1.x) > Math.min(p0.x, p1.x), e[i] + " runs on " + e[j]);
          }
        }
      }
    }
  }

  static boolean above(int[] parents, int group, int node) {
    // Walks up the parent chain until it reaches -1. It returns true when it reaches group, and
    // that includes the case where node is group itself.
    for (int p = node; p >= 0; p = parents[p]) if (p == group) return true;
    return false;
  }

  /** The node's box shrunk by the margin on each side. */
  static Rectangle2D box(DefaultLayoutGraph g, Node v, double margin) {
    // A margin of 1 turns a 30x30 box at (0,0) into a 28x28 box at (1,1); a margin of 0 gives the
    // node box unchanged.
    return new Rectangle2D.Double(g.getX(v) + margin, g.getY(v) + margin, g.getWidth(v) - 2 * margin, g.getHeight(v) - 2 * margin);
  }

  /**
   * Builds the subdivision input by hand: an OrthoNodeMap over a parent lookup, a LayoutContext on
   * top of it, and a reverse edge for each edge before subdivide runs.
   */
  @Test
  void edgesBetweenGroupsPassTheirGroupNodes() {
    // groups 0 {2} and 1 {3}; edge 2-3 leaves group 0 and enters group 1, edge 0-1 stays outside
    DefaultLayoutGraph g = grouped(4, new int[] {-1, -1, 0, 1}, new int[][] {{2, 3}, {0, 1}});
    final Node[] v = g.getNodeArray();
    Edge[] e = g.getEdgeArray();
    OrthoNodeMap map = new OrthoNodeMap(g, new DataProviderAdapter() {
      public Object get(Object n) {
        // In this lookup 2 lies in 0 and 3 lies in 1; every other node, the two groups included,
        // is top level.
        return n == v[2] ? v[0] : n == v[3] ? v[1] : null;
      }
    });
    LayoutContext context = new LayoutContext(g, map);
    context.createReverseEdge(e[0]);
    context.createReverseEdge(e[1]);
    EdgeList split = EdgeSubdivider.subdivide(context);
    // Only e[0] runs from group 0 into group 1, so exactly one edge is split.
    assertEquals(1, split.size());
    EdgeList chain = context.getSegments(e[0]);
    // The three segments run from 2 to its group 0, from 0 to 1, and from 1 to 3; the next two
    // asserts check the two outer ones.
    assertEquals(3, chain.size());
    assertTrue(chain.firstEdge().source() == v[2] && chain.firstEdge().target() == v[0]);
    assertTrue(chain.lastEdge().source() == v[1] && chain.lastEdge().target() == v[3]);
    assertNull(context.getSegments(e[1]));
    // The split edge is gone from the graph, while e[1] stays in it unchanged.
    assertTrue(!g.contains(e[0]) && g.contains(e[1]));
  }
}
