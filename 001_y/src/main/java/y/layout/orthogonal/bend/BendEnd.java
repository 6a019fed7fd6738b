package y.layout.orthogonal.bend;

import y.layout.orthogonal.compaction.CompactionLayout;
import y.layout.orthogonal.compaction.CompactionNode;

/**
 * One end of a bend: the segment it lies on.
 */
public class BendEnd {
  private final CompactionNode segment;

  public BendEnd(CompactionNode segment) {
    this.segment = segment;
  }

  /**
   * Asks the segment of to to lie at least dist after the segment of from in the layout; an end
   * on a segment of the other layout stands for its counterpart there.
   */
  public static void connect(CompactionLayout layout, BendEnd from, BendEnd to, int dist) {
    CompactionNode a = in(layout, from.segment);
    CompactionNode b = in(layout, to.segment);
    // Skipped when a segment has no counterpart here, or both map to one node, which cannot lie
    // after itself.
    if (a != null && b != null && a != b) {
      layout.connect(a, b, dist);
    }
  }

  private static CompactionNode in(CompactionLayout layout, CompactionNode n) {
    // A segment already in this layout's graph is used as is. Otherwise its first counterpart
    // stands for it.
    return n.getNode().getGraph() == layout.getGraph() ? n : n.getFirstCounterpart();
  }
}
