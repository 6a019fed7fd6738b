package layout.hierarchic.incremental;

import y.layout.LayoutGraph;

/**
 * Orders the nodes within each layer.
 */
public interface Sequencer {
  /**
   * Results are left in each layer's node order; nothing is returned.
   */
  void sequenceNodeLayers(LayoutGraph graph, Layers layers, LayoutDataProvider ldp, ItemFactory itemFactory);
}
