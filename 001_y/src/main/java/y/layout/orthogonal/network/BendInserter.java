package y.layout.orthogonal.network;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;

/**
 * Resolves the loops that parallel edges make: each edge of the given cycles that has a parallel
 * edge gets a node on it, where its route may bend away from the other.
 */
public class BendInserter {
  private final LayoutContext context;

  public BendInserter(LayoutContext context) {
    this.context = context;
  }

  public void insertBends(EdgeList edges) {
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // An edge no longer in the graph is skipped.
      if (context.getGraph().contains(e) && hasParallel(e)) {
        context.getPlanarInformation().splitEdge(e);
      }
    }
  }

  private boolean hasParallel(Edge e) {
    Node v = e.source();
    for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
      Edge f = ec.edge();
      // Edges in either direction count; reverse edges, inserted edges and the embedding's reverse
      // of e do not.
      if (f != e && f.opposite(v) == e.target() && !context.isAuxiliaryEdge(f)
          && context.getPlanarInformation().getReverse(e) != f) {
        return true;
      }
    }
    return false;
  }
}
