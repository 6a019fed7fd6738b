package app.layout.partial;

import y.base.DataProvider;
import y.base.Edge;

/**
 * Tells the edges the partial layouter routes: those marked partial and those at partial nodes.
 */
class EdgeSelector {
  private final DataProvider partialNodes;
  private final DataProvider partialEdges;

  EdgeSelector(DataProvider partialNodes, DataProvider partialEdges) {
    this.partialNodes = partialNodes;
    this.partialEdges = partialEdges;
  }

  /** A provider whose getBool(edge) runs this selector's test. */
  DataProvider createProvider() {
    return new SelectedEdgeProvider(this);
  }

  /**
   * An edge is selected when it is marked itself or either end node is marked. A null provider
   * marks nothing.
   */
  boolean isSelected(Edge edge) {
    return partialEdges != null && partialEdges.getBool(edge)
        || partialNodes != null && (partialNodes.getBool(edge.source()) || partialNodes.getBool(edge.target()));
  }
}
