package y.layout.router;

import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;
import y.layout.Layouter;

/**
 * Routes edges orthogonally in two steps after the core layouter (if any) has run: the path
 * finder strategy gives each edge its route, then the edge distribution strategy spreads the
 * segments that lie on one another over their channels.
 */
public class ChannelEdgeRouter extends AbstractLayoutStage {

  private Layouter pathFinderStrategy = new OrthogonalPatternEdgeRouter();
  private Layouter edgeDistributionStrategy = new OrthogonalSegmentDistributionStage();
  private byte routingPolicy;

  public Layouter getPathFinderStrategy() {
    return pathFinderStrategy;
  }

  public void setPathFinderStrategy(Layouter pathFinderStrategy) {
    this.pathFinderStrategy = pathFinderStrategy;
  }

  public Layouter getEdgeDistributionStrategy() {
    return edgeDistributionStrategy;
  }

  public byte getRoutingPolicy() {
    return routingPolicy;
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    doLayoutCore(graph);
    pathFinderStrategy.doLayout(graph);
    edgeDistributionStrategy.doLayout(graph);
  }
}
