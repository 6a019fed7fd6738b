/*
 * Splits a planarization's graph into edge groups: tree-like edges each become a group of one, and
 * biconnected components are merged where a cut vertex joins them through edges of different
 * kinds. An edge's kind comes from an edge map that must be supplied through setEdgeTypeMap before
 * biconnectedEdges runs; value 1 counts as one kind, and any other value as another. Both
 * splitting methods return arrays without null entries. The entry and exit node hooks return null,
 * and initEdgeMap does nothing.
 */
package y.layout.orthogonal.biconnected;

import graph.algo.GraphConnectivity;
import graph.algo.Trees;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;
import y.layout.planar.BCCSubgraph;
import y.layout.planar.InitialPlanarSubgraph;
import y.layout.planar.PlanarInformation;

/**
 * BCC subgraph that partitions the edges of the orthogonal layout
 * into tree edges and biconnected components.
 *
 */
public class OrthogonalBCCSubgraph extends BCCSubgraph
{
    /**
     * Read with getInt in biconnectedEdges; only the value 1 is told apart from all others.
     */
    private EdgeMap edgeTypeMap;
    
    public OrthogonalBCCSubgraph(InitialPlanarSubgraph planarizer)
    {
        super(planarizer);
    }

    /**
     * Splits tree edges into single subgraphs.
     */
    protected EdgeList[] splitTreeEdges(PlanarInformation pli)
    {
        Graph graph = pli.getGraph();
        // Each node list's first node is popped, so only edges incident to the list's remaining
        // nodes are flagged.
        NodeList[] nl = Trees.getUndirectedTreeNodes(graph);
        
        // Indexed by Edge.index(), which assumes edge indices run from 0 to edgeCount()-1.
        boolean[] inSubgraphs = new boolean[graph.edgeCount()];
        for (int i = 0, n = nl.length; i < n; i++) {
            NodeList nodes = nl[i];
            // the first node of each tree is skipped
            nodes.pop();
            for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
                Node v = nc.node();
                for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
                    Edge e = ec.edge();
                    inSubgraphs[e.index()] = true;
                }
            }
        }
        
        // Flagged edges each form their own list, in graph edge order; all other edges share one
        // final list, which is added only if it is non-empty.
        YList list = new YList();
        EdgeList restGraph = new EdgeList();
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            if (inSubgraphs[e.index()]) {
                EdgeList el = new EdgeList();
                el.add(e);
                list.add(el);
            } else {
                restGraph.add(e);
            }
        }
        if (restGraph.size() > 0) {
            list.add(restGraph);
        }
        
        return (EdgeList[])list.toArray(new EdgeList[list.size()]);
    }

    /**
     * Partitions the edges into biconnected components, merging the components
     * that meet at a cut vertex with two kinds of contact.
     */
    protected EdgeList[] biconnectedEdges(PlanarInformation pli)
    {
        Graph graph = pli.getGraph();
        // c2d maps each edge to its component index in 0..bccCount-1; biconnectedComponents fills
        // it together with the cut-vertex flags.
        NodeMap cutVertexMap = graph.createNodeMap();
        EdgeMap c2d = graph.createEdgeMap();
        
        // cutVertexMap marks the cut vertices
        int bccCount = GraphConnectivity.biconnectedComponents(graph, c2d, cutVertexMap);
        GraphConnectivity.toEdgeListArray(graph, c2d, bccCount);
        
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node node = nc.node();
            
            boolean isCut = cutVertexMap.getBool(node);
            if (!isCut) {
                continue;
            }
            
            // Created fresh for each cut vertex, with one slot per component. They record which
            // kinds of edge at this node fall in each component: type 1 leaving the node, type 1
            // entering it, and any other type regardless of direction.
            boolean[] naturalContact= new boolean[bccCount];
            boolean[] outgoingContact = new boolean[bccCount];
            boolean[] incomingContact = new boolean[bccCount];

            
            int desiredComponent = -1;
            
            for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                int i = c2d.getInt(e);
                
                int type = edgeTypeMap.getInt(e);
                
                if (type == 1) {
                    if (e.source() == node) {
                        outgoingContact[i] = true;
                    } else {
                        naturalContact[i] = true;
                    }
                } else {
                    incomingContact[i] = true;
                }
            }

            // the first component with two kinds of contact is the target of the merge
            for (int k = 0, n = bccCount; k < n; k++) {
                // Example: if this vertex touches component 2 through a type-1 edge it leaves plus
                // a type-0 edge, and component 3 through type-1 edges in both directions, then
                // component 2 is the first with two kinds and becomes the target.
                if ((naturalContact[k] && outgoingContact[k]) || (outgoingContact[k] && incomingContact[k]) || (naturalContact[k] && incomingContact[k])) {
                    desiredComponent = k;
                    break;
                }
            }

            if (desiredComponent >= 0) {
                // Every edge of the graph whose current component has two kinds at this vertex is
                // moved to the target; because c2d is updated in place, later cut vertices see the
                // merged indices.
                for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
                    Edge e = ec.edge();
                    int i = c2d.getInt(e);
                    if (naturalContact[i] && outgoingContact[i]) {
                        c2d.setInt(ec.edge(), desiredComponent);
                    } else if (outgoingContact[i] && incomingContact[i]) {
                        c2d.setInt(ec.edge(), desiredComponent);
                    } else if (naturalContact[i] && incomingContact[i]) {
                        c2d.setInt(ec.edge(), desiredComponent);
                    }
                }
            }
        }
            
        // Slots of components emptied by merging stay null and are dropped below, so the result
        // can be shorter than bccCount.
        EdgeList[] res = new EdgeList[bccCount];
        
        // Buckets edges by their final component index; the loop exits through the break once the
        // cursor is exhausted.
        for (EdgeCursor ec = graph.edges(); ; ec.next()) {
            if (ec.ok()) {
                int index = c2d.getInt(ec.edge());
                EdgeList list = res[index];
                if (list == null) {
                    res[index] = new EdgeList();
                }
                res[index].add(ec.edge());
            } else {
                break;
            }
        }
        
        YList list = new YList();
        for (int i = 0; i < bccCount; i++) {
            if (res[i] != null) {
                list.add(res[i]);
            }
        }
        
        // Both maps are released only here, after the last read of c2d.
        graph.disposeNodeMap(cutVertexMap);
        graph.disposeEdgeMap(c2d);
        
        return (EdgeList[])list.toArray(new EdgeList[list.size()]);
    }
    
    public void setEdgeTypeMap(EdgeMap edgeTypeMap)
    {
        this.edgeTypeMap = edgeTypeMap;
    }
    
    /**
     * Returns null, as does getExitNode.
     */
    public Node getEntryNode()
    {
        return null;
    }

    public Node getExitNode()
    {
        return null;
    }

    public void initEdgeMap(EdgeMap edgeMap)
    {
    }
}
