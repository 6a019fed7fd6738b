package y.layout.circular;

import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;

/**
 * Circular layout: the nodes go on one ring in depth-first order, except that in graphs of more
 * than eight nodes those that fit the ring badly (their edges would cross it) are placed inside
 * it by a spring embedding, the organic single-cycle layouter.
 */
public class CircularLayouter extends CanonicMultiStageLayouter {
  /**
   * The single-cycle layouter does the whole layout; this class only fixes its node order.
   */
  private final OrganicCyclicLayouter singleCycleLayouter = new OrganicCyclicLayouter();

  public CircularLayouter() {
    // Depth-first order replaces graph order, so neighbouring nodes tend to sit side by side on
    // the ring.
    singleCycleLayouter.setNodeSequencer(new DepthFirstSequencer());
  }

  /**
   * Accepts every graph, including empty ones.
   */
  protected boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  protected void doLayoutCore(LayoutGraph graph) {
    singleCycleLayouter.doLayoutCore(graph);
  }
}
