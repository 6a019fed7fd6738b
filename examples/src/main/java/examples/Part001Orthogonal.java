/*
 * Builds small graphs from index pairs and runs planar embedding, orthogonal, partition, flip and
 * orthogonal group layouts, printing faces, centres, paths, boxes and counts. graph() makes plain
 * Graphs for embed(). layout(), grouped() and the inline blocks make DefaultLayoutGraphs, with
 * 30x30 nodes except the diamond's widths and the square's fixed centres. Printed node numbers are
 * creation indices. grouped() turns a parent-index array into the three grouping data providers.
 * After the layout it counts edge pairs that share an end point or overlap on an axis-parallel
 * segment, then prints each group's box next to its direct members.
 */
package examples;

import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;
import y.base.YList;
import y.geom.OrientedRectangle;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.OrientationLayouter;
import y.layout.PreferredPlacementDescriptor;
import y.layout.grouping.GroupingKeys;
import y.layout.orthogonal.OrthogonalGroupLayouter;
import y.layout.orthogonal.OrthogonalLayouter;
import y.layout.orthogonal.bend.OrthogonalFlipLayouter;
import y.layout.orthogonal.partition.PartitionLayouter;
import y.layout.planar.CombinatorialEmbedder;
import y.layout.planar.FaceCursor;
import y.layout.planar.PlanarInformation;
import y.layout.planar.SimplePlanarInformation;
import y.util.DataProviders;
import y.util.Maps;

/**
 * The planar embedding of 001_y (y.layout.planar) on K4, a 3x3 grid, K5 and a graph with a self
 * loop and parallel edges, printing the faces; then the orthogonal layout (y.layout.orthogonal, run
 * by its partition layouter) of K4, the grid, an empty graph, the graph with the self loop and a
 * star whose centre has five edges, a diamond of nodes of different widths, and the partition
 * layout from a drawing, printing node centres and edge paths; then the group layouter on four
 * grouped graphs (one nested), with each group's bounds and the pairs of edges that share a port or
 * a segment.
 */
public class Part001Orthogonal {
  /**
   * Each pair is source and target index; an index outside 0..n-1 throws.
   */
  static Graph graph(int n, int[][] edges) {
    Graph g = new Graph();
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++) v[i] = g.createNode();
    for (int[] e : edges) g.createEdge(v[e[0]], v[e[1]]);
    return g;
  }

  static void embed(String title, Graph g) {
    // Node count before embedding. The difference printed afterwards counts the nodes the embedder
    // added for crossings.
    int nodes = g.nodeCount();
    PlanarInformation pi = new SimplePlanarInformation(g);
    CombinatorialEmbedder embedder = new CombinatorialEmbedder();
    // The planar information must be set before embed(); the try block in run() shows embed()
    // without it.
    embedder.setPlanarInformation(pi);
    embedder.embed();
    System.out.println(title + ": " + pi.faceCount() + " faces, " + (g.nodeCount() - nodes) + " crossing nodes, outer face of "
        + pi.getOuterFace().size() + " edges");
    for (FaceCursor fc = pi.faces(); fc.ok(); fc.next()) {
      StringBuilder sb = new StringBuilder("  face:");
      // A face is printed as the source index of each of its edges, in cursor order.
      for (EdgeCursor ec = fc.face().edges(); ec.ok(); ec.next()) sb.append(' ').append(ec.edge().source().index());
      System.out.println(sb);
    }
    embedder.dispose();
  }

  public static void run() {
    int[][] k4 = {{0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}};
    embed("Planar embedding of K4", graph(4, k4));
    // Nodes are numbered row by row from 0 to 8. The first six pairs are horizontal neighbours and
    // the last six vertical.
    int[][] grid = {{0, 1}, {1, 2}, {3, 4}, {4, 5}, {6, 7}, {7, 8}, {0, 3}, {3, 6}, {1, 4}, {4, 7}, {2, 5}, {5, 8}};
    embed("Planar embedding of the 3x3 grid", graph(9, grid));
    int[][] k5 = {{0, 1}, {0, 2}, {0, 3}, {0, 4}, {1, 2}, {1, 3}, {1, 4}, {2, 3}, {2, 4}, {3, 4}};
    embed("K5 (not planar)", graph(5, k5));
    // Nodes 0 and 1 with edges 0->1 and 1->0 and a loop 0->0.
    embed("A self loop and two parallel edges", graph(2, new int[][]{{0, 1}, {1, 0}, {0, 0}}));
    try {
      new CombinatorialEmbedder().embed();
    } catch (RuntimeException ex) {
      System.out.println("Embedding without planar information: " + ex.getMessage());
    }

    layout("Orthogonal layout of K4", 4, k4);
    layout("Orthogonal layout of the 3x3 grid", 9, grid);
    // Zero nodes and no edges exercise the empty-graph case.
    layout("Orthogonal layout of an empty graph", 0, new int[0][]);
    layout("Orthogonal layout of two nodes with a self loop and two parallel edges", 2, new int[][]{{0, 1}, {1, 0}, {0, 0}});
    layout("Orthogonal layout of a star of five leaves (the centre split into a box)", 6, new int[][]{{0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}});

    DefaultLayoutGraph diamond = new DefaultLayoutGraph();
    // Widths in creation order are 55, 48, 55 and 41, all 30 high.
    for (int width : new int[]{55, 48, 55, 41}) diamond.setSize(diamond.createNode(), width, 30);
    Node[] d = diamond.getNodeArray();
    for (int[] e : new int[][]{{0, 1}, {0, 2}, {1, 3}, {2, 3}}) diamond.createEdge(d[e[0]], d[e[1]]);
    new OrthogonalLayouter().doLayout(diamond);
    print("Orthogonal layout of a diamond Start 0 -> Left 1, Right 2 -> End 3 of widths 55, 48, 55, 41", diamond);
    System.out.println("  boxes: " + box(diamond, d[0]) + " " + box(diamond, d[1]) + " " + box(diamond, d[2]) + " " + box(diamond, d[3]));

    // the partition layout with the drawing embedder: a square with a diagonal keeps its order
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    // Square corners in creation order; the diagonal 0->2 is added below.
    double[][] at = {{0, 0}, {100, 0}, {100, 100}, {0, 100}};
    for (double[] p : at) g.setCenter(g.createNode(), p[0], p[1]);
    Node[] v = g.getNodeArray();
    for (int[] e : new int[][]{{0, 1}, {1, 2}, {2, 3}, {3, 0}, {0, 2}}) g.createEdge(v[e[0]], v[e[1]]);
    // A constant provider that returns null for every node under this key string.
    g.addDataProvider("PARTITION_ORIENTATION_DPKEY", DataProviders.createConstantDataProvider(null));
    PartitionLayouter partition = new PartitionLayouter(new OrientationLayouter(OrientationLayouter.TOP_TO_BOTTOM));
    // The drawing embedder takes the embedding from the centres set above.
    partition.setUseDrawingEmbedder(true);
    partition.doLayout(g);
    print("Partition layout from the drawing of a square with a diagonal", g);

    // an edge label gets a node of its own on its edge and lies there after the layout
    DefaultLayoutGraph lg = new DefaultLayoutGraph();
    for (int i = 0; i < 4; i++) lg.setSize(lg.createNode(), 30, 30);
    Node[] u = lg.getNodeArray();
    for (int[] e : new int[][]{{0, 1}, {1, 2}, {2, 3}, {3, 0}, {0, 2}}) lg.createEdge(u[e[0]], u[e[1]]);
    LabelLayoutData label = new LabelLayoutData(new OrientedRectangle(0, 0, 40, 10), new PreferredPlacementDescriptor());
    // Only edge 0->1 gets a label array; the other edges have no entry.
    EdgeMap labels = Maps.createHashedEdgeMap();
    labels.set(lg.getEdgeArray()[0], new LabelLayoutData[]{label});
    lg.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, labels);
    new OrthogonalLayouter().doLayout(lg);
    print("Orthogonal layout of a square with a diagonal, a label on 0->1", lg);
    System.out.println("  label box: " + label.getBounds().getBoundingBox());

    // the flip layouter: shortest paths (fewest bends) and direct paths (straight through crossings)
    for (short mode = 0; mode < 2; mode++) {
      DefaultLayoutGraph k = new DefaultLayoutGraph();
      for (int i = 0; i < 5; i++) k.setSize(k.createNode(), 30, 30);
      Node[] w = k.getNodeArray();
      for (int[] e : k5) k.createEdge(w[e[0]], w[e[1]]);
      OrthogonalFlipLayouter flip = new OrthogonalFlipLayouter();
      flip.setPathMode(mode);
      flip.setEmbedderMode((short) 3);
      flip.doLayout(k);
      int bends = 0;
      // The path list includes both end points, so size minus 2 is the bend count; a straight edge
      // adds 0.
      for (EdgeCursor ec = k.edges(); ec.ok(); ec.next()) bends += k.getPathList(ec.edge()).size() - 2;
      System.out.println("Flip layouter on K5, path mode " + mode + ": " + bends + " bends");
    }

    // the group layouter (orthogonal core layouter, orthogonal embedder): group 0 holds 1 and 2
    grouped("Orthogonal group layout: group 0 {1, 2}, edges 1-3 and 2-4 leave it", new int[] {-1, 0, 0, -1, -1},
        new int[][]{{1, 2}, {1, 3}, {2, 4}, {3, 4}});
    grouped("Orthogonal group layout: groups 0 {2} and 1 {3}, edge 2-3 between them, 4 joined to group 0",
        new int[] {-1, -1, 0, 1, -1}, new int[][]{{2, 3}, {4, 0}});
    grouped("Orthogonal group layout: group 0 {1, 2} in group 3 {0, 4}, edges 1-5, 2-4 and 4-5 leave groups",
        new int[] {3, 0, 0, -1, 3, -1}, new int[][]{{1, 2}, {1, 5}, {2, 4}, {4, 5}});
    grouped("Orthogonal group layout: groups 0 {1..4} and 5 {6..8}, edges inside, across and to a free node 9",
        new int[] {-1, 0, 0, 0, 0, -1, 5, 5, 5, -1}, new int[][]{{2, 7}, {4, 3}, {8, 7}, {1, 4}, {4, 2}, {7, 9}, {1, 7}, {2, 6}, {3, 9}});
    grouped("Orthogonal group layout of an empty graph", new int[0], new int[0][]);
  }

  static void grouped(String title, int[] parents, int[][] edges) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    for (int i = 0; i < parents.length; i++) g.setSize(g.createNode(), 30, 30);
    Node[] v = g.getNodeArray();
    for (int[] e : edges) g.createEdge(v[e[0]], v[e[1]]);
    NodeMap ids = g.createNodeMap(), parentIds = g.createNodeMap(), groups = g.createNodeMap();
    for (int i = 0; i < v.length; i++) {
      // Each node is its own id, and the parent id is the parent node object, so the two providers
      // match by identity.
      ids.set(v[i], v[i]);
      parentIds.set(v[i], parents[i] < 0 ? null : v[parents[i]]);
      // A node becomes a group when any node names it as parent; setting true again for a second
      // child changes nothing.
      if (parents[i] >= 0) groups.setBool(v[parents[i]], true);
    }
    g.addDataProvider(GroupingKeys.NODE_ID_DPKEY, ids);
    g.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentIds);
    g.addDataProvider(GroupingKeys.GROUP_DPKEY, groups);
    new OrthogonalGroupLayouter().doLayout(g);
    print(title, g);
    // pairs of edges that leave a node at one port or run on one another
    int shared = 0;
    for (EdgeCursor a = g.edges(); a.ok(); a.next()) {
      for (EdgeCursor b = g.edges(); b.ok(); b.next()) {
        YList p = g.getPathList(a.edge()), q = g.getPathList(b.edge());
        // The index test counts each unordered pair once and skips an edge paired with itself. End
        // points are compared with YPoint.equals.
        if (a.edge().index() < b.edge().index() && (p.first().equals(q.first()) || p.first().equals(q.last())
            || p.last().equals(q.first()) || p.last().equals(q.last()) || onOneAnother(p, q))) shared++;
      }
    }
    System.out.println("  pairs of edges sharing a port or a segment: " + shared);
    // each group's bounds beside the boxes of its members
    for (int i = 0; i < v.length; i++) {
      if (!groups.getBool(v[i])) continue;
      StringBuilder sb = new StringBuilder("  group " + i + " " + box(g, v[i]) + " holds");
      // Only direct children are listed; a nested group's members appear under that group's own
      // line.
      for (int j = 0; j < v.length; j++) if (parents[j] == i) sb.append(' ').append(j).append(box(g, v[j]));
      System.out.println(sb);
    }
  }

  /**
   * True if some segment of p and some segment of q are both vertical on the same x, or both
   * horizontal on the same y, with ranges that overlap by more than a point. Example: (0,0)-(0,10)
   * against (0,10)-(0,20) gives 10 > 10, which is false, so touching ends do not count. Diagonal
   * segments never match.
   */
  static boolean onOneAnother(YList p, YList q) {
    for (int a = 1; a < p.size(); a++) {
      for (int b = 1; b < q.size(); b++) {
        YPoint p0 = (YPoint) p.get(a - 1), p1 = (YPoint) p.get(a), q0 = (YPoint) q.get(b - 1), q1 = (YPoint) q.get(b);
        if (p0.x == p1.x && q0.x == q1.x && p0.x == q0.x && Math.max(p0.y, p1.y) > Math.min(q0.y, q1.y) && Math.max(q0.y, q1.y) > Math.min(p0.y, p1.y)
            || p0.y == p1.y && q0.y == q1.y && p0.y == q0.y && Math.max(p0.x, p1.x) > Math.min(q0.x, q1.x) && Math.max(q0.x, q1.x) > Math.min(p0.x, p1.x)) return true;
      }
    }
    return false;
  }

  static String box(DefaultLayoutGraph g, Node v) {
    // Top-left corner and size, each cast to int.
    return "[" + (int) g.getX(v) + "," + (int) g.getY(v) + " " + (int) g.getWidth(v) + "x" + (int) g.getHeight(v) + "]";
  }

  static void layout(String title, int n, int[][] edges) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    for (int i = 0; i < n; i++) g.setSize(g.createNode(), 30, 30);
    Node[] v = g.getNodeArray();
    for (int[] e : edges) g.createEdge(v[e[0]], v[e[1]]);
    new OrthogonalLayouter().doLayout(g);
    print(title, g);
  }

  static void print(String title, DefaultLayoutGraph g) {
    System.out.println(title + ":");
    StringBuilder sb = new StringBuilder("  nodes:");
    Node[] v = g.getNodeArray();
    for (int i = 0; i < v.length; i++) sb.append(' ').append(i).append(point(g.getCenter(v[i])));
    System.out.println(sb);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      StringBuilder path = new StringBuilder("  " + ec.edge().source().index() + "->" + ec.edge().target().index() + ":");
      for (Object p : g.getPathList(ec.edge())) path.append(' ').append(point((YPoint) p));
      System.out.println(path);
    }
  }

  static String point(YPoint p) {
    // The int cast truncates toward zero, so -12.7 prints as -12.
    return "(" + (int) p.x + "," + (int) p.y + ")";
  }

  public static void main(String[] args) {
    run();
  }
}
