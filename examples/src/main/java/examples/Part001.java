/*
 * Runs graph.algo algorithms on small graphs whose nodes are named by letters, and prints the
 * results section by section. graph() builds each graph and attaches the node names as the "names"
 * data provider. name(), nodes(), edges() and named() read that provider to format output. call()
 * and fits() reach package-private classes and members by reflection. main works through property
 * checks, cycles, planarity, substructures, node aggregation, metrics, union-find and layering,
 * then calls run() on the other example classes in a fixed order.
 */
package examples;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import graph.algo.Cycles;
import graph.algo.GraphChecker;
import graph.algo.NodeAggregation;
import graph.algo.Substructure;
import graph.algo.Substructures;
import y.base.Edge;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YPoint;
import y.util.DataProviderAdapter;

/**
 * The graph algorithms of 001_y (package graph.algo) on small graphs. Public classes are called
 * directly; package-private ones (metrics, union-find, layering) through reflection, as only the
 * library's own absent layouters would call them.
 */
public class Part001 {
  /**
   * Replaced by every graph() call, so it only holds the names of the graph built last. name()
   * therefore reads the graph's own data provider instead of this field.
   */
  static NodeMap names;

  /** A graph on the nodes named by letters, with directed edges such as "ab bc". */
  static Graph graph(String nodes, String edges) {
    Graph g = new Graph();
    names = g.createNodeMap();
    // Node i gets the i-th letter of nodes.
    Node[] v = new Node[nodes.length()];
    for (int i = 0; i < v.length; i++) names.set(v[i] = g.createNode(), "" + nodes.charAt(i));
    // Each edge token is two letters, looked up with indexOf, so "ab bc" gives a->b and b->c. A
    // repeated letter resolves to its first node. An unknown letter gives index -1 and throws. An
    // empty edges string splits into one empty token, whose charAt(0) throws, so every graph needs
    // at least one edge.
    for (String e : edges.split(" ")) g.createEdge(v[nodes.indexOf(e.charAt(0))], v[nodes.indexOf(e.charAt(1))]);
    // Registering the map under "names" lets name() resolve nodes of any graph built here, even
    // after the static field has moved on.
    g.addDataProvider("names", names);
    return g;
  }

  static String name(Graph g, Object n) {
    return (String) g.getDataProvider("names").get(n);
  }

  static String nodes(Graph g, NodeList nl) {
    StringBuilder sb = new StringBuilder();
    for (Object n : nl) sb.append(name(g, n));
    return sb.toString();
  }

  static String edges(Graph g, EdgeList el) {
    StringBuilder sb = new StringBuilder("[");
    // The separator is added only once something follows the opening bracket (length > 1), e.g.
    // two edges print as "[a->b, b->c]".
    for (Object e : el) sb.append(sb.length() > 1 ? ", " : "").append(name(g, ((Edge) e).source())).append("->").append(name(g, ((Edge) e).target()));
    return sb.append("]").toString();
  }

  /**
   * Gives every object a weight of 1. It is passed wherever a weight provider is needed.
   */
  static final DataProviderAdapter UNIT = new DataProviderAdapter() {
    public double getDouble(Object o) {
      return 1;
    }
  };

  /** Calls a (possibly package-private) method or constructor ("new") of graph.algo.cls. */
  static Object call(Object target, String cls, String method, Object... args) throws Exception {
    Class<?> c = Class.forName("graph.algo." + cls);
    // The name "new" selects constructors; any other name selects declared methods.
    Executable[] candidates = method.equals("new") ? c.getDeclaredConstructors() : c.getDeclaredMethods();
    for (Executable x : candidates) {
      // Takes the first executable whose name and arguments fit. getDeclaredMethods returns
      // methods in no specified order, so if two overloads both fit, either may be chosen.
      if ((method.equals("new") || x.getName().equals(method)) && fits(x.getParameterTypes(), args)) {
        // Needed so that package-private members can be invoked from this package.
        x.setAccessible(true);
        // target is null for static methods. Exceptions thrown by the callee arrive wrapped in
        // InvocationTargetException, which main relies on further down.
        return x instanceof Method ? ((Method) x).invoke(target, args) : ((Constructor<?>) x).newInstance(args);
      }
    }
    throw new NoSuchMethodException(cls + "." + method);
  }

  static boolean fits(Class<?>[] types, Object[] args) {
    if (types.length != args.length) return false;
    for (int i = 0; i < types.length; i++) {
      // wrap() turns a primitive parameter type into its box, so an autoboxed Integer argument
      // fits an int parameter. A null argument is accepted for every parameter type.
      if (args[i] != null && !MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i])) return false;
    }
    return true;
  }

  public static void main(String[] args) throws Exception {
    System.out.println("== graph property checks");
    // Three graphs: a directed triangle; a tree-shaped graph a->b, a->c, c->d; and a double edge
    // a->b with a loop b->b.
    for (Graph g : new Graph[] {graph("abc", "ab bc ca"), graph("abcd", "ab ac cd"), graph("ab", "ab ab bb")}) {
      System.out.println(GraphChecker.isAcyclic(g) + " acyclic, " + GraphChecker.isCyclic(g) + " cyclic, " + GraphChecker.isPlanar(g) + " planar, "
          + GraphChecker.isConnected(g) + " connected, " + GraphChecker.isStronglyConnected(g) + " strongly connected, "
          + GraphChecker.isBiconnected(g) + " biconnected, " + GraphChecker.isBipartite(g) + " bipartite, " + GraphChecker.isTree(g) + " tree, "
          + GraphChecker.isRootedTree(g) + " rooted tree, " + GraphChecker.isForest(g) + " forest, " + GraphChecker.isNaryTree(g, 2) + " binary tree, "
          + GraphChecker.isSelfLoopFree(g) + " self-loop free, " + GraphChecker.isSimple(g) + " simple, " + GraphChecker.isMultipleEdgeFree(g) + " multiple-edge free");
      System.out.println("  average degree " + GraphChecker.getAverageDegree(g, false) + ", weighted " + GraphChecker.getAverageWeightedDegree(g, false, UNIT)
          + ", diameter " + GraphChecker.getDiameter(g, true, UNIT) + ", density " + GraphChecker.getDensity(g, true));
    }

    System.out.println("== cycles");
    // Two graphs: a triangle a-b-c with a tail c->d, and a ring b-c-d-e-b entered from a by a->b
    // and a->e.
    for (Graph g : new Graph[] {graph("abcd", "ab bc ca cd"), graph("abcde", "ab bc cd de eb ae")}) {
      EdgeMap marks = g.createEdgeMap();
      // One edge map serves both marking calls. The DFS marks are copied into dfs before the map
      // is passed to findCycleEdges.
      Cycles.findCycleEdgesDFS(g, marks);
      EdgeList dfs = new EdgeList();
      for (Edge e : g.getEdgeArray()) if (marks.getBool(e)) dfs.add(e);
      Cycles.findCycleEdges(g, marks);
      EdgeList broken = new EdgeList();
      for (Edge e : g.getEdgeArray()) if (marks.getBool(e)) broken.add(e);
      System.out.println("findCycle " + edges(g, Cycles.findCycle(g, true)) + ", all directed cycle edges " + edges(g, Cycles.findAllCycleEdges(g, true))
          + ", back edges " + edges(g, dfs) + ", edges to reverse " + edges(g, broken));
    }
    System.out.println("a path has no cycle: " + edges(graph("abc", "ab bc"), Cycles.findCycle(graph("abc", "ab bc"), false)));

    System.out.println("== planarity");
    // K4 is complete on four nodes, K5 on five, and K3,3 joins each of a, b, c to each of d, e, f.
    System.out.println("K4 planar: " + GraphChecker.isPlanar(graph("abcd", "ab ac ad bc bd cd")));
    System.out.println("K5 planar: " + GraphChecker.isPlanar(graph("abcde", "ab ac ad ae bc bd be cd ce de")));
    System.out.println("K3,3 planar: " + GraphChecker.isPlanar(graph("abcdef", "ad ae af bd be bf cd ce cf")));

    System.out.println("== substructures");
    // a triangle with a ring hanging at c, a star at h with a tail l-m-n, a path o-p-q-r
    Graph s = graph("abcdefghijklmnopqr", "ab bc ca cd de ef fg gd hi hj hk hl lm mn op pq qr");
    String[] kinds = {"cliques", "trees", "stars", "cycles", "chains"};
    for (int i = 0; i < kinds.length; i++) {
      // The loop index selects the search: cliques and trees of size 3, stars of size 2, and
      // cycles and chains of size 3.
      List found = i == 0 ? Substructures.getCliques(s, 3) : i == 1 ? Substructures.getTrees(s, 3) : i == 2 ? Substructures.getStars(s, 2)
          : i == 3 ? Substructures.getCycles(s, 3) : Substructures.getChains(s, 3);
      System.out.print(kinds[i] + ":");
      for (Iterator it = found.iterator(); it.hasNext(); ) System.out.print(" " + nodes(s, ((Substructure) it.next()).getNodes()));
      System.out.println();
    }
    System.out.println("cliques of K4: " + Substructures.getCliques(graph("abcd", "ab ac ad bc bd cd"), 4).size());

    System.out.println("== node aggregation");
    // Two triangles a-b-c and d-e-f, joined by the edge c->d.
    Graph twoTriangles = graph("abcdef", "ab bc ca de ef fd cd");
    NodeMap types = twoTriangles.createNodeMap();
    // With nodes indexed 0 to 5 in creation order, even indices give round (a, c, e) and odd
    // indices give square (b, d, f).
    for (Node v : twoTriangles.getNodeArray()) types.set(v, v.index() % 2 == 0 ? "round" : "square");
    // a K5 core a..e, each core node with one pendant f..j
    Graph hub = graph("abcdefghij", "ab ac ad ae bc bd be cd ce de af bg ch di ej");
    for (Graph g : new Graph[] {twoTriangles, hub}) {
      NodeMap centers = g.createNodeMap();
      // x is index mod 5 times 10, and y is 0 for the first half of the nodes and 100 for the
      // rest. In twoTriangles node d (index 3) sits at (30,100); in hub node f (index 5) sits at
      // (0,100).
      for (Node v : g.getNodeArray()) centers.set(v, new YPoint(v.index() % 5 * 10, v.index() < g.nodeCount() / 2 ? 0 : 100));
      g.addDataProvider(NodeAggregation.NODE_CENTER_DPKEY, centers);
      for (String strategy : NodeAggregation.STRATEGIES) {
        NodeAggregation aggregation = new NodeAggregation(strategy);
        aggregation.setLimits(2, 3, 2, 10);
        boolean byCenter = strategy.equals("HIERARCHICAL") || strategy.equals("KMEANS");
        // The first option byte is 1 only for HIERARCHICAL and KMEANS, and the last flag is true
        // only for PRIORITY_BASED.
        aggregation.setOptions((byte) (byCenter ? 1 : 0), (byte) 0, strategy.equals("PRIORITY_BASED"));
        System.out.println(strategy + ": " + named(g, aggregation.aggregate(g)));
      }
    }
    // The types are added after the strategy loop, so only the LOUVAIN runs below see them.
    twoTriangles.addDataProvider(NodeAggregation.NODE_TYPE_DPKEY, types);
    String[] wrappers = {"separate type", "partly separate type"};
    // flags 1 and 2 are passed as the second option byte and also pick the matching label from
    // wrappers.
    for (int flags = 1; flags <= 2; flags++) {
      NodeAggregation aggregation = new NodeAggregation("LOUVAIN");
      aggregation.setOptions((byte) 0, (byte) flags, false);
      System.out.println(wrappers[flags - 1] + " (round a c e, square b d f): " + named(twoTriangles, aggregation.aggregate(twoTriangles)));
    }
    NodeAggregation inner = new NodeAggregation("PAGE_RANK_TOP");
    inner.setLimits(2, 3, 2, 10);
    System.out.println("replace inner original nodes (core nodes with a pendant become groups): " + named(hub, inner.aggregate(hub)));
    Graph wheel = graph("hijklmn", "hi hj hk hl hm hn ij jk kl lm mn");
    // Only the last limit changes between runs, from 3 to 4.
    for (int max = 3; max <= 4; max++) {
      NodeAggregation uniform = new NodeAggregation("LABEL_PROPAGATION");
      uniform.setLimits(10, 3, 2, max);
      System.out.println("uniform clustering, at most " + max + " children: " + named(wheel, uniform.aggregate(wheel)));
    }
    NodeAggregation collapse = new NodeAggregation("LABEL_PROPAGATION");
    collapse.setSubstructures(true);
    Graph tail = graph("abcdefg", "ab bc ca cd de ef fg");
    System.out.println("substructure aggregation (chain d..g collapsed): " + named(tail, collapse.aggregate(tail)));
    NodeAggregation noCenters = new NodeAggregation("KMEANS");
    // wheel has no node centre provider, and the result is printed as returned rather than through
    // named().
    System.out.println("KMEANS without node centers: " + noCenters.aggregate(wheel));
    try {
      // An unknown strategy name is expected to raise IllegalArgumentException, whose message is
      // printed.
      new NodeAggregation("SPECTRAL");
    } catch (IllegalArgumentException e) {
      System.out.println("mistake: " + e.getMessage());
    }

    System.out.println("== metrics and communities");
    // Three graphs: a triangle with a tail, two joined triangles, and a path a-b-c-d.
    for (Graph g : new Graph[] {graph("abcd", "ab bc ca cd"), graph("abcdef", "ab bc ca de ef fd cd"), graph("abcd", "ab bc cd")}) {
      NodeMap values = g.createNodeMap();
      System.out.print("clustering coefficient " + call(null, "ClusteringCoefficient", "calculate", g, values, false));
      EdgeMap betweenness = g.createEdgeMap();
      // BetweennessCalculator is created reflectively first, then its instance method fills the
      // edge map.
      call(call(null, "BetweennessCalculator", "new"), "BetweennessCalculator", "calculate", g, betweenness);
      System.out.print(", betweenness");
      for (Edge e : g.getEdgeArray()) System.out.print(" " + name(g, e.source()) + name(g, e.target()) + "=" + betweenness.getDouble(e));
      System.out.println();
      NodeMap groups = g.createNodeMap();
      System.out.println("  label propagation groups " + call(null, "LabelPropagation", "propagate", g)
          + ", Girvan-Newman groups " + call(null, "Groups", "edgeBetweennessClustering", g, groups, false, 1, g.nodeCount(), null));
      // Reuses values, overwriting the clustering coefficients with eigenvector centralities.
      call(null, "EigenvectorCentrality", "calculate", g, values);
      System.out.print("  eigenvector centrality");
      for (Node n : g.getNodeArray()) System.out.printf(" %s=%.3f", name(g, n), values.getDouble(n));
      System.out.println();
      // Measures the groups map that edgeBetweennessClustering filled above, so it must run after
      // that call.
      System.out.println("  modularity of the Girvan-Newman groups " + call(call(null, "EdgeMeasure", "createModularity"), "EdgeMeasure", "measure",
          g.getEdgeArray(), groups, g.nodeCount()) + ", degeneracy " + call(null, "DegeneracyOrder", "computeDegeneracy", g, g.createNodeMap()));
      NodeMap closeness = g.createNodeMap(), eccentricity = g.createNodeMap();
      call(null, "Closeness", "computeCloseness", g, closeness, false);
      call(null, "Eccentricity", "computeEccentricity", g, eccentricity, false);
      System.out.print("  closeness/eccentricity");
      for (Node n : g.getNodeArray()) System.out.printf(" %s=%.3f/%.3f", name(g, n), closeness.getDouble(n), eccentricity.getDouble(n));
      System.out.println();
    }
    try {
      // Errors raised inside a reflective call come wrapped, so the message is read from the
      // cause.
      call(call(null, "BetweennessCalculator", "new"), "BetweennessCalculator", "setMaxPathLength", 1);
    } catch (java.lang.reflect.InvocationTargetException e) {
      System.out.println("mistake: " + e.getCause().getMessage());
    }

    System.out.println("== union-find and disjoint node sets");
    Graph sets = graph("abcde", "ab");
    Node[] n = sets.getNodeArray();
    // Sets over the nodes a to e; n[i] is the i-th node in creation order.
    Object disjoint = call(null, "DisjointNodeSets", "new", sets);
    call(disjoint, "DisjointNodeSets", "union", n[0], n[1]);
    call(disjoint, "DisjointNodeSets", "union", n[2], n[3]);
    System.out.println("a~b " + call(disjoint, "DisjointNodeSets", "inSameSet", n[0], n[1]) + ", b~c " + call(disjoint, "DisjointNodeSets", "inSameSet", n[1], n[2])
        + ", d~e " + call(disjoint, "DisjointNodeSets", "inSameSet", n[3], n[4]));
    // Joins the pair {a, b} and the pair {c, d} through b and d.
    call(disjoint, "DisjointNodeSets", "union", n[1], n[3]);
    System.out.println("after union(b, d): a~c " + call(disjoint, "DisjointNodeSets", "inSameSet", n[0], n[2]) + ", representative of c: " + name(sets, call(disjoint, "DisjointNodeSets", "find", n[2])));

    System.out.println("== tight tree layering");
    int[][] levelSets = {{0, 5}, {0, 3, 5}};
    Graph[] layered = {graph("ab", "ab"), graph("abc", "ab bc ac")};
    int[][] lengths = {{1}, {1, 1, 1}};
    for (int i = 0; i < layered.length; i++) {
      // levelSets[i] is passed in and printed after the call, so the output shows whatever
      // assignLevels leaves in the array.
      Object count = call(call(null, "TightTreeLayering", "new"), "TightTreeLayering", "assignLevels", layered[i], levelSets[i], lengths[i]);
      System.out.println(count + " levels: " + java.util.Arrays.toString(levelSets[i]));
    }
    // The remaining example sections run in this fixed order after the graph.algo section.
    Part001Hierarchic.run();
    Part001Organic.run();
    Part001Polyline.run();
    Part001Orthogonal.run();
    Part001Views.run();
    Part001Layout.run();
    Part001SeriesParallel.run();
    Part001Pages.run();
    Part001Routers.run();
    Part001Clearance.run();
  }

  static String named(Graph g, Map paths) {
    // null stands for a strategy that gave no result and prints as "not applicable".
    if (paths == null) return "not applicable";
    StringBuilder sb = new StringBuilder();
    // Prints each entry as "name=value" in the map's iteration order; the trailing space is
    // trimmed.
    for (Object e : paths.entrySet()) sb.append(name(g, ((Map.Entry) e).getKey())).append('=').append(((Map.Entry) e).getValue()).append(' ');
    return sb.toString().trim();
  }
}
