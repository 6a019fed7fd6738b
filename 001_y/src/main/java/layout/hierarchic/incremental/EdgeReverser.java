package layout.hierarchic.incremental;

import y.base.Edge;
import y.layout.LayoutGraph;

/**
 * Makes every edge run from a lower to a higher layer and restores the directions afterwards.
 */
public interface EdgeReverser {
  /**
   * normalizeEdges runs before the long edges are split; restoreEdgeDirections turns the edges
   * back once routing is done.
   */
  void normalizeEdges(LayoutGraph graph, LayoutDataProvider ldp);

  void reverse(LayoutGraph graph, LayoutDataProvider ldp, Edge edge);

  void restoreEdgeDirections(LayoutGraph graph, LayoutDataProvider ldp);
}
