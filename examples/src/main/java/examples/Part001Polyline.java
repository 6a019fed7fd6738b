/*
 * Runs a fixed sequence of routing and partial-layout scenarios in order. Each scenario starts
 * from a fresh graph built by graph, runs one EdgeRouter or partial layouter on it, and prints the
 * result with print. graph both places the nodes and refills the shared static names map, which
 * print reads, so every print must follow the graph call that built the graph it prints. Nodes
 * added by hand, as d and e are, need their own names entry. Router behaviour is changed through
 * the edge layout descriptor and through data providers registered on the graph under library
 * keys.
 */
package examples;

import app.layout.partial.ClearAreaLayouter;
import app.layout.partial.FillAreaLayouter;
import app.layout.partial.PartialLayouter;
import graph.layout.router.polyline.EdgeLayoutDescriptor;
import graph.layout.router.polyline.EdgeRouter;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.YRectangle;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;
import y.layout.PortConstraintKeys;
import y.util.DataProviderAdapter;

/**
 * The polyline edge router (graph.layout.router.polyline) and the partial layouter
 * (app.layout.partial) of 001_y: edges routed around nodes in the orthogonal and the octilinear
 * style, parallel edges, an edge group bundled over a pivot, new nodes added to a laid-out graph, an area cleared and filled
 * again; then a self-loop, which the router leaves as it is, an unknown sphere of action, which the
 * router refuses, and a partial run with nothing marked.
 */
public class Part001Polyline {
  /**
   * Maps each node to its one-letter name for the graph that graph built last; each call replaces
   * the map, so names from earlier graphs are lost.
   */
  static NodeMap names;

  /** A graph of 30x30 nodes named by letters at the given centers, with edges such as "ab bc". */
  static LayoutGraph graph(String nodes, double[] xy, String edges) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    names = g.createNodeMap();
    Node[] v = new Node[nodes.length()];
    for (int i = 0; i < v.length; i++) {
      // Node i takes the letter at index i, and edges find their ends by indexOf, so a letter
      // repeated in nodes could never be reached by an edge.
      names.set(v[i] = g.createNode(), "" + nodes.charAt(i));
      g.setSize(v[i], 30, 30);
      // xy holds one pair per node: node i is centred at (xy[2i], xy[2i+1]). For example, "abc"
      // with {0,0,100,0,200,0} puts b at (100,0).
      g.setCenter(v[i], xy[2 * i], xy[2 * i + 1]);
    }
    // Only the first two characters of each token are read. A letter missing from nodes gives
    // index -1 and an exception, and a token such as "cc" makes a self-loop.
    for (String e : edges.split(" ")) g.createEdge(v[nodes.indexOf(e.charAt(0))], v[nodes.indexOf(e.charAt(1))]);
    return g;
  }

  static void print(String title, LayoutGraph g) {
    System.out.println(title);
    StringBuilder sb = new StringBuilder("  nodes:");
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next())
      sb.append(String.format(" %s(%.0f,%.0f)", names.get(nc.node()), g.getCenterX(nc.node()), g.getCenterY(nc.node())));
    System.out.println(sb);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      System.out.println("  " + names.get(e.source()) + names.get(e.target()) + " " + g.getPath(e));
    }
  }

  public static void run() {
    System.out.println("== polyline edge routing");
    EdgeRouter router = new EdgeRouter();
    LayoutGraph g = graph("abc", new double[]{0, 0, 100, 0, 200, 0}, "ac ab");
    router.doLayout(g);
    print("a, b, c in a row; ac goes around b (orthogonal):", g);

    // The default descriptor applies to every edge of this router, so the octilinear style stays
    // in force for the next doLayout on the same router.
    router.getDefaultEdgeLayoutDescriptor().setRoutingStyle(EdgeLayoutDescriptor.ROUTING_STYLE_OCTILINEAR);
    router.doLayout(g);
    print("the same, octilinear:", g);

    // A raw style value is passed here rather than a named constant; the title calls it curved.
    router.getDefaultEdgeLayoutDescriptor().setRoutingStyle((byte) 2);
    router.doLayout(g);
    print("the same, curved (style 2): the corners of ac become one curve above b:", g);

    // A new router starts from default settings, which drops the style set above.
    router = new EdgeRouter();
    g = graph("abcd", new double[]{0, 0, 100, 60, 0, 150, 200, 150}, "ad ad da bc cc");
    router.doLayout(g);
    print("parallel edges ad, ad, da around b and c, side by side at the minimal edge distance; the self-loop cc is left as it was:", g);

    // Both passes build the same layout: pass 0 without port grouping, and pass 1 with a source
    // port group, so the two outputs can be compared.
    for (int grouped = 0; grouped < 2; grouped++) {
      g = graph("abcd", new double[]{0, 0, 200, 150, 200, 250, 200, 350}, "ab ac ad");
      if (grouped == 1) {
        // Every edge gets the same id, so all three edges leaving a fall into one source port
        // group.
        g.addDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY, new DataProviderAdapter() {
          public Object get(Object edge) {
            return "g";
          }
        });
      }
      router = new EdgeRouter();
      router.getDefaultEdgeLayoutDescriptor().setRoutingStyle(EdgeLayoutDescriptor.ROUTING_STYLE_OCTILINEAR);
      router.doLayout(g);
      print(grouped == 0 ? "ab, ac, ad octilinear:" : "the same with one port group at a: a bundle, its routes share right-angled bends:", g);
    }

    g = graph("abcd", new double[]{0, 0, 120, -80, 120, 0, 120, 80}, "ab ac ad");
    // This key differs from the port group key used above; again, every edge gets "g".
    g.addDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY, new DataProviderAdapter() {
      public Object get(Object edge) {
        return "g";
      }
    });
    new EdgeRouter().doLayout(g);
    print("ab, ac, ad in one edge group at a: they leave a together and share the route to a common pivot:", g);

    g = graph("abcde", new double[]{0, 0, 0, 50, 300, 0, 300, 50, 150, 80}, "ac bd");
    // graph made e 30x30. Resizing it to 60x240 around (150,80) makes it span x 120..180 and y
    // -40..200, which puts it between a, b on the left and c, d on the right.
    g.setSize(g.getNodeArray()[4], 60, 240);
    g.setCenter(g.getNodeArray()[4], 150, 80);
    new EdgeRouter().doLayout(g);
    print("ac and bd both pass above the tall e; their horizontal segments share a channel, spread apart:", g);
    g = graph("abc", new double[]{0, 0, 200, 0, 100, 300}, "ab");
    // The given bends take ab along y 300 from x 50 to 150, a segment that crosses c's box (x
    // 85..115, y 285..315). This gives the segments policy one segment to reroute.
    g.setPoints(g.edges().edge(), new y.base.YList(java.util.List.of(new y.geom.YPoint(0, 200), new y.geom.YPoint(50, 200),
        new y.geom.YPoint(50, 300), new y.geom.YPoint(150, 300), new y.geom.YPoint(150, 200), new y.geom.YPoint(200, 200))));
    router = new EdgeRouter();
    router.getDefaultEdgeLayoutDescriptor().setRoutingPolicy(EdgeLayoutDescriptor.ROUTE_SEGMENTS_ONLY);
    router.doLayout(g);
    print("ab ran through c; segments policy: only the segments at c are routed, the others keep their points:", g);
    router = new EdgeRouter();
    // 7 is not one of the named spheres of action; the exception is caught so the run can go on.
    router.setSphereOfAction((byte) 7);
    try {
      router.doLayout(g);
    } catch (IllegalStateException ex) {
      System.out.println("an unknown sphere of action (7) is refused: " + ex.getMessage());
    }

    // With c at (150,0), edge ab runs straight past c while ac ends at c. The one-element array is
    // shared with the provider so that the label bounds can be read after layout.
    for (String edges : new String[]{"ab", "ac"}) {
      g = graph("abc", new double[]{0, 0, 300, 0, 150, 0}, edges);
      final Edge labeled = g.edges().edge();
      final y.layout.LabelLayoutData[] label = {new y.layout.LabelLayoutData(
          new y.geom.OrientedRectangle(0, 0, 40, 10), new y.layout.PreferredPlacementDescriptor())};
      g.addDataProvider(y.layout.LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, new DataProviderAdapter() {
        public Object get(Object edge) {
          // Only the first edge created gets the label; every other edge gets null.
          return edge == labeled ? label : null;
        }
      });
      router = new EdgeRouter();
      router.setIntegratedEdgeLabelingEnabled(true);
      router.doLayout(g);
      print("integrated labeling of " + edges + " (c lies between a and b), its 40x10 label at "
          + label[0].getBounds().getBoundingBox() + ":", g);
    }

    System.out.println("== partial layout");
    g = graph("abc", new double[]{0, 0, 100, 0, 0, 100}, "ab ac");
    new EdgeRouter().doLayout(g);
    // firstNode is a, the first node that graph created.
    Node a = g.firstNode();
    final Node d = g.createNode();
    final Node e = g.createNode();
    names.set(d, "d");
    names.set(e, "e");
    g.setSize(d, 30, 30);
    g.setSize(e, 60, 20);
    g.createEdge(a, d);
    g.createEdge(d, e);
    g.createEdge(a, e);
    // No PARTIAL_NODES_DPKEY provider is registered yet at this point; the next one is added
    // below.
    new PartialLayouter().doLayout(g);
    print("before: a, b, c laid out; without marked nodes nothing moves:", g);
    g.addDataProvider(PartialLayouter.PARTIAL_NODES_DPKEY, new DataProviderAdapter() {
      public boolean getBool(Object node) {
        return node == d || node == e;
      }
    });
    new PartialLayouter().doLayout(g);
    print("d and e added next to their neighbours, a, b, c kept:", g);

    g = graph("abc", new double[]{0, 0, 100, 0, 200, 0}, "ab bc");
    new EdgeRouter().doLayout(g);
    ClearAreaLayouter clear = new ClearAreaLayouter();
    // The rectangle spans x 80..140 and y -20..40, which covers b at (100,0).
    clear.setArea(new YRectangle(80, -20, 60, 60));
    clear.doLayout(g);
    print("area (80,-20 60x60) cleared: a and b move left, bc goes around the area:", g);
    FillAreaLayouter fill = new FillAreaLayouter();
    fill.setArea(new YRectangle(80, -20, 60, 60));
    fill.doLayout(g);
    print("the area filled again: c moves left:", g);

    // d and e start at (0,0), on top of a, and only these two nodes are marked partial.
    g = graph("abcde", new double[]{0, 0, 0, 200, 0, 400, 0, 0, 0, 0}, "ab bc ad ce");
    final Node[] v = g.getNodeArray();
    g.addDataProvider(PartialLayouter.PARTIAL_NODES_DPKEY, new DataProviderAdapter() {
      public boolean getBool(Object node) {
        return node == v[3] || node == v[4];
      }
    });
    PartialLayouter layered = new PartialLayouter();
    layered.setLayoutOrientation(PartialLayouter.ORIENTATION_TOP_TO_BOTTOM);
    layered.doLayout(g);
    print("rows a, b, c; top to bottom: d (after a) joins b's row, e (after c) a new row below:", g);

    g = graph("abcd", new double[]{0, 0, 100, 0, 200, 0, 0, 100}, "ac ad bb");
    // Every edge is marked partial, including the self-loop bb.
    g.addDataProvider(PartialLayouter.PARTIAL_EDGES_DPKEY, new DataProviderAdapter() {
      public boolean getBool(Object edge) {
        return true;
      }
    });
    PartialLayouter organic = new PartialLayouter();
    organic.setEdgeRoutingStrategy(PartialLayouter.EDGE_ROUTING_STRATEGY_ORGANIC);
    organic.doLayout(g);
    print("organic routing: ac bends around b, ad is straight, the self-loop bb stays at b:", g);
  }

  public static void main(String[] args) {
    run();
  }
}
