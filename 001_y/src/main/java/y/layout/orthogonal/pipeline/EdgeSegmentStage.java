package y.layout.orthogonal.pipeline;

import y.layout.LayoutGraph;
import y.layout.RemoveColinearBendsStage;
import y.layout.orthogonal.edgelabel.EdgeDirectionMap;

/**
 * The last step on the edge segments: secondary edges of the direction map take their primary's
 * path; in mode 3 (no labels on the segments) points where a path goes straight on are dropped.
 */
public class EdgeSegmentStage {
  private EdgeDirectionMap edgeDirectionMap;
  /**
   * Mode 3 is the default, so colinear bends are dropped unless another mode is set.
   */
  private int segmentMode = 3;

  public void setEdgeDirectionMap(EdgeDirectionMap edgeDirectionMap) {
    this.edgeDirectionMap = edgeDirectionMap;
  }

  public void setSegmentMode(int segmentMode) {
    this.segmentMode = segmentMode;
  }

  public void apply(LayoutGraph graph) {
    if (segmentMode == 3) {
      // Bends are removed before the direction map copies paths, so secondary edges receive the
      // straightened paths.
      new RemoveColinearBendsStage().doLayout(graph);
    }
    if (edgeDirectionMap != null) {
      edgeDirectionMap.apply(graph);
    }
  }
}
