/*
 * Runs an OrganicEdgeRouter on the settings' graph, with the caller's DataProvider registered for
 * the duration under ROUTE_EDGE_DPKEY. Afterwards it puts back whatever provider was registered
 * there before.
 */
package app.layout.partial;

import y.base.DataProvider;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.router.OrganicEdgeRouter;

class OrganicRouteStage implements PartialLayoutHost {
  private final OrganicEdgeRouter router = new OrganicEdgeRouter();

  /**
   * The one-argument form does nothing; routing happens only when a DataProvider is supplied.
   */
  public void layout(PartialEdgeSettings settings) {
  }

  public void layout(PartialEdgeSettings settings, final DataProvider dataProvider) {
    final LayoutGraph graph = settings.getGraph();
    final DataProvider dp = graph.getDataProvider(OrganicEdgeRouter.ROUTE_EDGE_DPKEY);
    graph.addDataProvider(OrganicEdgeRouter.ROUTE_EDGE_DPKEY, dataProvider);
    router.doLayout(graph);
    // Removing first and re-adding only a non-null previous provider leaves the key unregistered
    // when none existed before.
    graph.removeDataProvider(OrganicEdgeRouter.ROUTE_EDGE_DPKEY);
    if(dp != null) {
      graph.addDataProvider(OrganicEdgeRouter.ROUTE_EDGE_DPKEY, dp);
    }
  }

  /**
   * Returns the same router that layout runs, so settings made on it apply to later routing.
   */
  public Layouter getLayouter() {
    return router;
  }
}
