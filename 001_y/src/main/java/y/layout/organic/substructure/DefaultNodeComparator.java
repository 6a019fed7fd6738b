/*
 * Orders nodes by decreasing squared diagonal (width² + height²) as reported by the layout graph.
 * Ties go to the base class's delegate comparator, or count as equal when none is set.
 */
package y.layout.organic.substructure;

import y.base.Node;
import y.geom.YDimension;
import y.layout.LayoutGraph;

class DefaultNodeComparator extends DelegatingComparator
{
    private final LayoutGraph graph;

    DefaultNodeComparator(LayoutGraph graph)
    {
        this.graph = graph;
    }

    public int compare(Object first, Object second)
    {
        Node firstNode = (Node)first;
        Node secondNode = (Node)second;
        YDimension firstSize = this.graph.getSize(firstNode);
        YDimension secondSize = this.graph.getSize(secondNode);
        // larger nodes (by squared diagonal) come first
        double difference = firstSize.getHeight() * firstSize.getHeight() + firstSize.getWidth() * firstSize.getWidth() - (secondSize.getHeight() * secondSize.getHeight() + secondSize.getWidth() * secondSize.getWidth());
        // Example: a 3×4 node (25) against a 2×2 node (8) gives a positive difference and returns
        // -1, so the larger node sorts first.
        if(difference > 0.0D)
        {
            return -1;
        }
        else if(difference < 0.0D)
        {
            return 1;
        }
        else
        {
            // Equal sizes defer to the delegate so a secondary order can break ties.
            return this.getComparator() != null?this.getComparator().compare(first, second):0;
        }
    }
}
