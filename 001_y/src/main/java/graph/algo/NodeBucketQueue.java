/*
 * Keeps one node list per level and a cursor, currentLevel, that never lies below the highest
 * non-empty level. enqueue and add raise the cursor, while poll and isEmpty lower it past empty
 * buckets before reading. A level outside [0, maxLevel] falls outside the bucket array and throws.
 */
package graph.algo;

import y.base.Node;
import y.base.NodeList;

//Bucket queue of nodes indexed by their level in [0, ..., maxLevel]; pollNode takes a node from the highest non-empty level.

class NodeBucketQueue implements LevelQueue {
    private int maxLevel;
    private int currentLevel;
    private NodeList[] buckets;
    

    public NodeBucketQueue(int maxLevel) {
        boolean stop = AbortHandler.stopFlag;
        this.maxLevel = maxLevel;
        // -1 means no node has been queued since construction or the last clear.
        currentLevel = -1;
        buckets = new NodeList[maxLevel + 1];
        int i = 0;
        do {
            if (i >= maxLevel + 1) { break; }
            buckets[i] = new NodeList();
            i++;
            if (stop) { break; }
        }
        while (!stop);
    }


    public Node poll() {
        boolean stop = AbortHandler.stopFlag;
        while (currentLevel >= 0 && buckets[currentLevel].isEmpty()) {
            currentLevel--;
            if (stop) { break; }
        }
        if (currentLevel >= 0) {
            return buckets[currentLevel].popNode();
        } 
        else { return null; }
    }



    public void enqueue(Node v, int level) {
        // push puts v at the front and poll pops from the front, so nodes enqueued on one level
        // come back last in, first out.
        buckets[level].push(v);
        if (level > currentLevel) {
            currentLevel = level;
        }
    }



    /**
     * addNode raises currentLevel like pushNode, so a node added above it is polled next.
     */
    public void add(Node v, int level) {
        // Appends at the back, so within its level v is polled after the nodes already there.
        buckets[level].add(v);
        if (level > currentLevel) {
            currentLevel = level;
        }
    }


    public boolean isEmpty() {
        boolean stop = AbortHandler.stopFlag;
        while (currentLevel >= 0 && buckets[currentLevel].isEmpty()) {
            currentLevel--;
            if (stop) { break; }
        }
        return currentLevel < 0;
    }


    public void clear() {
        boolean stop = AbortHandler.stopFlag;
        int i = 0;
        for ( ; i <= maxLevel; i++) {
            buckets[i].clear();
            if (stop) { return; }
        }
        currentLevel = -1;
    }

}
