package y.layout.orthogonal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YList;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;

class OrthogonalLayouterTest
{
  static DefaultLayoutGraph graph(int n, int[][] edges) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++) {
      v[i] = g.createNode();
      g.setSize(v[i], 30, 30);
    }
    for (int[] e : edges) g.createEdge(v[e[0]], v[e[1]]);
    return g;
  }

  /** Checks that all segments are horizontal or vertical and nodes are apart; returns the bends. */
  static int bends(DefaultLayoutGraph g) {
    Set centers = new HashSet();
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) assertTrue(centers.add(g.getCenter(nc.node())));
    int bends = 0;
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      YList path = g.getPathList(ec.edge());
      bends += path.size() - 2;
      for (int i = 1; i < path.size(); i++) {
        YPoint p = (YPoint) path.get(i - 1), q = (YPoint) path.get(i);
        assertTrue(p.x == q.x || p.y == q.y, "segment " + p + " " + q);
      }
    }
    return bends;
  }

  @Test
  void laysOutK4AndTheGridOrthogonally() {
    DefaultLayoutGraph k4 = graph(4, new int[][]{{0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}});
    new OrthogonalLayouter().doLayout(k4);
    assertEquals(4, bends(k4));
    DefaultLayoutGraph grid = graph(9, new int[][]{{0, 1}, {1, 2}, {3, 4}, {4, 5}, {6, 7}, {7, 8}, {0, 3}, {3, 6}, {1, 4}, {4, 7}, {2, 5}, {5, 8}});
    new OrthogonalLayouter().doLayout(grid);
    assertEquals(0, bends(grid));
    assertEquals(new YPoint(80, 80), grid.getCenter(grid.getNodeArray()[8]));
  }

  @Test
  void crossingsTreesParallelEdgesAndLoopsStayOrthogonal() {
    // K5 gets a crossing; a tree's sticks are cut off by rectangles; parallel edges need a bend
    DefaultLayoutGraph k5 = graph(5, new int[][]{{0, 1}, {0, 2}, {0, 3}, {0, 4}, {1, 2}, {1, 3}, {1, 4}, {2, 3}, {2, 4}, {3, 4}});
    new OrthogonalLayouter().doLayout(k5);
    bends(k5);
    DefaultLayoutGraph tree = graph(7, new int[][]{{0, 1}, {0, 2}, {0, 3}, {1, 4}, {1, 5}, {2, 6}});
    new OrthogonalLayouter().doLayout(tree);
    assertEquals(0, bends(tree));
    DefaultLayoutGraph multi = graph(2, new int[][]{{0, 1}, {1, 0}, {1, 1}});
    new OrthogonalLayouter().doLayout(multi);
    assertEquals(2 + 2, bends(multi));
  }

  @Test
  void refusesNodesWithMoreThanFourEdges() {
    DefaultLayoutGraph star = graph(6, new int[][]{{0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}});
    OrthogonalLayouter layouter = new OrthogonalLayouter();
    assertFalse(layouter.canLayout(star));
    assertThrows(IllegalArgumentException.class, () -> layouter.doLayout(star));
    layouter.doLayout(graph(0, new int[0][]));
  }
}
