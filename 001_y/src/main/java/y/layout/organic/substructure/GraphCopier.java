package y.layout.organic.substructure;

import y.layout.LayoutGraph;
import y.layout.Layouter;

/**
 * Runs a whole core layouter on the copy of the substructure's nodes.
 */
class GraphCopier extends SubgraphLayouter {

  /** The key under which a caller lends the core layouter a second provider of the main graph. */
  static final Object SECONDARY_DPKEY = "GraphCopier.SECONDARY_DPKEY";

  private Layouter coreLayouter;

  public void setCoreLayouter(Layouter coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  protected void doSubcomponentLayoutOnCopy(LayoutGraph copy) {
    // With no core layouter set, the copy keeps the coordinates it came with.
    if (coreLayouter != null) {
      coreLayouter.doLayout(copy);
    }
  }
}
