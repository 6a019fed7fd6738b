package y.layout.orthogonal.edgelabel;

import y.layout.LayoutGraph;

/**
 * A further step the main stage runs on the laid out graph, when one is set.
 */
public interface AuxiliaryStage {
  /**
   * Nothing is returned, so any change is made on the graph itself.
   */
  void apply(LayoutGraph graph);
}
