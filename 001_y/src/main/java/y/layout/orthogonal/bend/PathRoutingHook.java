package y.layout.orthogonal.bend;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.layout.orthogonal.edgelabel.EdgeDirection;
import y.layout.orthogonal.edgelabel.LayoutContext;
import y.layout.orthogonal.edgelabel.RoutingHook;
import y.util.Maps;

/**
 * The routing hook of the bend phase: the bend router gives the edges their angles and bends, a
 * bend of each edge costing what the strategy says; the first edge starts to the right. Its flag
 * asks running loops to stop and stays false.
 */
public class PathRoutingHook implements RoutingHook {
  /**
   * Static, so one flag is shared by all hooks.
   */
  public static boolean cancelled;
  private RoutingStrategy strategy = new ShortestPathStrategy();
  private LayoutContext context;
  private int bends;
  private BendRouter router;

  /** The bend router to route with (a new plain one when none is set). */
  public void setRouter(BendRouter router) {
    this.router = router;
  }

  public void setStrategy(RoutingStrategy strategy) {
    this.strategy = strategy;
  }

  public void bind(LayoutContext context) {
    this.context = context;
  }

  public void reset() {
    EdgeMap weights = Maps.createHashedEdgeMap();
    for (EdgeCursor ec = context.getGraph().edges(); ec.ok(); ec.next()) {
      // The strategy is asked once for each edge on each reset.
      weights.setInt(ec.edge(), strategy.getBendCost(context, ec.edge()));
    }
    EdgeMap labels = Maps.createHashedEdgeMap();
    // A router set through setRouter is reused, and every reset rebinds it and replaces its
    // weights and output.
    BendRouter router = this.router != null ? this.router : new BendRouter();
    router.bind(context);
    router.setEdgeWeights(weights);
    router.setOutput(labels);
    router.route();
    bends = router.getBendCount();
    EdgeCursor first = context.getGraph().edges();
    // The first edge is set to RIGHT and the labels fix the rest; an empty graph passes null.
    context.setEdgeDirection(labels, first.ok() ? first.edge() : null, EdgeDirection.RIGHT);
  }

  public int count() {
    // Zero until the first reset.
    return bends;
  }
}
