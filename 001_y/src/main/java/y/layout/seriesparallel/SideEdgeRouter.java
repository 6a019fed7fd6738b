/*
 * Routes a node's outgoing edges around its layout bounds in orthogonal or octilinear style. For
 * each edge it picks the level at which the edge runs and creates bends, corner points or detour
 * points. getRouteCoordinate changes leftOffset and rightOffset on each staggered call, so the
 * order in which edges are asked decides their levels. Settings come from the shared
 * EdgeSelectionSink and geometry from the node's LayoutContext.
 */
package y.layout.seriesparallel;

import java.util.ArrayList;
import java.util.List;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.LayoutGraph;

class SideEdgeRouter implements BendRouter {
  private final List edges;
  private final LayoutContext nodeLayout;

  private final EdgeSelectionSink routingContext;

  // Adjustment value for port distribution.
  double leftOffset, rightOffset;

  public SideEdgeRouter(final List edges, final LayoutContext nodeLayout, final EdgeSelectionSink routingContext) {
    this.edges = edges;
    this.nodeLayout = nodeLayout;
    this.routingContext = routingContext;

    if (routingContext.isOctilinearRouting()) {
      leftOffset = 0d;
      // In octilinear mode two octilinear offsets are taken off the port range: a range of 40 with
      // offset 5 starts rightOffset at 30.
      rightOffset = SeriesParallelUtils.computePortRange(edges, routingContext.getGraph(), true, routingContext, nodeLayout) - 2 * routingContext.getOctilinearOffset();
    } else {
      leftOffset = 0d;
      rightOffset = SeriesParallelUtils.computePortRange(edges, routingContext.getGraph(), true,  routingContext, nodeLayout);
    }
  }

  public double getRouteCoordinate(YPoint sp, YPoint tp, Edge edge) {
    // Fork-style nodes keep the y-coordinate of the source point.
    if (routingContext.isForkStyleNode(edge.source())) {
      return sp.getY();
    }


    final double minEdgeDistance = routingContext.getMinEdgeToEdgeDistance();
    final double minNode2EdgeDistance = routingContext.getMinNodeToEdgeDistance();

    // The diagonal step is capped at half the horizontal gap between the points; with offset 14.14
    // and a gap of 10 it becomes 5.
    final double offset = Math.min(routingContext.getOctilinearOffset(),  Math.abs(sp.x - tp.x) * 0.5);

    final double edgeDistance = SeriesParallelUtils.computeEdgeDistance(edges, routingContext);
    final double topLevelDistance = Math.max(edgeDistance, minNode2EdgeDistance);

    final double level = nodeLayout.getBorderY() + topLevelDistance + (routingContext.isOctilinearRouting() ? offset : 0);

    // With rightOffset 30 and edge distance 10, rightward edges get level+30, +20, +10 and
    // leftward edges get level+0, +10, +20. Edges with equal x, and all edges of sources without
    // free ports, get the plain level and leave both offsets unchanged.
    if (routingContext.hasFreePortAssignment(edge.source())) {
      if (tp.getX() > sp.getX()) {
        final double q = level + rightOffset;
        rightOffset -= minEdgeDistance;
        return q;
      }
      if (tp.getX() < sp.getX()) {
        final double q = level + leftOffset;
        leftOffset += minEdgeDistance;
        return q;
      }
    }

    return level;
  }

  public List getEdges() {
    return edges;
  }

  public Node getSourceNode(Edge edge) {
    return edge.source();
  }

  public YPoint getSourcePoint(LayoutGraph layout, LayoutContext.EdgeEndpoint nodeLayout)
  {
    return layout.getSourcePointAbs(nodeLayout.getEdge());
  }

  public YPoint getTargetPoint(LayoutGraph layout, LayoutContext.EdgeEndpoint nodeLayout)
  {
    return nodeLayout.getPoint();
  }

  /**
   * For <code>SideEdgeRouter</code>s the first point is always on line <code>y = s</code>.
   */
  public List createCornerPoints(double q, double t, double s) {
    // Octilinear mode cuts the corner at (t, s) with two 45-degree points. The step is capped by
    // the distance from t to the bounds side facing q, minus the center distance when that is
    // smaller. Example: t 100, q 50, min x 40, center distance 10, offset 14.14 gives a cap of 50,
    // so the points are (85.86, s) and (100, s+14.14).
    final ArrayList coordinates = new ArrayList();
    if (routingContext.isOctilinearRouting()) {
      final LayoutContext.LayoutBounds container = nodeLayout.getLayoutBounds();
      final double targetDistance = Math.abs(t - (q < t ? container.getMinX() : container.getMaxX()));
      final double edgeDistance = SeriesParallelUtils.computeEdgeDistance(edges, routingContext);
      final double centerDistance =  Math.max(edgeDistance, routingContext.getMinNodeToEdgeDistance());
      final double offset = Math.min(routingContext.getOctilinearOffset(), targetDistance - (centerDistance < targetDistance ? centerDistance : 0d));
      coordinates.add(new YPoint(t + (q < t ? -offset : offset), s));
      coordinates.add(new YPoint(t, s + offset));
    } else {
      coordinates.add(new YPoint(t, s));
    }
    return coordinates;
  }

  public List createDetourPoints(double q, double t, double s, EdgeLayoutDescriptor descriptor) {
    final ArrayList topCoordinates = new ArrayList();

    final LayoutContext.LayoutBounds bounds = nodeLayout.getLayoutBounds();
    final double cx = bounds.getCenterX();
    final double xe = bounds.getMaxX();
    final double xl = bounds.getMinX();

    // Goes around the left side only if t lies left of center x and q differs from t; otherwise
    // around the right side, one first-segment length past the bounds.
    if (routingContext.getRoutingStyle() == SeriesParallelLayouter.ROUTING_STYLE_ORTHOGONAL) {
      final double minFirstSegmentLength = descriptor.getMinimumFirstSegmentLength();
      final double minNodeToEdgeDistance = routingContext.getMinNodeToEdgeDistance();

      final double y = nodeLayout.getBorderY();

      if (q > t && t < cx || q < t && t < cx) {
        topCoordinates.add(new YPoint(xl - minFirstSegmentLength, s));
        topCoordinates.add(new YPoint(xl - minFirstSegmentLength, y + minNodeToEdgeDistance));
      } else {
        topCoordinates.add(new YPoint(xe + minFirstSegmentLength, s));
        topCoordinates.add(new YPoint(xe + minFirstSegmentLength, y + minNodeToEdgeDistance));
      }

      topCoordinates.add(new YPoint(t, y + minNodeToEdgeDistance));
    } else {
      final double offset = routingContext.getOctilinearOffset();

      final double y = nodeLayout.getBorderY() + routingContext.getMinNodeToEdgeDistance();

      if (q > t && t < cx || q < t && t < cx) {
        final double x = xl - descriptor.getMinimumFirstSegmentLength();
        topCoordinates.add(new YPoint(x, s));
        topCoordinates.add(new YPoint(x - offset, s + offset));
        // A gap of more than two offsets gets a second diagonal and a run at y+offset. Otherwise a
        // single point at y+2*offset-d, where d is the gap, makes the last segment exactly
        // diagonal.
        if (Math.abs(x - offset - t) > 2 * offset) {
          topCoordinates.add(new YPoint(x - offset, y));
          topCoordinates.add(new YPoint(x, y + offset));
          topCoordinates.add(new YPoint(t - offset, y + offset));
        }else {
          topCoordinates.add(new YPoint(x - offset, y + 2 * offset - Math.abs(x - offset - t)));
        }
        topCoordinates.add(new YPoint(t, y + 2 * offset));
      } else {
        final double x = xe + descriptor.getMinimumFirstSegmentLength();
        topCoordinates.add(new YPoint(x, s));
        topCoordinates.add(new YPoint(x + offset, s + offset));
        if (Math.abs(x + offset - t) > 2 * offset) {
          topCoordinates.add(new YPoint(x + offset, y));
          topCoordinates.add(new YPoint(x, y + offset));
          topCoordinates.add(new YPoint(t + offset, y + offset));
        }else {
          topCoordinates.add(new YPoint(x + offset, y + 2 * offset - Math.abs(x + offset - t)));
        }
        topCoordinates.add(new YPoint(t, y + 2 * offset));
      }
    }

    return topCoordinates;
  }

  public boolean needsDetour(double q, double t, EdgeLayoutDescriptor descriptor)
  {
    final double minFirstSegmentLength = descriptor.getMinimumFirstSegmentLength();
    final double offset = routingContext.isOctilinearRouting() ? routingContext.getOctilinearOffset() : 0;

    final LayoutContext.LayoutBounds bounds = nodeLayout.getLayoutBounds();
    final double xl = bounds.getMinX();
    final double xe = bounds.getMaxX();

    // Example: xl 0, xe 100, q 50, t 105, first segment 10, no offset. t is outside the bounds but
    // only 5 from xe, which is less than 10, so the result is true.
    return Math.abs(t - q) > EPSILON && ((xl < t) && (xe > t) || Math.abs(t - (t > q ? xe : xl)) < minFirstSegmentLength + offset);
  }

  /**
   * Creates the bends for the given edge.
   */
  public List createEdgeBends(Edge edge, double s, double t) {

    final ArrayList bends = new ArrayList();
    final double edgeDistance = SeriesParallelUtils.computeBendDistance(edges, true, routingContext);
    final double minFirstSegmentLength = routingContext.getEdgeLayout(edge).getMinimumFirstSegmentLength();

    // If the coordinates differ by at most EPSILON, no bends are made. Fork-style sources get one
    // bend at t; other sources get two bends, at s and at t, one edge distance apart in y.
    if (Math.abs(t - s) > EPSILON) {
      final double y = nodeLayout.getBorderY();
      if (routingContext.isForkStyleNode(getSourceNode(edge))) {
        bends.add(new YPoint(t, y + Math.max(edgeDistance, minFirstSegmentLength)));
      } else {
        bends.add(new YPoint(s, y + minFirstSegmentLength));
        bends.add(new YPoint(t, y + minFirstSegmentLength + edgeDistance));
      }
    }

    return bends;
  }
}
