/*
 * Before routing, this scope picks which edges of each bus get rerouted, driven by the router's
 * settings and bus descriptors. init copies the router's label, grid and time settings, then
 * returns true only when some affected edge uses the ROUTE_AFFECTED or ROUTE_SEGMENTS_ONLY policy,
 * and reads the bus descriptor provider. handleBuses groups edges by bus and either marks each
 * edge for whole-edge routing or collects it as ordered or to-be-fixed. Edges that
 * markInvalidBusEdges returns are then hidden from the descriptor provider, so onSameBus stops
 * pairing them. pathsOverlap counts two paths as overlapping when parallel axis-aligned segments
 * from different paths intersect.
 */
package graph.layout.router.polyline;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.YList;
import y.geom.IntersectionAlgorithm;
import y.geom.LineSegment;
import y.geom.PlaneObject;
import y.geom.YLineSegmentCursor;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.router.AutoScopeInfo;
import y.layout.router.AutoScopeSupport;
import y.util.DataProviderAdapter;

class BusAwareAutoScope extends AutoScopeSupport {
  static final int STYLE_DEFAULT   = 0;
  static final int STYLE_ORTHOGONAL = 1;
  static final int STYLE_SEGMENTED = 2;
  private final EdgeRouter edgeRouter;

  private DataProvider busDescriptorProvider;
  private DataProvider originalProvider;

  BusAwareAutoScope(EdgeRouter router) {
    edgeRouter = router;
    routerEps = 1E-6;
  }
  boolean hasPendingLabels() {
    return hasLabelsToPlace;
  }

  protected boolean init(LayoutGraph graph, Layouter layouter, DataProvider affectedEdgesDpKey) {
    // Edge label overlaps are tolerated only when the router neither considers edge labels nor
    // places them itself.
    edgeLabelOverlapsAllowed = !edgeRouter.isConsiderEdgeLabelsEnabled() && !edgeRouter.isIntegratedEdgeLabelingEnabled();
    nodeLabelOverlapsAllowed = !edgeRouter.isConsiderNodeLabelsEnabled();
    routingStyleDeviationAllowed = false;
    integratedEdgeLabelingEnabled = edgeRouter.isIntegratedEdgeLabelingEnabled();
    // Short time budgets (under 1000) switch on the simple route correction.
    applySimpleRouteCorrection = edgeRouter.getMaximumDuration() < 1000;

    Grid g = edgeRouter.getGrid();
    if (g != null) {
      gridSpacing = g.getSpacing();
      gridOrigin = new YPoint(g.getOriginX(), g.getOriginY());
    } else {
      // A spacing of 0 stands for no grid; gridOrigin keeps its previous value in that case.
      gridSpacing = 0;
    }

    // check whether to handle bus or not:
    boolean affectsBusEdges = false;
    // The scan stops at the first affected edge with a bus-relevant policy; one such edge is
    // enough to enable bus handling.
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (affectedEdgesDpKey.getBool(e)) {
        EdgeLayoutDescriptor d = edgeRouter.getEdgeLayoutDescriptor(e);
        if (d.getRoutingPolicy() == EdgeLayoutDescriptor.ROUTE_AFFECTED ||
            d.getRoutingPolicy() == EdgeLayoutDescriptor.ROUTE_SEGMENTS_ONLY) {

          affectsBusEdges = true;
          break;
        }
      }
    }
    if (!affectsBusEdges) {
      return false;
    }

    busDescriptorProvider = graph.getDataProvider(EdgeRouter.BUS_DESCRIPTOR_DPKEY);
    // originalProvider keeps the provider as first read, because handleBuses may later replace
    // busDescriptorProvider with a masking wrapper.
    originalProvider = busDescriptorProvider;

    return true;
  }

  protected double getMinimumNodeToEdgeDistance() {
    return edgeRouter.getMinimalNodeToEdgeDistance();
  }

  protected AutoScopeInfo createAutoScopeInfo(DataProvider affectedEdges, Edge e) {
    return new PolylineScopeInfo(edgeRouter.getEdgeLayoutDescriptor(e), affectedEdges.getBool(e));
  }

  protected AutoScopeInfo getAutoScopeInfo(Edge e) {
    return (PolylineScopeInfo) super.getAutoScopeInfo(e);
  }

  protected int getRoutingStyle(Edge e) {
    byte edgeStyle = ((PolylineScopeInfo)getAutoScopeInfo(e)).getDescriptor().getRoutingStyle();
    // Octilinear maps to STYLE_ORTHOGONAL and a raw style value of 2 maps to STYLE_SEGMENTED;
    // every other style yields STYLE_DEFAULT.
    if(edgeStyle == EdgeLayoutDescriptor.ROUTING_STYLE_OCTILINEAR)
      return STYLE_ORTHOGONAL;
    else if(edgeStyle == 2)
      return STYLE_SEGMENTED;
    return STYLE_DEFAULT;
  }

  protected boolean onSameBus(Edge e1, Edge e2) {
    // The result is false when no provider exists or e1 has no descriptor, so edges without a bus
    // never count as sharing one.
    return busDescriptorProvider != null &&
           busDescriptorProvider.get(e1) != null &&
           busDescriptorProvider.get(e1).equals(busDescriptorProvider.get(e2));
  }

  protected void handleBuses(LayoutGraph graph) {
    final HashMap edgeListMap = new HashMap();
    List buses = BusCollector.collectBuses(graph, edgeListMap);
    if(buses.isEmpty()) return;

    for (Iterator iterator = buses.iterator(); iterator.hasNext();) {
      BusDescriptor bd = (BusDescriptor) iterator.next();
      EdgeList edges = (EdgeList) edgeListMap.get(bd);
      YPointPath busPath = bd.getBusPoints();

      EdgeList orderedEdges = new EdgeList();
      EdgeList edgesToBeFixed = new EdgeList();
      for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        PolylineScopeInfo pi = (PolylineScopeInfo) getAutoScopeInfo(e);
        boolean fixed = pi.isWholeEdgeSelectedForRouting();
        // Edges already selected as a whole, or with chosen segments, are widened to whole-edge
        // routing and take no further part in the bus decision.
        if (fixed || (pi.getSegmentsToRoute() != null)) {
          pi.setWholeEdgeSelectedForRouting(true);
          continue;
        }

        if (!pi.isAffectedInOriginalScope()) {
          // the edge was out of the original routing scope
          orderedEdges.add(e);
          continue;
        }
        // Without a bus path every affected edge is a candidate for fixing; with one, only edges
        // whose path overlaps it are.
        if (busPath == null || pathsOverlap(graph.getPath(e), busPath)) {
          // no bus path given or the edge path overlaps the bus path
          edgesToBeFixed.add(e);
        } else {
          // the edge path does not overlap the bus path
          pi.setWholeEdgeSelectedForRouting(true);
        }
      }

      final HashSet invalidFixedEdges = markInvalidBusEdges(graph, orderedEdges, edgesToBeFixed);

      if( invalidFixedEdges != null && !invalidFixedEdges.isEmpty()) {
        // Edges judged invalid lose their bus descriptor, so onSameBus treats them as off the bus;
        // all other edges keep the descriptor given by the previous provider.
        final DataProvider previousProvider = busDescriptorProvider;
        // Each bus with invalid edges wraps the current provider again, so masks from earlier
        // buses stay in effect.
        busDescriptorProvider = new DataProviderAdapter() {
          public Object get(final Object dataHolder) {
            if (invalidFixedEdges.contains(dataHolder))
              return null;
            else
              return previousProvider.get(dataHolder);
          }
        };
        // Re-registering under the same key lets other code reading the graph's provider see the
        // masked descriptors.
        graph.addDataProvider(EdgeRouter.BUS_DESCRIPTOR_DPKEY, busDescriptorProvider);
      }
    }

  }

  private static boolean pathsOverlap(YPointPath p1, YPointPath p2) {
    YList l = new YList();
    // Segments are tagged by path so that crossings within one path can be told apart from
    // crossings between the two paths.
    for (YLineSegmentCursor slc = p1.lineSegments(); slc.ok(); slc.next()) {
      l.add(new TaggedSegment(slc.lineSegment(), "p1"));
    }
    for (YLineSegmentCursor slc = p2.lineSegments(); slc.ok(); slc.next()) {
      l.add(new TaggedSegment(slc.lineSegment(), "p2"));
    }
    ConflictDetector d = new ConflictDetector();
    IntersectionAlgorithm.intersect(l, d);

    return d.hasConflict();
  }

  private static boolean isVertical(LineSegment segment) {
    // The 0.51 tolerance treats near-vertical segments as vertical; for example, an x difference
    // of 0.5 counts, while 0.6 does not.
    return Math.abs(segment.getFirstEndPoint().getX() - segment.getSecondEndPoint().getX()) < 0.51;
  }

  private static boolean isHorizontal(LineSegment segment) {
    return Math.abs(segment.getFirstEndPoint().getY() - segment.getSecondEndPoint().getY()) < 0.51;
  }

  private static class TaggedSegment implements PlaneObject {
    private final LineSegment segment;
    private final Object tag;

    TaggedSegment(LineSegment segment, Object tag) {
      this.segment = segment;
      this.tag = tag;
    }
    public YRectangle getBoundingBox() {
      return segment.getBoundingBox();
    }

    /**
     * A segment shorter than the tolerance on both axes counts as both vertical and horizontal, so
     * it matches any axis-aligned segment.
     */
    boolean sameOrientation(TaggedSegment other) {
      return
      (isVertical(segment) && isVertical(other.segment)) ||
      (isHorizontal(segment) && isHorizontal(other.segment));
    }
    boolean hasDifferentTag(TaggedSegment other) {
      return ! this.tag.equals(other.tag);
    }
  }
  private static class ConflictDetector implements IntersectionAlgorithm.IntersectionHandler {
    private boolean conflict;

    public void checkIntersection(Object node1, Object node2) {
      TaggedSegment p1 = (TaggedSegment) node1;
      TaggedSegment p2 = (TaggedSegment) node2;
      // A conflict needs both segments to share an axis and come from different paths; crossings
      // at right angles do not count as overlap.
      if (p1.sameOrientation(p2) && p1.hasDifferentTag(p2)) {
        conflict = true;
      }
    }
    boolean hasConflict() {
      return conflict;
    }
  }
}
