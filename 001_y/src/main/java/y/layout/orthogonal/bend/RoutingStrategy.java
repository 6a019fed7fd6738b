package y.layout.orthogonal.bend;

import y.base.Edge;
import y.layout.orthogonal.edgelabel.LayoutContext;

/**
 * What a bend on an edge costs when a {@link PathRoutingHook} routes the edges.
 */
public interface RoutingStrategy {
  /**
   * Called once per edge on each reset of PathRoutingHook.
   */
  int getBendCost(LayoutContext context, Edge e);
}
