package y.layout.seriesparallel;

import y.base.Node;

/**
 * A component of the series-parallel decomposition between its entry and exit node: a single
 * edge, two components in series, or components in parallel.
 */
class DecompositionNode {
  /**
   * Values of getType and getKind.
   */
  static final int TYPE_EDGE = 0;
  static final int TYPE_SERIES = 1;
  static final int TYPE_PARALLEL = 2;

  private final int type;
  private final Node entryNode;
  private final Node exitNode;
  private final SeriesParallelGraph graph;
  private final Object edgeKey;

  DecompositionNode(int type, Node entryNode, Node exitNode, SeriesParallelGraph graph, Object edgeKey) {
    this.type = type;
    this.entryNode = entryNode;
    this.exitNode = exitNode;
    this.graph = graph;
    this.edgeKey = edgeKey;
  }

  int getType() {
    return type;
  }

  /** The type, under the name the group helper reads it. */
  int getKind() {
    // Same value as getType.
    return type;
  }

  Node getEntryNode() {
    return entryNode;
  }

  Node getExitNode() {
    return exitNode;
  }

  SeriesParallelGraph getGraph() {
    return graph;
  }

  /** For an edge component, the key of its edge in {@link SeriesParallelGraph#getEdge(Object)}. */
  Object getEdgeKey() {
    return edgeKey;
  }
}
