package app.layout.partial;

import y.base.DataProvider;
import y.layout.Layouter;

/**
 * Wraps a generic {@link Layouter} as an instance of {@link PartialLayoutHost}
 * for further processing by the partial layout machinery.
 */
class LayouterStep implements PartialLayoutHost {
  private final Layouter layouter;

  LayouterStep(Layouter layouter) {
    this.layouter = layouter;
  }

  // do not set up the automatic edge routing settings
  public void layout(PartialEdgeSettings context) {
  }

  /**
   * Runs the wrapped layouter on the whole graph; the selected edges are not passed to it. A null
   * layouter does nothing.
   */
  public void layout(PartialEdgeSettings context,
                     DataProvider selectedEdges) {
    if (layouter != null) {
      layouter.doLayout(context.getGraph());
    }
  }

  public Layouter getLayouter() {
    return layouter;
  }
}
