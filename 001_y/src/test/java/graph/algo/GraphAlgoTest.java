/*
 * Checks algorithms of graph.algo on tiny graphs built from edge strings with graph(). Node
 * indices follow creation order, which lets ids() and edges() turn results into short strings such
 * as "0123" or "0>1 1>2" that the tests compare. Most tests run one algorithm family per method
 * and trace the expected numbers from the shape of the graph; UNIT gives every edge weight 1 for
 * the weighted checks.
 */
package graph.algo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import y.base.Edge;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YPoint;
import y.util.DataProviderAdapter;
import y.util.Maps;

class GraphAlgoTest {
  /** A graph with n nodes and the edges "s-t" (directed from s to t). */
  static Graph graph(int n, String edges) {
    // Tokens are split on single spaces, and empty tokens are skipped, so "" or a trailing space
    // adds no edge. An index of n or above throws ArrayIndexOutOfBoundsException, and a token that
    // is not a number throws NumberFormatException.
    Graph g = new Graph();
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++) v[i] = g.createNode();
    for (String e : edges.split(" ")) {
      if (!e.isEmpty()) g.createEdge(v[Integer.parseInt(e.split("-")[0])], v[Integer.parseInt(e.split("-")[1])]);
    }
    return g;
  }

  static Graph complete(int n) {
    StringBuilder sb = new StringBuilder();
    // Only pairs with i < j are added, so K_n has n(n-1)/2 edges, each directed from the lower
    // index to the higher; K4 has 6.
    for (int i = 0; i < n; i++) for (int j = i + 1; j < n; j++) sb.append(i).append('-').append(j).append(' ');
    return graph(n, sb.toString());
  }

  static String ids(NodeList nl) {
    StringBuilder sb = new StringBuilder();
    // Indices are joined without a separator, which reads unambiguously only while every index is
    // below 10.
    for (Object n : nl) sb.append(((Node) n).index());
    return sb.toString();
  }

  static final DataProviderAdapter UNIT = new DataProviderAdapter() {
    public double getDouble(Object o) { return 1; }
  };

  @Test
  void graphCheckerJob() {
    // The directed cycle 0>1>2>0 has 3 edges. Average degree 2 = 3 edges × 2 ends / 3 nodes,
    // directed density 0.5 = 3 / (3 × 2), and the directed diameter is 2 because 0 reaches 2 only
    // through 1.
    Graph cycle = graph(3, "0-1 1-2 2-0");
    assertTrue(GraphChecker.isCyclic(cycle));
    assertFalse(GraphChecker.isAcyclic(cycle));
    assertTrue(GraphChecker.isPlanar(cycle));
    assertTrue(GraphChecker.isConnected(cycle));
    assertTrue(GraphChecker.isStronglyConnected(cycle));
    assertTrue(GraphChecker.isBiconnected(cycle));
    assertFalse(GraphChecker.isBipartite(cycle));
    assertFalse(GraphChecker.isTree(cycle));
    assertEquals(2.0, GraphChecker.getAverageDegree(cycle, false), 1e-9);
    assertEquals(0.5, GraphChecker.getDensity(cycle, true), 1e-9);
    assertEquals(2.0, GraphChecker.getAverageWeightedDegree(cycle, false, UNIT), 1e-9);
    assertEquals(1.0, GraphChecker.getDiameter(cycle, false, UNIT), 1e-9);
    assertEquals(2.0, GraphChecker.getDiameter(cycle, true, UNIT), 1e-9);

    // Rooted at 0 with children 1 and 2, so it is a binary tree but not a 1-ary one.
    Graph tree = graph(4, "0-1 0-2 2-3");
    assertTrue(GraphChecker.isTree(tree));
    assertTrue(GraphChecker.isRootedTree(tree));
    assertTrue(GraphChecker.isForest(tree));
    assertTrue(GraphChecker.isNaryTree(tree, 2));
    assertFalse(GraphChecker.isNaryTree(tree, 1));
    assertTrue(GraphChecker.isBipartite(tree));
    assertFalse(GraphChecker.isBiconnected(tree));
    assertFalse(GraphChecker.isStronglyConnected(tree));
    // Both 0 and 2 point to 1, so no single root reaches every node.
    assertFalse(GraphChecker.isRootedTree(graph(3, "0-1 2-1")));
    assertTrue(GraphChecker.isForest(graph(4, "0-1 2-3")));
    assertFalse(GraphChecker.isConnected(graph(4, "0-1 2-3")));

    // Two parallel edges 0>1 plus the self-loop 1>1.
    Graph multi = graph(2, "0-1 0-1 1-1");
    assertFalse(GraphChecker.isSelfLoopFree(multi));
    assertFalse(GraphChecker.isSimple(multi));
    assertFalse(GraphChecker.isMultipleEdgeFree(multi));
    // Opposite edges still count as simple, but not as free of multiple edges.
    Graph antiparallel = graph(2, "0-1 1-0");
    assertTrue(GraphChecker.isSimple(antiparallel));
    assertFalse(GraphChecker.isMultipleEdgeFree(antiparallel));
    assertTrue(GraphChecker.isSimple(tree));
    assertTrue(GraphChecker.isSelfLoopFree(tree));
    assertTrue(GraphChecker.isMultipleEdgeFree(tree));
  }

  @Test
  void cyclesJob() {
    // The triangle 0>1>2>0 with the tail 2>3; only the three triangle edges lie on a cycle.
    Graph g = graph(4, "0-1 1-2 2-0 2-3");
    EdgeList cycle = Cycles.findCycle(g, true);
    assertEquals("0>1 1>2 2>0", edges(cycle));
    assertEquals(3, Cycles.findAllCycleEdges(g, true).size());
    assertEquals(3, Cycles.findAllCycleEdges(g, false).size());
    EdgeMap marks = g.createEdgeMap();
    // Both marking methods are expected to mark exactly one edge of the triangle, unlike
    // findAllCycleEdges, which returns all three.
    Cycles.findCycleEdgesDFS(g, marks);
    assertEquals(1, count(g, marks));
    Cycles.findCycleEdges(g, marks);
    assertEquals(1, count(g, marks));
    assertTrue(Cycles.findCycle(graph(3, "0-1 1-2"), true).isEmpty());
    // 0>1>2 plus 0>2 has no directed cycle, while the undirected view sees the triangle, which has
    // 3 edges.
    assertTrue(Cycles.findCycle(graph(3, "0-1 1-2 0-2"), true).isEmpty());
    assertEquals(3, Cycles.findCycle(graph(3, "0-1 1-2 0-2"), false).size());
  }

  static String edges(EdgeList el) {
    StringBuilder sb = new StringBuilder();
    // Each edge is written as source>target, separated by spaces; an empty list gives "".
    for (Object o : el) sb.append(sb.length() > 0 ? " " : "").append(((Edge) o).source().index()).append('>').append(((Edge) o).target().index());
    return sb.toString();
  }

  static int count(Graph g, EdgeMap marks) {
    int n = 0;
    for (Edge e : g.getEdgeArray()) if (marks.getBool(e)) n++;
    return n;
  }

  @Test
  void planarityJob() {
    // K4 is planar and K5 is not; next comes K3,3 with sides {0,1,2} and {3,4,5}, which is not
    // planar either.
    assertTrue(new PlanarityChecker().isPlanar(complete(4)));
    assertFalse(new PlanarityChecker().isPlanar(complete(5)));
    assertFalse(GraphChecker.isPlanar(graph(6, "0-3 0-4 0-5 1-3 1-4 1-5 2-3 2-4 2-5")));
  }

  @Test
  void substructuresJob() {
    assertEquals(1, Substructures.getCliques(complete(4), 4).size());
    // each node of the clique 0123 has one more partner, adjacent to none of the others
    assertEquals(1, Substructures.getCliques(graph(8, "0-1 0-2 0-3 1-2 1-3 2-3 0-4 1-5 2-6 3-7 4-5 5-6 6-7 7-4"), 4).size());
    // A path of four nodes gives one chain holding all four when the minimum size is 3.
    List chains = Substructures.getChains(graph(4, "0-1 1-2 2-3"), 3);
    assertEquals(1, chains.size());
    assertEquals("0123", ids(((Substructure) chains.get(0)).getNodes()));
    // The square 0-1-2-3 with the pendant 4 yields one cycle.
    List cycles = Substructures.getCycles(graph(5, "0-1 1-2 2-3 3-0 0-4"), 3);
    assertEquals(1, cycles.size());
    // Node 0 with four leaves is one star of all five nodes.
    List stars = Substructures.getStars(graph(5, "0-1 0-2 0-3 0-4"), 3);
    assertEquals(1, stars.size());
    assertEquals("01234", ids(((Substructure) stars.get(0)).getNodes()));
    assertEquals(1, Substructures.getTrees(graph(5, "0-1 1-2 2-0 2-3 3-4"), 3).size());
  }

  /** Two triangles joined by one edge; node i sits at (i * 10, 0) or (i * 10, 100). */
  static Graph twoTriangles() {
    // Two triangles, {0,1,2} and {3,4,5}, joined by the edge 2-3; the centers go in through
    // NODE_CENTER_DPKEY for the strategies that use them.
    final Graph g = graph(6, "0-1 1-2 2-0 3-4 4-5 5-3 2-3");
    NodeMap centers = g.createNodeMap();
    for (Node v : g.getNodeArray()) centers.set(v, new YPoint(v.index() * 10, v.index() < 3 ? 0 : 100));
    g.addDataProvider(NodeAggregation.NODE_CENTER_DPKEY, centers);
    return g;
  }

  @Test
  void aggregationJob() {
    NodeAggregation labels = new NodeAggregation("LABEL_PROPAGATION");
    labels.setOptions((byte) 0, (byte) 0, false);
    Map paths = labels.aggregate(twoTriangles());
    // The two triangles get two distinct paths, both under the same top prefix "g0/".
    assertEquals(2, new HashSet(paths.values()).size());
    for (Object p : paths.values()) assertTrue(((String) p).startsWith("g0/"));
    for (String s : NodeAggregation.STRATEGIES) {
      NodeAggregation a = new NodeAggregation(s);
      // The first option is 1 only for HIERARCHICAL and KMEANS, and the flag is true only for
      // PRIORITY_BASED; every strategy must map all 6 nodes.
      boolean centers = s.equals("HIERARCHICAL") || s.equals("KMEANS");
      a.setOptions((byte) (centers ? 1 : 0), (byte) 0, s.equals("PRIORITY_BASED"));
      Map result = a.aggregate(twoTriangles());
      assertEquals(6, result.size(), s);
    }
    NodeAggregation noCenters = new NodeAggregation("KMEANS");
    noCenters.setOptions((byte) 0, (byte) 0, false);
    // KMEANS with the center option 0 yields null instead of a map.
    assertNull(noCenters.aggregate(twoTriangles()));
    assertThrows(IllegalArgumentException.class, () -> new NodeAggregation("SPECTRAL"));
  }

  @Test
  void aggregationWrappersSplitTypesAndCollapseSubstructures() {
    Graph g = twoTriangles();
    NodeMap types = g.createNodeMap();
    // Even and odd indices become two types; with the second option at 1, nodes of different types
    // must never share a path.
    for (Node v : g.getNodeArray()) types.set(v, v.index() % 2 == 0 ? "even" : "odd");
    g.addDataProvider(NodeAggregation.NODE_TYPE_DPKEY, types);
    NodeAggregation separate = new NodeAggregation("LOUVAIN");
    separate.setOptions((byte) 0, (byte) 1, false);
    Map paths = separate.aggregate(g);
    for (Node a : g.getNodeArray()) for (Node b : g.getNodeArray()) {
      if (types.get(a) != types.get(b)) assertFalse(paths.get(a).equals(paths.get(b)));
    }
    NodeAggregation subs = new NodeAggregation("LABEL_PROPAGATION");
    subs.setSubstructures(true);
    subs.setOptions((byte) 0, (byte) 0, false);
    // A triangle with the chain 2-3-4-5-6; the result covers all 7 nodes and the input graph still
    // has its 7 nodes and 7 edges afterwards.
    Graph chain = graph(7, "0-1 1-2 2-0 2-3 3-4 4-5 5-6");
    assertEquals(7, subs.aggregate(chain).size());
    assertEquals(7, chain.nodeCount());
    assertEquals(7, chain.edgeCount());
    // Two squares joined by 3-4 give two distinct paths.
    Map cycles = subs.aggregate(graph(8, "0-1 1-2 2-3 3-0 3-4 4-5 5-6 6-7 7-4"));
    assertEquals(2, new HashSet(cycles.values()).size());
  }

  @Test
  void metricsAndCommunitiesJob() {
    Graph g = graph(4, "0-1 1-2 2-0 2-3");
    NodeMap cc = g.createNodeMap();
    assertEquals(0.833, ClusteringCoefficient.calculate(g, cc, false), 1e-3);
    Graph path = graph(3, "0-1 1-2");
    EdgeMap between = path.createEdgeMap();
    new BetweennessCalculator().calculate(path, between);
    // On the path 0-1-2 each edge lies on 4 shortest paths between ordered pairs; for 0-1 these
    // are 0-1, 0-2, 1-0 and 2-0.
    assertEquals(4.0, between.getDouble(path.getEdgeArray()[0]), 1e-9);
    assertEquals(4.0, between.getDouble(path.getEdgeArray()[1]), 1e-9);
    Graph diamond = graph(4, "0-1 0-2 1-3 2-3");
    BetweennessCalculator directed = new BetweennessCalculator();
    directed.setDirected(true);
    EdgeMap shares = diamond.createEdgeMap();
    directed.calculate(diamond, shares);
    // 0>1 lies on the path 0>1 and on one of the two shortest paths 0>3
    assertEquals(1.5, shares.getDouble(diamond.getEdgeArray()[0]), 1e-9);
    Graph triangles = graph(6, "0-1 1-2 2-0 3-4 4-5 5-3");
    // Two separate triangles give two labels.
    assertEquals(2, LabelPropagation.propagate(triangles));
    NodeMap groups = Maps.createHashedNodeMap();
    assertEquals(2, Groups.edgeBetweennessClustering(twoTriangles(), groups, false, 1, 6, null));
    NodeMap centrality = g.createNodeMap();
    // In the triangle with pendant, node 2 has three neighbours and must score above node 3, which
    // has only node 2.
    assertTrue(EigenvectorCentrality.calculate(g, centrality));
    assertTrue(centrality.getDouble(g.getNodeArray()[2]) > centrality.getDouble(g.getNodeArray()[3]));
    NodeMap labels = Maps.createHashedNodeMap();
    for (Node v : triangles.getNodeArray()) labels.setInt(v, v.index() < 3 ? 0 : 1);
    // All 6 edges of the two triangles join nodes with the same label.
    assertEquals(6.0, EdgeMeasure.createSameLabelCount().measure(triangles.getEdgeArray(), labels, 2), 1e-9);
    assertEquals(2, DegeneracyOrder.computeDegeneracy(g, g.createNodeMap()));
    NodeMap closeness = g.createNodeMap();
    Closeness.computeCloseness(g, closeness, false);
    // Node 2 is 1 step from each of the other three nodes, so the sum is 3 and the closeness is
    // 1/3.
    assertEquals(1 / 3.0, closeness.getDouble(g.getNodeArray()[2]), 1e-9);
    NodeMap ecc = g.createNodeMap();
    Eccentricity.computeEccentricity(g, ecc, false);
    assertEquals(1.0, ecc.getDouble(g.getNodeArray()[2]), 1e-9);
  }

  @Test
  void eigenvectorCentralityGivesNodesWithoutEdgesZero() {
    // Without edges every adjacency row is empty, so the first multiplication gives all zeros.
    // normalize then finds max 0, uses the factor 1 and leaves the zeros as they are, and
    // converged sees two equal zero vectors, so calculate reports success with 0 for every node.
    Graph g = graph(3, "");
    NodeMap centrality = g.createNodeMap();
    assertTrue(EigenvectorCentrality.calculate(g, centrality));
    assertEquals(0.0, centrality.getDouble(g.firstNode())); // not NaN
  }

  @Test
  void girvanNewmanGroupsAndTheirModularity() {
    Graph path = graph(4, "0-1 1-2 2-3");
    NodeMap groups = Maps.createHashedNodeMap();
    // Splitting the path 0-1-2-3 into two groups keeps 0 and 1 together.
    assertEquals(2, Groups.edgeBetweennessClustering(path, groups, false, 1, 4, null));
    assertEquals(groups.getInt(path.getNodeArray()[0]), groups.getInt(path.getNodeArray()[1]));
    EdgeMeasure modularity = EdgeMeasure.createModularity();
    // With m = 3, each group has 1 inner edge and a degree sum of 3, so Q = 2 × (1/3 - (3/6)²) = 2
    // × 1/12 = 1/6.
    assertEquals(1 / 6.0, modularity.measure(path.getEdgeArray(), groups, 2), 1e-9);
    Graph triangles = twoTriangles();
    NodeMap labels = Maps.createHashedNodeMap();
    for (Node v : triangles.getNodeArray()) labels.setInt(v, v.index() < 3 ? 0 : 1);
    // With m = 7, each triangle has 3 inner edges and a degree sum of 7, so Q = 2 × (3/7 - 1/4) =
    // 5/14; one group over all nodes gives 7/7 - 1 = 0.
    assertEquals(5 / 14.0, modularity.measure(triangles.getEdgeArray(), labels, 2), 1e-9);
    for (Node v : triangles.getNodeArray()) labels.setInt(v, 0);
    assertEquals(0, modularity.measure(triangles.getEdgeArray(), labels, 1), 1e-9);
  }

  @Test
  void unionFindAndTightTreeJob() {
    Graph g = graph(4, "");
    Node[] v = g.getNodeArray();
    DisjointNodeSets sets = new DisjointNodeSets(g);
    sets.union(v[0], v[1]);
    sets.union(v[2], v[3]);
    assertTrue(sets.inSameSet(v[1], v[0]));
    assertFalse(sets.inSameSet(v[1], v[2]));
    // Joining 1 and 3 merges {0,1} with {2,3}, so 0 and 2 end up in one set.
    sets.union(v[1], v[3]);
    assertTrue(sets.inSameSet(v[0], v[2]));

    int[] levels = {0, 5};
    // The edge 0>1 with minimum length 1 pulls node 1 from level 5 down to level 1.
    assertEquals(2, new TightTreeLayering().assignLevels(graph(2, "0-1"), levels, new int[] {1}));
    assertArrayEquals(new int[] {0, 1}, levels);
  }

  @Test
  void componentsTreesAndPathsFollowEdgeDirectionOnlyWhenAsked() {
    // The triangle 0-1-2, the chain 2>3>4 and the self-loop at 5. This gives 2 connected
    // components, 4 strongly connected ones ({0,1,2}, {3}, {4}, {5}) and 3 blocks (the triangle,
    // 2-3 and 3-4).
    Graph g = graph(6, "0-1 1-2 2-0 2-3 3-4 5-5");
    assertEquals(2, GraphConnectivity.connectedComponents(g).length);
    assertEquals(4, GraphConnectivity.stronglyConnectedComponents(g, g.createNodeMap()));
    assertEquals(3, GraphConnectivity.biconnectedComponents(g).length);
    NodeList[] trees = Trees.getUndirectedTreeNodes(g);
    assertEquals(1, trees.length);
    assertEquals("234", ids(trees[0]));
    // No directed path leads from 3 to 0; the undirected path runs over 2>3 and 2>0 and is listed
    // in the edges' own direction.
    assertEquals("", edges(Paths.findPath(g, g.getNodeArray()[3], g.getNodeArray()[0], true)));
    assertEquals("2>3 2>0", edges(Paths.findPath(g, g.getNodeArray()[3], g.getNodeArray()[0], false)));
    double[] dist = new double[6];
    ShortestPaths.uniform(g, g.getNodeArray()[0], true, dist);
    // Distances follow the edge direction from 0, and node 5 stays unreachable at infinity.
    assertArrayEquals(new double[] {0, 1, 2, 3, 4, Double.POSITIVE_INFINITY}, dist);
    assertFalse(NodeOrders.topological(g, new int[6]));
    assertTrue(NodeOrders.topological(graph(3, "2-1 1-0"), new int[3]));
    NodeMap core = g.createNodeMap();
    // The triangle makes the largest core order 2.
    assertEquals(2, GraphConnectivity.kCore(g, core));
  }
}
