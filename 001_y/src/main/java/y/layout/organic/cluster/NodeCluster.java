/*
 * Keeps a cluster's node list together with running sums of node widths, heights and their
 * squares, so average size and variance come straight from the sums without walking the nodes.
 * Sizes are added and removed only through the sized methods, and the plain variants throw.
 * Removal must pass the same width and height that were given on insertion. Averages are clamped
 * to the cluster's minimum and maximum bounds from the base class, and an empty cluster reports
 * its default size.
 */
package y.layout.organic.cluster;

import y.base.Graph;
import y.base.Node;

public class NodeCluster extends ClusterBase
{
    /**
     * Each sum uses the size truncated to int; the squares are accumulated as long.
     */
    private int widthSum;
    private long widthSquareSum;
    private int heightSum;
    private long heightSquareSum;

    public NodeCluster(double minWidth, double maxWidth, double minHeight, double maxHeight)
    {
        super(minWidth, maxWidth, minHeight, maxHeight);
    }

    /**
     * Only addNode2 can add a node, because the cluster needs a width and height to keep its sums.
     */
    public void addNodeUnsupported(Node node)
    {
        throw new IllegalStateException("Please call addNode(Node,double,double) instead");
    }

    /**
     * Example: a width of 12.9 is truncated to 12, adding 12 to widthSum and 144 to
     * widthSquareSum.
     */
    public void addNode2(Node node, double width, double height)
    {
        nodes.add(node);
        widthSum += (int)width;
        widthSquareSum += (long)((int)width * (int)width);
        heightSum += (int)height;
        heightSquareSum += (long)((int)height * (int)height);
    }

    public void removeNode2(Node node, double width, double height)
    {
        // The list removal and sum updates run first; the flag update after the try block depends
        // on them having completed.
        boolean previousFlag = ClusterFlags.flag;

        try
        {
            nodes.remove(node);
            // Subtracts the same truncated amounts that addNode2 added, so a size that differs
            // from the one given at insertion leaves the sums out of step with the node list.
            widthSum -= (int)width;
            widthSquareSum -= (long)((int)width * (int)width);
            heightSum -= (int)height;
            heightSquareSum -= (long)((int)height * (int)height);
            if(!Graph.flag)
            {
                return;
            }
        }
        catch(IllegalStateException exception)
        {
            try
            {
                throw exception;
            }
            catch(IllegalStateException rethrown)
            {
                throw rethrown;
            }
        }

        ClusterFlags.flag = !previousFlag;
    }

    public void removeNodeUnsupported(Node node)
    {
        throw new IllegalStateException("Please call removeNode(Node,double,double) instead");
    }

    /**
     * Example: widths summing to 300 over 4 nodes average 75; with a minimum width of 80 the
     * method returns 80.
     */
    public double getAverageWidth()
    {
        try
        {
            // An empty cluster returns the default width instead of dividing by a zero count.
            if(nodes.size() == 0)
            {
                return defaultWidth;
            }
        }
        catch(IllegalStateException exception)
        {
            throw exception;
        }

        double average = (double)widthSum / (double)nodes.size();
        if(average < getMinWidth())
        {
            return getMinWidth();
        }
        else if(average > getMaxWidth())
        {
            return getMaxWidth();
        }
        else
        {
            return average;
        }
    }

    /**
     * Mirrors getAverageWidth using the height sums and height bounds.
     */
    public double getAverageHeight()
    {
        try
        {
            if(nodes.size() == 0)
            {
                return defaultHeight;
            }
        }
        catch(IllegalStateException exception)
        {
            throw exception;
        }

        double average = (double)heightSum / (double)nodes.size();
        if(average < getMinHeight())
        {
            return getMinHeight();
        }
        else if(average > getMaxHeight())
        {
            return getMaxHeight();
        }
        else
        {
            return average;
        }
    }

    /**
     * Passes the node count, sum and sum of squares, so the result reflects the truncated sizes.
     */
    public double getWidthVariance()
    {
        return Statistics.variance(nodes.size(), widthSum, widthSquareSum);
    }

    public double getHeightVariance()
    {
        return Statistics.variance(nodes.size(), heightSum, heightSquareSum);
    }
}
