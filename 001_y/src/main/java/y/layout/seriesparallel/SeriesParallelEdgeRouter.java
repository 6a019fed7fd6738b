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
class SeriesParallelEdgeRouter implements q
{
  private final List nodes;
  private final g context;
  private final p options;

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
  public SeriesParallelEdgeRouter(final List nodes, final g context, final p options)
  {
    this.nodes = nodes;
    this.context = context;
    this.options = options;

    // initialize offsets
    if (this.options.t())
    {
      // With S-shaped bends enabled, twice options.k() is taken off the left start offset;
      // otherwise it is used as returned.
      this.leftOffset = d.b(nodes, options.q(), false, options, context) - 2 * options.k();
      this.rightOffset = 0.0;
    }
    else
    {
      this.leftOffset = d.b(nodes, options.q(), false, options, context);
      this.rightOffset = 0.0;
    }
  }

  /**
   * Provide y coordinate for first bend.
   */
  public double b(final YPoint startPoint, final YPoint endPoint, final Edge edge)
  {
    if (options.e(edge.target()))
      return endPoint.getY();

    // minimum distance between two vertical segments
    final double spacing = options.g();
    // minimum distance to the bottom of a node
    final double minimumBend = options.i();
    // dist between lowest point of the S-FORM and the bounds
    final double offset = Math.min(options.k(), Math.abs(startPoint.x - endPoint.x) * 0.5);

    final double outerOffset = d.c(nodes, options);

    // determine base y location for edges to the sink
    double yLoc = context.i() - Math.max(outerOffset, minimumBend) - (options.t() ? offset : 0.0);

    // add offset for current edges
    if (options.g(edge.target()))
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
  public List b()
  {
    return this.nodes;
  }

  /**
   * Returns the target node of the given edge.
   */
  public Node b(final Edge edge)
  {
    return edge.target();
  }

  /**
   * Returns the point stored in the given entry.
   */
  public YPoint c(final LayoutGraph graph, final g._b endPoint)
  {
    return endPoint.e();
  }

  /**
   * Returns the absolute target point of the edge of the given entry.
   */
  public YPoint b(final LayoutGraph graph, final g._b endPoint)
  {
    return graph.getTargetPointAbs(endPoint.c());
  }

  /**
   * Create the collection of bend points for the route from a specified source
   * as defined by the routing algorithm.
   */
  public List b(final double startX, final double endX, final double sinkY)
  {
    List bends = new ArrayList();

    if (options.t())
    {
      final g._c bounds = context.q();
      // Distance from the start to the bounds side the edge turns toward: the left bound when the
      // target lies to the right, the right bound otherwise.
      final double distance = Math.abs(startX - (startX < endX ? bounds.i() : bounds.g()));
      final double clearance = Math.max(d.c(nodes, options), options.i());
      // The clearance is subtracted only when it is below the distance, and the rounding never
      // exceeds options.k().
      final double offset2B = Math.min(options.k(), distance - (clearance < distance ? clearance : 0.0));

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
  public List b(final double startX, final double endX, final double sinkY, final EdgeLayoutDescriptor ld)
  {
    List routePoints = new ArrayList();

    final g._c bounds = context.q();

    final double boundsCenter = bounds.f();
    final double bLeft = bounds.i();
    final double bRight = bounds.g();

    if (options.v() == 0)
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
      routePoints.add(new YPoint(startX, context.i() - options.i()));
      routePoints.add(new YPoint(targetPoint.getX(), context.i() - options.i()));
      routePoints.add(targetPoint);

      return routePoints;
    }

    final double offset = options.k();
    final double yLoc = context.i() - options.i();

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
  public boolean b(final double sX, final double eX, final EdgeLayoutDescriptor ld)
  {
    final double hDist = ld.getMinimumLastSegmentLength();
    final double offS = options.t() ? options.k() : 0.0;

    final g._c bounds = context.q();
    final double bLeft = bounds.i();
    final double bRight = bounds.g();

    // A start and end within 0.01 in x count as vertically aligned and need no extra points.
    return Math.abs(sX - eX) > 0.01 && ((bLeft < sX && bRight > sX) || Math.abs(sX - (eX > sX ? bLeft : bRight)) < hDist + offS);

  }

  /**
   * Creates the edge points of the given edge between the given x coordinates.
   */
  public List b(final Edge e, final double sX, final double eX)
  {
    final List l = new ArrayList();

    final double innerOffset = d.b(nodes, false, options);
    final double minDist = options.b(e).getMinimumLastSegmentLength();

    // Near-equal x coordinates yield an empty list, meaning a straight vertical edge.
    if (Math.abs(eX - sX) > 0.01)
    {
      final double yMax = context.i();
      if (options.e(e.target()))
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
