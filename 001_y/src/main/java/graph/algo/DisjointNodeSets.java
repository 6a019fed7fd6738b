/*
 * Groups graph nodes into disjoint sets on top of a union-find structure. The constructor makes
 * one singleton set per node and stores its handle at the node's index. union, find and inSameSet
 * turn nodes into handles and back, so all three rely on node indices staying unchanged after
 * construction.
 */
package graph.algo;

import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;

class DisjointNodeSets
{
    UnionFind.UnionFindNode[] handles;
    UnionFind unionFind;

    public DisjointNodeSets(Graph G)
    {
        handles = new UnionFind.UnionFindNode[G.N()];
        unionFind = new UnionFind();
        for (NodeCursor nc = G.nodes(); nc.ok(); nc.next())
        {
            handles[nc.node().index()] = unionFind.makeSet(nc.node());
        }
    }

    public void union(Node a, Node b)
    {
        unionFind.union(getHandle(a), getHandle(b));
    }

    public Node find(Node a)
    {
        return getNode(unionFind.find(getHandle(a)));
    }

    public boolean inSameSet(Node a, Node b)
    {
        return find(a) == find(b);
    }

    private UnionFind.UnionFindNode getHandle(Node a)
    {
        return handles[a.index()];
    }

    private Node getNode(UnionFind.UnionFindNode handle)
    {
        // A null handle from find yields null rather than a node.
        if (handle != null) {
            return (Node) unionFind.getElement(handle);
        }
        return null;
    }
}
