/*
 * Routes or re-routes a chosen set of edges for the partial layouters while keeping the graph's
 * data providers consistent. Construction saves and removes the graph's port-constraint and
 * port-candidate providers, records one EdgePorts entry per edge, and lets the routing host
 * configure itself. routeEdges then installs temporary selection and port-constraint maps and,
 * when bends are kept, a temporary node over the area. It calls the host and removes these again.
 * dispose must come last, because it puts back the providers saved at construction; the nested
 * classes supply the polyline and straight-line hosts and the choice between them.
 */
package app.layout.partial;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import graph.algo.AbortHandler;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeList;
import y.base.YList;
import y.geom.LineSegment;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.layout.EdgeLabelLayout;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.Layouter;
import y.layout.NodeHalo;
import y.layout.PortCandidate;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.layout.grouping.Grouping;
import y.layout.grouping.GroupingKeys;
import y.layout.labeling.SALabeling;
import y.layout.router.StraightLineEdgeRouter;
import graph.layout.router.polyline.EdgeLayoutDescriptor;
import graph.layout.router.polyline.EdgeRouter;
import graph.layout.router.polyline.Grid;
import y.util.DataProviderAdapter;
import y.util.DataProviders;
import y.util.Maps;

/**
 * Helper class for routing/re-routing edges within the partial layout package.
 * This class encapsulates the behavior of the partial layouters with respect
 * to the installation and suppression of the data providers involved.
 */
class PartialEdgeRouter {
  /**
   * Largest coordinate difference still treated as zero when deciding whether two points lie on a
   * horizontal or vertical line.
   */
  private static final double TOLERANCE = 0.1d;
  private LayoutGraph graph;
  private AbortHandler abortHandler;
  private boolean fixPorts;
  /**
   * Host that performs the actual routing; it is configured once per constructor through
   * layout(context) and invoked per routing pass with the selected edges.
   */
  private PartialLayoutHost router;
  private PartialEdgeSettings context;
  /**
   * Key under which the per-pass map of selected edges is registered, so the host's router can
   * find the edges to route.
   */
  private Object routeEdgeKey;
  /**
   * The graph's original providers, captured before they were removed from the graph; candidate
   * selection reads them, not whatever is installed on the graph during routing.
   */
  private DataProvider sourcePortConstraints;
  private DataProvider sourceCandidates;
  private DataProvider targetPortConstraints;
  private DataProvider targetCandidates;
  /**
   * Per-edge EdgePorts entries, filled for every edge at construction and lazily for edges added
   * later via getEdgeInfo.
   */
  private EdgeMap edgeCandidates;
  /**
   * Maps each data provider key to the provider it replaced, with null meaning there was none;
   * dispose uses it to restore the graph.
   */
  private HashMap savedProviders;
  /**
   * Spacing used to enlarge the temporary area node; it starts at zero until setGridSpacing is
   * called.
   */
  private double gridSpacing;

  /**
   * Prepares the routing context with the settings of the given
   * clear-area layouter.
   */
  PartialEdgeRouter(LayoutGraph graph, ClearAreaLayouter areaLayouter,
                    PartialLayoutHost helper) {
    // The shared constructor runs first, so providers are already swapped out and edge entries
    // exist before the routing context is built from the layouter's settings.
    this(graph, areaLayouter.isFixPorts(), areaLayouter.getAbortHandler(),
         helper);
    routeEdgeKey = ClearAreaLayouter.ROUTE_EDGE_DPKEY;
    context = new PartialEdgeSettings(graph, areaLayouter.
                                      getEdgeRoutingStrategy(),
                                      areaLayouter.isNodeLabelConsiderationEnabled(),
                                      areaLayouter.isEdgeLabelConsiderationEnabled(),
                                      areaLayouter.isEdgeConsiderationEnabled());
    // The host configures itself from the finished context here, so the context must be complete
    // before this call.
    helper.layout(context);
  }

  /**
   * Prepares the routing context with the settings of the given
   * fill-area layouter; ports are kept fixed.
   */
  PartialEdgeRouter(LayoutGraph graph, FillAreaLayouter fillAreaLayouter,
                    PartialLayoutHost helper) {
    // Ports are always fixed for fill-area use, so edge entries are built from the current edge
    // geometry rather than from constraints or candidates.
    this(graph, true, null, helper);
    routeEdgeKey = ClearAreaLayouter.ROUTE_EDGE_DPKEY;
    // The routing strategy is a constant here and edge consideration is always enabled, unlike the
    // clear-area variant, which takes both from its layouter.
    context = new PartialEdgeSettings(graph, (byte) 2,
                                      fillAreaLayouter.isNodeLabelConsiderationEnabled(),
                                      fillAreaLayouter.isEdgeLabelConsiderationEnabled(),
                                      true);
    helper.layout(context);
  }

  private PartialEdgeRouter(LayoutGraph graph, boolean fixPorts,
                            AbortHandler abortHandler,
                            PartialLayoutHost helper) {
    this.graph = graph;
    this.fixPorts = fixPorts;
    this.abortHandler = abortHandler;
    savedProviders = new HashMap();
    router = helper;

    // Each install removes the provider from the graph and keeps the previous one, both as a field
    // for candidate selection and in savedProviders for restoration on dispose.
    sourcePortConstraints =
       installProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
    targetPortConstraints =
       installProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
    sourceCandidates = installProvider(PortCandidate.SOURCE_PCLIST_DPKEY);
    targetCandidates = installProvider(PortCandidate.TARGET_PCLIST_DPKEY);
    // Must run after the providers were captured, since choosing candidates for non-fixed ports
    // reads the saved constraint and candidate providers.
    initEdgeCandidates();
  }

  double getGridSpacing() {
    return gridSpacing;
  }

  void setGridSpacing(double gridSpacing) {
    this.gridSpacing = gridSpacing;
  }

  PartialEdgeSettings getContext() {
    return context;
  }

  private void initEdgeCandidates() {
    edgeCandidates = Maps.createHashedEdgeMap();
    EdgeCursor ec = graph.edges();
    while (ec.ok()) {
      Edge e = ec.edge();
      edgeCandidates.set(e, createEdgeInfo(e));
      ec.next();
    }
  }

  /**
   * Walks the group hierarchy breadth-first from the root's children; for every group node with
   * children, each edge starting or ending at that group gets its port at that end recreated. Does
   * nothing for ungrouped graphs.
   */
  void markEdgeDirections(LayoutGraph graph) {
    if (!Grouping.isGrouped(graph)) {
      return;
    }
    Grouping grouping = new Grouping(graph);
    NodeList groups = grouping.getChildren(grouping.getRoot());
    while (!groups.isEmpty()) {
      Node group = groups.popNode();
      if (grouping.hasChildren(group)) {
        EdgeCursor ec = group.edges();
        while (ec.ok()) {
          Edge e = ec.edge();
          EdgePorts info = getEdgeInfo(e);
          Node source = e.source();
          // A self-loop on a group matches both tests, so both its ports are recreated.
          if (source == group) {
            info.recreatePorts(true);
          }
          if (e.target() == group) {
            info.recreatePorts(false);
          }
          ec.next();
        }
        // Only groups with children are expanded further, so plain nodes end the walk on their
        // branch.
        groups.addAll(grouping.getChildren(group));
      }
    }
    // The temporary Grouping is released here; an exception inside the loop would skip this.
    grouping.dispose();
  }

  void routeEdges(ArrayList edges, ClearAreaLayouter caller,
                  YRectangle areaBounds, byte sphereOfAction) {
    routeWithProviders(caller, edges, areaBounds, caller.getGridSpacing(),
                       caller.getAreaNode(), sphereOfAction,
                       caller.getMaximumDuration());
  }

  private void routeWithProviders(ClearAreaLayouter caller,
          ArrayList edges, YRectangle areaBounds, double minimalDistance,
          Node areaParent, byte sphereOfAction, long maximumDuration) {
    // Nothing is installed or routed for a null or empty edge list or when the abort handler
    // reports cancellation, so the graph is left untouched.
    if (edges == null || edges.isEmpty() || abortHandler.check()) {
      return;
    }
    // Fresh maps for the selection and the port constraints are installed for this pass only;
    // every edge in the list is marked selected and gets constraints from its stored source and
    // target candidates.
    EdgeMap selectedEdges = graph.createEdgeMap();
    graph.addDataProvider(routeEdgeKey, selectedEdges);
    EdgeMap sourcePCs = graph.createEdgeMap();
    graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY,
                          sourcePCs);
    EdgeMap targetPCs = graph.createEdgeMap();
    graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY,
                          targetPCs);
    for (Iterator it = edges.iterator(); it.hasNext();) {
      EdgePorts entry = (EdgePorts) it.next();
      selectedEdges.setBool(entry.getEdge(), true);
      applyPortCandidate(entry, sourcePCs, true);
      applyPortCandidate(entry, targetPCs, false);
    }

    // The grouping ID providers are captured before any replacement so they can be reinstalled
    // after the temporary node is removed.
    DataProvider node2OrigId = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    DataProvider node2ParentId =
       graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    Node virtualNode = null;
    if (context.isKeepBends() && areaBounds != null) {
      // temporary node covering the area bounds, enlarged by the grid spacing
      virtualNode = graph.createNode();
      if (node2OrigId != null) {
        // The temporary node has no entry in the original ID provider, so this wrapper falls back
        // to the node object itself as its ID.
        graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, new DataProviderAdapter() {
          public Object get(Object dataHolder) {
            Object id = node2OrigId.get(dataHolder);
            return id == null ? dataHolder : id;
          }
        });
        if (node2ParentId != null && areaParent != null) {
          final Node areaNode = virtualNode;
          // The area parent's ID is looked up only while that node still belongs to a graph;
          // otherwise the temporary node gets a null parent ID.
          final Object areaParentId = areaParent.getGraph() == null ?
                  null : node2OrigId.get(areaParent);
          // Reports the area parent as the parent of the temporary node and defers to the original
          // provider for all other nodes.
          graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, new DataProviderAdapter() {
            public Object get(Object dataHolder) {
              if (dataHolder == areaNode) {
                return areaParentId;
              }
              return node2ParentId.get(dataHolder);
            }
          });
        }
      }
      // The temporary node grows by the spacing on every side; for bounds at (10, 20) of size 100
      // by 50 and spacing 5 it is placed at (5, 15) with size 110 by 60.
      double dist = getGridSpacing();
      graph.setSize(virtualNode, areaBounds.getWidth() + (2 * dist),
                    areaBounds.getHeight() + (2 * dist));
      graph.setLocation(virtualNode, areaBounds.getX() - dist,
                        areaBounds.getY() - dist);
    }

    // Route points, sphere of action, duration and distance are written into the shared context
    // before the host runs, since the host reads them from there.
    context.setRoutePoints(edges);
    context.setSphereOfAction(sphereOfAction);
    context.setMaximumDuration(maximumDuration);
    context.setMinimalDistance(minimalDistance);
    // Gives the caller the chance to adjust the host's layouter just before routing.
    if (caller != null) {
      caller.configureEdgeRouter(router.getLayouter());
    }
    router.layout(context, selectedEdges);

    // When labels are to be considered and the polyline router is not in use, labels of the
    // rerouted edges are placed afterwards by a separate labeling pass.
    if (context.isTargetFixed() && !usesPolylineRouter()) {
      // collect edge labels of edges to be rerouted and
      // apply edge labeling afterwards...
      final HashSet edgeLabels = new HashSet();
      for (Iterator it = edges.iterator(); it.hasNext();) {
        Edge edge = ((EdgePorts) it.next()).getEdge();
        EdgeLabelLayout[] labels = graph.getEdgeLabelLayout(edge);
        if (labels != null) {
          for (int k = 0; k < labels.length; ++k) {
            edgeLabels.add(labels[k]);
          }
        }
      }
      applyEdgeLabeling(graph, edgeLabels);
    }

    // Cleanup mirrors the setup: the temporary node is removed and the original ID providers
    // reinstalled only where they had been replaced.
    if (virtualNode != null) {
      graph.removeNode(virtualNode);
      if (node2OrigId != null) {
        graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, node2OrigId);
        if (node2ParentId != null && areaParent != null) {
          graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY,
                                node2ParentId);
        }
      }
    }
    // The per-pass keys are removed outright, not restored; the originals under the
    // port-constraint keys were already removed at construction and come back only through
    // dispose.
    graph.removeDataProvider(routeEdgeKey);
    graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
    graph.removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
    graph.disposeEdgeMap(selectedEdges);
    graph.disposeEdgeMap(sourcePCs);
    graph.disposeEdgeMap(targetPCs);
  }

  /**
   * True when the host is a polyline router, either directly or as the delegate of a strategy
   * selector.
   */
  private boolean usesPolylineRouter() {
    return router instanceof PolylineRouting ||
            (router instanceof RoutingStrategySelector &&
             ((RoutingStrategySelector) router).getDelegate() instanceof PolylineRouting);
  }

  /**
   * Places only the given edge labels with simulated-annealing labeling; nodes and node labels are
   * not touched. A null or empty set does nothing.
   */
  static void applyEdgeLabeling(LayoutGraph graph, Set labels) {
    if (labels != null && !labels.isEmpty()) {
      SALabeling labeling = new SALabeling();
      // The selection key string is registered as a temporary provider that answers true exactly
      // for labels in the set.
      labeling.setSelection("y.layout.partial.Router.EdgeLabels.SelectionKey");

      labeling.setOptimizationStrategy((byte) 0);
      labeling.setRemoveNodeOverlaps(false);
      labeling.setPlaceNodeLabels(false);
      labeling.setPlaceEdgeLabels(true);

      graph.addDataProvider(labeling.getSelectionKey(), new DataProviderAdapter() {
        public boolean getBool(Object dataHolder) {
          return labels.contains(dataHolder);
        }
      });

      labeling.doLayout(graph);

      // The temporary selection provider is removed after labeling so it does not outlive this
      // call.
      graph.removeDataProvider(labeling.getSelectionKey());
    }
  }

  private DataProvider installProvider(Object dpKey) {
    return swapProvider(dpKey, null);
  }

  /**
   * Stores whatever provider is currently under the key, null included, then installs the map or,
   * with a null map, removes the key. Swapping the same key twice would overwrite the first saved
   * provider.
   */
  private DataProvider swapProvider(Object dpKey, EdgeMap edgeMap) {
    DataProvider previous = graph.getDataProvider(dpKey);
    savedProviders.put(dpKey, previous);
    if (edgeMap != null) {
      graph.addDataProvider(dpKey, edgeMap);
    } else {
      graph.removeDataProvider(dpKey);
    }
    return previous;
  }

  /**
   * A saved null means the key was absent, so it is removed rather than set.
   */
  private void restoreProvider(Object dpKey) {
    final DataProvider previous = (DataProvider) savedProviders.get(dpKey);
    if (previous != null) {
      graph.addDataProvider(dpKey, previous);
    } else {
      graph.removeDataProvider(dpKey);
    }
  }

  /**
   * Restores every swapped key to its state before construction, then drops references; the router
   * must not be used afterwards.
   */
  public void dispose() {
    for (Iterator it = savedProviders.keySet().iterator(); it.hasNext();) {
      Object key = it.next();
      restoreProvider(key);
    }
    savedProviders = null;
    graph = null;
    edgeCandidates = null;
  }

  /**
   * Writes the candidate's port constraint into the given map; for a fixed candidate it also moves
   * the edge's end point to the candidate's offsets. A null candidate leaves both the map and the
   * edge unchanged.
   */
  private void applyPortCandidate(EdgePorts entry, EdgeMap constraints,
                                  boolean source) {
    final PortCandidate candidate;
    if (source) {
      candidate = entry.getSourcePort();
    } else {
      candidate = entry.getTargetPort();
    }
    if (candidate != null) {
      Edge e = entry.getEdge();
      constraints.set(e, candidate.toPortConstraint());
      if (candidate.isFixed()) {
        YPoint pp = new YPoint(candidate.getXOffset(), candidate.getYOffset());
        if (source) {
          graph.setSourcePointRel(e, pp);
        } else {
          graph.setTargetPointRel(e, pp);
        }
      }
    }
  }

  /**
   * Returns the stored entry or builds and stores one for an edge created after construction.
   */
  EdgePorts getEdgeInfo(Edge e) {
    EdgePorts info = (EdgePorts) edgeCandidates.get(e);
    if (info == null) {
      info = createEdgeInfo(e);
      edgeCandidates.set(e, info);
    }
    return info;
  }

  /**
   * With fixed ports both ends are derived from the current geometry; otherwise a constraint or
   * candidate is chosen, which may yield null for an end.
   */
  EdgePorts createEdgeInfo(Edge e) {
    PortCandidate src = null;
    PortCandidate tgt = null;
    if (fixPorts) {
      src = createCandidateFromGraph(graph, e, true);
      tgt = createCandidateFromGraph(graph, e, false);
    } else {
      src = chooseCandidate(e, true);
      tgt = chooseCandidate(e, false);
    }
    EdgePorts info = new EdgePorts(e, src, tgt);
    // Records the lengths of the first and last clipped segments, which later cap the minimal
    // first and last segment lengths in polyline routing.
    setEdgeClipLengths(graph, info, e);
    return info;
  }

  private static void setEdgeClipLengths(LayoutGraph layout, EdgePorts part,
                                         Edge e) {
    // An empty clipped path leaves both offsets at whatever the new entry starts with.
    final YPointPath edgePath = LayoutTool.getEdgeClippedOnBB(layout, e);
    if (edgePath.length() > 0) {
      part.setSourceOffset(edgePath.getLineSegment(0).length());
      part.setTargetOffset(edgePath.getLineSegment(edgePath.lineSegmentCount() -
              1).length());
    }
  }

  /**
   * Derives the side from the first two points of the path for the source, or the last two for the
   * target. For source points (0, 0) then (0, 10) the segment is vertical with increasing y, so
   * the result is SOUTH. A diagonal segment yields 255. At least two path points are required.
   */
  private static int portSideOf(LayoutGraph graph, Edge e, boolean source) {
    final YPoint p1;
    final YPoint p2;
    final YList points = graph.getPathList(e);
    if (source) {
      p1 = (YPoint) points.pop();
      p2 = (YPoint) points.pop();
    } else {
      p1 = (YPoint) points.popLast();
      p2 = (YPoint) points.popLast();
    }
    if (isVertical(p1, p2)) {
      return p1.getY() < p2.getY() ? PortConstraint.SOUTH : PortConstraint.NORTH;
    }
    if (isHorizontal(p1, p2)) {
      return p1.getX() < p2.getX() ? PortConstraint.EAST : PortConstraint.WEST;
    }
    return 255;
  }

  /**
   * Needs a real x difference and a y difference below tolerance; (0, 0) and (5, 0.05) count as
   * horizontal, (0, 0) and (0.05, 0.05) as neither.
   */
  private static boolean isHorizontal(YPoint p1, YPoint p2) {
    return Math.abs(p1.x - p2.x) > TOLERANCE &&
            Math.abs(p1.y - p2.y) < TOLERANCE;
  }

  private static boolean isVertical(YPoint p1, YPoint p2) {
    return Math.abs(p1.y - p2.y) > TOLERANCE &&
            Math.abs(p1.x - p2.x) < TOLERANCE;
  }

  // true if the two points lie on a horizontal or vertical line
  static boolean isAxisParallel(YPoint p1, YPoint p2) {
    return isHorizontal(p1, p2) || isVertical(p1, p2);
  }

  static boolean isAxisParallel(LineSegment segment) {
    return isAxisParallel(segment.getFirstEndPoint(), segment.getSecondEndPoint());
  }

  /**
   * Builds a candidate at the edge's current relative port position with the side read from its
   * path.
   */
  private static PortCandidate createCandidateFromGraph(LayoutGraph graph,
          Edge e, boolean source) {
    int portSide = portSideOf(graph, e, source);
    final YPoint point;
    if (source) {
      point = graph.getSourcePointRel(e);
    } else {
      point = graph.getTargetPointRel(e);
    }
    return PortCandidate.createCandidate(point.getX(), point.getY(), portSide);
  }

  /**
   * A port constraint takes precedence over candidate lists. A strong constraint keeps the current
   * port position but takes the constraint's direction; a weak one is used as is. Without a
   * constraint, the saved candidate list for that end is consulted.
   */
  PortCandidate chooseCandidate(Edge forEdge, boolean inSource) {
    final PortConstraint pc = getPortConstraint(forEdge, inSource);
    if (pc != null) {
      final PortCandidate suggested = PortCandidate.createCandidate(pc);
      if (pc.isStrong()) {
        YPoint currentPos;
        if (inSource) {
          currentPos = graph.getSourcePointRel(forEdge);
        } else {
          currentPos = graph.getTargetPointRel(forEdge);
        }
        // We have a strong constraint - it precisely defines the port offsets
        return PortCandidate.createCandidate(currentPos.getX(), currentPos.getY(),
                                             suggested.getDirection());
      } else {
        return suggested;
      }
    }
    DataProvider pcs = inSource ? sourceCandidates : targetCandidates;
    return chooseBestCandidate((Collection) (pcs == null ? null : pcs.get(forEdge)),
                               forEdge, inSource);
  }

  /**
   * Returns null for no candidates and the only one for a single entry. Otherwise it prefers
   * candidates facing the side the edge currently leaves from and takes the cheapest of them. For
   * costs 3 and 1 on the matching side, the cost 1 candidate wins. On equal costs the earlier one
   * is kept, because only a strictly lower cost replaces it.
   */
  private PortCandidate chooseBestCandidate(Collection candidates,
          Edge forEdge, boolean inSource) {
    if (candidates == null || candidates.isEmpty()) {
      return null;
    }
    if (candidates.size() == 1) {
      return (PortCandidate) candidates.iterator().next();
    }
    int pSide = portSideOf(graph, forEdge, inSource);
    Collection preferred = new ArrayList(candidates.size());
    for (Iterator it = candidates.iterator(); it.hasNext();) {
      PortCandidate candidate = (PortCandidate) it.next();
      int direction = candidate.getDirection();
      if (direction == pSide) {
        preferred.add(candidate);
      }
    }
    // If no candidate matches the current side, all candidates compete on cost alone.
    if (preferred.isEmpty()) {
      preferred = candidates;
    }
    PortCandidate result = null;
    for (Iterator it = preferred.iterator(); it.hasNext();) {
      final PortCandidate current = (PortCandidate) it.next();
      if (result == null || result.getCost() > current.getCost()) {
        result = current;
      }
    }
    return result;
  }

  /**
   * Reads the saved original provider, so constraints installed on the graph during routing are
   * not seen here.
   */
  private PortConstraint getPortConstraint(Edge e, boolean source) {
    DataProvider pcs = source ? sourcePortConstraints : targetPortConstraints;
    return pcs == null ? null : (PortConstraint) pcs.get(e);
  }

  /**
   * Chooses polyline or straight-line routing depending on the edges of the
   * given graph and stores the chosen style in the
   * {@link PartialEdgeSettings settings}.
   */
  static class RoutingFactory extends RoutingStrategySelector {
    /**
     * Key of the selected-edges provider handed to whichever router is created.
     */
    private final Object edgeSelectionKey;

    RoutingFactory(Object edgeSelectionKey) {
      this.edgeSelectionKey = edgeSelectionKey;
    }

    /**
     * The chosen style is stored in the context before the delegate is created, so the polyline
     * host can read it when it configures itself.
     */
    protected PartialLayoutHost createDelegate(LayoutGraph graph,
                                               PartialEdgeSettings context) {
      byte style = chooseRoutingStyle(graph);
      context.setStyle(style);
      // Only styles 0 and 4 get polyline routing; every other style falls back to straight lines.
      if (style != 0 && style != 4) {
        return new StraightLineRouting(edgeSelectionKey);
      }
      return new PolylineRouting(edgeSelectionKey);
    }

    /**
     * Checks the whole graph, since the selection answers true for every element; style 0 is
     * tested first, so 4 is returned only when that test fails.
     */
    static byte chooseRoutingStyle(LayoutGraph graph) {
      DataProvider selection = DataProviders.createConstantDataProvider(Boolean.TRUE);
      if (isOrthogonalRouting(graph, selection)) {
        return 0;
      }
      if (hasOrthogonalEdges(graph, selection)) {
        return 4;
      }
      return 1;
    }
  }

  /**
   * Nested class that delegates routing of edges to an instance of {@link
   * EdgeRouter}.
   */
  static class PolylineRouting implements PartialLayoutHost {
    /**
     * Router reused for every pass; its settings carry over between calls.
     */
    private final EdgeRouter router;

    PolylineRouting(Object edgesKey) {
      router = new EdgeRouter();
      router.setSelectedEdgesDpKey(edgesKey);
    }

    /**
     * Style 4 asks for octilinear routing unless the flag forces orthogonal; all other styles are
     * orthogonal. Label handling follows the context's fixed source and target settings.
     */
    public void layout(PartialEdgeSettings context) {
      EdgeLayoutDescriptor elDesc = router.getDefaultEdgeLayoutDescriptor();
      if (context.getStyle() == 4) {
        elDesc.setRoutingStyle(EdgeLayoutDescriptor.ROUTING_STYLE_OCTILINEAR);
        if (PartialLayouter.flag) {
          elDesc.setRoutingStyle(EdgeLayoutDescriptor.ROUTING_STYLE_ORTHOGONAL);
        }
      } else {
        elDesc.setRoutingStyle(EdgeLayoutDescriptor.ROUTING_STYLE_ORTHOGONAL);
      }
      router.setIntegratedEdgeLabelingEnabled(context.isTargetFixed());
      router.setConsiderEdgeLabelsEnabled(context.isTargetFixed());
      router.setConsiderNodeLabelsEnabled(context.isSourceFixed());
      router.setSphereOfAction(EdgeRouter.ROUTE_SELECTED_EDGES);
      router.setMinimalNodeToEdgeDistance(5);
    }

    /**
     * Installs a per-edge descriptor map under the router's descriptor key for the duration of
     * this call, routes, then disposes it and reinstalls any previous provider under that key.
     */
    public void layout(PartialEdgeSettings context,
                       DataProvider selectedEdges) {
      LayoutGraph graph = context.getGraph();
      router.setMaximumDuration(context.getMaximumDuration());
      // With kept bends the node-to-edge distance penalty changes only if nodes have halos;
      // otherwise it is set to 10. Values set here persist on the reused router for later passes.
      if (context.isKeepBends()) {
        if (NodeHalo.hasHalos(graph)) {
          router.getDefaultEdgeLayoutDescriptor().getPenaltySettings().
             setMinimalNodeToEdgeDistancePenalty(50);
          if (PartialLayouter.flag) {
            router.getDefaultEdgeLayoutDescriptor().getPenaltySettings().
               setMinimalNodeToEdgeDistancePenalty(10);
          }
        }
      } else {
        router.getDefaultEdgeLayoutDescriptor().getPenaltySettings().
           setMinimalNodeToEdgeDistancePenalty(10);
      }
      // individual routing parameters for edges
      EdgeMap elDescriptors = graph.createEdgeMap();
      DataProvider oldDP = graph.getDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
      graph.addDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", elDescriptors);

      EdgeLayoutDescriptor defaultElDesc = router.getDefaultEdgeLayoutDescriptor();
      // Each route point gets its own copy of the default descriptor, with first and last segment
      // minima capped by the edge's clip lengths; a default of 10 with a source offset of 4 gives
      // 4.
      for (Iterator it = context.getRoutePoints().iterator(); it.hasNext();) {
        EdgePorts portInfo = (EdgePorts) it.next();
        EdgeLayoutDescriptor elDesc = defaultElDesc.createCopy();
        // First and last segment length must not be larger than current source and target offset distance...
        double minFLength = Math.min(defaultElDesc.getMinimalFirstSegmentLength(),
                                     portInfo.getSourceOffset());
        elDesc.setMinimalFirstSegmentLength(minFLength);
        double minLLength = Math.min(defaultElDesc.getMinimalLastSegmentLength(),
                                     portInfo.getTargetOffset());
        elDesc.setMinimalLastSegmentLength(minLLength);

        elDesc.setMonotonicPathRestriction(context.getSphereOfAction());
        elDescriptors.set(portInfo.getEdge(), elDesc);
      }
      // A positive minimal distance becomes a grid origin at (0, 0) with that spacing; zero or
      // negative disables the grid.
      if (context.getMinimalDistance() > 0) {
        router.setGrid(new Grid(0, 0, context.getMinimalDistance()));
      } else {
        router.setGrid(null);
      }

      router.doLayout(graph);

      // Removing the temporary descriptor map restores the key's previous state whether or not one
      // existed.
      graph.disposeEdgeMap(elDescriptors);
      if (oldDP != null) {
        graph.addDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", oldDP);
      } else {
        graph.removeDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
      }
    }

    public Layouter getLayouter() {
      return router;
    }
  }

  /**
   * Nested class that delegates routing of edges to an instance of
   * {@link StraightLineEdgeRouter}.
   */
  static class StraightLineRouting implements PartialLayoutHost {
    /**
     * Routes only the edges flagged under the given key, since the sphere of action is restricted
     * to selected edges.
     */
    private final StraightLineEdgeRouter router;

    StraightLineRouting(Object edgesKey) {
      router = new StraightLineEdgeRouter();
      router.setSphereOfAction(StraightLineEdgeRouter.ROUTE_SELECTED_EDGES);
      router.setSelectedEdgesDpKey(edgesKey);
    }

    /**
     * Needs no context-based configuration.
     */
    public void layout(PartialEdgeSettings context) {
      //do nothing
    }

    /**
     * The selected-edges argument is not read; the router finds the edges through the key passed
     * at construction.
     */
    public void layout(PartialEdgeSettings context,
                       DataProvider selectedEdges) {
      router.doLayout(context.getGraph());
    }

    public Layouter getLayouter() {
      return router;
    }
  }
}
