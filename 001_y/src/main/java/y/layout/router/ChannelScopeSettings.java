/*
 * Copies a ChannelEdgeRouter's settings into the auto-scope support it extends. init reads the
 * router's path-finder and edge-distribution strategies for grid spacing, grid origin and minimum
 * node distance, and fixes several flags. createAutoScopeInfo builds one info per edge: fixed
 * default penalties and distances, with some overwritten from the current path-finder strategy.
 * Bus handling is empty, and no two edges count as being on the same bus.
 */
package y.layout.router;

import y.base.DataProvider;
import y.base.Edge;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.Layouter;

class ChannelScopeSettings extends AutoScopeSupport
{
  /**
   * Supplies the path-finder and edge-distribution strategies; init takes the routing policy from
   * its layouter argument instead.
   */
  private final ChannelEdgeRouter router;
  /**
   * Left at 0.0 unless init finds an OrthogonalEdgeRouter path finder in its else-if branch.
   */
  private double minimumNodeDistance;

  ChannelScopeSettings(ChannelEdgeRouter router)
  {
    this.router = router;
  }

  /**
   * Bus support is switched off: handleBuses does nothing and onSameBus is false for every pair.
   */
  protected void handleBuses(LayoutGraph graph)
  {
  }

  protected boolean onSameBus(Edge edge1, Edge edge2)
  {
    return false;
  }

  /**
   * Returns false and changes nothing unless the routing policy is 1; otherwise it sets the fixed
   * flags, copies any grid settings, and returns true.
   */
  protected boolean init(LayoutGraph graph, Layouter layouter, DataProvider dataProvider) {
    // The cast needs a ChannelEdgeRouter; any other Layouter type throws ClassCastException.
    if (((ChannelEdgeRouter)layouter).getRoutingPolicy() != 1) {
      return false;
    }
    // These five flags are set the same way whatever strategies the router uses.
    this.edgeLabelOverlapsAllowed = true;
    this.nodeLabelOverlapsAllowed = true;
    this.routingStyleDeviationAllowed = false;
    this.integratedEdgeLabelingEnabled = false;
    this.applySimpleRouteCorrection = true;

    Layouter pathFinderStrategy = this.router.getPathFinderStrategy();
    // The pattern router is checked first, and the else-if keeps the OrthogonalEdgeRouter branch
    // from also running for it.
    if ((pathFinderStrategy instanceof OrthogonalPatternEdgeRouter))
    {
      OrthogonalPatternEdgeRouter patternRouter = (OrthogonalPatternEdgeRouter)pathFinderStrategy;
      if (patternRouter.isGridRoutingEnabled())
      {
        this.gridSpacing = patternRouter.getGridWidth();
        this.gridOrigin = patternRouter.getGridOrigin();
      }
    }
    else if ((pathFinderStrategy instanceof OrthogonalEdgeRouter))
    {
      OrthogonalEdgeRouter orthogonalRouter = (OrthogonalEdgeRouter)pathFinderStrategy;
      this.minimumNodeDistance = orthogonalRouter.getMinimumDistanceToNode();
      if (orthogonalRouter.isGridRoutingEnabled())
      {
        this.gridSpacing = orthogonalRouter.getGridSpacing();
        this.gridOrigin = orthogonalRouter.getGridOrigin();
      }
    }

    Layouter distributionStrategy = this.router.getEdgeDistributionStrategy();
    if ((distributionStrategy instanceof OrthogonalSegmentDistributionStage))
    {
      OrthogonalSegmentDistributionStage stage = (OrthogonalSegmentDistributionStage)distributionStrategy;
      // Falls back to the distribution stage's grid only while gridSpacing is still 0.0. Example:
      // path-finder grid off, stage grid on with width 10 and offsets 2 and 3 gives spacing 10 and
      // origin (2, 3).
      if ((this.gridSpacing == 0.0D) && (stage.isGridEnabled()))
      {
        this.gridSpacing = stage.getGridWidth();
        this.gridOrigin = new YPoint(stage.getGridOffsetX(), stage.getGridOffsetY());
      }
    }

    return true;
  }

  protected double getMinimumNodeToEdgeDistance()
  {
    return this.minimumNodeDistance;
  }

  /**
   * Reads the path-finder strategy on every call, so a strategy swapped after init still affects
   * the per-edge values.
   */
  protected AutoScopeInfo createAutoScopeInfo(DataProvider dataProvider, Edge edge)
  {
    int flag = OrthogonalEdgeRouter.controlFlag;

    // The edge's boolean from the data provider becomes the info's selected state.
    ChannelScopeInfo scopeInfo = new ChannelScopeInfo(dataProvider.getBool(edge));
    Layouter pathFinderStrategy = this.router.getPathFinderStrategy();
    if ((pathFinderStrategy instanceof OrthogonalPatternEdgeRouter))
    {
      OrthogonalPatternEdgeRouter patternRouter = (OrthogonalPatternEdgeRouter)pathFinderStrategy;
      scopeInfo.bendPenalty = patternRouter.getBendCost();
      scopeInfo.edgeCrossingPenalty = patternRouter.getEdgeCrossingCost();
      scopeInfo.edgeToEdgePenalty = patternRouter.getEdgeOverlapCost();
      // First and last segment lengths both take the one minimum distance.
      scopeInfo.minFirstSegmentLength = patternRouter.getMinimumDistance();
      scopeInfo.minLastSegmentLength = patternRouter.getMinimumDistance();
      // With flag at zero, a pattern router's info returns here, so the OrthogonalEdgeRouter block
      // below never adds to it.
      if (flag == 0) {
        return scopeInfo;
      }
    }
    if ((pathFinderStrategy instanceof OrthogonalEdgeRouter))
    {
      OrthogonalEdgeRouter orthogonalRouter = (OrthogonalEdgeRouter)pathFinderStrategy;
      scopeInfo.edgeCrossingPenalty = orthogonalRouter.getCrossingCost();
      // The router's minimum distance becomes the edge-to-edge distance; the default 3.0 stays for
      // other strategies.
      scopeInfo.edgeToEdgeDistance = orthogonalRouter.getMinimumDistance();
    }

    return scopeInfo;
  }

  /**
   * Each field starts at a fixed default, and createAutoScopeInfo overwrites only some of them.
   * The rest, such as the node crossing penalty 3000.0 and the port violation penalty 10000.0,
   * keep their defaults.
   */
  private static class ChannelScopeInfo extends AutoScopeInfo
  {
    private double minFirstSegmentLength = 10.0D;
    private double minLastSegmentLength = 10.0D;
    private double edgeToEdgeDistance = 3.0D;
    private double edgeToEdgePenalty = 5.0D;
    private double groupNodeToEdgePenalty = 10.0D;
    private double nodeToEdgePenalty = 10.0D;
    private double edgeCrossingPenalty = 1.0D;
    private double edgeLabelCrossingPenalty = 13.0D;
    private double nodeCrossingPenalty = 3000.0D;
    private double nodeLabelCrossingPenalty = 13.0D;
    private double groupNodeCrossingPenalty = 20.0D;
    private double bendPenalty = 3.0D;
    private double sketchViolationPenalty = 4.5D;
    private double portViolationPenalty = 10000.0D;

    public ChannelScopeInfo(boolean selected)
    {
      super(selected);
    }

    public boolean localRouting()
    {
      return false;
    }

    protected double getMinimumFirstSegmentLength()
    {
      return this.minFirstSegmentLength;
    }

    protected double getMinimumLastSegmentLength()
    {
      return this.minLastSegmentLength;
    }

    protected double getMinimumEdgeToEdgeDistance()
    {
      return this.edgeToEdgeDistance;
    }

    protected double getMinimumEdgeToEdgeDistancePenalty()
    {
      return this.edgeToEdgePenalty;
    }

    protected double getMinimumGroupNodeToEdgeDistancePenalty()
    {
      return this.groupNodeToEdgePenalty;
    }

    protected double getMinimumNodeToEdgeDistancePenalty()
    {
      return this.nodeToEdgePenalty;
    }

    protected double getEdgeCrossingPenalty()
    {
      return this.edgeCrossingPenalty;
    }

    /**
     * Self crossings cost the same as crossings with other edges.
     */
    protected double getSelfCrossingPenalty()
    {
      return getEdgeCrossingPenalty();
    }

    protected double getEdgeLabelCrossingPenalty()
    {
      return this.edgeLabelCrossingPenalty;
    }

    protected double getNodeCrossingPenalty()
    {
      return this.nodeCrossingPenalty;
    }

    protected double getNodeLabelCrossingPenalty()
    {
      return this.nodeLabelCrossingPenalty;
    }

    protected double getGroupNodeCrossingPenalty()
    {
      return this.groupNodeCrossingPenalty;
    }

    protected double getBendPenalty()
    {
      return this.bendPenalty;
    }

    protected double getSketchViolationPenalty()
    {
      return this.sketchViolationPenalty;
    }

    protected double getPortViolationPenalty()
    {
      return this.portViolationPenalty;
    }

    protected boolean isDirectGroupContentEdgeRoutingEnabled()
    {
      return false;
    }
  }
}
