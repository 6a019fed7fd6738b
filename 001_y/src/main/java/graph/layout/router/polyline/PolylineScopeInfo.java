/*
 * Adapts an edge layout descriptor to AutoScopeInfo so the generic routing scope can read polyline
 * settings. The descriptor is fixed at construction, and each getter looks up its minimal length,
 * distance, penalty or group-routing value from the descriptor on every call instead of caching
 * it. The descriptor's routing policy also decides the scope. ROUTE_ALWAYS together with a wholly
 * selected edge marks the whole edge for routing, and ROUTE_SEGMENTS_ONLY makes localRouting
 * report true.
 */
package graph.layout.router.polyline;

import java.util.ArrayList;

import y.layout.router.AutoScopeInfo;

class PolylineScopeInfo extends AutoScopeInfo {
  private final EdgeLayoutDescriptor descriptor;

  PolylineScopeInfo(EdgeLayoutDescriptor descriptor, boolean wholeEdgeSelected) {
    super(wholeEdgeSelected);
    this.descriptor = descriptor;

    // Whole-edge routing is requested only when the edge is wholly selected and the policy is
    // ROUTE_ALWAYS; in every other case, the state set by super(wholeEdgeSelected) is left as it
    // is.
    if (wholeEdgeSelected && descriptor.getRoutingPolicy() == EdgeLayoutDescriptor.ROUTE_ALWAYS) {
      setWholeEdgeSelectedForRouting(true);
    }

  }

  /**
   * Runs the two-argument constructor first, so the whole-edge decision is made before the given
   * segments are passed to setSegmentsToRoute.
   */
  PolylineScopeInfo(EdgeLayoutDescriptor descriptor, boolean wholeEdgeSelected, ArrayList list) {
    this(descriptor, wholeEdgeSelected);
    this.setSegmentsToRoute(list);
  }

  EdgeLayoutDescriptor getDescriptor() {
    return descriptor;
  }

  /**
   * True only for ROUTE_SEGMENTS_ONLY; every other policy reports non-local routing.
   */
  public boolean localRouting() {
    return descriptor.getRoutingPolicy() == EdgeLayoutDescriptor.ROUTE_SEGMENTS_ONLY;
  }

  protected double getMinimumFirstSegmentLength() {
    return descriptor.getMinimalFirstSegmentLength();
  }

  protected double getMinimumLastSegmentLength() {
    return descriptor.getMinimalLastSegmentLength();
  }

  protected double getMinimumEdgeToEdgeDistance() {
    return descriptor.getMinimalEdgeToEdgeDistance();
  }

  /**
   * Penalty values are fetched through getPenaltySettings on each call, so nothing is stored in
   * this object.
   */
  protected double getMinimumEdgeToEdgeDistancePenalty() {
    return descriptor.getPenaltySettings().getMinimalEdgeToEdgeDistancePenalty();
  }

  protected double getMinimumGroupNodeToEdgeDistancePenalty() {
    return descriptor.getPenaltySettings().getMinimalGroupNodeToEdgeDistancePenalty();
  }

  protected double getMinimumNodeToEdgeDistancePenalty() {
    return descriptor.getPenaltySettings().getMinimalNodeToEdgeDistancePenalty();
  }

  protected double getEdgeCrossingPenalty() {
    return descriptor.getPenaltySettings().getEdgeCrossingPenalty();
  }

  protected double getSelfCrossingPenalty() {
    return descriptor.getPenaltySettings().getSelfCrossingPenalty();
  }

  protected double getEdgeLabelCrossingPenalty() {
    return descriptor.getPenaltySettings().getEdgeLabelCrossingPenalty();
  }

  protected double getNodeCrossingPenalty() {
    return descriptor.getPenaltySettings().getNodeCrossingPenalty();
  }

  protected double getNodeLabelCrossingPenalty() {
    return descriptor.getPenaltySettings().getNodeLabelCrossingPenalty();
  }

  protected double getGroupNodeCrossingPenalty() {
    return descriptor.getPenaltySettings().getGroupNodeCrossingPenalty();
  }

  protected double getBendPenalty() {
    return descriptor.getPenaltySettings().getBendPenalty();
  }

  @Override
  protected double getSketchViolationPenalty() {
    return descriptor.getPenaltySettings().getSketchViolationPenalty();
  }

  @Override
  protected double getPortViolationPenalty() {
    return descriptor.getPenaltySettings().getPortViolationPenalty();
  }

  /**
   * Passes on the descriptor's flag for direct routing of group content edges.
   */
  protected boolean isDirectGroupContentEdgeRoutingEnabled() {
    return descriptor.isDirectGroupContentEdgeRoutingEnabled();
  }

}
