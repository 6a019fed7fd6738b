package y.layout.orthogonal.edgelabel;

import java.util.HashSet;
import java.util.Set;

import y.base.DataProvider;
import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;

/**
 * Runs its core with the fixed edges of the graph (the provider under
 * {@link RoutingHook#FIXED_EDGES_KEY}) joined by the items marked here, then puts the caller's
 * provider back.
 */
class GeneralLayouter extends AbstractLayoutStage {
  final Set markedItems = new HashSet();
  DataProvider delegateProvider;

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    // The caller's provider is kept so the delegate can combine it with the marked items and it
    // can be put back.
    delegateProvider = graph.getDataProvider(RoutingHook.FIXED_EDGES_KEY);
    graph.addDataProvider(RoutingHook.FIXED_EDGES_KEY, new DelegatingDataProvider(this));
    try {
      doLayoutCore(graph);
    } finally {
      if (delegateProvider != null) {
        graph.addDataProvider(RoutingHook.FIXED_EDGES_KEY, delegateProvider);
      } else {
        graph.removeDataProvider(RoutingHook.FIXED_EDGES_KEY);
      }
      // Cleared so a later run cannot see this run's provider.
      delegateProvider = null;
    }
  }
}
