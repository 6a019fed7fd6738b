package graph.layout.router.polyline;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.ListCell;
import y.base.Node;
import y.base.YList;
import y.geom.LineSegment;
import y.geom.YLineSegmentCursor;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.layout.AbstractLayoutStage;
import y.layout.EdgeLabelLayout;
import y.layout.LabelLayoutKeys;
import y.layout.LabelLayoutTranslator;
import y.layout.LayoutGraph;
import y.layout.PortConstraintKeys;
import y.layout.SplineRoutingSupport;
import y.util.DataProviderAdapter;
import y.util.Maps;

/**
 * {@link y.layout.SplineRoutingSupport}
 * implementation that uses the {@link graph.layout.router.polyline.EdgeLayoutDescriptor} settings
 * that are available via the {@link graph.layout.router.polyline.EdgeRouter#EDGE_LAYOUT_DESCRIPTOR_DPKEY}
 * data provider.
 */
class PolylineSplineRoutingSupport extends SplineRoutingSupport
{
  /**
   * Used twice: as is for the node-to-edge distance, and five times (15) for the first and last
   * segment lengths. Every amount added in setSplineEdges() must be subtracted in route() with the
   * same factor.
   */
  private static final double CURVE_MARGIN = 3;
  private final EdgeRouter router;
  /**
   * The edges passed to setSplineEdges(); cleared again in restoreDescriptors().
   */
  private EdgeMap affectedEdges;
  /**
   * The provider found under the descriptor key before the copies replaced it; null while nothing
   * has been saved or when the graph had none.
   */
  private DataProvider originalDescriptors;
  // may contain copies of the original EdgeLayoutDescriptors
  private EdgeMap descriptorCopies;
  /**
   * Set in setSplineEdges() if any edge's descriptor has a positive node-to-edge distance penalty;
   * route() tests the same flag and a positive distance to undo exactly the widening, e.g. 10
   * becomes 13 and then 10 again.
   */
  private boolean nodeDistanceWidened;
  /**
   * {@link Edge}s that belong to edge groups or buses.
   * Smooth connections at their fixed points are not allowed.
   */
  private HashSet fixedEdges;


  PolylineSplineRoutingSupport(final LayoutGraph layoutGraph, final EdgeRouter edgeRouter)
  {
    super(layoutGraph);
    this.router = edgeRouter;
  }


  @Override
  protected double getEdgeToEdgeDistance(final Edge edge)
  {
    // Reads descriptorCopies, not the user's provider, so spline edges see the adjusted copies and the rest
    // their own descriptors; before setSplineEdges() has filled descriptorCopies, getDescriptor() falls back to the router default.
    return getDescriptor(edge, descriptorCopies).getMinimalEdgeToEdgeDistance();
  }

  /**
   * Taken from the router, not from a descriptor, so while setSplineEdges() has widened it, this
   * returns the value plus CURVE_MARGIN.
   */
  @Override
  protected double getNodeToEdgeDistance(final Edge edge)
  {
    return router.getMinimalNodeToEdgeDistance();
  }

  @Override
  protected double getNodeToEdgeDistance(final Node node)
  {
    return router.getMinimalNodeToEdgeDistance();
  }

  @Override
  protected double getMinimumFirstSegmentLength(final Edge edge)
  {
    return getDescriptor(edge, descriptorCopies).getMinimalFirstSegmentLength();
  }

  @Override
  protected double getMinimumLastSegmentLength(final Edge edge)
  {
    return getDescriptor(edge, descriptorCopies).getMinimalLastSegmentLength();
  }

  @Override
  protected boolean allowSmoothConnectionAtFixedPoints(Edge edge)
  {
    // fixedEdges is created only in route(), so this must not be asked before route() has run for spline
    // edges.
    return !fixedEdges.contains(edge);
  }

  @Override
  protected boolean allowGroupNodeInsetIntersections()
  {
    return true;
  }

  // returns the descriptor of the given data provider or the router's default descriptor
  private EdgeLayoutDescriptor getDescriptor(final Edge edge, DataProvider edgeLayoutDescriptorDP)
  {
    // Both a missing provider and a missing entry fall back to the router's default descriptor.
    if (edgeLayoutDescriptorDP != null)
    {
      final EdgeLayoutDescriptor descriptor = (EdgeLayoutDescriptor) edgeLayoutDescriptorDP.get(edge);
      if (descriptor != null) return descriptor;
    }
    return router.getDefaultEdgeLayoutDescriptor();
  }

  // marks the affected spline edges and registers adjusted copies of their descriptors
  void setSplineEdges(final EdgeMap splineEdges)
  {
    this.affectedEdges = splineEdges;
    DataProvider elDescDP = graph.getDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
    // Without a descriptor provider, only a default routing style of 2 can produce spline edges;
    // otherwise nothing is set up and descriptorCopies stays as it was.
    if ((elDescDP == null) && (router.getDefaultEdgeLayoutDescriptor().getRoutingStyle() != 2))
    {
      return;
    }
    // Reset for each call so a flag from an earlier run does not cause widening here.
    nodeDistanceWidened = false;
    // Holds an entry for every edge, so once registered under the descriptor key, every edge still
    // resolves to a descriptor.
    descriptorCopies = Maps.createHashedEdgeMap();

    // spline edges (routing style 2) get copies of their edge layout descriptors
    // with adjusted segment lengths

    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
    {
      final Edge edge = ec.edge();
      final EdgeLayoutDescriptor descriptor = getDescriptor(edge, elDescDP);
      // nodeDistanceWidened becomes true if any edge, spline or not, has a positive node-to-edge distance penalty.
      nodeDistanceWidened |= descriptor.getPenaltySettings().getMinimalNodeToEdgeDistancePenalty() > 0;

      // An edge marked in splineEdges but with another routing style is treated as non-spline and
      // keeps its own descriptor.
      if (splineEdges.getBool(edge) && descriptor.getRoutingStyle() == 2)
      {
        markSplineEdge(edge);
        // The user's provider is saved only once, before descriptorCopies replaces it under the same key; restoreDescriptors()
        // puts it back. originalDescriptors may still be null here when the graph had no provider, and restoreDescriptors() then
        // removes the key instead.
        if (originalDescriptors == null)
        {
          originalDescriptors = elDescDP;
          graph.addDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", descriptorCopies);
        }

        // A copy is changed so the user's descriptor keeps its segment lengths; route() later
        // subtracts from this same copy.
        final EdgeLayoutDescriptor descriptorClone = descriptor.createCopy();
        descriptorCopies.set(edge, descriptorClone);
        // Lengths are read from the untouched descriptor and written to the copy, so calling this
        // twice on one copy cannot add 15 twice.
        adjustSegmentLengths(descriptor, descriptorClone);
      }
      else
      {
        // Non-spline edges share the user's or default descriptor instance; route() subtracts only
        // from spline edges, so these are never changed here.
        descriptorCopies.set(edge, descriptor);
      }
    }
    if (hasSplineEdges())
    {
      // create "free space" to move the edges apart from each other later.
      if (nodeDistanceWidened)
      {
        if (router.getMinimalNodeToEdgeDistance() > 0)
        {
          // Widens the node distance by CURVE_MARGIN (3) during routing, e.g. 10 becomes 13, to leave room
          // for moving spline edges apart; route() subtracts it again. A distance of 0 is left
          // unchanged.
          router.setMinimalNodeToEdgeDistance(router.getMinimalNodeToEdgeDistance() + CURVE_MARGIN);
        }
      }
    }
    else
    {
      // With no spline edges, descriptorCopies is dropped, but a provider registered above would remain; only
      // restoreDescriptors() restores it, and restoreDescriptors() runs only when spline edges exist.
      descriptorCopies = null;
    }
  }

  // adjusts the minimal first and last segment lengths of the copied descriptor
  private void adjustSegmentLengths(final EdgeLayoutDescriptor descriptor, final EdgeLayoutDescriptor clone)
  {
    // also make room for the segment length at source
    if (descriptor.getSourceCurveConnectionStyle() == 1)
    {
      // none needed for connection style 1
      clone.setMinimalFirstSegmentLength(0);
    }
    else if (descriptor.getMinimalFirstSegmentLength() > 0)
    {
      // Adds 5 * CURVE_MARGIN = 15, e.g. 20 becomes 35; a length of 0 stays 0, so route() subtracts only
      // when the value is positive.
      clone.setMinimalFirstSegmentLength(descriptor.getMinimalFirstSegmentLength() + 5 * CURVE_MARGIN);
    }

    // also make room for the segment length at target
    if (descriptor.getTargetCurveConnectionStyle() == 1)
    {
      // Connection style 1 sets the length to 0, so the positive-value check in route() leaves it
      // unchanged.
      clone.setMinimalLastSegmentLength(0);
    }
    else if (descriptor.getMinimalLastSegmentLength() > 0)
    {
      // As at the source, 5 * CURVE_MARGIN is added, e.g. 20 becomes 35.
      clone.setMinimalLastSegmentLength(descriptor.getMinimalLastSegmentLength() + 5 * CURVE_MARGIN);
    }
  }

  /**
   * Runs the routing either wrapped in a LabelLayoutTranslator or directly; both paths end in
   * route().
   */
  void runRouting()
  {
    // with spline edges and missing label data providers, the routing runs inside a label translator;
    // otherwise it runs directly
    if (hasSplineEdges()
            && (graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY) == null
                    || graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY) == null))
    {
      final LabelLayoutTranslator translator = new LabelLayoutTranslator();

      // Edge labels are translated and written back only when the router considers or integrates
      // them; node labels follow a separate setting.
      final boolean conf = router.isConsiderEdgeLabelsEnabled() || router.isIntegratedEdgeLabelingEnabled();
      translator.setTranslateEdgeLabelsEnabled(conf);
      translator.setWriteBackEdgeLabelsEnabled(conf);
      translator.setTranslateNodeLabelsEnabled(router.isConsiderNodeLabelsEnabled());
      translator.setResettingEdgeLabelOrientation(false);
      translator.setAutoFlippingEnabled(false);

      // the routing runs as the core layouter of the translator
      translator.setCoreLayouter(new RouteStage(this));
      // ignore the labels of affected edges unless labels are integrated
      final boolean ignoreLabels = conf
              && !router.isIntegratedEdgeLabelingEnabled()
              && graph.getDataProvider(LabelLayoutKeys.IGNORE_LABEL_KEY) == null;
      if (ignoreLabels)
      {
        // Copied into a local so the adapter keeps its own reference: route() runs inside
        // translator.doLayout() and calls restoreDescriptors(), which sets affectedEdges to null
        // while labels may still be queried.
        final EdgeMap selectedEdgesDP = affectedEdges;
        // Label ignoring is added only when no IGNORE_LABEL_KEY exists, so removing it afterwards
        // never drops a user provider.
        graph.addDataProvider(LabelLayoutKeys.IGNORE_LABEL_KEY, new DataProviderAdapter()
        {
          @Override
          public boolean getBool(final Object dataHolder)
          {
            // Only edge labels can be ignored; node labels and any other objects are never
            // ignored.
            if (!(dataHolder instanceof EdgeLabelLayout))
            {
              return false;
            }
            // Labels of affected edges are ignored; labels whose edge cannot be found count as not
            // ignored.
            final Edge e = graph.getFeature((EdgeLabelLayout) dataHolder);
            return e != null && selectedEdgesDP.getBool(e);
          }
        });
      }
      // The translator's core stage calls route(), so descriptors are restored before edge labels
      // are written back.
      translator.doLayout(graph);
      // If doLayout throws, the temporary provider is not removed.
      if (ignoreLabels)
      {
        // the temporarily added IGNORE_LABEL_KEY should be removed again
        graph.removeDataProvider(LabelLayoutKeys.IGNORE_LABEL_KEY);
      }
    }
    else
    {
      // Runs without a translator when there are no spline edges or when both label layout
      // providers already exist.
      route();
    }
  }

  protected void route()
  {
    if (hasSplineEdges())
    {
      // The order matters: the extra segment length and node distance added in setSplineEdges() are taken back
      // before fixed points are computed and super.route() runs.
      prepare();

      // collects the edges whose fixed points get no smooth connections
      fixedEdges = new HashSet();

      // reverse segment length correction for spline edges
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
      {
        final Edge edge = ec.edge();
        if (isSplineEdge(edge))
        {
          final EdgeLayoutDescriptor descriptor = getDescriptor(edge, descriptorCopies);
          if (descriptor.getMinimalFirstSegmentLength() > 0)
          {
            // Subtracts exactly the 15 added in adjustSegmentLengths(); this changes the copy in descriptorCopies, and for a
            // non-positive length nothing was added, so nothing is taken away.
            descriptor.setMinimalFirstSegmentLength(descriptor.getMinimalFirstSegmentLength() - 5 * CURVE_MARGIN);
          }
          if (descriptor.getMinimalLastSegmentLength() > 0)
          {
            descriptor.setMinimalLastSegmentLength(descriptor.getMinimalLastSegmentLength() - 5 * CURVE_MARGIN);

          }
        }
      }

      // undo the increased node distance
      if (nodeDistanceWidened)
      {
        // Same test as the widening, so a distance of 0 is left alone in both places; e.g. 13 is
        // set back to 10.
        if (router.getMinimalNodeToEdgeDistance() > 0)
        {
          router.setMinimalNodeToEdgeDistance(router.getMinimalNodeToEdgeDistance() - CURVE_MARGIN);
        }
      }

      // Labels get absolute positions before fixed points are added for their segments, and this
      // happens only when edge labels take part in routing.
      if (router.isIntegratedEdgeLabelingEnabled() || router.isConsiderEdgeLabelsEnabled())
      {
        /*
         * Assign absolute positions to the edge labels.
         */
        translateEdgeLabelsToAbsolutePositions();
        /*
         *  Add fixpoints for labeled segments
         */
        addFixPointsForLabeledSegments(graph.getEdgeList());
      }

      // add fixed points for edge groups
      final DataProvider ownerGroups = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY);
      final DataProvider targetGroups = graph.getDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY);
      // Either a source or a target group provider is enough to add group fixed points.
      if (ownerGroups != null || targetGroups != null)
      {
        // Edges passed to the override below end up in fixedEdges, so their fixed points get no smooth
        // connections.
        addFixedPointsForEdgeGroups(graph.getEdgeList(), ownerGroups, targetGroups);
      }

      // add fixed points for buses
      final DataProvider busDP = graph.getDataProvider(EdgeRouter.BUS_DESCRIPTOR_DPKEY);
      if (busDP != null)
      {
        // Must come after fixedEdges is created, since addBusFixedPoints() adds bus edges to it.
        addBusFixedPoints(busDP);
      }
    }

    // Runs whether or not spline edges exist; without them none of the setup above takes place.
    super.route();

    if (hasSplineEdges())
    {
      // Runs only for spline edges, after routing, because the adjusted descriptors are read
      // throughout super.route().
      restoreDescriptors();
    }
  }

  // restores the original edge layout descriptor data provider
  private void restoreDescriptors()
  {
    if (originalDescriptors != null)
    {
      graph.addDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", originalDescriptors);
    }
    else
    {
      graph.removeDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
    }
    // no need for them
    descriptorCopies = null;
    // Cleared so a later call to setSplineEdges() can save the current provider again.
    originalDescriptors = null;
    // After this, isAffected() can no longer be asked until setSplineEdges() is called again.
    affectedEdges = null;
  }

  /**
   * Records the edges before delegating, so allowSmoothConnectionAtFixedPoints() already sees them
   * while the superclass computes fixed points.
   */
  protected void addFixedPointsForEdgeGroups(LayoutGraph topmost, YList edges, HashSet dummyPositions)
  {
    // remember these edges as fixed
    fixedEdges.addAll(edges);
    super.addFixedPointsForEdgeGroups(topmost, edges, dummyPositions);
  }

  protected boolean shouldUseBezierPoints(final Edge edge)
  {
    // Read from descriptorCopies, so spline edges see their copied descriptor and other edges
    // their own or the default.
    return getDescriptor(edge, descriptorCopies).isControlPointCreationEnabled();
  }


  protected boolean isAffected(final Edge edge)
  {
    // affectedEdges is set in setSplineEdges(); this fails if setSplineEdges() has not been called.
    return affectedEdges.getBool(edge);
  }

  protected byte getCurveConnectionStyle(final Edge edge, final boolean source)
  {
    final EdgeLayoutDescriptor descriptor = getDescriptor(edge, descriptorCopies);
    return source ? descriptor.getSourceCurveConnectionStyle() : descriptor.getTargetCurveConnectionStyle();
  }

  protected boolean curveShortcutsAllowed(final Edge edge, final boolean b)
  {
    return getDescriptor(edge, descriptorCopies).isCurveShortcutsAllowed();
  }

  protected double getUTurnSymmetry(final Edge edge)
  {
    return getDescriptor(edge, descriptorCopies).getCurveUTurnSymmetry();
  }

  /**
   * Adds fixed points at the intersections of the bus segments and at the points
   * where the edges of a bus meet its segments, and marks the bus edges as fixed.
   */
  private void addBusFixedPoints(final DataProvider busDp)
  {
    // collect the edges of each bus
    final Map bus2edges = new HashMap();
    // Groups edges by their BusDescriptor using the descriptor's equals and hashCode; edges
    // without a descriptor are skipped.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
    {
      final Edge e = ec.edge();
      final BusDescriptor bd = (BusDescriptor) busDp.get(e);
      if (bd != null)
      {
        if (bus2edges.containsKey(bd))
        {
          ((EdgeList) bus2edges.get(bd)).add(e);
        }
        else
        {
          // The first edge of a bus creates its list; later edges with an equal descriptor are
          // appended.
          bus2edges.put(bd, new EdgeList(e));
        }
      }
    }

    // compute fixed points for the edges of each bus
    // and fix the edges by adding them to the fixed edges set
    for (Iterator it = bus2edges.keySet().iterator(); it.hasNext();)
    {
      final BusDescriptor descriptor = (BusDescriptor) it.next();
      final EdgeList edges = (EdgeList) bus2edges.get(descriptor);

      YPointPath busPoints = descriptor.getComputedBusPoints();
      // Buses without computed points get no fixed points, and their edges are not marked in fixedEdges.
      if (busPoints == null) continue;

      ////////////////////////////////////////////////////////////////////////////////////
      // add all intersections of the bus segments to a set of points on the bus
      ////////////////////////////////////////////////////////////////////////////////////
      final Set refBusPoints = new HashSet();
      // Each segment is tested against every segment, so a bus path with 4 segments takes 16
      // intersection tests.
      for (YLineSegmentCursor slc = busPoints.lineSegments(); slc.ok(); slc.next())
      {
        final LineSegment segment = slc.lineSegment();
        // Every segment is tested against every segment, including itself and its neighbours;
        // duplicate points collapse in the set.
        for (YLineSegmentCursor ilc = busPoints.lineSegments(); ilc.ok(); ilc.next())
        {
          final LineSegment seg2 = ilc.lineSegment();
          final YPoint intersection = LineSegment.getIntersection(segment, seg2);
          if (intersection != null)
          {
            refBusPoints.add(intersection); // will be the intersections on the bus
          }
        }
      }

      //////////////////////////////////////////////////////////////////////////
      // add the route points of each edge to the list of points for the bus.
      //////////////////////////////////////////////////////////////////////////
      final HashSet busPoints2 = new HashSet(refBusPoints);
      for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next())
      {
        final Edge edge = ec.edge();
        // add all route points
        for (YLineSegmentCursor slc = busPoints.lineSegments(); slc.ok(); slc.next())
        {
          final LineSegment busSegment = slc.lineSegment();
          YPoint lastPoint = null;
          for (ListCell cell = graph.getPathList(edge).firstCell(); cell != null; cell = cell.succ())
          {
            final YPoint rotePoint = (YPoint) cell.getInfo();
            // Route points lying strictly inside a bus segment become fixed points; segment
            // endpoints are handled below.
            if (!rotePoint.equals(busSegment.getSecondEndPoint()))
            {
              if (!rotePoint.equals(busSegment.getFirstEndPoint()))
              {
                if (busSegment.contains(rotePoint))
                {
                  busPoints2.add(rotePoint);
                }
              }
            }

            if (lastPoint != null)
            {
              LineSegment routeSegment = new LineSegment(lastPoint, rotePoint);
              // A bus segment endpoint counts only when it lies strictly inside a route segment,
              // not on its ends.
              if (!lastPoint.equals(busSegment.getFirstEndPoint()) && !rotePoint.equals(busSegment.getFirstEndPoint()))
                if (routeSegment.contains(busSegment.getFirstEndPoint()))
                {
                  busPoints2.add(busSegment.getFirstEndPoint());
                }
              if (!lastPoint.equals(busSegment.getSecondEndPoint()) && !rotePoint.equals(busSegment.getSecondEndPoint()))
                if (routeSegment.contains(busSegment.getSecondEndPoint()))
                {
                  busPoints2.add(busSegment.getSecondEndPoint());
                }
            }
            lastPoint = rotePoint;
          }
        }

        // mark the edge as fixed
        fixedEdges.add(edge);
      }
      // Calls the override above, so the bus edges are recorded in fixedEdges once more.
      addFixedPointsForEdgeGroups(graph, edges, busPoints2);
    }
  }

  /**
   * A simple layout-stage that just calls the routing of its owner.
   */
  private static class RouteStage extends AbstractLayoutStage
  {
    private final PolylineSplineRoutingSupport support;

    RouteStage(final PolylineSplineRoutingSupport layouter)
    {
      this.support = layouter;
    }

    public boolean canLayout(final LayoutGraph graph)
    {
      // Always accepts the graph; it only forwards to route().
      return true;
    }

    public void doLayout(final LayoutGraph graph)
    {
      // Lets the translator run the routing as its core layouter.
      support.route();
    }
  }

}
