/*
 * Applies a GraphTransformer to the copied subgraph, choosing one of two operations by the
 * reversed flag. It then shifts the result so that its bounding-box center matches the center
 * measured before the transformation.
 */
package y.layout.organic.substructure;

import java.awt.geom.Rectangle2D;

import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.transformer.GraphTransformer;

class TransformingLayouter extends SubgraphLayouter {

  private final GraphTransformer transformer = new GraphTransformer();
  private boolean reversed;

  public boolean isReversed() {
    return reversed;
  }

  public void setReversed(boolean reversed) {
    this.reversed = reversed;
  }

  protected void doSubcomponentLayoutOnCopy(LayoutGraph copy) {
    final YPoint oldcenter = centerOf(copy);

    transformer.setOperation(reversed ? 0 : 1);

    transformer.doLayout(copy);

    final YPoint newCenter = centerOf(copy);
    // The shift is skipped when the center did not move.
    if (oldcenter.x != newCenter.x || oldcenter.y != newCenter.y) {
      LayoutTool.moveSubgraph(copy, copy.nodes(), oldcenter.x - newCenter.x,
          oldcenter.y - newCenter.y);
    }
  }

  private static YPoint centerOf(LayoutGraph copy) {
    Rectangle2D box = LayoutTool.getBoundingBox(copy, copy.nodes());
    return new YPoint(box.getCenterX(), box.getCenterY());
  }
}
