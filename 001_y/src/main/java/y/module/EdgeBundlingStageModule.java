/*
 * Bundles the edges of the current Graph2D by running an EdgeBundlingStage set up from the user's
 * options. mainrun has configureBundling copy the duration, quality and strength into the stage.
 * For the two selection scopes, configureBundling also installs a temporary map from edges to
 * bundle descriptors. mainrun then launches the stage and calls restoreBundleDescriptorProvider in
 * a finally block. Both helpers apply the same scope test, so the descriptor provider is backed up
 * and restored together, and only for those scopes; for all edges the default descriptor is used
 * unchanged.
 */
package y.module;

import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.NodeCursor;
import y.layout.EdgeBundleDescriptor;
import y.layout.EdgeBundling;
import y.layout.router.EdgeBundlingStage;
import y.option.IntOptionItem;
import y.option.OptionHandler;
import y.util.Maps;
import y.view.Graph2D;

/**
 * Bundles edges.
 * <p>
 * {@link y.layout.router.EdgeBundlingStage} is used.
 * </p>
 */
public class EdgeBundlingStageModule extends LayoutModule {

  protected static final String MODULE_EDGE_BUNDLING_STAGE = "EDGE_BUNDLING_STAGE";

  protected static final String ITEM_SCOPE = "SCOPE";

  protected static final String VALUE_SCOPE_ALL_EDGES = "SCOPE_ALL_EDGES";

  protected static final String VALUE_SCOPE_SELECTED_EDGES = "SCOPE_SELECTED_EDGES";

  protected static final String VALUE_SCOPE_EDGES_AT_SELECTED_NODES = "SCOPE_EDGES_AT_SELECTED_NODES";

  protected static final String ITEM_BUNDLING_STRENGTH = "BUNDLING_STRENGTH";

  protected static final String ITEM_BUNDLING_QUALITY = "BUNDLING_QUALITY";

  protected static final String ITEM_MAXIMUM_DURATION = "MAXIMUM_DURATION";

  /**
   * Creates a new instance of this class.
   */
  public EdgeBundlingStageModule() {
    super(MODULE_EDGE_BUNDLING_STAGE);
    setPortIntersectionCalculatorEnabled(true);
  }

  protected void mainrun() {
    EdgeBundlingStage layouter = new EdgeBundlingStage();
    OptionHandler oh = getOptionHandler();
    
    configureBundling(layouter, oh);

    try {
      launchLayouter(layouter);
    } finally {
      restoreBundleDescriptorProvider(oh);
    }
  }

  private void configureBundling(EdgeBundlingStage layouter, OptionHandler oh) {
    // The option is an int of at least 0, default 30, which ModuleUtil.toDuration converts before
    // it becomes the stage's time limit.
    layouter.setMaximumDuration(ModuleUtil.toDuration(oh.getInt(ITEM_MAXIMUM_DURATION)));
    layouter.getEdgeBundling().setBundlingQuality(oh.getDouble(ITEM_BUNDLING_QUALITY));
    layouter.getEdgeBundling().setBundlingStrength(oh.getDouble(ITEM_BUNDLING_STRENGTH));
    
    Object scope = oh.get(ITEM_SCOPE);
    if (VALUE_SCOPE_SELECTED_EDGES.equals(scope) || VALUE_SCOPE_EDGES_AT_SELECTED_NODES.equals(scope)) {
      EdgeBundleDescriptor defaultBundleDescriptor = layouter.getEdgeBundling().getDefaultBundleDescriptor();
      // Switching bundling off in the default first means every edge left out of the map below
      // stays unbundled.
      defaultBundleDescriptor.setBundled(false);
      
      Graph2D graph = getGraph2D();
      // The old provider is backed up before the new map takes its key, so the finally block in
      // mainrun can put it back.
      backupDataProvider(graph, EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY);
      EdgeMap map = Maps.createHashedEdgeMap();
      graph.addDataProvider(EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY, map);
      
      // This is copied after the default was switched off and then switched on, so chosen edges
      // keep the default's other settings; one instance is shared by all of them.
      EdgeBundleDescriptor d = new EdgeBundleDescriptor(defaultBundleDescriptor);
      d.setBundled(true);
      
      if (VALUE_SCOPE_SELECTED_EDGES.equals(scope)) {
        for (EdgeCursor ec = graph.selectedEdges(); ec.ok(); ec.next()) {
          map.set(ec.edge(), d);
        }
      } else {
        for (NodeCursor nc = graph.selectedNodes(); nc.ok(); nc.next()) {
          // edges() yields every edge at the node, so an edge between two selected nodes is set
          // twice to the same descriptor, which changes nothing.
          for (EdgeCursor ec = nc.node().edges(); ec.ok(); ec.next()) {
            map.set(ec.edge(), d);
          }
        }
      }
    }
  }
  
  private void restoreBundleDescriptorProvider(OptionHandler oh) {
    // This must see the same scope as configureBundling did, or the restore would not match the
    // backup.
    Object scope = oh.get(ITEM_SCOPE);
    
    if (VALUE_SCOPE_SELECTED_EDGES.equals(scope) || VALUE_SCOPE_EDGES_AT_SELECTED_NODES.equals(scope)) {
      restoreDataProvider(getGraph2D(), EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY);
    }    
  }
  
  protected OptionHandler createOptionHandler() {
    OptionHandler oh = new OptionHandler(getModuleName());

    oh.addEnum( ITEM_SCOPE,
       new String[]{VALUE_SCOPE_ALL_EDGES, VALUE_SCOPE_SELECTED_EDGES,
                    VALUE_SCOPE_EDGES_AT_SELECTED_NODES},
       0 );

    oh.addDouble(ITEM_BUNDLING_STRENGTH, 0.7, 0, 1);
    oh.addDouble(ITEM_BUNDLING_QUALITY, 1.0, 0, 1);
    
    // The minimum of 0 is enforced on the option item itself.
    oh.addInt( ITEM_MAXIMUM_DURATION, 30).setAttribute(IntOptionItem.ATTRIBUTE_MIN_VALUE, new Integer(0));
        
    return oh;
  }

}
