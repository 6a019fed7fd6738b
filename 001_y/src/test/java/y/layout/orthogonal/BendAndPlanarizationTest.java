/*
 * Tests three parts of orthogonal layout on tiny graphs. These are bend assignment on a triangle
 * under edge weights and blocked edges, planarization that adds nodes where edges cross, and path
 * search across the faces of an embedded cube. Each test wires the parts by hand. It gives them a
 * PlanarInformation and their input maps, calls compute, embed or a path search, and then reads
 * the result from output maps, the graph and the planar information.
 */
package y.layout.orthogonal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.DefaultLayoutGraph;
import y.layout.orthogonal.bend.BendRouter;
import y.layout.orthogonal.biconnected.DebugFlags;
import y.layout.orthogonal.biconnected.OrthogonalPlanarizer;
import y.layout.orthogonal.edgelabel.LayoutContext;
import y.layout.orthogonal.network.PathFinder;
import y.layout.orthogonal.network.PlanarizationContext;
import y.layout.planar.CombinatorialEmbedder;
import y.layout.planar.PlanarInformation;
import y.util.Maps;

class BendAndPlanarizationTest
{
  /** The bends of the edge (both directions) the router put on a triangle. */
  static int[] triangleBends(int heavy, int... blocked) {
    Graph g = new Graph();
    Node[] v = {g.createNode(), g.createNode(), g.createNode()};
    Edge[] e = {g.createEdge(v[0], v[1]), g.createEdge(v[1], v[2]), g.createEdge(v[2], v[0])};
    PlanarInformation pi = new PlanarInformation(g);
    pi.createReverseEdges();
    pi.calcFaces();
    EdgeMap weights = Maps.createHashedEdgeMap(), block = Maps.createHashedEdgeMap(), labels = Maps.createHashedEdgeMap();
    if (heavy >= 0) {
      weights.setInt(e[heavy], 5);
      weights.setInt(pi.getReverse(e[heavy]), 5);
    }
    for (int b : blocked) block.setBool(e[b], true);
    BendRouter router = new BendRouter();
    router.bind(new LayoutContext(pi));
    router.setEdgeWeights(weights);
    router.setBlockedEdges(block);
    router.setOutput(labels);
    router.compute();
    int[] bends = new int[4];
    for (int i = 0; i < 3; i++) bends[i] = ((int[]) labels.get(e[i])).length - 1;
    bends[3] = router.getBendCount();
    return bends;
  }

  @Test
  void aTriangleTakesOneBendWhereItIsCheapAndNotBlocked() {
    int[] free = triangleBends(-1);
    // An orthogonal drawing of a triangle needs a bend, because a rectilinear polygon has at least
    // four corners and a triangle has only three; exactly one bend is expected.
    assertEquals(1, free[3]);
    assertEquals(1, free[0] + free[1] + free[2]);
    int[] heavy = triangleBends(0);
    // Weighting edge 0 moves the bend to another edge, and the total stays one.
    assertEquals(0, heavy[0]);
    assertEquals(1, heavy[3]);
    int[] onlyFirst = triangleBends(0, 1, 2);
    // With edges 1 and 2 blocked, edge 0 takes the bend despite its weight.
    assertEquals(1, onlyFirst[0]);
  }

  @Test
  void thePlanarizerCrossesK5OnceAndTakesItsHelperEdgesOut() {
    // K5 as ten node pairs, then two separate triangles as six pairs.
    int[][][] graphs = {{{0, 1}, {0, 2}, {0, 3}, {0, 4}, {1, 2}, {1, 3}, {1, 4}, {2, 3}, {2, 4}, {3, 4}},
        {{0, 1}, {1, 2}, {2, 0}, {3, 4}, {4, 5}, {5, 3}}};
    int[] crossings = {1, 0};
    for (int k = 0; k < graphs.length; k++) {
      // Five nodes for the ten-edge K5, six for the two triangles.
      DefaultLayoutGraph g = OrthogonalLayouterTest.graph(graphs[k].length == 10 ? 5 : 6, graphs[k]);
      PlanarInformation pi = new PlanarInformation(g);
      OrthogonalPlanarizer planarizer = new OrthogonalPlanarizer();
      planarizer.setEdgeStates(new DebugFlags(g));
      planarizer.setEdgeDirections(g.createEdgeMap());
      planarizer.setEdgePorts(g.createEdgeMap());
      planarizer.setEdgeWidths(g.createEdgeMap());
      planarizer.setEdgeGroups(g.createEdgeMap());
      planarizer.setNodeOrientations(g.createNodeMap());
      planarizer.setPlanarInformation(pi);
      planarizer.embed();
      int made = 0;
      // Nodes that the planar information does not count as vertices are the ones added at
      // crossings.
      for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) made += pi.isVertex(nc.node()) ? 0 : 1;
      assertEquals(crossings[k], made);
      // each crossing adds two edges; no helper edge of the planarizer is left
      assertEquals(2 * (graphs[k].length + 2 * made), g.edgeCount());
      // Euler for each component: nodes - edges + faces = 2
      assertEquals(2 * (k + 1), g.nodeCount() - g.edgeCount() / 2 + pi.faceCount());
    }
  }

  @Test
  void thePathFinderCrossesAsFewEdgesAsItMust() {
    // a cube: the outer square 0-3, the inner square 4-7, spokes i to i+4
    Graph g = new Graph();
    Node[] v = new Node[8];
    for (int i = 0; i < 8; i++) v[i] = g.createNode();
    for (int i = 0; i < 4; i++) {
      g.createEdge(v[i], v[(i + 1) % 4]);
      g.createEdge(v[4 + i], v[4 + (i + 1) % 4]);
      g.createEdge(v[i], v[i + 4]);
    }
    PlanarInformation pi = new PlanarInformation(g);
    CombinatorialEmbedder embedder = new CombinatorialEmbedder();
    embedder.setPlanarInformation(pi);
    embedder.embed();
    PathFinder finder = new PathFinder(new PlanarizationContext(pi, null));
    // into a face at 0, across one edge, out of a face at 6; 5 shares a face with 0
    assertEquals(3, finder.findShortestPath(v[0], v[6]).size());
    EdgeList path = new EdgeList();
    // The cheapest path from 0 to 5, two nodes that share a face, must cost 2.0 and hold two
    // entries.
    assertEquals(2.0, finder.findCheapestPath(v[0], v[5], new EdgeList(), path));
    assertEquals(2, path.size());
    finder.dispose();
  }
}
