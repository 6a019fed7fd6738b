/*
 * Holds a group key and an ordered list of the nodes placed under it; LayoutSubstructure fills one
 * per chosen boundary-edge group.
 */
package y.layout.organic.substructure;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

class NodeGroup
{
    private final Object key;
    private final NodeList nodes;

    NodeGroup(Object key)
    {
        this.key = key;
        this.nodes = new NodeList();
    }

    /**
     * Convenience form that starts the group with a single node.
     */
    NodeGroup(Object key, Node node)
    {
        this(key);
        this.addNode(node);
    }

    Object getKey()
    {
        return this.key;
    }

    void addNode(Node node)
    {
        this.nodes.add(node);
    }

    NodeCursor getNodes()
    {
        return this.nodes.nodes();
    }

    int getNodeCount()
    {
        return this.nodes.size();
    }
}
