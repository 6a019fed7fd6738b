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
class SubgraphGroup
{

    /** Group of nodes. */
    private NodeList nodes;

    /** Center node representing the group. */
    private Node centerNode;

    /**
     * The content object associated with this group.
     */
    private Object content;

    /**
     * Suggested location for the group's content.
     */
    private YPoint suggestedLocation;

    /**
     * The actual bounds of this group.
     */
    private YRectangle bounds;

    /**
     * Location of the center node when the content was placed.
     */
    private YPoint centerLocation;

    /**
     * Incoming and outgoing edge terms of this node group.
     */
    private ArrayList inTerms, outTerms;

    /**
     * Maps redirected edges to their original end nodes.
     */
    private EdgeMap originalEnds;


    /**
     * Constructs node group for given list of nodes and given group
     * information object.
     */
    SubgraphGroup( Object content, LayoutGraph graph, NodeList group )
    {
        // A group always has at least one node. The constructor uses the first node as the center
        // node's initial position.
        if ( group == null || group.isEmpty( ) )
        {
            throw new IllegalArgumentException( "List of nodes is null or empty." );
        }
        // The list is kept, not copied, so later changes by the caller show up in getNodes and in
        // every move.
        nodes = group;
        this.content = content;
        // The center node is added to the graph itself and stays there. This class does not remove
        // it.
        centerNode = graph.createNode( );
        graph.setCenter( centerNode , graph.getCenter( group.firstNode( ) ) );
    }


    /**
     * Returns the list of nodes contained in this group.
     */
    NodeList getNodes( )
    {
        return nodes;
    }


    /**
     * Returns center node representing this group.
     */
    Node getCenterNode( )
    {
        return centerNode;
    }


    /**
     * Returns the content object associated with this group.
     */
    Object getContent( )
    {
        return content;
    }


    /**
     * Returns actual bounds of this node group.
     */
    YRectangle getBounds( )
    {
        return bounds;
    }


    /**
     * Sets actual bounds of this node group.
     */
    void setBounds( YRectangle rect )
    {
        bounds = rect;
    }


    /**
     * Adds an incoming edge term to this group.
     */
    void addInTerm( EdgeTerms.EdgeTerm inData )
    {
        // The lists are created lazily. Until a term is added, the getters return null rather than
        // an empty list.
        if ( inTerms == null )
        {
            inTerms = new ArrayList( );
        }
        inTerms.add( inData );
    }


    /**
     * Adds an outgoing edge term to this group.
     */
    void addOutTerm( EdgeTerms.EdgeTerm outData )
    {
        if ( outTerms == null )
        {
            outTerms = new ArrayList( );
        }
        outTerms.add( outData );
    }


    /**
     * Returns a list of incoming edges terms to this group.
     */
    List getInTerms( )
    {
        // The live list is returned, so a caller adding or removing items changes this group's
        // terms.
        return inTerms;
    }


    /**
     * Returns a list of outgoing edges terms to this group.
     */
    List getOutTerms( )
    {
        return outTerms;
    }


    /**
     * Returns the list of nodes that are the sources of the incoming edges
     * for this group.
     */
    NodeList getInSources( )
    {
        // Returns null, not an empty list, when no incoming term exists. Callers check for null.
        if ( inTerms != null )
        {
            // A new list is built on each call. A source appears once per term, so a node with
            // several terms is listed more than once.
            NodeList result = new NodeList( );
            for ( Iterator it = inTerms.iterator( ) ; it.hasNext( ) ; )
            {
                result.add( ( (EdgeTerms.EdgeTerm) it.next( ) ).getSource( ) );
            }
            return result;
        }
        return null;
    }


    /**
     * Returns the list of nodes that are the targets of the outgoing edges of
     * this group.
     */
    NodeList getOutTargets( )
    {
        if ( outTerms != null )
        {
            NodeList result = new NodeList( );
            for ( Iterator it = outTerms.iterator( ) ; it.hasNext( ) ; )
            {
                result.add( ( (EdgeTerms.EdgeTerm) it.next( ) ).getTarget( ) );
            }
            return result;
        }
        return null;
    }


    /**
     * Returns the suggested location of the group's content.
     */
    YPoint getSuggestedLocation( )
    {
        return suggestedLocation;
    }


    /**
     * Sets the suggested location of the group's content.
     */
    void setSuggestedLocation( YPoint location )
    {
        suggestedLocation = location;
    }


    /**
     * Sets node group appearance and labels.
     */
    void setAppearance( LayoutGraph graph , byte in , double rel )
    {
        // Shifts the content so the first node's position lands on the suggested location.
        // Example: suggestion (100, 50) with the first node at (40, 20) moves the content by (60,
        // 30).
        if ( suggestedLocation != null )
        {
            // The move runs before the bounds are measured, so the center bar is sized and placed
            // around the moved content. Only the first node's offset is used, and the other nodes
            // keep their positions relative to it.
            moveBy(
                    graph,
                    suggestedLocation.getX( )  - graph.getX( nodes.firstNode( ) ),
                    suggestedLocation.getY( )  - graph.getY( nodes.firstNode( ) ) );
        }
        // These bounds cover every node and edge in the graph, not only this group's nodes.
        Rectangle2D groupBounds = LayoutTool.getBoundingBox( graph , graph.nodes( ),
                graph.edges( ) , true, true, true );
        
        double cx, cy;
        // directions 0 and 2 stretch the center node over the whole width
        if ( in == 0 || in == 2 )
        {
            graph.setSize( centerNode, groupBounds.getWidth( ), 1 );
            // cx and cy go to setLocation below, not to setCenter.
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
            graph.setSize( centerNode, 1 , groupBounds.getHeight( ) );
            cy = groupBounds.getY( );
            // Every in other than 0, 1 and 2 takes the direction-3 branch.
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

        graph.setLocation( centerNode, cx, cy );
        // Records where the center node was placed. The move method moveContent shifts the content by how
        // far the node has moved since.
        centerLocation = new YPoint( cx, cy );
        
        // Place node labels
        GridNodeLabelPlacer labelPlacer = new GridNodeLabelPlacer( );
        // The placer gets the same bounds that sized the bar.
        labelPlacer.placeLabels( graph, centerNode, groupBounds );
    }


    /**
     * Connects all the edges external to the group to the center node of this
     * group.
     */
    void attachEdges( LayoutGraph graph )
    {
        // Replaced on every call. The detach method detachEdges can therefore only undo the most recent
        // redirection.
        originalEnds = Maps.createHashedEdgeMap( );
        NodeList ins = getInSources( );
        if ( ins != null )
        {
            for ( NodeCursor nc = ins.nodes( ) ; nc.ok( ) ; nc.next( ) )
            {
                Node n = nc.node( );
                // Assumes the edge into the group is the first out-edge of the term's source node.
                Edge e = n.firstOutEdge( );
                // The recorded node is the one the edge is taken from, and detachEdges puts the
                // edge back on it.
                originalEnds.set( e, n );
                // The absolute end point is read before the edge is reattached and written back
                // after, so the drawn end stays where it was.
                YPoint sp = graph.getSourcePointAbs( e );
                graph.changeEdge( e, centerNode, e.target( ) );
                graph.setSourcePointAbs( e, sp );
            }
        }
        NodeList outs = getOutTargets( );
        if ( outs != null )
        {
            for ( NodeCursor nc = outs.nodes( ) ; nc.ok( ) ; nc.next( ) )
            {
                Node n = nc.node( );
                // This mirrors the incoming case: the edge from the group is taken to be the first
                // in-edge of the term's target node.
                Edge e = n.firstInEdge( );
                originalEnds.set( e, n );
                YPoint tp = graph.getTargetPointAbs( e );
                graph.changeEdge( e, e.source( ), centerNode );
                graph.setTargetPointAbs( e, tp );
            }
        }
    }


    /**
     * Detaches edges attached to the center node.
     */
    void detachEdges( LayoutGraph graph )
    {
        if ( originalEnds == null || centerNode == null )
        {
            // Calling this before any attachEdges call throws here.
            throw new IllegalStateException( "No reference node or original endpoint information for redirecting edges found");
        }

        // Each step moves one edge off the center node, so the loop ends. An edge not recorded by
        // attachEdges throws instead of looping.
        while ( centerNode.firstOutEdge( ) != null )
        {
            Edge e = centerNode.firstOutEdge( );
            // Edges leaving the center node were incoming edges redirected by attachEdges, so their recorded
            // node is the original source.
            Node r = (Node) originalEnds.get( e );
            if ( r != null )
            {
                // The end points are not read or re-set here, unlike in attachEdges.
                graph.changeEdge( e, r, e.target( ) );
            }
            else
                throw new IllegalStateException( "Did not find original source for edge "+e );
        }

        // In-edges of the center node were outgoing edges redirected by attachEdges, so their
        // recorded node is the original target.
        while ( centerNode.firstInEdge( ) != null )
        {
            Edge e = centerNode.firstInEdge( );
            Node r = (Node) originalEnds.get( e );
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
    void moveContent( LayoutGraph graph )
    {
        // Requires the appearance method setAppearance(graph, in, rel) to have run first, because that method
        // sets the stored location.
        if ( centerNode == null || centerLocation == null )
        {
            throw new IllegalStateException( "No reference node/location to base movement of content nodes on");
        }
        // Example: the center node placed at (10, 20) and now at (40, 20) moves the content 30 to
        // the right.
        moveBy(
                graph,
                graph.getX( centerNode ) - centerLocation.getX( ),
                graph.getY( centerNode ) - centerLocation.getY( ) );
    }


    /**
     * Moves the group's nodes, together with the sources and targets of its terms, by (dx, dy).
     */
    private void moveBy( LayoutGraph graph, double dx, double dy )
    {
        // The end nodes of the incoming and outgoing terms move along with the group's nodes.
        NodeList infrastructure = new NodeList( );
        // The nodes are copied into a fresh list, so the group's own node list is left unchanged.
        infrastructure.addAll( nodes );
        NodeList ins = getInSources( );
        if ( ins != null )
        {
            infrastructure.addAll( ins );
        }
        NodeList outs = getOutTargets( );
        if ( outs != null )
        {
            infrastructure.addAll( outs );
        }
        LayoutTool.moveSubgraph( graph, infrastructure.nodes( ), dx, dy );
    }

}
