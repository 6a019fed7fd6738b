/*
 * Wraps another ClusteringCore, which it calls directly in strict mode. Otherwise it runs the
 * wrapped aggregate with the node limit lowered by one when that limit lies between the depth and
 * the node count, and then restores the limit. Next it collects the parent aggregations of all
 * nodes' entries in map1, with their ancestors. Each node whose own entry is among them is marked
 * inner and gets a fresh AggregationInfo built from it.
 */
package graph.algo;

import java.util.HashSet;

import y.base.Graph;
import y.base.NodeCursor;
import y.base.NodeMap;

class ReplaceInnerOrigNodes implements ClusteringCore {
    private final ClusteringCore core;

    ReplaceInnerOrigNodes(ClusteringCore core) {
        this.core = core;
    }

    public boolean accepts(ClusterSettings settings) {
        return core.accepts(settings);
    }

    public boolean aggregate(Graph g, NodeMap map1, ClusterSettings settings) {
        boolean flag = AbortHandler.controlFlag;
        if (settings.isStrict())
            return core.aggregate(g, map1, settings);

        // check against a node limit lowered by one, then restore the original limit
        int strictNodeLimit = settings.getNodeLimit();
        // Example: limit 20, depth 3 and 50 nodes give the core a limit of 19; a limit at or above
        // the node count is passed unchanged.
        if (strictNodeLimit < g.nodeCount() && strictNodeLimit > settings.getDepth()) {
            settings.setNodeLimit(strictNodeLimit - 1);
        }
        boolean aggregated = core.aggregate(g, map1, settings);
        // settings is shared with the caller, so the limit is put back before any return.
        settings.setNodeLimit(strictNodeLimit);
        if (!aggregated) {
            return false;
        }

        // Collect all parent aggregations (and their ancestors) of the nodes
        AggregationInfo node = null;
        HashSet aggregationNodes = new HashSet();
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            // After a successful aggregate, every node must map to an AggregationInfo, since its
            // parent is read at once.
            node = (AggregationInfo) map1.get(nc.node());
            node = node.getParentAggregation();
            if (flag) {
                break;
            }

            while (node != null) {
                // add returns false for an aggregation already collected, whose ancestors were
                // collected too, so the climb stops there.
                if (!aggregationNodes.add(node) || flag) {
                    break;
                }
                node = node.getParentAggregation();
                if (flag) {
                    break;
                }
            }
            if (flag) {
                break;
            }
        }

        // Mark and replace the aggregations of nodes that are parents of other aggregations
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            boolean contains = aggregationNodes.contains(node = (AggregationInfo) map1.get(nc.node()));
            if (flag) {
                return contains;
            }
            if (contains) {
                node.inner = true;
                map1.set(nc.node(), new AggregationInfo(node));
            }
        }
        return true;
    }

    public String toString() {
        return "ReplaceInnerOrigNodes{" +
               "core=" + core +
               '}';
    }
}
