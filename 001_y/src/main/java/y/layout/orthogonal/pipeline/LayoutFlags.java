package y.layout.orthogonal.pipeline;

import y.base.EdgeList;
import y.layout.orthogonal.network.LayoutContext;

/**
 * What the main stage keeps of the core's run: the layout context and the edges of the input graph
 * (before dummy nodes were added). The static flag asks running loops to stop early and stays false.
 */
public class LayoutFlags {
  /**
   * Static, so it is shared by every run in the same class loader.
   */
  public static boolean yFilesLayoutFlag;

  public LayoutFlags(LayoutContext context, EdgeList inputEdges) {
  }
}
