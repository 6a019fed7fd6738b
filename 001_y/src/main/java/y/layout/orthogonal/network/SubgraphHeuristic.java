package y.layout.orthogonal.network;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;

/**
 * Keeps every edge but self loops in the subgraph (the embedder checks planarity afterwards and
 * falls back to the layouter): self loops are hidden, the other edges get reverse edges.
 */
public class SubgraphHeuristic implements SubgraphAlgorithm {
  private final EdgeList subgraphEdges = new EdgeList();

  /**
   * Holds the hidden self loops of the last run.
   */
  public EdgeList getSubgraphEdges() {
    return subgraphEdges;
  }

  public void computeSubgraph(LayoutContext context) {
    Graph graph = context.getGraph();
    // Cleared so a second run does not keep the previous run's loops.
    subgraphEdges.clear();
    EdgeList kept = new EdgeList();
    // Edges are sorted first and changed afterwards, so the walk over the graph never meets edges
    // it hid or added.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      (ec.edge().isSelfLoop() ? subgraphEdges : kept).add(ec.edge());
    }
    for (EdgeCursor ec = subgraphEdges.edges(); ec.ok(); ec.next()) {
      graph.hide(ec.edge());
    }
    for (EdgeCursor ec = kept.edges(); ec.ok(); ec.next()) {
      // Self loops are already hidden, so none of them gets a reverse edge.
      context.createReverseEdge(ec.edge());
    }
  }
}
