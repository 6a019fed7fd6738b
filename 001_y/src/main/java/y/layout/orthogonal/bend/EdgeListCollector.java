package y.layout.orthogonal.bend;

import y.base.Edge;
import y.base.YList;
import y.layout.orthogonal.compaction.CompactionLayout;
import y.layout.orthogonal.compaction.CompactionPhase;
import y.layout.orthogonal.edgelabel.EdgeDirection;
import y.layout.orthogonal.edgelabel.LayoutContext;
import y.util.YRandom;

/**
 * Turns collected edges into compaction constraints: each edge's target segment is asked to lie
 * one unit beyond its source segment in the edge's direction. A random generator, when set,
 * shuffles the order the edges are taken in.
 */
public class EdgeListCollector implements CompactionPhase {
  private YList edges = new YList();
  private YRandom random;

  public void collect(YList edges) {
    // Keeps the given list itself, not a copy, so later changes to it show in balance.
    this.edges = edges;
  }

  public void setRandom(YRandom random) {
    this.random = random;
  }

  public void balance(LayoutContext context, CompactionLayout horizontal, CompactionLayout vertical) {
    Object[] order = edges.toArray();
    if (random != null) {
      random.permutate(order);
    }
    for (int i = 0; i < order.length; i++) {
      Edge e = (Edge) order[i];
      EdgeDirection d = context.getEdgeDirection(e);
      // An edge without a direction adds no constraint.
      if (d == null) {
        continue;
      }
      // Left and right edges constrain the horizontal layout, up and down ones the vertical.
      CompactionLayout layout = d == EdgeDirection.RIGHT || d == EdgeDirection.LEFT ? horizontal : vertical;
      boolean forward = d == EdgeDirection.RIGHT || d == EdgeDirection.DOWN;
      BendEnd s = new BendEnd(layout.getOriginalNodeInfo(e.source()));
      BendEnd t = new BendEnd(layout.getOriginalNodeInfo(e.target()));
      // For LEFT and UP the ends swap, so the first end always lies one unit before the second.
      BendEnd.connect(layout, forward ? s : t, forward ? t : s, 1);
    }
  }
}
