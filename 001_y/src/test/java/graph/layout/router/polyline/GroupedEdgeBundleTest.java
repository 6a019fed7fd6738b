/*
 * Checks that the polyline edge router bundles edges that share a source edge group. group builds
 * one node with three targets and tags every edge with the same group id. The first test expects
 * the routes to share their first segment, and the graph to end with only its four nodes. The
 * second test gives every edge one common port candidate and expects all three source points on
 * it.
 */
package graph.layout.router.polyline;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.Node;
import y.layout.DefaultLayoutGraph;
import y.layout.PortCandidate;
import y.layout.PortConstraintKeys;
import y.util.DataProviderAdapter;

class GroupedEdgeBundleTest {
  /** Node a with three neighbours right of it; all edges in one source edge group. */
  static Edge[] group(DefaultLayoutGraph g) {
    Node a = g.createNode();
    g.setSize(a, 30, 30);
    g.setCenter(a, 0, 0);
    Edge[] edges = new Edge[3];
    for (int i = 0; i < 3; i++) {
      Node t = g.createNode();
      g.setSize(t, 30, 30);
      // The targets sit at x 120 and y -80, 0 and 80, so at least two of the routes must bend away
      // from a to reach them.
      g.setCenter(t, 120, -80 + 80 * i);
      edges[i] = g.createEdge(a, t);
    }
    // The adapter answers "g" for any edge it is asked about, so the whole graph forms a single
    // source group.
    g.addDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY, new DataProviderAdapter() {
      public Object get(Object edge) {
        return "g";
      }
    });
    return edges;
  }

  @Test
  void groupedEdgesShareRouteViaPivot() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Edge[] edges = group(g);
    new EdgeRouter().doLayout(g);
    // the pivot is gone again, and every route leaves a along the same segment to it
    assertEquals(4, g.nodeCount());
    for (int i = 1; i < 3; i++) {
      // subList(0, 2) holds the source point and the first bend, which together make the shared
      // leading segment.
      assertEquals(g.getPathList(edges[0]).subList(0, 2), g.getPathList(edges[i]).subList(0, 2));
    }
  }

  @Test
  void commonPortCandidateNeedsNoPivot() {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    Edge[] edges = group(g);
    // a is 30 wide and centred on the origin, so the offset (15, 0) lies in the middle of its east
    // side.
    final PortCandidate east = PortCandidate.createCandidate(15, 0, PortCandidate.EAST);
    g.addDataProvider(PortCandidate.SOURCE_PCLIST_DPKEY, new DataProviderAdapter() {
      public Object get(Object edge) {
        return Arrays.asList(new Object[]{east});
      }
    });
    new EdgeRouter().doLayout(g);
    for (int i = 0; i < 3; i++) {
      // The absolute x is the centre 0 plus the offset 15, which is the same for every edge of the
      // group.
      assertEquals(15, g.getSourcePointAbs(edges[i]).getX(), 1e-6);
      assertEquals(0, g.getSourcePointAbs(edges[i]).getY(), 1e-6);
    }
  }
}
