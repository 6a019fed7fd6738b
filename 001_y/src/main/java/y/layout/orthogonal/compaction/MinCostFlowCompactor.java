package y.layout.orthogonal.compaction;

import graph.algo.NetworkFlows;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.orthogonal.edgelabel.LayoutContext;
import y.util.EdgeMapAdapter;
import y.util.Maps;

/**
 * This class compacts on both layouts by running a min cost flow for each layout.
 */
public class MinCostFlowCompactor implements CompactionStep {

    /**
     * Runs a min cost flow on each layout.
     *
     * @param context the current context of the orthogonal graph.
     * @param hLayout the horizontal layout.
     * @param vLayout the vertical layout.
     */
    public void compact(final LayoutContext context,
                        final CompactionLayout hLayout,
                        final CompactionLayout vLayout) {
        solveMinCostFlow(hLayout);
        solveMinCostFlow(vLayout);
    }

    /**
     * Runs a min cost flow on the specified layout. As a by-product the positions of all
     * nodes will be compacted.
     *
     * @param layout the layout of the orthogonal graph.
     */
    public void solveMinCostFlow(final CompactionLayout layout) {
        // The signature array is the flow supply per node: each edge's capacity is taken from its
        // source and given to its target, so the array always sums to zero.
        final Graph graph = layout.getGraph();
        final int[] signature = new int[graph.nodeCount()];
        final EdgeMap costMap = graph.createEdgeMap();

        int maxCapacity = 0;
        EdgeList auxEdges = new EdgeList();
        for (EdgeCursor e = graph.edges(); e.ok(); e.next()) {
            costMap.setInt(e.edge(), (int) layout.getEdgeLength(e.edge()));
            int cap = layout.getEdgeCapacity(e.edge());
            signature[e.edge().source().index()] -= cap;
            signature[e.edge().target().index()] += cap;
            maxCapacity += cap;
        }
        // One more than the total capacity, so this value exceeds any flow the capacity sums can
        // require; with capacities 2 and 3 it is 6.
        maxCapacity++;

        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            final Node node = nc.node();
            // Adds the big capacity once per outgoing edge as demand and once per incoming edge as
            // supply, keeping the sum at zero.
            signature[node.index()] += maxCapacity * node.outDegree() - maxCapacity * node.inDegree();
        }


        // Each constraint is added once, from its source side, as a reversed edge from target node
        // to source node whose cost is the constraint length.
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            final CompactionNode nodeInfo = layout.getNodeInfo(nc.node());
            final Constraint constraint = layout.getConstraint(nodeInfo);
            if (constraint != null && constraint.getSource() == nodeInfo) {
                final Edge auxEdge = graph.createEdge(constraint.getTarget().getNode(), constraint.getSource().getNode());
                costMap.setInt(auxEdge, (int) constraint.getLength());
                auxEdges.add(auxEdge);
            }
        }

        final int cap = maxCapacity;
        EdgeMap lowerBound = new EdgeMapAdapter() {
            public int getInt(final Object o) {
                return 0;
            }
        };
        EdgeMap upperBound = new EdgeMapAdapter() {
            public int getInt(final Object o) {
                return cap;
            }
        };

        final NodeMap signatureMap = Maps.createIndexNodeMap(signature);

        final EdgeMap flowValues = graph.createEdgeMap();
        final NodeMap distances = graph.createNodeMap();

        // Only the node distances are read back as positions; the flow values are discarded.
        NetworkFlows.minCostFlow(graph, lowerBound, upperBound, costMap, signatureMap, flowValues, distances);

        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            layout.getNodeInfo(nc.node()).setPosition(distances.getInt(nc.node()));
        }

        // The constraint edges are removed again so the layout graph leaves this method with the
        // same edges it came with.
        for (EdgeCursor ec = auxEdges.edges(); ec.ok(); ec.next()) {
            graph.removeEdge(ec.edge());
        }

        graph.disposeEdgeMap(costMap);
        graph.disposeEdgeMap(flowValues);
        graph.disposeNodeMap(distances);
    }

}
