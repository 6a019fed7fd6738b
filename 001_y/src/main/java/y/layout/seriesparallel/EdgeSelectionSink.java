/*
 * Holds the settings read from a SeriesParallelLayouter and the node and edge maps that the
 * series-parallel layout steps share. Per-node and per-edge lookups use a graph data provider's
 * non-null value when there is one and fall back to the layouter defaults otherwise. The
 * constructor installs a wrapping provider under the edge layout descriptor key, so descriptors
 * stored by setEdgeLayout reach every reader of that key. Contexts cached with setNodeLayout are
 * returned by getNodeLayout. Call dispose once the layout is done: it restores the earlier
 * provider and releases the maps.
 */
package y.layout.seriesparallel;

import java.util.Comparator;

import y.base.DataAcceptor;
import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeMap;
import y.layout.EdgeLabelOrientationSupport;
import y.layout.LayoutGraph;
import y.layout.NodeHalo;
import y.layout.PortConstraintKeys;
import y.layout.PreferredPlacementDescriptor;
import y.util.DataProviderAdapter;
import y.util.Maps;
import y.util.WrappedObjectDataProvider;

/**
 * <p>
 * Provides the layout settings and the per-node and per-edge data that are
 * shared by the steps of the series-parallel layout.
 * </p>
 */
class EdgeSelectionSink {
  private static final double SQRT_TWO = Math.sqrt(2);

  /**
   * Per-node LayoutContext cache filled by setNodeLayout and checked first by getNodeLayout.
   */
  private final NodeMap nodeDescriptors;

  /**
   * Each is non-null only if the graph had a port constraint provider for that key at
   * construction; both are released in dispose.
   */
  private final WrappedObjectDataProvider sourcePortConstraints;
  private final WrappedObjectDataProvider targetPortConstraints;

  private final LayoutGraph graph;

  /**
   * General-purpose maps handed out by getNodeMap and getEdgeMap, for example to NodeConstraints
   * in createNodeLayout.
   */
  private final NodeMap nodeInfo;
  private final EdgeMap edgeInfo;

  private final PortAssignment defaultPortAssignment;
  private final Comparator defaultOutEdgeComparator;

  private final EdgeLabelOrientationSupport labelSupport;
  private final double fixedSpacing;

  // Stores the segments of edges for routing
  private final EdgeMap edgeRouteInfo;

  private final EdgeLayoutDescriptor defaultEdgeLayout;

  private final double minNodeToNodeDistance;
  private final double minNodeToEdgeDistance;
  private final double minEdgeToEdgeDistance;

  private final boolean integratedEdgeLabeling;

  private final double verticalAlignment;

  private final GroupedSeriesParallelHelper edgeRouter;

  private final boolean considerNodeLabels;

  private final byte routingStyle;
  private final double minPolylineSegmentLength;
  private final double preferredOctilinearSegmentLength;
  private final double minSlope;

  /**
   * The provider registered under the edge layout descriptor key before construction, or null;
   * dispose reinstalls it.
   */
  private final DataProvider edgeLayoutProvider;
  /**
   * Descriptors written by setEdgeLayout; the adapter reads them only for edges where the earlier
   * provider gives null.
   */
  private final EdgeMap edgeLayoutMap;

  private DataProvider savedProvider;

  public EdgeSelectionSink(final LayoutGraph graph, SeriesParallelLayouter layouterSettings) {
    this.graph = graph;

    this.edgeRouteInfo = graph.createEdgeMap();

    this.nodeDescriptors = graph.createNodeMap();
    this.nodeInfo = graph.createNodeMap();
    this.edgeInfo = graph.createEdgeMap();

    // The value returned by getSpacing is fixed at 2 and does not come from the layouter settings.
    this.fixedSpacing = 2d;
    this.labelSupport = new LabelPlacementSupport();

    // Built with this sink as its context; dispose releases it before anything else.
    this.edgeRouter = new GroupedSeriesParallelHelper(graph, this);

    this.defaultPortAssignment = layouterSettings.getDefaultPortAssignment();
    this.defaultOutEdgeComparator = layouterSettings.getDefaultOutEdgeComparator();

    this.routingStyle = layouterSettings.getRoutingStyle();
    this.minPolylineSegmentLength = layouterSettings.getMinimumPolylineSegmentLength();
    this.minSlope = layouterSettings.getMinimumSlope();
    this.preferredOctilinearSegmentLength = layouterSettings.getPreferredOctilinearSegmentLength();

    // The provider is wrapped only if one exists, so getSourcePortConstraints returns null when
    // the graph has no constraints on that side.
    if (graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY) == null) {
      this.sourcePortConstraints = null;
    } else {
      this.sourcePortConstraints = WrappedObjectDataProvider.wrapUsingEdgeMap(graph,  PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
    }

    if (graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY) == null) {
      this.targetPortConstraints = null;
    } else {
      this.targetPortConstraints = WrappedObjectDataProvider.wrapUsingEdgeMap(graph, PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
    }

    this.edgeLayoutProvider = graph.getDataProvider("y.layout.seriesparallel.SeriesParallelLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
    this.edgeLayoutMap = Maps.createHashedEdgeMap();
    // The adapter returns the earlier provider's value when it is non-null for the edge, and
    // otherwise the one in edgeLayoutMap. User-supplied descriptors therefore always win over
    // stored ones, and an edge with neither yields null, which getEdgeLayout replaces with the
    // default.
    graph.addDataProvider("y.layout.seriesparallel.SeriesParallelLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", new DataProviderAdapter() {
      public Object get(Object dataHolder) {
        if (edgeLayoutProvider != null && edgeLayoutProvider.get(dataHolder) != null) {
          return edgeLayoutProvider.get(dataHolder);
        }
        return edgeLayoutMap.get(dataHolder);
      }
    });

    this.defaultEdgeLayout = layouterSettings.getDefaultEdgeLayoutDescriptor();

    this.minNodeToNodeDistance = layouterSettings.getMinimumNodeToNodeDistance();
    this.minNodeToEdgeDistance = layouterSettings.getMinimumNodeToEdgeDistance();
    this.minEdgeToEdgeDistance = layouterSettings.getMinimumEdgeToEdgeDistance();

    this.verticalAlignment = layouterSettings.getVerticalAlignment();

    this.considerNodeLabels = layouterSettings.isConsiderNodeLabelsEnabled();

    this.integratedEdgeLabeling = layouterSettings.isIntegratedEdgeLabelingEnabled();
  }

  /**
   * Returns the edge that the edge router resolves for the given edge.
   * @see GroupedSeriesParallelHelper#getOriginalEdge(Edge)
   */
  public Edge getRoutedEdge(Edge someEdge) {
    return getEdgeRouter().getOriginalEdge(someEdge);
  }

  /**
   * Starts from the node's current rectangle. NodeConstraints then extends the context for labels
   * only if label consideration is on, and for halos only if the graph has any. The result is not
   * cached; a caller who wants to keep it must call setNodeLayout.
   */
  public LayoutContext createNodeLayout(Node node) {
    final LayoutGraph g = getGraph();

    final LayoutContext ctx = new LayoutContext();

    // compute node geometry layout
    ctx.setNodeBounds(g.getRectangle(node));

    // compute node/label layout
    final NodeConstraints cs = new NodeConstraints(node, g, getNodeMap(), getEdgeMap());
    if (isConsiderNodeLabels()) {
      cs.applyLabels(ctx);
    }

    // compute node halos
    if (NodeHalo.hasHalos(g)) {
      cs.applyHalos(ctx);
    }

    return ctx;
  }

  /**
   * Returns a previously installed context for a specific node.
   * @return The installed context for the specific node, or a newly created one if none was installed.
   */
  public LayoutContext getNodeLayout(Node node) {
    // A cached context wins; a fallback context is built on each call and never stored.
    final LayoutContext containedDescriptor = (LayoutContext) nodeDescriptors.get(node);

    if (containedDescriptor != null) {
      return containedDescriptor;
    }

    // Requires a decomposition-node provider on the node's graph and an entry for this node. An
    // edge-type decomposition node gets a context built from the edge it refers to, looked up in
    // the decomposition node's own graph.
    final DataProvider decompProvider = node.getGraph().getDataProvider("y.layout.seriesparallel.SeriesParallelGraph.DECOMPOSITION_NODES_DPKEY");
    final DecompositionNode d = (DecompositionNode) decompProvider.get(node);
    if (DecompositionNode.TYPE_EDGE == d.getType()) {
      final Edge edge = d.getGraph().getEdge(d.getEdgeKey());
      return new LayoutContext(getGraph(), edge);
    } else {
      return new LayoutContext();
    }
  }

  public void setNodeLayout(Node node, LayoutContext ctx) {
    nodeDescriptors.set(node, ctx);
  }

  /**
   * Releases the router and the constraint wrappers, then reinstalls the earlier edge layout
   * provider or removes the key, then disposes all four maps. The sink must not be used
   * afterwards.
   */
  public void dispose() {
    edgeRouter.dispose();
    if (sourcePortConstraints != null) {
      sourcePortConstraints.dispose();
    }
    if (targetPortConstraints != null) {
      targetPortConstraints.dispose();
    }
    if (edgeLayoutProvider != null) {
      graph.addDataProvider("y.layout.seriesparallel.SeriesParallelLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", edgeLayoutProvider);
    } else {
      graph.removeDataProvider("y.layout.seriesparallel.SeriesParallelLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
    }
    graph.disposeNodeMap(nodeDescriptors);
    graph.disposeNodeMap(nodeInfo);
    graph.disposeEdgeMap(edgeInfo);
    graph.disposeEdgeMap(edgeRouteInfo);

  }

  public LayoutGraph getGraph() {
    return graph;
  }

  public NodeMap getNodeMap() {
    return nodeInfo;
  }

  public EdgeMap getEdgeMap() {
    return edgeInfo;
  }

  public PortAssignment getPortAssignment(Node node) {
    // A non-null per-node entry from the port assignment provider wins; otherwise the layouter
    // default is used.
    final DataProvider portAssignments = graph.getDataProvider(SeriesParallelLayouter.PORT_ASSIGNMENT_DPKEY);
    if (portAssignments != null && portAssignments.get(node) != null) {
      return (PortAssignment) portAssignments.get(node);
    }

    return defaultPortAssignment;
  }

  public EdgeLabelOrientationSupport getLabelSupport() {
    return labelSupport;
  }

  public double getSpacing() {
    return fixedSpacing;
  }

  public DataAcceptor getSourcePortConstraints() {
    // Returns the wrapping provider as a DataMap so that callers can write constraints per edge,
    // or null if no such provider existed at construction.
    return this.sourcePortConstraints != null ? (DataMap) this.sourcePortConstraints.getWrappingProvider() : null;
  }

  public DataAcceptor getTargetPortConstraints() {
    return this.targetPortConstraints != null ? (DataMap) this.targetPortConstraints.getWrappingProvider() : null;
  }

  public EdgeMap getEdgeSegments() {
    return edgeRouteInfo;
  }

  public void setEdgeRoute(Edge edge, EdgeList route) {
    edgeRouteInfo.set(edge, route);
  }

  public EdgeLayoutDescriptor getEdgeLayout(Edge edge) {
    // After construction this key resolves to the installed adapter. The result is the user's
    // descriptor if there is one, else the one stored by setEdgeLayout, else defaultEdgeLayout.
    final DataProvider layoutProvider = graph.getDataProvider("y.layout.seriesparallel.SeriesParallelLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
    if (layoutProvider != null && layoutProvider.get(edge) != null) {
      return (EdgeLayoutDescriptor) layoutProvider.get(edge);
    }

    return defaultEdgeLayout;
  }

  /**
   * Takes effect only for edges where the earlier provider returns null, because the adapter
   * prefers that provider.
   */
  public void setEdgeLayout(Edge edge, EdgeLayoutDescriptor layout) {
    edgeLayoutMap.set(edge, layout);
  }

  /**
   * Returns the comparator which determines the order in which outgoing edges
   * of a specific node should be routed.
   *
   */
  public Comparator getOutEdgeComparator(Node node) {
    final DataProvider outEdgeComps = graph.getDataProvider(SeriesParallelLayouter.OUT_EDGE_COMPARATOR_DPKEY);
    if (outEdgeComps != null && outEdgeComps.get(node) != null) {
      return (Comparator)outEdgeComps.get(node);
    }
    return defaultOutEdgeComparator;
  }

  public double getMinNodeToNodeDistance() {
    return minNodeToNodeDistance;
  }

  public double getMinNodeToEdgeDistance(){
    return minNodeToEdgeDistance;
  }

  public double getMinEdgeToEdgeDistance(){
    return minEdgeToEdgeDistance;
  }

  public boolean isIntegratedEdgeLabeling() {
    return integratedEdgeLabeling;
  }

  public double getVerticalAlignment() {
    return verticalAlignment;
  }

  public GroupedSeriesParallelHelper getEdgeRouter() {
    return edgeRouter;
  }

  public boolean isConsiderNodeLabels() {
    return considerNodeLabels;
  }

  public byte getRoutingStyle() {
    return routingStyle;
  }

  public double getMinPolylineSegmentLength() {
    return minPolylineSegmentLength;
  }

  public double getOctilinearOffset() {
    // Turns the preferred length L of a 45-degree segment into its horizontal and vertical extent,
    // since L / 2 * sqrt(2) equals L / sqrt(2). For example, L = 20 gives about 14.14.
    return preferredOctilinearSegmentLength / 2d * SQRT_TWO;
  }

  public double getMinSlope() {
    return minSlope;
  }

  /**
   * SideEdgeRouter staggers route levels only for edges whose source passes this test.
   */
  public boolean hasFreePortAssignment(Node node) {
    final PortAssignment portAssignment = getPortAssignment(node);
    // The assignment counts as free for any non-default assignment, or for a DefaultPortAssignment
    // in mode MODE_DISTRIBUTED.
    return !(portAssignment instanceof DefaultPortAssignment) || ((DefaultPortAssignment) portAssignment).getMode() == DefaultPortAssignment.MODE_DISTRIBUTED;
  }

  /**
   * True only for a DefaultPortAssignment with FORK_STYLE_AT_NODE; any other assignment type gives
   * false.
   */
  public boolean isForkStyleNode(Node node) {
    final PortAssignment portAssignment = getPortAssignment(node);
    return portAssignment instanceof DefaultPortAssignment && hasForkStyle((DefaultPortAssignment) portAssignment);
  }

  public boolean hasForkStyle(DefaultPortAssignment portAssignment) {
    return portAssignment.getForkStyle() == DefaultPortAssignment.FORK_STYLE_AT_NODE;
  }

  public boolean isOctilinearRouting() {
    return getRoutingStyle() == SeriesParallelLayouter.ROUTING_STYLE_OCTILINEAR;
  }

  void setSavedProvider(DataProvider savedProvider) {
    this.savedProvider = savedProvider;
  }

  DataProvider getSavedProvider() {
    return savedProvider;
  }

  /**
   * After the superclass makes the placement unambiguous, a source-port placement gets
   * place-along-edge value 1 and a target-port placement gets 2. The source check runs first, so
   * it wins if both hold.
   */
  private static class LabelPlacementSupport extends EdgeLabelOrientationSupport {

    protected PreferredPlacementDescriptor createNonAmbiguous(PreferredPlacementDescriptor result) {
      result = super.createNonAmbiguous(result);

      if (result.isAtSourcePort()) {
        result.setPlaceAlongEdge((byte) 1);
        return result;
      }
      if (result.isAtTargetPort()) {
        result.setPlaceAlongEdge((byte) 2);
      }
      return result;
    }
  }

  /**
   * Every routed piece starts from the first edge's descriptor, so all pieces share its settings
   * except the segment lengths set in applySegmentLengths.
   */
  public void applyLayoutToEdges(Edge firstEdge, EdgeList routedEdges) {
    final EdgeLayoutDescriptor descriptor = getEdgeLayout(firstEdge);

    for (EdgeCursor ec = routedEdges.edges(); ec.ok(); ec.next()) {
      applySegmentLengths(firstEdge, descriptor, ec.edge());
    }
  }

  /**
   * Each piece gets its own copy, so the shared descriptor is never changed. The first segment
   * length is kept only if the piece starts at the original source, or at a router out-node with
   * in-degree 2; otherwise it is zero. The last segment length follows the same rule with the
   * original target, in-nodes and out-degree 2. Example: for A->d1->B, where d1 passes neither
   * test, A->d1 keeps only the first length and d1->B keeps only the last.
   */
  public void applySegmentLengths(Edge originalEdge, EdgeLayoutDescriptor descriptor, Edge editedEdge) {
    final Node source = editedEdge.source();
    final Node target = editedEdge.target();

    final double sourceLength = (source.equals(originalEdge.source()) || edgeRouter.isOutNode(source) && source.inDegree() == 2) ? descriptor.getMinimumFirstSegmentLength() : 0d;
    final double targetLength = (target.equals(originalEdge.target()) || edgeRouter.isInNode(target) && target.outDegree() == 2) ? descriptor.getMinimumLastSegmentLength() : 0d;

    final EdgeLayoutDescriptor clonedSPEdgeDescriptor = descriptor.createCopy();
    clonedSPEdgeDescriptor.setMinimumFirstSegmentLength(sourceLength);
    clonedSPEdgeDescriptor.setMinimumLastSegmentLength(targetLength);

    // Goes into edgeLayoutMap, so getEdgeLayout returns it only when the earlier provider has no
    // descriptor for this piece.
    setEdgeLayout(editedEdge, clonedSPEdgeDescriptor);
  }
}
