package y.layout.organic.substructure;

import java.awt.geom.Rectangle2D;

import y.geom.Geom;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.transformer.GraphTransformer;

/**
 * Rotates the contents of the subgraph by a given angle.
 */
class RotatingSubstructure extends SubgraphLayouter {
  private final GraphTransformer transformer = new GraphTransformer();
  private double angle;
  private YPoint center;

  /**
   * Returns the rotation angle.
   * @return the rotation angle.
   */
  public double getAngle() {
    return angle;
  }

  /**
   * Sets the rotation angle.
   * @param angle the rotation angle.
   */
  public void setAngle(double angle) {
    this.angle = angle;
  }

  /**
   * Returns the center of rotation.
   * @return the center of rotation.
   */
  public YPoint getCenter() {
    return center;
  }

  /**
   * Sets the center of rotation.
   * @param center the center of rotation.
   */
  public void setCenter(YPoint center) {
    this.center = center;
  }

  protected void doSubcomponentLayoutOnCopy(LayoutGraph assistantGraph) {
    // Without a set center, the rotation turns around the middle of the assistant graph's bounding
    // box.
    final YPoint rotationCenter = center == null ? computeCenter(assistantGraph) : center;
    // The graph is moved so that the center sits at the origin, since the transformer rotates
    // around that point.
    if (rotationCenter.x != 0. || rotationCenter.y != 0.) {
      LayoutTool.moveSubgraph(assistantGraph, assistantGraph.nodes(), -rotationCenter.x, -rotationCenter.y);
    }
    // rotation operation
    transformer.setOperation(2);
    // The angle is stored in radians and converted here; for example, π/2 becomes 90 degrees.
    transformer.setRotationAngle(Geom.toDegrees(angle));
    transformer.doLayout(assistantGraph);
    // Reverses the earlier shift so the rotated nodes return around the same center.
    if (rotationCenter.x != 0. || rotationCenter.y != 0.) {
      LayoutTool.moveSubgraph(assistantGraph, assistantGraph.nodes(), +rotationCenter.x, +rotationCenter.y);
    }
  }

  private static YPoint computeCenter(LayoutGraph lg) {
    final Rectangle2D boundingBox = LayoutTool.getBoundingBox(lg, lg.nodes());
    return new YPoint(boundingBox.getCenterX(), boundingBox.getCenterY());
  }
}
