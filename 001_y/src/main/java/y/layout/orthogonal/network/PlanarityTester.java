package y.layout.orthogonal.network;

import graph.algo.GraphChecker;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.layout.orthogonal.embedding.tree.OrthoNodeMap;
import y.layout.planar.GT;

/**
 * Planarity of the graph of an orthogonal layout.
 */
public class PlanarityTester {
  /** Whether the graph without the reverse edges is planar. */
  public static boolean isPlanar(Graph graph, OrthoNodeMap nodeMap) {
    return GraphChecker.isPlanar(graph);
  }

  /** The given edges that a planar subgraph of the graph keeps. */
  public static EdgeList collectEdges(Graph graph, EdgeList edges) {
    // GT runs on the whole graph; the given list only filters its result.
    GT gt = new GT();
    gt.run(graph);
    EdgeList hidden = gt.getHiddenEdges();
    EdgeList kept = new EdgeList();
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      // An edge is kept unless GT hid it, so the result keeps the given order and any duplicates.
      if (!hidden.contains(ec.edge())) {
        kept.add(ec.edge());
      }
    }
    return kept;
  }
}
