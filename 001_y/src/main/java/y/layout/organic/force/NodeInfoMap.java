package y.layout.organic.force;

import y.base.Node;

/**
 * The node infos of a graph by node index.
 */
class NodeInfoMap
{
    private final NodeInfo[] infos;

    NodeInfoMap(NodeInfo[] infos)
    {
        this.infos = infos;
    }

    int getNodeCount()
    {
        return infos.length;
    }

    NodeInfo getInfo(Node node)
    {
        // Array slot k must hold the info of the node with index k.
        return infos[node.index()];
    }
}
