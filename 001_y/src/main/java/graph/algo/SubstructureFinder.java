/*
 * Finds cycles made of chains of degree-2 nodes and returns them as substructures. It records
 * every node's degree, hides flagged nodes and, when nodes carry more than one type value, works
 * through one partition per value. For each partition it orients edges and gives nodes that lost
 * edges a temporary neighbor. If every node has degree 2, it traces the whole graph as one cycle;
 * otherwise it walks chains outward from degree-3 nodes. Before returning it removes the temporary
 * nodes, unhides everything and disposes the degree map, so the graph is left in its starting
 * state.
 */
package graph.algo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.util.GraphHider;
import y.util.GraphPartitionManager;

/**
 * Detects cycles in a graph and collects them as substructures.
 */
class SubstructureFinder extends GraphOperationBase
{
    /**
     * The fewest nodes a reported cycle may have; it also sets the early-exit limit on node and
     * edge counts.
     */
    private int minSize = 3;

    public int getMinSize()
    {
        return minSize;
    }

    public void setMinSize( int minSize )
    {
        this.minSize = minSize;
    }

    List collectItems( final Graph graph )
    {
        // collection container
        final List substructures = new ArrayList();

        // graph too small to contain a cycle of the minimum size
        if( graph.nodeCount() < minSize || graph.edgeCount() < minSize )
        {
            // With the default of 3, a graph with two nodes or two edges returns an empty list.
            return substructures;
        }

        // store nodes degrees
        final NodeMap degrees = graph.createNodeMap();
        // Degrees are stored before hiding, so the check below can spot nodes whose degree dropped
        // when neighbors were hidden.
        setDegrees( graph, degrees );

        // hide the elements that are not considered
        final GraphHider hider = new GraphHider( graph );
        hideFlaggedNodes( graph, hider );

        // data provider for edge orientation
        final DataProvider edgeOrientation = graph.getDataProvider( Substructures.edgeDirectednessKey );

        // support for explicit partitions
        List distinctComponentValues = distinctValues( graph );
        // This stays null when there is one distinct value, so the loop then runs once over the
        // whole visible graph.
        GraphPartitionManager partitionManager = null;
        if( distinctComponentValues.size() > 1 )
        {
            final DataProvider nodeGroup = graph.getDataProvider( Substructures.nodeTypeKey );
            partitionManager = new GraphPartitionManager( graph, nodeGroup );
        }

        for( Iterator componentValueIterator = distinctComponentValues.iterator();
                componentValueIterator.hasNext(); )
        {
            final Object nextValue = componentValueIterator.next();
            if( partitionManager != null )
            {
                // activate only partition which corresponds to given component value
                partitionManager.displayPartition( nextValue );
            }

            final EdgeList orientedEdges = new EdgeList();
            // orientedEdges is passed to reverseEdges exactly once per partition, on every path
            // through the branches below.
            boolean[] orientationResult = orientEdges( graph, edgeOrientation, orientedEdges );
            final boolean undirected = orientationResult[0];
            final boolean edgesOriented = orientationResult[1];

            // nodes that lost edges through hiding get a temporary neighbor
            // so that they keep their original degree
            final NodeList nodesToRemove = new NodeList();
            // The array is taken before temporary nodes are created, so those nodes are not
            // visited by this loop.
            final Node[] nodes = graph.getNodeArray();
            for( int i = 0, length = nodes.length; i < length; ++i )
            {
                final Node node = nodes[i];
                // Example: a node of original degree 3 that has one neighbor hidden has degree 2;
                // the extra edge brings it back to 3, so it counts as a branch point and not as
                // part of a chain.
                if( node.degree() != degrees.getInt( node ) )
                {
                    final Node newNode = graph.createNode();
                    graph.createEdge( node, newNode );
                    nodesToRemove.add( newNode );
                }
            }

            // check whether all nodes have degree 2 and collect the nodes of degree 3
            final NodeList hamiltonianPathNodes = new NodeList();
            // A temporary node has degree 1, so any padding forces the chain-walking branch.
            boolean collectNodes = true;

            for( NodeCursor nc = graph.nodes(); nc.ok(); nc.next() )
            {
                final Node node = nc.node();
                if( node.degree() != 2 )
                {
                    collectNodes = false;
                }
                // Only nodes of exactly degree 3 become start points; nodes of degree 4 or more
                // are never used as starts.
                if( node.degree() == 3 )
                {
                    hamiltonianPathNodes.add( node );
                }
            }

            if( collectNodes && graph.nodeCount() >= minSize && !edgesOriented )
            {
                // every node has degree 2, so the whole graph may form a single cycle;
                // in the directed case every node needs an incoming and an outgoing edge
                boolean rootFound = true;
                if( !undirected )
                {
                    for( NodeCursor nc = graph.nodes(); nc.ok(); nc.next() )
                    {
                        final Node root = nc.node();
                        // A node with no incoming or no outgoing edge cannot lie on a directed
                        // cycle, so the whole-graph cycle is dropped.
                        if( root.inDegree() == 0 || root.outDegree() == 0 )
                        {
                            rootFound = false;
                            reverseEdges( graph, orientedEdges );
                            break;
                        }
                    }
                }

                if( rootFound )
                {
                    reverseEdges( graph, orientedEdges );
                    final NodeList nl = new NodeList();
                    final EdgeList el = new EdgeList();
                    final Node node = graph.firstNode();
                    // The walk starts at the first node. At each node it takes whichever edge does
                    // not lead back to the node it came from, and it stops when it returns to the
                    // start. Only the component that contains the first node is traced.
                    Edge edge = node.edges().edge();
                    nl.add( node );
                    el.add( edge );
                    Node from = node;
                    Node to = edge.source() == node ? edge.target() : edge.source();
                    while( to != node )
                    {
                        nl.add( to );
                        final EdgeCursor ec = to.edges();
                        final Node prev = from;
                        edge = ec.edge();
                        from = edge.opposite( to );
                        if( from == prev )
                        {
                            ec.next();
                            edge = ec.edge();
                        }
                        el.add( edge );
                        // get the next node of cycle
                        final Node tmp = edge.opposite( to );
                        from = to;
                        to = tmp;
                    }
                    substructures.add( new Substructure( (byte) 1, nl, el ) );
                }
            }
            else
            {
                // follow chains of degree 2 nodes starting at nodes of degree 3
                for( NodeCursor nc2 = hamiltonianPathNodes.nodes(); nc2.ok(); nc2.next() )
                {
                    final Node node = nc2.node();
                    // Copying the edges into an array lets index k choose the first and second
                    // incident edges.
                    final Edge[] edges = new EdgeList( node.edges() ).toEdgeArray();
                    for( int k = 0; k < edges.length; ++k )
                    {
                        final Edge nextEdge = edges[k];
                        if( k == 2 )
                        {
                            // only the first two edges are followed
                            break;
                        }
                        final boolean isOutEdge = nextEdge.source() == node;
                        final NodeList nodeTrace = new NodeList( node );
                        final EdgeList edgeTrace = new EdgeList( nextEdge );
                        boolean wasCycle = false;
                        Node from = node;
                        Edge edge = nextEdge;
                        Node to = isOutEdge ? nextEdge.target() : nextEdge.source();
                        // True means the chain is treated as undirected: the graph is undirected
                        // or the start edge has orientation 0. The chain then continues through
                        // degree-2 nodes; otherwise it continues only through nodes with one
                        // incoming and one outgoing edge.
                        boolean nodeEvaluated = undirected || edgeOrientation.getDouble( edge ) == 0.0;
                        while( ( nodeEvaluated && to.degree() == 2 ) ||
                                ( !nodeEvaluated && to.inDegree() == 1 && to.outDegree() == 1 ) )
                        {
                            nodeTrace.add( to );
                            final EdgeCursor ec = to.edges();
                            final Edge prev = edge;
                            edge = ec.edge();
                            // This picks the other incident edge by comparing it with the edge
                            // used to arrive, instead of comparing nodes as the whole-graph walk
                            // does.
                            if( edge == prev )
                            {
                                ec.next();
                                edge = ec.edge();
                            }
                            final Node tmp = edge.opposite( to );
                            // The walk stops if the next step returns to the previous node, or if
                            // the orientation switches between undirected (0) and directed
                            // (nonzero) along the chain.
                            if( tmp == from ||
                                    ( !nodeEvaluated && edgeOrientation.getDouble( edge ) == 0.0 ) ||
                                    ( nodeEvaluated && edgeOrientation != null &&
                                            edgeOrientation.getDouble( edge ) != 0.0 ) )
                            {
                                break;
                            }
                            edgeTrace.add( edge );
                            from = to;
                            to = tmp;
                            // The start node was added to nodeTrace first and is never added
                            // again, so each cycle node appears once.
                            if( to == node )
                            {
                                // we found a cycle and stop evaluation
                                wasCycle = true;
                                break;
                            }
                        }

                        // Example with minSize 3: a triangle with start node s and chain nodes a
                        // and b gives nodeTrace {s, a, b} and three traced edges, so it is
                        // reported.
                        if( wasCycle && nodeTrace.size() >= minSize )
                        {
                            // we found a cycle
                            final Substructure cycle = new Substructure( (byte) 1,
                                    nodeTrace, edgeTrace );
                            final HashSet h = new HashSet( edgeTrace );
                            collectEdges( node, cycle, h );
                            substructures.add( cycle );
                            // at most one cycle per start node
                            break;
                        }
                    }
                }

                reverseEdges( graph, orientedEdges );
            }

            // The temporary nodes are removed, together with their edges, before the next
            // partition, so every partition begins from the unpadded graph.
            for( NodeCursor nc2 = nodesToRemove.nodes(); nc2.ok(); nc2.next() )
            {
                graph.removeNode( nc2.node() );
            }
        }

        // undo possible component decomposition
        if( partitionManager != null )
        {
            // Partitions are unhidden before the hider restores the elements it hid.
            partitionManager.unhideAll();
        }

        // undo possible marking with respect to other substructure algorithms
        hider.unhideAll();

        // dispose node map
        graph.disposeNodeMap( degrees );

        return substructures;
    }
}
