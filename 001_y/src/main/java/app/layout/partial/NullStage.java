package app.layout.partial;

import y.base.DataProvider;
import y.layout.Layouter;

//A default implementation that just leaves everything unchanged -- i.e. does not layout anything
class NullStage implements PartialLayoutHost {
  /**
   * Does nothing, so the graph keeps its current layout.
   */
  public void layout(PartialEdgeSettings settings) {
  }

  public void layout(PartialEdgeSettings settings, DataProvider dataProvider) {
  }

  /**
   * Has no layouter to return, so callers get null.
   */
  public Layouter getLayouter() {
    return null;
  }
}
