/*
 * Decides, before an existing layout is routed again, which edges or single segments of edges need
 * new routes. selectEdges splits every edge path into RouteSegment objects and adds items for
 * nodes (grown by their halos and the node-to-edge distance), node labels and edge labels. It then
 * runs one IntersectionAlgorithm sweep over all of them, and IntersectionCollector marks segments
 * that cross obstacles or run too close to other segments. Later passes widen that selection for
 * crossings, local routing ranges, port groups, buses and fixed-style edges. The per-run state
 * lives in fields from selectEdges until cleanUp. Subclasses supply init, the distances, bus
 * handling and the creation of each AutoScopeInfo.
 */
package y.layout.router;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import graph.algo.GraphConnectivity;
import y.base.DataAcceptor;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;
import y.geom.Geom;
import y.geom.IntersectionAlgorithm;
import y.geom.LineSegment;
import y.geom.OrientedRectangle;
import y.geom.PlaneObject;
import y.geom.YDimension;
import y.geom.YLineSegmentCursor;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.geom.YVector;
import y.layout.Direction;
import y.layout.EdgeLabelLayout;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.NodeHalo;
import y.layout.NodeLabelLayout;
import y.layout.NodeLayout;
import y.layout.PortConstraintKeys;
import y.layout.grouping.GroupingKeys;
import y.util.DataProviderAdapter;
import y.util.Maps;
import y.util.Tuple;

public abstract class AutoScopeSupport {
  /**
   * Tolerance used for alignment checks and for shrinking label boxes.
   */
  protected static final double AUTO_SCOPE_EPS = 0.51d;

  /**
   * Angle tolerance in radians for the parallel test in isParallelTooClose and for the turn test
   * in isOrthogonalRoute. isOrthogonalRoute also uses it as a coordinate tolerance for segment
   * deltas.
   */
  private static final double angleEps = 0.01d;
  /**
   * Key of an optional data provider. If the registered provider is also a DataAcceptor, each edge
   * can receive an Object[2] state array (see getEdgeState).
   */
  private static final Object autoScopeInfoKey;
  /**
   * An aligned neighbor segment added to a local routing range must be longer than this before its
   * direction is recorded as fixed.
   */
  private static final int minLengthForLabel = 30;

  /** Constant that defines the routing style standard. */
  static final int ROUTING_STYLE_STANDARD = 0;
  /**
   * Bus-style edges get their end segments corrected, and isOrthogonalRoute forces routing of
   * segments that are not orthogonal or 45-degree.
   */
  static final int ROUTING_STYLE_BUS = 1;
  /**
   * Fixed-style edges are routed as a whole once any part is selected, and they may touch the halo
   * border of their own end nodes.
   */
  static final int ROUTING_STYLE_FIXED = 2;

  /**
   * Determines whether edges may overlap node labels. If not, node labels are treated as obstacles.
   */
  protected boolean nodeLabelOverlapsAllowed;

  /**
   * Determines whether edges may overlap edge labels. If not, edge labels are treated as obstacles.
   */
  protected boolean edgeLabelOverlapsAllowed;

  /** Determines whether non-aligned end segments are corrected before edges are selected. */
  protected boolean applySimpleRouteCorrection;

  /**
   * Determines whether edge labels that are in the way of kept segments are marked for placement
   * instead of selecting the blocking segments.
   */
  protected boolean integratedEdgeLabelingEnabled;

  /** The epsilon used for coordinate checks. */
  protected double routerEps = 1.0E-6d;

  /**
   * Determines whether routes may deviate from the routing style of their edge.
   * If so, the routes are not checked against the routing style.
   */
  protected boolean routingStyleDeviationAllowed;

  /** The origin of the grid used in the original scope. */
  protected YPoint gridOrigin;

  /** The spacing of the grid cells used in the original scope. */
  protected double gridSpacing;

  /**
   * Determines whether during the last call to {@link #selectEdges(LayoutGraph, Layouter, DataProvider)}
   * any edge labels have been selected that need to be repositioned.
   */
  protected boolean hasLabelsToPlace;

  /**
   * Indexed by edge index; each entry is the edge's current path split into segments in path
   * order. createSegments rebuilds an entry whenever a route is changed during selection.
   */
  private RouteSegment[][] edgeSegments;
  /**
   * Holds one AutoScopeInfo per edge; it is created in selectEdges and disposed in cleanUp.
   */
  private EdgeMap autoScopeInfoMap;

  /** Decides whether end segments or whole routes can be corrected. */
  private RouteDecider routeDecider;
  /**
   * Set only when the provider registered under autoScopeInfoKey also accepts data. Slot 0 of an
   * edge's state array gets TRUE when its path was changed here, and slot 1 gets the range of
   * untouched segments.
   */
  private DataAcceptor edgeStateAcceptor;
  /**
   * The same object as edgeStateAcceptor, used for reading; getEdgeState relies on it returning
   * what the acceptor stored.
   */
  private DataProvider edgeStateProvider;
  /**
   * The four group providers are read once per selectEdges call and are consulted by sharesGroup
   * during the sweep and the label pass.
   */
  private DataProvider sourceGroupIdProvider;
  private DataProvider targetGroupIdProvider;
  private DataProvider sourcePortGroupProvider;
  private DataProvider targetPortGroupProvider;

  /**
   * These angles are in radians and are compared with results of YVector.angle.
   */
  private static final double THREE_QUARTER_PI = 2.356194490192345;
  private static final double HALF_PI = 1.5707963267948966;
  private static final double PI = 3.141592653589793;
  private static final double TWO_PI = 6.283185307179586;

  static {
    autoScopeInfoKey = "AUTO_SCOPE_INFO_DPKEY";
  }

  /**
   * Returns null outside a selectEdges/cleanUp cycle, because the map exists only between those
   * calls.
   */
  protected AutoScopeInfo getAutoScopeInfo(Edge edge) {
    return autoScopeInfoMap != null ? (AutoScopeInfo) autoScopeInfoMap.get(edge) : null;
  }

  /**
   * Subclasses may return the bus or fixed style per edge. The result steers applyRoutingStyle,
   * updateWholeEdgeSelection and the halo test in crossesGroupNode.
   */
  protected int getRoutingStyle(Edge edge) {
    return ROUTING_STYLE_STANDARD;
  }

  /**
   * Determines which edges or segments need new routes and returns the selected edges
   * that have to be routed.
   */
  public DataProvider selectEdges(LayoutGraph graph, Layouter hintsLayouter, DataProvider selectedEdges) {
    // When init declines, the caller gets null instead of an edge map.
    if (!init(graph, hintsLayouter, selectedEdges)) {
      return null;
    }
    // The array is sized by edgeCount so that edge.index() can address it directly; this relies on
    // edge indices running from 0 to edgeCount-1.
    edgeSegments = new RouteSegment[graph.edgeCount()][];
    // The decider keeps a reference to this object and is used to straighten or adjust end
    // segments and to correct whole routes.
    routeDecider = new RouteDecider(graph, this);
    autoScopeInfoMap = graph.createEdgeMap();
    // If the provider only reads data, no state arrays are written and storeSegmentRanges and
    // markEdgeRouted do nothing.
    final DataProvider stateDp = graph.getDataProvider(autoScopeInfoKey);
    if (stateDp instanceof DataAcceptor) {
      // the registered provider receives the routing state of each edge
      edgeStateProvider = stateDp;
      edgeStateAcceptor = (DataAcceptor) stateDp;
    }
    // Collects every PlaneObject for the single sweep: kept segments, node items, node label items
    // and edge label items.
    YList items = new YList();
    // The sweep runs only when at least one edge keeps segments, because nothing else could be
    // protected from an obstacle.
    boolean keptSegments = false;
    boolean gotItems = false;
    // One checker is shared by the routing style and grid passes and by the final checkCrossings
    // call.
    final CrossingChecker checker = new CrossingChecker(graph);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      final int index = e.index();
      if (getAutoScopeInfo(e) == null) {
        // The info comes from the subclass and is built from the caller's selection provider.
        autoScopeInfoMap.set(e, createAutoScopeInfo(selectedEdges, e));
      }
      final AutoScopeInfo ai = getAutoScopeInfo(e);
      // Segments must exist before labels look up their closest segment and before the routing
      // style is checked.
      createSegments(graph, e);
      // store edge labels
      if (!edgeLabelOverlapsAllowed) {
        final EdgeLabelLayout[] edgeLabelLayouts = graph.getEdgeLabelLayout(e);
        if (edgeLabelLayouts.length > 0) {
          EdgeLayout el = graph.getEdgeLayout(e);
          NodeLayout sl = graph.getNodeLayout(e.source());
          NodeLayout tl = graph.getNodeLayout(e.target());
          ArrayList labels = new ArrayList(edgeLabelLayouts.length);
          for (int i = 0; i < edgeLabelLayouts.length; ++i) {
            final EdgeLabelLayout edgeLabelLayout = edgeLabelLayouts[i];
            // The label box is recomputed from the label model with the current edge and node
            // layouts, so it reflects the model position of the label.
            YDimension size = edgeLabelLayout.getOrientedBox().getSize();
            OrientedRectangle box = edgeLabelLayout.getLabelModel().getLabelPlacement(
                    size, el, sl, tl, edgeLabelLayout.getModelParameter());
            // The bounding box serves the sweep and the oriented box serves the exact tests; index
            // i links the item back to the label array of the edge.
            final LabelItem labelItem = new LabelItem(e, edgeLabelLayout, box.getBoundingBox(), box, i);
            items.add(labelItem);
            labels.add(labelItem);
          }
          ai.setLabels(labels);
          gotItems = true;

          // Recording the closest segment lets a label follow that segment: if the segment is
          // later selected, updateLabelSegments marks the label for placement.
          for (int i = 0; i < labels.size(); ++i) {
            final LabelItem labelItem = (LabelItem) labels.get(i);
            ai.setLabelSegmentIndex(i, findClosestSegment(labelItem.getOrientedRectangle(), edgeSegments[index]));
          }
        }
      }
      // Only edges affected in the original scope have their style and grid position enforced;
      // other edges just act as obstacles.
      if (ai.isAffectedInOriginalScope()) {
        applyRoutingStyle(graph, e, checker);
        adjustEdgeSegments(e, graph, checker);
      }
      // This check runs after applyRoutingStyle, so an edge that became wholly selected there adds
      // no segments; its route is replaced anyway.
      if (!ai.isWholeEdgeSelectedForRouting()) {
        for (int i = 0; i < edgeSegments[index].length; ++i) {
          items.add(edgeSegments[index][i]);
        }
        keptSegments = true;
      }
    }
    sourceGroupIdProvider = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY);
    targetGroupIdProvider = graph.getDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY);
    sourcePortGroupProvider = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY);
    targetPortGroupProvider = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY);
    DataProvider groupDp = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    DataProvider nodeHaloDp = graph.getDataProvider(NodeHalo.NODE_HALO_DPKEY);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      final Node n = nc.node();
      boolean isGroupNode = groupDp != null && groupDp.getBool(n);
      double normalExpansion = 0.0d;

      // Node boxes are grown by the minimum node-to-edge distance minus the tolerance. For
      // example, a distance of 10 grows each side by 9.49, so an edge lying exactly at the
      // distance is not reported.
      if (getMinimumNodeToEdgeDistance() > AUTO_SCOPE_EPS) {
        normalExpansion = getMinimumNodeToEdgeDistance() - AUTO_SCOPE_EPS;
      }

      // The expanded halo serves as the sweep box and for distance tests; the unexpanded halo box
      // is used for crossing tests.
      YRectangle halo = getNodeHaloRectangle(graph, n, nodeHaloDp, normalExpansion);
      YRectangle innerBox = getNodeHaloRectangle(graph, n, nodeHaloDp, 0.0);
      items.add(new NodeItem(n, halo, innerBox, isGroupNode));
      gotItems = true;
      // store node labels
      if (!nodeLabelOverlapsAllowed) {
        final NodeLayout nodeLayout = graph.getNodeLayout(n);
        final NodeLabelLayout[] nodeLabelLayouts = graph.getNodeLabelLayout(n);
        for (int i = 0; i < nodeLabelLayouts.length; ++i) {
          final NodeLabelLayout nodeLabelLayout = nodeLabelLayouts[i];
          YDimension size = nodeLabelLayout.getOrientedBox().getSize();
          // The node label position is computed from its model, in the same way as edge labels
          // above.
          OrientedRectangle rect = nodeLabelLayout.getLabelModel().getLabelPlacement(
                  size, nodeLayout, nodeLabelLayout.getModelParameter());
          items.add(new NodeLabelItem(rect));
          gotItems = true;
        }
      }
    }
    IntersectionCollector c = new IntersectionCollector();
    // Without obstacles or kept segments the collector stays empty and the label pass below is
    // skipped.
    if (gotItems && keptSegments) {
      IntersectionAlgorithm.intersect(items, c);
    }
    // The list holds only LabelItems, one entry per reported pair, so the same label can appear
    // several times.
    if (!c.getIntersections().isEmpty()) {
      for (Iterator labelItems = c.getIntersections().iterator(); labelItems.hasNext(); ) {
        LabelItem labelItem = (LabelItem) labelItems.next();
        ArrayList blockers = labelItem.getBlockers();
        // Blockers are cleared after the first visit, so later duplicate entries of the same label
        // have null here and are skipped.
        if (blockers != null) {
          final Edge edge = labelItem.getEdge();
          final AutoScopeInfo ai = getAutoScopeInfo(edge);
          int segmentIndex = ai.getLabelSegmentIndex(labelItem.getLabelIndex());
          // A label whose segment is already being rerouted is re-placed later, so its conflicts
          // need no handling.
          if (isSegmentSelected(edgeSegments[edge.index()][segmentIndex])) {
            continue;
          }
          for (Iterator pit = blockers.iterator(); pit.hasNext(); ) {
            final PlaneObject element = (PlaneObject) pit.next();
            // The sweep pairs objects only by bounding boxes; conflictsWith decides whether they
            // really overlap.
            if (!conflictsWith(labelItem, element)) {
              continue;
            }
            // With integrated labeling, the label is moved instead of its blocker being rerouted;
            // the first real conflict is enough.
            if (integratedEdgeLabelingEnabled) {
              ai.setLabelShouldBePlaced(labelItem.getLabelIndex(), true);
              hasLabelsToPlace = true;
              break;
            }
            // Otherwise a kept segment that blocks the label is rerouted. For a node, node label
            // or other label blocker the loop just stops, and the label keeps its position.
            if (element instanceof RouteSegment) {
              forceSegmentRouting((RouteSegment) element);
            }
            break;
          }
          labelItem.clearBlockers();
        }
      }
    }
    // Order matters: local routing ranges are filled after crossings are marked, groups and buses
    // then widen the selection, and fixed-style edges are made whole only after every other pass.
    checker.checkCrossings(graph, this);
    assignLocalRouting(graph);
    handleEdgeGroups(graph);
    handleBuses(graph);
    updateWholeEdgeSelection(graph);
    // Label flags are computed after all selection passes so that they reflect the final segment
    // state.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      updateLabelSegments(ec.edge());
    }
    EdgeMap result = Maps.createHashedEdgeMap();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      // Only edges the caller selected can appear in the result, even if the info of another edge
      // says it is routed.
      if (selectedEdges.getBool(edge)) {
        final AutoScopeInfo autoScopeInfo = getAutoScopeInfo(edge);
        if (autoScopeInfo.isWholeEdgeSelectedForRouting() || autoScopeInfo.getSegmentsToRoute() != null) {
          result.setBool(edge, true);
        }
      }
    }
    // Segment ranges are stored last, once segmentsToRoute is final.
    storeSegmentRanges(graph);
    return result;
  }

  /**
   * Edge labels are tracked when they act as obstacles or when integrated labeling may re-place
   * them.
   */
  private boolean isEdgeLabelingActive() {
    return integratedEdgeLabelingEnabled || !edgeLabelOverlapsAllowed;
  }

  /**
   * Prepares the auto scoping.
   * @return whether edges should be selected at all.
   */
  protected abstract boolean init(LayoutGraph graph, Layouter hintsLayouter, DataProvider selectedEdges);

  /**
   * Returns the distance to keep between unrelated edges and nodes.
   */
  protected abstract double getMinimumNodeToEdgeDistance();

  /**
   * Handles the bus edges of the specified graph.
   */
  protected abstract void handleBuses(LayoutGraph graph);

  /**
   * Returns whether the specified edges belong to the same bus.
   * @param busEdge1 one related bus edge
   * @param busEdge2 another related bus edge
   * @return <code>true</code> if the specified edges belong to the same bus; otherwise, <code>false</code>
   */
  protected abstract boolean onSameBus(Edge busEdge1, Edge busEdge2);

  /**
   * Creates the data structure that is used internally for storing all the relevant meta information of an edge.
   */
  protected abstract AutoScopeInfo createAutoScopeInfo(DataProvider selectedEdges, Edge edge);

  /**
   * Releases the per-run state; after this call getAutoScopeInfo returns null and hasLabelsToPlace
   * is reset.
   */
  public void cleanUp(LayoutGraph graph) {
    if (autoScopeInfoMap != null) {
      graph.disposeEdgeMap(autoScopeInfoMap);
      autoScopeInfoMap = null;
    }
    edgeSegments = null;
    routeDecider = null;
    hasLabelsToPlace = false;
  }

  /**
   * Runs last in selectEdges, so edges marked by crossings, local ranges, groups or buses are all
   * covered.
   */
  private void updateWholeEdgeSelection(LayoutGraph graph) {
    // edges with fixed routing style are routed as a whole as soon as any part of them is selected
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      if (getRoutingStyle(e) == ROUTING_STYLE_FIXED) {
        final AutoScopeInfo autoScopeInfo = getAutoScopeInfo(e);
        if (autoScopeInfo.isWholeEdgeSelectedForRouting() || autoScopeInfo.getSegmentsToRoute() != null) {
          autoScopeInfo.setWholeEdgeSelectedForRouting(true);
        }
      }
    }
  }

  /**
   * Checks the connectivity of the explicitly grouped edges at the common source and target ports.
   */
  protected void handleEdgeGroups(LayoutGraph graph) {
    DataProvider sourceGroups = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY);
    DataProvider targetGroups = graph.getDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY);
    // Each edge's group is taken from the group id provider first, with the port group provider as
    // fallback.
    DataProvider spgTiDp = combineProviders(sourceGroups, graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY));
    DataProvider tpgTiDp = combineProviders(targetGroups, graph.getDataProvider(PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY));
    // Without any grouping information there is nothing to check.
    if (spgTiDp == null && tpgTiDp == null) {
      return;
    }
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      // Only groups of two or more edges at this node with the same id are returned.
      List[] groups = collectEdgeGroups(nc.node(), spgTiDp, tpgTiDp);
      for (int i = 0; i < groups.length; ++i) {
        List regularEdgeGroup = new ArrayList();
        for (Iterator git = groups[i].iterator(); git.hasNext(); ) {
          final EdgeRef edgeRef = (EdgeRef) git.next();
          final AutoScopeInfo autoScopeInfo = getAutoScopeInfo(edgeRef.edge);
          // A member that is already selected, in whole or in part, is routed whole so that it can
          // rejoin the group; the remaining members form the kept group.
          if (autoScopeInfo.isWholeEdgeSelectedForRouting() || autoScopeInfo.getSegmentsToRoute() != null) {
            autoScopeInfo.setWholeEdgeSelectedForRouting(true);
          } else {
            regularEdgeGroup.add(edgeRef);
          }
        }
        // Conflicts between kept members need at least two of them.
        if (regularEdgeGroup.size() > 1) {
          resolveGroupConflicts(graph, regularEdgeGroup);
        }
      }
    }
  }

  /**
   * Builds a dependency graph with one node per kept end segment at the shared port. Two nodes are
   * linked when the sweep pairs their segments and both are horizontal or both vertical. Only the
   * largest component stays; affected edges in the other components are routed whole.
   */
  private void resolveGroupConflicts(LayoutGraph graph, List regularEdgeGroup) {
    YList segments = new YList();
    final Graph dependencyGraph = new Graph();
    final NodeMap map = dependencyGraph.createNodeMap();
    for (Iterator it = regularEdgeGroup.iterator(); it.hasNext(); ) {
      final EdgeRef edgeRef = (EdgeRef) it.next();
      YPointPath path = graph.getPath(edgeRef.edge);
      // An outgoing edge is grouped at its source, so its first segment counts; an incoming edge
      // is grouped at its target, so its last segment counts.
      LineSegment segment = edgeRef.outgoing ?
              path.getLineSegment(0) :
              path.getLineSegment(path.lineSegmentCount() - 1);
      AutoScopeInfo autoScopeInfo = getAutoScopeInfo(edgeRef.edge);
      // A non-orthogonal end segment of an affected edge cannot share the port route, so that edge
      // is routed whole and left out of the graph.
      if (autoScopeInfo.isAffectedInOriginalScope() && !isHorizontalSegment(segment) && !isVerticalSegment(segment)) {
        autoScopeInfo.setWholeEdgeSelectedForRouting(true);
        continue;
      }
      Node node = dependencyGraph.createNode();
      map.set(node, edgeRef);
      segments.add(new RouteSegment(edgeRef.edge, segment, node));
    }
    // segments contains all relevant edge segments now
    class SegmentFinder implements IntersectionAlgorithm.IntersectionHandler {
      public void checkIntersection(Object o1, Object o2) {
        final RouteSegment segment1 = (RouteSegment) o1;
        final RouteSegment segment2 = (RouteSegment) o2;
        if (segment1.overlapsWith(segment2)) {
          dependencyGraph.createEdge((Node) segment1.node, (Node) segment2.node);
        }
      }
    }
    IntersectionAlgorithm.intersect(segments, new SegmentFinder());
    final NodeList[] connectedComponents = GraphConnectivity.connectedComponents(dependencyGraph);
    // One component, or none, means all kept end segments already run together.
    if (connectedComponents.length <= 1) {
      return;
    }
    // On equal sizes the component with the lower index is kept.
    int largestIndex = 0;
    for (int i = 1; i < connectedComponents.length; ++i) {
      if (connectedComponents[i].size() > connectedComponents[largestIndex].size()) {
        largestIndex = i;
      }
    }
    for (int i = 0; i < connectedComponents.length; ++i) {
      if (i != largestIndex) {
        for (NodeCursor nc = connectedComponents[i].nodes(); nc.ok(); nc.next()) {
          AutoScopeInfo autoScopeInfo = getAutoScopeInfo(((EdgeRef) map.get(nc.node())).edge);
          // Edges outside the original scope are left as they are even when they are in a small
          // component.
          if (autoScopeInfo.isAffectedInOriginalScope()) {
            autoScopeInfo.setWholeEdgeSelectedForRouting(true);
          }
        }
      }
    }
  }

  /**
   * Collects the groups of at least two edges at the given node that share a group id.
   */
  private static List[] collectEdgeGroups(final Node n, final DataProvider sourceGroups, final DataProvider targetGroups) {
    // Out-edges and in-edges share one map, so an in-edge and an out-edge with the same id join
    // one group.
    List groupList = new ArrayList();
    HashMap sameGroupStub = new HashMap();
    for (EdgeCursor edges = n.outEdges(); edges.ok(); edges.next()) {
      final Edge edge = edges.edge();
      final Object groupID = sourceGroups != null ? sourceGroups.get(edge) : null;
      if (groupID != null) {
        if (!sameGroupStub.containsKey(groupID)) {
          sameGroupStub.put(groupID, new ArrayList());
        }
        List sameGroup = (List) sameGroupStub.get(groupID);
        sameGroup.add(new EdgeRef(edge, true));
        // A list is added when it reaches two entries; later members still show up because the
        // same list object is stored. For example, three out-edges with id A give one group of
        // three.
        if (sameGroup.size() == 2) {
          groupList.add(sameGroup);
        }
      }
    }
    for (EdgeCursor edges = n.inEdges(); edges.ok(); edges.next()) {
      final Edge edge = edges.edge();
      final Object groupID = targetGroups != null ? targetGroups.get(edge) : null;
      if (groupID != null) {
        if (!sameGroupStub.containsKey(groupID)) {
          sameGroupStub.put(groupID, new ArrayList());
        }
        List sameGroup = (List) sameGroupStub.get(groupID);
        sameGroup.add(new EdgeRef(edge, false));
        if (sameGroup.size() == 2) {
          groupList.add(sameGroup);
        }
      }
    }
    return (List[]) groupList.toArray(new List[groupList.size()]);
  }

  /**
   * If only one provider exists it is returned as is, and if both are missing the result is null.
   * With both, the first non-null value wins.
   */
  private static DataProvider combineProviders(final DataProvider firstDP, final DataProvider secondDP) {
    if (firstDP == null) {
      return secondDP;
    } else if (secondDP == null) {
      return firstDP;
    } else {
      return new DataProviderAdapter() {
        public Object get(Object dataHolder) {
          final Object firstValue = firstDP.get(dataHolder);
          if (firstValue == null) {
            return secondDP.get(dataHolder);
          } else {
            return firstValue;
          }
        }
      };
    }
  }

  /**
   * Example: a node at (0,0) with size 30x20, halo left 5, right 5, top 0, bottom 0 and expansion
   * 2 gives the rectangle (-7,-2) with size 44x24.
   */
  private static YRectangle getNodeHaloRectangle(LayoutGraph graph, Node n, DataProvider ndp, double normalExpansion) {
    final NodeLayout nodeLayout = graph.getNodeLayout(n);
    NodeHalo halo = ndp != null && ndp.get(n) != null ? (NodeHalo) ndp.get(n) : NodeHalo.ZERO_HALO;
    return new YRectangle(nodeLayout.getX() - halo.left - normalExpansion, nodeLayout.getY() - halo.top - normalExpansion,
            nodeLayout.getWidth() + halo.left + halo.right + 2 * normalExpansion,
            nodeLayout.getHeight() + halo.top + halo.bottom + 2 * normalExpansion);
  }

  private void adjustEdgeSegments(Edge e, LayoutGraph graph, CrossingChecker c) {
    // A spacing of zero or less means there is no grid to check against.
    if (gridSpacing <= 0) {
      return;
    }

    final boolean localRouting = getAutoScopeInfo(e).localRouting();

    final YPointPath path = graph.getPath(e);
    final RouteSegment[] segments = getSegments(e);
    for (int i = 0; i < segments.length; ++i) {
      final RouteSegment routeSegment = segments[i];
      final LineSegment segment = routeSegment.segment;
      // segments off the grid are rerouted unless they are fixed end segments
      if ((i != 0 || !c.isEndSegmentFixed(e, graph, path, true))
              && (i != segments.length - 1 || !c.isEndSegmentFixed(e, graph, path, false))
              && (segment.isHorizontal() && !isOnGridRow(segment.getFirstEndPoint())
              || segment.isVertical() && !isOnGridColumn(segment.getFirstEndPoint()))) {
        forceSegmentRouting(routeSegment);
        // Without local routing the whole edge is already selected, so further checks would change
        // nothing.
        if (!localRouting) {
          return;
        }
      }
    }
  }

  /**
   * Example: with origin x 10 and spacing 20, x 50 gives column 2.0 and lies on the grid, while x
   * 55 gives 2.25 and does not.
   */
  private boolean isOnGridColumn(YPoint p) {
    double column = Math.abs(p.getX() - gridOrigin.getX()) / gridSpacing;
    return Math.abs(column - Math.round(column)) < routerEps;
  }

  private boolean isOnGridRow(YPoint p) {
    double row = Math.abs(p.getY() - gridOrigin.getY()) / gridSpacing;
    return Math.abs(row - Math.round(row)) < routerEps;
  }

  /**
   * Each label is flagged according to whether its closest segment ended up selected, and such
   * labels are marked for placement. The label list is then dropped, so placeLabels finds no
   * labels for this edge afterwards.
   */
  private void updateLabelSegments(Edge e) {
    final AutoScopeInfo autoScopeInfo = getAutoScopeInfo(e);
    final RouteSegment[] segments = getSegments(e);
    final ArrayList labels = autoScopeInfo.getLabels();
    if (labels != null && !labels.isEmpty()) {
      for (int i = 0; i < labels.size(); ++i) {
        final RouteSegment routeSegment = segments[autoScopeInfo.getLabelSegmentIndex(i)];
        final boolean whole = isSegmentSelected(routeSegment);
        autoScopeInfo.setLabelAtSelectedSegment(i, whole);
        if (whole) {
          autoScopeInfo.setLabelShouldBePlaced(i, true);
        }
      }
    }
    autoScopeInfo.setLabels(null);
  }

  /**
   * Replaces the edge's segments with fresh ones built from its current path, so earlier routed
   * marks are lost. Each bounding box is grown by the edge's minimum edge-to-edge distance, so the
   * sweep also reports segments that are closer than that distance.
   */
  private void createSegments(LayoutGraph graph, Edge e) {
    final int index = e.index();
    final YPointPath path = graph.getPath(e);

    final AutoScopeInfo autoScopeInfo = getAutoScopeInfo(e);
    final boolean originalScope = autoScopeInfo.isAffectedInOriginalScope();

    edgeSegments[index] = new RouteSegment[path.lineSegmentCount()];
    int cnt = 0;
    final double expansion = autoScopeInfo.getMinimumEdgeToEdgeDistance();
    for (YLineSegmentCursor slc = path.lineSegments(); slc.ok(); slc.next()) {
      edgeSegments[index][cnt] = new RouteSegment(e, slc.lineSegment(), originalScope, cnt, expansion);
      cnt++;
    }
  }

  /**
   * For each routed edge with a state array, slot 1 receives the index of the first routed segment
   * and the number of segments after the last routed one.
   */
  private void storeSegmentRanges(LayoutGraph graph) {
    if (edgeStateAcceptor == null) {
      return;
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      final AutoScopeInfo autoScopeInfo = getAutoScopeInfo(e);
      if (autoScopeInfo.isWholeEdgeSelectedForRouting() || autoScopeInfo.getSegmentsToRoute() != null) {
        Object[] edgeState = getEdgeState(e);
        if (edgeState != null) {
          final ArrayList keptIndices = autoScopeInfo.getSegmentsToRoute();
          if (keptIndices != null && !keptIndices.isEmpty()) {
            // A path of n points has n-1 segments, so the last index is n-2. Example: 6 points
            // with routed indices {1,2,3} give lastSegment 4 and the tuple (1,1).
            final int lastSegment = graph.getPath(e).length() - 2;
            Integer firstIndex = null;
            Integer lastIndex = null;
            for (Iterator it = keptIndices.iterator(); it.hasNext(); ) {
              final Integer segmentIndex = (Integer) it.next();
              if (firstIndex == null || segmentIndex.intValue() < firstIndex.intValue()) {
                firstIndex = segmentIndex;
              }
              if (lastIndex == null || segmentIndex.intValue() > lastIndex.intValue()) {
                lastIndex = segmentIndex;
              }
            }
            // number of untouched segments before and after the routed range
            edgeState[1] = Tuple.create(firstIndex, new Integer(lastSegment - lastIndex.intValue()));
          } else {
            // An edge routed whole without an index list keeps no untouched segments at either
            // end.
            edgeState[1] = Tuple.create(new Integer(0), new Integer(0));
          }
        }
      }
    }
  }

  /**
   * Creates the state array on first use and stores it through the acceptor; later calls read the
   * same array back through the provider.
   */
  private Object[] getEdgeState(Edge e) {
    if (edgeStateAcceptor == null) {
      return null;
    }
    if (edgeStateProvider.get(e) != null) {
      return (Object[]) edgeStateProvider.get(e);
    }
    final Object[] edgeState = new Object[2];
    edgeStateAcceptor.set(e, edgeState);
    return edgeState;
  }

  /**
   * Decides whether a label really conflicts with an object the sweep paired with it.
   */
  private boolean conflictsWith(LabelItem labelItem, PlaneObject o) {
    if (o instanceof LabelItem) {
      final LabelItem labelItem2 = (LabelItem) o;
      final Edge otherEdge = labelItem2.getEdge();
      if (otherEdge != labelItem.getEdge()) {
        final AutoScopeInfo ai = getAutoScopeInfo(otherEdge);
        int segmentIndex = ai.getLabelSegmentIndex(labelItem2.getLabelIndex());
        // A label placed on a segment that is being rerouted will move, so it cannot block this
        // label.
        if (isSegmentSelected(getSegments(otherEdge)[segmentIndex])) {
          return false;// current label doesn't really interfere with selected edge
        }
      }
      // Labels of the same edge, or of an edge whose segment is kept, conflict when their oriented
      // boxes overlap.
      return rectanglesOverlap(shrinkLabelBox(labelItem), labelItem2.getOrientedRectangle());

    } else if (o instanceof RouteSegment) {
      final RouteSegment segment = (RouteSegment) o;
      // A label never conflicts with its own edge.
      if (segment.getEdge() == labelItem.getEdge()) {
        return false;
      }
      // A kept segment conflicts unless the two edges share a port group or a bus. A segment that
      // is already selected falls through to the bounding box test at the end.
      if (!isSegmentSelected(segment)) {
        return (!sharesGroup(segment.getEdge(), labelItem.getEdge()) &&
                OrientedRectangle.intersects(labelItem.getOrientedRectangle(), segment.getSegment(), -AUTO_SCOPE_EPS));
      }
    } else if (o instanceof NodeItem) {
      final NodeItem ni = (NodeItem) o;
      // Overlaps with group nodes that isGroupNodeCrossing allows are ignored; all other cases use
      // the shrunken label box against the object's bounding box.
      if (ni.groupNode && isGroupNodeCrossing(labelItem, ni)) {
        return false;
      }
    }
    return OrientedRectangle.intersects(shrinkLabelBox(labelItem), o.getBoundingBox(), 0);
  }

  /**
   * Shrinking r1 by routerEps on each side keeps boxes that only touch from counting. They overlap
   * when one contains all corners of the other or when any side of r2 crosses the shrunken r1;
   * equal boxes count as overlapping at once.
   */
  private boolean rectanglesOverlap(OrientedRectangle r1, OrientedRectangle r2) {
    if (r1.equals(r2)) {
      return true;
    }
    OrientedRectangle shrink = new OrientedRectangle(0, 0, r1.getWidth() - 2 * routerEps, r1.getHeight() - 2 * routerEps, r1.getUpX(), r1.getUpY());
    shrink.setCenter(r1.getCenter());
    YPoint[] points1 = OrientedRectangle.calcPoints(shrink);
    YPoint[] points2 = OrientedRectangle.calcPoints(r2);
    boolean containsAll = containsAllPoints(shrink, points2);
    if (containsAll || containsAllPoints(r2, points1)) {
      return true;
    }
    if (OrientedRectangle.intersects(shrink, new LineSegment(points2[0], points2[1]), 0)) {
      return true;
    }
    if (OrientedRectangle.intersects(shrink, new LineSegment(points2[1], points2[2]), 0)) {
      return true;
    }
    if (OrientedRectangle.intersects(shrink, new LineSegment(points2[2], points2[3]), 0)) {
      return true;
    }
    if (OrientedRectangle.intersects(shrink, new LineSegment(points2[3], points2[0]), 0)) {
      return true;
    }
    return false;
  }

  /**
   * The four points are the corners returned by calcPoints.
   */
  private static boolean containsAllPoints(OrientedRectangle r1, YPoint[] points2) {
    return OrientedRectangle.contains(r1, points2[0], 0)
            && OrientedRectangle.contains(r1, points2[1], 0)
            && OrientedRectangle.contains(r1, points2[2], 0)
            && OrientedRectangle.contains(r1, points2[3], 0);
  }

  /**
   * Returns whether an overlap between the label and the group node can be ignored.
   */
  private boolean isGroupNodeCrossing(LabelItem li, final NodeItem ni) {
    // A true result means the overlap may be ignored.
    final Edge e = li.getEdge();

    // Without a group node crossing penalty every overlap with a group node is allowed.
    if (!(getAutoScopeInfo(e).getGroupNodeCrossingPenalty() > 0)) {
      return true;
    }

    YRectangle inner = ni.getInnerBox();

    boolean src = e.source() == ni.node;
    boolean tgt = e.target() == ni.node;

    // A loop at the group node must not overlap it.
    if (src && tgt) {// loop
      return false;
    }
    if (!src && !tgt) {
      // For an edge that is not attached, the overlap is allowed unless both end nodes lie outside
      // the inner box, that is unless the edge passes by the group.
      return countEndpointsOutside(e, inner) != 2;
    }
    Node other = src ? e.target() : e.source();
    // For an edge attached once, the overlap is allowed only when the other end node lies inside
    // the group.
    return isNodeInside(other, inner);
  }

  /**
   * Edges count as grouped when they meet at a common node through the four pairings of source and
   * target and carry the same non-null group id or port group id there, or when the subclass puts
   * them on the same bus.
   */
  private boolean sharesGroup(Edge e1, Edge e2) {
    // find edges sharing a source group
    if (e1.source().equals(e2.source())
            && (sourceGroupIdProvider != null && sourceGroupIdProvider.get(e1) != null
            && sourceGroupIdProvider.get(e1).equals(sourceGroupIdProvider.get(e2))
            || sourcePortGroupProvider != null && sourcePortGroupProvider.get(e1) != null
            && sourcePortGroupProvider.get(e1).equals(sourcePortGroupProvider.get(e2)))) {
      return true;
    }
    // find edges sharing a target group
    if (e1.target().equals(e2.target())
            && (targetGroupIdProvider != null && targetGroupIdProvider.get(e1) != null
            && targetGroupIdProvider.get(e1).equals(targetGroupIdProvider.get(e2))
            || targetPortGroupProvider != null && targetPortGroupProvider.get(e1) != null
            && targetPortGroupProvider.get(e1).equals(targetPortGroupProvider.get(e2)))) {
      return true;
    }
    // find edges sharing a source and target group
    if (e1.source().equals(e2.target())
            && (sourceGroupIdProvider != null && targetGroupIdProvider != null && sourceGroupIdProvider.get(e1) != null
            && sourceGroupIdProvider.get(e1).equals(targetGroupIdProvider.get(e2))
            || sourcePortGroupProvider != null && targetPortGroupProvider != null && sourcePortGroupProvider.get(e1) != null
            && sourcePortGroupProvider.get(e1).equals(targetPortGroupProvider.get(e2)))) {
      return true;
    }
    // find edges sharing a target and source group
    if (e1.target().equals(e2.source())
            && (sourceGroupIdProvider != null && targetGroupIdProvider != null && targetGroupIdProvider.get(e1) != null
            && targetGroupIdProvider.get(e1).equals(sourceGroupIdProvider.get(e2))
            || sourcePortGroupProvider != null && targetPortGroupProvider != null && targetPortGroupProvider.get(e1) != null
            && targetPortGroupProvider.get(e1).equals(sourcePortGroupProvider.get(e2)))) {
      return true;
    }
    // find edges belonging together on a bus
    if (onSameBus(e1, e2)) {
      return true;
    }
    return false;
  }

  /**
   * Reports whether two segments of different edges run parallel closer than the required
   * distance, so that one of them must be rerouted.
   */
  private boolean needsSeparation(RouteSegment s1, RouteSegment s2) {
    AutoScopeInfo ai1 = getAutoScopeInfo(s1.getEdge());
    AutoScopeInfo ai2 = getAutoScopeInfo(s2.getEdge());
    // The check is needed only if at least one edge penalizes the distance.
    if (ai1.getMinimumEdgeToEdgeDistancePenalty() <= 0 && ai2.getMinimumEdgeToEdgeDistancePenalty() <= 0) {
      return false;
    }

    // Both segments must be axis-aligned with the same orientation and overlapping ranges.
    if (!(isAlignedSegment(s1) && isAlignedSegment(s2) && overlapsInRange(s1, s2))) {
      return false;
    }

    if (sharesGroup(s1.getEdge(), s2.getEdge())) {
      return false;
    }

    // Only edges with a positive penalty contribute their distance. Example: distance 5 with a
    // penalty and distance 10 without one gives 5.
    double minDist = Math.max(
            ai1.getMinimumEdgeToEdgeDistancePenalty() > 0 ? ai1.getMinimumEdgeToEdgeDistance() : 0,
            ai2.getMinimumEdgeToEdgeDistancePenalty() > 0 ? ai2.getMinimumEdgeToEdgeDistance() : 0);

    // End segments of two edges meeting at a common node only conflict when they lie on each
    // other, which a distance of 0 leaves as the only case.
    if (s1.getEdge() != s2.getEdge() && shareEndNode(s1, s2)) {
      minDist = 0;
    }

    return isParallelTooClose(s1.getSegment(), s2.getSegment(), minDist);
  }

  /**
   * Compares the projections on x for horizontal pairs and on y for vertical pairs; touching ends
   * count, so [0,10] and [10,20] overlap.
   */
  private boolean overlapsInRange(RouteSegment s1, RouteSegment s2) {
    LineSegment segment1 = s1.getSegment();
    LineSegment segment2 = s2.getSegment();
    if (isHorizontalSegment(segment1) && isHorizontalSegment(segment2)) {
      double min1 = Math.min(segment1.getFirstEndPoint().getX(), segment1.getSecondEndPoint().getX());
      double min2 = Math.min(segment2.getFirstEndPoint().getX(), segment2.getSecondEndPoint().getX());
      double max1 = Math.max(segment1.getFirstEndPoint().getX(), segment1.getSecondEndPoint().getX());
      return min1 <= Math.max(segment2.getFirstEndPoint().getX(), segment2.getSecondEndPoint().getX()) && max1 >= min2;
    } else if (isVerticalSegment(segment1) && isVerticalSegment(segment2)) {
      double min1 = Math.min(segment1.getFirstEndPoint().getY(), segment1.getSecondEndPoint().getY());
      double min2 = Math.min(segment2.getFirstEndPoint().getY(), segment2.getSecondEndPoint().getY());
      double max1 = Math.max(segment1.getFirstEndPoint().getY(), segment1.getSecondEndPoint().getY());
      return min1 <= Math.max(segment2.getFirstEndPoint().getY(), segment2.getSecondEndPoint().getY()) && max1 >= min2;
    } else {
      return false;
    }
  }

  /**
   * True when both segments are end segments, and the ends they belong to are attached to the same
   * node.
   */
  private boolean shareEndNode(RouteSegment s1, RouteSegment s2) {
    Node n1 = s1.getEdge().source();
    Node n2 = s1.getEdge().target();
    Node n3 = s2.getEdge().source();
    Node n4 = s2.getEdge().target();
    boolean shareEndNode = false;
    if (n1 == n3 && isFirstSegment(s1) && isFirstSegment(s2)) {
      shareEndNode = true;
    }
    if (n1 == n4 && isFirstSegment(s1) && isLastSegment(s2)) {
      shareEndNode = true;
    }
    if (n2 == n3 && isLastSegment(s1) && isFirstSegment(s2)) {
      shareEndNode = true;
    }
    if (n2 == n4 && isLastSegment(s1) && isLastSegment(s2)) {
      shareEndNode = true;
    }
    return shareEndNode;
  }

  private static boolean isParallelTooClose(LineSegment segment1, LineSegment segment2, double minDist) {
    final YPoint p1 = segment1.getFirstEndPoint();
    final YPoint p2 = segment1.getSecondEndPoint();
    final YPoint p3 = segment2.getFirstEndPoint();
    final YPoint p4 = segment2.getSecondEndPoint();

    // Crossing segments are not reported here, because crossings are handled elsewhere.
    if (Geom.linesIntersect(p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY(), p4.getX(), p4.getY())) {
      return false;
    }

    // only parallel, non-intersecting segments that are too close are of interest
    double angle = YVector.angle(segment1.toYVector(), segment2.toYVector());
    // Angles near 0, 2π or π count as parallel, whether the directions are the same or opposite.
    if ((angle < angleEps && angle > -angleEps) || (angle < TWO_PI + angleEps && angle > TWO_PI - angleEps)
            || (angle < PI + angleEps && angle > PI - angleEps)) {

      // A segment that continues where the other ends is not a close parallel.
      if (p1.equals(p4) || p2.equals(p3)) {
        return false;
      }

      // Intersection is not checked again here; collinear overlapping segments still yield 0
      // because an endpoint lies on the other segment.
      double dist = segmentDistance(p1, p2, p3, p4, false);
      return dist == 0 || dist < minDist;
    }
    return false;
  }

  /**
   * Width and height shrink by AUTO_SCOPE_EPS around the same center, for example 40x20 becomes
   * 39.49x19.49, so labels that only touch an object do not conflict.
   */
  private static OrientedRectangle shrinkLabelBox(LabelItem labelItem) {
    final OrientedRectangle box = labelItem.getOrientedRectangle();
    OrientedRectangle shrinked = new OrientedRectangle(0, 0, box.getWidth() - AUTO_SCOPE_EPS, box.getHeight() - AUTO_SCOPE_EPS, box.getUpX(), box.getUpY());
    shrinked.setCenter(box.getCenter());
    return shrinked;
  }

  /**
   * For local-routing edges that are not routed whole, fills the gap between the first and last
   * routed segment and adds one neighbor on each side. If that neighbor is not aligned, the next
   * one is added as well. Example: with 6 segments and {2,3} routed, segments 1 and 4 are added,
   * plus 0 if segment 1 is diagonal. The indices and the original path are then stored.
   */
  private void assignLocalRouting(LayoutGraph graph) {
    for (int i = 0; i < edgeSegments.length; ++i) {
      final RouteSegment[] segments = edgeSegments[i];
      // The edge is taken from its first segment, so each edge path needs at least one segment.
      final Edge e = segments[0].getEdge();
      AutoScopeInfo autoScopeInfo = getAutoScopeInfo(e);
      if (autoScopeInfo.localRouting() && !autoScopeInfo.isWholeEdgeSelectedForRouting()) {
        // A first value left at MAX_VALUE means no segment of this edge was routed.
        int first = Integer.MAX_VALUE;
        int last = -1;
        for (int j = 0; j < segments.length; ++j) {
          if (segments[j].isRouted()) {
            if (j < first) {
              first = j;
            }
            last = j;
          }
        }
        if (first < Integer.MAX_VALUE) {
          // the neighbors of the routed range are routed, too; aligned ones keep their direction
          if (first > 0) {
            RouteSegment copyNextAlignedSegment = segments[first - 1];
            copyNextAlignedSegment.markRouted();
            // An aligned neighbor keeps its direction so that the new route joins it the same way.
            if (isAlignedSegment(copyNextAlignedSegment)) {
              recordSegmentDirection(copyNextAlignedSegment, autoScopeInfo);
            } else if (first > 1) {
              copyNextAlignedSegment = segments[first - 2];
              copyNextAlignedSegment.markRouted();
              if (isAlignedSegment(copyNextAlignedSegment)) {
                recordSegmentDirection(copyNextAlignedSegment, autoScopeInfo);
              }
            }
          }
          if (last < segments.length - 1) {
            RouteSegment copyNextAlignedSegment = segments[last + 1];
            copyNextAlignedSegment.markRouted();
            if (isAlignedSegment(copyNextAlignedSegment)) {
              recordSegmentDirection(copyNextAlignedSegment, autoScopeInfo);
            } else if (last < segments.length - 2) {
              copyNextAlignedSegment = segments[last + 2];
              copyNextAlignedSegment.markRouted();
              if (isAlignedSegment(copyNextAlignedSegment)) {
                recordSegmentDirection(copyNextAlignedSegment, autoScopeInfo);
              }
            }
          }
          for (int j = first + 1; j < last; ++j) {
            segments[j].markRouted();
          }
        }

        final ArrayList routedSegments = new ArrayList();
        for (int j = 0; j < segments.length; ++j) {
          final RouteSegment routeSegment = segments[j];
          if (routeSegment.isRouted()) {
            routedSegments.add(routeSegment);
          }
        }

        if (!routedSegments.isEmpty()) {
          final ArrayList segmentsToRoute = new ArrayList(routedSegments.size());
          for (int j = 0; j < routedSegments.size(); ++j) {
            segmentsToRoute.add(new Integer(((RouteSegment) routedSegments.get(j)).getIndex()));
          }
          autoScopeInfo.setSegmentsToRoute(segmentsToRoute);
          autoScopeInfo.setOriginalPath(graph.getPath(e));
        }
      }
    }
  }

  /**
   * The length check also keeps zero-length segments away from getDirection, which would reject
   * them.
   */
  private static void recordSegmentDirection(RouteSegment copyNextAlignedSegment, AutoScopeInfo autoScopeInfo) {
    if (copyNextAlignedSegment.segment.length() > minLengthForLabel) {
      autoScopeInfo.setFixedDirection(copyNextAlignedSegment.getIndex(), copyNextAlignedSegment.getDirection());
    }
  }

  RouteSegment[] getSegments(Edge bus) {
    return edgeSegments[bus.index()];
  }

  private void applyRoutingStyle(LayoutGraph graph, Edge e, CrossingChecker c) {
    // When deviation is allowed, routes are left as they are with respect to style.
    if (routingStyleDeviationAllowed) {
      return;
    }
    // Both aligned end segments are first offered to the decider for adjustment, whatever the
    // style.
    routeSegmentAt(graph, e, true);
    routeSegmentAt(graph, e, false);
    final int routingStyle = getRoutingStyle(e);
    // Standard edges with only aligned segments already fit; otherwise end segments and whole
    // routes are corrected, and segments still misaligned are forced.
    if (routingStyle == ROUTING_STYLE_STANDARD) {
      if (allSegmentsAligned(e)) {
        return;
      }
      routeEndSegments(graph, e, applySimpleRouteCorrection, c);
      markMisalignedSegments(e);
      return;
    }
    if (routingStyle == ROUTING_STYLE_BUS) {
      // For bus edges, segments that are not orthogonal or 45-degree are forced by calling
      // isOrthogonalRoute in its forcing mode.
      routeEndSegments(graph, e, applySimpleRouteCorrection, c);
      isOrthogonalRoute(e, false);
      return;
    }
    // A fixed-style edge whose route passes the orthogonal test, has only aligned segments or is a
    // single segment is selected whole here.
    if (routingStyle == ROUTING_STYLE_FIXED
            && (isOrthogonalRoute(e, true) || allSegmentsAligned(e) || getSegments(e).length == 1)) {
      getAutoScopeInfo(e).setWholeEdgeSelectedForRouting(true);
    }
  }

  /**
   * Forces every segment that is neither horizontal nor vertical. Without local routing it stops
   * at the first one, because the whole edge is then already selected.
   */
  private void markMisalignedSegments(Edge e) {
    final RouteSegment[] rss = getSegments(e);
    for (int i = 0; i < rss.length; ++i) {
      final RouteSegment routeSegment = rss[i];
      if (!areAligned(routeSegment.segment.getFirstEndPoint(), routeSegment.segment.getSecondEndPoint())) {
        forceSegmentRouting(routeSegment);
        if (!getAutoScopeInfo(e).localRouting()) {
          return;
        }
      }
    }
  }

  /**
   * With justQuery this only tests the route; otherwise it forces offending segments and, without
   * local routing, stops at the first one. The first and last segments must be axis-aligned, and
   * inner ones may also be 45-degree diagonals.
   */
  private boolean isOrthogonalRoute(Edge e, final boolean justQuery) {
    final RouteSegment[] segs = getSegments(e);
    final boolean localRouting = getAutoScopeInfo(e).localRouting();
    if (!isAlignedSegment(segs[0])) {
      if (justQuery) {
        return false;
      }
      forceSegmentRouting(segs[0]);
      if (!localRouting) {
        return false;
      }
    }
    if (!isAlignedSegment(segs[segs.length - 1])) {
      if (justQuery) {
        return false;
      }
      forceSegmentRouting(segs[segs.length - 1]);
      if (!localRouting) {
        return false;
      }
    }

    YVector last = new YVector(segs[0].segment.getSecondEndPoint(), segs[0].segment.getFirstEndPoint());
    for (int i = 1; i < segs.length; ++i) {
      final RouteSegment rs = segs[i];
      final LineSegment ls = rs.segment;
      final double deltaX = Math.abs(ls.getFirstEndPoint().getX() - ls.getSecondEndPoint().getX());
      final double deltaY = Math.abs(ls.getFirstEndPoint().getY() - ls.getSecondEndPoint().getY());
      // Segments shorter than angleEps in both coordinates are skipped and do not become the
      // reference for the next turn.
      if (deltaX > angleEps || deltaY > angleEps) {
        // diagonal segments need a slope of 45 degrees
        final boolean diagonal = !(deltaX < angleEps) && !(deltaY < angleEps);
        // Example: deltas 10 and 10 make a valid diagonal, while 10 and 5 are forced.
        if (diagonal && Math.abs(deltaX - deltaY) > angleEps) {
          if (justQuery) {
            return false;
          }
          forceSegmentRouting(rs);
          if (!localRouting) {
            return false;
          }
        }
        YVector sv = new YVector(ls.getSecondEndPoint(), ls.getFirstEndPoint());
        // The turn angle is folded into [0, π] and must be near π/2, 3π/4 or π; the 2π case is
        // also accepted.
        double angle = YVector.angle(sv, new YVector(-last.getX(), -last.getY()));
        if (angle > PI) {
          angle = TWO_PI - angle;
        }
        if (Math.abs(angle - HALF_PI) >= angleEps
                && Math.abs(angle - THREE_QUARTER_PI) >= angleEps
                && Math.abs(angle - PI) >= angleEps
                && Math.abs(angle - TWO_PI) >= angleEps) {
          if (justQuery) {
            return false;
          }
          forceSegmentRouting(rs);
          if (!localRouting) {
            return false;
          }
        }
        last = sv;
      }
    }
    return true;
  }

  /**
   * Straightens non-aligned end segments when routeStraight is set. For standard edges with no
   * tracked labels, the decider may then replace the whole route, after which the segments are
   * rebuilt and the edge is marked as changed.
   */
  private void routeEndSegments(LayoutGraph graph, Edge e, final boolean routeStraight, CrossingChecker c) {
    final RouteSegment[] rss = getSegments(e);
    final RouteSegment beginning = rss[0];
    if (routeStraight && !isAlignedSegment(beginning)) {
      routeEndSegment(graph, e, true);
    }

    final RouteSegment end = rss[rss.length - 1];
    if (routeStraight && !isAlignedSegment(end)) {
      routeEndSegment(graph, e, false);
    }

    if (getRoutingStyle(e) == ROUTING_STYLE_STANDARD && (!isEdgeLabelingActive() || graph.getEdgeLabelLayout(e).length == 0) && routeDecider.correctRoute(e, c)) {
      createSegments(graph, e);
      markEdgeRouted(e);
    }
  }

  /**
   * flag true means the source end. The label range is taken from the old segment count before the
   * rebuild, so it covers index 0 for the source or the last index for the target.
   */
  private void routeEndSegment(LayoutGraph graph, Edge e, boolean flag) {
    if (routeDecider.straightenEndSegment(e, flag)) {
      final int diffFirst = flag ? 0 : getSegments(e).length - 1;
      final int diffLast = flag ? 0 : getSegments(e).length - 1;
      createSegments(graph, e);
      markEdgeRouted(e);
      if (isEdgeLabelingActive()) {
        placeLabels(graph, e, diffFirst, diffLast);
      }
    }
  }

  private void routeSegmentAt(LayoutGraph graph, Edge e, final boolean firstSegment) {
    final RouteSegment[] rss = getSegments(e);
    final RouteSegment candidate = rss[firstSegment ? 0 : rss.length - 1];
    // Only an aligned end segment is offered for adjustment.
    if (isAlignedSegment(candidate) && routeDecider.adjustEndSegment(e, candidate.getSegment(), firstSegment)) {
      final int diffFirst = firstSegment ? 0 : getSegments(e).length - 1;
      final int diffLast = firstSegment ? 0 : getSegments(e).length - 1;
      createSegments(graph, e);
      markEdgeRouted(e);
      if (isEdgeLabelingActive()) {
        placeLabels(graph, e, diffFirst, diffLast);
      }
    }
  }

  /**
   * Labels near the changed range are marked for placement under integrated labeling. Other labels
   * get a new model parameter computed from their stored box and the new edge layout, keeping
   * their geometric position as far as the model allows. Each label's closest segment is then
   * recomputed against the new segments.
   */
  private void placeLabels(LayoutGraph graph, Edge e, int diffFirst, int diffLast) {
    final AutoScopeInfo autoScopeInfo = getAutoScopeInfo(e);
    final ArrayList labels = autoScopeInfo.getLabels();
    if (labels != null) {
      for (int i = 0; i < labels.size(); ++i) {
        final LabelItem labelItem = (LabelItem) labels.get(i);
        final int segmentIndex = autoScopeInfo.getLabelSegmentIndex(i);
        if (integratedEdgeLabelingEnabled && segmentIndex >= diffFirst && segmentIndex <= diffLast) {
          autoScopeInfo.setLabelShouldBePlaced(i, true);
          hasLabelsToPlace = true;
        } else {
          // move the representation of the label with the fixed edge but keep relative position and orientation to edge
          final OrientedRectangle labelPlacement = labelItem.getOrientedRectangle();
          final Object labelModelParameter = labelItem.getEdgeLabelLayout().getLabelModel().createModelParameter(
                  labelPlacement, graph.getEdgeLayout(e), graph.getNodeLayout(e.source()), graph.getNodeLayout(e.target()));

          labelItem.getEdgeLabelLayout().setModelParameter(labelModelParameter);
          labelItem.getEdgeLabelLayout().getOrientedBox().adoptValues(labelPlacement);
        }
        autoScopeInfo.setLabelSegmentIndex(i, findClosestSegment(labelItem.getOrientedRectangle(), getSegments(e)));
      }
    }
  }

  /**
   * Slot 0 of the state array records that the path of this edge was changed during selection.
   */
  private void markEdgeRouted(Edge second) {
    final Object[] state = getEdgeState(second);
    if (state != null) {
      state[0] = Boolean.TRUE;
    }
  }

  /**
   * Bus edges whose segments do not touch the main connected part are routed whole. With no normal
   * edges, the largest bus component is kept. Otherwise normal edges are processed first and their
   * stray edges go into the returned set; the surviving nodes are then preselected, so the
   * component holding them is kept when bus edges are added. The method returns null when there
   * are no normal edges.
   */
  protected final HashSet markInvalidBusEdges(LayoutGraph laidOutGraph, EdgeList normalEdges, EdgeList busEdges) {
    Graph g = new Graph();
    NodeMap segmentToEdge = g.createNodeMap();
    HashSet topInvalidBusEdges = null;

    if (normalEdges.isEmpty()) {
      HashSet bottomInvalidBusEdges = collectBusSegments(laidOutGraph, busEdges, g, segmentToEdge);
      removeSmallComponents(g, segmentToEdge, null, bottomInvalidBusEdges);

      if (!bottomInvalidBusEdges.isEmpty()) {
        for (EdgeCursor ec = busEdges.edges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          if (bottomInvalidBusEdges.contains(e)) {
            getAutoScopeInfo(e).setWholeEdgeSelectedForRouting(true);
          }
        }
      }
      g.disposeNodeMap(segmentToEdge);
      return topInvalidBusEdges;
    }

    if (!busEdges.isEmpty()) {
      topInvalidBusEdges = collectBusSegments(laidOutGraph, normalEdges, g, segmentToEdge);
      removeSmallComponents(g, segmentToEdge, null, topInvalidBusEdges);

      // Nodes left after removing small components of normal edges mark the component that bus
      // edges must join.
      HashSet invalidBusNodes = new HashSet(new NodeList(g.nodes()));

      HashSet tempEdges = collectBusSegments(laidOutGraph, busEdges, g, segmentToEdge);
      removeSmallComponents(g, segmentToEdge, invalidBusNodes, tempEdges);
      if (!tempEdges.isEmpty()) {
        for (EdgeCursor ec = busEdges.edges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          if (tempEdges.contains(e)) {
            getAutoScopeInfo(e).setWholeEdgeSelectedForRouting(true);
          }
        }
      }
    }

    g.disposeNodeMap(segmentToEdge);
    return topInvalidBusEdges;
  }

  /**
   * Each edge becomes one node in g that holds its segments. Aligned routes use the actual path,
   * and orthogonal routes with diagonals use a computed orthogonal path; other edges go into the
   * returned set and stay out of g. The sweep covers every node already in g, so an earlier call's
   * nodes can gain parallel edges, which leaves connectivity unchanged.
   */
  private HashSet collectBusSegments(LayoutGraph laidOutGraph, EdgeList edges, Graph g, NodeMap segmentToEdge) {
    HashSet exptEdges = new HashSet();
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      YList path = null;

      if (allSegmentsAligned(e)) {
        path = laidOutGraph.getPathList(e);
      } else if (isOrthogonalRoute(e, true)) {
        path = BusRouterSupport.calculateOrthogonalPath(e, laidOutGraph);
      } else {
        exptEdges.add(e);
      }

      if (path != null) {
        Node n = g.createNode();
        // A path of k points gives k-1 segments.
        RouteSegment[] rss = new RouteSegment[path.size() - 1];
        int i = 0;
        YPoint last = null;
        for (Iterator it = path.iterator(); it.hasNext(); ) {
          YPoint p = (YPoint) it.next();
          if (last != null) {
            RouteSegment rs = new RouteSegment(e, new LineSegment(last, p), n);
            rss[i++] = rs;
          }
          last = p;
        }
        segmentToEdge.set(n, rss);
      }
    }

    YList segs = new YList();
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      RouteSegment[] rss = (RouteSegment[]) segmentToEdge.get(nc.node());
      for (int i = 0; i < rss.length; ++i) {
        segs.add(rss[i]);
      }
    }

    IntersectionAlgorithm.intersect(segs, new SegmentDependencyHandler(g));

    return exptEdges;
  }

  /**
   * Keeps one connected component and records the edges of all other components in exptEdges.
   * Their nodes are removed, so a later call on the same graph sees only the kept component.
   */
  private void removeSmallComponents(Graph g, NodeMap segmentToEdge, HashSet preselNodes, HashSet exptEdges) {
    NodeList[] cc = GraphConnectivity.connectedComponents(g);
    if (cc.length <= 1) {
      return;
    }

    // the component containing preselected nodes is kept, otherwise the largest one
    int biggest = -1;
    if (preselNodes != null && !preselNodes.isEmpty()) {
      for (int i = 0; i < cc.length; ++i) {
        // Only the first node of each component is tested against the preselected set.
        if (preselNodes.contains(cc[i].firstNode())) {
          biggest = i;
          break;
        }
      }
    }

    // With no matching component, the largest one is kept, and on equal sizes the one with the
    // lowest index.
    if (biggest < 0) {
      biggest = 0;
      for (int i = 1; i < cc.length; ++i) {
        if (cc[i].size() > cc[biggest].size()) {
          biggest = i;
        }
      }
    }

    for (int i = 0; i < cc.length; ++i) {
      if (i != biggest) {
        for (NodeCursor nc = cc[i].nodes(); nc.ok(); nc.next()) {
          RouteSegment[] rss = (RouteSegment[]) segmentToEdge.get(nc.node());
          exptEdges.add(rss[0].getEdge());
          g.removeNode(nc.node());
        }
      }
    }
  }

  static private boolean isHorizontalSegment(LineSegment segment) {
    return areHorizontallyAligned(segment.getFirstEndPoint(), segment.getSecondEndPoint());
  }

  static private boolean isVerticalSegment(LineSegment segment) {
    return areVerticallyAligned(segment.getFirstEndPoint(), segment.getSecondEndPoint());
  }

  /**
   * Example: (0,0) and (100,0.5) are horizontally aligned, while (0,0) and (100,0.6) are not.
   */
  static boolean areHorizontallyAligned(YPoint p1, YPoint p2) {
    return Math.abs(p1.getY() - p2.getY()) < AUTO_SCOPE_EPS;
  }

  static boolean areVerticallyAligned(YPoint p1, YPoint p2) {
    return Math.abs(p1.getX() - p2.getX()) < AUTO_SCOPE_EPS;
  }

  static boolean areAligned(YPoint p1, YPoint p2) {
    return (areHorizontallyAligned(p1, p2) ||
            areVerticallyAligned(p1, p2));
  }

  static private boolean isAlignedSegment(RouteSegment segment) {
    return areAligned(segment.segment.getFirstEndPoint(), segment.segment.getSecondEndPoint());
  }

  /**
   * Any single non-aligned segment makes the result false.
   */
  private boolean allSegmentsAligned(Edge e) {
    final RouteSegment[] segs = getSegments(e);
    for (int i = 0; i < segs.length; ++i) {
      if (!isAlignedSegment(segs[i])) {
        return false;
      }
    }
    return true;
  }

  /**
   * On equal distances the lower index wins; an empty array gives 0.
   */
  private static int findClosestSegment(OrientedRectangle rect, RouteSegment[] segments) {
    double minDist = Double.MAX_VALUE;
    int index = 0;
    for (int i = 0; i < segments.length; ++i) {
      final double dist = distanceToSegment(rect, segments[i].segment);
      if (dist < minDist) {
        minDist = dist;
        index = i;
      }
    }
    return index;
  }

  /**
   * Takes the minimum over the four sides of the rectangle and returns 0 as soon as a side touches
   * the segment.
   */
  private static double distanceToSegment(final OrientedRectangle rect, final LineSegment seg) {
    final YPoint[] pts = OrientedRectangle.calcPoints(rect);
    final YPoint p = seg.getFirstEndPoint();
    final YPoint q = seg.getSecondEndPoint();
    double dist = segmentDistance(pts[0], pts[1], p, q, true);
    if (dist == 0) {
      return 0;
    }
    dist = Math.min(dist, segmentDistance(pts[1], pts[2], p, q, true));
    if (dist == 0) {
      return 0;
    }
    dist = Math.min(dist, segmentDistance(pts[2], pts[3], p, q, true));
    if (dist == 0) {
      return 0;
    }
    return Math.min(dist, segmentDistance(pts[3], pts[0], p, q, true));
  }

  /**
   * Returns the minimum of the distances between the end points of each segment and the other segment,
   * or 0 if the segments intersect and intersections are checked.
   */
  private static double segmentDistance(YPoint p, YPoint q, YPoint p0, YPoint q0, boolean checkIntersection) {
    if (checkIntersection && Geom.linesIntersect(p.getX(), p.getY(), q.getX(), q.getY(), p0.getX(), p0.getY(), q0.getX(), q0.getY())) {
      return 0;
    }
    double dist = Geom.distanceToLineSegment(p.getX(), p.getY(), p0.getX(), p0.getY(), q0.getX(), q0.getY());
    if (dist == 0) {
      return 0;
    }
    dist = Math.min(dist, Geom.distanceToLineSegment(q.getX(), q.getY(), p0.getX(), p0.getY(), q0.getX(), q0.getY()));
    if (dist == 0) {
      return 0;
    }
    dist = Math.min(dist, Geom.distanceToLineSegment(p0.getX(), p0.getY(), p.getX(), p.getY(), q.getX(), q.getY()));
    if (dist == 0) {
      return 0;
    }
    return Math.min(dist, Geom.distanceToLineSegment(q0.getX(), q0.getY(), p.getX(), p.getY(), q.getX(), q.getY()));
  }

  /**
   * Without local routing the whole edge is selected. The segment is marked in either case, so
   * isSegmentSelected sees it from now on.
   */
  private void forceSegmentRouting(RouteSegment segment) {
    final AutoScopeInfo autoScopeInfo = getAutoScopeInfo(segment.getEdge());
    final boolean localRouting = autoScopeInfo.localRouting();
    if (localRouting == false) {
      autoScopeInfo.setWholeEdgeSelectedForRouting(true);
    }
    segment.markRouted();
  }

  /**
   * A segment counts as selected if it is marked itself or if its whole edge is routed.
   */
  private boolean isSegmentSelected(RouteSegment segment) {
    final AutoScopeInfo ai = getAutoScopeInfo(segment.getEdge());
    return ai.isWholeEdgeSelectedForRouting() || segment.isRouted();
  }

  /**
   * Compares against the current segment array of the edge, so it holds only for segments created
   * by createSegments.
   */
  private boolean isLastSegment(RouteSegment r) {
    return getSegments(r.getEdge()).length - 1 == r.getIndex();
  }

  private boolean isFirstSegment(RouteSegment r) {
    return 0 == r.getIndex();
  }

  /**
   * Points closer than AUTO_SCOPE_EPS count as the same point.
   */
  private boolean areAdjacentPoints(YPoint p, YPoint q) {
    return YPoint.distance(p, q) < AUTO_SCOPE_EPS;
  }

  private boolean containsSegment(YRectangle r, RouteSegment segment) {
    final LineSegment ls = segment.segment;
    return r.contains(ls.getFirstEndPoint()) && r.contains(ls.getSecondEndPoint());
  }

  /**
   * The whole node rectangle must lie inside; the node's graph is cast to LayoutGraph.
   */
  private boolean isNodeInside(Node n, final YRectangle g) {
    LayoutGraph layoutGraph = (LayoutGraph) n.getGraph();
    return g.contains(layoutGraph.getRectangle(n));
  }

  /**
   * Returns 0, 1 or 2, the number of end nodes not fully inside the rectangle.
   */
  private int countEndpointsOutside(Edge e, final YRectangle inner) {
    int cnt = 0;
    if (!isNodeInside(e.source(), inner)) {
      ++cnt;
    }
    if (!isNodeInside(e.target(), inner)) {
      ++cnt;
    }
    return cnt;
  }

  /**
   * Receives the candidate pairs from the sweep. Pairs of segments and pairs of a segment with a
   * node or node label are decided at once by forcing routing. Pairs that involve edge labels are
   * recorded as blockers for the label pass in selectEdges.
   */
  private class IntersectionCollector implements IntersectionAlgorithm.IntersectionHandler {

    private final ArrayList intersections = new ArrayList();

    ArrayList getIntersections() {
      return intersections;
    }

    public void checkIntersection(Object o1, Object o2) {
      RouteSegment s1 = null;
      RouteSegment s2 = null;
      PlaneObject other = null;

      // The casts put a segment into s1 whenever either object is one; s2 is set only when both
      // are segments.
      if (o1 instanceof RouteSegment) {
        s1 = (RouteSegment) o1;
        if (o2 instanceof RouteSegment) {
          s2 = (RouteSegment) o2;
        } else {
          other = (PlaneObject) o2;
        }
      } else if (o2 instanceof RouteSegment) {
        s1 = (RouteSegment) o2;
        other = (PlaneObject) o1;
      }

      if (s1 != null && s2 != null) {
        if (isSegmentSelected(s1) || isSegmentSelected(s2)) {
          return;
        }

        // At least one segment must be in the original scope, since only such segments may be
        // rerouted.
        if (!s1.isOriginalScope() && !s2.isOriginalScope()) {
          return;
        }

        if (s1.getEdge() == s2.getEdge()) {
          AutoScopeInfo autoScopeInfo = getAutoScopeInfo(s1.getEdge());
          // A crossing of an edge with itself away from the segment endpoints selects the whole
          // edge when self crossings are penalized.
          if (autoScopeInfo.getSelfCrossingPenalty() > 0 && intersectsInside(s1, s2)) {
            autoScopeInfo.setWholeEdgeSelectedForRouting(true);
          }
          return;
        }

        if (!needsSeparation(s1, s2)) {
          return;
        }

        // Prefers to reroute the in-scope segment whose edge has fewer segments. Example: with 5
        // and 3 segments, both in scope, s2 is routed; on equal counts s1 is routed.
        if (s2.isOriginalScope() && (!s1.isOriginalScope() || getSegments(s1.getEdge()).length > getSegments(s2.getEdge()).length)) {
          forceSegmentRouting(s2);
        } else {
          forceSegmentRouting(s1);
        }
        return;
      }
      // segment vs. node, edge label or node label
      if (s1 != null && other != null) {
        // Obstacles only matter for in-scope segments that are not yet selected.
        if (!s1.isOriginalScope()) {
          return;
        }
        if (isSegmentSelected(s1)) {
          return;
        }
        AutoScopeInfo ai = getAutoScopeInfo(s1.getEdge());

        if (other instanceof NodeItem) {
          final NodeItem nodeItem = (NodeItem) other;
          final Edge e = s1.getEdge();
          if (!nodeItem.groupNode) {
            // handle simple node
            if (ai.getNodeCrossingPenalty() > 0 && crossesGroupNode(s1, nodeItem, false)
                    || ai.getMinimumNodeToEdgeDistancePenalty() > 0 && crossesGroupNode(s1, nodeItem, true)) {
              forceSegmentRouting(s1);
            }
          } else {
            boolean innerAvoidance = ai.getGroupNodeCrossingPenalty() > 0;
            YRectangle inner = nodeItem.getInnerBox();
            boolean attachedToSrc = e.source() == nodeItem.node;
            boolean attachedToTgt = e.target() == nodeItem.node;
            // A loop at the group node is rerouted when it crosses the group and group crossings
            // are penalized.
            if (attachedToSrc && attachedToTgt) { // loop
              if (innerAvoidance && crossesGroupNode(s1, nodeItem, false)) {
                forceSegmentRouting(s1);
              }
            } else if (attachedToSrc || attachedToTgt) {
              if (!innerAvoidance) {
                return;
              }
              // An edge between the group and an outside node must not cross the group box apart
              // from its end.
              Node other1 = attachedToSrc ? e.target() : e.source();
              if (!isNodeInside(other1, inner)) {
                if (crossesGroupNode(s1, nodeItem, false)) {
                  forceSegmentRouting(s1);
                }
                return;
              }
              // the other end lies inside the group node
              if (ai.isDirectGroupContentEdgeRoutingEnabled() && !containsSegment(inner, s1)) {
                forceSegmentRouting(s1);
              }
            } else {
              // For an edge not attached to the group, 0 outside ends means it must stay inside
              // and 2 means it must not cross or come too close. With 1 outside end nothing is
              // forced.
              int cnt = countEndpointsOutside(e, inner);
              if (cnt == 0) {
                if (innerAvoidance && !containsSegment(inner, s1)) {
                  forceSegmentRouting(s1);
                }
                return;
              }
              if (cnt == 2 && (innerAvoidance && crossesGroupNode(s1, nodeItem, false)
                      || ai.getMinimumGroupNodeToEdgeDistancePenalty() > 0 && crossesGroupNode(s1, nodeItem, true))) {
                forceSegmentRouting(s1);
              }
            }
          }
          return;
        }

        if (other instanceof LabelItem) {
          // Edge label conflicts are only recorded here; the label pass decides after the sweep.
          if (ai.getEdgeLabelCrossingPenalty() > 0) {
            intersections.add(other);
            ((LabelItem) other).addBlocker(s1);
          }
          return;
        }

        if (other instanceof NodeLabelItem) {
          if (ai.getNodeLabelCrossingPenalty() > 0 && crossesNodeLabel(s1, (NodeLabelItem) other)) {
            forceSegmentRouting(s1);
          }
        }
        return;
      }

      // Reached for pairs without segments; labels record their partner, and a pair of labels
      // records each other.
      if (o1 instanceof LabelItem) {
        intersections.add(o1);
        ((LabelItem) o1).addBlocker((PlaneObject) o2);
      }

      if (o2 instanceof LabelItem) {
        intersections.add(o2);
        ((LabelItem) o2).addBlocker((PlaneObject) o1);
      }
    }

    /**
     * Consecutive segments of one path share a point, so their contact is not a self crossing.
     */
    private boolean areAdjacent(RouteSegment s1, RouteSegment s2) {
      return Math.abs(s1.index - s2.index) <= 1;
    }

    private boolean intersectsInside(RouteSegment s1, RouteSegment s2) {
      if (areAdjacent(s1, s2)) {
        return false;
      }
      final LineSegment l1 = s1.segment;
      final LineSegment l2 = s2.segment;

      YPoint p = LineSegment.getIntersection(l1, l2);
      if (p == null) {
        return false;
      }
      // The crossing point must lie at least AUTO_SCOPE_EPS away from every endpoint to count.
      return !areAdjacentPoints(p, l1.getFirstEndPoint())
              && !areAdjacentPoints(p, l1.getSecondEndPoint())
              && !areAdjacentPoints(p, l2.getFirstEndPoint())
              && !areAdjacentPoints(p, l2.getSecondEndPoint());
    }

    /**
     * Used for plain nodes and group nodes alike. An end segment at its own node is judged only by
     * the decider's end segment validity together with a fixed port. Other segments are tested
     * against the inner box, and with bloat also against the expanded halo box.
     */
    private boolean crossesGroupNode(RouteSegment segment, NodeItem nodeItem, boolean bloat) {
      final Edge e = segment.getEdge();
      final Node n = nodeItem.getNode();
      final LineSegment ls = segment.getSegment();
      if (isFirstSegment(segment) && n == e.source()) {
        return !routeDecider.isValidEndSegment(e, ls, true) && routeDecider.hasFixedPort(e, true);
      } else if (isLastSegment(segment) && n == e.target()) {
        return !routeDecider.isValidEndSegment(e, ls, false) && routeDecider.hasFixedPort(e, false);
      } else if (ls.intersects(nodeItem.getInnerBox())) {
        return true;
      } else if (bloat && ls.intersects(nodeItem.getBoundingBox())) {
        // border contact is allowed for fixed style edges at their own end nodes
        return !(getRoutingStyle(e) == ROUTING_STYLE_FIXED &&
                (n == e.source() || n == e.target()));
      } else {
        return false;
      }
    }

    /**
     * Tests the oriented label box against the segment with routerEps as tolerance.
     */
    private boolean crossesNodeLabel(RouteSegment segment, NodeLabelItem nodeLabelItem) {
      return OrientedRectangle.intersects(nodeLabelItem.getOrientedBox2(), segment.getSegment(), routerEps);
    }
  }

  /**
   * A segment of an edge path with two uses: during selection it carries scope, index and an
   * expanded box; in group and bus checks it carries a dependency graph node and keeps index 0 and
   * no scope.
   */
  static class RouteSegment implements PlaneObject {
    private final LineSegment segment;
    private final YRectangle boundingBox;
    private final Edge edge;
    private boolean originalScope;
    private int index;
    private Object node;
    private boolean routed;

    RouteSegment(final Edge edge, final LineSegment segment, final boolean originalScope, final int index, final double expansion) {
      this.edge = edge;
      this.originalScope = originalScope;
      this.segment = segment;
      this.index = index;
      final YPoint sp = segment.getFirstEndPoint();
      final YPoint tp = segment.getSecondEndPoint();
      // Example: segment (0,0)-(50,0) with expansion 5 gives a box at (-5,-5) with size 60x10.
      double minx = Math.min(sp.x, tp.x) - expansion;
      double miny = Math.min(sp.y, tp.y) - expansion;
      double maxx = Math.max(sp.x, tp.x) + expansion;
      double maxy = Math.max(sp.y, tp.y) + expansion;
      boundingBox = new YRectangle(minx, miny, maxx - minx, maxy - miny);
    }

    RouteSegment(final Edge edge, final LineSegment segment, final Object node) {
      this.edge = edge;
      this.segment = segment;
      this.node = node;
      boundingBox = segment.getBoundingBox();
    }

    void markRouted() {
      routed = true;
    }

    boolean isRouted() {
      return routed;
    }

    boolean isOriginalScope() {
      return originalScope;
    }

    Edge getEdge() {
      return edge;
    }

    int getIndex() {
      return index;
    }

    public YRectangle getBoundingBox() {
      return boundingBox;
    }

    LineSegment getSegment() {
      return segment;
    }

    /**
     * Y grows downward, so DOWN means the y value increases; a segment that is not axis-aligned,
     * or is shorter than the tolerance, throws.
     */
    Direction getDirection() {
      final YPoint sp = segment.getFirstEndPoint();
      final YPoint tp = segment.getSecondEndPoint();
      if (sp.getX() < tp.getX() && Math.abs(sp.getY() - tp.getY()) < AUTO_SCOPE_EPS) {
        return Direction.RIGHT;
      }
      if (sp.getY() < tp.getY() && Math.abs(sp.getX() - tp.getX()) < AUTO_SCOPE_EPS) {
        return Direction.DOWN;
      }
      if (tp.getX() < sp.getX() && Math.abs(sp.getY() - tp.getY()) < AUTO_SCOPE_EPS) {
        return Direction.LEFT;
      }
      if (tp.getY() < sp.getY() && Math.abs(sp.getX() - tp.getX()) < AUTO_SCOPE_EPS) {
        return Direction.UP;
      }
      throw new IllegalArgumentException("Can not compute Direction of non-orthogonal segment");
    }

    /**
     * Checks orientation only; the sweep has already paired the segments by their bounding boxes.
     */
    boolean overlapsWith(RouteSegment other) {
      if ((AutoScopeSupport.isVerticalSegment(segment) && AutoScopeSupport.isVerticalSegment(other.segment))
              || (AutoScopeSupport.isHorizontalSegment(segment) && AutoScopeSupport.isHorizontalSegment(other.segment))) {
        return true;
      }
      return false;
    }

    /**
     * Needs the node set by the second constructor.
     */
    boolean differsFrom(RouteSegment other) {
      return !node.equals(other.node);
    }
  }

  /**
   * An edge label as a sweep obstacle. Its blocker list is created on the first report and dropped
   * after the label pass.
   */
  private static class LabelItem implements PlaneObject {
    private final Edge edge;
    private final EdgeLabelLayout edgeLabelLayout;
    private final YRectangle boundingBox;
    private final OrientedRectangle orientedRectangle;
    private final int labelIndex;
    private ArrayList blockers;

    LabelItem(Edge edge, EdgeLabelLayout edgeLabelLayout, YRectangle boundingBox, OrientedRectangle orientedRectangle, int labelIndex) {
      this.edge = edge;
      this.edgeLabelLayout = edgeLabelLayout;
      this.boundingBox = boundingBox;
      this.orientedRectangle = orientedRectangle;
      this.labelIndex = labelIndex;
    }

    Edge getEdge() {
      return edge;
    }

    EdgeLabelLayout getEdgeLabelLayout() {
      return edgeLabelLayout;
    }

    OrientedRectangle getOrientedRectangle() {
      return orientedRectangle;
    }

    int getLabelIndex() {
      return labelIndex;
    }

    void addBlocker(PlaneObject blocker) {
      if (blockers == null) {
        blockers = new ArrayList();
      }
      blockers.add(blocker);
    }

    void clearBlockers() {
      blockers = null;
    }

    ArrayList getBlockers() {
      return blockers;
    }

    public YRectangle getBoundingBox() {
      return boundingBox;
    }
  }

  /**
   * A node label as a sweep obstacle, with the oriented box kept for exact segment tests.
   */
  private static class NodeLabelItem implements PlaneObject {
    private final OrientedRectangle orientedBox;
    private final YRectangle boundingBox;

    NodeLabelItem(OrientedRectangle orientedRectangle) {
      orientedBox = orientedRectangle;
      boundingBox = orientedBox.getBoundingBox();
    }

    public YRectangle getBoundingBox() {
      return boundingBox;
    }

    public OrientedRectangle getOrientedBox2() {
      return orientedBox;
    }
  }

  /**
   * The bounding box is the halo grown by the distance; the inner box is the halo alone.
   */
  private static class NodeItem implements PlaneObject {
    private final Node node;
    private final YRectangle innerBox;
    private final YRectangle boundingBox;
    private final boolean groupNode;

    NodeItem(Node node, YRectangle box, YRectangle innerBox, boolean isGroupNode) {
      this.node = node;
      this.innerBox = innerBox;
      boundingBox = box;
      groupNode = isGroupNode;
    }

    public YRectangle getInnerBox() {
      return innerBox;
    }

    public YRectangle getBoundingBox() {
      return boundingBox;
    }

    public Node getNode() {
      return node;
    }
  }

  /**
   * Links the dependency nodes of two different edges whose segment boxes meet, whatever the
   * orientation.
   */
  private static class SegmentDependencyHandler implements IntersectionAlgorithm.IntersectionHandler {
    private final Graph g;

    SegmentDependencyHandler(Graph g) {
      this.g = g;
    }

    public void checkIntersection(Object o1, Object o2) {
      RouteSegment r1 = (RouteSegment) o1;
      RouteSegment r2 = (RouteSegment) o2;

      if (r1.differsFrom(r2)) {
        g.createEdge((Node) r1.node, (Node) r2.node);
      }
    }
  }

  /**
   * outgoing is true when the edge leaves the node, that is when it is grouped at its source.
   */
  private static class EdgeRef {
    final Edge edge;
    final boolean outgoing;

    EdgeRef(final Edge e, final boolean source) {
      edge = e;
      outgoing = source;
    }
  }
}
