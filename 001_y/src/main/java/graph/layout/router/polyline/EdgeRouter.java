package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import graph.algo.ParallelEdges;
import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.LineSegment;
import y.geom.YLineSegmentCursor;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.Direction;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.layout.grouping.Grouping;
import y.util.DataProviderAdapter;
import y.util.Maps;

/**
 * Routes edges around the nodes: the plane is divided into cells along the node borders, a path
 * search finds the cheapest chain of cells for each edge, and the chain is turned into
 * axis-parallel segments (with cut corners for the octilinear style). The edges of an edge group at
 * a node (source/target group keys) share their route up to a common pivot near it.
 */
public class EdgeRouter implements Layouter {
  /** Edge to its own EdgeLayoutDescriptor; edges without one use the default descriptor. */
  public static final Object EDGE_LAYOUT_DESCRIPTOR_DPKEY = "y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY";
  /** Edge to the list of its registrations in the cells' interval indices, during a run. */
  static final Object INTERVAL_REGISTRATIONS = "graph.layout.router.polyline.EdgeRouter.INTERVAL_REGISTRATIONS";
  /** Edge to whether it is routed in the current run. */
  static final Object ROUTED_EDGES = "graph.layout.router.polyline.EdgeRouter.ROUTED_EDGES";
  /** Edge to its BusDescriptor: edges with equal descriptors form a bus. */
  public static final Object BUS_DESCRIPTOR_DPKEY = "y.layout.router.polyline.EdgeRouter.BUS_DESCRIPTOR_DPKEY";
  /** Sphere of action: every edge is routed. */
  public static final byte ROUTE_ALL_EDGES = 0;
  /** Sphere of action: the edges at nodes the selection provider marks are routed. */
  public static final byte ROUTE_EDGES_AT_SELECTED_NODES = 4;
  /** Sphere of action: the edges the selection provider marks are routed. */
  public static final byte ROUTE_SELECTED_EDGES = 2;

  private EdgeLayoutDescriptor defaultEdgeLayoutDescriptor = new EdgeLayoutDescriptor();
  private Object selectedEdgesDpKey;
  private double minimalNodeToEdgeDistance = 10;
  private Grid grid;
  private GraphPartition partition;
  private PathSearch pathSearch;
  private byte sphereOfAction = ROUTE_ALL_EDGES;
  private long maximumDuration = Long.MAX_VALUE;
  private boolean considerNodeLabels;
  private boolean ignoreInnerNodeLabels;
  private boolean considerEdgeLabels;
  private boolean integratedEdgeLabeling;
  /** Whether this run places the labels of LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY (integrated labeling). */
  boolean integratedLabelingActive;
  private BusAwareAutoScope autoScope;
  /**
   * The edges that join the same two nodes as another edge, in the current run, to their rank in
   * their bundle (centered on 0, negated for the edges running the other way).
   */
  private HashMap parallelRanks = new HashMap();

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public EdgeLayoutDescriptor getDefaultEdgeLayoutDescriptor() {
    return defaultEdgeLayoutDescriptor;
  }

  /**
   * Key of the provider marking the edges (or nodes) to route when the sphere of action is not
   * ROUTE_ALL_EDGES; without such a provider all edges are routed.
   */
  public void setSelectedEdgesDpKey(Object key) {
    this.selectedEdgesDpKey = key;
  }

  public Object getSelectedEdgesDpKey() {
    return selectedEdgesDpKey;
  }

  public byte getSphereOfAction() {
    return sphereOfAction;
  }

  public void setSphereOfAction(byte sphereOfAction) {
    this.sphereOfAction = sphereOfAction;
  }

  /** After this many milliseconds no further edge is routed; the rest keep their paths. */
  public long getMaximumDuration() {
    return maximumDuration;
  }

  public void setMaximumDuration(long maximumDuration) {
    this.maximumDuration = maximumDuration;
  }

  /** Whether node labels are obstacles that cost the node label crossing penalty to cross. */
  public boolean isConsiderNodeLabelsEnabled() {
    return considerNodeLabels;
  }

  public void setConsiderNodeLabelsEnabled(boolean enabled) {
    this.considerNodeLabels = enabled;
  }

  /** Whether labels lying wholly inside their node are left out of the obstacles. */
  public boolean isIgnoreInnerNodeLabelsEnabled() {
    return ignoreInnerNodeLabels;
  }

  public void setIgnoreInnerNodeLabelsEnabled(boolean enabled) {
    this.ignoreInnerNodeLabels = enabled;
  }

  /** Whether the labels of the edges not routed now are obstacles costing the edge label crossing penalty. */
  public boolean isConsiderEdgeLabelsEnabled() {
    return considerEdgeLabels;
  }

  public void setConsiderEdgeLabelsEnabled(boolean enabled) {
    this.considerEdgeLabels = enabled;
  }

  /**
   * Whether the labels of the routed edges are to be placed with them; the edge labels are then
   * considered as obstacles too. Placing them is not written yet.
   */
  public boolean isIntegratedEdgeLabelingEnabled() {
    return integratedEdgeLabeling;
  }

  public void setIntegratedEdgeLabelingEnabled(boolean enabled) {
    this.integratedEdgeLabeling = enabled;
  }

  public double getMinimalNodeToEdgeDistance() {
    return minimalNodeToEdgeDistance;
  }

  public void setMinimalNodeToEdgeDistance(double distance) {
    this.minimalNodeToEdgeDistance = distance;
  }

  /** The edge's own layout descriptor, or the default one. */
  EdgeLayoutDescriptor getEdgeLayoutDescriptor(Edge edge) {
    DataProvider descriptors = ((LayoutGraph) edge.getGraph()).getDataProvider(EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    return descriptors != null && descriptors.get(edge) != null ? (EdgeLayoutDescriptor) descriptors.get(edge) : defaultEdgeLayoutDescriptor;
  }

  /** The path search of the current run. */
  PathSearch getPathSearch() {
    return pathSearch;
  }

  /** The partition of the current run, or null outside a run. */
  GraphPartition getPartition() {
    return partition;
  }

  public Grid getGrid() {
    return grid;
  }

  public void setGrid(Grid grid) {
    this.grid = grid;
  }

  public void doLayout(LayoutGraph graph) {
    DataProvider selected = selectedEdgesDpKey != null ? graph.getDataProvider(selectedEdgesDpKey) : null;
    RouterScopeDataProvider scope = new RouterScopeDataProvider(sphereOfAction, selected, selected);
    HashSet routed = new HashSet();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      // Self-loops are never routed here.
      if (!edge.isSelfLoop() && scope.getBool(edge)) {
        routed.add(edge);
      }
    }
    // edges whose routing policy asks for it keep their paths unless these cross something
    final HashSet inScope = new HashSet(routed);
    autoScope = new BusAwareAutoScope(this);
    DataProvider affected = autoScope.selectEdges(graph, this, new DataProviderAdapter() {
      public boolean getBool(Object edge) {
        return inScope.contains(edge);
      }
    });
    PathSearchConfiguration configuration = new PathSearchConfiguration(graph, new Grouping(graph), this, routed);
    integratedLabelingActive = integratedEdgeLabeling && graph.getDataProvider(y.layout.LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY) != null;
    // Read before routing so the provider can be registered again after the split edges are
    // restored.
    DataProvider labelData = graph.getDataProvider(y.layout.LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    ArrayList splitEdges = null;
    // Without an answer from the auto scope every edge in scope is routed whole and no edge is
    // split.
    if (affected != null) {
      for (Iterator it = inScope.iterator(); it.hasNext();) {
        Object edge = it.next();
        if (!affected.getBool(edge)) {
          routed.remove(edge);
        }
      }
      // an edge of which only some segments are routed is split into pieces, the fixed ones keep their points
      splitEdges = PartialEdgeSplitter.collectRoutedEdges(graph, this, configuration.getRoutingBundleManager(), Maps.createHashedEdgeMap());
      autoScope.cleanUp(graph);
    }
    final DataMap routedMap = Maps.createHashedDataMap();
    for (Iterator it = routed.iterator(); it.hasNext();) {
      routedMap.setBool(it.next(), true);
    }
    // hasFixedPath reads this during the run. It is removed in the finally block, so it never
    // outlives the run.
    graph.addDataProvider(ROUTED_EDGES, routedMap);
    // routed edges of routing style 2 get curves once their routes are found
    y.base.EdgeMap curveCandidates = Maps.createHashedEdgeMap();
    for (Iterator it = routed.iterator(); it.hasNext();) {
      curveCandidates.setBool(it.next(), true);
    }
    PolylineSplineRoutingSupport curves = new PolylineSplineRoutingSupport(graph, this);
    curves.setSplineEdges(curveCandidates);
    partition = new GraphPartition();
    partition.addExtension(new NodeObstacleExtension());
    partition.addExtension(new NodeLabelObstacleExtension());
    partition.addExtension(new PartitionGridExtension());
    partition.addExtension(new EdgeLabelGeometry());
    partition.addExtension(new NodeHaloObstacleExtension());
    partition.addExtension(new PortObstacleExtension());
    partition.addExtension(new PortSegmentTracker());
    // With the default distance of 10 this passes 30.
    partition.init(configuration, 2 * minimalNodeToEdgeDistance + 10);
    for (Iterator it = partition.getCells().iterator(); it.hasNext();) {
      PartitionCell cell = (PartitionCell) it.next();
      cell.setRouteInfo(new CellIntervalIndex(cell, defaultEdgeLayoutDescriptor.getMinimalEdgeToEdgeDistance(), grid));
    }
    PathSearch search = pathSearch = new PathSearch(partition);
    search.addPathSearchExtension(new OverlappingTargetExtension());
    search.addPathSearchExtension(new ReentrancePenaltyExtension());
    search.addPathSearchExtension(new NodeCrossingExtension());
    search.addPathSearchExtension(new NodeLabelCrossingExtension());
    search.addPathSearchExtension(new EdgeLabelCrossingExtension());
    search.addPathSearchExtension(new NodeEdgeDistancePenalty());
    search.addPathSearchExtension(new BendsInNodeToEdgeDistanceExtension());
    search.addPathSearchExtension(new GroupNodeCrossingExtension());
    search.addPathSearchExtension(new GroupNodeDistanceExtension());
    search.addPathSearchExtension(new ParallelEdgeSearchExtension());
    search.addPathSearchExtension(new CornerPenaltyExtension());
    search.addPathSearchExtension(new HaloEnterIntervalExtension());
    search.addPathSearchExtension(new PortPenaltySearchExtension());
    search.addPathSearchExtension(new MinimalEdgeDistanceExtension());
    search.initialize(configuration);
    // the edges of an edge group at a node (source/target group keys) are routed over a common pivot near it
    RoutingBundleManager groupManager = configuration.getRoutingBundleManager();
    ArrayList groupBundles = new ArrayList();
    GroupedEdgeBundleRouter.assignPortCandidates(graph, this, groupManager, null,
        GroupedEdgeBundleRouter.collectEdgeGroups(graph, groupManager), groupBundles);
    GroupedEdgeBundleRouter.routeBundles(graph, new Grouping(graph), this, groupManager, null, groupBundles);
    // Routing the group bundles can leave cells without an interval index. Every cell gets one
    // before the searches.
    for (Iterator it = partition.getCells().iterator(); it.hasNext();) {
      PartitionCell cell = (PartitionCell) it.next();
      if (cell.getRouteInfo() == null) {
        cell.setRouteInfo(new CellIntervalIndex(cell, defaultEdgeLayoutDescriptor.getMinimalEdgeToEdgeDistance(), grid));
      }
    }
    // Pivot edges are searched like routed edges so the group has a route to share.
    for (Iterator it = groupBundles.iterator(); it.hasNext();) {
      EdgeBundle bundle = (EdgeBundle) it.next();
      if (bundle.hasPivot()) {
        routed.add(bundle.getPivotEdge());
      }
    }
    GroupedEdgeBundleRouter groupRouter = new GroupedEdgeBundleRouter();
    groupRouter.initialize(configuration);
    // These two extensions are added only after the group bundles are routed and the first path
    // search extensions are set.
    search.addPathSearchExtension(groupRouter);
    PartialEdgeSplitter splitter = new PartialEdgeSplitter();
    splitter.initialize(configuration);
    search.addPathSearchExtension(splitter);
    CellPathRouter cellRouter = new CellPathRouter(configuration);
    PathSearchContext context = new PathSearchContext(configuration);
    context.setPathSearch(search);
    double size = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // This is the mean of the nodes' half perimeters. For example, a 30x50 node and a 10x10 node
      // give (40 + 10) / 2 = 25. With no nodes, or only nodes of size 0, the unit is 1.
      size += (graph.getWidth(nc.node()) + graph.getHeight(nc.node())) * 0.5 / graph.nodeCount();
    }
    context.setLengthUnit(size > 0 ? size : 1);

    DataProvider descriptors = graph.getDataProvider(EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    DataProvider sourceConstraints = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
    DataProvider targetConstraints = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
    long end = System.currentTimeMillis() + maximumDuration;
    DataMap registrations = Maps.createHashedDataMap();
    graph.addDataProvider(INTERVAL_REGISTRATIONS, registrations);
    // routed edge to the edge whose route it takes (itself; an edge group shares its route over a pivot)
    java.util.LinkedHashMap representatives = new java.util.LinkedHashMap();
    // Ranks from an earlier run must not carry over to edges of this one.
    parallelRanks.clear();
    y.base.EdgeList[] parallel = ParallelEdges.findParallelEdges(graph, false);
    for (int i = 0; i < parallel.length; i++) {
      Node first = parallel[i].firstEdge().source();
      int k = 0;
      for (EdgeCursor ec = parallel[i].edges(); ec.ok(); ec.next(), k++) {
        // Ranks are centered on 0. A bundle of 3 gets -1, 0, 1 and a bundle of 2 gets -0.5 and
        // 0.5. Edges running opposite to the bundle's first edge get the negated rank, so both
        // directions move to the same side in space.
        double rank = k - (parallel[i].size() - 1) * 0.5;
        parallelRanks.put(ec.edge(), Double.valueOf(ec.edge().source() == first ? rank : -rank));
      }
    }
    PathSearchResult result = new PathSearchResult();
    context.setPathSearchResult(result);
    // edges routed in pieces through label bundles: the fixed ports of the bundles are not theirs
    java.util.HashSet pieced = new java.util.HashSet();
    y.base.EdgeList routedList = new y.base.EdgeList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (routed.contains(ec.edge())) {
        routedList.add(ec.edge());
      }
    }
    context.setEdges(routedList);
    // integrated labeling: the labels of the routed edges are placed as bundles along their first paths; each
    // bundle becomes an obstacle that splits the edge's request, the route passing through it
    y.layout.EdgeLabelOrientationSupport labelSupport = null;
    if (integratedLabelingActive) {
      labelSupport = new y.layout.EdgeLabelOrientationSupport();
      LabelObstaclePlanner.routeLabelObstacles(configuration, labelSupport);
      for (Iterator it = partition.getCells().iterator(); it.hasNext();) {
        PartitionCell cell = (PartitionCell) it.next();
        if (cell.getRouteInfo() == null) {
          cell.setRouteInfo(new CellIntervalIndex(cell, defaultEdgeLayoutDescriptor.getMinimalEdgeToEdgeDistance(), grid));
        }
      }
    }
    try {
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        if (!routed.contains(edge)) {
          continue;
        }
        // With the default Long.MAX_VALUE the sum at the start overflows to a negative time. The
        // deadline is therefore only checked for a smaller maximum, and the edges left over keep
        // their paths.
        if (maximumDuration < Long.MAX_VALUE && System.currentTimeMillis() > end) {
          break;
        }
        EdgeLayoutDescriptor descriptor = descriptors != null && descriptors.get(edge) != null
            ? (EdgeLayoutDescriptor) descriptors.get(edge) : defaultEdgeLayoutDescriptor;
        Edge representative = null;
        if (representative == null) {
          Direction sourceExit = exitDirection(sourceConstraints, edge);
          Direction targetExit = exitDirection(targetConstraints, edge);
          // one request a piece: split at the label bundles of integrated labeling, else one
          List pieces = configuration.getRoutingBundleManager().getRequestGroup(edge, partition).getRequests();
          EdgeInfo info = null;
          CellEntrance last = null;
          for (int i = 0; i < pieces.size(); i++) {
            PathRequest request = (PathRequest) pieces.get(i);
            // Only the first piece starts in the source node's cells and only the last ends in the
            // target's. Pieces between start and end in the cells wholly inside the label bundle
            // boxes.
            boolean atSource = i == 0, atTarget = i == pieces.size() - 1;
            context.setCurrentEdge(edge, descriptor,
                atSource ? endCells(partition, edge.source()) : cellsIn(partition, request.getSource().getBounds()),
                atTarget ? endCells(partition, edge.target()) : cellsIn(partition, request.getTarget().getBounds()));
            // The search runs towards the target, so the direction of entering the target is the
            // mirror of the direction of leaving it.
            context.setPortDirections(atSource ? sourceExit : null, atTarget && targetExit != null ? targetExit.getMirror() : null);
            context.setCurrentRequest(request, new SearchState(cellRouter));
            cellRouter.route(context);
            last = search.findPath(context);
            // One piece without a path drops the whole edge: it gets no info, is left out of the
            // representatives and keeps its old path.
            if (last == null) {
              break;
            }
            EdgeInfo piece = toSegments(graph, edge, last, descriptor);
            // Joining the pieces merges the segments on either side of a label bundle when they
            // run the same way.
            info = info == null ? piece : joined(info, piece, request);
            request.setFoundPath(search.getFinalizedPath(edge));
            request.storeHints(graph);
          }
          if (last == null) {
            continue;
          }
          if (pieces.size() > 1) {
            pieced.add(edge);
          }
          // The info ends up with the path finalized after the last piece.
          info.path = search.getFinalizedPath(edge);
          result.putEdgeInfo(edge, info);
          result.putPath(edge, search.getFinalizedPath(edge));
          representative = edge;
        }
        representatives.put(edge, representative);
      }
      // the extensions know the run's context from its first search only: with no path found, nothing to finalize
      if (!representatives.isEmpty()) {
        search.finalizePathSearchResult(result);
      }
      // a fixed port the path was found for holds its end segment
      for (Iterator it = result.getEdgeInfos().iterator(); it.hasNext();) {
        EdgeInfo info = (EdgeInfo) it.next();
        List segments = info.getSegments();
        // Edges routed in pieces keep the locations their label bundles gave them.
        if (pieced.contains(info.getEdge())) {
          continue;
        }
        if (!segments.isEmpty() && info.getStrongSourcePort() != null) {
          SegmentInfo first = (SegmentInfo) segments.get(0);
          // A vertical end segment is moved to the port's x, a horizontal one to its y.
          first.setLocation(first.isVertical() ? info.getStrongSourcePort().getX() : info.getStrongSourcePort().getY());
        }
        if (!segments.isEmpty() && info.getStrongTargetPort() != null) {
          SegmentInfo last = (SegmentInfo) segments.get(segments.size() - 1);
          last.setLocation(last.isVertical() ? info.getStrongTargetPort().getX() : info.getStrongTargetPort().getY());
        }
      }
      // Strong ports set end segments first, then spreadPorts fixes the free end segments. The
      // channels come after, so they only place what is left.
      spreadPorts(graph, result, pieced, groupManager);
      placeChannels(result);
      // the edges of a bundle that start alike share their segments as far as their ranges meet
      search.finalizeEdges(context);
      for (Iterator it = representatives.keySet().iterator(); it.hasNext();) {
        Edge edge = (Edge) it.next();
        Edge representative = (Edge) representatives.get(edge);
        EdgeLayoutDescriptor descriptor = descriptors != null && descriptors.get(representative) != null
            ? (EdgeLayoutDescriptor) descriptors.get(representative) : defaultEdgeLayoutDescriptor;
        List points = toPoints(graph, result.getEdgeInfo(representative), descriptor);
        // Points run from the representative's source, so an edge joining the nodes the other way
        // gets them reversed.
        if (edge.source() != representative.source()) {
          points = reversed(points);
        }
        graph.setSourcePointAbs(edge, (YPoint) points.get(0));
        graph.setTargetPointAbs(edge, (YPoint) points.get(points.size() - 1));
        // Only the inner points become bends; the first and last are the port points.
        graph.setPoints(edge, new ArrayList(points.subList(1, points.size() - 1)));
      }
      if (labelSupport != null) {
        LabelObstaclePlanner.postProcessEdgeLabels(configuration, labelSupport);
      }
      if (splitEdges != null && !splitEdges.isEmpty()) {
        PartialEdgeSplitter.shrinkSegmentMargins(configuration.getRoutingBundleManager(), splitEdges);
        PartialEdgeSplitter.restoreEdgePaths(graph, configuration.getRoutingBundleManager(), splitEdges);
        if (integratedLabelingActive) {
          graph.addDataProvider(y.layout.LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY, labelData);
        }
      }
      // edges meeting at a node with one port group id share their route from there on
      BundleManager bundleManager = configuration.getBundleManager();
      bundleManager.createPortGroupBundles();
      if (bundleManager.isEnabled()) {
        BundleSearchExtension bundling = new BundleSearchExtension();
        bundling.initialize(configuration);
        PathSearchResult bundled = new PathSearchResult();
        context.setPathSearchResult(bundled);
        for (Iterator it = bundleManager.getBundles().iterator(); it.hasNext();) {
          Edge first = ((EdgeBundle) it.next()).getEdges().firstEdge();
          // Bundles are searched from their first edge only, with no start or end cells given.
          context.setCurrentEdge(first, bundleManager.getEdgeLayoutDescriptor(first), new ArrayList(), new ArrayList());
          bundling.initializeCurrentEdge(context);
        }
        for (Iterator it = bundled.getEdgeInfos().iterator(); it.hasNext();) {
          EdgeInfo info = (EdgeInfo) it.next();
          // Only edges routed in this run get the bundled paths, and only where bundling produced
          // segments.
          if (routed.contains(info.getEdge()) && !info.getSegments().isEmpty()) {
            List points = toPoints(graph, info, null);
            graph.setSourcePointAbs(info.getEdge(), (YPoint) points.get(0));
            graph.setTargetPointAbs(info.getEdge(), (YPoint) points.get(points.size() - 1));
            graph.setPoints(info.getEdge(), new ArrayList(points.subList(1, points.size() - 1)));
          }
        }
        bundling.cleanup();
      }
      GroupedEdgeBundleRouter.contractBundleNodes(graph, groupManager);
      // loops the routes make are cut out; the edges not routed now keep their paths
      boolean ownIgnored = graph.getDataProvider(SelfCrossingRemovalStage.IGNORED_EDGES_DPKEY) == null;
      if (ownIgnored) {
        graph.addDataProvider(SelfCrossingRemovalStage.IGNORED_EDGES_DPKEY, new DataProviderAdapter() {
          public boolean getBool(Object edge) {
            return !routedMap.getBool(edge);
          }
        });
      }
      new SelfCrossingRemovalStage(configuration.getRoutingBundleManager()).doLayout(graph);
      curves.runRouting();
      if (ownIgnored) {
        graph.removeDataProvider(SelfCrossingRemovalStage.IGNORED_EDGES_DPKEY);
      }
    } finally {
      graph.removeDataProvider(ROUTED_EDGES);
      graph.removeDataProvider(INTERVAL_REGISTRATIONS);
      partition.clear();
      search.cleanup();
    }
  }

  /** Whether the segment runs up or down (its ends share x). */
  static boolean isVertical(LineSegment segment) {
    // The tolerance of 1e-6 absorbs rounding in coordinates that should be equal.
    return Math.abs(segment.getFirstEndPoint().getX() - segment.getSecondEndPoint().getX()) < 1e-6;
  }

  /** Whether the segment runs left or right (its ends share y). */
  static boolean isHorizontal(LineSegment segment) {
    return Math.abs(segment.getFirstEndPoint().getY() - segment.getSecondEndPoint().getY()) < 1e-6;
  }

  /** The scope information of the edge (its segments to route), or null outside the scope run. */
  PolylineScopeInfo getScopeInfo(Edge edge) {
    return autoScope != null ? (PolylineScopeInfo) autoScope.getAutoScopeInfo(edge) : null;
  }

  static boolean isHorizontalSegment(LineSegment segment) {
    return isHorizontal(segment);
  }

  /** A segment the router can take over: axis-parallel and not of length 0. */
  static boolean isRoutableSegment(LineSegment segment) {
    // A segment of length 0 counts as both vertical and horizontal and a slanted one as neither.
    // Either way it is not routable.
    return (isVertical(segment) != isHorizontal(segment));
  }

  /** Whether the edge keeps its path in the current run (it is not routed now). */
  static boolean hasFixedPath(Edge edge, LayoutGraph graph) {
    DataProvider routed = graph.getDataProvider(ROUTED_EDGES);
    return routed != null && !routed.getBool(edge);
  }

  /** The segments of the edge's path, from source to target. */
  static LineSegment[] getFixedSegments(Edge edge, LayoutGraph graph) {
    List segments = new ArrayList();
    for (YLineSegmentCursor cursor = graph.getPath(edge).lineSegments(); cursor.ok(); cursor.next()) {
      segments.add(cursor.lineSegment());
    }
    return (LineSegment[]) segments.toArray(new LineSegment[segments.size()]);
  }

  /** The same segments under the name the bundling reads them by. */
  static LineSegment[] getPathSegments(Edge edge, LayoutGraph graph) {
    return getFixedSegments(edge, graph);
  }

  /** The descriptor the graph gives the edge, or null. */
  static EdgeLayoutDescriptor getDescriptor(Edge edge, LayoutGraph graph) {
    DataProvider descriptors = graph.getDataProvider(EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    return descriptors != null ? (EdgeLayoutDescriptor) descriptors.get(edge) : null;
  }

  /**
   * Whether the router may take the edge's route over (no descriptor means the default one); with
   * whole, an edge whose policy only reroutes some segments does not count.
   */
  static boolean isApplicable(EdgeLayoutDescriptor descriptor, boolean whole) {
    // A null descriptor stands for the default one and is always applicable.
    return descriptor == null || !whole || descriptor.getRoutingPolicy() != EdgeLayoutDescriptor.ROUTE_SEGMENTS_ONLY;
  }

  /** Whether a slanted segment's scope (its bounding box) spans an area, so the bend may slide in it. */
  static boolean isFreeScope(YRectangle scope) {
    // A box of zero width or height, as for an axis-parallel segment, is not free.
    return scope.getWidth() > 0 && scope.getHeight() > 0;
  }

  /** The direction leaving the node through the side a port constraint names, or null. */
  private static Direction exitDirection(DataProvider constraints, Edge edge) {
    PortConstraint pc = constraints != null ? (PortConstraint) constraints.get(edge) : null;
    if (pc == null || pc.isAtAnySide()) {
      return null;
    }
    // Any side that is not north, south or east is taken as west.
    return pc.isAtNorth() ? Direction.UP : pc.isAtSouth() ? Direction.DOWN : pc.isAtEast() ? Direction.RIGHT : Direction.LEFT;
  }

  private static List reversed(List points) {
    List result = new ArrayList(points);
    java.util.Collections.reverse(result);
    return result;
  }

  /**
   * The segments of two pieces of one route in turn; where the first ends and the second starts in one
   * direction (through a label bundle) the two are one segment.
   */
  private static EdgeInfo joined(EdgeInfo first, EdgeInfo second, PathRequest secondRequest) {
    List segments = new ArrayList(first.getSegments());
    List more = second.getSegments();
    int from = 0;
    if (!segments.isEmpty() && !more.isEmpty()
        && ((SegmentInfo) segments.get(segments.size() - 1)).getDirection() == ((SegmentInfo) more.get(0)).getDirection()) {
      // The second piece's first segment continues the first piece's last one, so it is left out.
      from = 1;
    }
    segments.addAll(more.subList(from, more.size()));
    // the segment through the bundle lies on the line of its ports
    java.util.Collection ports = secondRequest.getSourcePortCandidates();
    if (from == 1 && ports != null && !ports.isEmpty()) {
      y.layout.PortCandidate port = (y.layout.PortCandidate) ports.iterator().next();
      YRectangle box = secondRequest.getSource().getBounds();
      // The merged segment is the last one of the first piece. It moves to the bundle box's center
      // plus the port candidate's offset.
      SegmentInfo through = (SegmentInfo) segments.get(first.getSegments().size() - 1);
      through.setLocation(through.isVertical() ? box.getX() + box.getWidth() * 0.5 + port.getXOffset()
          : box.getY() + box.getHeight() * 0.5 + port.getYOffset());
    }
    return new EdgeInfo(first.getEdge(), segments);
  }

  /** The cells inside the area. */
  private static List cellsIn(GraphPartition partition, YRectangle area) {
    List result = new ArrayList();
    for (Iterator it = partition.getCells(area).iterator(); it.hasNext();) {
      PartitionCell cell = (PartitionCell) it.next();
      // Only cells lying wholly in the area count; cells it merely cuts are left out.
      if (area.contains(cell.getMinX(), cell.getMinY()) && area.contains(cell.getMaxX(), cell.getMaxY())) {
        result.add(cell);
      }
    }
    return result;
  }

  /** The cells the node covers, as recorded by the node obstacle extension. */
  private static List endCells(GraphPartition partition, Node node) {
    List result = new ArrayList();
    for (Iterator it = partition.getCells().iterator(); it.hasNext();) {
      PartitionCell cell = (PartitionCell) it.next();
      List nodes = (List) cell.getData(PartitionCellKeys.NODES_KEY);
      if (nodes != null && nodes.contains(node)) {
        result.add(cell);
      }
    }
    return result;
  }

  /**
   * Turns the cell chain into segments: the chain is cut to the part between the last cell of the
   * source and the first cell of the target; each straight run of cells is a segment that may lie
   * anywhere in the common range of its cells, at first on the line nearest to the end node's
   * center for the first and last run of a bent path (these stay there, or beside the runs of other
   * edges at that side, see spreadPorts), else on the middle of the range. A chain that never leaves
   * the end nodes gives no segments.
   */
  private EdgeInfo toSegments(LayoutGraph graph, Edge edge, CellEntrance last, EdgeLayoutDescriptor descriptor) {
    ArrayList chain = new ArrayList();
    // Entrances link backwards, so each is put in front to get the chain from source to target.
    for (CellEntrance entrance = last; entrance != null; entrance = entrance.getPreviousEntrance()) {
      chain.add(0, entrance);
    }
    int first = 0;
    // first ends as the index of the last cell still inside the source. end stops at the first
    // cell inside the target, or at the chain's last cell.
    while (first + 1 < chain.size() && isIn((CellEntrance) chain.get(first + 1), edge.source())) {
      first++;
    }
    int end = first + 1;
    while (end < chain.size() - 1 && !isIn((CellEntrance) chain.get(end), edge.target())) {
      end++;
    }
    YPoint s = graph.getCenter(edge.source());
    YPoint t = graph.getCenter(edge.target());
    List segments = new ArrayList();
    // This happens only when the whole chain lies in the source's cells.
    if (end >= chain.size()) {
      return new EdgeInfo(edge, segments);
    }
    // runs: direction and the common range of the cells it passes
    List runDirections = new ArrayList();
    List runRanges = new ArrayList();
    for (int i = first + 1; i <= end; i++) {
      CellEntrance entrance = (CellEntrance) chain.get(i);
      Direction direction = entrance.getEnterDirection();
      PartitionCell from = ((CellEntrance) chain.get(i - 1)).getCell();
      // The range is the extent of the cell being left, across the direction of travel: its y span
      // for a horizontal step, its x span for a vertical one.
      Interval range = direction.isHorizontal() ? new Interval(from.getMinY(), from.getMaxY()) : new Interval(from.getMinX(), from.getMaxX());
      int last2 = runDirections.size() - 1;
      if (last2 >= 0 && runDirections.get(last2) == direction) {
        Interval common = Interval.calculateIntersection((Interval) runRanges.get(last2), range);
        // Cells of one run with no common range keep the range found so far.
        if (common != null) {
          runRanges.set(last2, common);
        }
      } else {
        runDirections.add(direction);
        runRanges.add(range);
      }
    }
    int runs = runDirections.size();
    double[] lines = new double[runs];
    for (int i = 0; i < runs; i++) {
      Interval range = (Interval) runRanges.get(i);
      Direction direction = (Direction) runDirections.get(i);
      double wish = range.getCenter();
      if (i == runs - 1 && runs > 1) {
        wish = direction.isHorizontal() ? t.getY() : t.getX();
      }
      if (i == 0 && runs > 1) {
        wish = direction.isHorizontal() ? s.getY() : s.getX();
      }
      // Ends are clamped into the run's range. For example, range [0, 40] with the source center
      // at y = 55 gives 40. The first-run assignment comes last, so on a path of two or more runs
      // the first run follows the source and the last run follows the target. A single run stays
      // on the middle of its range.
      lines[i] = Math.max(range.getMin(), Math.min(range.getMax(), wish));
      // parallel edges share their path side by side: each run moves by the edge's rank times the
      // minimal edge distance to the left of its direction, within the side of its end node
      boolean fixed = i == 0 || i == runs - 1;
      Double rank = (Double) parallelRanks.get(edge);
      if (rank != null) {
        Interval room = range;
        if (i == 0) {
          room = Interval.calculateIntersection(room, extent(graph, edge.source(), direction));
        }
        if (i == runs - 1 && room != null) {
          room = Interval.calculateIntersection(room, extent(graph, edge.target(), direction));
        }
        // For example, rank 1 with a minimal edge distance of 5 heading RIGHT gives -5, so the run
        // moves to the smaller y. Heading DOWN it gives +5 towards the larger x.
        double shift = rank.doubleValue() * descriptor.getMinimalEdgeToEdgeDistance();
        shift = direction == Direction.RIGHT || direction == Direction.UP ? -shift : shift;
        // When the node's extent and the range do not meet, the run keeps its unshifted line but
        // is still fixed.
        if (room != null) {
          lines[i] = Math.max(room.getMin(), Math.min(room.getMax(), lines[i] + shift));
        }
        fixed = true;
      }
      segments.add(new SegmentInfo(edge, direction, range, lines[i], fixed, descriptor.getMinimalEdgeToEdgeDistance()));
    }
    EdgeInfo info = new EdgeInfo(edge, segments);
    setExtensions(graph, info);
    return info;
  }

  /** Each segment of the edge covers the part of its axis between its two ends at their locations now. */
  private static void setExtensions(LayoutGraph graph, EdgeInfo info) {
    List segments = info.getSegments();
    // With a null descriptor no corners are cut, so there are exactly one more point than segments
    // and points i and i+1 bound segment i.
    List points = toPoints(graph, info, null);
    for (int i = 0; i < segments.size(); i++) {
      YPoint p = (YPoint) points.get(i);
      YPoint q = (YPoint) points.get(i + 1);
      boolean horizontal = ((SegmentInfo) segments.get(i)).getDirection().isHorizontal();
      ((SegmentInfo) segments.get(i)).setMaxExtension(horizontal ? new Interval(Math.min(p.x, q.x), Math.max(p.x, q.x))
          : new Interval(Math.min(p.y, q.y), Math.max(p.y, q.y)));
    }
  }

  /**
   * Bent edges that leave or enter one side of a node get ports of their own there: their end
   * segments lie side by side around the middle of the side, within the ranges of their runs, the
   * minimal edge distance apart where there is room (closer where not). The edges turning towards
   * one end of the side lie at that end, the nearer their turn the further out, so that they do not
   * cross; parallel edges, nested alike, keep their order. Straight edges lie between those turning
   * either way, at one place for both their ends. Edges routed in pieces, fixed ports, the ends at
   * helper nodes and the ends of an edge or port group of more than one edge at the node keep their
   * places.
   */
  private void spreadPorts(LayoutGraph graph, PathSearchResult result, java.util.Set pieced, BundleManager groups) {
    java.util.LinkedHashMap sides = new java.util.LinkedHashMap();
    HashMap groupSizes = new HashMap();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      for (int end = 0; end < 2; end++) {
        List key = groupAt(groups, ec.edge(), end == 0);
        groupSizes.put(key, Integer.valueOf(groupSizes.containsKey(key) ? ((Integer) groupSizes.get(key)).intValue() + 1 : 1));
      }
    }
    for (Iterator it = result.getEdgeInfos().iterator(); it.hasNext();) {
      EdgeInfo info = (EdgeInfo) it.next();
      List segments = info.getSegments();
      Edge edge = info.getEdge();
      if (segments.isEmpty() || pieced.contains(edge)) {
        continue;
      }
      boolean[] kept = new boolean[2];
      for (int end = 0; end < 2; end++) {
        List group = groupAt(groups, edge, end == 0);
        // A group only keeps the end when it has an id and more than one edge end at this node.
        // Ends without a group id are all counted under a null id, which must not count as a
        // group.
        kept[end] = (end == 0 ? info.getStrongSourcePort() : info.getStrongTargetPort()) != null
            || group.get(1) != null && ((Integer) groupSizes.get(group)).intValue() > 1 || groups.isDummyNode((Node) group.get(0));
      }
      // a straight edge has one segment for both ends
      boolean straight = segments.size() == 1;
      for (int end = 0; end < 2; end++) {
        // A straight edge has one segment for both ends, so when one end keeps its place the other
        // may not move it.
        if (kept[end] || straight && kept[1 - end]) {
          continue;
        }
        SegmentInfo segment = (SegmentInfo) segments.get(end == 0 ? 0 : segments.size() - 1);
        SegmentInfo next = (SegmentInfo) segments.get(end == 0 ? Math.min(1, segments.size() - 1) : Math.max(0, segments.size() - 2));
        Direction out = end == 0 ? segment.getDirection() : segment.getDirection().getMirror();
        Direction turn = end == 0 ? next.getDirection() : next.getDirection().getMirror();
        Node node = end == 0 ? edge.source() : edge.target();
        Node far = end == 0 ? edge.target() : edge.source();
        boolean down = out == Direction.RIGHT || out == Direction.DOWN;
        // towards the side's end the edge turns to, the nearer turn first, straight edges between; then by the far node
        double[] order = {straight ? 0 : turn == Direction.RIGHT || turn == Direction.DOWN ? 1 : -1,
            straight ? 0 : next.getLocation() * (down ? 1 : -1), out.isHorizontal() ? graph.getCenterY(far) : graph.getCenterX(far)};
        // After this, the nearer turn sorts further out. For example, two edges leaving RIGHT and
        // turning DOWN with their next segments at x = 100 and x = 120 get keys -100 and -120. The
        // one at 120 sorts first, towards the middle, and the one at 100 goes further towards the
        // lower end.
        order[1] *= -order[0];
        List key = java.util.Arrays.asList(new Object[] {node, out});
        List side = (List) sides.get(key);
        if (side == null) {
          sides.put(key, side = new ArrayList());
        }
        side.add(new Object[] {order, segment, info});
      }
    }
    // the place a straight edge got at one end, which it keeps at the other
    HashMap straightPlaces = new HashMap();
    for (Iterator it = sides.entrySet().iterator(); it.hasNext();) {
      java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
      List side = (List) entry.getValue();
      // A lone edge at a side keeps the location its path search gave it.
      if (side.size() < 2) {
        continue;
      }
      java.util.Collections.sort(side, new java.util.Comparator() {
        public int compare(Object a, Object b) {
          double[] x = (double[]) ((Object[]) a)[0], y = (double[]) ((Object[]) b)[0];
          for (int i = 0; i < x.length; i++) {
            if (x[i] != y[i]) {
              return x[i] < y[i] ? -1 : 1;
            }
          }
          return 0;
        }
      });
      List key = (List) entry.getKey();
      Interval extent = extent(graph, (Node) key.get(0), (Direction) key.get(1));
      int n = side.size();
      double distance = 0;
      Interval[] ranges = new Interval[n];
      for (int i = 0; i < n; i++) {
        SegmentInfo segment = (SegmentInfo) ((Object[]) side.get(i))[1];
        distance = Math.max(distance, segment.getMinDistance());
        EdgeInfo info = (EdgeInfo) ((Object[]) side.get(i))[2];
        Interval range = Interval.calculateIntersection(segment.getLocationRange(), extent);
        // A straight edge's single line has to reach both nodes. If it was already placed at its
        // other end it is pinned there; otherwise its range is cut to the far node's extent too.
        if (range != null && info.getSegments().size() == 1) {
          Double place = (Double) straightPlaces.get(segment);
          Node far = key.get(0) == info.getEdge().source() ? info.getEdge().target() : info.getEdge().source();
          range = place != null ? new Interval(place.doubleValue(), place.doubleValue())
              : Interval.calculateIntersection(range, extent(graph, far, (Direction) key.get(1)));
        }
        // With no overlap between the segment's range and the side, the segment stays at its
        // current location.
        ranges[i] = range != null ? range : new Interval(segment.getLocation(), segment.getLocation());
      }
      // where the ranges allow one order of two neighbours only, that order
      for (int pass = 0; pass < n; pass++) {
        for (int i = 0; i + 1 < n; i++) {
          // Neighbours swap when the first range lies wholly at or beyond the second, so the fixed
          // order cannot be met. With n passes over n entries every such pair gets through. Ranges
          // and side entries swap together so index i names the same edge in both.
          if (ranges[i].getMin() >= ranges[i + 1].getMax() && ranges[i + 1].getMin() < ranges[i].getMax()) {
            Interval range = ranges[i];
            ranges[i] = ranges[i + 1];
            ranges[i + 1] = range;
            side.add(i, side.remove(i + 1));
          }
        }
      }
      // places side by side, pushed apart within the ranges; where they do not fit, closer
      double[] places = new double[n];
      // The first gap is the smaller of an even share of the side and the widest minimal distance
      // among the segments, and it halves until all fit or it drops below 1. For example, a side
      // 60 long with 3 edges and distance 10 starts at min(15, 10) = 10, giving center - 10,
      // center, center + 10. A side or distance of 0 gives a gap of 0, which stops the loop at
      // once.
      for (double gap = Math.min(extent.getSize() / (n + 1), distance); ; gap *= 0.5) {
        for (int i = 0; i < n; i++) {
          places[i] = extent.getCenter() + (i - (n - 1) * 0.5) * gap;
          places[i] = i > 0 ? Math.max(places[i], places[i - 1] + gap) : places[i];
          places[i] = Math.max(ranges[i].getMin(), Math.min(ranges[i].getMax(), places[i]));
        }
        boolean fits = true;
        // The backward pass pulls places down where the forward pass pushed them past the next
        // one. The gap only counts as kept if every neighbour pair is still at least the gap
        // apart, up to 1e-9.
        for (int i = n - 2; i >= 0; i--) {
          places[i] = Math.max(ranges[i].getMin(), Math.min(places[i], places[i + 1] - gap));
          fits &= places[i + 1] - places[i] >= gap - 1e-9;
        }
        if (fits || gap < 1) {
          break;
        }
      }
      for (int i = 0; i < n; i++) {
        Object[] item = (Object[]) side.get(i);
        ((SegmentInfo) item[1]).setLocation(places[i]);
        // the channels leave it there
        ((SegmentInfo) item[1]).setFixed(true);
        straightPlaces.put(item[1], Double.valueOf(places[i]));
        // Moving an end segment changes where its neighbours start and end, so the spans are set
        // again.
        setExtensions(graph, (EdgeInfo) item[2]);
      }
    }
  }

  /** The node at the edge's end and the id of the end's edge group, else of its port group, or null. */
  private static List groupAt(BundleManager groups, Edge edge, boolean atSource) {
    Object key = groups.getPrimaryKey(edge, atSource);
    key = key != null ? key : groups.getSecondaryKey(edge, atSource);
    return java.util.Arrays.asList(new Object[] {atSource ? edge.source() : edge.target(), key});
  }

  /** The node's extent across a run in the given direction (its height for a horizontal run). */
  private static Interval extent(LayoutGraph graph, Node node, Direction direction) {
    return direction.isHorizontal() ? new Interval(graph.getY(node), graph.getY(node) + graph.getHeight(node))
        : new Interval(graph.getX(node), graph.getX(node) + graph.getWidth(node));
  }

  /**
   * The points of the edge's segments at their locations: bends lie where two segments meet, and the
   * ends lie on the node borders; no segments give the two node centers.
   */
  private static List toPoints(LayoutGraph graph, EdgeInfo info, EdgeLayoutDescriptor descriptor) {
    Edge edge = info.getEdge();
    List points = new ArrayList();
    List segments = info.getSegments();
    int runs = segments.size();
    if (runs == 0) {
      points.add(graph.getCenter(edge.source()));
      points.add(graph.getCenter(edge.target()));
      return points;
    }
    List runDirections = new ArrayList();
    double[] lines = new double[runs];
    for (int i = 0; i < runs; i++) {
      runDirections.add(((SegmentInfo) segments.get(i)).getDirection());
      lines[i] = ((SegmentInfo) segments.get(i)).getLocation();
    }
    Direction firstDirection = (Direction) runDirections.get(0);
    Direction lastDirection = (Direction) runDirections.get(runs - 1);
    // The first point lies on the source border in the first direction and the last on the target
    // border it is entered through. For example, runs RIGHT at y = 50 and DOWN at x = 200 from a
    // source spanning x 0 to 100 give (100, 50), the bend (200, 50), and a point on the target's
    // top at x = 200.
    points.add(borderPoint(graph.getRectangle(edge.source()), firstDirection, lines[0]));
    for (int i = 1; i < runs; i++) {
      boolean horizontal = ((Direction) runDirections.get(i - 1)).isHorizontal();
      // A bend takes the across-line of each of the two runs that meet there.
      points.add(horizontal ? new YPoint(lines[i], lines[i - 1]) : new YPoint(lines[i - 1], lines[i]));
    }
    points.add(borderPoint(graph.getRectangle(edge.target()), lastDirection.getMirror(), lines[runs - 1]));
    if (descriptor != null && descriptor.getRoutingStyle() == EdgeLayoutDescriptor.ROUTING_STYLE_OCTILINEAR) {
      return cutCorners(points, descriptor.getMinimalOctilinearSegmentLength());
    }
    return points;
  }

  /**
   * Parallel segments of different routes whose ranges meet and that overlap along their axis form
   * a channel; the channel's segment placer gives them distinct locations in their ranges.
   */
  private void placeChannels(PathSearchResult result) {
    List all = new ArrayList();
    for (Iterator it = result.getEdgeInfos().iterator(); it.hasNext();) {
      all.addAll(((EdgeInfo) it.next()).getSegments());
    }
    int[] component = new int[all.size()];
    for (int i = 0; i < component.length; i++) {
      component[i] = i;
    }
    for (int i = 0; i < all.size(); i++) {
      SegmentInfo a = (SegmentInfo) all.get(i);
      for (int j = i + 1; j < all.size(); j++) {
        SegmentInfo b = (SegmentInfo) all.get(j);
        // Segments join a channel only when they belong to different edges and share an
        // orientation. Their location ranges must meet and their spans must overlap by more than a
        // touching end.
        if (a.getEdge() != b.getEdge() && a.isVertical() == b.isVertical()
            && a.getLocationRange().intersects(b.getLocationRange())
            && a.getMaxExtension().getMax() > b.getMaxExtension().getMin()
            && b.getMaxExtension().getMax() > a.getMaxExtension().getMin()) {
          int ca = find(component, i);
          int cb = find(component, j);
          // Joining the roots keeps each component a single tree, so find returns one key for all
          // its segments.
          component[ca] = cb;
        }
      }
    }
    HashMap channels = new HashMap();
    for (int i = 0; i < all.size(); i++) {
      Integer key = Integer.valueOf(find(component, i));
      Channel channel = (Channel) channels.get(key);
      if (channel == null) {
        channels.put(key, channel = new Channel());
      }
      channel.addSegment((SegmentInfo) all.get(i));
    }
    ChannelSegmentPlacer placer = new ChannelSegmentPlacer(result, grid);
    for (Iterator it = channels.values().iterator(); it.hasNext();) {
      Channel channel = (Channel) it.next();
      // A channel of one segment keeps its location.
      if (channel.segmentCount() > 1) {
        List segments = new ArrayList(channel.getSegments());
        placer.assignLocations(channel);
        for (int i = 0; i < segments.size(); i++) {
          SegmentInfo segment = (SegmentInfo) segments.get(i);
          segment.setLocation(channel.getCurrentLocation(segment));
        }
      }
    }
  }

  private static int find(int[] component, int i) {
    while (component[i] != i) {
      i = component[i];
    }
    return i;
  }

  private static boolean isIn(CellEntrance entrance, Node node) {
    List nodes = (List) entrance.getCell().getData(PartitionCellKeys.NODES_KEY);
    return nodes != null && nodes.contains(node);
  }

  /** The point where a line leaving the box in the given direction crosses its border. */
  private static YPoint borderPoint(YRectangle box, Direction direction, double line) {
    if (direction == Direction.RIGHT) {
      return new YPoint(box.getX() + box.getWidth(), line);
    } else if (direction == Direction.LEFT) {
      return new YPoint(box.getX(), line);
    } else if (direction == Direction.DOWN) {
      return new YPoint(line, box.getY() + box.getHeight());
    }
    // Every direction other than RIGHT, LEFT or DOWN ends on the top border.
    return new YPoint(line, box.getY());
  }

  /**
   * Replaces each bend by two points on its segments, at most the given length away and at most
   * a third of the shorter segment, so that the corner becomes a 45-degree segment.
   */
  private static List cutCorners(List points, double length) {
    List result = new ArrayList();
    result.add(points.get(0));
    for (int i = 1; i < points.size() - 1; i++) {
      YPoint prev = (YPoint) points.get(i - 1);
      YPoint bend = (YPoint) points.get(i);
      YPoint next = (YPoint) points.get(i + 1);
      // Each cut takes at most a third of a segment, so the cuts from the two ends of one segment
      // never cross. For example, prev (0,0), bend (30,0) and next (30,90) with length 20 give d =
      // 10, so the points are (20,0) and (30,10).
      double d = Math.min(length, Math.min(YPoint.distance(prev, bend), YPoint.distance(bend, next)) / 3);
      result.add(towards(bend, prev, d));
      result.add(towards(bend, next, d));
    }
    result.add(points.get(points.size() - 1));
    return result;
  }

  private static YPoint towards(YPoint from, YPoint to, double d) {
    double length = YPoint.distance(from, to);
    // Coinciding points give back the start point, avoiding a division by zero.
    return length == 0 ? from : new YPoint(from.getX() + (to.getX() - from.getX()) * d / length,
        from.getY() + (to.getY() - from.getY()) * d / length);
  }
}
