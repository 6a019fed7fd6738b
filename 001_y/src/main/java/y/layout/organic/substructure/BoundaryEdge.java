/*
 * Groups the edges between one reference node and its neighbours under a shared key. It keeps the
 * neighbour at the far end of each edge in a second list, in the same order as the edges.
 */
package y.layout.organic.substructure;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

class BoundaryEdge
{
    /**
     * Key as given by the caller; LayoutSubstructure passes edge group ids, including
     * Substructure2.NONE.
     */
    private final Object key;
    private final EdgeList edges;
    private final NodeList nodes;
    private final Node refNode;

    BoundaryEdge(Object key, Node refNode)
    {
        this.key = key;
        this.refNode = refNode;
        this.edges = new EdgeList();
        this.nodes = new NodeList();
    }

    Object getKey()
    {
        return this.key;
    }

    /**
     * An edge touching refNode at neither end is rejected with IllegalStateException before
     * anything is stored, so the edge and node lists stay the same length.
     */
    void addEdge(Edge edge)
    {
        try
        {
            if(edge.source() != this.refNode)
            {
                try
                {
                    if(edge.target() != this.refNode)
                    {
                        throw new IllegalStateException("Edge cannot be added to group because it is not adjacent to refNode");
                    }
                }
                catch(IllegalStateException exception)
                {
                    throw exception;
                }
            }
        }
        catch(IllegalStateException exception)
        {
            throw exception;
        }

        this.edges.add(edge);
        // Stores the endpoint that is not refNode.
        this.nodes.add(edge.opposite(this.refNode));
    }

    Node getRefNode()
    {
        return this.refNode;
    }

    EdgeCursor getEdges()
    {
        return this.edges.edges();
    }

    NodeCursor getNodes()
    {
        return this.nodes.nodes();
    }
}
