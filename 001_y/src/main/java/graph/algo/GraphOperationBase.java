package graph.algo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.util.GraphHider;

abstract class GraphOperationBase {

    abstract List collectItems(Graph g);

    /**
     * Stores each node's current total degree (in plus out); self-loops count as the graph library
     * counts them.
     */
    protected void setDegrees(Graph g, NodeMap degrees) {
        boolean stop = AbortHandler.stopFlag;
        NodeCursor nc = g.nodes();
        while (nc.ok()) {
            Node v = nc.node();
            degrees.setInt(v, v.degree());
            nc.next();
            if (stop) { break; }
        }
    }

    /**
     * Hides every node whose HIDDEN_NODES_KEY value is true; without that provider nothing is
     * hidden.
     */
    protected void hideFlaggedNodes(Graph g, GraphHider gh) {
        boolean stop = AbortHandler.stopFlag;
        DataProvider hide = g.getDataProvider(Substructures.ignoreNodeKey);
        if (hide == null) { return; }
        NodeCursor c = g.nodes();
        while (c.ok()) {
            final Node v = c.node();
            if (hide.getBool(v)) { gh.hide(v); }
            c.next();
            if (stop) { break; }
        }
    }

    /**
     * Returns each NODE_CATEGORY_KEY value once, in node order; null values count as a category
     * too.
     */
    protected List distinctValues(Graph g) {
        boolean stop = AbortHandler.stopFlag;
        DataProvider equiv = g.getDataProvider(Substructures.nodeTypeKey);
        List items = new ArrayList();

        if (equiv == null) {
            // A single null entry stands for "one category holding all nodes", so callers still
            // loop once.
            items.add(null);
            return items;
        }

        HashSet seen = new HashSet();
        NodeCursor c = g.nodes();
        while (c.ok()) {
            Object val = equiv.get(c.node());
            if (seen.add(val)) { items.add(val); }
            c.next();
            if (stop) { break; }
        }
        return items;
    }

    /**
     * Adds each non-self-loop edge at v to sub once; seen is shared across calls so an edge
     * reached from both ends is not added twice.
     */
    protected void collectEdges(Node v, Substructure sub, Set seen) {
        boolean stop = AbortHandler.stopFlag;
        EdgeCursor ec = v.edges();
        while (ec.ok()) {
            final Edge e = ec.edge();
            if (!e.isSelfLoop() && seen.add(e)) { sub.addEdge(e); }
            ec.next();
            if (stop) { break; }
        }
    }

    //Edge directions are determined by a data provider. A positive number indicates
    //a direction in the default sense, i.e. edge e points from e.source to e.target.
    //A negative number indicates the reverse direction; such edges are reversed in g
    //and collected in oldDirs.
    //Returns an array of length 2: the first flag is true if no edge has a nonzero value,
    //the second is true if some edges have the value 0 while others have a nonzero value.
    protected boolean[] orientEdges(Graph g, DataProvider dp, EdgeList oldDirs) {
        boolean stop = AbortHandler.stopFlag;
        boolean undirected = true, mixed = false;

        if (dp != null) {
            boolean hasUndirected = false;
            EdgeCursor c = g.edges();
            do {
                if (!c.ok()) { break; }
                final Edge e = c.edge();
                final double dir = dp.getDouble(e);
                // Only the sign matters: for example 2.5 and 0.1 both keep the edge, -3 reverses
                // it, 0 marks it undirected.
                final int sign = dir > 0 ? 1 : (dir == 0 ? 0 : -1);
                if (stop) { break; }
                if (sign != 0) {
                    undirected = false;
                    if (dir < 0) {
                        // The edge is reversed in g itself; reverseEdges(g, oldDirs) restores the
                        // input orientation.
                        g.reverseEdge(e);
                        oldDirs.add(e);            //collect all inverted edges
                        if (stop) { hasUndirected = true; }
                    }
                }
                else { hasUndirected = true; }
                c.next();
            } 
            while (!stop);
            // Mixed means at least one zero value together with at least one nonzero value.
            mixed = hasUndirected && !undirected;
        }

        return new boolean[] {undirected, mixed};
    }

    /**
     * Reverses every edge in el, which undoes the reversals orientEdges made.
     */
    protected void reverseEdges(Graph g, EdgeList el) {
        //reverse edges in el
        boolean stop = AbortHandler.stopFlag;
        EdgeCursor c = el.edges();
        do {
            if (!c.ok()) { break; }
            Edge e = c.edge();
            g.reverseEdge(e);
            c.next();
        } 
        while (!stop);
    }

}
