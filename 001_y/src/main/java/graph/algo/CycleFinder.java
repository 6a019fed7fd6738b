/*
 * Orders the nodes of a graph by a walk seeded with one edge, using a depth-first numbering to
 * decide which paths to attach. traceCycle first runs assignDfsNumbers, which puts the edge's
 * target first and searches from its source. It records each node's tree edge and low edge. For
 * every unused edge at the current node of the walk, traceCycle then collects a path of unvisited
 * nodes along low edges or tree edges. The returned list holds the nodes in the order the walk
 * reaches them. All node and edge maps are created and disposed inside traceCycle.
 */
package graph.algo;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;

class CycleFinder {
    Graph graph;
    /**
     * Per-node state of one traceCycle run: DFS numbers, visited marks, the tree edge toward each
     * node's DFS parent, and the edge that set each node's low number.
     */
    NodeMap dfsStates, visited, treeEdges, lowEdges, nodeFlags;
    EdgeMap usedEdges;
    
    
    public CycleFinder(Graph graph) {
        this.graph = graph;
    }
    
    
    public NodeList findCycle() {
        // Needs a non-empty graph whose first node has an edge other than a self-loop. Otherwise
        // tEdge stays null and traceCycle fails on it.
        Node root = graph.firstNode();

        Edge tEdge = null;

        EdgeCursor ec = root.edges();

        while (ec.ok()) {
            final Edge e = ec.edge();

            if (!e.isSelfLoop()) {
                tEdge = e;
                break;
            }
            else {
                ec.next();
            }
        }

        return traceCycle(tEdge);
    }
    
    
    public NodeList traceCycle(Edge tEdge) {
        boolean stop = AbortHandler.stopFlag;
        
        final NodeList tour = new NodeList();

        visited = graph.createNodeMap();
        dfsStates = graph.createNodeMap();
        treeEdges = graph.createNodeMap();
        lowEdges = graph.createNodeMap();

        usedEdges = graph.createEdgeMap();

        final Node sourceT = tEdge.source();
        final Node targetT = tEdge.target();

        // The target gets number 1 and the search starts from the source at 2, so tEdge acts as
        // the first tree edge and the search never recurses into the target.
        treeEdges.set(targetT, tEdge);
        treeEdges.set(sourceT, tEdge);

        NodeCursor nc = graph.nodes();
        do {    //init
            if (!nc.ok()) {break;}
            
            dfsStates.set(nc.node(), new DfsState());
            
            nc.next();
            if (stop) {break;}
        } 
        while (!stop);

        ((DfsState) dfsStates.get(targetT)).dfsNumber = 1;
        ((DfsState) dfsStates.get(targetT)).lowNumber = 1;
        assignDfsNumbers(sourceT, (DfsState) dfsStates.get(sourceT), 2);

        visited.setBool(sourceT, true);
        visited.setBool(targetT, true);
        usedEdges.setBool(tEdge, true);

        final NodeList active = new NodeList();
        active.push(targetT);
        // push adds at the front, so the list reads source then target and the walk starts at the
        // source.
        active.push(sourceT);

        final NodeList bfsList = new NodeList();
        ListCell lc = active.firstCell();
        
        do {	//walk the "active" list; paths found at a node are inserted right behind it
            if (lc == null) {break;}

            final Node v = (Node) lc.getInfo();
            tour.addLast(v);

            if (stop) {break;}

            EdgeCursor ec = v.edges();

            do {
                if (!ec.ok()) {break;}

                final Edge e = ec.edge();

                if (!usedEdges.getBool(e)) {
                    usedEdges.setBool(e, true);
                    final Node opp = e.opposite(v);

                    if (v != opp) {
                        bfsList.clear();

                        boolean collected = false;
                        // e is opp's tree edge, so opp is a DFS child of v. The path follows low
                        // edges from opp until it reaches a visited node.
                        if (treeEdges.get(opp) == e) { collectTreePath(opp, bfsList, lowEdges);
                            collected = !stop; }
                        if (!collected) {
                            final int dfsNumberOpp = ((DfsState) dfsStates.get(opp)).dfsNumber;
                            // A non-tree edge to a higher number reaches a descendant, so the path
                            // climbs tree edges from opp until it reaches a visited node. Edges to
                            // lower numbers are only marked used.
                            if (((DfsState) dfsStates.get(v)).dfsNumber < dfsNumberOpp) {
                                collectTreePath(opp, bfsList, treeEdges);
                            }
                        }

                        ListCell lc2 = bfsList.firstCell();
                        do {
                            if (lc2 == null) {break;}
                            // bfsList holds the path reversed, and each insertion goes right after
                            // lc, which reverses it again. Example: from v, collecting D then C
                            // gives bfsList [C, D] and active v, D, C.
                            active.insertAfter(lc2.getInfo(), lc);
                            lc2 = lc2.succ();
                            if (stop) {break;}
                        }
                        while (!stop);
                    }
                }
                ec.next();
                if (stop) {break;}
            }
            while (!stop);
            lc = lc.succ();
        } 
        while (!stop);
        graph.disposeNodeMap(visited);
        graph.disposeNodeMap(dfsStates);
        graph.disposeNodeMap(treeEdges);
        graph.disposeNodeMap(lowEdges);
        graph.disposeEdgeMap(usedEdges);
        if (Graph.toggleFlag){
            AbortHandler.stopFlag = !stop;
        }
        return tour;
    }



    /**
     * Recursive depth-first numbering whose recursion depth follows the depth of the search tree.
     * Returns the next free number.
     */
    private int assignDfsNumbers(Node node, DfsState dfsState, int currentDfsNumber) {
        boolean stop = AbortHandler.stopFlag;
        dfsState.dfsNumber = currentDfsNumber;
        dfsState.lowNumber = currentDfsNumber;

        ++currentDfsNumber;

        EdgeCursor ec = node.edges();

        do {
            if (!ec.ok()) {return currentDfsNumber;}

            final Edge e = ec.edge();
            final Node opp = e.opposite(node);

            if (opp != node) {
                DfsState oppState = (DfsState) dfsStates.get(opp);

                // A number of zero marks an unnumbered node, which works because numbering starts
                // at 1.
                if (oppState.dfsNumber == 0) {
                    treeEdges.set(opp, e);

                    currentDfsNumber = assignDfsNumbers(opp, oppState, currentDfsNumber);

                    if (oppState.lowNumber < dfsState.lowNumber) {
                        dfsState.lowNumber = oppState.lowNumber;
                        lowEdges.set(node, e);
                    }
                }
                else if (oppState.dfsNumber < dfsState.lowNumber) {
                    dfsState.lowNumber = oppState.dfsNumber;
                    lowEdges.set(node, e);
                }
            }

            ec.next();
            if (stop) { return currentDfsNumber; }
        }
        while(!stop);
        return currentDfsNumber;
    }



    /**
     * Walks from tn along the edges stored in pathEdges, pushing each unvisited node and marking
     * it and its edge. It stops at the first visited node, so every node it reaches needs a stored
     * edge.
     */
    private void collectTreePath(Node tn, NodeList nl, NodeMap pathEdges){
        boolean stop = AbortHandler.stopFlag;

        while (!visited.getBool(tn)) {
            final Edge e = (Edge) pathEdges.get(tn);

            nl.push(tn);
            visited.setBool(tn, true);
            usedEdges.setBool(e, true);

            tn = e.opposite(tn);
            if (stop) {return;}
        }
    }

    static class DfsState
    {
        int dfsNumber, lowNumber;
    }
}
