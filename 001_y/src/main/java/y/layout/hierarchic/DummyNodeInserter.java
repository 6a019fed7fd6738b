package y.layout.hierarchic;

import y.base.Edge;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YPoint;
import y.layout.LayoutGraph;

/**
 * Inserts dummy nodes for edges that span more than one layer.
 */

class DummyNodeInserter implements LongEdgeSplitter
{

    public DummyNodeInserter( )
    {
    }


    /**
     * Inserts dummy nodes for edges that span more than one layer. Edges that
     * get split in this way, are hidden. To restore the graph to its original
     * appearance, a call to
     * {@link #restoreLongEdges(y.layout.LayoutGraph, y.base.NodeMap, y.base.NodeMap)} is
     * needed.
     * 
     * @param graph
     *           LayoutGraph to insert dummy Nodes into.
     * @param layers
     *           Associates Nodes to layer indices.
     * @param dummyEdge
     *           Associates dummy nodes with the edges they replace.
     */
    public void splitLongEdges( LayoutGraph graph, NodeMap layers, NodeMap dummyEdge )
    {
        // The start cell is taken before any edge is created, and the walk moves only toward
        // earlier cells, so every edge present at the start is visited once.
        ListCell cell = graph.getEdgeList().lastCell();
        while ( cell != null )
        {
            // Edges spanning one layer or fewer return null and stay as they are.
            splitEdge( graph, (Edge)cell.getInfo(), layers, dummyEdge );
            cell = cell.pred();
        }
    }


    /**
     * Inserts a series of dummy nodes for a given edge, if the edge spans
     * more than one layer.
     * 
     * @param graph
     *           Graph to be modified.
     * @param e
     *           Edge to be split.
     * @param levels
     *           Layer index for nodes.
     * @return Last dummy node in series.
     */
    public Node splitEdge( LayoutGraph graph , Edge e , NodeMap levels , NodeMap dummyEdge )
    {
        // r is the source end and v the target end that the series will connect.
        Node r = e.source( );
        Node v = e.target( );

        // Positive when the target lies in a later layer. Edges whose target is in the same or an
        // earlier layer give zero or less and are not split.
        int l = levels.getInt( v ) - levels.getInt( r );
        // Creates l - 1 dummies. Example: source in layer 2, target in layer 5 gives l = 3, so
        // dummies go into layers 3 and 4, linked by three new edges.
        if ( l > 1 )
        {
            NodeMap dummyTypes = HierarchicLayouter.getDummyTypeMap( graph );
            Node last = null;

            // create series
            for ( Node p = r; l > 1; l-- )
            {
                // Dummies are 1 by 1 at the origin, so they take almost no room until the layouter
                // places them.
                last = graph.createNode( );
                // Every dummy is typed as a bend dummy.
                dummyTypes.set( last, HierarchicLayouter.BEND_DUMMY_TYPE );
                graph.setSize( last, 1d, 1d );
                graph.setLocation( last, YPoint.ORIGIN );
    
                // Each turn links the previous node to the new dummy. On the first turn, the
                // previous node is the source.
                Edge visibleEdge = graph.createEdge( p, last );
                // Only the first new segment inherits the original source point. The target point
                // goes onto the closing segment below.
                if ( p == r )
                {
                    graph.setSourcePointRel( visibleEdge, graph
                            .getSourcePointRel( e ) );
                }
                // Each dummy sits exactly one layer after its predecessor, which makes every new
                // edge span a single layer.
                levels.setInt( last, levels.getInt( p ) + 1 );
                // This mapping is how the restore method tells dummies apart from real nodes, and
                // how it finds the edge to bring back.
                dummyEdge.set( last, e );
                p = last;
            }

            // hide edge to be split and create representative
            Edge hideEdge = graph.createEdge( last, v );
            // The closing segment carries the original target point. Together with the first
            // segment, the series keeps both end points of e.
            graph.setTargetPointRel( hideEdge, graph.getTargetPointRel( e ) );
            // The edge is hidden rather than removed, so the restore method can unhide it and give
            // it the series' path.
            graph.hide( e );
            
            return last;
        }
        // Returns null when no dummy was created.
        return null;
    }


    /**
     * Restores the graph to its original state by unhiding the split edges
     * and removing the dummy nodes.
     * 
     * @param g
     *           Graph to handle.
     * @param layers
     *           Associates nodes with layer indices.
     */
    public void restoreLongEdges( LayoutGraph g , NodeMap layers , NodeMap dummyEdge )
    {
        //Retrieve original edges
        for ( NodeCursor nc = g.nodes( ) ; nc.ok( ) ; nc.next( ) )
        {
            Node v = nc.node( );

            Edge hiddenEdge = (Edge) dummyEdge.get( v );
            // After the first dummy of a series unhides the edge, the graph contains it again. The
            // other dummies of the same series are then skipped, so each series is rebuilt once.
            if ( hiddenEdge != null && !g.contains( hiddenEdge ) )
            {
                // walk back to the first dummy node of the series
                Node n = v;
                // Relies on every dummy having exactly one in-edge, coming from its predecessor in
                // the series. The walk stops at the first non-dummy, which is the original source.
                Node w = n.firstInEdge( ).source( );
                while ( dummyEdge.get( w ) != null )
                {
                    // n ends as the first dummy of the series, whichever dummy of the series the
                    // node walk reached first.
                    n = w;
                    w = n.firstInEdge( ).source( );
                }

                // unhide edge
                g.unhide( hiddenEdge );
                
                // set bend list to represent the series of dummy nodes
                Edge stub = n.firstInEdge( );
                YPoint lp;
                boolean lpEqTarget;
                YList bendList = new YList( );
                // Concatenates each segment's source point, its bends and its target point. A
                // target point is skipped when it equals that segment's own source point, to avoid
                // a repeated point.
                while ( dummyEdge.get( stub.target( ) ) != null )
                {
                    lp = g.getSourcePointAbs( stub );
                    bendList.add( lp );
                    bendList.splice( g.getPointList( stub ) );

                    // w is the dummy this segment enters. The next segment leaves from it.
                    w = stub.target( );
                    YPoint tp = g.getTargetPointAbs( stub );
                    lpEqTarget = tp.equals( lp );
                    if ( !lpEqTarget )
                    {
                        bendList.add( tp );
                    }
                    // Relies on each dummy having exactly one out-edge, the next segment of the
                    // series.
                    stub = w.firstOutEdge( );
                }
                // last segment, leading to the original target
                lp = g.getSourcePointAbs( stub );
                bendList.add( lp );
                bendList.splice( g.getPointList( stub ) );
                YPoint tp = g.getTargetPointAbs( stub );
                lpEqTarget = tp.equals( lp );
                if ( !lpEqTarget )
                {
                    bendList.add( tp );
                }
                // The path begins at the original source end and ends at the original target end.
                // The dummies' positions become bends.
                g.setPath( hiddenEdge, bendList );
            }
        }

        // Remove remaining dummy nodes
        for ( NodeCursor dnc = g.nodes( ) ; dnc.ok( ) ; dnc.next( ) )
        {
            Node dummy = dnc.node( );
            // Only nodes mapped to an edge are dummies. Real nodes have no entry in the map and
            // are kept.
            if ( dummyEdge.get( dummy ) != null )
            {
                // Removing a dummy also removes its segments.
                g.removeNode( dnc.node( ) );
            }
        }
    }
}
