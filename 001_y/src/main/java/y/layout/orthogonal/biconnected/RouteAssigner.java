package y.layout.orthogonal.biconnected;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.planar.PlanarInformation;

/**
 * Marks in the port map the edges that leave their node towards the sink (state 1); the node
 * orientations are left as the caller set them.
 */
class RouteAssigner {
  private final NodeMap nodeOrientations;
  private final DebugFlags edgeStates;
  private final EdgeMap edgePorts;

  RouteAssigner(NodeMap nodeOrientations, DebugFlags edgeStates, EdgeMap edgePorts) {
    this.nodeOrientations = nodeOrientations;
    this.edgeStates = edgeStates;
    this.edgePorts = edgePorts;
  }

  /**
   * Every edge is reset to false first, so assignRoutes only has to set the edges of state 1 and
   * all the others read false.
   */
  void initialize(PlanarInformation planarInfo) {
    for (EdgeCursor ec = planarInfo.getGraph().edges(); ec.ok(); ec.next()) {
      edgePorts.setBool(ec.edge(), false);
    }
  }

  /** Adds no edges of its own: the list of added edges is empty. */
  EdgeList assignRoutes(PlanarInformation planarInfo) {
    for (NodeCursor nc = planarInfo.getGraph().nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      // Only out-edges are walked, so each edge is looked at once, at its source.
      for (EdgeCursor ec = v.outEdges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (edgeStates.getEdgeState(e) == 1) {
          edgePorts.setBool(e, true);
        }
      }
    }
    // A new empty list on every call, so a caller may change it freely.
    return new EdgeList();
  }
}
