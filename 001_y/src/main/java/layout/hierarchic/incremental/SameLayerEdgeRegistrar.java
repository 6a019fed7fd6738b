package layout.hierarchic.incremental;

import y.base.Edge;
import y.layout.LayoutGraph;

/**
 * Registers the edges between two nodes of one layer with the data of both end nodes.
 */
class SameLayerEdgeRegistrar {
  private final LayoutDataProvider ldp;

  SameLayerEdgeRegistrar(LayoutDataProvider ldp) {
    this.ldp = ldp;
  }

  /** Registers the edge if it joins two nodes of one layer. */
  void register(LayoutGraph graph, Edge edge) {
    // The casts need both node data to be IncrementalLayerData, else a ClassCastException is
    // thrown.
    NodeData source = ldp.getNodeData(edge.source()), target = ldp.getNodeData(edge.target());
    // Self loops are never registered, even though both ends lie in one layer.
    if (!edge.isSelfLoop() && source.getLayer() == target.getLayer()) {
      ((IncrementalLayerData) source).getEdgeCell(edge);
      ((IncrementalLayerData) target).getEdgeCell(edge);
    }
  }
}
