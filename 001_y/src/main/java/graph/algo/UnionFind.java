package graph.algo;

import java.util.Collection;
import java.util.Iterator;

/**
 * Disjoint-set forest: every element node holds a parent pointer and the size of its subset. 
 * Union is done by size, find uses path compression.
 */



class UnionFind {



    public UnionFind() {
        super();
    }



    public UnionFindNode makeSet(final Object element) {
        return new UnionFindNode(element);
    }




    /**
     * Path compression makes every node on the path point straight at the root.
     */
    public UnionFindNode find(final UnionFindNode node) {
        boolean stop = AbortHandler.stopFlag;
        //node is a root
        final UnionFindNode parent = node.parent;
        if (parent == null) {return node;}

        //find root with path compression
        //first determine root node
        UnionFindNode root = node;
        do {
            if (root.parent == null) {break;}
            root = root.parent;
            if (stop) {return root;}
        } 
        while (!stop);
        //now, root is the root of current partition

        //traverse from node up to root, every node on the way becomes child of root
        UnionFindNode child = node;
        UnionFindNode temp = parent;

        while (temp != root) {
            child.parent = root;
            child = temp;
            temp = child.parent;
            if (stop) {return temp;}
        }

        return root;
    }




    public boolean connected(final UnionFindNode n, final UnionFindNode m) {
        return find(n) == find(m);
    }



    //always assigns node with smaller size to be subset of node with larger size
    public void union(final UnionFindNode n, final UnionFindNode m) {
        boolean stop = AbortHandler.stopFlag;
        UnionFindNode a = find(n);
        UnionFindNode b = find(m);
        if (a == b) { //if n and m already in same subset, done
            return;
        }
        // Union by size keeps the trees shallow.
        if (a.size > b.size) { b.parent = a;
            a.size += b.size;
            if (!stop) {return;}
        }
        a.parent = b;
        b.size += a.size;
    }


    //cuts n off its parent and resets the size of that parent to 1
    void detach(final UnionFindNode n) {
        final UnionFindNode smallestSubset = n.parent;
        if (smallestSubset != null) {
            smallestSubset.size = 1;
            n.parent = null;
        }
    }


    public void detachAll(final Collection c) {
        boolean stop = AbortHandler.stopFlag;
        final Iterator itot = c.iterator();
        do {
            if (!itot.hasNext()) {break;}
            detach((UnionFindNode) itot.next());
            if (stop) {break;}
        } 
        while (!stop);
    }





    public Object getElement(final UnionFindNode f) {
        return f.element;
    }



    //Helper class

    static class UnionFindNode {
        UnionFindNode parent;
        Object element;
        int size = 1;

        UnionFindNode(final Object element) {
            parent = null;
            this.element = element;
        }

    }


}
