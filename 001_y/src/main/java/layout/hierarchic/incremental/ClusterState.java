package layout.hierarchic.incremental;

import y.base.EdgeCursor;
import y.base.Graph;
import y.base.NodeCursor;

/**
 * Brackets a span of temporary changes to the graph: what the graph held when the state was
 * captured and was hidden since is put back when the span ends.
 */
class ClusterState {
  private GraphStateCapture capture;

  ClusterState(GraphStateCapture capture, GraphIndexer indexer) {
    this.capture = capture;
  }

  /** Starts the span on the graph as it is now. */
  void begin(Graph graph) {
    capture = GraphStateCapture.capture(graph);
  }

  /** Starts the span on the captured state. */
  void apply(Graph graph) {
    if (capture == null) {
      // An existing capture is kept; a new one is taken only when none exists.
      begin(graph);
    }
  }

  /** Ends the span; hidden nodes and edges of the captured state come back unless kept hidden. */
  void end(Graph graph, boolean keepHidden) {
    if (!keepHidden) {
      restore(graph);
    }
    // The capture is dropped either way, so a later end or restore does nothing.
    capture = null;
  }

  void restore(Graph graph) {
    if (capture == null) {
      return;
    }
    // Nodes come back first, so edges between restored nodes can be unhidden below.
    for (NodeCursor nc = capture.nodes.nodes(); nc.ok(); nc.next()) {
      if (!graph.contains(nc.node())) {
        graph.unhide(nc.node());
      }
    }
    for (EdgeCursor ec = capture.edges.edges(); ec.ok(); ec.next()) {
      // An edge stays hidden while one of its ends is still missing from the graph.
      if (!graph.contains(ec.edge()) && graph.contains(ec.edge().source()) && graph.contains(ec.edge().target())) {
        graph.unhide(ec.edge());
      }
    }
  }
}
