package y.layout.router;

import y.base.DataProvider;
import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.util.DataProviderAdapter;

/**
 * Routes edges orthogonally in two steps after the core layouter (if any) has run: the path
 * finder strategy gives each edge its route, then the edge distribution strategy spreads the
 * segments that lie on one another over their channels. With routing policy 1 the auto scope
 * ({@link ChannelScopeSettings}) first picks the edges whose present routes need changing, and only
 * those are given new routes.
 */
public class ChannelEdgeRouter extends AbstractLayoutStage {

  private Layouter pathFinderStrategy = new OrthogonalPatternEdgeRouter();
  private Layouter edgeDistributionStrategy = new OrthogonalSegmentDistributionStage();
  private byte routingPolicy;

  public Layouter getPathFinderStrategy() {
    return pathFinderStrategy;
  }

  public Layouter getEdgeDistributionStrategy() {
    return edgeDistributionStrategy;
  }

  public byte getRoutingPolicy() {
    return routingPolicy;
  }

  public void setRoutingPolicy(byte routingPolicy) {
    this.routingPolicy = routingPolicy;
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    doLayoutCore(graph);
    // Scope selection works only through the pattern router's selected edges key; with any other
    // path finder, policy 1 acts like the default and the path finder runs unrestricted.
    if (routingPolicy == 1 && pathFinderStrategy instanceof OrthogonalPatternEdgeRouter) {
      Object key = ((OrthogonalPatternEdgeRouter) pathFinderStrategy).getSelectedEdgesDpKey();
      final DataProvider original = graph.getDataProvider(key);
      ChannelScopeSettings scope = new ChannelScopeSettings(this);
      // The scope picks only from the edges the caller already selected; with no provider under
      // the key every edge counts as selected.
      graph.addDataProvider(key, scope.selectEdges(graph, this, new DataProviderAdapter() {
        public boolean getBool(Object edge) {
          return original == null || original.getBool(edge);
        }
      }));
      try {
        pathFinderStrategy.doLayout(graph);
      } finally {
        scope.cleanUp(graph);
        if (original == null) {
          graph.removeDataProvider(key);
        } else {
          graph.addDataProvider(key, original);
        }
      }
    } else {
      pathFinderStrategy.doLayout(graph);
    }
    // Distribution runs last in both branches, on the routes just made.
    edgeDistributionStrategy.doLayout(graph);
  }
}
