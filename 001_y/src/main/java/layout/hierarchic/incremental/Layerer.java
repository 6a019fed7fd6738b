package layout.hierarchic.incremental;

import y.layout.LayoutGraph;

/**
 * Assigns the nodes of a graph to layers.
 */
public interface Layerer {
  /**
   * Results go into the given layers; nothing is returned.
   */
  void assignLayers(LayoutGraph graph, Layers layers, LayoutDataProvider ldp);
}
