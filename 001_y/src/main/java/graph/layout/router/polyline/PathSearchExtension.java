package graph.layout.router.polyline;

import java.util.List;

/**
 * Hooks of the path search; each does nothing here, subclasses add costs for their rules.
 */
public abstract class PathSearchExtension {
  /** Kept false. */
  public static boolean z;
  /** Kept false. */
  public static boolean checkFlag;
  /** Kept false. */
  public static boolean controlFlag;

  /**
   * Set by initialize and reset to null by cleanup, like the context below.
   */
  private PathSearchConfiguration configuration;
  private PathSearchContext context;

  protected void initialize(PathSearchConfiguration configuration) {
    this.configuration = configuration;
  }

  protected void initializeCurrentEdge(PathSearchContext context) {
    this.context = context;
  }

  /**
   * Stores the same context as initializeCurrentEdge, so either call is enough for recordCost and
   * getContext.
   */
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
  void addEnterIntervalCosts(CellEntrance currentEntrance, PartitionCell nextCell, OrthogonalInterval[] enterIntervals,
      EdgeCellInfo[] edgeCellInfos, double[] costs, double[] heuristicCosts) {
    // The arrays are index-aligned: edgeCellInfos and costs need at least as many entries as
    // enterIntervals. currentCosts is costs[i] before this extension's share is added.
    for (int i = 0; i < enterIntervals.length; i++) {
      costs[i] += calculateCosts(currentEntrance, nextCell, enterIntervals[i], edgeCellInfos[i], costs[i]);
    }
  }

  /** The costs of this extension's rule for entering the cell through the interval. */
  protected double calculateCosts(CellEntrance currentEntrance, PartitionCell nextCell, OrthogonalInterval enterInterval,
      EdgeCellInfo edgeCellInfo, double currentCosts) {
    return 0;
  }

  /** Adds start entrances (into cells next to the source cells) the search begins with too. */
  protected void appendStartEntrances(List startEntrances) {
  }

  /** Records a cost this extension charged (or estimated) under the name of its rule. */
  void recordCost(String rule, double cost, boolean heuristic) {
    // Needs a context from initializeCurrentEdge or initializeCurrentPathRequest; after cleanup
    // the context is null.
    context.recordCost(rule, cost, heuristic);
  }

  protected void finalizeCurrentEdge(PathSearchContext context) {
  }

  /** Whether the path may end with the given entrance into a target cell. */
  protected boolean isValidTargetEntrance(CellEntrance entrance) {
    // Returning true accepts every target entrance unless a subclass narrows it.
    return true;
  }

  /** Called once all edges of the run are searched, with their paths. */
  protected void finalizePathSearchResult(PathSearchResult result) {
  }

  /** Called once all edges of the run are searched and their segments placed, before the routes are set. */
  protected void finalizeEdges(PathSearchContext context) {
  }

  /** Called with the path found for the current request. */
  protected void finalizePath(Path path) {
  }

  /** Called when no path was found for the current request. */
  protected void cancelCurrentPathRequest(PathSearchContext context) {
  }

  /** Called when the current edge is given up. */
  protected void cancelCurrentEdge(PathSearchContext context) {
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
