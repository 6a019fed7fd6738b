package y.layout.organic.force;

/**
 * What a force model reads besides the node: all node infos and the preferred edge length.
 */
class ForceContext
{
    private final NodeInfoMap nodeInfos;
    private final double preferredEdgeLength;

    /**
     * Keeps the given map itself, so later changes to its infos are seen here.
     */
    ForceContext(NodeInfoMap nodeInfos, double preferredEdgeLength)
    {
        this.nodeInfos = nodeInfos;
        this.preferredEdgeLength = preferredEdgeLength;
    }

    NodeInfoMap getNodeInfos()
    {
        return nodeInfos;
    }

    double getPreferredEdgeLength()
    {
        return preferredEdgeLength;
    }
}
