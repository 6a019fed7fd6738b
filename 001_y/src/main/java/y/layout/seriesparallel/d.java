package y.layout.seriesparallel;

import java.util.List;

import y.layout.LayoutGraph;

/**
 * {@link SeriesParallelUtils} under the short names the sink-side router calls.
 */
class d {
  static double b(List edges, LayoutGraph graph, boolean rightGoing, p context, g nodeLayout) {
    return SeriesParallelUtils.computePortRange(edges, graph, rightGoing, (EdgeSelectionSink) context,
        (LayoutContext) nodeLayout);
  }

  static double c(List edges, p context) {
    return SeriesParallelUtils.computeEdgeDistance(edges, (EdgeSelectionSink) context);
  }

  static double b(List edges, boolean fromSource, p context) {
    return SeriesParallelUtils.computeBendDistance(edges, fromSource, (EdgeSelectionSink) context);
  }
}
