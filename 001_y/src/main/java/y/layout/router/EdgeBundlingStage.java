package y.layout.router;

import java.util.ArrayList;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.geom.YPoint;
import y.layout.AbstractLayoutStage;
import y.layout.EdgeBundleDescriptor;
import y.layout.EdgeBundling;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.Layouter;

/**
 * Runs the core layouter, then bundles the edges whose descriptor says so: each such edge is cut
 * into control points that are pulled, step by step, toward the matching points of similar
 * edges (alike in direction and length, and near), while each point is also held by its
 * neighbours on the edge. The strength sets how far the points follow the pull; the quality the
 * number of points and steps. Steps stop when the maximum duration (ms) is used up.
 */
public class EdgeBundlingStage extends AbstractLayoutStage {
  private final EdgeBundling edgeBundling = new EdgeBundling();
  private long maximumDuration = Long.MAX_VALUE;

  public EdgeBundlingStage() {
  }

  public EdgeBundlingStage(Layouter core) {
    super(core);
  }

  public EdgeBundling getEdgeBundling() {
    return edgeBundling;
  }

  public long getMaximumDuration() {
    return maximumDuration;
  }

  public void setMaximumDuration(long maximumDuration) {
    this.maximumDuration = maximumDuration;
  }

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    // The clock starts before the core layouter, so its run counts against the maximum duration
    // too.
    long start = System.currentTimeMillis();
    doLayoutCore(graph);
    DataProvider dp = graph.getDataProvider(EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY);
    List edges = new ArrayList();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Object d = dp != null ? dp.get(ec.edge()) : null;
      EdgeBundleDescriptor descriptor = d instanceof EdgeBundleDescriptor ? (EdgeBundleDescriptor) d : edgeBundling.getDefaultBundleDescriptor();
      // Self-loops are never bundled, whatever their descriptor says.
      if (descriptor.isBundled() && !ec.edge().isSelfLoop()) {
        edges.add(ec.edge());
      }
    }
    // Bundling needs partners; with fewer than two edges the layout stays as the core left it.
    if (edges.size() < 2) {
      return;
    }
    double quality = edgeBundling.getBundlingQuality();
    // Quality 0 gives 3 inner points and 10 steps, 0.5 gives 7 and 30, and 1 gives 11 and 50.
    int count = 3 + (int) Math.round(quality * 8);
    int steps = 10 + (int) Math.round(quality * 40);
    // Each edge has count + 2 points, with the ports at 0 and count + 1. With count 3 the points
    // sit at 0, 1/4, 1/2, 3/4 and 1 of the straight line.
    double[][][] points = new double[edges.size()][count + 2][];
    for (int i = 0; i < edges.size(); i++) {
      YPoint s = graph.getSourcePointAbs((Edge) edges.get(i)), t = graph.getTargetPointAbs((Edge) edges.get(i));
      for (int k = 0; k < count + 2; k++) {
        double r = k / (count + 1.0);
        points[i][k] = new double[]{s.x + (t.x - s.x) * r, s.y + (t.y - s.y) * r};
      }
    }
    for (int step = 0; step < steps && System.currentTimeMillis() - start < maximumDuration; step++) {
      // New positions go into a fresh array, so every point in a step reads the previous step's
      // positions, whatever the edge order.
      double[][][] next = new double[points.length][][];
      for (int i = 0; i < points.length; i++) {
        next[i] = new double[count + 2][];
        // The ports stay put; only inner points move.
        next[i][0] = points[i][0];
        next[i][count + 1] = points[i][count + 1];
        for (int k = 1; k <= count; k++) {
          double ax = 0, ay = 0, weight = 0;
          for (int j = 0; j < points.length; j++) {
            double c = j == i ? 0 : compatibility(points[i], points[j]);
            if (c > 0) {
              // For an edge running the other way, points are matched from the far end: point k
              // pairs with count + 1 - k.
              double[] q = points[j][sameDirection(points[i], points[j]) ? k : count + 1 - k];
              ax += c * q[0];
              ay += c * q[1];
              weight += c;
            }
          }
          double[] p = points[i][k];
          double sx = (points[i][k - 1][0] + points[i][k + 1][0]) / 2, sy = (points[i][k - 1][1] + points[i][k + 1][1]) / 2;
          double px = weight > 0 ? ax / weight : p[0], py = weight > 0 ? ay / weight : p[1];
          // The pull is scaled by total compatibility, capped at 1. A point with few or weak
          // partners mostly follows its neighbours on the edge.
          double s = edgeBundling.getBundlingStrength() * Math.min(1, weight);
          // Moves halfway toward the blend of the neighbour midpoint and the partners' average,
          // which damps the change per step.
          next[i][k] = new double[]{p[0] + 0.5 * ((1 - s) * sx + s * px - p[0]), p[1] + 0.5 * ((1 - s) * sy + s * py - p[1])};
        }
      }
      points = next;
    }
    for (int i = 0; i < points.length; i++) {
      EdgeLayout el = graph.getLayout((Edge) edges.get(i));
      // The old bends are replaced by the inner points; the ports are kept.
      el.clearPoints();
      for (int k = 1; k <= count; k++) {
        el.addPoint(points[i][k][0], points[i][k][1]);
      }
    }
  }

  private static boolean sameDirection(double[][] a, double[][] b) {
    int n = a.length - 1;
    // The dot product of the end-to-end vectors is non-negative, so perpendicular edges count as
    // the same direction.
    return (a[n][0] - a[0][0]) * (b[n][0] - b[0][0]) + (a[n][1] - a[0][1]) * (b[n][1] - b[0][1]) >= 0;
  }

  /** Alike in angle, in length and near at their middles: 1 for equal edges, 0 for unrelated. */
  private static double compatibility(double[][] a, double[][] b) {
    int n = a.length - 1;
    double ax = a[n][0] - a[0][0], ay = a[n][1] - a[0][1], bx = b[n][0] - b[0][0], by = b[n][1] - b[0][1];
    double la = Math.hypot(ax, ay), lb = Math.hypot(bx, by);
    if (la == 0 || lb == 0) {
      return 0;
    }
    // The absolute cosine makes opposite edges count as parallel. The product falls as the length
    // ratio drops and as the midpoints move apart relative to the mean length.
    double angle = Math.abs(ax * bx + ay * by) / (la * lb);
    double scale = Math.min(la, lb) / Math.max(la, lb);
    double avg = (la + lb) / 2;
    double mid = Math.hypot((a[0][0] + a[n][0] - b[0][0] - b[n][0]) / 2, (a[0][1] + a[n][1] - b[0][1] - b[n][1]) / 2);
    double c = angle * scale * avg / (avg + mid);
    // Pairs below 0.3 are ignored. Two parallel edges of length 100 whose midpoints are 100 apart
    // give 1 * 1 * 100 / 200 = 0.5.
    return c < 0.3 ? 0 : c;
  }
}
