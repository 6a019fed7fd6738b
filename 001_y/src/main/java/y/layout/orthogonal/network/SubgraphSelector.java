package y.layout.orthogonal.network;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.layout.orthogonal.embedding.tree.OrthoNodeMap;
import y.layout.planar.GT;

/**
 * Selects the edges a planar subgraph (path addition) leaves out; the edges it keeps are the new
 * edges of the subgraph, which get reverse edges.
 */
public class SubgraphSelector {
  private final Graph graph;
  private final OrthoNodeMap nodeMap;
  private EdgeList selected = new EdgeList();
  private EdgeList newEdges = new EdgeList();

  public SubgraphSelector(Graph graph, OrthoNodeMap nodeMap) {
    this.graph = graph;
    this.nodeMap = nodeMap;
  }

  /**
   * Each call replaces both lists.
   */
  public void select() {
    GT gt = new GT();
    gt.run(graph);
    // Copied from GT's hidden list into a list this selector owns.
    selected = new EdgeList(gt.getHiddenEdges().edges());
    newEdges = new EdgeList();
    // Every graph edge that was not selected, in graph order.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (!selected.contains(e)) {
        newEdges.add(e);
      }
    }
  }

  public EdgeList getSelectedEdges() {
    return selected;
  }

  public EdgeList getNewEdges() {
    return newEdges;
  }

  public void dispose() {
    // Fresh empty lists rather than null, so the getters never return null.
    selected = new EdgeList();
    newEdges = new EdgeList();
  }
}
