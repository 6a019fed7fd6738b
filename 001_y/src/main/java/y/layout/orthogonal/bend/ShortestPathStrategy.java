package y.layout.orthogonal.bend;

import y.base.Edge;
import y.layout.orthogonal.edgelabel.LayoutContext;

/**
 * Every bend costs the same: the fewest bends in all.
 */
public class ShortestPathStrategy implements RoutingStrategy {
  public int getBendCost(LayoutContext context, Edge e) {
    // Equal costs make the flow minimise the plain number of bends.
    return 1;
  }
}
