package examples;

import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;
import y.layout.orthogonal.compaction.CompactionDriver;
import y.layout.orthogonal.compaction.CompactionStep;
import y.layout.orthogonal.compaction.LongestPathCompactor;
import y.layout.orthogonal.compaction.MinCostFlowCompactor;
import y.layout.orthogonal.compaction.SimplexCompactor;
import y.layout.orthogonal.edgelabel.EdgeDirection;
import y.layout.orthogonal.edgelabel.LayoutContext;
import y.layout.planar.CombinatorialEmbedder;
import y.layout.planar.FaceCursor;
import y.layout.planar.PlanarInformation;
import y.layout.planar.SimplePlanarInformation;

/**
 * The planar embedding of 001_y (y.layout.planar) on K4, a 3x3 grid, K5 and a graph with a self
 * loop and parallel edges, printing the faces; then the orthogonal compaction
 * (y.layout.orthogonal.compaction) of a small orthogonal representation with its three compactors.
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
      for (y.base.EdgeCursor ec = fc.face().edges(); ec.ok(); ec.next()) sb.append(' ').append(ec.edge().source().index());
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

    CompactionStep[] steps = {new LongestPathCompactor(), new SimplexCompactor(), new MinCostFlowCompactor()};
    for (CompactionStep step : steps) {
      // a -> b -> c to the right; below them e -> f to the right, f below c
      Graph g = graph(5, new int[0][]);
      Node[] n = g.getNodeArray();
      LayoutContext lc = new LayoutContext(new SimplePlanarInformation(g));
      EdgeDirection[] dirs = {EdgeDirection.RIGHT, EdgeDirection.RIGHT, EdgeDirection.RIGHT, EdgeDirection.UP};
      int[][] edges = {{0, 1}, {1, 2}, {3, 4}, {4, 2}};
      for (int i = 0; i < edges.length; i++) {
        Edge e = g.createEdge(n[edges[i][0]], n[edges[i][1]]);
        lc.setEdgeDirection(e, dirs[i]);
      }
      CompactionDriver driver = new CompactionDriver();
      driver.setOrthogonalGraph(lc);
      driver.setCompactionStep(step);
      NodeMap coords = g.createNodeMap();
      driver.compact(coords);
      StringBuilder sb = new StringBuilder("Compaction with " + step.getClass().getSimpleName() + ":");
      for (int i = 0; i < n.length; i++) sb.append(" ").append("abcef".charAt(i)).append(coords.get(n[i]).toString().replace("X: ", "(").replace(" Y: ", ",")).append(')');
      System.out.println(sb);
    }
  }

  public static void main(String[] args) {
    run();
  }
}
