package y.layout.orthogonal.edgelabel;

import y.layout.LayoutGraph;

/**
 * A compaction step the main stage runs on the laid out graph, when one is set.
 */
public interface CompactionStage {
  /**
   * Nothing is returned, so any change is made on the graph itself.
   */
  void compact(LayoutGraph graph);
}
