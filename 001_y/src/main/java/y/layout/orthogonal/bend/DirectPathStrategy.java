package y.layout.orthogonal.bend;

import y.base.Edge;
import y.layout.orthogonal.edgelabel.LayoutContext;

/**
 * Edges run straight through crossings: a bend next to a crossing (or other node made on the way)
 * costs three, elsewhere one.
 */
public class DirectPathStrategy implements RoutingStrategy {
  public int getBendCost(LayoutContext context, Edge e) {
    // A bend costs 3 when either end is a special node, else 1.
    return context.isSpecialNode(e.source()) || context.isSpecialNode(e.target()) ? 3 : 1;
  }
}
