package examples;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YList;
import y.geom.OrientedRectangle;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.DefaultLayoutGraph;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.layout.PreferredPlacementDescriptor;
import y.layout.orthogonal.OrthogonalLayouter;
import y.layout.router.OrthogonalEdgeRouter;
import y.util.Maps;

/**
 * Edges clear of nodes and nodes of the sizes given: the orthogonal edge router on two
 * edges from h, whose ports it spreads, with a node o beside h; the orthogonal layout of a star of
 * five leaves of different sizes; the orthogonal layout of a wide node with a self loop. Each scene
 * prints the node boxes, the edge paths and how many edges cross a node other than their ends.
 * Then the orthogonal layout of a hub of four and of five leaves with an edge label on
 * a hub edge or on an edge between two leaves, printing the label's box, and of a node with two
 * loops, printing how many loops have a path of their own; the orthogonal router on two edges that
 * the spreading moves into nodes, printing their ports on h. Then bent edges that leave
 * or enter one side of a node, through the polyline edge router and the orthogonal router, printing
 * how long the edges run on top of each other and the closest two ports at one node.
 */
public class Part001Clearance {

  /** Nodes of the given sizes at the given centres (w, h, x, y each), edges such as {0, 1}. */
  static DefaultLayoutGraph graph(double[][] nodes, int[][] edges) {
    // Rows are width, height, centre x and centre y. For example, h {60, 90, 0, 0} prints as
    // [-30,-45 60x90], because print shows the top-left corner.
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    for (double[] n : nodes) {
      Node v = g.createNode();
      g.setSize(v, n[0], n[1]);
      g.setCenter(v, n[2], n[3]);
    }
    Node[] v = g.getNodeArray();
    for (int[] e : edges) g.createEdge(v[e[0]], v[e[1]]);
    return g;
  }

  static void print(String title, LayoutGraph g, String names) {
    System.out.println(title);
    StringBuilder sb = new StringBuilder("  nodes:");
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // names needs one character per node, in creation order.
      sb.append(String.format(" %s[%.0f,%.0f %.0fx%.0f]", names.charAt(v.index()), g.getX(v), g.getY(v), g.getWidth(v), g.getHeight(v)));
    }
    System.out.println(sb);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      StringBuilder path = new StringBuilder("  " + names.charAt(e.source().index()) + "->" + names.charAt(e.target().index()) + ":");
      for (Object p : g.getPathList(e)) path.append(String.format(" (%.1f,%.1f)", ((YPoint) p).x, ((YPoint) p).y));
      System.out.println(path);
    }
    System.out.println("  edges crossing a node: " + crossing(g));
  }

  /** The edges with a segment through the inside of a node other than their own ends. */
  static int crossing(LayoutGraph g) {
    int count = 0;
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      YList path = g.getPathList(e);
      boolean crosses = false;
      for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
        Node v = nc.node();
        // The loop test skips the edge's own end nodes. Each edge counts once, however many nodes
        // it passes through.
        for (int i = 1; i < path.size() && v != e.source() && v != e.target(); i++) {
          YPoint p = (YPoint) path.get(i - 1), q = (YPoint) path.get(i);
          // Compares the segment's bounding box with the node's box using strict inequalities, so
          // a segment only touching a border does not count. For axis-parallel segments, this
          // means the segment enters the interior.
          crosses |= Math.max(p.x, q.x) > g.getX(v) && Math.min(p.x, q.x) < g.getX(v) + g.getWidth(v)
              && Math.max(p.y, q.y) > g.getY(v) && Math.min(p.y, q.y) < g.getY(v) + g.getHeight(v);
        }
      }
      count += crosses ? 1 : 0;
    }
    return count;
  }

  public static void run() {
    System.out.println("== edges clear of nodes, nodes of their sizes");
    // h 60x90 at (0,0), p and q 30x30 right above and below, o 40x40 at x 60..100, y 10..50
    DefaultLayoutGraph g = graph(new double[][]{{60, 90, 0, 0}, {30, 30, 250, -120}, {30, 30, 250, 120}, {40, 40, 80, 30}},
        new int[][]{{0, 1}, {0, 2}});
    new OrthogonalEdgeRouter().doLayout(g);
    print("orthogonal router: h->p, h->q spread on h's right side, o in the way of h->q:", g, "hpqo");

    double[][] star = {{30, 30, 0, 0}, {30, 30, 0, 0}, {90, 30, 0, 0}, {30, 30, 0, 0}, {30, 80, 0, 0}, {30, 30, 0, 0}};
    g = graph(star, new int[][]{{0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}});
    new OrthogonalLayouter().doLayout(g);
    print("orthogonal layout of hub h (30x30) with five leaves a 30x30, b 90x30, c 30x30, d 30x80, e 30x30:", g, "habcde");
    int resized = 0;
    for (int i = 1; i < star.length; i++) {
      Node v = g.getNodeArray()[i];
      // The index i matches the star row because nodes are created in row order. Sizes are
      // compared exactly.
      resized += g.getWidth(v) != star[i][0] || g.getHeight(v) != star[i][1] ? 1 : 0;
    }
    System.out.println("  leaves not of their given size: " + resized);

    // A single node with the self loop {0, 0}.
    g = graph(new double[][]{{100, 20, 0, 0}}, new int[][]{{0, 0}});
    new OrthogonalLayouter().doLayout(g);
    print("orthogonal layout of X 100x20 with a loop X->X:", g, "X");
    // the loop's ends in X, its bends outside: it leaves and enters through one side of X
    YList loop = g.getPathList(g.getEdgeArray()[0]);
    int on = 0;
    for (int i = 0; i < loop.size(); i++) {
      boolean in = g.getRectangle(g.getNodeArray()[0]).contains((YPoint) loop.get(i));
      // A point counts when it lies inside X exactly for the first and last points. A loop of four
      // points placed correctly prints "4 of 4".
      on += in == (i == 0 || i == loop.size() - 1) ? 1 : 0;
    }
    System.out.println("  loop points where they belong (ends in X, bends outside): " + on + " of " + loop.size());
    labelsAndLoops();
    routedAround();
    portsOfTheirOwn();
  }

  /** Edge labels beside a hub of four and of five edges, two loops on one node. */
  static void labelsAndLoops() {
    System.out.println("== edge labels beside a node of more than four edges, loops of their own");
    for (int leaves = 4; leaves <= 5; leaves++) {
      for (int[] on : new int[][]{{0, 1}, {1, 2}}) {
        double[][] nodes = new double[leaves + 1][];
        // With on {0, 1}, the label goes on the hub edge H->a and no extra edge is made. With {1,
        // 2}, one extra edge a->b fills the last slot.
        int[][] edges = new int[on[0] == 0 ? leaves : leaves + 1][];
        for (int i = 0; i <= leaves; i++) nodes[i] = new double[]{30, 30, 0, 0};
        for (int i = 0; i < leaves; i++) edges[i] = new int[]{0, i + 1};
        // When on[0] is 0, the last slot already holds the last hub edge and stays as it is.
        edges[edges.length - 1] = on[0] == 0 ? edges[edges.length - 1] : on;
        DefaultLayoutGraph g = graph(nodes, edges);
        LabelLayoutData label = new LabelLayoutData(new OrientedRectangle(0, 0, 40, 12), new PreferredPlacementDescriptor());
        EdgeMap labels = Maps.createHashedEdgeMap();
        // Edge 0 is H->a. Edge index leaves is the extra a->b.
        labels.set(g.getEdgeArray()[on[0] == 0 ? 0 : leaves], new LabelLayoutData[]{label});
        g.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, labels);
        new OrthogonalLayouter().doLayout(g);
        String names = "Habcde";
        print("orthogonal layout of hub H 30x30 with " + leaves + " leaves 30x30, a 40x12 label on " + names.charAt(on[0]) + "->" + names.charAt(on[1]) + ":", g, names);
        // Read after layout from the same LabelLayoutData object, so this box is where the
        // layouter put the label.
        YRectangle box = label.getBounds().getBoundingBox();
        int overlaps = 0;
        // Counts every node the box intersects, including the ends of the labelled edge.
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) overlaps += YRectangle.intersects(box, g.getRectangle(nc.node())) ? 1 : 0;
        System.out.println(String.format("  label [%.0f,%.0f %.0fx%.0f], nodes it overlaps: %d", box.x, box.y, box.width, box.height, overlaps));
      }
    }

    DefaultLayoutGraph g = graph(new double[][]{{40, 40, 0, 0}, {30, 30, 0, 0}}, new int[][]{{0, 1}, {0, 0}, {0, 0}});
    new OrthogonalLayouter().doLayout(g);
    print("orthogonal layout of D 40x40 with a neighbour x 30x30, D->x and two loops D->D:", g, "Dx");
    Set paths = new HashSet();
    // Paths are copied into lists, so the set compares loops point by point. Two loops with equal
    // point lists count once.
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) if (ec.edge().isSelfLoop()) paths.add(new ArrayList(g.getPathList(ec.edge())));
    System.out.println("  loops with a path of their own: " + paths.size() + " of 2");
  }

  /** Two edges that the spreading moves into nodes, both routed around. */
  static void routedAround() {
    // h 60x90 at (0,0) with u and d right above and below, O and o beside h's right side, 24 apart
    DefaultLayoutGraph g = graph(new double[][]{{60, 90, 0, 0}, {30, 30, 250, -120}, {30, 30, 250, 120}, {40, 40, 80, 32},
        {40, 40, 80, -32}, {120, 20, 0, -75}, {120, 20, 0, 75}}, new int[][]{{0, 1}, {0, 2}});
    // o spans y 12..52 and O spans -52..-12, leaving a 24-wide gap beside h's right side. u spans
    // y -85..-65 and d spans 65..85, outside h's -45..45.
    new OrthogonalEdgeRouter().doLayout(g);
    print("orthogonal router: h->p, h->q spread on h's right side into O and o (24 apart), u and d right above and below h:", g, "hpqoOud");
    Edge[] e = g.getEdgeArray();
    YList hp = g.getPathList(e[0]), hq = g.getPathList(e[1]);
    double shared = 0;
    // Sums the overlap over every pair of segments of the two paths.
    for (int i = 1; i < hp.size(); i++) {
      for (int j = 1; j < hq.size(); j++) shared += overlap((YPoint) hp.get(i - 1), (YPoint) hp.get(i), (YPoint) hq.get(j - 1), (YPoint) hq.get(j));
    }
    YPoint a = g.getSourcePointAbs(e[0]), b = g.getSourcePointAbs(e[1]);
    System.out.println(String.format("  ports on h: (%.1f,%.1f) (%.1f,%.1f); length h->p and h->q share: %.1f", a.x, a.y, b.x, b.y, shared));
  }

  /** Bent edges at one side of a node, through both routers. */
  static void portsOfTheirOwn() {
    System.out.println("== bent edges at one side of a node get ports of their own");
    for (int router = 0; router < 2; router++) {
      String name = router == 0 ? "polyline edge router" : "orthogonal router";
      // h1 (1) and h2 (2) 60x60 with 20x20 nodes a, b, c, d right beside them, p and q to the right
      DefaultLayoutGraph g = graph(new double[][]{{60, 60, 0, 0}, {60, 60, 0, 300}, {30, 30, 300, -100}, {30, 30, 320, 150},
          {20, 20, 50, -15}, {20, 20, 50, 15}, {20, 20, 50, 285}, {20, 20, 50, 315}}, new int[][]{{0, 2}, {0, 3}, {1, 2}, {1, 3}});
      layout(router, g);
      print(name + ": 1->q and 2->q enter one side of q, 2->p and 2->q leave one side of 2:", g, "12pqabcd");
      sharedAndPorts(g);
      // the scene of routedAround with O and o 26 apart
      g = graph(new double[][]{{60, 90, 0, 0}, {30, 30, 250, -120}, {30, 30, 250, 120}, {40, 40, 80, 33},
          {40, 40, 80, -33}, {120, 20, 0, -75}, {120, 20, 0, 75}}, new int[][]{{0, 1}, {0, 2}});
      layout(router, g);
      print(name + ": h->p, h->q between O and o (26 apart):", g, "hpqoOud");
      sharedAndPorts(g);
    }
  }

  static void layout(int router, LayoutGraph g) {
    if (router == 0) {
      new graph.layout.router.polyline.EdgeRouter().doLayout(g);
    } else {
      new OrthogonalEdgeRouter().doLayout(g);
    }
  }

  /** Prints the length the edges run on top of each other and the distance of the closest two ports at one node. */
  static void sharedAndPorts(LayoutGraph g) {
    Edge[] e = g.getEdgeArray();
    // closest stays at Double.MAX_VALUE if no two edges share an end node.
    double shared = 0, closest = Double.MAX_VALUE;
    for (int i = 0; i < e.length; i++) {
      for (int j = i + 1; j < e.length; j++) {
        YList a = g.getPathList(e[i]), b = g.getPathList(e[j]);
        for (int k = 1; k < a.size(); k++) {
          for (int l = 1; l < b.size(); l++) shared += overlap((YPoint) a.get(k - 1), (YPoint) a.get(k), (YPoint) b.get(l - 1), (YPoint) b.get(l));
        }
        // m runs through the four end pairings: m < 2 takes edge i's source end, and an even m
        // takes edge j's source end. Ends are compared only when they meet at the same node.
        for (int m = 0; m < 4; m++) {
          YPoint p = (YPoint) (m < 2 ? a.first() : a.last()), q = (YPoint) (m % 2 == 0 ? b.first() : b.last());
          if ((m < 2 ? e[i].source() : e[i].target()) == (m % 2 == 0 ? e[j].source() : e[j].target())) {
            // Uses the larger of the x and y gaps. Ports at (30,10) and (30,-10) are 20 apart.
            closest = Math.min(closest, Math.max(Math.abs(p.x - q.x), Math.abs(p.y - q.y)));
          }
        }
      }
    }
    System.out.println(String.format("  length edges share: %.1f; closest two ports at one node: %.1f apart", shared, closest));
  }

  /** The length two axis-parallel segments run on top of each other. */
  static double overlap(YPoint a, YPoint b, YPoint c, YPoint d) {
    // Two vertical segments on the same x: the overlap of their y ranges, clamped at 0. For
    // example, y 0..10 and 5..20 give 5.
    if (a.x == b.x && c.x == d.x && a.x == c.x) {
      return Math.max(0, Math.min(Math.max(a.y, b.y), Math.max(c.y, d.y)) - Math.max(Math.min(a.y, b.y), Math.min(c.y, d.y)));
    }
    // The same for horizontal segments on the same y. Any other pair, including diagonal ones,
    // gives 0.
    if (a.y == b.y && c.y == d.y && a.y == c.y) {
      return Math.max(0, Math.min(Math.max(a.x, b.x), Math.max(c.x, d.x)) - Math.max(Math.min(a.x, b.x), Math.min(c.x, d.x)));
    }
    return 0;
  }

  public static void main(String[] args) {
    run();
  }
}
