package layout.hierarchic.incremental;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Graph;

/**
 * Tells for a process diagram which edges cross from one lane into another, from the boolean edge
 * provider under {@link #CROSS_LANE_EDGE_DPKEY}.
 */
class BpmnLaneHelper {
  static final Object CROSS_LANE_EDGE_DPKEY = "layout.hierarchic.incremental.BpmnLaneHelper.CROSS_LANE_EDGE_DPKEY";

  private final DataProvider crossLane;

  private BpmnLaneHelper(DataProvider crossLane) {
    this.crossLane = crossLane;
  }

  /** The helper of the graph, null where the graph marks no lane edges. */
  static BpmnLaneHelper get(Graph graph) {
    DataProvider dp = graph.getDataProvider(CROSS_LANE_EDGE_DPKEY);
    // Null when the graph has no such provider, so callers must check the result.
    return dp == null ? null : new BpmnLaneHelper(dp);
  }

  static BpmnLaneHelper forGraph(Graph graph) {
    return get(graph);
  }

  boolean isCrossLaneEdge(Edge edge) {
    // A null edge is neither a cross-lane edge nor a lane edge.
    return edge != null && crossLane.getBool(edge);
  }

  /** An edge that runs within its lane. */
  boolean isLaneEdge(Edge edge) {
    return edge != null && !crossLane.getBool(edge);
  }
}
