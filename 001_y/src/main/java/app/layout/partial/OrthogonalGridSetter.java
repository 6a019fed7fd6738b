package app.layout.partial;

import y.layout.orthogonal.OrthogonalLayouter;

/**
 * Implementation of {@link GridConfigurer} that propagates the value
 * provided by the {@link PortSideDistance} object to the <code>OrthogonalLayouter</code>
 * by calling its {@link OrthogonalLayouter#setGrid setGrid}
 * method.
 */
class OrthogonalGridSetter implements GridConfigurer {
  private final OrthogonalLayouter layouter;

  OrthogonalGridSetter(OrthogonalLayouter layouter) {
    this.layouter = layouter;
  }

  /**
   * Only the side value of the distance is passed on, and it becomes the grid spacing.
   */
  public void apply(PortSideDistance minimalDistance) {
    layouter.setGrid(minimalDistance.getSide());
  }
}
