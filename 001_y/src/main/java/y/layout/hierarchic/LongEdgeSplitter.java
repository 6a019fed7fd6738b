package y.layout.hierarchic;

import y.base.NodeMap;
import y.layout.LayoutGraph;

/**
 * Splits the edges that span more than one layer into chains of dummy nodes, one in each layer
 * between, and restores them afterwards.
 */
interface LongEdgeSplitter {
  /** Splits the long edges; dummyEdge maps each dummy node to the edge it stands in. */
  void splitLongEdges(LayoutGraph graph, NodeMap layers, NodeMap dummyEdge);

  /** Gives each split edge the path through its dummy nodes and removes them. */
  void restoreLongEdges(LayoutGraph graph, NodeMap layers, NodeMap dummyEdge);
}
