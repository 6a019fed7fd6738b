package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.YList;
import y.geom.Geom;
import y.geom.LineSegment;
import y.geom.OrientedRectangle;
import y.geom.YLineSegmentCursor;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.layout.Direction;
import y.layout.EdgeLabelLayout;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutFactory;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.NodeLayout;
import y.layout.PortCandidate;
import y.layout.router.AutoScopeInfo;
import y.util.DataProviderAdapter;

/*
 * Port side masks used below: 1 north, 2 south, 4 east, 8 west, 255 all
 * sides.
 */
class PartialEdgeSplitter extends PathSearchExtension {

  private static final int DEFAULT_MARGIN = 5;

  /**
   * Null unless the current edge has a bundle key other than itself; while set, every list ends
   * with the edge that owns it, and all other elements are entries.
   */
  private ArrayList pendingEdgeLists;

  /**
   * The distance in coordinate units by which an end point may lie off a node side and still count
   * as on it.
   */
  private static final double TOLERANCE = 0.51;

  private static final double STYLE_MARGIN = 5.0d;

  /**
   * Ten to the sixth power, used by roundToScale to round coordinates to six decimal places.
   */
  private static final double ROUNDING_SCALE = Math.pow(10.0d, 6.0d);

  /**
   * If the current edge is not its own key, the stored entry lists of all
   * edges with the same key that are not routed are taken out of the data
   * provider (each entry is notified via <code>removeFromIndex()</code>) and kept until
   * {@link #finalizeCurrentEdge(PathSearchContext)}. The owning edge is
   * appended to each list.
   */
  protected void initializeCurrentEdge(final PathSearchContext context) {
    final Edge edge = context.getCurrentEdge();
    final RoutingBundleManager bundleManager = getConfiguration().getRoutingBundleManager();
    final Object bundleKey = bundleManager.getBundleKey(edge);
    // The field is reset for every edge, so finalizeCurrentEdge restores nothing when the current
    // edge is its own bundle key.
    pendingEdgeLists = null;
    if (bundleKey != edge) {
      pendingEdgeLists = new ArrayList();
      final LayoutGraph graph = getConfiguration().getGraph();
      final DataMap dataProvider = (DataMap) graph
          .getDataProvider(EdgeRouter.INTERVAL_REGISTRATIONS);
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        final Edge current = ec.edge();
        // Only unrouted edges sharing the current bundle key lend their stored entry lists; the
        // owner edge is appended last so finalizeCurrentEdge can recover it.
        if (bundleManager.getBundleKey(current) == bundleKey
            && !bundleManager.isRoutable(current)) {
          final ArrayList segmentList = (ArrayList) dataProvider.get(current);
          if (segmentList != null) {
            for (int i = 0; i < segmentList.size(); i++) {
              final CellIntervalIndex.EdgeRegistration er = (CellIntervalIndex.EdgeRegistration) segmentList.get(i);
              // Each borrowed entry leaves the index here and goes back in finalizeCurrentEdge, so
              // it is absent from the index only while the current edge is searched.
              er.removeFromIndex();
            }
            // The entry is cleared while borrowed, and the list gets its owner back from the last
            // slot on return.
            dataProvider.set(current, null);
            segmentList.add(current);
            pendingEdgeLists.add(segmentList);
          }
        }
      }
    }
  }

  /**
   * Puts the entry lists taken out in
   * {@link #initializeCurrentEdge(PathSearchContext)} back into the data
   * provider; each entry is notified via <code>addToIndex()</code>.
   */
  protected void finalizeCurrentEdge(final PathSearchContext context) {
    if (pendingEdgeLists != null) {
      final DataMap dataProvider = (DataMap) context.getConfiguration()
          .getGraph().getDataProvider(EdgeRouter.INTERVAL_REGISTRATIONS);
      for (final Iterator it = pendingEdgeLists.iterator(); it.hasNext();) {
        /*
         * last element of list is the edge for which this list was entered into
         * the data provider
         */
        final ArrayList list = (ArrayList) it.next();
        // Removing the owner first keeps the loop below from casting the edge as an entry.
        final Edge edge = (Edge) list.remove(list.size() - 1);
        for (int i = 0; i < list.size(); i++) {
          final CellIntervalIndex.EdgeRegistration er = (CellIntervalIndex.EdgeRegistration) list.get(i);
          er.addToIndex();
        }
        dataProvider.set(edge, list);
      }
    }
  }

  /**
   * Splits each edge of which only some segments are to be routed into dummy
   * edges, one for each run of routed or fixed segments, and prepares their
   * port candidates, descriptors and labels. The split edges are hidden.
   * 
   * @return ArrayList a list of SplitEdge objects, empty if no edge was split.
   */
  static ArrayList collectRoutedEdges(final LayoutGraph graph,
      final EdgeRouter router, final RoutingBundleManager bundles,
      final EdgeMap overriddenLabelData) {
    // Stays empty when no edge needs splitting, and callers then get an empty list, never null.
    ArrayList result = new ArrayList();

    // We create a copy of the edge list because we *add* new edges to the graph
    // in the loop afterwards.
    for (EdgeCursor ec = new EdgeList(graph.edges()).edges(); ec.ok(); ec
        .next()) {
      final Edge edge = ec.edge(); // original edge
      if (bundles.isRoutable(edge)) {
        // find the affected segments and create a SplitEdge instance out of them
        final PolylineScopeInfo scopeInfo = router.getScopeInfo(edge);
        final ArrayList toRoute = scopeInfo != null ? scopeInfo
            .getSegmentsToRoute() : null;
        if (toRoute == null || toRoute.isEmpty()) {
          continue;
        }
        final YPointPath path = graph.getPath(edge);
        // Out of range indices are ignored, so a list holding only invalid indices leaves the edge
        // unsplit.
        final boolean[] isRouted = new boolean[path.lineSegmentCount()];
        boolean noSegmentFound = true;
        for (final Iterator it = toRoute.iterator(); it.hasNext();) {
          final int index = ((Integer) it.next()).intValue();
          if (index >= 0 && index < path.lineSegmentCount()) {
            isRouted[index] = true;
            noSegmentFound = false;
          }
        }
        /*
         * no valid segment index found, nothing to do
         */
        if (noSegmentFound) {
          continue;
        }
        // With every segment routed no split is needed; only ends with a fixed direction get their
        // port candidates refreshed on the edge itself.
        if (areAllSegmentsRouted(isRouted)) {
          /*
           * if all segments are to be routed, only the port candidates at
           * ends with a fixed direction are updated
           */
          if (scopeInfo.getFixedDirection(0) != null) {
            // Passing the edge as both arguments means candidates are only created when the edge
            // has neither candidates nor a constraint at that end; existing port data is left as
            // it is.
            copyEdgeData(graph, bundles, edge, edge, bundles
                .getEdgeLayoutDescriptor(edge), true);
          }
          // isRouted.length - 1 is the last segment index; for a path of 3 segments that is 2.
          if (scopeInfo.getFixedDirection(isRouted.length - 1) != null) {
            copyEdgeData(graph, bundles, edge, edge, bundles
                .getEdgeLayoutDescriptor(edge), false);
          }
          continue;
        }

        final SplitEdge routedEdge = new SplitEdge(edge);
        result.add(routedEdge);
        // fixedStart holds the first segment index of the run being built, whether that run ends
        // up routed or fixed.
        int fixedStart = 0;
        Node source = edge.source();
        final YLineSegmentCursor yc = path.lineSegments();
        for (int index = 0; yc.ok(); ++index, yc.next()) {
          final LineSegment segment = yc.lineSegment();
          // A dummy node is inserted at every index where the routed flag changes, so each dummy
          // edge covers one maximal run of equally flagged segments.
          if (index > 0
              && isRouted[index - 1] != isRouted[index]) {
            // The first end point of segment index is the point shared with segment index - 1, so
            // the dummy node sits exactly where the flag changes.
            final Node dummyNode = bundles.createPointNode(segment
                .getFirstEndPoint());
            routedEdge.dummyNodes.add(dummyNode);
            /*
             * finish a dummy edge here
             */
            final Edge segmentEdge = bundles.createEdge(source, dummyNode);
            // The finished run ends at index - 1; findDummyEdge relies on these closed ranges
            // being contiguous and non-overlapping.
            routedEdge.segments.add(new SegmentRun(segmentEdge, fixedStart, index - 1));
            bundles.setPieceOf(segmentEdge, edge);
            /*
             * Create settings for the dummy edge based on the original edge
             */
            EdgeLayoutDescriptor desc = bundles.getEdgeLayoutDescriptor(edge).createCopy();
            /*
             * first segment needs some port candidates and the path
             */
            if (edge.source() == segmentEdge.source()) {
              // The first dummy edge keeps the original source point, so the fixed or routed start
              // stays at the same place on the node.
              graph.setSourcePointAbs(segmentEdge, path.getFirst());
              copyEdgeData(graph, bundles, edge, segmentEdge, desc, true);
            } else {
              // Dummy edges that start at an inner dummy node get no minimal first segment length,
              // since that end lies in the middle of the original path.
              desc.setMinimalFirstSegmentLength(0.0);
            }
            // Every dummy edge built inside the loop ends at a dummy node, so its minimal last
            // segment length is cleared.
            desc.setMinimalLastSegmentLength(0.0);
            // Intermediate routing points of the original edge are cleared because they belong to
            // the whole path, not to one run.
            desc.setIntermediateRoutingPoints(null);
            bundles.setDescriptor(segmentEdge, desc);
            // When the next segment is routed, the run just finished is fixed and keeps its
            // original points; a fixed run marks the new edge as routed only if the finished run
            // was routed.
            if (isRouted[index]) {
              bundles.setRouted(segmentEdge, false);
              // Points of segments fixedStart up to index - 1 become the fixed path; for example
              // fixedStart 0 and index 3 copy the points of segments 0, 1 and 2.
              setPathFromSegments(graph, segmentEdge, path, fixedStart, index);
            } else {
              bundles.setRouted(segmentEdge, true);
            }
            /*
             * the next dummy edge starts at the new dummy node
             */
            fixedStart = index;
            source = dummyNode;
          }
          // The last segment closes the final run to the original target, whether or not a flag
          // change happened on this same index.
          if (index == path.lineSegmentCount() - 1) {
            /*
             * finish the last dummy edge
             */
            final Edge segmentEdge = bundles.createEdge(source, edge.target());
            bundles.setPieceOf(segmentEdge, edge);
            // The final dummy edge keeps the original target point on the target node.
            graph.setTargetPointAbs(segmentEdge, path.getLast());

            if (isRouted[index]) {
              bundles.setRouted(segmentEdge, true);
            } else {
              bundles.setRouted(segmentEdge, false);
              // index + 1 is passed because the final run includes the last segment itself.
              setPathFromSegments(graph, segmentEdge, path, fixedStart,
                  index + 1);
            }

            final EdgeLayoutDescriptor desc = bundles.getEdgeLayoutDescriptor(edge)
                .createCopy();
            /*
             * first segment needs some port candidates
             */
            if (edge.source() == segmentEdge.source()) {
              graph.setSourcePointAbs(segmentEdge, path.getFirst());
              copyEdgeData(graph, bundles, edge, segmentEdge, desc, true);
            } else {
              desc.setMinimalFirstSegmentLength(0.0);
            }
            // Only the final dummy edge ends at the original target, so only it receives the
            // original target port data.
            copyEdgeData(graph, bundles, edge, segmentEdge, desc, false);
            desc.setIntermediateRoutingPoints(null);
            bundles.setDescriptor(segmentEdge, desc);

            routedEdge.segments.add(new SegmentRun(segmentEdge, fixedStart, index));
          }
        }
      }
    }
    // No split edge means no label or port setup is needed, and the label provider is left
    // untouched.
    if (result.isEmpty()) {
      return result;
    }
    LabelLayoutFactory labelFactory = null;
    final DataProvider labelLayoutProvider = graph
        .getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    // The wrapping provider answers from overriddenLabelData first, so labels moved to dummy edges
    // below are found before the original data.
    if (router.integratedLabelingActive) {
      // add provider that returns overridden label data first
      graph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY,
          new DataProviderAdapter() {
            public Object get(Object dataHolder) {
              // Data stored for a dummy edge in overriddenLabelData hides whatever the original
              // provider holds for it.
              Object result = overriddenLabelData.get(dataHolder);
              if (result != null) {
                return result;
              }
              if (labelLayoutProvider != null) {
                result = labelLayoutProvider.get(dataHolder);
              }
              return result;
            }
          });
    }
    for (Iterator it = result.iterator(); it.hasNext();) {
      SplitEdge routedEdge = (SplitEdge) it.next();
      // the layout information needs to be set and modified at the edges
      if (router.isIntegratedEdgeLabelingEnabled()
          || router.isConsiderEdgeLabelsEnabled()) {
        PolylineScopeInfo scopeInfo = router.getScopeInfo(routedEdge.edge);
        if (router.integratedLabelingActive) {
          // label layout data of the original data provider
          if (labelLayoutProvider != null
              && labelLayoutProvider.get(routedEdge.edge) != null) {
            LabelLayoutData[] labelLayoutData = (LabelLayoutData[]) labelLayoutProvider
                .get(routedEdge.edge);
            if (labelLayoutData.length > 0) {
              // The factory is fetched only once, and only if some split edge actually has labels.
              if (labelFactory == null) {
                labelFactory = LayoutTool.getLabelFactory(graph);
              }
              transferLabelBounds(graph, bundles, labelFactory,
                  overriddenLabelData, routedEdge, labelLayoutData,
                  scopeInfo);
            }
          }
        } else if (router.isConsiderEdgeLabelsEnabled()) {
          EdgeLabelLayout[] labelLayout = graph.getEdgeLabelLayout(routedEdge.edge);
          if (labelLayout != null && labelLayout.length > 0) {
            if (labelFactory == null) {
              labelFactory = LayoutTool.getLabelFactory(graph);
            }
            moveLabelLayouts(graph, scopeInfo, labelFactory, routedEdge,
                labelLayout);
          }
        }
      }
      // The original edge is hidden only after its labels were read, because label placement needs
      // its layout and end nodes.
      graph.hide(routedEdge.edge); // the dummy edges replace the original edge
      /*
       * set port candidates where a fixed and a routed dummy edge meet
       */
      SegmentRun previous = null;
      for (int k = 0; k < routedEdge.segments.size(); ++k) {
        SegmentRun current = (SegmentRun) routedEdge.segments.get(k);
        Edge dummyEdge = current.edge;
        // The scope info belongs to the original edge, and segment indices refer to the original
        // path.
        PolylineScopeInfo scopeInfo = router.getScopeInfo(routedEdge.edge);
        // Ports are only set where a fixed dummy edge meets a routed one; two routed or two fixed
        // neighbours keep what the splitting loop gave them.
        if (previous != null) {
          if (!bundles.isRoutable(previous.edge)
              && bundles.isRoutable(dummyEdge)) {
            // The fixed edge before a routed one ends at the shared dummy node, so its last
            // segment decides which sides the routed edge may leave from.
            final YPointPath path = graph.getPath(previous.edge);
            final LineSegment segment = path.getLineSegment(path
                .lineSegmentCount() - 1);
            // current.startIndex is the first segment of the routed run, so the fixed direction is
            // looked up where the routed part leaves the fixed one.
            Direction direction = scopeInfo.getFixedDirection(current.startIndex);
            final ArrayList combinedCandidateList;
            if (direction != null) {
              combinedCandidateList = createDirectionCandidates(
                  direction, segment, false, bundles.getEdgeLayoutDescriptor(dummyEdge)
                      .getPenaltySettings().getSketchViolationPenalty());
            } else {
              // create usual candidates with standard penalties
              combinedCandidateList = createSegmentCandidates(segment, false,
                  bundles.getEdgeLayoutDescriptor(dummyEdge));
            }
            bundles.setPortCandidates(dummyEdge, combinedCandidateList,
                true);
          }
          if (bundles.isRoutable(previous.edge)
              && !bundles.isRoutable(dummyEdge)) {
            // The routed edge before a fixed one must arrive at the fixed edge's first segment, so
            // the fixed direction is mirrored to describe the arriving side.
            final YPointPath path = graph.getPath(dummyEdge);
            final LineSegment segment = path.getLineSegment(0);
            // previous.endIndex is the last segment of the routed run, so the direction is taken
            // where the routed part reaches the fixed one.
            Direction direction = scopeInfo.getFixedDirection(previous.endIndex);
            final ArrayList combinedCandidateList;
            if (direction != null) {
              final PenaltySettings ps = bundles
                  .getEdgeLayoutDescriptor(dummyEdge)
                  .getPenaltySettings();
              combinedCandidateList = createDirectionCandidates(direction
                  .getMirror(), segment, true, ps
                  .getSketchViolationPenalty());
            } else {
              combinedCandidateList = createSegmentCandidates(segment, true,
                  bundles.getEdgeLayoutDescriptor(previous.edge));
            }
            // The candidates go on the routed previous edge as target candidates, because that
            // edge ends at the dummy node where the fixed part starts.
            bundles.setPortCandidates(previous.edge, combinedCandidateList, false);
          }
        }
        // Only routed dummy edges get the margin; fixed ones keep their copied path unchanged.
        if (bundles.isRoutable(dummyEdge)) {
          /*
           * the added margin is removed again by shrinkSegmentMargins
           */
          EdgeLayoutDescriptor desc = bundles.getEdgeLayoutDescriptor(dummyEdge);
          // Routing style 1 gets STYLE_MARGIN added to both end segment lengths here;
          // shrinkSegmentMargins subtracts exactly the same amount later, so both must use the
          // same style test and constant.
          if (desc.getRoutingStyle() == EdgeLayoutDescriptor.ROUTING_STYLE_OCTILINEAR) {
            desc.setMinimalFirstSegmentLength(desc
                .getMinimalFirstSegmentLength()
                + STYLE_MARGIN);
            desc.setMinimalLastSegmentLength(desc
                .getMinimalLastSegmentLength()
                + STYLE_MARGIN);
          }
        }
        previous = current;
      }
    }
    return result;
  }

  /**
   * Copy port candidates from original edge to the dummy segment edge. If the
   * original edge has none, candidates are created from its end point.
   * 
   * @param graph
   *          The graph to work on.
   * @param edge
   *          The original edge.
   * @param segmentEdge
   *          The new edge that is routed.
   * @param desc
   *          The edge descriptor of the new edge.
   * @param source
   *          If source or target port is to be copied.
   */
  private static void copyEdgeData(final LayoutGraph graph,
      final RoutingBundleManager bundles, final Edge edge, final Edge segmentEdge,
      final EdgeLayoutDescriptor desc, final boolean source) {
    // Port data of the original end is reused when present; otherwise candidates are built from
    // the current end point, and none are set if that point is not on a node side.
    final Collection portCandidates = bundles.getPortCandidates(edge, source);
    // New candidates are built only when the original end has neither candidates nor a constraint;
    // either one alone is copied below.
    if (portCandidates == null
        && bundles.getPortConstraint(edge, source) == null) {
      final ArrayList candidates = createPortCandidates(graph, edge, desc,
          source);
      // No candidates are set when the end point is not near a node side, and the dummy edge then
      // keeps whatever the bundle manager holds for it.
      if (candidates == null) {
        return;
      }
      bundles.setPortCandidates(segmentEdge, candidates, source);
      return;
    }
    // When the dummy edge is the original edge itself the existing data already applies, so
    // nothing is copied.
    if (segmentEdge != edge) {
      bundles.setPortCandidates(segmentEdge, portCandidates, source);
      bundles.setConstraint(segmentEdge, bundles
          .getPortConstraint(edge, source), source);
    }
  }

  /**
   * Create a port candidate set considering the side of the endpoint of the
   * edge if this is within a
   * {@link #TOLERANCE shortest distance to one of the node sides}. If the end
   * point is not at a side of the node bounds, the method returns
   * <code>null</code>.
   */
  private static ArrayList createPortCandidates(LayoutGraph graph, Edge edge,
      EdgeLayoutDescriptor descriptor, boolean source) {
    // The point is taken relative to the node centre, which matches the half width and half height
    // bounds in findNearestPortSide.
    YPoint p = source ? graph.getSourcePointRel(edge) : graph
        .getTargetPointRel(edge);
    NodeLayout n = graph.getNodeLayout(source ? edge.source() : edge.target());
    int side = findNearestPortSide(n, p);
    if (side != -1) {
      ArrayList result = new ArrayList(2);
      // A positive sketch violation penalty adds a zero-cost candidate at the exact current point,
      // so keeping the port costs less than the any-side candidate with that penalty.
      if (descriptor.getPenaltySettings().getSketchViolationPenalty() > 0.0d) {
        // This candidate pins the port to the current offset on the detected side at no cost.
        result.add(PortCandidate.createCandidate(p.getX(), p.getY(), side, 0d));
      }
      // Mask 255 allows any side, and the only cost is the sketch violation penalty.
      result.add(PortCandidate.createCandidate(255, descriptor
          .getPenaltySettings().getSketchViolationPenalty()));
      return result;
    }
    return null;
  }

  /**
   * 
   * @return side of point <code>p</code> on node bounds <code>n</code> or
   *         <code>-1</code> if it is not at a side.
   */
  private static int findNearestPortSide(NodeLayout n, YPoint p) {
    int side = -1;
    // Bounds are relative to the node centre; a node 40 wide and 20 high gives left -20, right 20,
    // top -10 and bottom 10.
    double left = -n.getWidth() * 0.5d;
    double right = n.getWidth() * 0.5d;
    double top = -n.getHeight() * 0.5d;
    double bottom = n.getHeight() * 0.5d;
    // Points beyond the half width or height plus TOLERANCE are rejected; for a node of width 40 a
    // relative x of 20.6 lies outside, 20.5 inside.
    if (Math.abs(p.getX()) > right + TOLERANCE
        || Math.abs(p.getY()) > bottom + TOLERANCE) {
      return -1;
    }
    // Exact hits are checked in the order top, right, bottom, left, so a corner point goes to the
    // first matching side.
    if (p.getY() == top) {
      return PortCandidate.NORTH;
    }
    if (p.getX() == right) {
      return PortCandidate.EAST;
    }
    if (p.getY() == bottom) {
      return PortCandidate.SOUTH;
    }
    if (p.getX() == left) {
      return PortCandidate.WEST;
    }
    /*
     * otherwise take the nearest side
     */
    double d = top - p.getY();
    side = PortCandidate.NORTH;
    double prev = Math.abs(d);
    d = right - p.getX();
    if (Math.abs(d) < prev) {
      side = PortCandidate.EAST;
      prev = Math.abs(d);
    }
    d = bottom - p.getY();
    if (Math.abs(d) < prev) {
      side = PortCandidate.SOUTH;
      prev = Math.abs(d);
    }
    d = left - p.getX();
    if (Math.abs(d) < prev) {
      side = PortCandidate.WEST;
      prev = Math.abs(d);
    }
    // end point is near a side
    return prev < TOLERANCE ? side : -1;
  }

  /**
   * For given fixed direction, we return a candidate without penalty pointing
   * in the fixed direction, and candidates for the other sides with the sketch
   * violation penalty. If the segment is orthogonal to the direction, only the
   * side pointing away from it in the segment's direction and the opposite
   * side are added.
   * 
   * @param d
   *          The fixed direction.
   * @param s
   *          The adjacent segment of the affected edge.
   * @param first
   *          If candidate shall be set for first or last node of edge.
   * @param sketchViolationPenalty
   *          The penalty value for a sketch violation.
   * @return An ArrayList containing the candidates.
   */
  private static ArrayList createDirectionCandidates(final Direction d,
      final LineSegment s, final boolean first, final double sketchViolationPenalty) {
    final ArrayList result = new ArrayList(3);
    // Only UP and DOWN take this branch; every other direction is handled below as horizontal.
    if (Direction.UP.equals(d) || Direction.DOWN.equals(d)) {
      final boolean up = Direction.UP.equals(d);
      /*
       * we always set a zero-penalty candidate for the exact direction
       */
      result.add(PortCandidate.createCandidate(0, 0,
          up ? PortCandidate.NORTH : PortCandidate.SOUTH));
      if (s.isHorizontal()) {
        // For a horizontal segment the side facing away from the segment's run is chosen, and
        // which side that is flips between the first and the last end of the edge.
        if ((s.getDeltaX() > 0.0d) == first) {
          result.add(PortCandidate.createCandidate(0, 0,
              PortCandidate.WEST, sketchViolationPenalty));
        } else {
          result.add(PortCandidate.createCandidate(0, 0,
              PortCandidate.EAST, sketchViolationPenalty));
        }
        result.add(PortCandidate.createCandidate(0, 0,
            up ? PortCandidate.SOUTH : PortCandidate.NORTH, sketchViolationPenalty));
        return result;
      }
      // A segment not orthogonal to the direction allows both sides across it, each with the
      // penalty.
      result.add(PortCandidate.createCandidate(0, 0,
          PortCandidate.WEST, sketchViolationPenalty));
      result.add(PortCandidate.createCandidate(0, 0,
          PortCandidate.EAST, sketchViolationPenalty));
      return result;
    }
    // Any direction other than RIGHT yields a west candidate here, so LEFT and any unknown
    // direction are treated alike.
    final boolean right = Direction.RIGHT.equals(d);
    result.add(PortCandidate.createCandidate(0, 0,
        right ? PortCandidate.EAST : PortCandidate.WEST));
    // This mirrors the horizontal segment case above with the axes swapped: the side facing away
    // from the segment's run flips between the first and the last end.
    if (s.isVertical()) {
      if ((s.getDeltaY() > 0.0d) == first) {
        result.add(PortCandidate.createCandidate(0, 0,
            PortCandidate.NORTH, sketchViolationPenalty));
      } else {
        result.add(PortCandidate.createCandidate(0, 0,
            PortCandidate.SOUTH, sketchViolationPenalty));
      }
      result.add(PortCandidate.createCandidate(0, 0,
          right ? PortCandidate.WEST : PortCandidate.EAST, sketchViolationPenalty));
      return result;
    }
    // A segment not orthogonal to the direction allows both sides across it, and each one gets the
    // penalty.
    result.add(PortCandidate.createCandidate(0, 0,
        PortCandidate.SOUTH, sketchViolationPenalty));
    result.add(PortCandidate.createCandidate(0, 0,
        PortCandidate.NORTH, sketchViolationPenalty));
    return result;
  }

  /**
   * Moves overridden label data to the dummy edges: labels at routed segments
   * are added to the overridden data of their dummy edge, the others get label
   * layout objects on their dummy edge.
   */
  private static void transferLabelBounds(final LayoutGraph graph,
      final RoutingBundleManager bundles, final LabelLayoutFactory labelFactory,
      final EdgeMap overriddenLabelData, final SplitEdge routedEdge,
      LabelLayoutData[] labelLayoutData, final PolylineScopeInfo scopeInfo) {
    Edge edge = routedEdge.edge;
    for (int i = 0; i < labelLayoutData.length; ++i) {
      LabelLayoutData data = labelLayoutData[i];
      // findDummyEdge throws if the label's segment index lies in no run, so every label index
      // must fall within the original path's segments.
      SegmentRun groupEdge = routedEdge.findDummyEdge(scopeInfo.getLabelSegmentIndex(i));
      // Labels on a selected segment whose dummy edge is routed stay as overridden data; all
      // others are frozen as label layouts at their current placement.
      if (scopeInfo.isLabelAtSelectedSegment(i)
          && bundles.isRoutable(groupEdge.edge)) {
        addLabelData(groupEdge.edge, data, overriddenLabelData);
        continue;
      }
      /*
       * copy label layout data as label layout object to segment dummy
       */
      EdgeLabelLayout el = graph.getEdgeLabelLayout(edge)[i];
      // The placement is computed on the original edge, which is still visible at this point, so
      // it reflects the current layout.
      OrientedRectangle tmp = el.getLabelModel()
          .getLabelPlacement(el.getOrientedBox().getSize(),
              graph.getEdgeLayout(edge), graph.getNodeLayout(edge.source()),
              graph.getNodeLayout(edge.target()), el.getModelParameter());
      // The new layout receives its own rectangle, so the adoptValues call below does not write
      // into the same object.
      EdgeLabelLayout newLayout = labelFactory.createEdgeLabelLayout(
          groupEdge.edge, new OrientedRectangle(tmp), el.getLabelModel(), el
              .getPreferredPlacementDescriptor());
      labelFactory.addLabelLayout(groupEdge.edge, newLayout);
      // The original label data takes over the computed bounds so it keeps its current position.
      data.getBounds().adoptValues(tmp);
    }
  }

  /**
   * Appends <code>data</code> to the label data stored for edge
   * <code>e</code>.
   */
  private static void addLabelData(Edge e, LabelLayoutData data,
      EdgeMap overriddenLabelData) {
    // The first label creates a one-element array, and each further label copies the array one
    // slot longer with the new data last, so two stored labels become three.
    if (overriddenLabelData.get(e) == null) {
      overriddenLabelData.set(e, new LabelLayoutData[] { data });
      return;
    }
    LabelLayoutData[] tmp = (LabelLayoutData[]) overriddenLabelData.get(e);
    LabelLayoutData[] result = new LabelLayoutData[tmp.length + 1];
    System.arraycopy(tmp, 0, result, 0, tmp.length);
    result[result.length - 1] = data;
    overriddenLabelData.set(e, result);
  }
  
  private static void moveLabelLayouts(LayoutGraph graph,
      AutoScopeInfo scopeInfo, LabelLayoutFactory labelFactory,
      SplitEdge routedEdge, EdgeLabelLayout[] labelLayout) {
    /*
     * put labels at unselected segments to dummy edges of corresponding
     * segments and remember the original label layouts there
     */
    HashSet selectedSet = new HashSet(scopeInfo.getSegmentsToRoute());
    for (int i = 0; i < labelLayout.length; ++i) {
      EdgeLabelLayout el = labelLayout[i];
      // Labels on selected segments are left on the original edge here; only labels on unselected
      // segments move to a fixed dummy edge.
      if (!selectedSet
          .contains(new Integer(scopeInfo.getLabelSegmentIndex(i)))) {
        SegmentRun groupEdge = routedEdge
            .findDummyEdge(scopeInfo.getLabelSegmentIndex(i));
        Edge edge = graph.getFeature(el);
        OrientedRectangle tmp = el.getLabelModel().getLabelPlacement(
            el.getOrientedBox().getSize(), graph.getEdgeLayout(edge), graph
                .getNodeLayout(edge.source()), graph
                .getNodeLayout(edge.target()), el.getModelParameter());
        EdgeLabelLayout newLayout = labelFactory.createEdgeLabelLayout(
            groupEdge.edge, tmp, el.getLabelModel(), el
                .getPreferredPlacementDescriptor());
        labelFactory.addLabelLayout(groupEdge.edge, newLayout);
        // The original label layout is kept in the same order as the new one, so restoreEdgePaths
        // can pair them by index.
        groupEdge.addLabelLayout(el);
      }
    }
  }
  
  /**
   * The range first to last excludes last; for example first 1 and last 3 give the first points of
   * segments 1 and 2 plus the second point of segment 2, three points in all.
   */
  private static void setPathFromSegments(LayoutGraph graph,
      Edge segmentEdge, YPointPath path, int first, int last) {
    final YList points = new YList();
    // Consecutive segments share end points, so only first points are taken plus the last
    // segment's second point; first equal to last gives an empty path.
    for (int l = first; l < last; ++l) {
      final LineSegment seg = path.getLineSegment(l);
      points.add(seg.getFirstEndPoint());
      if (l == last - 1) {
        points.add(seg.getSecondEndPoint());
      }
    }
    graph.setPath(segmentEdge, points);
  }
  
  /**
   * The candidate that continues the segment away from the end costs nothing, and the two sides
   * across it cost routingPenalty; first selects the edge's first end rather than its last.
   */
  private static ArrayList createSegmentCandidates(final LineSegment s,
      final boolean first, final EdgeLayoutDescriptor descriptor) {
    final double bendPenalty = descriptor
        .getPenaltySettings().getBendPenalty();
    // Without the special routing style, the side candidates cost exactly the bend penalty.
    double routingPenalty = bendPenalty;
    final boolean maxSharing = descriptor.getRoutingStyle() == EdgeLayoutDescriptor.ROUTING_STYLE_OCTILINEAR;
    if (maxSharing) {
      // Routing style 1 raises the cost of the side candidates by at least STYLE_MARGIN, for
      // example bend penalty 1 gives 1 + 5 = 6.
      routingPenalty += Math.max(2.0d * bendPenalty, STYLE_MARGIN);
    }
    final ArrayList result = new ArrayList(3);
    if (EdgeRouter.isHorizontal(s)) {
      // try horizontal direction of the segment that points away from
      // source or target
      if ((s.getDeltaX() > 0.0d) == first) {
        result.add(PortCandidate
            .createCandidate(0, 0, PortCandidate.WEST));
      } else {
        result.add(PortCandidate
            .createCandidate(0, 0, PortCandidate.EAST));
      }
      result.add(PortCandidate.createCandidate(0, 0,
          PortCandidate.NORTH, routingPenalty));
      result.add(PortCandidate.createCandidate(0, 0,
          PortCandidate.SOUTH, routingPenalty));
      return result;
    }
    if (EdgeRouter.isVertical(s)) {
      if ((s.getDeltaY() > 0.0d) == first) {
        result.add(PortCandidate
            .createCandidate(0, 0, PortCandidate.NORTH));
      } else {
        result.add(PortCandidate
            .createCandidate(0, 0, PortCandidate.SOUTH));
      }
      result.add(PortCandidate.createCandidate(0, 0,
          PortCandidate.EAST, routingPenalty));
      result.add(PortCandidate.createCandidate(0, 0,
          PortCandidate.WEST, routingPenalty));
      return result;
    }
    // A segment that passes neither router test allows any side without penalty.
    result.add(PortCandidate.createCandidate(0, 0,
        255));
    return result;
  }
  
  /**
   * Removes the margin that was added to routed dummy edges with routing style
   * 1.
   */
  static void shrinkSegmentMargins(final RoutingBundleManager bundles, final ArrayList segmentList) {
    // A null or empty list does nothing, so callers may pass the result of collectRoutedEdges
    // directly.
    if (segmentList != null && !segmentList.isEmpty()) {
      for (Iterator iter = segmentList.iterator(); iter.hasNext();) {
        final SplitEdge r = (SplitEdge) iter.next();
        for (int i = 0; i < r.segments.size(); i++) {
          final Edge theSegment = ((SegmentRun) r.segments.get(i)).edge;
          // The same routability and style test as in collectRoutedEdges selects the edges, so
          // only those that received the margin lose it.
          if (bundles.isRoutable(theSegment)) {
            EdgeLayoutDescriptor elt = bundles.getEdgeLayoutDescriptor(theSegment);
            if (elt.getRoutingStyle() == EdgeLayoutDescriptor.ROUTING_STYLE_OCTILINEAR) {
              elt.setMinimalFirstSegmentLength(elt
                  .getMinimalFirstSegmentLength()
                  - STYLE_MARGIN);
              elt.setMinimalLastSegmentLength(elt
                  .getMinimalLastSegmentLength()
                  - STYLE_MARGIN);
            }
          }
        }
      }
    }
  }

  static void restoreEdgePaths(LayoutGraph graph, RoutingBundleManager bundles,
      ArrayList segmentList) {
    /*
     * Move the path points of the dummy edges back to the original edge,
     * update the original label layouts and remove the dummy nodes.
     */
    if (segmentList != null && !segmentList.isEmpty()) {
      for (Iterator it = segmentList.iterator(); it.hasNext();) {
        final SplitEdge r = (SplitEdge) it.next();
        final Edge edge = r.edge;
        // The original edge is unhidden before its path and labels are written back.
        graph.unhide(edge);
        YList path = new YList();
        for (int i = 0; i < r.segments.size(); ++i) {
          final Edge segmentEdge = ((SegmentRun) r.segments.get(i)).edge;
          // Each dummy path starts and ends at the dummy nodes or the original end points, so
          // consecutive paths meet at the same point.
          final YList l = graph.getPathList(segmentEdge);
          final boolean isBundled = bundles.isRoutable(segmentEdge);
          if (isBundled) {
            // Only routed dummy paths are thinned, so fixed runs keep every original point.
            removeCollinearPoints(l);
          }
          // The first dummy path is appended whole, and later paths are trimmed against the points
          // already collected.
          if (!path.isEmpty()) {
            // Neighbouring dummy paths share the dummy node point, so the duplicate last point is
            // dropped before appending.
            path.popLast();
            /*
             * drop the first point of the partial path if it lies on a line
             * with the previous point and its successor
             */
            if (isCollinear((YPoint) path.last(),(YPoint) l.first(),
                (YPoint) l.firstCell().succ().getInfo())) {
              l.pop();
            }
          }
          path.addAll(l);
        }
        graph.setPath(edge, path);
        // Labels are updated after the combined path is set, so new model parameters are computed
        // against the restored original edge.
        for (int i = 0; i < r.segments.size(); ++i) {
          final SegmentRun segmentEdge = (SegmentRun) r.segments.get(i);
          final ArrayList runLabels = segmentEdge.labelLayouts;
          if (runLabels != null) {
            EdgeLabelLayout[] e = graph.getEdgeLabelLayout(segmentEdge.edge);
            for (int j = 0; j < e.length; j++) {
              EdgeLabelLayout el1 = e[j];
              OrientedRectangle tmp = el1.getLabelModel()
                  .getLabelPlacement(el1.getOrientedBox().getSize(),
                      graph.getEdgeLayout(segmentEdge.edge),
                      graph.getNodeLayout(segmentEdge.edge.source()),
                      graph.getNodeLayout(segmentEdge.edge.target()),
                      el1.getModelParameter());
              // Labels are paired by position, which holds as long as the dummy edge's label
              // layouts were added in the same order as labelLayouts.
              EdgeLabelLayout el2 = (EdgeLabelLayout) segmentEdge.labelLayouts.get(j);
              el2.setModelParameter(el2.getLabelModel().createModelParameter(
                  tmp, graph.getEdgeLayout(edge), graph.getNodeLayout(edge
                      .source()), graph.getNodeLayout(edge.target())));
              // The original label also takes the computed box, so its bounds match the new model
              // parameter.
              el2.getOrientedBox().adoptValues(tmp);
            }
          }
        }
        /*
         * remove the dummy nodes
         */
        for (NodeCursor nc = r.dummyNodes.nodes(); nc.ok(); nc.next()) {
          graph.removeNode(nc.node());
        }
      }
    }
  }

  /**
   * Removes points that lie on a line with their neighbours.
   */
  static void removeCollinearPoints(final YList path) {
    // Paths with fewer than three points have no inner point, and the first and last points are
    // never removed because prev starts at the first cell and the loop stops before the last.
    if (path.size() < 3) {
      return;
    }
    ListCell prev = path.firstCell();
    ListCell current = prev.succ();
    ListCell next = current.succ();
    while (next != null) {
      ListCell post = next.succ();
      if (isCollinear(
          (YPoint) prev.getInfo(), (YPoint) current.getInfo(), (YPoint) next
              .getInfo())) {
        // Removing a cell never touches prev or next, so the walk continues with the cells already
        // fetched.
        path.removeCell(current);
        // After a removal prev stays in place, so the next triple checks prev against the
        // following points and whole collinear runs collapse.
        current = prev;
      }
      prev = current;
      current = next;
      next = post;
    }
  }

  /**
   * Tests the exact coordinates and the coordinates rounded to six decimal
   * places.
   */
  private static boolean isCollinear(final YPoint source, final YPoint label,
      YPoint target) {
    // The rounded test catches points that are collinear except for floating noise beyond six
    // decimal places.
    return (Geom.orientation(source.x, source.y, label.x, label.y, target.x,
        target.y) == 0)
        || (Geom.orientation(roundToScale(source.x), roundToScale(source.y),
            roundToScale(label.x), roundToScale(label.y), roundToScale(target.x),
            roundToScale(target.y)) == 0);
  }

  private static double roundToScale(final double d) {
    // Rounds to six decimal places, for example 1.23456789 becomes 1.234568.
    return Math.rint(d * ROUNDING_SCALE) / ROUNDING_SCALE;
  }

  /**
   * 
   * @return <code>true</code> if all segments were marked as routed
   *         <code>false</code> else.
   */
  private static boolean areAllSegmentsRouted(final boolean[] isRouted) {
    // An empty array yields true, but collectRoutedEdges only calls this after at least one index
    // was marked.
    for (int i = 0; i < isRouted.length; i++) {
      boolean b = isRouted[i];
      if (!b) {
        return false;
      }
    }
    return true;
  }

  /**
   * Holds the hidden original edge, its SegmentRun list in path order and the dummy nodes inserted
   * between the runs.
   */
  static class SplitEdge {
    Edge edge;

    ArrayList segments;

    NodeList dummyNodes;

    SplitEdge(final Edge e) {
      segments = new ArrayList(4);
      dummyNodes = new NodeList();
      edge = e;
    }

    /**
     * A linear search is used; since the runs are contiguous and do not overlap, at most one run
     * matches.
     */
    SegmentRun findDummyEdge(int segmentIndex) {
      for (int i = 0; i < segments.size(); ++i) {
        SegmentRun groupEdge = (SegmentRun) segments.get(i);
        if (segmentIndex >= groupEdge.startIndex
            && segmentIndex <= groupEdge.endIndex) {
          return groupEdge;
        }
      }
      // Reaching here means the index lies in no run, which callers must never produce.
      throw new IllegalStateException("No dummy edge found for segment index "
          + segmentIndex);
    }

  }

  /**
   * One dummy edge together with the closed range of original segment indices it covers, both
   * start and end included.
   */
  private static class SegmentRun {

    Edge edge;

    int startIndex;

    int endIndex;

    /**
     * Stays null until a label is moved here, and restoreEdgePaths skips runs whose list is null.
     */
    ArrayList labelLayouts;

    SegmentRun(final Edge e, int start, int end) {
      edge = e;
      startIndex = start;
      endIndex = end;
    }

    /**
     * The list is created on first use with a small initial capacity.
     */
    void addLabelLayout(EdgeLabelLayout layout) {
      if (labelLayouts == null) {
        labelLayouts = new ArrayList(3);
      }
      labelLayouts.add(layout);
    }
  }

}
