package y.layout.orthogonal.compaction;

import java.util.Iterator;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.layout.orthogonal.edgelabel.EdgeDirection;
import y.layout.orthogonal.edgelabel.LayoutContext;

/**
 * This class provides a representation of an orthogonal graph
 * to the compaction algorithm.
 * <p>It provides methods to process LayoutContext objects in the compaction
 * algorithm by defining the nodes and edges getting used in the algorithm.
 *
 */
public class CompactionContext {
    protected LayoutContext orthogonalGraph;
    protected CompactionLayout horizontalLayout;
    protected CompactionLayout verticalLayout;
    protected Graph graph;
    protected NodeMap nodeInfos;

    /**
     * Constructor.
     * @param hLayout The defined CompactionLayout for the x-coordinate compaction.
     * @param vLayout The defined CompactionLayout for the y-coordinate compaction.
     */
    public CompactionContext(CompactionLayout hLayout, CompactionLayout vLayout) {
        horizontalLayout = hLayout;
        verticalLayout = vLayout;
        // Counterparts are linked at construction, so both layouts must already hold their node
        // infos.
        linkLayouts();
    }

    /**
     * Defines the orthogonal graph to get processed.
     */
    public void setOrthogonalGraph(final LayoutContext orthogonal) {
        this.orthogonalGraph = orthogonal;
    }

    /**
     * @return a YList holding, for each edge of the graph, the node infos of its source and target.
     */
    public YList getEdgeConstraints() {
        // Reads graph and nodeInfos, which this class never assigns, so they must be set before
        // calling.
        YList nodes = new YList();
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            CompactionNode[] line = new CompactionNode[2];
            line[0] = getNodeInfo(e.source());
            line[1] = getNodeInfo(e.target());
            nodes.add(line);
        }
        return nodes;
    }

    /**
     * Based on the defined compaction information for a node
     * this method returns the result.
     * @param n node to check for
     * @return resulting CompactionNode object
     */
    protected CompactionNode getNodeInfo(Node n) {
        return (CompactionNode) this.nodeInfos.get(n);
    }

    /**
     * Establishes the necessary links between the node counterparts
     * in the orthogonal layout horizontal and vertical.
     */
    private void linkLayouts() {
        this.linkCounterparts(horizontalLayout, this.verticalLayout);
        this.linkCounterparts(verticalLayout, this.horizontalLayout);
    }

    /**
     * Links each node info of the major layout to the node infos of the minor layout
     * at the first and the last node of its path.
     */
    private void linkCounterparts(final CompactionLayout major, final CompactionLayout minor) {
        for (Iterator it = major.getNodeInfos(); it.hasNext();) {
            CompactionNode current = (CompactionNode) it.next();
            // A path's first node gives the first counterpart and its last node the second; a
            // one-node path uses the same node for both.
            YCursor cursor = current.getPath().cursor();
            Node predecessor = (Node) cursor.current();

            Node successor;
            cursor.toLast();
            successor = (Node) cursor.current();

            current.setCounterparts(minor.getOriginalNodeInfo(predecessor), minor.getOriginalNodeInfo(successor));
        }
    }

    /**
     * Sums up the position differences between target and source of all edges
     * pointing right (horizontal layout) or down (vertical layout).
     * @param context  the orthogonal graph context to be checked
     * @param h the horizontal layout
     * @param v the vertical layout
     * @return the summed position differences
     */
    public static int countBendDifference(final LayoutContext context, final CompactionLayout h, final CompactionLayout v) {
        int totalDifference = 0;
        for (EdgeCursor ec = context.getGraph().edges(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            // An edge whose direction contains both RIGHT and DOWN adds to both sums.
            if (context.getEdgeDirection(edge).contains(EdgeDirection.RIGHT)) {
                CompactionNode source = h.getOriginalNodeInfo(edge.source());
                CompactionNode target = h.getOriginalNodeInfo(edge.target());
                totalDifference += target.getPosition() - source.getPosition();
            }
            if (context.getEdgeDirection(edge).contains(EdgeDirection.DOWN)) {
                CompactionNode source = v.getOriginalNodeInfo(edge.source());
                CompactionNode target = v.getOriginalNodeInfo(edge.target());
                totalDifference += target.getPosition() - source.getPosition();
            }
        }

        return totalDifference;
    }
}
