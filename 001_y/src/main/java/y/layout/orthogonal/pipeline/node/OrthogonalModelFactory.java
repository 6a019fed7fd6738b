package y.layout.orthogonal.pipeline.node;

import y.base.Node;
import y.layout.LayoutGraph;
import y.layout.grouping.Grouping;
import y.util.DataProviderAdapter;

/**
 * Builds the node model of a graph from its grouping (a flat graph: every node in the root).
 */
public class OrthogonalModelFactory {
  public static OrthoNodeMap createModel(LayoutGraph graph) {
    final Grouping grouping = new Grouping(graph);
    OrthoNodeMap model = new OrthoNodeMap(graph, new DataProviderAdapter() {
      public Object get(Object node) {
        return grouping.getParent((Node) node);
      }
    });
    // The adapter asks the grouping, which is disposed here, so it must not be read after
    // createModel returns.
    grouping.dispose();
    return model;
  }
}
