package y.layout.orthogonal.partition;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.OrientationLayouter;
import y.layout.orthogonal.DirectedOrthogonalLayouter;
import y.layout.orthogonal.EdgeLayoutDescriptor;
import y.layout.orthogonal.bend.DefaultOrthogonalSettings;
import y.layout.orthogonal.bend.OrthogonalBendLayouter;
import y.layout.orthogonal.bend.OrthogonalEdgeRouter;
import y.layout.orthogonal.bend.OrthogonalSettings;
import y.layout.orthogonal.bend.PathMergingLayouter;
import y.layout.orthogonal.biconnected.DebugFlags;
import y.layout.orthogonal.biconnected.OrthogonalPlanarizer;
import y.layout.orthogonal.edgelabel.EdgeDirectionMap;
import y.layout.orthogonal.edgelabel.LayoutContext;
import y.layout.orthogonal.edgelabel.NodeLabelCrossings;
import y.layout.orthogonal.edgelabel.OrthogonalLayouter;
import y.layout.orthogonal.edgelabel.Partitioner;
import y.layout.orthogonal.edgelabel.RoutingHook;
import y.layout.orthogonal.edgelabel.SubstructureHider;
import y.layout.planar.DrawingEmbedder;
import y.layout.planar.Embedder;
import y.layout.planar.Face;
import y.layout.planar.SubdivisionHandler;
import y.util.DataProviders;

/**
 * An orthogonal layout algorithm that configures the embedding, routing
 * and bend stages of an orthogonal layout core.
 */
public class PartitionLayouter implements Layouter, PartitionSettings {
  /**
   * Data provider key for the orientation layouter.
   */
  private static final String ORIENTATION_KEY = "PARTITION_ORIENTATION_DPKEY";

  /**
   * The primary data provider.
   */
  private DataProvider primaryProvider;
  /**
   * The secondary data provider.
   */
  private DataProvider secondaryProvider;
  /**
   * The grid spacing.
   */
  private int gridSpacing = 25;
  /**
   * Whether to use the DrawingEmbedder.
   */
  private boolean useDrawingEmbedder;
  /**
   * Whether the planarizer may reroute edges.
   */
  private boolean keepStraight = true;
  /**
   * The iteration limit for the planarizer.
   */
  private int iterationLimit = 50;

  /**
   * The primary optimization strategy.
   */
  protected short primaryMode = 1;
  /**
   * The secondary optimization strategy.
   */
  protected short secondaryMode = 0;
  /**
   * The tertiary optimization strategy.
   */
  protected short tertiaryMode = 1;
  /**
   * The shape mode for bend optimization.
   */
  protected short bendMode = 0;
  /**
   * The spacing mode.
   */
  private short orientationMode = 2;
  /**
   * The setting object for the bend optimization.
   */
  protected OrthogonalSettings orthogonalSettings = new DefaultOrthogonalSettings();
  /**
   * The fixed routing flag.
   */
  private boolean fixedRouting = false;
  /**
   * Whether to apply the node orientations after the layout.
   */
  private boolean restoreBends = true;
  /**
   * Whether bends are preferred.
   */
  private boolean preferBends = false;
  /**
   * Whether the layout is label aware.
   */
  private boolean labelAware = false;
  /**
   * The compact mode flag.
   */
  private boolean compactMode = false;
  /**
   * The constraint descriptor.
   */
  private EdgeLayoutDescriptor edgeLayoutDescriptor;
  /**
   * The orientation layouter.
   */
  private OrientationLayouter orientationLayouter;
  /**
   * Whether edges are reversed.
   */
  private boolean reverseEdges;
  /**
   * Whether bends are enabled.
   */
  private boolean bendsEnabled;
  /**
   * The graph setup strategy.
   */
  private NodeLabelCrossings graphSetup;
  /**
   * The partitioner strategy.
   */
  private Partitioner partitioner;
  /**
   * The router strategy.
   */
  private SubstructureHider router;
  /**
   * The post processor strategy.
   */
  private EdgeDirectionMap postProcessor;
  /**
   * The time limit for optimization.
   */
  private long timeLimit = Long.MAX_VALUE;


  /**
   * Creates a new instance.
   * @param orientationLayouter the orientation layouter that is registered during the layout
   */
  public PartitionLayouter(final OrientationLayouter orientationLayouter) {
    this.orientationLayouter = orientationLayouter;
  }

  /**
   * Returns the time limit.
   * @see #setTimeLimit(long)
   */
  public long getTimeLimit() {
    return timeLimit;
  }

  /**
   * Sets the time limit that is passed on to the layout core.
   * @param timeLimit the time limit
   */
  public void setTimeLimit(long timeLimit) {
    this.timeLimit = timeLimit;
  }

  /**
   * Returns the constraint descriptor.
   * @return the descriptor instance or <code>null</code>
   * @see #setEdgeLayoutDescriptor(y.layout.orthogonal.EdgeLayoutDescriptor)
   */
  public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
    return edgeLayoutDescriptor;
  }

  /**
   * Sets the given constraint descriptor
   * @param edgeLayoutDescriptor an implementation or <code>null</code>
   * @see #getEdgeLayoutDescriptor()
   */
  public void setEdgeLayoutDescriptor(EdgeLayoutDescriptor edgeLayoutDescriptor) {
    this.edgeLayoutDescriptor = edgeLayoutDescriptor;
  }

  /**
   * Returns the compact mode flag.
   * @see #setCompactMode(boolean)
   */
  public boolean isCompactMode() {
    return compactMode;
  }

  /**
   * Sets the compact mode flag.
   * The default is <code>false</code>.
   * @param compactMode
   */
  public void setCompactMode(boolean compactMode) {
    this.compactMode = compactMode;
  }

  /**
   * Returns whether the layout is label aware.
   * @see #setLabelAware(boolean)
   */
  public boolean isLabelAware() {
    return labelAware;
  }

  /**
   * Sets whether the layout is label aware.
   */
  public void setLabelAware(boolean labelAware) {
    this.labelAware = labelAware;
  }

  /**
   * Returns whether edges are reversed.
   * @see #setReverseEdges(boolean)
   */
  public boolean isReverseEdges() {
    return reverseEdges;
  }

  /**
   * Sets whether edges are reversed.
   */
  public void setReverseEdges(boolean reverseEdges) {
    this.reverseEdges = reverseEdges;
  }

  /**
   * Returns whether bends are enabled.
   * @see #setBendsEnabled(boolean)
   */
  public boolean isBendsEnabled() {
    return bendsEnabled;
  }

  /**
   * Sets whether edges may contain bends.
   * @param bendsEnabled if set to true the layout will try to use bends in edges
   */
  public void setBendsEnabled(boolean bendsEnabled) {
    this.bendsEnabled = bendsEnabled;
  }

  /**
   * Returns the edge grid spacing.
   * @see #setGridSpacing(int)
   */
  public int getGridSpacing() {
    return gridSpacing;
  }

  /**
   * Sets the grid spacing.
   * @param gridSpacing
   */
  public void setGridSpacing(int gridSpacing) {
    this.gridSpacing = gridSpacing;
  }

  /**
   * Returns whether the DrawingEmbedder is used.
   * @see #setUseDrawingEmbedder(boolean)
   */
  public boolean isUseDrawingEmbedder() {
    return useDrawingEmbedder;
  }

  /**
   * Sets whether the current drawing is used for the embedding.
   * @param useDrawingEmbedder whether to try reusing drawing
   */
  public void setUseDrawingEmbedder(boolean useDrawingEmbedder) {
    this.useDrawingEmbedder = useDrawingEmbedder;
  }

  /**
   * Sets the primary objective function.
   * @param mode one of the mode constants
   */
  public void setPrimaryMode(final short mode) {
    this.primaryMode = mode;
  }

  /**
   * Returns the primary quality objective strategy.
   * @see #setPrimaryMode(short)
   */
  public short getPrimaryMode() {
    return primaryMode;
  }

  /**
   * Returns the secondary quality objective strategy.
   * @see #setSecondaryMode(short)
   */
  public short getSecondaryMode() {
    return secondaryMode;
  }

  /**
   * Sets the secondary objective function.
   * @param mode one of the mode constants
   */
  public void setSecondaryMode(final short mode) {
    this.secondaryMode = mode;
  }

  /**
   * Returns the tertiary quality objective strategy.
   * @see #setTertiaryMode(short)
   */
  public short getTertiaryMode() {
    return tertiaryMode;
  }

  /**
   * Sets the tertiary objective function.
   * @param mode one of the mode constants
   */
  public void setTertiaryMode(final short mode) {
    this.tertiaryMode = mode;
  }

  /**
   * Sets the shape mode to be optimized.
   * @param bendMode
   * @see #getBendMode()
   */
  public void setBendMode(final short bendMode) {
    this.bendMode = bendMode;
  }

  /**
   * Returns the shape mode.
   * @see #setBendMode(short)
   */
  public short getBendMode() {
    return bendMode;
  }

  /**
   * Sets the spacing mode.
   * @param orientationMode
   * @see #getOrientationMode()
   */
  public void setOrientationMode(final short orientationMode) {
    this.orientationMode = orientationMode;
  }

  /**
   * Returns the spacing mode.
   * @see #setOrientationMode(short)
   */
  public short getOrientationMode() {
    return orientationMode;
  }

  /**
   * Returns whether the planarizer may reroute edges.
   * @see #setKeepStraight(boolean)
   */
  public boolean isKeepStraight() {
    return keepStraight;
  }

  /**
   * Sets whether the planarizer may reroute edges.
   * @param keepsStright
   */
  public void setKeepStraight(final boolean keepsStright) {
    this.keepStraight = keepsStright;
  }

  /**
   * Returns the maximum number of iterations.
   * @see #setIterationLimit(int)
   */
  public int getIterationLimit() {
    return iterationLimit;
  }

  /**
   * Sets the maximum number of iterations of the planarizer.
   * @param iterations the number of iterations
   */
  public void setIterationLimit(int iterations) {
    this.iterationLimit = iterations;
  }

  /**
   * Returns the settings instance for the bend optimization.
   * @see #setOrthogonalSettings(y.layout.orthogonal.bend.OrthogonalSettings)
   */
  public OrthogonalSettings getOrthogonalSettings() {
    return orthogonalSettings;
  }

  /**
   * Sets the settings instance for the bend optimization.
   * @param settings the settings instance
   * @see #getOrthogonalSettings()
   */
  public void setOrthogonalSettings(final OrthogonalSettings settings) {
    this.orthogonalSettings = settings;
  }

  /**
   * Sets the fixed routing flag.
   */
  public void setFixedRouting(boolean fixedRouting) {
    this.fixedRouting = fixedRouting;
  }

  /**
   * Sets whether the node orientations are applied to the graph
   * after the layout.
   */
  public void setRestoreBends(boolean restoreBends) {
    this.restoreBends = restoreBends;
  }

  /**
   * Sets whether bends are preferred by the routing hook.
   */
  public void setPreferBends(boolean preferBends) {
    this.preferBends = preferBends;
  }

  /**
   * This algorithm can handle all graphs.
   * @return true in any case
   */
  public boolean canLayout(final LayoutGraph graph) {
    return true;
  }

  /**
   * Sets the graph setup strategy.
   */
  public void setGraphSetup(final NodeLabelCrossings graphSetup) {
    this.graphSetup = graphSetup;
  }

  /**
   * Returns the graph setup strategy.
   */
  public NodeLabelCrossings getGraphSetup() {
    return graphSetup;
  }

  /**
   * Returns the partitioner strategy.
   */
  public Partitioner getPartitioner() {
    return partitioner;
  }

  /**
   * Sets the partitioner strategy.
   */
  public void setPartitioner(final Partitioner partitioner) {
    this.partitioner = partitioner;
  }

  /**
   * Returns the router strategy.
   */
  public SubstructureHider getRouter() {
    return router;
  }

  /**
   * Sets the router strategy.
   */
  public void setRouter(final SubstructureHider router) {
    this.router = router;
  }

  /**
   * Sets the post-processor strategy.
   */
  public void setPostProcessor(final EdgeDirectionMap postProcessor) {
    this.postProcessor = postProcessor;
  }

  /**
   * Returns the post-processor strategy.
   */
  public EdgeDirectionMap getPostProcessor() {
    return postProcessor;
  }

  /**
   * Configures and runs the orthogonal layout core on the given graph.
   * @param graph the graph to be laid out
   */
  public void doLayout(final LayoutGraph graph) {
    final int reseve = PartitionProcessor.flag;
    // The previous orientation provider is read before being replaced so it can be reinstalled
    // after the layout; if no provider is registered under this key, the key is removed again
    // afterwards.
    final DataProvider oldDP = graph.getDataProvider(ORIENTATION_KEY);
    final OrientationLayouter originalLayouter = oldDP != null ? (OrientationLayouter) oldDP.get(graph) : null;
    // During the layout every request for this key yields the layouter passed to the constructor,
    // for any graph element.
    DataProvider newDP = DataProviders.createConstantDataProvider(orientationLayouter);
    graph.addDataProvider(ORIENTATION_KEY, newDP);

    // The setup, partitioner reset and hiding of outside nodes all run before any maps are
    // created, so the port map and node orientations below see the graph in its prepared state.
    if (graphSetup != null) {
      graphSetup.apply(graph);
    }

    if (partitioner != null) {
      partitioner.reset();
    }

    if (router != null) {
      router.hideOutsideNodes();
    }

    // prepare processor
    final NodeMap m = graph.createNodeMap();
    graph.addDataProvider(OrthogonalBendLayouter.PORT_DPKEY_NAME, m);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      m.setInt(nc.node(), 5);
      // When the processor flag is nonzero only the first node is written and the loop stops; the
      // other nodes keep the map's default value.
      if (reseve != 0) {
        Graph.flag = !Graph.flag;
        break;
      }
    }
    PartitionProcessor processor = new PartitionProcessor();
    // The cast requires that any provider under the descriptor key is an EdgeMap; the subdivision
    // handler writes copies of descriptors back into this same map.
    EdgeMap spm = (EdgeMap) graph.getDataProvider(DirectedOrthogonalLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    processor.setSubdivisionHandler(new EdgeLayoutSubdivisionHandler(graph, spm));
    processor.setUseDrawingEmbedder(useDrawingEmbedder);

    // Both providers are looked up on every call and kept in fields, so they reflect the graph of
    // the most recent layout and may be null if the keys are absent.
    primaryProvider = graph.getDataProvider(ProviderKeys.primaryKey);
    secondaryProvider = graph.getDataProvider(ProviderKeys.secondaryKey);

    // The node orientations are filled by prepare and later shared by the planarizer, the routing
    // hook and applyOrientations, so this map must live until after the core has run.
    NodeMap nodeOrientations = graph.createNodeMap();
    processor.prepare(graph, nodeOrientations, primaryProvider, secondaryProvider, m);

    final OrthogonalLayouter ol = new OrthogonalLayouter();
    ol.setGridSpacing(gridSpacing);
    ol.setReverseEdges(isReverseEdges());
    ol.setEdgeLayoutDescriptor(edgeLayoutDescriptor);
    ol.setPostProcessor(postProcessor);
    ol.setGraphSetup(graphSetup);
    ol.setPartitioner(partitioner);
    ol.setRouter(router);
    ol.setTimeLimit(timeLimit);

    // init embedder
    EdgeMap edgePorts = null;
    EdgeMap edgeFilter = null;
    DebugFlags transferFlags = null;
    RoutingHook debugHook;
    Embedder debugEmbedder;
    EdgeMap edgeDirections = null;
    EdgeMap edgeWidths = null;
    // With the drawing embedder the existing drawing decides the embedding and bends are kept;
    // edges marked in the shared filter are left to the orthogonal edge router instead.
    if (useDrawingEmbedder) {
      edgeFilter = graph.createEdgeMap();
      DrawingEmbedder de = new DrawingEmbedder();
      de.setKeepBends(true);
      de.setNoLayoutEdgeMap(edgeFilter);
      debugEmbedder = de;

      OrthogonalEdgeRouter oer = new OrthogonalEdgeRouter();
      oer.setEdgeFilter(edgeFilter);
      oer.setDefaultCost(100);
      oer.setGap(20);

      debugHook = oer;
    } else {
      // prepareFlags fills the flags, directions and widths before the planarizer and routing hook
      // receive them, so both stages start from the same edge data.
      transferFlags = new DebugFlags(graph);
      edgePorts = graph.createEdgeMap();
      edgeDirections = graph.createEdgeMap();
      edgeWidths = graph.createEdgeMap();
      processor.prepareFlags(graph, transferFlags, edgeDirections, nodeOrientations, edgeWidths);
      OrthogonalPlanarizer op = new OrthogonalPlanarizer();
      op.setEdgeStates(transferFlags);
      op.setEdgeDirections(edgeDirections);
      op.setAllowRandomization2(true);
      op.setNodeOrientations(nodeOrientations);
      op.setEdgePorts(edgePorts);
      op.setEdgeWidths(edgeWidths);
      // The planarizer may reroute edges only while keepStraight is true, which is the default.
      op.setRerouteEnabled(keepStraight);
      // The planarizer and the routing hook receive the same edge group object from the processor
      // so that grouped edges are treated alike during embedding and routing.
      op.setEdgeGroups(processor.getEdgeGroups());
      op.setIterations2(iterationLimit);
      debugEmbedder = op;

      PartitionRoutingHook prh = new PartitionRoutingHook();
      prh.setPreferBends(preferBends);
      prh.setDebugFlags(transferFlags);
      prh.setEdgeDirections(edgeDirections);
      prh.setBendsEnabled(bendsEnabled);
      prh.setEdgePorts(edgePorts);
      prh.setNodeOrientations(nodeOrientations);
      prh.setEdgeWidths(edgeWidths);
      prh.setEdgeGroups(processor.getEdgeGroups());
      prh.setOrthogonalSettings(orthogonalSettings);
      debugHook = prh;
    }

    // The secondary mode is passed as the bend mode, the bend mode field as the shape mode, and
    // the orientation mode as the spacing, so these setters do not map to the identically named
    // bend layouter options.
    OrthogonalBendLayouter obl = new OrthogonalBendLayouter();

    obl.onCount(getGridSpacing());
    obl.setBendMode(secondaryMode);
    obl.setShapeMode(bendMode);
    obl.setSpacing(orientationMode);
    obl.setCompactPaths(true);
    // The post processor is handed over as the edge direction source and may be null here; the
    // path merger below only receives directions when one is set.
    obl.setEdgeDirections(postProcessor);

    ol.setEmbedder(debugEmbedder);
    ol.setRoutingHook(debugHook);
    ol.setBendLayouter(obl);

    PathMergingLayouter pml = new PathMergingLayouter();
    ol.setPathMerging(pml);
    if (postProcessor != null) {
      pml.setEdgeDirections(postProcessor.getEdgeDirections());
    }

    // The core is told that edge labels exist exactly when an edge label layout provider is
    // registered on the graph.
    ol.setEdgeLabelsPresent(graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY) != null);
    ol.setLabelAware(labelAware);
    ol.enableOnlyCore();
    ol.doLayout(graph);

    // Orientations are written back only after the core layout, because applying them earlier
    // would be overwritten by the core.
    if (restoreBends) {
      processor.applyOrientations(graph, nodeOrientations);
    }
    if (useDrawingEmbedder) {
      graph.disposeEdgeMap(edgeFilter);
    }
    // When the flag is nonzero this block also runs with the drawing embedder, where the
    // planarizer maps were never created and are still null.
    if (!useDrawingEmbedder || reseve != 0) {
      transferFlags.release();
      graph.disposeEdgeMap(edgePorts);
      graph.disposeEdgeMap(edgeDirections);
      graph.disposeEdgeMap(edgeWidths);
    }
    // Node orientations are disposed only after applyOrientations has used them, and the port
    // provider is removed before its map is disposed so no stale provider remains on the graph.
    graph.disposeNodeMap(nodeOrientations);
    processor.dispose(graph);
    graph.removeDataProvider(OrthogonalBendLayouter.PORT_DPKEY_NAME);
    graph.disposeNodeMap(m);

    // restore old DP
    if (oldDP == null) {
      graph.removeDataProvider(ORIENTATION_KEY);
    } else {
      graph.addDataProvider(ORIENTATION_KEY, DataProviders.createConstantDataProvider(originalLayouter));
    }
    // The post processor runs last, after all temporary maps and providers are gone, and sees the
    // graph in its final state.
    if (postProcessor != null) {
      postProcessor.apply(graph);
    }
  }

  /**
   * Does nothing.
   */
  public void reset() {
    // do nothing
  }

  /**
   * Does nothing.
   */
  public void setCallback(final LayoutContext context) {
    // do nothing
  }

  /**
   * Returns 0.
   */
  public int getDefaultFlags() {
    return 0;
  }



  /**
   * Transfers the edge layout descriptor of a subdivided edge to its parts.
   */
  private class EdgeLayoutSubdivisionHandler implements SubdivisionHandler {
    private final LayoutGraph graph;
    private final EdgeMap descriptors;

    private EdgeLayoutSubdivisionHandler(LayoutGraph graph, EdgeMap descriptors) {
      this.graph = graph;
      this.descriptors = descriptors;
    }

    public void splitFace(Edge f, Face[] f1, Face[] f2) {
    }

    public void unsplitFace(Edge f, Face[] f1, Face[] f2) {
    }

    public void subdivide(Edge realEdge, Edge[] temporaryEdges) {
      final int reserve = PartitionProcessor.flag;
      // If the real edge has no descriptor the parts are left unchanged.
      EdgeLayoutDescriptor d = (EdgeLayoutDescriptor) descriptors.get(realEdge);
      if (d != null) {
        for (int i = 0; i < temporaryEdges.length; i++) {
          Edge e = temporaryEdges[i];
          EdgeLayoutDescriptor orig = (EdgeLayoutDescriptor) descriptors.get(e);
          if (orig == null) {
            // Each part without a descriptor receives its own copy, so later changes to one part
            // do not affect the real edge or the other parts.
            descriptors.set(e, d.createCopy());
          } else {
            orig.setMinimumSegmentLength(Math.max(orig.getMinimumSegmentLength(), d.getMinimumSegmentLength()));
            // The first segment length applies only to the first part and the last segment length
            // only to the final part; for a single part both apply.
            if (i == 0) {
              orig.setMinimumFirstSegmentLength(Math.max(orig.getMinimumFirstSegmentLength(), d.getMinimumFirstSegmentLength()));
            }
            if (i == temporaryEdges.length - 1) {
              orig.setMinimumLastSegmentLength(Math.max(orig.getMinimumLastSegmentLength(), d.getMinimumLastSegmentLength()));
              // When the flag is nonzero the final part's merged descriptor is replaced by a plain
              // copy, and the loop stops after the first part.
              if (reserve != 0) {
                descriptors.set(e, d.createCopy());
              }
            }
          }
          if (reserve != 0) break;
        }
      }
    }

    public void unsubdivide(Edge[] tempEdges, Edge realEdge) {
    }
  }
}
