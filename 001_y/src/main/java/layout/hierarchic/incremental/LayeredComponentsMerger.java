package layout.hierarchic.incremental;

import y.layout.LayoutGraph;

/**
 * Merges the layering of one component (a group's contents) into another layering.
 */
interface LayeredComponentsMerger {
  /**
   * Layers of the source are merged into the target.
   */
  void merge(LayoutGraph graph, LayoutDataProvider ldp, Layers source, Layers target);
}
