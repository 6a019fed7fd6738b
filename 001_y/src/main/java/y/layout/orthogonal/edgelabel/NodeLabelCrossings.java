package y.layout.orthogonal.edgelabel;

import y.layout.LayoutGraph;

/**
 * A step that prepares the graph before the orthogonal layout starts.
 */
public interface NodeLabelCrossings {
  /**
   * Works on the given graph in place and hands nothing back.
   */
  void apply(LayoutGraph graph);
}
