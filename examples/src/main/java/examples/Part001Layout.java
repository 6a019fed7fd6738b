/*
 * Runs a series of layout runs on small graphs and prints each node's centre and each edge's path
 * afterwards. graph() builds a DefaultLayoutGraph from letter strings and stores each node's
 * letter in the static names map. It also registers that map under the "names" key, so node() and
 * print() can find names through the graph itself. run() goes through random, generic tree, tree,
 * orientation, compact, tree reduction, bounded placer, HV tree, router context, curve, bus scope,
 * barycenter, port and hider steps. Each step builds a fresh graph, except the hider step, which
 * reuses the barycenter graph. Some steps build library classes by reflection with setAccessible,
 * so those constructor signatures must match exactly.
 */
package examples;

import java.awt.Rectangle;
import java.util.Arrays;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeMap;
import y.base.WrongGraphStructure;
import y.geom.YInsets;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.layout.IntersectionCalculator;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.OrientationLayouter;
import y.layout.PlaceNodesAtBarycenterStage;
import y.layout.PortCalculator;
import y.layout.PortConstraintKeys;
import y.layout.random.RandomLayouter;
import y.layout.router.AutoScopeSupport;
import y.layout.router.BusDescriptor;
import y.layout.router.BusRouter;
import y.layout.router.CurveRoutingStage;
import y.layout.tree.AbstractRotatableNodePlacer;
import y.layout.tree.AssistantPlacer;
import y.layout.tree.CompactNodePlacer;
import y.layout.tree.GenericTreeLayouter;
import y.layout.tree.GroupedNodePlacer;
import y.layout.tree.HVTreeLayouter;
import y.layout.tree.LeafPlacer;
import y.layout.tree.LeftRightPlacer;
import y.layout.tree.SimpleNodePlacer;
import y.layout.tree.TreeLayouter;
import y.layout.tree.TreeReductionStage;
import y.util.GraphHider;

/**
 * The layouters and stages of 001_y (y.layout, y.layout.random, y.layout.tree, y.layout.router,
 * y.util.GraphHider) on a small tree and on a graph with a cycle.
 */
public class Part001Layout {
  /**
   * Holds the names of the most recently built graph only, because every graph() call replaces it.
   * Code that reads it directly, rather than through the "names" provider, must run before the
   * next graph is built.
   */
  static NodeMap names;

  /** Nodes named by letters, 30x20; directed edges such as "ab bc". */
  static DefaultLayoutGraph graph(String nodes, String edges) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    names = g.createNodeMap();
    // Registering the map lets node() and print() look names up on any LayoutGraph, without
    // relying on the static field.
    g.addDataProvider("names", names);
    Node[] v = new Node[nodes.length()];
    for (int i = 0; i < v.length; i++) {
      // Nodes are named by their character, in creation order. For example, "abc" gives nodes a, b
      // and c, each 30x20.
      names.set(v[i] = g.createNode(), "" + nodes.charAt(i));
      g.setSize(v[i], 30, 20);
    }
    // The first two characters of each token are the source and target letters. A letter missing
    // from nodes gives indexOf -1, and the array access then throws. An empty edges string splits
    // to one empty token, and charAt(0) throws on it.
    for (String e : edges.split(" ")) g.createEdge(v[nodes.indexOf(e.charAt(0))], v[nodes.indexOf(e.charAt(1))]);
    return g;
  }

  static Node node(LayoutGraph g, String name) {
    // Linear search that returns the first node with that name, or null if no node has it.
    for (Node v : g.getNodeArray()) if (name.equals(g.getDataProvider("names").get(v))) return v;
    return null;
  }

  static String p(YPoint p) {
    // Rounds each coordinate to one decimal place. For example, 12.34 becomes round(123.4) = 123,
    // which is 12.3.
    return "(" + Math.round(p.x * 10) / 10.0 + "," + Math.round(p.y * 10) / 10.0 + ")";
  }

  static void print(String title, LayoutGraph g) {
    StringBuilder sb = new StringBuilder(title + "\n  nodes:");
    for (Node v : g.getNodeArray()) sb.append(' ').append(g.getDataProvider("names").get(v)).append(p(g.getCenter(v)));
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      sb.append("\n  ").append(g.getDataProvider("names").get(e.source())).append("->").append(g.getDataProvider("names").get(e.target())).append(':');
      // The path list includes both end points, so a straight edge prints two points.
      for (Object o : g.getPathList(e)) sb.append(' ').append(p((YPoint) o));
    }
    System.out.println(sb);
  }

  static void run() throws Exception {
    // Tree shared by several steps: a has children b and c, b has children d and e, and c has
    // child f.
    String tree = "ab ac bd be cf";
    System.out.println("== random layout (seed 1, bounds 0,0,500,500)");
    for (String edges : new String[] {tree, "ab bc ca cd"}) {
      // The tree uses six letters and the cycle "ab bc ca cd" uses four, so substring picks the
      // matching node count.
      DefaultLayoutGraph g = graph("abcdef".substring(0, edges.equals(tree) ? 6 : 4), edges);
      RandomLayouter random = new RandomLayouter();
      // A fixed seed makes the printed random positions the same on every run.
      random.setSeed(1);
      random.setLayoutBounds(new Rectangle(0, 0, 500, 500));
      random.doLayout(g);
      print(edges, g);
    }

    System.out.println("== generic tree layouter");
    // Each row pairs a printed title with the placer that becomes the default for every node.
    Object[][] placers = {
        {"simple placer (root trailing)", new SimpleNodePlacer()},
        {"simple placer, root centred", new SimpleNodePlacer(AbstractRotatableNodePlacer.Matrix.DEFAULT, AbstractRotatableNodePlacer.RootAlignment.CENTER_OVER_CHILDREN)},
        {"simple placer turned by 90 degrees", new SimpleNodePlacer(AbstractRotatableNodePlacer.Matrix.ROT90, AbstractRotatableNodePlacer.RootAlignment.CENTER_OVER_CHILDREN)},
        {"left-right placer", new LeftRightPlacer()}};
    for (Object[] placer : placers) {
      // A new graph for each placer, so every placer starts from the same unlaid graph.
      DefaultLayoutGraph g = graph("abcdef", tree);
      GenericTreeLayouter layouter = new GenericTreeLayouter();
      layouter.setDefaultNodePlacer((y.layout.tree.NodePlacer) placer[1]);
      layouter.doLayout(g);
      print((String) placer[0], g);
    }
    DefaultLayoutGraph grouped = graph("abcde", "ab ac ad ae");
    EdgeMap groups = grouped.createEdgeMap();
    Edge[] edges = grouped.getEdgeArray();
    // Edges alternate by array index. ab, ac, ad and ae at indices 0 to 3 get even, odd, even,
    // odd, so ab and ad share one group and ac and ae the other.
    for (int i = 0; i < edges.length; i++) groups.set(edges[i], i % 2 == 0 ? "even" : "odd");
    grouped.addDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY, groups);
    GenericTreeLayouter groupedLayouter = new GenericTreeLayouter();
    groupedLayouter.setDefaultNodePlacer(new GroupedNodePlacer(new SimpleNodePlacer(AbstractRotatableNodePlacer.Matrix.DEFAULT,
        AbstractRotatableNodePlacer.RootAlignment.CENTER_OVER_CHILDREN), new SimpleNodePlacer()));
    groupedLayouter.doLayout(grouped);
    print("grouped placer (edges ab, ad in one group, ac, ae in the other)", grouped);
    DefaultLayoutGraph assisted = graph("abcdef", "ab ac ad ae df");
    NodeMap assistants = assisted.createNodeMap();
    // b and c are marked as assistants. d and e stay ordinary children, and f hangs below d.
    assistants.setBool(node(assisted, "b"), true);
    assistants.setBool(node(assisted, "c"), true);
    assisted.addDataProvider(AssistantPlacer.ASSISTANT_DPKEY, assistants);
    NodeMap rootPlacer = assisted.createNodeMap();
    // Only a gets an AssistantPlacer in this map; the other nodes have no entry in it.
    rootPlacer.set(node(assisted, "a"), new AssistantPlacer());
    assisted.addDataProvider(GenericTreeLayouter.NODE_PLACER_DPKEY, rootPlacer);
    new GenericTreeLayouter().doLayout(assisted);
    print("assistant placer at a (b, c assistants)", assisted);
    DefaultLayoutGraph classic = graph("abcd", "ab ac ad");
    new TreeLayouter().doLayout(classic);
    print("tree layouter (a over the middle of its three children)", classic);
    DefaultLayoutGraph turned = graph("abc", "ab ac");
    // Sizes are set before the layout so the left-to-right turn works on non-square nodes. The
    // title reads the sizes back after the layout.
    turned.setSize(node(turned, "a"), 80, 30);
    turned.setSize(node(turned, "b"), 50, 30);
    // TreeLayouter is the core, and the OrientationLayouter around it turns its result to run left
    // to right.
    OrientationLayouter leftToRight = new OrientationLayouter(OrientationLayouter.LEFT_TO_RIGHT);
    leftToRight.setCoreLayouter(new TreeLayouter());
    leftToRight.doLayout(turned);
    print("tree layouter left to right, sizes a " + turned.getWidth(node(turned, "a")) + "x" + turned.getHeight(node(turned, "a"))
        + ", b " + turned.getWidth(node(turned, "b")) + "x" + turned.getHeight(node(turned, "b")), turned);
    DefaultLayoutGraph cyclic = graph("abcd", "ab bc ca cd");
    // A cycle is not a tree, so canLayout is printed, and the following doLayout is expected to
    // throw WrongGraphStructure. The exception is caught so that run() continues.
    System.out.println("cycle ab bc ca cd: canLayout " + groupedLayouter.canLayout(cyclic));
    try {
      groupedLayouter.doLayout(cyclic);
    } catch (WrongGraphStructure e) {
      System.out.println("cycle ab bc ca cd: " + e.getMessage());
    }

    System.out.println("== compact node placer (contour placers choose each node's placer)");
    for (String spec : new String[] {"ab ac ad be bf bg bh ci ij", "ab ac ad ae af"}) {
      // The first spec uses letters a to j (10 nodes) and the second a to f (6 nodes); the prefix
      // test picks between them.
      DefaultLayoutGraph g = graph("abcdefghij".substring(0, spec.startsWith("ab ac ad be") ? 10 : 6), spec);
      NodeMap chosen = g.createNodeMap();
      // The placer records the CompactNodeInfo it chose for each node in this map. Nodes without
      // an entry are left out of the printed types.
      g.addDataProvider(CompactNodePlacer.STRATEGY_MEMENTO_DPKEY, chosen);
      NodeMap marked = g.createNodeMap();
      // b is marked an assistant only in the star spec. The map is registered in both runs, and
      // unmarked nodes read false.
      if (!spec.startsWith("ab ac ad be")) marked.setBool(node(g, "b"), true);
      g.addDataProvider(AssistantPlacer.ASSISTANT_DPKEY, marked);
      GenericTreeLayouter layouter = new GenericTreeLayouter();
      layouter.setDefaultNodePlacer(new CompactNodePlacer());
      layouter.doLayout(g);
      StringBuilder types = new StringBuilder(" (types, 0 row 1 column 2 rows of two 3 single child 4 assistants:");
      for (Node v : g.getNodeArray()) {
        // The static names map belongs to g here because graph() was the last graph built.
        if (chosen.get(v) != null) types.append(' ').append(names.get(v)).append('=').append(((CompactNodePlacer.CompactNodeInfo) chosen.get(v)).getType());
      }
      print(spec + (marked.getBool(node(g, "b")) ? ", b an assistant" : "") + types + ")", g);
    }

    System.out.println("== tree reduction stage (spanning tree laid out, the other edges routed)");
    for (String spec : new String[] {"ab bc ca cd", "ab bc ca cd ae de", tree}) {
      // Bundling is on only for the second spec, the only one ending in "ae de".
      boolean bundled = spec.endsWith("ae de");
      // Node count is 6 for the tree, 5 (a to e) for the bundled spec and 4 for the cycle.
      DefaultLayoutGraph g = graph("abcdef".substring(0, spec.equals(tree) ? 6 : bundled ? 5 : 4), spec);
      TreeReductionStage reduction = new TreeReductionStage(new GenericTreeLayouter());
      reduction.setNonTreeEdgeRouter(reduction.createStraightlineRouter());
      // The selection key must equal the key "nonTree" registered below. After the layout, the
      // edges marked true there are the non-tree edges given to the straight-line router.
      reduction.setNonTreeEdgeSelectionKey("nonTree");
      EdgeMap nonTree = g.createEdgeMap();
      g.addDataProvider("nonTree", nonTree);
      reduction.getEdgeBundling().getDefaultBundleDescriptor().setBundled(bundled);
      reduction.doLayout(g);
      StringBuilder routed = new StringBuilder();
      for (Edge e : g.getEdgeArray()) if (nonTree.getBool(e)) routed.append(' ').append(names.get(e.source())).append("->").append(names.get(e.target()));
      // An empty list prints as " none".
      print(spec + (bundled ? " (bundling on)" : "") + "; non-tree edges:" + (routed.length() == 0 ? " none" : routed), g);
      // Compares canLayout on the same graph for the plain tree layouter and for the reduction
      // stage wrapped around one.
      System.out.println("  canLayout: tree layouter alone " + new GenericTreeLayouter().canLayout(g) + ", with tree reduction " + reduction.canLayout(g));
    }

    System.out.println("== bounded node placer (bounds of a placed subtree kept in a hidden node)");
    DefaultLayoutGraph bounded = graph("abc", "ab ac");
    // The tree is laid out first so that a, b and c have coordinates before the placer measures
    // them.
    new GenericTreeLayouter().doLayout(bounded);
    Node hidden = bounded.createNode();
    // The hidden node is passed to the placer below, and its rectangle is read back after each
    // placement.
    bounded.hide(hidden);
    NodeMap parents = bounded.createNodeMap();
    // Reflection does not order getDeclaredConstructors, so index 0 works only while that first
    // constructor takes the eleven arguments passed below.
    java.lang.reflect.Constructor boundedCtor = Class.forName("y.layout.tree.BoundedNodePlacer").getDeclaredConstructors()[0];
    boundedCtor.setAccessible(true);
    // Runs with insets 0 and 10 so the two printed rectangles can be compared.
    for (int inset : new int[] {0, 10}) {
      y.layout.tree.NodePlacer placer = (y.layout.tree.NodePlacer) boundedCtor.newInstance(new LeafPlacer(), hidden,
          new y.base.NodeList(bounded.nodes()), bounded.createNodeMap(), parents, null, new YInsets(inset, inset, inset, inset), false, false, null, new java.util.HashSet());
      // Each node's shape comes from a new GenericTreeLayouter's getNodeShape, created on every
      // lookup.
      y.util.DataProviderAdapter nodeShapes = new y.util.DataProviderAdapter() {
        public Object get(Object v) {
          return new GenericTreeLayouter().getNodeShape((Node) v);
        }
      };
      placer.placeSubtree(nodeShapes, null, bounded, node(bounded, "a"), (byte) 0);
      // The placer fills parents with the node that the hidden node stands for, and the name is
      // printed from the static map of this graph.
      System.out.println("insets " + inset + ": hidden node " + bounded.getRectangle(hidden) + " (relative to a's corner), for " + names.get((Node) parents.get(hidden)));
    }

    System.out.println("== horizontal/vertical tree layouter");
    DefaultLayoutGraph hv = graph("abcdef", tree);
    NodeMap orientation = hv.createNodeMap();
    // Every node is set horizontal first, then b alone is overridden to vertical.
    for (Node v : hv.getNodeArray()) orientation.set(v, HVTreeLayouter.HORIZONTAL_SUBTREE);
    orientation.set(node(hv, "b"), HVTreeLayouter.VERTICAL_SUBTREE);
    hv.addDataProvider(HVTreeLayouter.SUBTREE_ORIENTATION, orientation);
    new HVTreeLayouter().doLayout(hv);
    print("a and c horizontal, b vertical", hv);

    System.out.println("== router context (layered tree)");
    // RouterContext is built through its no-argument declared constructor, made accessible, and
    // then run as a Layouter.
    java.lang.reflect.Constructor ctor = Class.forName("y.layout.tree.RouterContext").getDeclaredConstructor();
    ctor.setAccessible(true);
    DefaultLayoutGraph layered = graph("abcdef", tree);
    ((Layouter) ctor.newInstance()).doLayout(layered);
    print(tree, layered);

    System.out.println("== curve routing stage (all edges) on the cycle");
    DefaultLayoutGraph curved = graph("abcd", "ab bc ca cd");
    // Centres in creation order: a (0,0), b (200,0), c (200,200), d (400,200).
    double[][] centres = {{0, 0}, {200, 0}, {200, 200}, {400, 200}};
    Node[] cv = curved.getNodeArray();
    for (int i = 0; i < 4; i++) curved.setCenter(cv[i], centres[i][0], centres[i][1]);
    for (EdgeCursor ec = curved.edges(); ec.ok(); ec.next()) {
      YPoint s = curved.getCenter(ec.edge().source()), t = curved.getCenter(ec.edge().target());
      // Only edges whose ends differ in both x and y get a bend at (s.x, t.y). ab and cd are
      // horizontal and bc is vertical, so only c->a gets one: from (200,200) through (200,0) to
      // (0,0).
      if (s.x != t.x && s.y != t.y) curved.setPath(ec.edge(), Arrays.asList(s, new YPoint(s.x, t.y), t));
    }
    // No core layouter is given, so the stage works on the paths set above.
    new CurveRoutingStage(null).doLayout(curved);
    print("c->a had one bend at (200,0); now a curve", curved);
    try {
      // A scope of 1 is expected to be rejected, and the IllegalArgumentException message is
      // printed.
      new CurveRoutingStage(null).setScope((byte) 1);
    } catch (IllegalArgumentException e) {
      System.out.println("setScope(1): " + e.getMessage());
    }

    System.out.println("== bus auto scope (which edges a bus router has to route anew)");
    DefaultLayoutGraph bus = graph("abcd", "ab ad db dc");
    // Centres a (0,0), b (200,0), c (100,0), d (0,200), so c lies on the straight line from a to
    // b.
    double[][] busCentres = {{0, 0}, {200, 0}, {100, 0}, {0, 200}};
    Node[] busNodes = bus.getNodeArray();
    for (int i = 0; i < 4; i++) bus.setCenter(busNodes[i], busCentres[i][0], busCentres[i][1]);
    // Array order follows creation, ab, ad, db, dc, so index 2 is d->b and index 3 is d->c.
    Edge[] busEdges = bus.getEdgeArray();
    bus.setPath(busEdges[2], Arrays.asList(new YPoint(0, 200), new YPoint(200, 200), new YPoint(200, 0)));
    // d->c starts at (-10,185), and its first segment to (5,100) is not axis-parallel. The print
    // after the scope call shows this path again.
    bus.setPath(busEdges[3], Arrays.asList(new YPoint(-10, 185), new YPoint(5, 100), new YPoint(100, 100), new YPoint(100, 15)));
    EdgeMap busDescriptors = bus.createEdgeMap();
    EdgeMap busSelection = bus.createEdgeMap();
    for (Edge e : busEdges) {
      // All four edges get the same bus id "bus", so they belong to one bus.
      busDescriptors.set(e, new BusDescriptor("bus", false, null, null, (byte) 1));
      busSelection.setBool(e, true);
    }
    bus.addDataProvider(BusRouter.EDGE_DESCRIPTOR_DPKEY, busDescriptors);
    // BusAutoScope is built through its declared constructor that takes a BusRouter, made
    // accessible.
    java.lang.reflect.Constructor scopeCtor = Class.forName("y.layout.router.BusAutoScope").getDeclaredConstructor(BusRouter.class);
    scopeCtor.setAccessible(true);
    // The returned provider answers, for each edge, whether it has to be routed anew.
    y.base.DataProvider reroute = ((AutoScopeSupport) scopeCtor.newInstance(new BusRouter())).selectEdges(bus, new BusRouter(), busSelection);
    StringBuilder rerouted = new StringBuilder("to route anew:");
    for (Edge e : busEdges) if (reroute.getBool(e)) rerouted.append(' ').append(names.get(e.source())).append("->").append(names.get(e.target()));
    System.out.println(rerouted + " (a->b runs through c)");
    print("d->c's first segment straightened", bus);
    EdgeMap noneSelected = bus.createEdgeMap();
    // The empty map reads false for every edge, and the returned provider object itself is
    // printed.
    System.out.println("nothing selected: " + ((AutoScopeSupport) scopeCtor.newInstance(new BusRouter())).selectEdges(bus, new BusRouter(), noneSelected));

    System.out.println("== barycenter stage and port calculator on the cycle");
    DefaultLayoutGraph bary = graph("abcd", "ab bc ca cd");
    Node[] bv = bary.getNodeArray();
    for (int i = 0; i < 4; i++) bary.setCenter(bv[i], centres[i][0], centres[i][1]);
    NodeMap affected = bary.createNodeMap();
    // Only c (bv[2]) is marked, so c is the node the stage places.
    affected.setBool(bv[2], true);
    bary.addDataProvider(PlaceNodesAtBarycenterStage.AFFECTED_NODES_DPKEY, affected);
    new PlaceNodesAtBarycenterStage().doLayout(bary);
    EdgeMap box = bary.createEdgeMap();
    // Finds the point on the node's box along the given direction. t is the smaller of
    // half-width/|dx| and half-height/|dy|, with a zero component skipped by using MAX_VALUE.
    // Example: a 30x20 node with dx=2, dy=1 gives t = min(7.5, 10) = 7.5 and the point (x-15,
    // y-7.5). If both dx and dy are zero, (x, y) is returned.
    IntersectionCalculator border = (nl, x, y, dx, dy) -> {
      double t = Math.min(dx != 0 ? nl.getWidth() / 2 / Math.abs(dx) : Double.MAX_VALUE, dy != 0 ? nl.getHeight() / 2 / Math.abs(dy) : Double.MAX_VALUE);
      return new YPoint(x - dx * t, y - dy * t);
    };
    // The same calculator serves every edge at both the source and the target end.
    for (Edge e : bary.getEdgeArray()) box.set(e, border);
    bary.addDataProvider(IntersectionCalculator.SOURCE_INTERSECTION_CALCULATOR_DPKEY, box);
    bary.addDataProvider(IntersectionCalculator.TARGET_INTERSECTION_CALCULATOR_DPKEY, box);
    // PortCalculator moves the edge ends to the points the calculators return.
    new PortCalculator().doLayout(bary);
    print("c placed at the barycentre of a, b, d; ports on the node borders", bary);

    System.out.println("== graph hider");
    GraphHider hider = new GraphHider(bary);
    // Hiding c also hides its edges bc, ca and cd, which shows in the counts.
    hider.hide(bv[2]);
    System.out.println("hide c: " + bary.nodeCount() + " nodes, " + bary.edgeCount() + " edges");
    // Brings back everything this hider has hidden.
    hider.unhideAll();
    System.out.println("unhide all: " + bary.nodeCount() + " nodes, " + bary.edgeCount() + " edges");
  }
}
