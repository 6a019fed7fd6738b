package y.layout.seriesparallel;

import java.util.Iterator;
import java.util.List;

import y.base.Edge;
import y.layout.LayoutGraph;

/**
 * Distances the routers of the series-parallel layout keep between the edges of one node.
 */
class SeriesParallelUtils {
  private SeriesParallelUtils() {
  }

  /**
   * The room the horizontal segments of the edges running to one side of the node need below
   * each other: one edge distance for each such edge after the first.
   */
  static double computePortRange(List edges, LayoutGraph graph, boolean rightGoing, EdgeSelectionSink context,
      LayoutContext nodeLayout) {
    double center = nodeLayout.getLayoutBounds().getCenterX();
    int count = 0;
    for (Iterator it = edges.iterator(); it.hasNext();) {
      Edge e = (Edge) it.next();
      double x = rightGoing ? graph.getTargetPointAbs(e).x : graph.getSourcePointAbs(e).x;
      // Right-going edges are judged by their target points, others by their source points. An
      // edge within EPSILON of the center counts for neither side.
      if (rightGoing ? x > center + BendRouter.EPSILON : x < center - BendRouter.EPSILON) {
        count++;
      }
    }
    // Example: three edges to one side with distance 10 need 20; one edge or none needs 0.
    return Math.max(0, count - 1) * context.getMinEdgeToEdgeDistance();
  }

  /** The distance between the horizontal segments of neighbouring edges. */
  static double computeEdgeDistance(List edges, EdgeSelectionSink context) {
    // The edge list plays no part; every node gets the same distance.
    return context.getMinEdgeToEdgeDistance();
  }

  /** The step between the two bends of an edge: none for a node's only edge. */
  static double computeBendDistance(List edges, boolean fromSource, EdgeSelectionSink context) {
    return edges.size() > 1 ? context.getMinEdgeToEdgeDistance() : 0;
  }
}
