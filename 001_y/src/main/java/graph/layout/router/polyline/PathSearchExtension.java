package graph.layout.router.polyline;

/**
 * Hooks of the path search; each does nothing here, subclasses add costs for their rules.
 */
public abstract class PathSearchExtension {
  /** Kept false. */
  public static boolean z;

  private PathSearchConfiguration configuration;
  private PathSearchContext context;

  protected void initialize(PathSearchConfiguration configuration) {
    this.configuration = configuration;
  }

  protected void initializeCurrentEdge(PathSearchContext context) {
    this.context = context;
  }

  protected void initializeCurrentPathRequest(PathSearchContext context) {
    this.context = context;
  }

  /** Cost of starting a path with the given entrance into a source cell. */
  protected double calculateStartEntranceCost(CellEntrance entrance) {
    return 0;
  }

  /** Estimated cost still to come from the given entrance to the target. */
  protected double calculateHeuristicCosts(CellEntrance entrance) {
    return 0;
  }

  /**
   * Adds, for each enter interval of the next cell reached from the current entrance, the costs
   * of this extension's rule to costs[i] (and to heuristicCosts[i] for estimates).
   */
  void b(CellEntrance currentEntrance, PartitionCell nextCell, OrthogonalInterval[] enterIntervals,
      EdgeCellInfo[] edgeCellInfos, double[] costs, double[] heuristicCosts) {
  }

  /** Records a cost this extension charged (or estimated) under the name of its rule. */
  void c(String rule, double cost, boolean heuristic) {
    context.recordCost(rule, cost, heuristic);
  }

  protected void finalizeCurrentEdge(CellEntrance lastEntrance) {
  }

  protected void cleanup() {
    this.configuration = null;
    this.context = null;
  }

  protected PathSearchConfiguration getConfiguration() {
    return configuration;
  }

  protected PathSearchContext getContext() {
    return context;
  }
}
