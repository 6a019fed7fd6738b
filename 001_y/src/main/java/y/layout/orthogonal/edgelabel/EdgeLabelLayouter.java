package y.layout.orthogonal.edgelabel;

import java.util.List;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.Graph;
import y.geom.YPoint;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;

/**
 * Puts the labels of the selected edges of a laid-out graph on the middle of their edge's path.
 */
public class EdgeLabelLayouter {
  /**
   * The labels come from the given provider, else from the graph's edge label provider; an edge is
   * selected where the selection gives true.
   */
  public static void layout(Graph graph, LayoutContext context, DataProvider selection, DataProvider labels) {
    LayoutGraph layoutGraph = (LayoutGraph) graph;
    DataProvider data = labels != null ? labels : graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    // Without any label provider nothing is placed.
    for (EdgeCursor ec = graph.edges(); data != null && ec.ok(); ec.next()) {
      LabelLayoutData[] edgeLabels = (LabelLayoutData[]) data.get(ec.edge());
      if (edgeLabels == null || !selection.getBool(ec.edge())) {
        continue;
      }
      List path = layoutGraph.getPathList(ec.edge());
      // The two middle points of the path: with 5 points both are index 2; with 4 they are 1 and
      // 2, and the labels sit at the middle of that segment.
      YPoint a = (YPoint) path.get((path.size() - 1) / 2), b = (YPoint) path.get(path.size() / 2);
      for (int i = 0; i < edgeLabels.length; i++) {
        edgeLabels[i].getBounds().setCenter((a.x + b.x) / 2, (a.y + b.y) / 2);
      }
    }
  }
}
