package y.layout.orthogonal.compaction;

import graph.algo.RankAssignments;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.orthogonal.edgelabel.LayoutContext;

/**
 * This class compacts the positions of nodes by using the simplex algorithm.
 */
public class SimplexCompactor implements CompactionStep {
    private boolean skipLongestPath = false;

    /**
     * Compacts the positions of the specified layouts.
     *
     * @param context the current context of the orthogonal graph.
     * @param hLayout the horizontal layout.
     * @param vLayout the vertical layout.
     */
    public void compact(final LayoutContext context,
                        final CompactionLayout hLayout,
                        final CompactionLayout vLayout) {
        compactLayer(hLayout);
        compactLayer(vLayout);
    }

    /**
     * Specifies whether a initial longest path compaction step should
     * run before the actual simplex algorithm.
     * @param skipLongestPath unless set to <code>true</code> a longest path compaction is run first
     */
    public void setSkipLongestPath(boolean skipLongestPath) {
        this.skipLongestPath = skipLongestPath;
    }

    /**
     * Compacts the coordinates of the specified layout by using
     * the simplex algorithm for node layering. As a by product the
     * positions of all nodes will be compacted.
     *
     * @param layout the horizontal or vertical layout of the orthogonal graph.
     */

    public void compactLayer(CompactionLayout layout) {
        final Graph g = layout.getGraph();
        final EdgeMap weightMap = g.createEdgeMap();
        final EdgeMap lengthMap = g.createEdgeMap();
        final NodeMap rankMap = g.createNodeMap();
        final NodeMap nodeLists = g.createNodeMap();
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            nodeLists.set(nc.node(), new EdgeList());
        }

        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            lengthMap.setInt(ec.edge(), (int) layout.getEdgeLength(ec.edge()));
            weightMap.setInt(ec.edge(), layout.getEdgeCapacity(ec.edge()));
        }

        // When enabled, longest path writes starting positions into the layout, and these seed the
        // simplex ranks.
        if(!skipLongestPath) {
            LongestPathCompactor longestPath = new LongestPathCompactor();
            longestPath.compactByLongestPath(layout);
        }

        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            rankMap.setInt(nc.node(), layout.getNodeInfo(nc.node()).getPosition());
        }

        // Adjust Constraint Weight
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            Node n = nc.node();
            CompactionNode node = layout.getNodeInfo(n);
            Constraint constraint = layout.getConstraint(node);
            if (constraint != null) {
                if (constraint.source == node) {
                    // Assumes an edge from the constraint source to its target exists in the
                    // layout graph.
                    Edge anEdge = n.getEdgeTo(constraint.target.getNode());
                    weightMap.setInt(anEdge, 20000);
                }
            }
        }

        // Runs the network simplex with the ranks as starting values; the ranks it returns become
        // the new positions.
        RankAssignments.simplex(g, rankMap, weightMap, lengthMap);

        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            layout.getNodeInfo(nc.node()).setPosition(rankMap.getInt(nc.node()));
        }
        g.disposeNodeMap(rankMap);
        g.disposeNodeMap(nodeLists);
        g.disposeEdgeMap(weightMap);
        g.disposeEdgeMap(lengthMap);
    }
}
