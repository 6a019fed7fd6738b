package layout.hierarchic.incremental;

import y.base.NodeCursor;
import y.layout.LayoutGraph;

/**
 * Lays the layers of the merged component beside the target's: layer i of the source joins layer
 * i of the target, which gets more layers where the source is deeper.
 */
class DefaultLayeredComponentsMerger implements LayeredComponentsMerger {
  DefaultLayeredComponentsMerger(byte policy) {
  }

  /**
   * Layer i of the source joins layer i of the target. With 2 target layers and 4 source layers,
   * source layers 2 and 3 become new target layers 2 and 3. The source lists are only read.
   */
  public void merge(LayoutGraph graph, LayoutDataProvider ldp, Layers source, Layers target) {
    for (int i = 0; i < source.size(); i++) {
      Layer from = source.getLayer(i);
      // A missing target layer is appended with the source layer's type; since i only grows, the
      // appended layer lands at index i.
      Layer to = i < target.size() ? target.getLayer(i) : target.insert(from.getType(), target.size());
      for (NodeCursor nc = from.getList().nodes(); nc.ok(); nc.next()) {
        to.add(nc.node());
      }
    }
  }
}
