package layout.hierarchic.incremental;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Graph;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;

/**
 * The edge labels of a graph, from its provider at {@link LabelLayoutKeys#EDGE_LABEL_LAYOUT_KEY}.
 */
class EdgeLabels {
  private final DataProvider edgeLabels;

  private EdgeLabels(DataProvider edgeLabels) {
    this.edgeLabels = edgeLabels;
  }

  /**
   * The provider may be missing; getLabels then gives null for every edge.
   */
  static EdgeLabels of(Graph graph) {
    return new EdgeLabels(graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY));
  }

  /**
   * The labels of the edge; with all false only those that keep to the edge's ports (placed at
   * its source or target port), null where there are none.
   */
  LabelLayoutData[] getLabels(LayoutGraph graph, Edge edge, boolean all) {
    LabelLayoutData[] labels = edgeLabels == null ? null : (LabelLayoutData[]) edgeLabels.get(edge);
    if (labels == null || all) {
      return labels;
    }
    int count = 0;
    // Sized for all labels, then cut to the count kept. An edge with labels but none at a port
    // gives an empty array, not null.
    LabelLayoutData[] atPorts = new LabelLayoutData[labels.length];
    for (int i = 0; i < labels.length; i++) {
      // A label at both ports is kept once.
      if (labels[i].getPreferredPlacementDescriptor().isAtSourcePort() || labels[i].getPreferredPlacementDescriptor().isAtTargetPort()) {
        atPorts[count++] = labels[i];
      }
    }
    LabelLayoutData[] result = new LabelLayoutData[count];
    System.arraycopy(atPorts, 0, result, 0, count);
    return result;
  }
}
