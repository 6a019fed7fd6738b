package y.layout;

import java.util.ArrayList;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.geom.YPoint;

/**
 * After the core layouter, turns the bends of each selected edge (all edges without a selection)
 * into the control points of a chain of cubic Bezier curves through them: between two path points
 * come two control points, and the inner path points stay as the joints. Bends closer than the
 * maximum error to the line through their neighbours are dropped first.
 */
public class CurveFittingLayoutStage extends AbstractLayoutStage {

  private double maximumError = 1.0;
  private Object selectedEdgesDpKey = "y.layout.CurveFittingLayoutStage.SELECTED_EDGES_DPKEY";

  public void setMaximumError(double maximumError) {
    this.maximumError = maximumError;
  }

  public Object getSelectedEdgesDpKey() {
    return selectedEdgesDpKey;
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    doLayoutCore(graph);
    DataProvider selected = graph.getDataProvider(selectedEdgesDpKey);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Without a data provider under the key, every edge is fitted.
      if (selected == null || selected.getBool(e)) {
        fit(graph, e);
      }
    }
  }

  private void fit(LayoutGraph graph, Edge e) {
    List path = new ArrayList(graph.getPathList(e));
    // i is not advanced after a removal, so the next point is tested against its new neighbour,
    // and the end points are never removed. With a maximum error of 0 or less, no bend is dropped.
    for (int i = 1; i < path.size() - 1; ) {
      if (distanceToLine((YPoint) path.get(i), (YPoint) path.get(i - 1), (YPoint) path.get(i + 1)) < maximumError) {
        path.remove(i);
      } else {
        i++;
      }
    }
    // With two points left, the path stays straight.
    if (path.size() < 3) {
      graph.setPath(e, path);
      return;
    }
    List result = new ArrayList();
    result.add(path.get(0));
    int last = path.size() - 1;
    // Each segment adds two control points and its end point, so n path points give 1 + 3(n - 1),
    // and 3 points give 7.
    for (int i = 0; i < last; i++) {
      // At the ends, the missing neighbour is clamped to the end point itself.
      YPoint p0 = (YPoint) path.get(Math.max(0, i - 1));
      YPoint p1 = (YPoint) path.get(i);
      YPoint p2 = (YPoint) path.get(i + 1);
      YPoint p3 = (YPoint) path.get(Math.min(last, i + 2));
      // Catmull-Rom tangents as Bezier control points
      result.add(new YPoint(p1.x + (p2.x - p0.x) / 6, p1.y + (p2.y - p0.y) / 6));
      result.add(new YPoint(p2.x - (p3.x - p1.x) / 6, p2.y - (p3.y - p1.y) / 6));
      result.add(p2);
    }
    graph.setPath(e, result);
  }

  private static double distanceToLine(YPoint p, YPoint a, YPoint b) {
    double dx = b.x - a.x;
    double dy = b.y - a.y;
    double length = Math.sqrt(dx * dx + dy * dy);
    if (length == 0) {
      // When a and b coincide, the distance to a is used.
      return p.distanceTo(a);
    }
    // Cross product over length: p (5,3) against a (0,0) and b (10,0) gives |5*0 - 3*10| / 10 = 3.
    return Math.abs((p.x - a.x) * dy - (p.y - a.y) * dx) / length;
  }
}
