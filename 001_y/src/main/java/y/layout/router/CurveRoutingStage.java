package y.layout.router;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.layout.AbstractLayoutStage;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LabelLayoutTranslator;
import y.layout.LayoutGraph;
import y.layout.LayoutStage;
import y.layout.Layouter;
import y.layout.PortConstraintKeys;
import y.layout.SplineRoutingSupport;

/**
 * Algorithm providing edge routing for curved edges.
 *
 */
public class CurveRoutingStage extends AbstractLayoutStage {

  /**
   * A specialized data provider key that allows for associating an
   * individual layout descriptor object with each edge in the graph.
   * Instances of {@link CurveEdgeLayoutDescriptor} 
   * are expected as data items in this data provider.
   * <br>The types of data items in this data provider is {@link CurveEdgeLayoutDescriptor}.
   * @see CurveEdgeLayoutDescriptor
   */
  public static final Object CURVE_EDGE_LAYOUT_DESCRIPTOR_DPKEY =
          "y.layout.router.CurveRoutingStage.CURVE_EDGE_LAYOUT_DESCRIPTOR_DPKEY";

  /**
   * Constant to be set for {@link CurveRoutingStage#setScope(byte)}. 
   * This instructs the edge router to route all edges.
   * @see #setScope(byte)
   */
  public static final byte ROUTE_ALL_EDGES = (byte) 0x00;

  /**
   * Constant to be set for {@link CurveRoutingStage#setScope(byte)}. 
   * This instructs the edge router to route all edges that are selected in the affected edges 
   * data provider.
   * @see #getAffectedEdgesDpKey()
   * @see #setScope(byte)
   */
  public static final byte ROUTE_SELECTED_EDGES = (byte) 0x02;

  /**
   * Constant to be set for {@link CurveRoutingStage#setScope(byte)}. 
   * This instructs the edge router to consider only edges for routing that are connected 
   * (segments as well as ends) to the nodes that are selected in the affected nodes
   * data provider.
   * @see #getAffectedNodesDpKey()
   * @see #setScope(byte)
   */
  public static final byte ROUTE_EDGES_AT_SELECTED_NODES = (byte) 0x04;

  /**
   * Default scope routes every edge.
   */
  private byte scope = ROUTE_ALL_EDGES;

  private Object affectedEdgesDpKey = Layouter.SELECTED_EDGES;
  private Object affectedNodesDpKey = Layouter.SELECTED_NODES;

  private CurveEdgeLayoutDescriptor defaultEdgeLayoutDescriptor = new CurveEdgeLayoutDescriptor();

  private boolean edgeLabelConsiderationEnabled = true;
  private boolean nodeLabelConsiderationEnabled = true;


  public CurveRoutingStage(Layouter layouter) {
    super(layouter);
  }

  /**
   * Returns the current routing scope for this layouter.
   * @return the current routing scope.
   * @see #setScope(byte)
   * @see #ROUTE_ALL_EDGES
   * @see #ROUTE_SELECTED_EDGES
   * @see #ROUTE_EDGES_AT_SELECTED_NODES
   */
  public byte getScope() {
    return scope;
  }

  /**
   * Sets the routing scope for this curve routing stage. By default we route all edges.
   *
   * <ul>
   *  <li>{@link #ROUTE_ALL_EDGES}: route all edges in the graph.</li>
   *  <li>{@link #ROUTE_SELECTED_EDGES}: route all edges that are selected in the affected edges
   *                                     data provider.</li>
   *  <li>{@link #ROUTE_EDGES_AT_SELECTED_NODES}: consider only edges for routing that are connected
   *                                              (segments as well as ends) to the nodes that are
   *                                              selected in the affected nodes data provider.</li>
   * </ul>
   * @param scope the new scope for this curve routing stage.
   * @see #getScope()
   * @see #ROUTE_ALL_EDGES
   * @see #ROUTE_SELECTED_EDGES
   * @see #ROUTE_EDGES_AT_SELECTED_NODES
   * @throws IllegalArgumentException if the given scope is an invalid value. 
   */
  public void setScope(byte scope) {
    // Only the three listed constants are accepted; values cannot be combined.
    if (scope == ROUTE_ALL_EDGES || scope == ROUTE_SELECTED_EDGES || scope == ROUTE_EDGES_AT_SELECTED_NODES) {
      this.scope = scope;
    } else {
      throw new IllegalArgumentException("Not a valid scope: " + scope);
    }
  }

  /**
   * Returns the data provider key that yields a boolean value when edges are mapped that governs
   * which edges are routed throughout the whole process. Which edges are considered
   * automatically depends on the routing {@link #setScope(byte) scope}.
   * The default dp key is {@link Layouter#SELECTED_EDGES}.
   * @return the data provider key that yields a boolean value when edges are mapped.
   * @see #setAffectedEdgesDpKey(Object)
   */
  public Object getAffectedEdgesDpKey() {
    return affectedEdgesDpKey;
  }

  /**
   * Sets the data provider key that yields a boolean value when edges are mapped that governs which
   * edges are routed throughout the whole process.
   * @param affectedEdgesDpKey the data provider key that yields a boolean value
   *                           when edges are mapped that governs which edges are
   *                           routed throughout the whole process.
   * @throws IllegalArgumentException if dpKey is <code>null</code> 
   * @see #getAffectedEdgesDpKey()
   * @see #setScope(byte) 
   * @see #ROUTE_SELECTED_EDGES 
   */
  public void setAffectedEdgesDpKey(Object affectedEdgesDpKey) {
    // Null is rejected; a key with no registered provider is accepted and then selects no edges.
    if (affectedEdgesDpKey == null) {
      throw new IllegalArgumentException("The given data provider key is null.");
    }
    this.affectedEdgesDpKey = affectedEdgesDpKey;
  }

  /**
   * Returns the data provider key that yields a boolean value when nodes are mapped that governs
   * which edges are routed throughout the whole process. Which edges are considered
   * automatically depends on the routing {@link #setScope(byte) scope}.
   * The default dp key is {@link Layouter#SELECTED_NODES}.
   * @return the data provider key that yields a boolean value when nodes are mapped.
   * @see #setAffectedNodesDpKey(Object)
   */
  public Object getAffectedNodesDpKey() {
    return affectedNodesDpKey;
  }

  /**
   * Sets the data provider key that yields a boolean value when nodes are mapped that governs which
   * edges are routed throughout the whole process.
   * @param affectedNodesDpKey the data provider key that yields a boolean value
   *                           when nodes are mapped that governs which edges are
   *                           routed throughout the whole process.
   * @throws IllegalArgumentException if dpKey is <code>null</code> 
   * @see #getAffectedNodesDpKey()
   * @see #setScope(byte) 
   * @see #ROUTE_EDGES_AT_SELECTED_NODES  
   */
  public void setAffectedNodesDpKey(Object affectedNodesDpKey) {
    if (affectedNodesDpKey == null) {
      throw new IllegalArgumentException("The given data provider key is null.");
    }
    this.affectedNodesDpKey = affectedNodesDpKey;
  }

  /**
   * Gets the edge layout descriptor which is used when no edge descriptor for a certain edge is specified 
   * in the data provider registered with {@link #CURVE_EDGE_LAYOUT_DESCRIPTOR_DPKEY}.
   * @return the edge layout descriptor which is used when no edge descriptor for a certain edge is specified
   * in the data provider registered with {@link #CURVE_EDGE_LAYOUT_DESCRIPTOR_DPKEY}.
   */
  public CurveEdgeLayoutDescriptor getDefaultEdgeLayoutDescriptor() {
    return defaultEdgeLayoutDescriptor;
  }

  /**
   * Sets the edge layout descriptor which is used when no edge descriptor for a certain edge is specified 
   * in the data provider registered with {@link #CURVE_EDGE_LAYOUT_DESCRIPTOR_DPKEY}.
   * @param descriptor the edge layout descriptor which is used when no edge descriptor for a certain edge is 
   * specified in the data provider registered with {@link #CURVE_EDGE_LAYOUT_DESCRIPTOR_DPKEY}.
   */
  public void setDefaultEdgeLayoutDescriptor(CurveEdgeLayoutDescriptor descriptor) {
    // Null is rejected because every edge without its own descriptor falls back to this one.
    if (descriptor == null) {
      throw new IllegalArgumentException("The given default curve edge layout descriptor is null.");
    }
    this.defaultEdgeLayoutDescriptor = descriptor;
  }

  /**
   * Gets whether edge labels are considered during edge routing and even take part 
   * of various optimization decisions.
   * This is in particular useful if edge labels have been placed along the segments of the edges,
   * since enabling the edge label consideration in that case will keep the edge labels
   * from being overlapped by the edges.
   * @return <code>true</code> when edge labels are consulted during routing,
   *         <code>false</code> when edge labels are ignored during routing.
   */
  public boolean isEdgeLabelConsiderationEnabled() {
    return edgeLabelConsiderationEnabled;
  }

  /**
   * Sets whether edge labels are considered during edge routing and even take part 
   * of various optimization decisions.
   * This is in particular useful if edge labels have been placed along the segments of the edges,
   * since enabling the edge label consideration in that case will keep the edge labels
   * from being overlapped by the edges.
   * @param edgeLabelConsiderationEnabled if <code>true</code> then edge labels are part of the edge routing
   *                                      optimization process,
   *                                      if <code>false</code> then edge
   *                                      labels are completely ignored and may even be overlapped by
   *                                      edges.
   */
  public void setEdgeLabelConsiderationEnabled(boolean edgeLabelConsiderationEnabled) {
    this.edgeLabelConsiderationEnabled = edgeLabelConsiderationEnabled;
  }

  /**
   * Gets whether node labels are considered during edge routing and even take part 
   * of various optimization decisions.
   * This is in particular useful if node labels have been placed inside nodes (drawn by a
   * node realizer) or even outside nodes, since enabling the node label consideration in that case
   * will keep the node labels from being overlapped by the edges.
   * @return <code>true</code> when node labels are consulted during routing,
   *         <code>false</code> when node labels are ignored during routing.
   */
  public boolean isNodeLabelConsiderationEnabled() {
    return nodeLabelConsiderationEnabled;
  }

  /**
   * Sets whether node labels are considered during edge routing and even take part 
   * of various optimization decisions. During the routing process we consider the bounding box
   * of each node label to be an obstacle which is not allowed to be crossed by an edge.
   * This is in particular useful if node labels have been placed inside nodes (drawn by a
   * node realizer) or even outside nodes, since enabling the node label
   * consideration in that case will keep the node labels from being overlapped by the edges.
   * @param nodeLabelConsiderationEnabled if <code>true</code> then node labels are part of the edge routing
   *                                      optimization process, if <code>false</code> then node
   *                                      labels are completely ignored and may even be overlapped
   *                                      by edges.
   */
  public void setNodeLabelConsiderationEnabled(boolean nodeLabelConsiderationEnabled) {
    this.nodeLabelConsiderationEnabled = nodeLabelConsiderationEnabled;
  }

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  /**
   * The core layouter runs first, and curves are routed on its result.
   */
  public void doLayout(LayoutGraph graph) {
    doLayoutCore(graph);

    // An edge-free graph needs no routing, and the label translation is skipped as well.
    if (graph.edgeCount() == 0) {
      return;
    }

    SplineRouter splineRouter = new SplineRouter(graph);

    // The router reads label data from these providers. If either is missing, the translator
    // registers them for the run and writes results back, so the router runs as its core layouter
    // instead of directly.
    if (graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY) == null
            || graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY) == null) {
      //add label semantics to the layout graph as the router
      //relies on the data providers for edge and node labels
      //to be contained in the layout graph.
      LabelLayoutTranslator llt = new LabelLayoutTranslator();
      // Edge label translation and write-back follow the same flag, so ignored edge labels are
      // neither read nor changed.
      llt.setTranslateEdgeLabelsEnabled(isEdgeLabelConsiderationEnabled());
      llt.setWriteBackEdgeLabelsEnabled(isEdgeLabelConsiderationEnabled());
      llt.setTranslateNodeLabelsEnabled(isNodeLabelConsiderationEnabled());
      // Label orientation and flipping are left as they are; only routing should change the
      // drawing.
      llt.setResettingEdgeLabelOrientation(false);
      llt.setAutoFlippingEnabled(false);

      //the translator runs the router as its core layouter
      llt.setCoreLayouter(splineRouter);
      llt.doLayout(graph);
      // The router already ran inside the translator; calling it again would route twice.
      return;
    }
    splineRouter.doLayout(graph);
  }

  private class SplineRouter extends SplineRoutingSupport implements LayoutStage {

    private final DataProvider descriptorProvider;
    private Layouter coreLayouter;

    /**
     * The descriptor provider is read once here; providers added to the graph afterwards are not
     * seen.
     */
    SplineRouter(LayoutGraph graph) {
      super(graph);
      descriptorProvider = graph.getDataProvider(CURVE_EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    }

    /**
     * prepare() must come before marking edges, and all marking and fix points must be done before
     * super.route().
     */
    public void route() {
      prepare();

      DataProvider selectedEdges = graph.getDataProvider(getAffectedEdgesDpKey());
      DataProvider selectedNodes = graph.getDataProvider(getAffectedNodesDpKey());

      EdgeList affectedEdges = new EdgeList();

      //all
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // The three scope tests are exclusive because setScope allows only one value. An edge is
        // marked at most once per pass.
        if (scope == ROUTE_ALL_EDGES) {
          markSplineEdge(e);
          affectedEdges.add(e);
        }
        if (scope == ROUTE_SELECTED_EDGES) {
          // With no provider for the affected edges key, no edge is selected and nothing is
          // routed.
          if (selectedEdges != null && selectedEdges.getBool(e)) {
            markSplineEdge(e);
            affectedEdges.add(e);
          }
        }
        if (scope == ROUTE_EDGES_AT_SELECTED_NODES) {
          // An edge is routed if either end node is selected; a missing provider selects nothing.
          if (selectedNodes != null
                  && (selectedNodes.getBool(e.source())
                  || selectedNodes.getBool(e.target()))) {
            markSplineEdge(e);
            affectedEdges.add(e);
          }
        }
      }

      if (isEdgeLabelConsiderationEnabled()) {
        // Label positions must be absolute before fix points are added for the segments they lie
        // on, so labeled parts of routed edges stay where they are.
        translateEdgeLabelsToAbsolutePositions();
        addFixPointsForLabeledSegments(affectedEdges);
      }

      // if necessary add group node fix points
      DataProvider srcGroupDp = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY);
      DataProvider tgtGroupDp = graph.getDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY);
      if (srcGroupDp != null || tgtGroupDp != null) {
        addFixedPointsForEdgeGroups(affectedEdges, srcGroupDp, tgtGroupDp);
      }

      super.route();
    }

    protected double getMinimumFirstSegmentLength(Edge e) {
      return getEdgeDescriptor(e).getMinimumFirstSegmentLength();
    }

    protected double getMinimumLastSegmentLength(Edge e) {
      return getEdgeDescriptor(e).getMinimumLastSegmentLength();
    }

    protected double getEdgeToEdgeDistance(Edge e) {
      return getEdgeDescriptor(e).getMinimumEdgeToEdgeDistance();
    }

    /**
     * Nodes add no extra spacing; only the per-edge distance from the descriptor applies.
     */
    protected double getNodeToEdgeDistance(Node v) {
      return 0.0d;
    }

    protected double getNodeToEdgeDistance(Edge e) {
      return getEdgeDescriptor(e).getMinimumNodeToEdgeDistance();
    }

    protected boolean shouldUseBezierPoints(Edge e) {
      return getEdgeDescriptor(e).isControlPointCreationEnabled();
    }

    protected boolean isAffected(Edge e) {
      return isSplineEdge(e);
    }

    /**
     * An edge that has already been routed never gets shortcuts; otherwise its descriptor decides.
     */
    protected boolean curveShortcutsAllowed(Edge e, boolean edgeAlreadyRouted) {
      if (edgeAlreadyRouted) {
        return false;
      }
      return getEdgeDescriptor(e).isCurveShortcutsAllowed();
    }

    protected double getUTurnSymmetry(Edge e) {
      return getEdgeDescriptor(e).getCurveUTurnSymmetry();
    }

    protected byte getCurveConnectionStyle(Edge e, boolean sourceside) {
      CurveEdgeLayoutDescriptor descriptor = getEdgeDescriptor(e);
      return sourceside ? descriptor.getSourceCurveConnectionStyle() : descriptor.getTargetCurveConnectionStyle();
    }

    /**
     * Falls back to the default descriptor when there is no provider, or when the provider has no
     * entry for this edge.
     */
    private CurveEdgeLayoutDescriptor getEdgeDescriptor(Edge e) {
      if (descriptorProvider == null) {
        return getDefaultEdgeLayoutDescriptor();
      }
      CurveEdgeLayoutDescriptor result = (CurveEdgeLayoutDescriptor) descriptorProvider.get(e);
      return result != null ? result : getDefaultEdgeLayoutDescriptor();
    }

    /**
     * Returning null makes node labels invisible to the router, so edges may cross them.
     */
    protected LabelLayoutData[] getLabels(Node node) {
      return isNodeLabelConsiderationEnabled() ? super.getLabels(node) : null;
    }

    protected LabelLayoutData[] getLabels(Edge edge) {
      return isEdgeLabelConsiderationEnabled() ? super.getLabels(edge) : null;
    }

    /**
     * Stored only to satisfy LayoutStage; doLayout never runs the core layouter and only routes.
     */
    public void setCoreLayouter(Layouter coreLayouter) {
      this.coreLayouter = coreLayouter;
    }

    public Layouter getCoreLayouter() {
      return coreLayouter;
    }

    public boolean canLayout(LayoutGraph graph) {
      return true;
    }

    public void doLayout(LayoutGraph graph) {
      route();
    }
  }
}
