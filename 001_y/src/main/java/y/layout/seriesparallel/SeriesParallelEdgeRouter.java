package y.layout.seriesparallel;

import java.util.ArrayList;
import java.util.List;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 * Computes bend and route points for edges that lead from a list of nodes to
 * their target below the bounds of the layout context.
 */
class SeriesParallelEdgeRouter implements BendRouter
{
  private final List nodes;
  private final LayoutContext context;
  private final EdgeSelectionSink options;

  double leftOffset;
  double rightOffset;

  /**
   * Create a new instance of the bend router.
   * 
   * @param nodes
   *          nodes whose edges are routed
   * @param context
   *          layout context
   * @param options
   *          routing options
   */
  public SeriesParallelEdgeRouter(final List nodes, final LayoutContext context, final EdgeSelectionSink options)
  {
    this.nodes = nodes;
    this.context = context;
    this.options = options;

    // initialize offsets
    if (this.options.isOctilinearRouting())
    {
      // With S-shaped bends enabled, twice options.getOctilinearOffset() is taken off the left start offset;
      // otherwise it is used as returned.
      this.leftOffset = SeriesParallelUtils.computePortRange(nodes, options.getGraph(), false, options, context) - 2 * options.getOctilinearOffset();
      this.rightOffset = 0.0;
    }
    else
    {
      this.leftOffset = SeriesParallelUtils.computePortRange(nodes, options.getGraph(), false, options, context);
      this.rightOffset = 0.0;
    }
  }

  /**
   * Provide y coordinate for first bend.
   */
  public double getRouteCoordinate(final YPoint startPoint, final YPoint endPoint, final Edge edge)
  {
    if (options.isForkStyleNode(edge.target()))
      return endPoint.getY();

    // minimum distance between two vertical segments
    final double spacing = options.getMinEdgeToEdgeDistance();
    // minimum distance to the bottom of a node
    final double minimumBend = options.getMinNodeToEdgeDistance();
    // dist between lowest point of the S-FORM and the bounds
    final double offset = Math.min(options.getOctilinearOffset(), Math.abs(startPoint.x - endPoint.x) * 0.5);

    final double outerOffset = SeriesParallelUtils.computeEdgeDistance(nodes, options);

    // determine base y location for edges to the sink
    double yLoc = context.getBorderY() - Math.max(outerOffset, minimumBend) - (options.isOctilinearRouting() ? offset : 0.0);

    // add offset for current edges
    if (options.hasFreePortAssignment(edge.target()))
    {
      final double endX = endPoint.getX();
      final double startX = startPoint.getX();

      if (endX > startX)
      {
        // Right-going edges take increasing offsets, so each later edge bends lower by one spacing
        // than the one before it.
        yLoc -= this.rightOffset;
        this.rightOffset += spacing;

      }

      if (endX < startX)
      {
        // Left-going edges start from the largest offset and count down by spacing, nesting each
        // later edge inside the earlier ones.
        yLoc -= this.leftOffset;
        this.leftOffset -= spacing;
      }

    }

    return yLoc;
  }

  /**
   * Returns the nodes this router was created for.
   */
  public List getEdges()
  {
    return this.nodes;
  }

  /**
   * Returns the target node of the given edge.
   */
  public Node getSourceNode(final Edge edge)
  {
    return edge.target();
  }

  /**
   * Returns the point stored in the given entry.
   */
  public YPoint getSourcePoint(final LayoutGraph graph, final LayoutContext.EdgeEndpoint endPoint)
  {
    return endPoint.getPoint();
  }

  /**
   * Returns the absolute target point of the edge of the given entry.
   */
  public YPoint getTargetPoint(final LayoutGraph graph, final LayoutContext.EdgeEndpoint endPoint)
  {
    return graph.getTargetPointAbs(endPoint.getEdge());
  }

  /**
   * Create the collection of bend points for the route from a specified source
   * as defined by the routing algorithm.
   */
  public List createCornerPoints(final double startX, final double endX, final double sinkY)
  {
    List bends = new ArrayList();

    if (options.isOctilinearRouting())
    {
      final LayoutContext.LayoutBounds bounds = context.getLayoutBounds();
      // Distance from the start to the bounds side the edge turns toward: the left bound when the
      // target lies to the right, the right bound otherwise.
      final double distance = Math.abs(startX - (startX < endX ? bounds.getMinX() : bounds.getMaxX()));
      final double clearance = Math.max(SeriesParallelUtils.computeEdgeDistance(nodes, options), options.getMinNodeToEdgeDistance());
      // The clearance is subtracted only when it is below the distance, and the rounding never
      // exceeds options.getOctilinearOffset().
      final double offset2B = Math.min(options.getOctilinearOffset(), distance - (clearance < distance ? clearance : 0.0));

      bends.add(new YPoint(startX, sinkY - offset2B));
      bends.add(new YPoint(startX + (startX < endX ? offset2B : -offset2B), sinkY));
    }
    else
    {
      bends.add(new YPoint(startX, sinkY));
    }

    return bends;
  }

  /**
   * Calculate the collection of route points for the route from a specified
   * source as defined by the routing algorithm.
   */
  public List createDetourPoints(final double startX, final double endX, final double sinkY, final EdgeLayoutDescriptor ld)
  {
    List routePoints = new ArrayList();

    final LayoutContext.LayoutBounds bounds = context.getLayoutBounds();

    final double boundsCenter = bounds.getCenterX();
    final double bLeft = bounds.getMinX();
    final double bRight = bounds.getMaxX();

    if (options.getRoutingStyle() == SeriesParallelLayouter.ROUTING_STYLE_ORTHOGONAL)
    {
      // the configuration of this last segment depends on the side the target
      // is located at
      YPoint targetPoint;

      // calculate default point outside the bounds
      final double minimumLastSegmentLength = ld.getMinimumLastSegmentLength();
      // Both conditions reduce to startX beyond the center with startX != endX, so the side is
      // picked only by where the edge starts.
      if ((startX > endX && startX > boundsCenter) || (startX < endX && startX > boundsCenter))
        targetPoint = new YPoint(bRight + minimumLastSegmentLength, sinkY);
      else
        targetPoint = new YPoint(bLeft - minimumLastSegmentLength, sinkY);

      // move downwards a little
      // move to right to prepare last orthogonal segment
      // add drain point ;-)
      routePoints.add(new YPoint(startX, context.getBorderY() - options.getMinNodeToEdgeDistance()));
      routePoints.add(new YPoint(targetPoint.getX(), context.getBorderY() - options.getMinNodeToEdgeDistance()));
      routePoints.add(targetPoint);

      return routePoints;
    }

    final double offset = options.getOctilinearOffset();
    final double yLoc = context.getBorderY() - options.getMinNodeToEdgeDistance();

    if ((startX > endX && startX > boundsCenter) || (startX < endX && startX > boundsCenter))
    {
      // move to bottom-right (zig-zag if needed)
      final double cSx = bRight + ld.getMinimumLastSegmentLength();

      // move downwards a little
      routePoints.add(new YPoint(startX, yLoc - 2 * offset));

      // The zig-zag is needed only when the horizontal run exceeds two offsets; otherwise a single
      // diagonal shortcut point absorbs the difference in y.
      if (Math.abs(startX - cSx - offset) > 2 * offset)
      {
        // move to right to prepare last orthogonal segment
        // orthogonal zig-zag routing
        routePoints.add(new YPoint(startX + offset, yLoc - offset));
        routePoints.add(new YPoint(cSx, yLoc - offset));
        routePoints.add(new YPoint(cSx + offset, yLoc));
      }
      else
      {
        // shortcut
        routePoints.add(new YPoint(cSx + offset, yLoc - 2 * offset + Math.abs(startX - cSx - offset)));
      }

      // move to target
      routePoints.add(new YPoint(cSx + offset, sinkY - offset));
      routePoints.add(new YPoint(cSx, sinkY));

      return routePoints;
    }
    else
    {
      // move to bottom-left (zig-zag if needed)
      final double cSx = bLeft - ld.getMinimumLastSegmentLength();

      // move downwards a little
      routePoints.add(new YPoint(startX, yLoc - 2 * offset));

      if (Math.abs(startX - cSx + offset) > 2 * offset)
      {
        // move to left to prepare last orthogonal segment
        // orthogonal zig-zag routing
        routePoints.add(new YPoint(startX - offset, yLoc - offset));
        routePoints.add(new YPoint(cSx, yLoc - offset));
        routePoints.add(new YPoint(cSx - offset, yLoc));
      }
      else
      {
        // shortcut
        routePoints.add(new YPoint(cSx - offset, yLoc - 2 * offset + Math.abs(startX - cSx + offset)));
      }

      // move to target
      routePoints.add(new YPoint(cSx - offset, sinkY - offset));
      routePoints.add(new YPoint(cSx, sinkY));
    }

    return routePoints;
  }

  /**
   * Determine whether the routing of the current path will need bend points and
   * additional route points.
   */
  public boolean needsDetour(final double sX, final double eX, final EdgeLayoutDescriptor ld)
  {
    final double hDist = ld.getMinimumLastSegmentLength();
    final double offS = options.isOctilinearRouting() ? options.getOctilinearOffset() : 0.0;

    final LayoutContext.LayoutBounds bounds = context.getLayoutBounds();
    final double bLeft = bounds.getMinX();
    final double bRight = bounds.getMaxX();

    // A start and end within 0.01 in x count as vertically aligned and need no extra points.
    return Math.abs(sX - eX) > 0.01 && ((bLeft < sX && bRight > sX) || Math.abs(sX - (eX > sX ? bLeft : bRight)) < hDist + offS);

  }

  /**
   * Creates the edge points of the given edge between the given x coordinates.
   */
  public List createEdgeBends(final Edge e, final double sX, final double eX)
  {
    final List l = new ArrayList();

    final double innerOffset = SeriesParallelUtils.computeBendDistance(nodes, false, options);
    final double minDist = options.getEdgeLayout(e).getMinimumLastSegmentLength();

    // Near-equal x coordinates yield an empty list, meaning a straight vertical edge.
    if (Math.abs(eX - sX) > 0.01)
    {
      final double yMax = context.getBorderY();
      if (options.isForkStyleNode(e.target()))
      {
        l.add(new YPoint(sX, yMax - Math.max(innerOffset, minDist)));
      }
      else
      {
        l.add(new YPoint(sX, yMax - innerOffset - minDist));
        l.add(new YPoint(eX, yMax - minDist));
      }
    }

    return l;
  }

}
