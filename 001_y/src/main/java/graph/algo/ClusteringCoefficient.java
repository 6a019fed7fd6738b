package graph.algo;

import java.util.HashSet;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.util.GraphHider;

/**
 * Static helpers for the local clustering coefficient of each node and their average.
 */
class ClusteringCoefficient {

    private ClusteringCoefficient() {
    }

    public static double calculate(Graph g, NodeMap resultMap, boolean directed) {
        return calculate(g, resultMap, directed, null);
    }

    /**
     * Calculates the local and global clustering coefficient.
     * @param g the input graph
     * @param resultMap will hold the local clustering coefficients of every node
     * @param directed whether to consider edge directions
     * @param nodeFilter filter property for specifying the nodes.
     * @return the clustering coefficient of <code>g</code>.
     */
    public static double calculate(Graph g, NodeMap resultMap, boolean directed, DataProvider nodeFilter) {
        boolean flag = AbortHandler.controlFlag;
        double retValue = 0.0D;
        int nodeCount = 0;
        NodeCursor nodeCursor = null;
        // Filtered nodes and redundant edges are hidden from g itself during the call. Every
        // return path calls unhideAll to restore them.
        GraphHider graphHider = new GraphHider(g);
        // Hide the nodes rejected by the filter
        if (nodeFilter != null) {
            for (nodeCursor = g.nodes(); nodeCursor.ok(); nodeCursor.next()) {
                Node node = nodeCursor.node();
                if (!nodeFilter.getBool(node)) {
                    graphHider.hide(node);
                }
                if (flag) {
                    break;
                }
            }
        }

        // This runs after filtering, so keys are built only from edges that remain visible.
        ClusteringCoefficient.hideRedundantEdges(g, graphHider, directed);

        nodeCount = g.nodeCount();

        // If no node passes the filter, 0 is returned and resultMap is left untouched.
        if (nodeCount == 0) {
            graphHider.unhideAll(); // restore the hidden elements
            return 0.0D;
        }

        Node node = null;
        for (nodeCursor = g.nodes(); nodeCursor.ok(); nodeCursor.next()) {
            node = nodeCursor.node();
            double localCoef = localCoefficient(node, directed);
            resultMap.setDouble(node, localCoef);
            retValue += localCoef;
            if (flag) {
                break;
            }
        }
        // The average covers visible nodes only. Hidden nodes get no entry in resultMap.
        retValue /= g.nodeCount();
        graphHider.unhideAll(); // restore the hidden elements

        return retValue;
    }

    /**
     * Helper method for the main calculation method.
     * Calculates the local clustering coefficient for the specified node.
     * @return the local clustering coefficient of <code>node</code>
     */
    private static double localCoefficient(Node node, boolean directed) {
        NodeList neighbors = neighborsOf(node);

        int neighborCount = neighbors.size();

        // trivial case: at most one neighbor
        if (neighborCount <= 1) {
            return 1.0D;
        }

        double linkCount = countLinksAmong(neighbors);
        // With 4 neighbours there are 12 possible directed links or 6 undirected ones.
        double totalCount = directed ?
                neighborCount * (neighborCount - 1) :       //directed graph
                neighborCount * (neighborCount - 1) * 0.5D; //undirected graph
        return linkCount / totalCount;
    }

    static void hideRedundantEdges(Graph g, GraphHider graphHider, boolean directed) {
        boolean flag = AbortHandler.controlFlag;
        HashSet edgeSet = new HashSet();
        EdgeCursor edgeCursor = g.edges();
        while (edgeCursor.ok()) {
            Edge edge = edgeCursor.edge();
            // delete self loop
            if (edge.isSelfLoop()) {
                graphHider.hide(edge);
                if (!flag) {
                    edgeCursor.next();
                    continue;
                }
            }
            // After this, at most one edge per ordered pair (directed) or unordered pair
            // (undirected) stays visible, so link counts cannot exceed the totals.
            if (!edgeSet.add(edgeKey(edge, directed))) {
                graphHider.hide(edge);
            }

            edgeCursor.next();
            if (flag) {
                break;
            }
        }
    }

    /**
     * Undirected keys order the indices so that (3,5) and (5,3) collide.
     */
    private static EdgeKey edgeKey(Edge edge, boolean directed) {
        int sourceIndex = edge.source().index();
        int targetIndex = edge.target().index();
        return directed ?
                new EdgeKey(sourceIndex, targetIndex) :             // directed edge
                new EdgeKey(Math.min(sourceIndex, targetIndex), Math.max(sourceIndex, targetIndex)); // undirected edge
    }

    /**
     * Helper method for <code>localCoefficient</code>.
     * @return A list of the neighbor nodes of <code>node</code> without duplicates.
     */
    private static NodeList neighborsOf(Node node) {
        boolean flag = AbortHandler.controlFlag;
        NodeList result = new NodeList();
        HashSet visitedNodes = new HashSet();

        // Go along the list of neighbors and append all unvisited ones to the result
        Node neighbor = null;
        // In directed mode, edges a->b and b->a both remain, so a neighbour can appear twice here.
        for (NodeCursor neighbors = node.neighbors(); neighbors.ok(); neighbors.next()) {
            neighbor = neighbors.node();
            if (visitedNodes.add(neighbor)) {
                result.add(neighbor);
            }
            if (flag) {
                break;
            }
        }

        return result;
    }

    /**
     * Counts the number of edges between <code>nodes</code>.
     * @return the number of directed edges between nodes
     */
    private static double countLinksAmong(NodeList nodes) {
        boolean flag = AbortHandler.controlFlag;

        int retValue = 0;
        HashSet nodeSet = new HashSet(nodes);

        for (NodeCursor nodeCursor = nodes.nodes();  nodeCursor.ok(); nodeCursor.next()) {
            for (EdgeCursor edgeCursor = nodeCursor.node().outEdges();  edgeCursor.ok(); edgeCursor.next()) {
                // edge connects two nodes out of nodes: count it
                if (nodeSet.contains(edgeCursor.edge().target())) {
                    retValue++;
                }
                if (flag) {
                    return retValue;
                }
            }
            if (flag) {
                break;
            }
        }

        return retValue;
    }

    private static class EdgeKey {

        final int source;
        final int target;

        EdgeKey(int a, int b) {
            source = a;
            target = b;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final EdgeKey edgeKey = (EdgeKey) o;

            if (this.source != edgeKey.source) return false;
            if (this.target != edgeKey.target) return false;

            return true;
        }

        /**
         * Combines the same two fields equals compares.
         */
        public int hashCode() {
            int result = this.source;
            result = 31 * result + this.target;
            return result;
        }
    }
}
