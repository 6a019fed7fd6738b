/*
 * Computes the orthogonal shape of the bound context's graph by running a bend router once per
 * reset and keeping the bend count it reports. The call order is bind, then the setters, then
 * reset, then count. reset gives every edge one weight and a blocked flag, hands both maps to a
 * new router, and passes the router's output map to the context with the graph's first edge set to
 * the right. count returns 0 until reset has run.
 */
package y.layout.orthogonal.partition;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.NodeMap;
import y.layout.orthogonal.bend.BendRouter;
import y.layout.orthogonal.bend.OrthogonalSettings;
import y.layout.orthogonal.biconnected.DebugFlags;
import y.layout.orthogonal.edgelabel.EdgeDirection;
import y.layout.orthogonal.edgelabel.LayoutContext;
import y.layout.orthogonal.edgelabel.RoutingHook;
import y.util.Maps;

/**
 * Gives the planarized graph of the partition layout its shape: the bend router's angles and
 * bends of fewest cost, a bend costing the settings' bend cost (1 when bends are preferred); edges
 * of a group take no bends unless bends are enabled. The first edge starts to the right.
 */
class PartitionRoutingHook implements RoutingHook {
  /**
   * Set only by bind, and reset reads the graph from it, so bind must come first.
   */
  private LayoutContext context;
  private boolean preferBends;
  private boolean bendsEnabled;
  private DebugFlags debugFlags;
  private EdgeMap edgeDirections;
  private EdgeMap edgePorts;
  private NodeMap nodeOrientations;
  private EdgeMap edgeWidths;
  private EdgeMap edgeGroups;
  private OrthogonalSettings settings;
  /**
   * Result of the last reset; count returns it unchanged.
   */
  private int bends;

  void setPreferBends(boolean preferBends) {
    this.preferBends = preferBends;
  }

  void setBendsEnabled(boolean bendsEnabled) {
    this.bendsEnabled = bendsEnabled;
  }

  void setDebugFlags(DebugFlags debugFlags) {
    this.debugFlags = debugFlags;
  }

  void setEdgeDirections(EdgeMap edgeDirections) {
    this.edgeDirections = edgeDirections;
  }

  void setEdgePorts(EdgeMap edgePorts) {
    this.edgePorts = edgePorts;
  }

  void setNodeOrientations(NodeMap nodeOrientations) {
    this.nodeOrientations = nodeOrientations;
  }

  void setEdgeWidths(EdgeMap edgeWidths) {
    this.edgeWidths = edgeWidths;
  }

  void setEdgeGroups(EdgeMap edgeGroups) {
    this.edgeGroups = edgeGroups;
  }

  void setOrthogonalSettings(OrthogonalSettings settings) {
    this.settings = settings;
  }

  public void bind(LayoutContext context) {
    this.context = context;
  }

  public void reset() {
    EdgeMap weights = Maps.createHashedEdgeMap();
    EdgeMap blocked = Maps.createHashedEdgeMap();
    // Every edge gets the same cost: with preferBends false and a settings bend cost of 3, each
    // weight is 3; with no settings the cost is 1 even when bends are not preferred.
    int cost = preferBends || settings == null ? 1 : settings.getBendCost();
    for (EdgeCursor ec = context.getGraph().edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      weights.setInt(e, cost);
      // An edge is blocked only when bends are disabled and a group map is set that marks it; with
      // no group map no edge is blocked.
      blocked.setBool(e, !bendsEnabled && edgeGroups != null && edgeGroups.getBool(e));
    }
    EdgeMap labels = Maps.createHashedEdgeMap();
    BendRouter router = new BendRouter();
    router.bind(context);
    router.setEdgeWeights(weights);
    router.setBlockedEdges(blocked);
    router.setOutput(labels);
    router.compute();
    // Read only after compute, since the count comes from that run.
    bends = router.getBendCount();
    // A new cursor starts at the first visible edge; on a graph without edges, null is passed as
    // the edge.
    EdgeCursor first = context.getGraph().edges();
    context.setEdgeDirection(labels, first.ok() ? first.edge() : null, EdgeDirection.RIGHT);
  }

  public int count() {
    return bends;
  }
}
