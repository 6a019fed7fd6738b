package app.layout.partial;

import y.base.DataProvider;
import y.layout.Layouter;

//A default implementation that just leaves everything unchanged -- i.e. does not layout anything
class NullStage implements h {
  /**
   * Does nothing, so the graph keeps its current layout.
   */
  public void b(bb settings) {
  }

  public void b(bb settings, DataProvider dataProvider) {
  }

  /**
   * Has no layouter to return, so callers get null.
   */
  public Layouter b() {
    return null;
  }
}
