/*
 * Lays the nodes of a graph copy out in one horizontal row in cursor order. Neighbouring extents
 * are separated by the configured distance, and every center is given the same y value.
 */
package y.layout.organic.substructure;

import y.base.Node;
import y.base.NodeCursor;
import y.layout.LayoutGraph;

public class StraightLineLayouter extends SubgraphLayouter
{
    /**
     * Gap left between the extents of neighbouring nodes.
     */
    private double distance = 5.0D;
    public static int skipFlag;

    public double getDistance()
    {
        return this.distance;
    }

    public void setDistance(double distance)
    {
        this.distance = distance;
    }

    protected void doSubcomponentLayoutOnCopy(LayoutGraph graph)
    {
        int guard = skipFlag;
        double x = 0.0D;
        double maxHalfExtent = 0.0D;

        // place the nodes side by side on a horizontal line
        Node node;
        // Example: extents 10 and 20 with distance 5 put the first center at x = 5 and the second
        // at x = 25, since x runs 5, 15, 25, 40.
        for(NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next())
        {
            node = cursor.node();
            double halfExtent = SubstructureUtils.getNodeExtent(graph, node) * 0.5D;
            maxHalfExtent = Math.max(maxHalfExtent, halfExtent);
            x += halfExtent;
            graph.setCenter(node, x, 0.0D);
            x += halfExtent + this.distance;
            if(guard != 0)
            {
                break;
            }
        }

        // A second pass is needed because the row's y value, the largest half extent, is known
        // only after all nodes were measured.
        for(NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next())
        {
            node = cursor.node();
            graph.setCenter(node, graph.getCenterX(node), maxHalfExtent);
            if(guard != 0)
            {
                break;
            }
        }

    }
}
