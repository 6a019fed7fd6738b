package y.layout.orthogonal.compaction;

import graph.algo.NodeOrders;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.orthogonal.edgelabel.LayoutContext;

/**
 * This class calculates the longest path in each layer.
 */
public class LongestPathCompactor implements CompactionStep {

    /**
     * Compacts both the coordinates of the horizontal and the
     * vertical layout.
     *
     * @param context the current context of the orthogonal graph.
     * @param hLayout the horizontal layout.
     * @param vLayout the vertical layout.
     */
    public void compact(final LayoutContext context,
                        final CompactionLayout hLayout,
                        final CompactionLayout vLayout) {
        compactByLongestPath(hLayout);
        compactByLongestPath(vLayout);
    }

    /**
     * Compacts the coordinates of the specified layout by calculating the longest
     * path to each node.
     *
     * @param layout the horizontal or vertical layout.
     */
    public void compactByLongestPath(final CompactionLayout layout) {
        final Graph graph = layout.getGraph();
        final NodeMap positions = graph.createNodeMap();

        // Sized by N() but indexed by node index; topo maps a node index to its rank in
        // topological order.
        int[] topo = new int[graph.N()];
        NodeOrders.topological(graph, topo);

        Node[] nodes = new Node[graph.nodeCount()];
        NodeCursor nc = graph.nodes();
        while (nc.ok()) {
            Node n = nc.node();
            positions.setDouble(n, 0);
            // Fills nodes in topological order, so each node is visited after all its
            // predecessors.
            nodes[topo[n.index()]] = n;
            nc.next();
        }

        for (int j = 0; j < nodes.length; j++) {
            Node n = nodes[j];
            double xPos = positions.getDouble(n);
            // store the position in the layout
            layout.getNodeInfo(n).setPosition((int) xPos);
            // Positions only grow, so a value above 100000 is taken as a cycle of constraints that
            // keeps pushing nodes forward.
            if (xPos > 100000) {
                throw new RuntimeException("Compaction did not terminate ...");
            }

            final CompactionNode nodeInfo = layout.getNodeInfo(n);
            final Constraint constraint = layout.getConstraint(nodeInfo);
            if (constraint != null && constraint.getTarget() == nodeInfo) {
                // the constraint may require the other node to move
                Node other = constraint.getSource().getNode();

                // If the constraint source lies too far left, it is moved to target position minus
                // length and, if the source does not rank later, the scan restarts from the source's
                // topological rank, since every node after it may need to move too.
                if (positions.getDouble(other) < xPos - constraint.getLength()) {
                    positions.setDouble(other, xPos - constraint.getLength());
                    int index = topo[other.index()];
                    if (index <= j) {
                        // resume at the moved node, compensating the loop increment
                        j = index - 1;
                        continue;
                    }
                }
            }
            // Pushes each successor to at least this position plus the edge length, the
            // longest-path rule.
            for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
                double weight = layout.getEdgeLength(ec.edge());
                if (xPos + weight > positions.getDouble(ec.edge().target())) {
                    positions.setDouble(ec.edge().target(), xPos + weight);
                }
            }
        }

        graph.disposeNodeMap(positions);
    }

    /**
     * Unlike the main loop, this only stores the position and checks the 100000 bound; it never
     * updates the layout.
     */
    public void assignPosition(final CompactionLayout layout,
                               NodeMap positions,
                               Node n,
                               double xPos) {
        positions.setDouble(n, xPos);
        if (xPos > 100000) {
            throw new RuntimeException("Compaction did not terminate ...");
        }
    }
}
