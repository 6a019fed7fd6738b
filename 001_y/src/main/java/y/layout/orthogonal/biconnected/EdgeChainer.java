package y.layout.orthogonal.biconnected;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.planar.PlanarInformation;

/**
 * Hides parallel edges behind a single representative edge.
 */
public class EdgeChainer
{
    private DataProvider edgeTypes;
    private DataProvider edgeFlags;
    
    private EdgeList hiddenEdges;
    private EdgeMap chainLists;
    private Graph graph;
    
    /**
     * Creates a new edge chainer.
     */
    public EdgeChainer(Graph graph, DataProvider edgeTypes, DataProvider edgeFlags)
    {
        this.graph = graph;
        this.edgeTypes = edgeTypes;
        this.edgeFlags = edgeFlags;
        
        hiddenEdges = new EdgeList();
        chainLists = this.graph.createEdgeMap();
    }
    
    /**
     * Hides all parallel edges, keeping one representative edge for each pair of adjacent nodes.
     */
    public void mergeParallelEdges()
    { 
        // The map holds, for each neighbour of the current node, the edge that currently
        // represents all edges to it; it is cleared again after each node so it stays empty
        // between iterations.
        NodeMap map = graph.createNodeMap();
        
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node node = nc.node();
            
            Edge previous = null;
            for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
                Edge current = ec.edge();
                Node other = current.opposite(node);

                // An edge seen again from its other end finds itself in the map and is skipped, so
                // each edge is only compared once per endpoint pass.
                previous = (Edge)map.get(other);
                if (previous != current) {
                    if (previous == null) {
                        map.set(other, current);
                        continue;
                    }
                    
                    if (chainLists.get(previous) == null) {
                        chainLists.set(previous, new EdgeList());
                    }
                    
                    // A marked edge (edge type 1) wins over an unmarked one, and a flagged edge
                    // over an unflagged one; on a tie the first edge found stays the
                    // representative.
                    if ((!isMarked(previous) && isMarked(current)) || (!edgeFlags.getBool(previous) && edgeFlags.getBool(current))) {
                        // current becomes the new representative edge
                        EdgeList l = (EdgeList)chainLists.get(previous);
                        
                        // The chain list moves to the new representative so chainLength counts
                        // every edge of the bundle; the old representative's entry is cleared.
                        map.set(other, current);
                        chainLists.set(current, l);
                        chainLists.set(previous, null);
                        
                        l.add(previous);
                        hiddenEdges.push(previous);
                        graph.hide(previous);
                    } else {
                        // previous remains the representative edge
                        ((EdgeList)chainLists.get(previous)).add(current);
                        hiddenEdges.push(current);
                        graph.hide(current);
                    }
                }
            }
            
            // Resets only the entries this node touched, which is cheaper than clearing the whole
            // node map.
            for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
                map.set(ec.edge().opposite(node), null);
            }
        }
        
        graph.disposeNodeMap(map);
    }
    
    /**
     * Returns the number of edges represented by the given <code>representative</code>,
     * including the representative itself.
     * @param representative the representative edge.
     */
    public int chainLength(Edge representative)
    {
        // Edges with no chain list represent only themselves, so the result is at least 1.
        int degree = 1; // representative itself
        
        if (chainLists.get(representative) != null) {
            degree += ((EdgeList)chainLists.get(representative)).size();
        }
        
        return degree;
    }
    
    /**
     * Disposes internal resources.
     */
    public void dispose()
    {
        graph.disposeEdgeMap(chainLists);
    }

    /**
     * Fills the <code>unmarked</code> and <code>marked</code> edge lists
     * with the hidden edges.
     */
    public void partition(PlanarInformation pli, EdgeList unmarked, EdgeList marked)
    {   
        // Hidden edges are visited in the order they were pushed; the planar information argument
        // is not used.
        for (EdgeCursor ec = hiddenEdges.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            
            if (isMarked(e)) {
                marked.add(e);
            } else {
                unmarked.add(e);
            }
        }
    }
    
    /**
     * Returns whether the <code>e</code> edge is marked
     */
    private boolean isMarked(Edge e)
    {
        // Type 1 is the only value treated as marked; any other type, including 0, counts as
        // unmarked.
        return edgeTypes.getInt(e) == 1;
    }
}
