/*
 * Builds an auxiliary tree from an input graph and the aggregation info of each node, and answers
 * parent, child, level and lowest-common-ancestor queries on that tree. The constructor creates
 * the node maps and calls buildGraph. buildGraph adds one aux node per input node, plus extra aux
 * nodes for parent aggregations that belong to no input node. It links each aggregation to its
 * members and hangs the top nodes under a pseudo root. Bfs.getLayers then fills auxLevel, which
 * levelOf and LcaPair read. Lookups go through the paired input and aux maps, and dispose releases
 * the node maps when queries are done.
 */
package graph.algo;

import java.util.HashMap;
import java.util.HashSet;

import y.base.DataProvider;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;

class AggregationGraph {
    //maps nodes to their aggregation infos, levels or counterparts in auxGraph & reversely
    private final NodeMap inputToAux, auxToInput, inputInfo, auxInfo, 
                          auxLevel; 

    private final Graph inputGraph;
    final Graph auxGraph;
    /**
     * infoToAux finds the aux node for an aggregation info, whether that node is an input node's
     * copy or one created for a parent aggregation. buildGraph relies on it to reuse a single aux
     * node per info.
     */
    private final HashMap infoToInput, infoToAux;
    /**
     * Either the pseudo root or, if the pseudo root had only one child, that child.
     */
    private Node root;

    
    
    AggregationGraph(final Graph g, final DataProvider dp) {
        inputGraph = g;
        auxGraph = new Graph();
        
        inputToAux = g.createNodeMap();
        inputInfo = g.createNodeMap();
        infoToInput = new HashMap();
        
        auxToInput = auxGraph.createNodeMap();
        auxLevel = auxGraph.createNodeMap();
        auxInfo = auxGraph.createNodeMap();
        infoToAux = new HashMap();

        buildGraph(g, dp);
    }


    private void buildGraph(final Graph g, final DataProvider dp) {
        // The abort flag is read once, and the loops below check this local copy.
        boolean stop = AbortHandler.stopFlag;
        root = auxGraph.createNode();   //set a pseudo root which connects to all real roots

        //copy nodes of g to auxiliary graph
        NodeCursor nc = g.nodes();
        while (nc.ok()) {
            final Node n = nc.node();
            final AggregationInfo ai = (AggregationInfo) dp.get(n);
            inputInfo.set(n, ai);
            infoToInput.put(ai, n);

            final Node v = auxGraph.createNode();
            inputToAux.set(n, v);
            auxToInput.set(v, n);
            infoToAux.put(ai, v);
            auxInfo.set(v, ai);
            nc.next();
            if (stop) { break; }
        }

        // Holds every aggregation info whose upward chain has already been built, so each info
        // gets its incoming edge only once.
        HashSet roots = new HashSet();

        nc = g.nodes();
        while (nc.ok()) {
            final Node n = nc.node();

            final AggregationInfo ai = (AggregationInfo) dp.get(n);
            // An input node whose info is already in the set is skipped, so only the first node
            // with that info gets edges. A null info always counts as a first occurrence.
            final boolean firstOccurrence = ai == null || roots.add(ai);
            if (stop) { break; }

            if (firstOccurrence) {
                //create edges in aux
                Node v = (Node) inputToAux.get(n);
                //if there is no aggregation info for v, connect v 
                //directly to the root node
                if (ai == null) {
                    auxGraph.createEdge(root, v);                   
                    if (!stop) { nc.next(); continue; }
                }
                AggregationInfo parent = ai.getParentAggregation();

                //if v is no child of an aggregation node, create edge: root->v.                
                if (parent == null) {
                    auxGraph.createEdge(root, v);
                    if (!stop) { nc.next(); continue; }
                }
                while (parent != null) {
                    //parent aggregation already handled: attach v to its node and stop
                    if (!roots.add(parent)) {
                        final Node w = (Node) infoToAux.get(parent);
                        auxGraph.createEdge(w, v);
                        if (!stop) { break; }
                    } 
                    Node w = (Node) infoToAux.get(parent);
                    // A parent info that belongs to no input node gets a new aux node here. That
                    // node has no input counterpart.
                    if (w == null) {
                        w = auxGraph.createNode();
                        infoToAux.put(parent, w);
                        auxInfo.set(w, parent);
                    } 
                    auxGraph.createEdge(w, v);
                    parent = parent.getParentAggregation();
                    // Climbs one level, so the parent's node becomes the child for the next edge.
                    // Example: for the chain v→A→B with B at the top, this yields edges A→v, B→A
                    // and root→B.
                    v = w;
                    //if v has no parent aggregation, connect v to root.
                    if (parent == null) {
                        auxGraph.createEdge(root, v);
                        if (stop) { break; }
                    }
                }
            }
            nc.next();
            if (stop) { break; }
        }
        // When the pseudo root has exactly one child, that child becomes the root and the pseudo
        // root is removed, so no level is spent on it.
        if (root.outDegree() == 1) {    //remove root & set child as new root
            Node t = root;
            root = root.firstOutEdge().target();
            auxGraph.removeNode(t);
        }
        // Levels are counted from the root. LcaPair climbs from the node with the larger level, so
        // it needs each parent to have a smaller level than its children.
        Bfs.getLayers(auxGraph, new NodeList(root), auxLevel);
    }

    

    Node toInputNode(Node v) {
        return (Node) auxToInput.get(v);
    }


    Node toAuxNode(Node v) {
        Node n = (Node) inputToAux.get(v);
        // Throws when the node has no aux copy, for example a node added to the input graph after
        // construction.
        if (n == null) { throw new IllegalStateException(); }
        return n;
    }


    AggregationInfo infoOf(Node v) {
        AggregationInfo ai = (AggregationInfo) auxInfo.get(v);
        // Only the root may lack an info. Input nodes whose info was null hang directly under the
        // pseudo root, and calling this on them throws.
        if (v != root && ai == null) { throw new IllegalStateException(); }
        return ai;
    }
    
    
    
    Node getRoot() {
        return root;
    }


    Graph getAuxGraph() {
        return auxGraph;
    }
    
    
    
    int levelOf(final Node v) {
        return auxLevel.getInt(v);
    }



    LcaPair newLcaPair(Node n, Node m) {
        return new LcaPair(n, m);
    }


    //parent of v in the auxiliary graph or null for a root
    Node parentOf(Node v) {
        // Returns the source of the first incoming edge. A node without incoming edges, such as
        // the root, gives null.
        if (v.inDegree() == 0) { return null; }
        return v.firstInEdge().source();
    }


    NodeList childrenOf(Node v) {
        return new NodeList(v.successors());
    }


    /**
     * Releases the node maps, after which toAuxNode, toInputNode, infoOf and levelOf can no longer
     * be used.
     */
    void dispose() {
        inputGraph.disposeNodeMap(inputToAux);
        inputGraph.disposeNodeMap(inputInfo);
        auxGraph.disposeNodeMap(auxToInput);
        auxGraph.disposeNodeMap(auxInfo);
        auxGraph.disposeNodeMap(auxLevel);
    }



    //Helper class
    
    class LcaPair {
        private final Node first, second;
        /**
         * lca is the lowest common ancestor. firstWalk and secondWalk end as the nodes just below
         * it on each path. Both become the lca itself when one node lies above the other, and both
         * stay null when the two nodes are equal.
         */
        private Node lca, firstWalk, secondWalk;
        
        
        LcaPair(Node v, Node u){
            first = v; second = u;
            computeLca();
        }
        
        
        private void computeLca() {
            boolean stop = AbortHandler.stopFlag;
            if (first == second) {
                lca = first;
                return;
            }

            //traverse nodes in direction to root
            Node v = first, u = second;
            this.firstWalk = v;
            this.secondWalk = u;
            //go to a "higher" level if necessary
            while (true) {
                // Equalizes levels first: the deeper node climbs through its first incoming edge
                // until both share a level. If one node is an ancestor of the other, they meet
                // here.
                if (levelOf(v) < levelOf(u)) {
                    u = u.firstInEdge().source();
                    this.secondWalk = u;
                    if (stop) { break; }
                    continue;
                }
                while (levelOf(v) > levelOf(u)) {
                    v = v.firstInEdge().source();
                    this.firstWalk = v;
                    if (stop) { return; }
                }
                break;
            }
            //now proceed 
            while (v != u) {
                this.firstWalk = v;
                v = v.firstInEdge().source();
                this.secondWalk = u;
                u = u.firstInEdge().source();
                if (stop) { break; }
            }
            this.lca = v;
        }


        public Node getLca() {
            return lca;
        }


        public Node getFirstWalk() {
            return firstWalk;
        }


        public Node getSecondWalk(){
            return secondWalk;
        }

    }
}
