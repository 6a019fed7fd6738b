package graph.layout.router.polyline;

import java.util.HashSet;
import java.util.Set;

import y.base.Edge;
import y.base.Node;
import y.geom.YRectangle;

/**
 * This is an extension for the <code>PathSearch</code>. It assigns extra
 * costs to edges that run parallel to already routed edges between the same
 * nodes.
 */
class ParallelEdgeSearchExtension extends PathSearchExtension {
  /**
   * Node-pair keys of edges already routed whose path ends in an interval of zero size; filled
   * only by finalizeCurrentEdge.
   */
  private Set usedEdgeKeys = new HashSet();
  /**
   * Pairs of node-pair key and end interval, so an interval counts as used only for edges between
   * the same two nodes.
   */
  private Set usedEdgeIntervals = new HashSet();

  private double parallelEdgePenalty;
  private boolean hasParallelCandidate;
  private EdgeNodeKey currentEdgeKey;

  /**
   * Overridden to initialize the current edge affected by this extension.
   */
  protected void initializeCurrentEdge(final PathSearchContext ctx) {
    super.initializeCurrentEdge(ctx);
    // Get the current edge
    this.currentEdgeKey = new EdgeNodeKey(ctx.getCurrentEdge());
    // Decided once per edge; when false, both cost hooks below return 0 without further checks.
    this.hasParallelCandidate = this.usedEdgeKeys.contains(this.currentEdgeKey);
  }

  /**
   * Overridden to initialize internal fields for the current
   * <code>PathRequest</code>.
   */
  protected void initializeCurrentPathRequest(final PathSearchContext ctx) {
    super.initializeCurrentPathRequest(ctx);
    // The penalty scales with the bend penalty, e.g. a bend penalty of 2 gives a parallel edge
    // penalty of 5.
    this.parallelEdgePenalty = ctx.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getBendPenalty() * 2.5;
  }

  /**
   * Overridden to register the finalized path of the current edge so that
   * later edges between the same nodes can be penalized.
   */
  protected void finalizeCurrentEdge(final PathSearchContext ctx) {
    super.finalizeCurrentEdge(ctx);

    Edge edge = ctx.getCurrentEdge();
    Path currentPath = ctx.getPathSearch().getFinalizedPath(edge);

    // This might be an edge that got no valid path...
    if (!isOpenPath(currentPath)) {
      return;
    }

    Interval endInterval = getLastEntrance(currentPath).getEnterInterval().getRange();
    // Only point-like end intervals are recorded; an end interval longer than 1e-6 leaves nothing
    // for later edges to avoid.
    if (isSignificantInterval(endInterval)) {
      return;
    }

    // Recorded after super.finalizeCurrentEdge so the finalized path is already available.
    final EdgeNodeKey edgeKey = new EdgeNodeKey(edge);
    // add a key for the use of a parallel edge here
    this.usedEdgeKeys.add(edgeKey);
    // remember the interval at which the edge ends
    this.usedEdgeIntervals.add(new EdgeIntervalKey(edgeKey, endInterval));
  }

  /**
   * Adds the minimal node-to-edge distance penalty when a parallel candidate starts with its
   * previous cell within that distance of the target cell. With a distance of 10, a Manhattan gap
   * of 10 or less is penalized.
   */
  protected double calculateStartEntranceCost(final CellEntrance startEntrance) {
    if (this.hasParallelCandidate) {
      final PathRequest currentRequest = this.getContext().getCurrentRequest();
      // Both request flags must hold; otherwise no start cost is added.
      if (!currentRequest.isSourceAtNode() || !currentRequest.isTargetAtNode()) {
        return 0d;
      }

      final YRectangle previousRect = startEntrance.getPreviousEntrance().getCell().getBounds();
      final YRectangle targetRect = this.getContext().getCombinedTargetCell().getBounds();
      final double distance = this.getContext().getConfiguration().getEdgeRouter().getMinimalNodeToEdgeDistance();
      if (previousRect.getManhattanDistance(targetRect) <= distance) {
        return this.getContext().getCurrentEdgeLayoutDescriptor().getPenaltySettings().getMinimalNodeToEdgeDistancePenalty();
      }
    }
    return 0d;

  }


  private static Interval getEnterRange(final CellEntrance ce) {
    final OrthogonalInterval enterInterval = ce.getEnterInterval();
    if (enterInterval != null) {
      return enterInterval.getRange();
    }
    return null;
  }

  private static boolean isOpenPath(final Path path) {
    // An open path is one whose last entrance does not report isBent().
    return !getLastEntrance(path).isBent();
  }

  private static CellEntrance getLastEntrance(final Path path) {
    // Assumes the path holds at least one entrance; an empty path makes the index -1.
    return (CellEntrance) path.getEntrances().get(path.length() - 1);
  }

  /**
   * Sizes up to 1e-6 are treated as points; a null interval is never significant.
   */
  private static boolean isSignificantInterval(final Interval interval) {
    // Check if the current entering interval is a real segment
    return interval != null && interval.getSize() > 0.000001d;
  }

  protected double calculateHeuristicCosts(final CellEntrance ce) {
    // No need to waste time if we know that there won't be any parallel stuff..
    if (!this.hasParallelCandidate) {
      return 0d;
    }

    final Interval enterRange = getEnterRange(ce);

    // Only point-like entrances already used by an edge between the same nodes are penalized; a
    // null range also leads to the penalty when isBent() is false.
    if (ce.isBent() || isSignificantInterval(enterRange) || isUnusedInterval(enterRange)) {
      // No penalty here
      return 0d;
    }

    // Add a penalty for this interval
    this.recordCost("HEUR parallel edge routing penalty", this.parallelEdgePenalty, true);
    return this.parallelEdgePenalty;
  }

  private boolean isUnusedInterval(final Interval interval) {
    // Null counts as not unused so it never exempts an entrance from the penalty.
    return interval != null && !this.usedEdgeIntervals.contains(new EdgeIntervalKey(this.currentEdgeKey, interval));
  }


  /**
   * Internal type to manage keys for a set containing different intervals and
   * the edge that uses it.
   */
  private static class EdgeIntervalKey {
    private final EdgeNodeKey edgeKey;
    private final Interval interval;

    EdgeIntervalKey(final EdgeNodeKey key, final Interval iv) {
      this.edgeKey = key;
      this.interval = iv;
    }

    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null || getClass() != obj.getClass()) {
        return false;
      }

      final EdgeIntervalKey edgeIntervalKey = (EdgeIntervalKey) obj;

      if (!this.edgeKey.equals(edgeIntervalKey.edgeKey)) {
        return false;
      }
      if (!this.interval.equals(edgeIntervalKey.interval)) {
        return false;
      }

      return true;
    }

    public int hashCode() {
      int result;
      result = this.edgeKey.hashCode();
      // Combines both members so equal pairs land in the same hash bucket, matching equals.
      result = 31 * result + this.interval.hashCode();
      return result;
    }
  }

  /**
   * Internal type to manage key objects for a set containing just nodes to
   * keep track of edge source/target pairs.
   */
  private static class EdgeNodeKey {
    private final Node firstNode;
    private final Node secondNode;

    EdgeNodeKey(final Edge e) {
      this(e.source(), e.target());
    }

    private EdgeNodeKey(final Node firstNode, final Node secondNode) {
      // Order the nodes by index so that both edge directions yield the same key
      final boolean ordered = firstNode.index() <= secondNode.index();
      this.firstNode = ordered ? firstNode : secondNode;
      this.secondNode = ordered ? secondNode : firstNode;
    }

    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null || getClass() != obj.getClass()) {
        return false;
      }

      final EdgeNodeKey edgeNodeKey = (EdgeNodeKey) obj;

      if (!this.firstNode.equals(edgeNodeKey.firstNode)) {
        return false;
      }
      if (!this.secondNode.equals(edgeNodeKey.secondNode)) {
        return false;
      }

      return true;
    }

    public int hashCode() {
      int result;
      result = this.firstNode.hashCode();
      result = 31 * result + this.secondNode.hashCode();
      return result;
    }
  }
}
