/*
 * Computes edge values for a graph or a node subset and writes them into an EdgeMap.
 * calculateForNodes chooses the work from the mode: mode 3 draws seeded random values through
 * assignRandomWeights, and accumulateBetweenness runs Brandes-style edge betweenness. That method
 * does a breadth-first search from each source, then a reverse pass that spreads path dependencies
 * onto predecessor edges. sampleNodes chooses the sources (all nodes, or a seeded sample in mode
 * 1), and in mode 2 the search is not expanded past maxPathLength. The optional nodeValues map is
 * set only while the four-argument calculate runs, and through isEligible it drops nodes whose
 * value is zero or below.
 */
package graph.algo;

import java.util.ArrayList;
import java.util.Random;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.util.Maps;

class BetweennessCalculator {
    /**
     * Fixed seed for sampleNodes, so repeated runs over the same list order pick the same sources.
     */
    private final static long RANDOM_SEED = 1234L;
    /**
     * Any int is accepted; 1 samples sources, 2 limits search depth, 3 assigns random values, and
     * other values run the plain computation.
     */
    private int mode;
    /**
     * Only read in mode 2; setMaxPathLength keeps it above 1.
     */
    private int maxPathLength;
    private boolean directed;
    /**
     * Null except while the four-argument calculate runs.
     */
    private NodeMap nodeValues;

    BetweennessCalculator() {
        // Defaults are mode 0 with every node as a source, a depth limit of 10 that only mode 2
        // reads, and undirected traversal.
        this.setMode(0);
        this.setMaxPathLength(10);
        this.setDirected(false);
    }

    // Assigns random values to the edges that connect two nodes of n.
    private void assignRandomWeights(Graph g, NodeList n, EdgeMap eValues) {
        boolean flag = AbortHandler.controlFlag;

        // Seeded with the same constant, so the same graph and list order yield the same values.
        Random rnd = new Random(1234L);
        // Index-based membership marker for n, sized by g.N(), so node indices must stay below the
        // node count.
        NodeMap dp = Maps.createIndexNodeMap(new boolean[g.N()]);

        //select subset to be provided with weights
        NodeCursor nc = n.nodes();
        for (; ; ) {
            if (!nc.ok()) {
                // The first loop has used up the cursor, so it is recreated here for the second
                // pass over n.
                nc = n.nodes();
                break;
            } else {
                try {
                    dp.setBool(nc.node(), true);
                } catch (IllegalArgumentException illegal) {
                    throw illegal;
                }
                nc.next();
                if (flag) {
                    break;
                }
            }
        }

        double rand;
        // An edge with both ends in n is visited twice, as an in-edge of its target and as an
        // out-edge of its source, so it keeps whichever draw comes last; edges with an end outside
        // n keep their old value.
        for (Edge ec; nc.ok(); nc.next()) {
            Node node = nc.node();
            Edge edge = node.firstInEdge();

            for (; edge != null; edge = edge.nextInEdge()) {
                if (dp.getBool(edge.source())) {
                    try {
                        rand = rnd.nextDouble();
                        eValues.setDouble(edge, rand);
                    } catch (IllegalArgumentException illegal) {
                        throw illegal;
                    }
                }
                if (flag) {
                    break;
                }
            }
            ec = node.firstOutEdge();
            while (ec != null) {
                if (dp.getBool(ec.target())) {
                    try {
                        rand = rnd.nextDouble();
                        eValues.setDouble(ec, rand);
                    } catch (IllegalArgumentException illegal) {
                        throw illegal;
                    }
                }
                ec = ec.nextOutEdge();
                if (flag) {
                    return;
                }
            }
            if (flag) {
                return;
            }
        }
    }

    private void accumulateBetweenness(Graph g, NodeList n, EdgeMap eValues) {
        boolean flag = AbortHandler.controlFlag;

        NodeInfo nodeInfo = null;
        Node v,w;

        NodeList shortestPaths = null;
        NodeList vertexQueue = null;
        NodeInfo currentNodeInfo = null;
        NodeInfo wData = null;


        // Indexed by node index; entries stay null for nodes outside n, and the search skips those
        // neighbours.
        NodeInfo[] nodeInfos = new NodeInfo[g.N()];

        // Resets the eligible edges of n to zero first, so the result is a sum over this call's
        // sources only.
        fillEdges(n, eValues, 0.0D);
        AbortHandler ah = AbortHandler.getFromGraph(g);

        double contrib = 0.0D;

        // Each source contributes independently, and edge values are summed over all sources
        // without normalisation.
        for (NodeCursor source = sampleNodes(n).nodes(); source.ok(); source.next()) {
            ah.check();
            v = source.node();
            try {
                if (!isEligible(v)) continue;
            } catch(IllegalArgumentException exc) {
                throw exc;
            }
            // Filled in reverse visiting order through addFirst, so popping yields the nodes
            // farthest from v first, as the backward pass needs.
            shortestPaths = new NodeList();

            // create fresh node info for every node
            for (NodeCursor nc = n.nodes(); true;) {
                if( !nc.ok()) {
                    break;
                } else {
                    w= nc.node();
                    try {
                        nodeInfos[w.index()] = new NodeInfo(w);
                        nc.next();
                        if(flag) {
                            break;
                        }
                    }
                    catch(IllegalArgumentException illegal) {
                        throw illegal;
                    }
                }
            }

            vertexQueue = new NodeList();
            vertexQueue.add(v);

            nodeInfo = nodeInfos[v.index()];
            // The source has exactly one path to itself; every other node starts with sigma 0 and
            // distance Integer.MIN_VALUE, which marks it as unvisited.
            nodeInfo.sigma = 1.0D;
            nodeInfo.distance = 0;

            while (!vertexQueue.isEmpty()) {
                w = vertexQueue.popNode();
                shortestPaths.addFirst(w);
                currentNodeInfo = nodeInfos[w.index()];

                // In directed mode only out-edges are followed; otherwise direction is ignored.
                for (EdgeCursor ec = this.isDirected() ? w.outEdges() : w.edges(); ec.ok(); ec.next()) {
                    Edge e = ec.edge();
                    Node v2 = e.opposite(w);

                    if (!isEligible(v2)) {
                        continue;
                    }
                    if (flag) {
                        break;
                    }
                    wData = nodeInfos[v2.index()];
                    if (wData == null) {
                        continue;
                    }
                    try {
                        // A negative distance means the node has not been reached yet; the first
                        // visit fixes its BFS level.
                        if (wData.distance < 0) {
                            wData.distance = currentNodeInfo.distance + 1;
                            boolean enqueue = true;
                            if (this.getMode() == 2) {
                                try {
                                    // nodes beyond the maximum path length are not explored further
                                    if (wData.distance > this.getMaxPathLength()) {
                                        // Such a node keeps its distance, sigma and predecessors
                                        // but is never queued, so it never enters shortestPaths
                                        // and passes nothing back to its predecessor edges. For
                                        // example, with limit 10 a node at distance 11 is reached
                                        // but not expanded.
                                        enqueue = false;
                                    }
                                } catch(IllegalArgumentException illegal) {
                                    throw illegal;
                                }
                            }
                            if (enqueue) {
                                try {
                                    vertexQueue.add(wData.getNode());
                                } catch(IllegalArgumentException illegal) {
                                    throw illegal;
                                }
                            }

                        }
                    } catch (IllegalArgumentException illegal) {
                        throw illegal;
                    }
                    try {
                        // This holds for every neighbour one level deeper, including one already
                        // reached through another node on the same level, so sigma sums the path
                        // counts of all predecessors. Example: w reached from a and b, each with
                        // sigma 1, ends with sigma 2 and two predecessor edges.
                        if (wData.distance == currentNodeInfo.distance + 1) {
                            wData.sigma += currentNodeInfo.sigma;
                            wData.predecessors.add(e);
                        }
                    } catch(IllegalArgumentException illegal) {
                        throw illegal;
                    }
                }
            }


            // Backward pass: each node's delta is complete before it is popped, because all of its
            // successors lie farther away and were popped earlier.
            while (!shortestPaths.isEmpty()) {
                w = shortestPaths.popNode();
                NodeInfo info = nodeInfos[w.index()];
                for(EdgeCursor ec = info.predecessors.edges(); ; ec.next()) {  // for each predecessor edge of w
                    if( !ec.ok()) {
                        break;
                    }
                    else {
                        EdgeCursor cur = ec;
                        Edge e = cur.edge();
                        Node temp = e.opposite(w);
                        NodeInfo predecessorData = nodeInfos[temp.index()];
                        contrib  = 0.0D;
                        try {
                            // The directed branch uses the same share of w's paths as below.
                            if (this.isDirected()) {
                                // The contribution is the predecessor's share of w's paths,
                                // multiplied by w's own dependency plus one for w as an endpoint.
                                // Example: sigma(w)=2, delta(w)=0 and a predecessor sigma of 1 add
                                // 0.5 to that edge and to the predecessor's delta.
                                contrib = (info.delta + 1.0D) * predecessorData.sigma / info.sigma;
                                predecessorData.delta += contrib;
                                eValues.setDouble(e, eValues.getDouble(e) + contrib);
                                if (!flag) {
                                    continue;
                                }
                            }
                            try {
                                // Keeps contrib at 0 when w has no counted paths, which avoids a
                                // division by zero.
                                if (info.sigma > 0.0D) {
                                    contrib = (info.delta + 1.0D) * predecessorData.sigma / info.sigma;
                                }
                            } catch(IllegalArgumentException illegal) {
                                throw illegal;
                            }
                        } catch(IllegalArgumentException illegal) {
                            throw illegal;
                        }

                        predecessorData.delta += contrib;
                        eValues.setDouble(e, eValues.getDouble(e) + contrib);
                    }
                }
            }
            if(flag) {
                break;
            }
        }
    }

    /**
     * A null map makes every node eligible; otherwise a node needs a positive int value.
     */
    protected boolean isEligible(Node v) {
        try {
            if (this.nodeValues != null) {
                try {
                    if (this.nodeValues.getInt(v) <= 0) {
                        return false;
                    }
                } catch(IllegalArgumentException illegal) {
                    throw illegal;
                }
            }

            return true;
        }
        catch(IllegalArgumentException illegal) {
            throw illegal;
        }
    }

    protected NodeList sampleNodes(NodeList v) {
        boolean flag = AbortHandler.controlFlag;
        // only mode 1 works on a random sample of about 10 * log2(n) nodes
        if (getMode() != 1) {
            return v;
        }

        Random rnd = new Random(RANDOM_SEED);
        NodeList nodeList = new NodeList();
        ArrayList list = new ArrayList(v);
        // Worked sizes: 100 nodes give round(6.64*10)=66 sources, 8 nodes give min(8,30)=8, and a
        // single node gives log2(1)=0, so no source is chosen.
        int nodeCount = Math.min(v.size(), (int) Math.round(Math.log(v.size()) / Math.log(2.0D) * 10.0D));

        for (int i = 0; i < nodeCount; i++) {
            // Draws without replacement: the chosen slot is overwritten by the last element and
            // the list shrinks by one, so each node is picked at most once.
            int index = rnd.nextInt(list.size());
            try {
                if (flag) {
                    break;
                }

                nodeList.add(list.get(index));
                if (index == list.size() - 1) {
                    list.remove(list.size() - 1);
                } else {
                    // swap last element with current
                    list.set(index, list.remove(list.size() - 1));
                }
                if (flag) {
                    break;
                }
            }
            catch(IllegalArgumentException illegal) {
                throw illegal;
            }
        }

        return nodeList;
    }

    void calculate(Graph g, EdgeMap eValues) {
        // Copies every node of g, so all nodes are candidate sources and targets.
        NodeList nodeList = new NodeList(g.nodes());
        calculateForNodes(g, nodeList, eValues);
    }

    void calculateForNodes(Graph g, NodeList n, EdgeMap eValues) {
        try {
            // Graphs without edges, or an empty node list, leave eValues untouched.
            if (g.edgeCount() != 0 && !n.isEmpty()) {
                try {
                    // mode 3 assigns random edge values instead of betweenness values
                    if (this.getMode() == 3) {
                        assignRandomWeights(g, n, eValues);
                        if (!AbortHandler.controlFlag) {
                            return;
                        }
                    }
                }
                catch(IllegalArgumentException illegal) {
                    throw illegal;
                }
                this.accumulateBetweenness(g, n, eValues);
                return;
            } else {
                return;
            }
        }
        catch(IllegalArgumentException illegal) {
            throw illegal;
        }
    }

    void calculate(Graph g, NodeList n, NodeMap valueMap, EdgeMap eValues) {
        try {
            // Checked before nodeValues is set, so an early return leaves the field null.
            if (g.E() == 0 || n.isEmpty()) {
                return;
            }
        }
        catch(IllegalArgumentException illegal) {
            throw illegal;
        }

        // isEligible reads this field during the run; it is cleared afterwards so later calls
        // without a value map treat every node as eligible.
        this.nodeValues = valueMap;
        this.calculateForNodes(g, n, eValues);
        this.nodeValues = null;
    }

    void setMode(int mode) {
        try {
            this.mode = mode;
            switch (this.mode) {
                default:
                    break;
            }
        }
        catch(IllegalArgumentException illegal) {
            throw illegal;
        }
    }

    int getMode() {
        return mode;
    }

    int getMaxPathLength() {
        return maxPathLength;
    }

    void setMaxPathLength(int l) {
        boolean flag = AbortHandler.controlFlag;
        try {
            // A limit of 1 or below is rejected with IllegalArgumentException, and the stored
            // value is left unchanged.
            if (l > 1) {
                this.maxPathLength = l;
                if (!flag) {
                    return;
                }
            }
            throw new IllegalArgumentException("Maximum path length must be greater than 1.");
        }
        catch(IllegalArgumentException illegal) {
            throw illegal;
        }
    }

    boolean isDirected() {
        return directed;
    }

    void setDirected(boolean b) {
        this.directed = b;
    }

    /**
     * Sets only those edges of eligible nodes in n whose other end is also eligible; that other
     * end may lie outside n.
     */
    protected void fillEdges(NodeList n, EdgeMap e, double values) {
        boolean flag = AbortHandler.controlFlag;
        NodeCursor cur = n.nodes();
        while (cur.ok()) {
            Node node = cur.node();

            try {
                if (!isEligible(node)) {
                    cur.next();
                    if (flag) {
                        break;
                    }
                    continue;
                }
            } catch(IllegalArgumentException illegal) {
                throw illegal;
            }

            Edge edge = node.firstOutEdge();

            while (edge != null) {
                if (isEligible(edge.opposite(node))) {
                    try {
                        e.setDouble(edge, values);
                    } catch(IllegalArgumentException illegal) {
                        throw illegal;
                    }
                }
                edge = edge.nextOutEdge();
                if (flag) {
                    break;
                }
            }
            for (edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
                if (isEligible(edge.opposite(node))) {
                    try {
                        e.setDouble(edge, values);
                    } catch(IllegalArgumentException illegal) {
                        throw illegal;
                    }
                }
                if (flag) {
                    break;
                }
            }
            cur.next();

            if(flag) {
                break;
            }
        }
    }

    /**
     * Per-source search state for one node.
     */
    private static class NodeInfo {
        private final Node node;
        /**
         * Dependency of the source on this node, built up in the backward pass.
         */
        private double delta;
        /**
         * Number of shortest paths from the source to this node.
         */
        private double sigma;
        /**
         * BFS level from the source; Integer.MIN_VALUE marks the node as unvisited.
         */
        private int distance;
        /**
         * Edges from the previous level over which shortest paths reach this node.
         */
        private final EdgeList predecessors;

        NodeInfo(Node v) {
            this.node = v;
            this.delta = 0.0D;
            this.sigma = 0.0D;
            this.distance = -2147483648;
            this.predecessors = new EdgeList();
        }

        Node getNode() {
            return this.node;
        }
    }
}
