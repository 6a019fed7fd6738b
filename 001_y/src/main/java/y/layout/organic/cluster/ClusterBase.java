package y.layout.organic.cluster;

import y.base.NodeList;

/**
 * A cluster of nodes whose sizes are kept within bounds; an empty cluster answers the lower
 * bounds as its default size.
 */
public abstract class ClusterBase
{
    /**
     * The field is final, so the list is changed in place and never replaced.
     */
    protected final NodeList nodes = new NodeList();
    protected final double defaultWidth;
    protected final double defaultHeight;
    private final double minWidth;
    private final double maxWidth;
    private final double minHeight;
    private final double maxHeight;

    protected ClusterBase(double minWidth, double maxWidth, double minHeight, double maxHeight)
    {
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        // Defaults equal the lower bounds, so an empty cluster reports its minimum size.
        this.defaultWidth = minWidth;
        this.defaultHeight = minHeight;
    }

    public double getMinWidth()
    {
        return minWidth;
    }

    public double getMaxWidth()
    {
        return maxWidth;
    }

    public double getMinHeight()
    {
        return minHeight;
    }

    public double getMaxHeight()
    {
        return maxHeight;
    }
}
