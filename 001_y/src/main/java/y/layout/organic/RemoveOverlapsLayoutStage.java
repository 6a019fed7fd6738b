package y.layout.organic;

import y.base.Node;
import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;
import y.util.YRandom;

/**
 * After the core layouter (if any), pushes apart node pairs whose boxes, grown by the minimal node
 * distance, overlap: along the axis of the smaller overlap, each by half; nodes on one place part
 * in a direction drawn from the random source.
 */
public class RemoveOverlapsLayoutStage extends AbstractLayoutStage {
  private final YRandom random;
  private final double minimalNodeDistance;

  public RemoveOverlapsLayoutStage(YRandom random, double minimalNodeDistance) {
    this.random = random;
    this.minimalNodeDistance = minimalNodeDistance;
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    doLayoutCore(graph);
    Node[] nodes = graph.getNodeArray();
    // At most 100 passes, stopping after a pass with no move. Overlaps may remain after the last
    // pass.
    for (int pass = 0; pass < 100; pass++) {
      boolean moved = false;
      for (int i = 0; i < nodes.length; i++) {
        for (int j = i + 1; j < nodes.length; j++) {
          Node u = nodes[i];
          Node v = nodes[j];
          double dx = graph.getCenterX(v) - graph.getCenterX(u);
          double dy = graph.getCenterY(v) - graph.getCenterY(u);
          // Positive when the grown boxes overlap along x. Example: widths 40 and 20, distance 10,
          // centers 25 apart give 30 + 10 − 25 = 15, so each node moves 7.5.
          double ox = (graph.getWidth(u) + graph.getWidth(v)) * 0.5 + minimalNodeDistance - Math.abs(dx);
          double oy = (graph.getHeight(u) + graph.getHeight(v)) * 0.5 + minimalNodeDistance - Math.abs(dy);
          if (ox <= 0 || oy <= 0) {
            continue;
          }
          moved = true;
          // When the overlaps are equal the pair moves along y.
          boolean alongX = dx == 0 && dy == 0 ? random.nextBoolean() : ox < oy;
          double sign = alongX ? Math.signum(dx) : Math.signum(dy);
          // Centers equal on the chosen axis give no sign, so one is drawn at random.
          sign = sign == 0 ? (random.nextBoolean() ? 1 : -1) : sign;
          double amount = (alongX ? ox : oy) * 0.5 * sign;
          graph.moveBy(u, alongX ? -amount : 0, alongX ? 0 : -amount);
          graph.moveBy(v, alongX ? amount : 0, alongX ? 0 : amount);
        }
      }
      if (!moved) {
        break;
      }
    }
  }
}
