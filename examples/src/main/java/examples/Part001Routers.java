package examples;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;
import y.layout.circular.CircularLayouter;
import y.layout.router.BusDescriptor;
import y.layout.router.BusRouter;
import y.layout.router.ChannelEdgeRouter;
import y.layout.router.OrthogonalEdgeRouter;
import y.layout.router.OrthogonalSegmentDistributionStage;
import y.util.DataProviderAdapter;

/**
 * The bus router of 001_y: the edges at a hub over one shared backbone, two buses told apart by
 * their descriptors on the grid, a self-loop and a fixed edge it leaves alone, and the auto scope
 * routing anew only what a change broke. Then the channel router: three crossing edges between two
 * columns whose middle segments are kept apart in the channel between, the auto scope after a node
 * moved, and three spread on a grid; both orthogonal routers taking an edge around a node in its
 * way. Then the circular layout of two graphs with several cycles: nodes on one ring, those whose
 * edges would cross it inside; and an empty graph.
 */
public class Part001Routers {

  /** Nodes named by letters at the given centres, edges such as "ab bc". */
  static LayoutGraph graph(String nodes, double[] centers, String edges) {
    LayoutGraph g = Part001Organic.graph(nodes, edges);
    Node[] v = g.getNodeArray();
    // Node i is placed at (centers[2i], centers[2i+1]) in getNodeArray order.
    for (int i = 0; i < v.length; i++) g.setCenter(v[i], centers[2 * i], centers[2 * i + 1]);
    return g;
  }

  static void print(String title, LayoutGraph g) {
    System.out.println(title);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      System.out.println("  " + Part001Organic.names.get(e.source()) + Part001Organic.names.get(e.target()) + " " + g.getPath(e));
    }
  }

  public static void run() {
    System.out.println("== bus routing");
    LayoutGraph g = graph("habcd", new double[]{150, 0, 0, 150, 100, 150, 200, 150, 300, 150}, "ha hb hc hd");
    new BusRouter().doLayout(g);
    print("hub h over one bus to a, b, c, d:", g);

    g = graph("pqrsxy", new double[]{0, 0, 100, 0, 200, 0, 0, 200, 100, 200, 200, 200}, "pq qr ps xy");
    g.addDataProvider(BusRouter.EDGE_DESCRIPTOR_DPKEY, new DataProviderAdapter() {
      public Object get(Object edge) {
        // Only the source is tested, so ps counts as "top" and xy as "bottom". A new descriptor is
        // made on every call.
        return new BusDescriptor("pqr".contains((String) Part001Organic.names.get(((Edge) edge).source())) ? "top" : "bottom");
      }
    });
    BusRouter router = new BusRouter();
    router.setGridRoutingEnabled(true);
    router.setGridSpacing(25);
    router.doLayout(g);
    print("buses 'top' (pq qr ps) and 'bottom' (xy) on a grid of 25:", g);

    g = graph("hab", new double[]{0, 0, -100, 100, 100, 100}, "ha hb hh ab");
    // Index 3 is taken to be ab, the fourth token in the edge string.
    final Edge fixed = g.getEdgeArray()[3];
    g.addDataProvider(BusRouter.EDGE_DESCRIPTOR_DPKEY, new DataProviderAdapter() {
      public Object get(Object edge) {
        // Every edge is on bus "bus". The flag is true only for ab.
        return new BusDescriptor("bus", edge == fixed);
      }
    });
    new BusRouter().doLayout(g);
    print("self-loop hh and fixed ab left as they were:", g);

    g = graph("habcd", new double[]{150, 0, 0, 150, 100, 150, 200, 150, 300, 150}, "ha hb hc");
    new BusRouter().doLayout(g);
    // h-d is added after the first routing, so it has no route yet.
    g.createEdge(g.getNodeArray()[0], g.getNodeArray()[4]);
    // a moves away, so its old route ha no longer fits.
    g.setCenter(g.getNodeArray()[1], -100, 150);
    g.addDataProvider(BusRouter.EDGE_DESCRIPTOR_DPKEY, new DataProviderAdapter() {
      public Object get(Object edge) {
        return new BusDescriptor("bus", false, null, null, (byte) 1);
      }
    });
    new BusRouter().doLayout(g);
    print("auto scope (policy 1) after a moved to x -100 and h-d added: hb, hc kept, ha, hd routed anew:", g);

    System.out.println("== channel routing");
    g = graph("abcdef", new double[]{0, 0, 0, 80, 0, 160, 200, 0, 200, 80, 200, 160}, "af be cd");
    new ChannelEdgeRouter().doLayout(g);
    print("a-f, b-e, c-d across the channel between x 15 and 185:", g);
    // e (index 4) moves down from y 80 to y 120.
    g.setCenter(g.getNodeArray()[4], 200, 120);
    ChannelEdgeRouter scoped = new ChannelEdgeRouter();
    scoped.setRoutingPolicy((byte) 1);
    scoped.doLayout(g);
    print("auto scope (policy 1) after e moved to y 120: only b-e routed anew:", g);
    g = graph("abcdefg", new double[]{0, 0, 0, 80, 0, 160, 200, 0, 200, 80, 200, 160, 200, 240}, "af cd ag cc");
    ChannelEdgeRouter channel = new ChannelEdgeRouter();
    ((OrthogonalSegmentDistributionStage) channel.getEdgeDistributionStrategy()).setGridEnabled(true);
    channel.doLayout(g);
    print("a-f, c-d, a-g spread on a grid of 10, and a self-loop cc not routed:", g);

    for (int i = 0; i < 2; i++) {
      // Each pass builds a new graph, so both routers get the same input.
      g = graph("abc", new double[]{0, 0, 400, 10, 200, 5}, "ab");
      g.setSize(g.getNodeArray()[2], 100, 160);
      // c sits at (200,5), right on the line from a (0,0) to b (400,10), blocking a-b.
      g.setCenter(g.getNodeArray()[2], 200, 5);
      (i == 0 ? new OrthogonalEdgeRouter() : new ChannelEdgeRouter()).doLayout(g);
      print((i == 0 ? "orthogonal" : "channel") + " router: a-b around the 100x160 node c between them (x 150..250, y -75..85):", g);
    }

    System.out.println("== circular layout of graphs with several cycles");
    g = Part001Organic.graph("abcdefghijklmn", "ab bc cd de ef fg gh hi ij jk kl lm mn na af fk ki ch");
    new CircularLayouter().doLayout(g);
    ring("cycle a..n with chords a-f, f-k, k-i, c-h:", g);
    g = Part001Organic.graph("abcdefghijkl", "ab bc cd da de ef fg gd gh hi ij jg jk kl la");
    new CircularLayouter().doLayout(g);
    ring("four squares in a chain, closed by j-k-l-a:", g);
    g = new DefaultLayoutGraph();
    new CircularLayouter().doLayout(g);
    System.out.println("an empty graph: " + g.nodeCount() + " nodes placed, nothing done");
  }

  /** Prints each node's centre and its distance from the middle. */
  static void ring(String title, LayoutGraph g) {
    StringBuilder sb = new StringBuilder(title);
    for (Node v : g.getNodeArray())
      sb.append(String.format(" %s(%.0f,%.0f r=%.0f)", Part001Organic.names.get(v), g.getCenterX(v), g.getCenterY(v), Math.hypot(g.getCenterX(v), g.getCenterY(v))));
    System.out.println(sb);
  }
}
