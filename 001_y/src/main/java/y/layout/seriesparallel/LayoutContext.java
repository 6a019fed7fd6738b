package y.layout.seriesparallel;

import y.base.Edge;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.LayoutGraph;

/**
 * The layout of a node or of a component of the decomposition: its bounds, and the y of the
 * border its routed edges leave or enter.
 */
class LayoutContext {

  /** A box grown by the rectangles added to it; empty at first. */
  static class LayoutBounds {
    /**
     * The infinite start values make the first add set all four bounds.
     */
    private double minX = Double.POSITIVE_INFINITY;
    private double minY = Double.POSITIVE_INFINITY;
    private double maxX = Double.NEGATIVE_INFINITY;
    private double maxY = Double.NEGATIVE_INFINITY;

    void add(double x, double y, double width, double height) {
      minX = Math.min(minX, x);
      minY = Math.min(minY, y);
      maxX = Math.max(maxX, x + width);
      maxY = Math.max(maxY, y + height);
    }

    boolean isEmpty() {
      // Empty until the first add; a zero-size add already makes the box non-empty.
      return minX > maxX;
    }

    double getMinX() {
      return minX;
    }

    double getMaxX() {
      return maxX;
    }

    double getMinY() {
      return minY;
    }

    double getMaxY() {
      return maxY;
    }

    double getCenterX() {
      // NaN while empty (infinity plus negative infinity).
      return 0.5 * (minX + maxX);
    }

    double getWidth() {
      // 0 while empty, rather than negative infinity.
      return isEmpty() ? 0 : maxX - minX;
    }

    double getHeight() {
      return isEmpty() ? 0 : maxY - minY;
    }
  }

  /** Where an edge meets the component. */
  static class EdgeEndpoint {
    private final Edge edge;
    private final YPoint point;

    EdgeEndpoint(Edge edge, YPoint point) {
      this.edge = edge;
      this.point = point;
    }

    YPoint getPoint() {
      return point;
    }

    Edge getEdge() {
      return edge;
    }
  }

  private final LayoutBounds bounds = new LayoutBounds();
  private double borderY;
  private EdgeEndpoint endpoint;

  LayoutContext() {
  }

  /** The layout of a component that is a single edge: no bounds, the edge's end at its target. */
  LayoutContext(LayoutGraph graph, Edge edge) {
    // The bounds stay empty and borderY stays 0.
    this.endpoint = new EdgeEndpoint(edge, graph.getTargetPointAbs(edge));
  }

  /** Takes the box of the node; its bottom is the border until set otherwise. */
  void setNodeBounds(YRectangle box) {
    bounds.add(box.getX(), box.getY(), box.getWidth(), box.getHeight());
    // The bottom is y + height.
    borderY = box.getY() + box.getHeight();
  }

  void addBounds(double x, double y, double width, double height) {
    bounds.add(x, y, width, height);
  }

  LayoutBounds getLayoutBounds() {
    return bounds;
  }

  double getBorderY() {
    return borderY;
  }

  void setBorderY(double borderY) {
    this.borderY = borderY;
  }
}
