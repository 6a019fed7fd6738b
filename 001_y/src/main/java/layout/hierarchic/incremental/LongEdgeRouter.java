package layout.hierarchic.incremental;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.grid.RowDescriptor;
import y.layout.hierarchic.IncrementalHierarchicLayouter;

/**
 * Component for the composition of long edges within the layout graph.
 * <p>
 * This class provides methods for the conversion of long edges into sequences of short ones
 * and for the restoration of these long edges after the assignment of their dummy nodes.
 * </p>
 */
final class LongEdgeRouter
{
  /**
   * Adds dummy nodes for spanning edges, i.e. edges that span over more than one layer.
   */
  public void routeLongEdges( LayoutGraph graph, Layers layers, LayoutDataProvider layoutData, ItemFactory itemFactory )
  {
    Edge[] edgeArray = graph.getEdgeArray();
    for( int i = 0; i < edgeArray.length; i++ )
    {
      Edge e = edgeArray[i];
      NodeData sourceData = layoutData.getNodeData( e.source() );
      NodeData targetData = layoutData.getNodeData( e.target() );
      // Only edges that point downward by more than one layer are split; reversed or same-layer
      // edges are left alone.
      if( targetData.getLayer() - sourceData.getLayer() > 1 )
      {
        insertDummyNodes( graph, e, layers, layoutData, itemFactory, /*returnDummyEdges*/false );
      }
    }
  }

  /**
   * Restores and redirects edges that have originally been replaced by dummy edges.
   */
  public void restoreEdgePaths( LayoutGraph graph, LayoutDataProvider layoutData, HierarchicSplineRouter splineRouter )
  {
    // determine edges that need to be restored
    for( NodeCursor nc = graph.nodes(); nc.ok(); nc.next() )
    {
      Node node = nc.node();
      NodeData nodeData = layoutData.getNodeData( node );
      // type 1: bend node
      if( nodeData.getType() == 1 )
      {
        Edge e = nodeData.getAssociatedEdge();
        // A hidden associated edge means the chain has not yet been restored; once unhidden, later
        // bend nodes of the same chain are skipped.
        if( !graph.contains( e ) )
        {
          Node previous = node.firstInEdge().source();
          // walk back to the first bend node of the chain
          while( layoutData.getNodeData( previous ).getType() == 1 )
          {
            node = previous;
            previous = node.firstInEdge().source();
          }

          // unhide the original edge
          graph.unhide( e );
          // Fixed spline points are only recorded when the original edge is routed as a spline.
          Edge spanningEdge = null;
          if( splineRouter.hasSplineEdges() )
          {
            Edge orig = IncrementalHierarchicLayouter.getOriginalEdge( e, layoutData );
            if( splineRouter.isSplineEdge( orig ) )
            {
              spanningEdge = orig;
            }
          }

          YList points = new YList();
          Edge first = node.firstInEdge();
          // Follows the dummy chain until the edge reaching a non-bend node, concatenating every
          // segment's points.
          do
          {
            Node target = first.target();

            if( layoutData.getNodeData( target ).getType() == 1 )
            {
              appendPathPoints( graph, spanningEdge, first, points, splineRouter );
              first = first.target().firstOutEdge();
            }
            else
            {
              appendPathPoints( graph, spanningEdge, first, points, splineRouter );
              break;
            }
          }
          while( true );

          // set all points of the dummy edges to the restored edge
          graph.setPath( e, points );
        }
      }
    }

    // remove dummy nodes
    NodeCursor nc = graph.nodes();
    // Removal happens after all paths are rebuilt, since restoring each chain needs the bend
    // nodes.
    while( nc.ok() )
    {
      if( layoutData.getNodeData( nc.node() ).getType() == 1 )
      {
        graph.removeNode( nc.node() );
      }
      nc.next();
    }
  }

  private void appendPathPoints( LayoutGraph graph, Edge orig, Edge dummy, YList target,
          HierarchicSplineRouter splineRouter )
  {
    YPoint sPoint = graph.getSourcePointAbs( dummy );
    NodeMap boxed = splineRouter.getNodeMap();
    YPoint tPoint;
    target.add( sPoint );
    target.splice( graph.getPointList( dummy ) );
    tPoint = graph.getTargetPointAbs( dummy );
    // Equal source and target points add no target point, avoiding a duplicate bend.
    if( !tPoint.equals( sPoint ) )
    {
      if( orig != null )
      {
        if( boxed != null && boxed.getDouble( dummy.target() ) > 0.0 )
        {
          // A boxed height above 30 adds two points spaced by the height less 30, e.g. 50 gives
          // points 10 above and 10 below the target point.
          double heightBonus = boxed.getDouble( dummy.target() ) - 30.0;
          splineRouter.addFixedPoint( orig, new YPoint( tPoint.getX(), tPoint.getY() - heightBonus * 0.5 ) );
          splineRouter.addFixedPoint( orig, new YPoint( tPoint.getX(), tPoint.getY() + heightBonus * 0.5 ) );
        }
      }
      target.add( tPoint );
    }
  }

  /**
   * Collapses the given dummy bend node into the associated in-edge.
   */
  public void collapseBendNode( LayoutGraph graph, Layers layers, Node currentNode, LayoutDataProvider layoutData, ItemFactory itemFactory )
  {
    Edge incomingEdge = currentNode.firstInEdge();
    Edge outgoingEdge = currentNode.firstOutEdge();
    EdgeLayout incomingLayout = graph.getEdgeLayout( incomingEdge );
    EdgeLayout outgoingLayout = graph.getEdgeLayout( outgoingEdge );
    YPoint outPoint = graph.getTargetPointAbs( incomingEdge );
    // The bend node's position becomes a bend, and the outgoing start is added only when it
    // differs from it.
    incomingLayout.addPoint( outPoint.getX(), outPoint.getY() );
    YPoint inPoint = graph.getSourcePointAbs( outgoingEdge );
    if( inPoint.x != outPoint.x || inPoint.y != outPoint.y )
    {
      incomingLayout.addPoint( inPoint.getX(), inPoint.getY() );
    }
    for( int i = 0; i < outgoingLayout.pointCount(); i++ )
    {
      YPoint p = outgoingLayout.getPoint( i );
      incomingLayout.addPoint( p.getX(), p.getY() );
    }
    incomingLayout.setTargetPoint( outgoingLayout.getTargetPoint() );

    // reconnect the in-edge to the final target
    graph.changeEdge( incomingEdge, incomingEdge.source(), outgoingEdge.target() );

    // no longer needed
    graph.removeEdge( outgoingEdge );
    graph.removeNode( currentNode );
  }

  /**
   * Selects the swim lane for a node that is to be inserted. If the row span of the source or target lane
   * extends beyond its start, the lane of the source or target node is returned, depending on the start
   * indices of both spans. Otherwise, <code>null</code> is returned.
   * @param e the edge to insert a dummy node into
   * @return the swim lane to assign to the new node
   */
  private static SwimLaneDescriptor selectLane( Edge e, Layers layers, LayoutDataProvider layoutData )
  {
    NodeData sourceData = layoutData.getNodeData( e.source() );
    NodeData targetData = layoutData.getNodeData( e.target() );

    SwimLaneDescriptor.RowSpan sourceCrossing = rowLaneSpan( sourceData, layers );
    SwimLaneDescriptor.RowSpan targetCrossing = rowLaneSpan( targetData, layers );
    if( sourceCrossing != null && targetCrossing != null )
    {
      if( extendsBeyond( sourceCrossing ) || extendsBeyond( targetCrossing ) )
      {
        // The lane of the endpoint whose span starts later is chosen.
        return sourceCrossing.getFirstIndex() < targetCrossing.getFirstIndex() ? targetData.getSwimLaneDescriptor() : sourceData.getSwimLaneDescriptor();
      }
    }
    return null;
  }

  /**
   * Checks whether the last index of the span lies beyond its first index.
   */
  private static boolean extendsBeyond( SwimLaneDescriptor.RowSpan gridSpan )
  {
    return gridSpan.getLastIndex() > gridSpan.getFirstIndex();
  }

  /**
   * Returns the span of the associated lane in the row of the node's layer.
   */
  private static SwimLaneDescriptor.RowSpan rowLaneSpan( NodeData nd, Layers layers )
  {
    if( nd == null || nd.getSwimLaneDescriptor() == null )
    {
      return null;
    }
    RowDescriptor row = layers.getLayer( nd.getLayer() ).getRow();
    if( row == null )
    {
      return null;
    }
    return nd.getSwimLaneDescriptor().getRowSpan( row );
  }

  /**
   * Inserts a sequence of dummy bends and edges for the given spanning edge <code>e</code> and returns
   * the dummy edges if requested to do so.
   */
  public EdgeList insertDummyNodes( LayoutGraph graph, Edge e, Layers layers, LayoutDataProvider layoutData, ItemFactory itemFactory, boolean returnDummyEdges )
  {
    final NodeData sourceData = layoutData.getNodeData( e.source() );
    final NodeData targetData = layoutData.getNodeData( e.target() );
    // check spanning edge
    if( sourceData.getLayer() + 1 < targetData.getLayer() )
    {
      EdgeList dummyEdges = null;
      if( returnDummyEdges )
      {
        dummyEdges = new EdgeList();
      }

      // split the edge into direct segments
      Node dummySource = e.source();
      // the lane to assign new bend nodes to
      SwimLaneDescriptor targetLane = laneForEdge( e, graph, layoutData, layers );

      for( int currentLayerIndex = sourceData.getLayer() + 1; currentLayerIndex < targetData.getLayer(); currentLayerIndex++ )
      {
        Node dummyTarget = itemFactory.createBendNode( layers.getLayer( currentLayerIndex ), e, targetLane );
        // Only the first segment is marked as starting at the real source, and only the last as
        // ending at the real target.
        Edge dummyEdge = itemFactory.createDummyEdge( dummySource, dummyTarget, e, dummySource == e.source(), false );
        if( dummyEdges != null )
        {
          dummyEdges.addLast( dummyEdge );
        }
        dummySource = dummyTarget;
      }
      Edge dummyEdge = itemFactory.createDummyEdge( dummySource, e.target(), e, false, true );
      if( dummyEdges != null )
      {
        dummyEdges.addLast( dummyEdge );
      }

      // hide the original edge
      if( graph.contains( e ) )
      {
        graph.hide( e );
      }

      return dummyEdges;
    }
    return null;
  }

  /**
   * Determines the swim lane for the dummy nodes of the given edge or <code>null</code> if there is none.
   */
  static SwimLaneDescriptor laneForEdge( Edge e, LayoutGraph graph, LayoutDataProvider layoutData, Layers layers )
  {
    if( e == null )
    {
      return null;
    }
    DataProvider reverse = graph.getDataProvider( "com.yworks.yfiles.bpmn.layout.BpmnLayouter.ASSIGN_DUMMIES_TO_SOURCE_LANE" );
    BpmnLaneHelper laneHelper = BpmnLaneHelper.get( graph );
    Edge associatedEdge = layoutData.getEdgeData( e ).getAssociatedEdge();
    boolean crossLane = laneHelper != null && laneHelper.isCrossLaneEdge( associatedEdge );

    // Cross-lane edges take the lane from an endpoint of type 17 when one exists; otherwise the
    // later rules apply.
    if( crossLane )
    {
      // this is a cross-lane edge...
      // either assign the dummy nodes to the lane of target or of source
      SwimLaneDescriptor descr = laneFromEndpoints( e, layoutData );
      if( descr != null )
      {
        return descr;
      }
    }

    if( reverse != null )
    {
      EdgeData ed = layoutData.getEdgeData( e );
      NodeData nd1 = layoutData.getNodeData( e.source() );
      NodeData nd2 = layoutData.getNodeData( e.target() );

      // The flag chooses the source lane, with reversed edges swapped so the lane refers to the
      // original direction.
      if( reverse.getBool( e ) )
      {
        return ed.isReversed() ? nd2.getSwimLaneDescriptor() : nd1.getSwimLaneDescriptor();
      }
      else
      {
        return ed.isReversed() ? nd1.getSwimLaneDescriptor() : nd2.getSwimLaneDescriptor();
      }
    }

    return selectLane( e, layers, layoutData );
  }

  /**
   * Determines a swim lane for the given edge looking at the node data of both endpoints.
   * @return a swim lane or <code>null</code>.
   */
  private static SwimLaneDescriptor laneFromEndpoints( Edge e, LayoutDataProvider layoutData )
  {
    Node source = e.source();
    Node target = e.target();
    NodeData sData = layoutData.getNodeData( source );
    NodeData tData = layoutData.getNodeData( target );
    if( sData.getType() == 17 || tData.getType() == 17 )
    {
      // The source wins when both endpoints are of type 17.
      SwimLaneDescriptor desc = sData.getType() == 17 ? sData.getSwimLaneDescriptor() : tData.getSwimLaneDescriptor();
      if( desc != null )
      {
        return desc;
      }
    }
    return null;
  }
}
