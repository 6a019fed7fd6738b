package examples;

import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.layout.orthogonal.OrthogonalLayouter;
import y.layout.planar.CombinatorialEmbedder;
import y.layout.planar.FaceCursor;
import y.layout.planar.PlanarInformation;
import y.layout.planar.SimplePlanarInformation;

/**
 * The planar embedding of 001_y (y.layout.planar) on K4, a 3x3 grid, K5 and a graph with a self
 * loop and parallel edges, printing the faces; then the orthogonal layout (y.layout.orthogonal) of
 * K4, the grid, an empty graph and the graph with the self loop, printing node centres and edge
 * paths.
 */
public class Part001Orthogonal {
  static Graph graph(int n, int[][] edges) {
    Graph g = new Graph();
    Node[] v = new Node[n];
    for (int i = 0; i < n; i++) v[i] = g.createNode();
    for (int[] e : edges) g.createEdge(v[e[0]], v[e[1]]);
    return g;
  }

  static void embed(String title, Graph g) {
    int nodes = g.nodeCount();
    PlanarInformation pi = new SimplePlanarInformation(g);
    CombinatorialEmbedder embedder = new CombinatorialEmbedder();
    embedder.setPlanarInformation(pi);
    embedder.embed();
    System.out.println(title + ": " + pi.faceCount() + " faces, " + (g.nodeCount() - nodes) + " crossing nodes, outer face of "
        + pi.getOuterFace().size() + " edges");
    for (FaceCursor fc = pi.faces(); fc.ok(); fc.next()) {
      StringBuilder sb = new StringBuilder("  face:");
      for (EdgeCursor ec = fc.face().edges(); ec.ok(); ec.next()) sb.append(' ').append(ec.edge().source().index());
      System.out.println(sb);
    }
    embedder.dispose();
  }

  public static void run() {
    int[][] k4 = {{0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}};
    embed("Planar embedding of K4", graph(4, k4));
    int[][] grid = {{0, 1}, {1, 2}, {3, 4}, {4, 5}, {6, 7}, {7, 8}, {0, 3}, {3, 6}, {1, 4}, {4, 7}, {2, 5}, {5, 8}};
    embed("Planar embedding of the 3x3 grid", graph(9, grid));
    int[][] k5 = {{0, 1}, {0, 2}, {0, 3}, {0, 4}, {1, 2}, {1, 3}, {1, 4}, {2, 3}, {2, 4}, {3, 4}};
    embed("K5 (not planar)", graph(5, k5));
    embed("A self loop and two parallel edges", graph(2, new int[][]{{0, 1}, {1, 0}, {0, 0}}));
    try {
      new CombinatorialEmbedder().embed();
    } catch (RuntimeException ex) {
      System.out.println("Embedding without planar information: " + ex.getMessage());
    }

    layout("Orthogonal layout of K4", 4, k4);
    layout("Orthogonal layout of the 3x3 grid", 9, grid);
    layout("Orthogonal layout of an empty graph", 0, new int[0][]);
    layout("Orthogonal layout of two nodes with a self loop and two parallel edges", 2, new int[][]{{0, 1}, {1, 0}, {0, 0}});
  }

  static void layout(String title, int n, int[][] edges) {
    DefaultLayoutGraph g = new DefaultLayoutGraph();
    for (int i = 0; i < n; i++) g.setSize(g.createNode(), 30, 30);
    Node[] v = g.getNodeArray();
    for (int[] e : edges) g.createEdge(v[e[0]], v[e[1]]);
    new OrthogonalLayouter().doLayout(g);
    System.out.println(title + ":");
    StringBuilder sb = new StringBuilder("  nodes:");
    for (int i = 0; i < n; i++) sb.append(' ').append(i).append(point(g.getCenter(v[i])));
    System.out.println(sb);
    for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
      StringBuilder path = new StringBuilder("  " + ec.edge().source().index() + "->" + ec.edge().target().index() + ":");
      for (Object p : g.getPathList(ec.edge())) path.append(' ').append(point((YPoint) p));
      System.out.println(path);
    }
  }

  static String point(YPoint p) {
    return "(" + (int) p.x + "," + (int) p.y + ")";
  }

  public static void main(String[] args) {
    run();
  }
}
