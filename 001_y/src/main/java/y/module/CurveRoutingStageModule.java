/*
 * Routes the edges of the current Graph2D as curves by running a CurveRoutingStage set up from the
 * user's options. mainrun builds the stage and has configureStage copy the options into it. It
 * then launches the stage and calls restoreDataProviders in a finally block, so that call runs
 * even if the layout throws. configureStage and restoreDataProviders share one rule: only the two
 * selection scopes back up and replace graph data providers, so both read the scope option and
 * must see the same value. createOptionHandler defines these options with their defaults and
 * ranges.
 */
package y.module;

import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.router.CurveEdgeLayoutDescriptor;
import y.layout.router.CurveRoutingStage;
import y.option.OptionHandler;
import y.util.Maps;
import y.view.Graph2D;

/**
 * Routes edges with curves.
 * <p>
 * {@link y.layout.router.CurveRoutingStage} is used.
 * </p>
 */
public class CurveRoutingStageModule extends LayoutModule {

  protected static final String MODULE_CURVE_ROUTING_STAGE = "CURVE_ROUTING_STAGE";

  protected static final String ITEM_SCOPE = "SCOPE";

  protected static final String VALUE_SCOPE_ALL_EDGES = "SCOPE_ALL_EDGES";

  protected static final String VALUE_SCOPE_SELECTED_EDGES = "SCOPE_SELECTED_EDGES";

  protected static final String VALUE_SCOPE_EDGES_AT_SELECTED_NODES = "SCOPE_EDGES_AT_SELECTED_NODES";

  protected static final String ITEM_CURVE_CONNECTION_STYLE = "CURVE_CONNECTION_STYLE";

  protected static final String VALUE_CURVE_CONNECTION_STYLE_DEFAULT = "CURVE_CONNECTION_STYLE_DEFAULT";

  protected static final String VALUE_CURVE_CONNECTION_STYLE_ORGANIC = "CURVE_CONNECTION_STYLE_ORGANIC";

  protected static final String ITEM_CURVE_U_TURN_SYMMETRY = "CURVE_U_TURN_SYMMETRY";

  protected static final String ITEM_CONSIDER_NODE_LABELS = "CONSIDER_NODE_LABELS";

  protected static final String ITEM_CONSIDER_EDGE_LABELS = "CONSIDER_EDGE_LABELS";

  /**
   * Creates a new instance of this class.
   */
  public CurveRoutingStageModule() {
    super(MODULE_CURVE_ROUTING_STAGE);
    setPortIntersectionCalculatorEnabled(true);
  }

  protected void mainrun() {
    CurveRoutingStage layouter = new CurveRoutingStage(null);
    OptionHandler oh = getOptionHandler();
    
    configureStage(layouter, oh);
    
    try {
      launchLayouter(layouter);
    } finally {
      // This runs even when the layout fails, so for the selection scopes the graph gets back the
      // affected-edge and affected-node providers it had before this run.
      restoreDataProviders(layouter, oh);
    }
  }
  
  private void configureStage(CurveRoutingStage layouter, OptionHandler oh) {
    CurveEdgeLayoutDescriptor defaultDescriptor = 
      layouter.getDefaultEdgeLayoutDescriptor();
    
    // Any value other than the organic style, including a missing one where get returns null,
    // falls through to the default style for both edge ends.
    if (VALUE_CURVE_CONNECTION_STYLE_ORGANIC
        .equals(oh.get(ITEM_CURVE_CONNECTION_STYLE))) {
      // 1: organic connection style
      defaultDescriptor
          .setSourceCurveConnectionStyle((byte) 1);
      defaultDescriptor
          .setTargetCurveConnectionStyle((byte) 1);
    } else {
      // 0: default connection style
      defaultDescriptor
          .setSourceCurveConnectionStyle((byte) 0);
      defaultDescriptor
          .setTargetCurveConnectionStyle((byte) 0);
    }
    
    // createOptionHandler limits this option to 0.0 through 1.0, so the value is passed on without
    // a further check.
    defaultDescriptor.setCurveUTurnSymmetry(oh.getDouble(ITEM_CURVE_U_TURN_SYMMETRY));
    
    layouter.setNodeLabelConsiderationEnabled(oh.getBool(ITEM_CONSIDER_NODE_LABELS));
    layouter.setEdgeLabelConsiderationEnabled(oh.getBool(ITEM_CONSIDER_EDGE_LABELS));
    
    // Any scope value other than the two selection scopes, including an unset one, means all edges
    // and leaves the graph's data providers untouched.
    Object scope = oh.get(ITEM_SCOPE);
    if (VALUE_SCOPE_SELECTED_EDGES.equals(scope) || VALUE_SCOPE_EDGES_AT_SELECTED_NODES.equals(scope)) {
      Graph2D graph = getGraph2D();
      // Both selection scopes back up both keys, not only the one they replace, because
      // restoreDataProviders restores both keys whenever either scope is set; the two methods must
      // stay in step.
      backupDataProvider(graph, layouter.getAffectedEdgesDpKey());
      backupDataProvider(graph, layouter.getAffectedNodesDpKey());
      
      if(VALUE_SCOPE_SELECTED_EDGES.equals(scope)) {
        // 2: selected edges
        layouter.setScope((byte) 2);
        
        // Only selected edges get an entry, set to true, so with no selected edges the map stays
        // empty.
        EdgeMap map = Maps.createHashedEdgeMap();
        for (EdgeCursor ec = graph.selectedEdges(); ec.ok(); ec.next()) {
          map.setBool(ec.edge(), true);
        }
        graph.addDataProvider(layouter.getAffectedEdgesDpKey(), map);
      } else { // VALUE_SCOPE_EDGES_AT_SELECTED_NODES.equals(scope)
        // 4: edges at selected nodes
        layouter.setScope((byte) 4);
        
        // Only selected nodes get an entry, set to true; the stage is left to find the edges at
        // those nodes.
        NodeMap map = Maps.createHashedNodeMap();
        for (NodeCursor nc = graph.selectedNodes(); nc.ok(); nc.next()) {
          map.setBool(nc.node(), true);
        }
        graph.addDataProvider(layouter.getAffectedNodesDpKey(), map);
      }
    } else { // VALUE_SCOPE_ALL_EDGES.equals(scope)
      // 0: all edges
      layouter.setScope((byte) 0);
    }
  }

  private void restoreDataProviders(CurveRoutingStage layouter, OptionHandler oh) {
    // The scope is read again rather than passed in, so it must not change between configureStage
    // and this call, or a backup and its restore would no longer match.
    Object scope = oh.get(ITEM_SCOPE);
    
    if (VALUE_SCOPE_SELECTED_EDGES.equals(scope) || VALUE_SCOPE_EDGES_AT_SELECTED_NODES.equals(scope)) {
      restoreDataProvider(getGraph2D(), layouter.getAffectedEdgesDpKey());
      restoreDataProvider(getGraph2D(), layouter.getAffectedNodesDpKey());
    }        
  }

  protected OptionHandler createOptionHandler() {
    OptionHandler oh = new OptionHandler(getModuleName());

    // Index 0 makes all edges the default scope.
    oh.addEnum( ITEM_SCOPE,
       new String[]{VALUE_SCOPE_ALL_EDGES, VALUE_SCOPE_SELECTED_EDGES,
                    VALUE_SCOPE_EDGES_AT_SELECTED_NODES},
       0 );

    oh.addEnum( ITEM_CURVE_CONNECTION_STYLE,
        new String[]{VALUE_CURVE_CONNECTION_STYLE_DEFAULT,
                     VALUE_CURVE_CONNECTION_STYLE_ORGANIC}, 0);

    // Starts at 0.0 and is limited to the range 0.0 to 1.0.
    oh.addDouble( ITEM_CURVE_U_TURN_SYMMETRY, 0.0, 0.0, 1.0);
    
    oh.addBool( ITEM_CONSIDER_NODE_LABELS, true );
    oh.addBool( ITEM_CONSIDER_EDGE_LABELS, true );
    
    return oh;
  }
    
}
