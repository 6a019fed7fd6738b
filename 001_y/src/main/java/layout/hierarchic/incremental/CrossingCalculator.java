package layout.hierarchic.incremental;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.LayoutGraph;

/**
 * Computes whether nodes may be shifted within their layer and the weighted change of crossings such a shift causes.
 */
class CrossingCalculator
{
  /**
   * Layer position per node index; -1 marks a node that has no position yet, and spans built from
   * such nodes are handled separately.
   */
  private final int[] nodePositions;
  private final LayoutDataProvider layoutData;
  private final LayoutGraph graph;
  private final SequenceConstraints constraints;
  /**
   * Per-edge ordering keys used by precedes; either array may be null, in which case edge order is
   * treated as undetermined.
   */
  private final int[] inCounts;
  private final int[] outCounts;
  private final double[] edgeWeights;
  /**
   * Optional per-node flags; while null, the x-coordinate comparison in isOutOfOrder is never
   * applied.
   */
  DataProvider flags;

  CrossingCalculator( final LayoutGraph graph, final int[] nodePositions, final LayoutDataProvider layoutData,
           final SequenceConstraints constraints, int[] inCounts, int[] outCounts, double[] edgeWeights)
  {
    this.nodePositions = nodePositions;
    this.layoutData = layoutData;
    this.graph = graph;
    this.constraints = constraints;
    this.inCounts = inCounts;
    this.outCounts = outCounts;
    this.edgeWeights = edgeWeights;
  }

  /**
   * Returns true when left may not stand directly before right, so a shift that would put them in
   * this order is rejected.
   */
  boolean isOutOfOrder( final Node left, final Node right )
  {
    final NodeData leftData = this.layoutData.getNodeData( left );
    final NodeData rightData = this.layoutData.getNodeData( right );

    // check whether the nodes are in different groups
    if( leftData.getGroupNode() != rightData.getGroupNode() )
    {
      return true;
    }

    // check the node types
    if( leftData.getType() == 13 || rightData.getType() == 12 )
    {
      return true;
    }

    // check whether the nodes are in different swim lanes
    final SwimLaneDescriptor leftLane = leftData.getSwimLaneDescriptor();
    final SwimLaneDescriptor rightLane = rightData.getSwimLaneDescriptor();
    if( leftLane != null && rightLane != null && leftLane.compareTo( rightLane ) > 0 )
    {
      return true;
    }

    // check sequence constraints
    if( this.constraints != null )
    {
      if( this.constraints.mustPrecede( this.graph, right, left ) )
      {
        return true;
      }
    }
    // Current x-coordinates only matter when neither node is flagged, so flagged nodes may be
    // reordered freely.
    if( isUnflaggedPair(left, right) && this.graph.getX( left ) > this.graph.getX( right ) )
    {
      return true;
    }
    return false;
  }

  /**
   * Yields false when no flags are set, disabling the x-coordinate rule entirely.
   */
  private boolean isUnflaggedPair(Node n1, Node n2)
  {
    if(this.flags == null)
    {
      return false;
    }
    return !this.flags.getBool(n1) && !this.flags.getBool(n2);
  }

  /**
   * Checks whether the given source node can be shifted in the layer by the given number of positions.
   * @param listCell a node cell whose info is the source node
   * @param amount the number of positions to move. Positive values move right, negative ones left.
   */
  boolean canShift( final ListCell listCell, final int amount )
  {
    if( amount == 0 )
    {
      return true;
    }

    // Each step passes one neighbour; the pair is always tested in the order it would have after
    // the swap, with the node that ends up left passed first.
    final boolean isNegative = amount < 0;
    Node source = (Node)listCell.getInfo();

    ListCell cell = listCell;
    for( int i = 0; i < Math.abs( amount ); i++ )
    {
      cell = (isNegative) ? cell.pred() : cell.succ();

      if( cell == null )
      {
        // source cannot be moved further
        return false;
      }

      // are adjacent nodes out of order?
      final Node adjacent = (Node)cell.getInfo();
      // For a left move the source ends up left of the neighbour, for a right move it ends up to
      // its right.
      if( isOutOfOrder( isNegative ? source : adjacent, isNegative ? adjacent : source ) )
      {
        return false;
      }
    }
    return true;
  }

  private boolean hasCount( final Edge e, final boolean incoming )
  {
    if( incoming )
    {
      // Only a positive count is taken as a known order, so zero behaves like a missing entry.
      return this.inCounts != null && this.inCounts[e.index()] > 0;
    }
    return this.outCounts != null && this.outCounts[e.index()] > 0;
  }

  /**
   * Callers must check hasCount first, as this reads the array without a null check.
   */
  private int countOf( final Edge e, final boolean incoming )
  {
    if( incoming )
    {
      return this.inCounts[e.index()];
    }
    return this.outCounts[e.index()];
  }

  /**
   * Measures the difference in the number of crossings that would result from that move and returns this difference.
   *
   * @param listCell a node cell whose info is the source node
   * @param amount the number of positions to move. Positive values move right, negative ones left.
   * @param incoming whether to use in-edges
   * @return the difference in the number of crossing edges
   */
  double weightedCrossings( final ListCell listCell, final int amount, final boolean incoming )
  {
    if( amount == 0 )
    {
      return 0;
    }

    final Node source = (Node) listCell.getInfo();

    // create a list of adjacent nodes

    final EdgeCursor sourceCursor = incidentEdges( source, incoming );
    // A node without edges on the requested side cannot change any crossing count.
    if( sourceCursor == null )
    {
      return 0;
    }

    // walk along consecutive nodes
    final NodeList others = new NodeList();
    ListCell cell = listCell;
    // Running off the layer end simply stops collecting neighbours instead of failing, so shorter
    // lists are allowed here unlike in canShift.
    for( int i = 0; i < Math.abs( amount ); i++ )
    {
      cell = (amount < 0) ? cell.pred() : cell.succ();
      if( cell == null )
      {
        break;
      }
      others.add( cell.getInfo() );
    }

    // The target position lies one beyond the last passed neighbour, e.g. first 4 and amount 2
    // give last 7, amount -2 gives last 1, so spans see the source land past that neighbour.
    final int first = this.nodePositions[source.index()];
    final int last;
    if( amount > 0 )
    {
      last = first + amount + 1;
    }
    else
    {
      last = first + amount - 1;
    }

    // for each of the adjacent nodes, determine the crossings that they share between them

    double difference = 0;
    for( final NodeCursor c = others.nodes(); c.ok(); c.next() )
    {
      final EdgeCursor otherCursor = incidentEdges( c.node(), incoming );
      if( otherCursor != null )
      {
        // Only pairs between the source and each passed node can change crossings; pairs among
        // passed nodes keep their relative order.
        difference += pairCrossingCost( source, first, last, sourceCursor, otherCursor, incoming );
      }
    }
    return difference;
  }

  /**
   * Sums the weighted crossing change over all edge pairs of the two nodes; positive means more
   * crossings after the move.
   */
  private double pairCrossingCost( final Node source, final int firstNodePos, final int lastNodePos,
          final EdgeCursor fromCursor, final EdgeCursor otherCursor, final boolean incoming )
  {
    double difference = 0;
    // first, walk through the edges of the source node
    for( fromCursor.toFirst(); fromCursor.ok(); fromCursor.next() )
    {
      final Edge edge = fromCursor.edge();
      final int preOther = this.nodePositions[edge.opposite( source ).index()];
      // An opposite end at -1 has no position, so the pair is judged through spans of neighbouring
      // edges rather than by endpoint order.
      final boolean preUnplaced = preOther == -1;
      // compare these edges to those of the other node
      for( otherCursor.toFirst(); otherCursor.ok(); otherCursor.next() )
      {
        final Edge otherEdge = otherCursor.edge();
        final int otherFirst = this.nodePositions[( incoming ) ? otherEdge.target().index() : otherEdge.source().index()];
        final int otherSecond = this.nodePositions[( incoming ) ? otherEdge.source().index() : otherEdge.target().index()];
        final boolean otherUnplaced = otherSecond == -1;

        final boolean preCrossed;
        final boolean postCrossed;
        if( preUnplaced || otherUnplaced )
        {
          if( !preUnplaced && otherUnplaced )
          {
            // check whether the position of the source node falls within the span of the other edge
            EdgeSpan span = new EdgeSpan( otherEdge, incoming );
            preCrossed = crossesSpanEnd( span, edge, firstNodePos, incoming );
            // Only the span end at the source moves; other ends at the target position are nudged
            // one step past it.
            span.shiftPosition( source, firstNodePos, lastNodePos );
            postCrossed = crossesSpanEnd( span, edge, lastNodePos, incoming );
          }
          else if( preUnplaced )
          {
            // check whether the other edge falls within the span of the source edge before and after the shift
            EdgeSpan span = new EdgeSpan( edge, incoming );
            preCrossed = crossesSpanEnd( span, otherEdge, otherFirst, incoming );
            span.shiftPosition( source, firstNodePos, lastNodePos );
            postCrossed = crossesSpanEnd( span, otherEdge, otherFirst, incoming );
          }
          else
          {
            // both have not been placed yet
            EdgeSpan s1 = new EdgeSpan( edge, incoming ), s2 = new EdgeSpan( otherEdge, incoming );
            if( s1.sharesEdge( s2 ) )
            {
              // Spans built around the same edge cannot be compared, so the pair contributes
              // nothing.
              continue; // the spans share an edge, skip this pair
            }
            else
            {
              preCrossed = spansCross( s1, s2, incoming );
              // shift the spans to see if they would cross after the given shift
              s1.shiftPosition( source, firstNodePos, lastNodePos );
              s2.shiftPosition( source, firstNodePos, lastNodePos );
              postCrossed = spansCross( s1, s2, incoming );
            }
          }
        }
        else
        {
          // With all four endpoints placed, only the source position differs between before and
          // after, so crossesOrder is called with both positions.
          postCrossed = crossesOrder( edge, lastNodePos, preOther, otherEdge, otherFirst, otherSecond, incoming );
          preCrossed = crossesOrder( edge, firstNodePos, preOther, otherEdge, otherFirst, otherSecond, incoming );
        }

        // only register a change if the order of this pair changed
        if( preCrossed != postCrossed )
        {
          double edgeValue = edgeWeightProduct( edge, otherEdge );
          // A pair that becomes crossed adds the product of both edge weights; one that becomes
          // uncrossed subtracts it.
          difference += (postCrossed) ? edgeValue : -edgeValue;
        }
      }
    }
    return difference;
  }

  private EdgeCursor incidentEdges( final Node node, final boolean incoming )
  {
    // Returns null rather than an empty cursor so callers can skip nodes without edges on that
    // side.
    if( (incoming && node.inDegree() == 0) || (!incoming && node.outDegree() == 0) )
    {
      return null;
    }
    return (incoming) ? node.inEdges() : node.outEdges();
  }

  private double edgeWeightProduct( final Edge e1, final Edge e2 )
  {
    return this.edgeWeights[e1.index()] * this.edgeWeights[e2.index()];
  }

  /**
   * Compares edge endpoints on both layers; equal far ends fall back to the edge order, which
   * counts as not crossing when undetermined.
   */
  private boolean crossesOrder(final Edge edge, final int sourcePosition, final int targetPosition, final Edge otherEdge, final int otherSourcePosition, final int otherTargetPosition, boolean incoming)
  {
    if( sourcePosition < otherSourcePosition )
    {
      // our edge should cross if its target falls behind the target of other edge
      if( targetPosition > otherTargetPosition )
      {
        return true;
      }
      if( targetPosition == otherTargetPosition )
      {
        return !precedes( edge, otherEdge, incoming );
      }
    }
    else if( sourcePosition > otherSourcePosition )
    {
      // our edge should cross if its target does not preceed the target of other edge
      if( targetPosition < otherTargetPosition )
      {
        return true;
      }
      if( targetPosition == otherTargetPosition )
      {
        return !precedes( otherEdge, edge, incoming );
      }
    }
    return false;
  }

  /**
   * Checks whether the given position of the edge falls within the given span.
   */
  private boolean crossesSpanEnd( final EdgeSpan span, final Edge edge, final int position, final boolean incoming )
  {
    final int left = span.leftPosition();
    final int right = span.rightPosition();

    // Both span ends count as inside; at an end the stored edge order decides.
    if( position >= left && position <= right )
    {
      // position would be nested within the span
      // it depends on the edge order whether we cross or not
      if( position == left )
      {
        return !precedes( edge, span.leftEdge(), !incoming );
      }
      else if( position == right )
      {
        return !precedes( span.rightEdge(), edge, !incoming );
      }
      return true;
    }
    return false;
  }

  /**
   * Checks whether the given spans cross.
   */
  private boolean spansCross( final EdgeSpan span1, final EdgeSpan span2, final boolean incoming )
  {
    final int left1 = span1.leftPosition();
    final int left2 = span2.leftPosition();
    final int right1 = span1.rightPosition();
    final int right2 = span2.rightPosition();

    // Disjoint spans never cross, and strictly nested ones do not either; shared ends are resolved
    // by edge order.
    if( left1 <= right2 && right1 >= left2 )
    {
      // spans can potentially cross
      if( ( left1 < left2 && right1 > right2 ) || ( left2 < left1 && right2 > right1 ) )
      {
        // one span encloses the other
        return false;
      }
      else if( left1 == left2 && right1 == right2 )
      {
        // spans encompass each other, but may be sorted by equality
        if( precedes( span1.leftEdge(), span2.leftEdge(), !incoming ) )
        {
          return !precedes( span2.rightEdge(), span1.rightEdge(), !incoming );
        }
        else
        {
          return !precedes( span1.rightEdge(), span2.rightEdge(), !incoming );
        }
      }
      else if( left1 == left2 )
      {
        // the shorter span determines whether they cross
        final Edge e1 = span1.leftEdge();
        final Edge e2 = span2.leftEdge();
        if( right2 < right1 )
        {
          return !precedes( e1, e2, !incoming );
        }
        return !precedes( e2, e1, !incoming );
      }
      else if( right1 == right2 )
      {
        // the shorter span determines whether they cross
        final Edge e1 = span1.rightEdge();
        final Edge e2 = span2.rightEdge();
        if( left2 < left1 )
        {
          return !precedes( e1, e2, !incoming );
        }
        return !precedes( e2, e1, !incoming );
      }
      if( left1 == right2 )
      {
        // actually the same node but on opposite ends
        return !precedes( span2.rightEdge(), span1.leftEdge(), !incoming );
      }
      else if( right1 == left2 )
      {
        // actually the same node but on opposite ends
        return !precedes( span1.rightEdge(), span2.leftEdge(), !incoming );
      }
      return true;
    }
    return false;
  }

  /**
   * Checks whether the given edges precede each other.
   * @param a the first edge
   * @param b the second edge
   * @param incoming whether or not to use in-edge order
   * @return <code>true</code> when a preceeds b or the relative order cannot be determined.
   */
  private boolean precedes( final Edge a, final Edge b, final boolean incoming )
  {
    if( hasCount( a, incoming ) && hasCount( b, incoming ) )
    {
      return countOf( a, incoming ) < countOf( b, incoming );
    }
    return true;
  }

  /**
   * Returns the neighbouring edge in the node's in or out list, preferring the next one, so a span
   * joins two edges of one node.
   */
  private static Edge nextIncidentEdge(Edge e, boolean outgoing)
  {
    if( outgoing )
    {
      return e.nextOutEdge() != null ? e.nextOutEdge() : e.prevOutEdge();
    }
    return e.nextInEdge() != null ? e.nextInEdge() : e.prevInEdge();
  }

  /**
   * Interval on a layer between the near ends of two consecutive edges of one node, kept with the
   * smaller position on the left.
   */
  private class EdgeSpan
  {
    EdgeSpan( Edge e, boolean incoming )
    {
      Edge e1 = e;
      Edge e2 = nextIncidentEdge(e, incoming);
      Node n1 = incoming ? e.target() : e.source();
      // Requires the node to have at least two edges on that side, otherwise e2 is null here.
      Node n2 = incoming ? e2.target() : e2.source();

      final int p1 = nodePositions[n1.index()];
      final int p2 = nodePositions[n2.index()];

      this.left = new SpanEnd();
      this.right = new SpanEnd();

      if( p1 < p2 )
      {
        this.left.edge = e1;
        this.left.node = n1;
        this.left.position = p1;
        this.right.edge = e2;
        this.right.node = n2;
        this.right.position = p2;
        return;
      }
      this.left.edge = e2;
      this.left.node = n2;
      this.left.position = p2;
      this.right.edge = e1;
      this.right.node = n1;
      this.right.position = p1;
    }

    private SpanEnd left;
    private SpanEnd right;

    Edge leftEdge()
    {
      return this.left.edge;
    }

    Edge rightEdge()
    {
      return this.right.edge;
    }

    int leftPosition()
    {
      return this.left.position;
    }

    int rightPosition()
    {
      return this.right.position;
    }

    void shiftPosition( final Node node, final int pos, final int newpos )
    {
      // When the moving node owns an end, that end jumps to the new position and the ends are
      // swapped if they passed each other.
      if( node == this.left.node || node == this.right.node )
      {
        if( this.left.position == pos )
        {
          this.left.position = newpos;
        }
        else if( this.right.position == pos )
        {
          this.right.position = newpos;
        }
        // handle the case of re-positioning across the other end
        if( this.left.position > this.right.position )
        {
          final SpanEnd tmp = this.right;
          this.right = this.left;
          this.left = tmp;
        }
        return;
      }
      // An end sitting on the target slot of another node is pushed one beyond it in the direction
      // of travel, e.g. pos 3, newpos 6 moves it to 7.
      if( this.left.position == newpos || this.right.position == newpos )
      {
        final int offset = ( newpos < pos ) ? ( newpos - 1 ) : ( newpos + 1 );

        if( this.left.position == newpos )
        {
          this.left.position = offset;
        }
        else
        {
          this.right.position = offset;
        }
      }
    }

    /**
     * Only this span's left edge is compared against both ends of the other span.
     */
    boolean sharesEdge( final EdgeSpan other )
    {
      return leftEdge() == other.leftEdge() || leftEdge() == other.rightEdge();
    }
  }

  private static class SpanEnd
  {
    Node node;
    Edge edge;
    int position;
  }
}
