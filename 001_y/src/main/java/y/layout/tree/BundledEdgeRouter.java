/*
 * Swaps in its own bundle-descriptor lookup for one run of the bundling stage and puts the graph's
 * earlier provider back afterwards, even if the stage throws. Edges outside the selection get a
 * descriptor with bundling off. The others keep their own descriptor or fall back to the
 * bundling's default.
 */
package y.layout.tree;

import y.base.DataProvider;
import y.layout.EdgeBundleDescriptor;
import y.layout.EdgeBundling;
import y.layout.LayoutGraph;
import y.layout.router.EdgeBundlingStage;
import y.util.DataProviderAdapter;

/**
 * Bundles the selected edges of a placed graph with the {@link EdgeBundlingStage}, run without a
 * core, by the bundling the graph gives at {@link #EDGE_BUNDLING_DPKEY}. The other edges keep
 * their paths.
 */
class BundledEdgeRouter extends EdgeBundlingStage
{
  static final Object EDGE_BUNDLING_DPKEY = "y.layout.tree.BundledEdgeRouter.EDGE_BUNDLING_DPKEY";

  private DataProvider selectedEdges;

  void setSelectedEdges(DataProvider selectedEdges)
  {
    this.selectedEdges = selectedEdges;
  }

  public void doLayout(LayoutGraph graph)
  {
    DataProvider bundlingDp = graph.getDataProvider(EDGE_BUNDLING_DPKEY);
    // Without a bundling in the graph, the stage's own strength and quality are copied onto
    // themselves; with one, its values replace the stage's.
    final EdgeBundling bundling = bundlingDp == null ? getEdgeBundling() : (EdgeBundling) bundlingDp.get(graph);
    getEdgeBundling().setBundlingStrength(bundling.getBundlingStrength());
    getEdgeBundling().setBundlingQuality(bundling.getBundlingQuality());
    final DataProvider descriptors = graph.getDataProvider(EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY);
    final EdgeBundleDescriptor unbundled = new EdgeBundleDescriptor();
    unbundled.setBundled(false);
    graph.addDataProvider(EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY, new DataProviderAdapter() {
      public Object get(Object edge) {
        // A null selection lets every edge take part.
        if (selectedEdges != null && !selectedEdges.getBool(edge)) return unbundled;
        Object d = descriptors == null ? null : descriptors.get(edge);
        return d instanceof EdgeBundleDescriptor ? d : bundling.getDefaultBundleDescriptor();
      }
    });
    try {
      super.doLayout(graph);
    } finally {
      // Removing first and re-adding only a saved provider leaves the key unbound if the graph had
      // none before.
      graph.removeDataProvider(EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY);
      if (descriptors != null) graph.addDataProvider(EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY, descriptors);
    }
  }
}
