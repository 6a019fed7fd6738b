package y.layout.seriesparallel;

import java.util.List;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 * <p>
 * Provides a means for an object to route the edges that connect a central
 * element with its neighbouring elements.
 * </p>
 */
interface BendRouter {
  /**
   * Coordinate differences no larger than this are treated as equal, so no bend or detour is
   * created for them.
   */
  static final double EPSILON = 0.01d;

  /**
   * Provides the coordinate at which <code>edge</code> is routed past the
   * center element.
   */
  double getRouteCoordinate(YPoint sp, YPoint tp, Edge edge);

  /**
   * @return The edges routed by this router.
   */
  List getEdges();

  /**
   * Defines the source node of <code>edge</code>.
   *
   */
  public Node getSourceNode(Edge edge);

  /**
   * Defines the source point for routing an edge.
   * @param layout The graph maintaining layout information.
   * @param nodeLayout The layout information of the edge end.
   * @return The start point from which the edge is routed.
   */
  public YPoint getSourcePoint(LayoutGraph layout, LayoutContext.EdgeEndpoint nodeLayout);

  /**
   * Defines the target point for routing an edge.
   */
  public YPoint getTargetPoint(LayoutGraph layout, LayoutContext.EdgeEndpoint nodeLayout);

  /**
   * Creates a list of points at the outside corners of an element.
   *
   * @param q
   *          The source/target point of an edge.
   * @param t
   *          The outside corner of the element ({@link #getRouteCoordinate(YPoint, YPoint, Edge)}).
   * @param s
   *          The edge's level.
   * @return A list with at least one element.
   */
  public List createCornerPoints(double q, double t, double s);

  /**
   * Creates bend points that lead an edge around the center element.
   * <p>
   * Use {@link #needsDetour(double, double, EdgeLayoutDescriptor)} to determine if this
   * detour is needed.
   * </p>
   *
   * @param q
   *          The source/target point of an edge.
   * @param t
   *          The outside corner of the element ({@link #getRouteCoordinate(YPoint, YPoint, Edge)}).
   * @param s
   *          The edges level.
   * @param edgeLayout
   *          Specifies the edge's first segment length.
   * @return At least two bend points.
   */
  public List createDetourPoints(double q, double t, double s, EdgeLayoutDescriptor edgeLayout);

  /**
   * Allows to check if a detour is needed to route this router's edges at port
   * <code>q</code>.
   * @see #createDetourPoints(double, double, double, EdgeLayoutDescriptor)
   */
  public boolean needsDetour(double q, double t, EdgeLayoutDescriptor edgeLayout);

  /**
   * Creates the bends between coordinates s and e for the edge. An empty list means the edge needs
   * no bends.
   */
  public List createEdgeBends(Edge edge, double s, double e);
}
