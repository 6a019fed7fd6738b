package y.layout.transformer;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.Layouter;

/**
 * Mirrors, rotates or scales a whole layout: node centers, bends and ports.
 * Operation 0 mirrors on the x axis (y becomes -y), 1 on the y axis (x becomes -x), 2 rotates by
 * the rotation angle in degrees about the origin, 3 scales about the origin.
 */
public class GraphTransformer implements Layouter {

  private int operation;
  private double rotationAngle;
  private double scaleFactor = 1.0;
  private boolean scaleNodeSize = true;

  public void setOperation(int operation) {
    this.operation = operation;
  }

  public void setRotationAngle(double degrees) {
    this.rotationAngle = degrees;
  }

  /** Sets the scale factor and selects the scale operation. */
  public void setScaleFactor(double factor) {
    this.scaleFactor = factor;
    // Switches to scaling; a later setOperation overrides this.
    this.operation = 3;
  }

  public void setScaleNodeSize(boolean scaleNodeSize) {
    this.scaleNodeSize = scaleNodeSize;
  }

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    doLayoutCore(graph);
  }

  public void doLayoutCore(LayoutGraph graph) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // Only scaling changes node sizes. The size changes before the center moves, so the node
      // stays centered on its mapped center.
      if (operation == 3 && scaleNodeSize) {
        graph.setSize(n, graph.getWidth(n) * scaleFactor, graph.getHeight(n) * scaleFactor);
      }
      YPoint c = map(graph.getCenterX(n), graph.getCenterY(n));
      graph.setCenter(n, c.x, c.y);
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeLayout el = graph.getEdgeLayout(e);
      for (int i = 0; i < el.pointCount(); i++) {
        YPoint p = el.getPoint(i);
        YPoint q = map(p.x, p.y);
        el.setPoint(i, q.x, q.y);
      }
      // ports are relative to the node centers: they turn along but don't move with them
      el.setSourcePoint(mapRelative(el.getSourcePoint()));
      el.setTargetPoint(mapRelative(el.getTargetPoint()));
    }
  }

  private YPoint mapRelative(YPoint p) {
    // Without node scaling, ports keep their offsets and stay at the same place on the unscaled
    // node.
    if (operation == 3 && !scaleNodeSize) {
      return p;
    }
    return map(p.x, p.y);
  }

  private YPoint map(double x, double y) {
    switch (operation) {
      case 0:
        return new YPoint(x, -y);
      case 1:
        return new YPoint(-x, y);
      case 2:
        double a = Math.toRadians(rotationAngle);
        double cos = Math.cos(a);
        double sin = Math.sin(a);
        // Example: at 90 degrees, (1, 0) maps to (0, 1), up to rounding.
        return new YPoint(x * cos - y * sin, x * sin + y * cos);
      // Any operation other than 0, 1 and 2 scales.
      default:
        return new YPoint(x * scaleFactor, y * scaleFactor);
    }
  }
}
