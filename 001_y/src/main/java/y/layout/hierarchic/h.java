package y.layout.hierarchic;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.util.Maps;

/**
 * Helper object that handles an induced subgraph in an
 * {@link y.layout.hierarchic.IncrementalHierarchicLayouter}layout.
 */
class h
{

    /** Group of nodes. */
    private NodeList b;

    /** Center node representing the group. */
    private Node g;

    /**
     * The content object associated with this group.
     */
    private Object c;

    /**
     * Suggested location for the group's content.
     */
    private YPoint h;

    /**
     * The actual bounds of this group.
     */
    private YRectangle e;

    /**
     * Location of the center node when the content was placed.
     */
    private YPoint i;

    /**
     * Incoming and outgoing edge terms of this node group.
     */
    private ArrayList f, d;

    /**
     * Maps redirected edges to their original end nodes.
     */
    private EdgeMap j;


    /**
     * Constructs node group for given list of nodes and given group
     * information object.
     */
    h( Object content, LayoutGraph graph, NodeList group )
    {
        // A group always has at least one node. The constructor uses the first node as the center
        // node's initial position.
        if ( group == null || group.isEmpty( ) )
        {
            throw new IllegalArgumentException( "List of nodes is null or empty." );
        }
        b = group;
        c = content;
        // The center node is added to the graph itself and stays there. This class does not remove
        // it.
        g = graph.createNode( );
        graph.setCenter( g , graph.getCenter( group.firstNode( ) ) );
    }


    /**
     * Returns the list of nodes contained in this group.
     */
    NodeList g( )
    {
        return b;
    }


    /**
     * Returns center node representing this group.
     */
    Node i( )
    {
        return g;
    }


    /**
     * Returns the content object associated with this group.
     */
    Object j( )
    {
        return c;
    }


    /**
     * Returns actual bounds of this node group.
     */
    YRectangle c( )
    {
        return e;
    }


    /**
     * Sets actual bounds of this node group.
     */
    void b( YRectangle rect )
    {
        e = rect;
    }


    /**
     * Adds an incoming edge term to this group.
     */
    void b( c._d inData )
    {
        // The lists are created lazily. Until a term is added, the getters return null rather than
        // an empty list.
        if ( f == null )
        {
            f = new ArrayList( );
        }
        f.add( inData );
    }


    /**
     * Adds an outgoing edge term to this group.
     */
    void c( c._d outData )
    {
        if ( d == null )
        {
            d = new ArrayList( );
        }
        d.add( outData );
    }


    /**
     * Returns a list of incoming edges terms to this group.
     */
    List f( )
    {
        return f;
    }


    /**
     * Returns a list of outgoing edges terms to this group.
     */
    List b( )
    {
        return d;
    }


    /**
     * Returns the list of nodes that are the sources of the incoming edges
     * for this group.
     */
    NodeList e( )
    {
        // Returns null, not an empty list, when no incoming term exists. Callers check for null.
        if ( f != null )
        {
            NodeList result = new NodeList( );
            for ( Iterator it = f.iterator( ) ; it.hasNext( ) ; )
            {
                result.add( ( (c._d) it.next( ) ).b( ) );
            }
            return result;
        }
        return null;
    }


    /**
     * Returns the list of nodes that are the targets of the outgoing edges of
     * this group.
     */
    NodeList h( )
    {
        if ( d != null )
        {
            NodeList result = new NodeList( );
            for ( Iterator it = d.iterator( ) ; it.hasNext( ) ; )
            {
                result.add( ( (c._d) it.next( ) ).h( ) );
            }
            return result;
        }
        return null;
    }


    /**
     * Returns the suggested location of the group's content.
     */
    YPoint d( )
    {
        return h;
    }


    /**
     * Sets the suggested location of the group's content.
     */
    void b( YPoint location )
    {
        h = location;
    }


    /**
     * Sets node group appearance and labels.
     */
    void b( LayoutGraph graph , byte in , double rel )
    {
        // Shifts the content so the first node's position lands on the suggested location.
        // Example: suggestion (100, 50) with the first node at (40, 20) moves the content by (60,
        // 30).
        if ( h != null )
        {
            b(
                    graph,
                    h.getX( )  - graph.getX( b.firstNode( ) ),
                    h.getY( )  - graph.getY( b.firstNode( ) ) );
        }
        // These bounds cover every node and edge in the graph, not only this group's nodes.
        Rectangle2D groupBounds = LayoutTool.getBoundingBox( graph , graph.nodes( ),
                graph.edges( ) , true, true, true );
        
        double cx, cy;
        // directions 0 and 2 stretch the center node over the whole width
        if ( in == 0 || in == 2 )
        {
            graph.setSize( g, groupBounds.getWidth( ), 1 );
            cx = groupBounds.getX( );
            if ( in == 0 )
            {
                // Direction 0 measures rel from the top, direction 2 from the bottom. Example: y =
                // 100, height 200, rel 0.25 gives 150 for direction 0 and 250 for direction 2.
                cy = groupBounds.getY( ) + rel * groupBounds.getHeight( );
            }
            else
            {
                cy = groupBounds.getY( ) + ( 1.0 - rel )
                        * groupBounds.getHeight( );
            }
        }
        else
        {
            // Directions 1 and 3 use a vertical bar, height by 1. rel is measured from the left
            // for 1 and from the right for 3.
            graph.setSize( g, 1 , groupBounds.getHeight( ) );
            cy = groupBounds.getY( );
            if ( in == 1 )
            {
                cx = groupBounds.getX( ) + rel * groupBounds.getWidth( );
            }
            else
            {
                cx = groupBounds.getX( ) + ( 1.0 - rel )
                        * groupBounds.getWidth( );
            }
        }

        graph.setLocation( g, cx, cy );
        // Records where the center node was placed. The move method d shifts the content by how
        // far the node has moved since.
        i = new YPoint( cx, cy );
        
        // Place node labels
        i labelPlacer = new i( );
        labelPlacer.b( graph, g, groupBounds );
    }


    /**
     * Connects all the edges external to the group to the center node of this
     * group.
     */
    void c( LayoutGraph graph )
    {
        // Replaced on every call. The detach method b can therefore only undo the most recent
        // redirection.
        j = Maps.createHashedEdgeMap( );
        NodeList ins = e( );
        if ( ins != null )
        {
            for ( NodeCursor nc = ins.nodes( ) ; nc.ok( ) ; nc.next( ) )
            {
                Node n = nc.node( );
                // Assumes the edge into the group is the first out-edge of the term's source node.
                Edge e = n.firstOutEdge( );
                j.set( e, n );
                // The absolute end point is read before the edge is reattached and written back
                // after, so the drawn end stays where it was.
                YPoint sp = graph.getSourcePointAbs( e );
                graph.changeEdge( e, g, e.target( ) );
                graph.setSourcePointAbs( e, sp );
            }
        }
        NodeList outs = h( );
        if ( outs != null )
        {
            for ( NodeCursor nc = outs.nodes( ) ; nc.ok( ) ; nc.next( ) )
            {
                Node n = nc.node( );
                Edge e = n.firstInEdge( );
                j.set( e, n );
                YPoint tp = graph.getTargetPointAbs( e );
                graph.changeEdge( e, e.source( ), g );
                graph.setTargetPointAbs( e, tp );
            }
        }
    }


    /**
     * Detaches edges attached to the center node.
     */
    void b( LayoutGraph graph )
    {
        if ( j == null || g == null )
        {
            throw new IllegalStateException( "No reference node or original endpoint information for redirecting edges found");
        }

        // Each step moves one edge off the center node, so the loop ends. An edge not recorded by
        // c throws instead of looping.
        while ( g.firstOutEdge( ) != null )
        {
            Edge e = g.firstOutEdge( );
            // Edges leaving the center node were incoming edges redirected by c, so their recorded
            // node is the original source.
            Node r = (Node) j.get( e );
            if ( r != null )
            {
                graph.changeEdge( e, r, e.target( ) );
            }
            else
                throw new IllegalStateException( "Did not find original source for edge "+e );
        }

        while ( g.firstInEdge( ) != null )
        {
            Edge e = g.firstInEdge( );
            Node r = (Node) j.get( e );
            if ( r != null )
            {
                graph.changeEdge( e, e.source( ), r );
            }
            else
                throw new IllegalStateException( "Did not find original target for edge"+e );
        }
    }


    /**
     * Moves the content of this group according to the original center node.
     */
    void d( LayoutGraph graph )
    {
        // Requires the appearance method b(graph, in, rel) to have run first, because that method
        // sets the stored location.
        if ( g == null || i == null )
        {
            throw new IllegalStateException( "No reference node/location to base movement of content nodes on");
        }
        // Example: the center node placed at (10, 20) and now at (40, 20) moves the content 30 to
        // the right.
        b(
                graph,
                graph.getX( g ) - i.getX( ),
                graph.getY( g ) - i.getY( ) );
    }


    private void b( LayoutGraph graph, double dx, double dy )
    {
        // The end nodes of the incoming and outgoing terms move along with the group's nodes.
        NodeList infrastructure = new NodeList( );
        infrastructure.addAll( b );
        NodeList ins = e( );
        if ( ins != null )
        {
            infrastructure.addAll( ins );
        }
        NodeList outs = h( );
        if ( outs != null )
        {
            infrastructure.addAll( outs );
        }
        LayoutTool.moveSubgraph( graph, infrastructure.nodes( ), dx, dy );
    }

}
