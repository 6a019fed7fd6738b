package y.view;

import y.base.Edge;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 * A label of an edge. Model 4 (free) places it at an offset from the middle of the edge path;
 * the other models at a position code: near the source (11 tail, 15 stail, 16 ttail), the middle
 * (12 center, 17 scentr, 18 tcentr) or the target (10 head, 13 shead, 14 thead), above the path
 * for the s-codes and below it for the t-codes.
 */
public class EdgeLabel extends YLabel {
  private static final byte[] POSITIONS = {10, 11, 12, 13, 14, 15, 16, 17, 18};
  private EdgeRealizer realizer;

  public EdgeLabel() {
    // Starts in a position model at the center code.
    model = 1;
    position = 12;
  }

  public EdgeLabel(String text) {
    this();
    this.text = text;
  }

  public void bindRealizer(EdgeRealizer realizer) {
    this.realizer = realizer;
  }

  public Edge getEdge() {
    return realizer == null ? null : realizer.getEdge();
  }

  public void setModelParameter(Object param) {
    if (param instanceof YPoint) {
      // A point switches to the free model. A Byte only changes the code and keeps the model.
      model = 4;
      offset = (YPoint) param;
    } else if (param instanceof Byte) {
      position = ((Byte) param).byteValue();
    }
  }

  /**
   * In the free model the offset that puts the label's corner at (x, y); else the position of
   * this model whose label corner lies nearest to (x, y).
   */
  public Object getBestModelParameterForLocation(double x, double y) {
    if (model == 4) {
      YPoint mid = pointAt(0.5);
      return new YPoint(x - mid.x, y - mid.y);
    }
    // Tries each code by setting the field, then restores it, so the label is unchanged
    // afterwards.
    byte kept = position;
    Object best = null;
    double bestDistance = Double.MAX_VALUE;
    for (int i = 0; i < POSITIONS.length; i++) {
      position = POSITIONS[i];
      // Measures from the candidate's top-left corner; on a tie the earlier code wins.
      double d = getLocation().distanceTo(x, y);
      if (d < bestDistance) {
        bestDistance = d;
        best = Byte.valueOf(position);
      }
    }
    position = kept;
    return best;
  }

  protected YPoint getLocation() {
    if (model == 4) {
      YPoint mid = pointAt(0.5);
      return new YPoint(mid.x + offset.x, mid.y + offset.y);
    }
    // Source codes sit at 15% of the path length, target codes at 85%, the rest at the middle.
    double ratio = position == 11 || position == 15 || position == 16 ? 0.15 : position == 10 || position == 13 || position == 14 ? 0.85 : 0.5;
    YPoint p = pointAt(ratio);
    // Above-codes end distance above the path, below-codes start distance below it, and the others
    // are centered on it.
    double dy = position == 15 || position == 17 || position == 13 ? -getHeight() - distance
        : position == 16 || position == 18 || position == 14 ? distance : -getHeight() / 2;
    return new YPoint(p.x - getWidth() / 2, p.y + dy);
  }

  /** The point at the given share of the path length, from source to target. */
  private YPoint pointAt(double ratio) {
    Edge e = getEdge();
    // Without an edge in a layout graph, every point is the origin.
    if (e == null || !(e.getGraph() instanceof LayoutGraph)) {
      return YPoint.ORIGIN;
    }
    YPoint[] path = ((LayoutGraph) e.getGraph()).getPath(e).toArray();
    double total = 0;
    for (int i = 1; i < path.length; i++) {
      total += path[i - 1].distanceTo(path[i]);
    }
    double left = total * ratio;
    for (int i = 1; i < path.length; i++) {
      double len = path[i - 1].distanceTo(path[i]);
      // Skips zero-length segments, which would divide by zero.
      if (left <= len && len > 0) {
        // E.g. total 100, ratio 0.15, first segment 10: 15 is left, 5 after it, so the point lies
        // 5 into the second segment.
        return new YPoint(path[i - 1].x + (path[i].x - path[i - 1].x) * left / len, path[i - 1].y + (path[i].y - path[i - 1].y) * left / len);
      }
      left -= len;
    }
    return path[path.length - 1];
  }
}
