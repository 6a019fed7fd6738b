/*
 * Shrinks each layer before sequencing so that nodes which would be placed alike enter the
 * delegate as a single node. sequenceNodeLayers first stores the graph's providers in fields that
 * every helper reads, so the helpers only work after it has set them. splitForLayer narrows each
 * layer to qualifying leaves and splits them into ever finer lists; lists of two or more nodes
 * become NodeBlocks. All but the first node of each block are hidden, the delegate orders the
 * reduced layers, and the hidden nodes are put back directly behind their block's first node.
 */
package layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.YList;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.PortConstraint;
import y.util.GraphHider;

/**
 * Groups the nodes of each layer by neighborhood, port constraints, node type
 * ( {@link y.layout.Layouter#NODE_TYPE_DPKEY}), group node and swim lane, temporarily
 * replaces each group by its first node while the given delegate sequences the layers,
 * and reinserts the remaining nodes behind the first one afterwards.
 */
class IncrementalNodeSequencer implements Sequencer {
    /**
     * Shared key for nodes without a node type value, so they all land in one list and are not
     * split apart.
     */
    private static final Object NO_VALUE = new Object();

    private final Sequencer delegate;

    private LayoutDataProvider layoutData;
    private SequenceConstraints groupingInfo;
    private GroupingState grouping;
    private DataProvider nodeTypeProvider;

    /**
     * When true, and an incremental-nodes provider exists, only nodes marked in that provider may
     * join a block.
     */
    private final boolean incrementalOnly;
    private DataProvider incrementalNodes;

    IncrementalNodeSequencer(Sequencer delegate, boolean incrementalOnly) {
        this.delegate = delegate;
        this.incrementalOnly = incrementalOnly;
    }

    public void sequenceNodeLayers(LayoutGraph graph, Layers layerer, LayoutDataProvider ndp, ItemFactory edgeOrderFactory) {
        final boolean debug = HierarchicLayouter.debug;
        layoutData = ndp;
        // May be null; groupByDataKey then leaves the lists unsplit.
        nodeTypeProvider = graph.getDataProvider(Layouter.NODE_TYPE_DPKEY);

        // Grouping
        groupingInfo = (SequenceConstraints) graph.getDataProvider(HierarchicLayouter.SEQUENCE_CONSTRAINTS_DPKEY).get(graph);

        // filterMovable copes with a null result here by skipping its group-node test.
        grouping = GroupingState.forGraph(graph);

        // May be null; isFixed then treats no node as fixed.
        incrementalNodes = graph.getDataProvider(HierarchicLayouter.INCREMENTAL_NODES_DPKEY);

        // First collect the results of splitting the layers.
        ArrayList blocks = collectBlocks(layerer, graph);

        // Temporarily remove all but the first node of each block
        // from the graph and from its layer.
        GroupingSupport groupingSupport;
        // Hiding has to finish before the delegate runs, so that each block shows up as its first
        // node only.
        for (Iterator iterator = blocks.iterator(); iterator.hasNext() && !debug;) {
            NodeBlock nodeBlock = (NodeBlock) iterator.next();
            nodeBlock.hideNodes(graph, layerer);
        }
        groupingSupport = (GroupingSupport) graph.getDataProvider(HierarchicLayouter.GROUPING_SUPPORT_DPKEY).get(graph);

        // Group nodes are taken out of the layers and inserted again only when some block changed
        // the layers; with no blocks the layers reach the delegate untouched.
        if (!blocks.isEmpty())
        {
            groupingSupport.removeGroupNodes(layerer);
            groupingSupport.insertGroupNodes(layerer);
        }
        
        delegate.sequenceNodeLayers(graph,layerer, layoutData, edgeOrderFactory);

        if (!blocks.isEmpty())
        {
            // Move the hidden nodes back into their layers.
            for (Iterator iterator = blocks.iterator(); iterator.hasNext() && !debug;)
            {
                NodeBlock nodeBlock = (NodeBlock) iterator.next();
                // Each block is restored into the order the delegate chose, so its nodes stay next
                // to each other behind the first node.
                nodeBlock.restoreNodes(layerer);
            }
            // Group nodes are refreshed again because the restored nodes changed the layers after
            // the delegate ran.
            groupingSupport.removeGroupNodes(layerer);

            groupingSupport.insertGroupNodes(layerer);
        }
    }

    /**
     * Nodes without a swim lane descriptor get -1, so they gather in one list apart from any real
     * lane.
     */
    private static int getSwimLaneIndex(NodeData nd) {
        SwimLaneDescriptor sid = nd.getSwimLaneDescriptor();
        return sid == null ? -1 : sid.getComputedLaneIndex();
    }

    /**
     * Splits every list by swim lane index. The map is fresh for each input list, so nodes from
     * different lists never merge, and new lists appear in the order of their first node.
     */
    private YList groupByNodeType(final YList split) {
        final boolean debug = HierarchicLayouter.debug;
        YList result = new YList();
        for (Iterator it = split.iterator(); it.hasNext();) {
            NodeList nodes = (NodeList) it.next();
            HashMap groups = new HashMap();
            for (NodeCursor nc = nodes.nodes(); nc.ok() && !debug; nc.next()) {
                Node node = nc.node();
                NodeData nd = layoutData.getNodeData(node);
                Integer key = new Integer(getSwimLaneIndex(nd));
                NodeList g = null;
                if (groups.containsKey(key) && !debug) {
                    g = (NodeList) groups.get(key);
                    g.add(node);
                } else {
                    g = new NodeList(node);
                    groups.put(key, g);
                    result.add(g);
                }
            }
        }
        return result;
    }

    /**
     * Splits every list by the group node in the node data. Nodes with no group node share the
     * local noGroup key and end up in one list.
     */
    private YList groupByGroupNode(final YList split) {
        final boolean debug = HierarchicLayouter.debug;
        YList result = new YList();
        Object noGroup = new Object();
        for (Iterator it = split.iterator(); it.hasNext();) {
            NodeList nodes = (NodeList) it.next();
            HashMap groups = new HashMap();
            for (NodeCursor nc = nodes.nodes(); nc.ok() && !debug; nc.next()) {
                Node node = nc.node();
                NodeData nd = layoutData.getNodeData(node);
                Object key = nd.getGroupNode();
                if (key == null)
                    key = noGroup;
                else
                    key = nd.getGroupNode();

                NodeList g = null;
                if (groups.containsKey(key) && !debug) {
                    g = (NodeList) groups.get(key);
                    g.add(node);
                } else {
                    g = new NodeList(node);
                    groups.put(key, g);
                    result.add(g);
                }
            }
        }
        return result;
    }

    /**
     * Only lists with more than one node become blocks, since a single node needs no hiding; e.g.
     * leaves a and b on the same neighbor with equal port keys yield the block [a, b].
     */
    private ArrayList collectBlocks(Layers layerer, LayoutGraph graph) {
        final boolean debug = HierarchicLayouter.debug;
        final ArrayList blocks = new ArrayList();
        for (int i = 0, c = layerer.size(); i < c; i++) {
            YList split = splitForLayer(layerer.getLayer(i).getList(), graph);
            for (Iterator it = split.iterator(); it.hasNext() && !debug;) {
                NodeList nodes = (NodeList) it.next();
                if (nodes.size() > 1) {
                    blocks.add(new NodeBlock(nodes, layoutData));
                }
            }
        }
        return blocks;
    }

    /**
     * @param nodes the nodes of a layer
     */
    private YList splitForLayer(NodeList nodes, LayoutGraph graph) {
        YList ppcnc;
        // The order matters: groupByPortConstraint reads each node's first edge, which exists only
        // because groupLeavesByNeighbor keeps degree-1 nodes alone. The later steps only split
        // lists and never merge them.
        ppcnc = groupByPortConstraint(groupLeavesByNeighbor(filterMovable(nodes)), graph);
        ppcnc = groupByDataKey(ppcnc);
        ppcnc = groupByGroupNode(ppcnc);
        ppcnc = groupByNodeType(ppcnc);
        return ppcnc;
    }

    /**
     * Returns NO_VALUE both for a missing provider and for a null value, so the two cases cannot
     * be told apart as keys.
     */
    private static Object valueOrSentinel(Node n, DataProvider data) {
        if (data == null) return NO_VALUE;
        Object ret = data.get(n);
        return ret == null ? NO_VALUE : ret;
    }

    /**
     * Keeps the input order and drops fixed nodes, nodes whose group node is a group node in the
     * grouping state, and nodes that have sequence constraints.
     */
    private NodeList filterMovable(NodeList nodes) {
        final boolean debug = HierarchicLayouter.debug;

        NodeList filtered = new NodeList();
        for (NodeCursor nc = nodes.nodes(); nc.ok() && !debug; nc.next()) {
            Node n = nc.node();

            if (isFixed(n))
                continue;

            NodeData nd = layoutData.getNodeData(n);
            if (nd.getGroupNode() != null && grouping != null && grouping.isGroupNode(nd.getGroupNode())) continue;
            if (groupingInfo != null && groupingInfo.isSequenced(n.getGraph(), n)) continue;

            filtered.add(n);
        }
        return filtered;
    }

    private boolean isFixed(Node n)
    {
        // With incrementalOnly false, or with no provider, no node counts as fixed; otherwise
        // every unmarked node does.
        return incrementalOnly && incrementalNodes != null && !incrementalNodes.getBool(n);
    }

    /**
     * Keeps only leaves: degree 1, no same-layer edges and type 0, with a neighbor of degree above
     * 1 and type 0. It groups them by that neighbor; e.g. a two-node component is skipped because
     * the neighbor's degree is 1. Every other node is dropped here and never joins a block.
     */
    private YList groupLeavesByNeighbor(final NodeList nodes) {
        YList ret = new YList();
        final boolean debug = HierarchicLayouter.debug;
        HashMap groups = new HashMap();
        for (NodeCursor nc = nodes.nodes(); nc.ok() && !debug; nc.next()) {
            Node n = nc.node();
            NodeData nd = layoutData.getNodeData(n);
            if (n.degree() == 1 && nd.sameLayerEdgeCount() <= 0 && nd.getType() == 0) {
                // The degree check above makes this the leaf's only neighbor.
                Node neighbor = n.neighbors().node();
                if (neighbor.degree() <= 1 || layoutData.getNodeData(neighbor).getType() != 0)
                    continue;
                if (groups.containsKey(neighbor)) {
                    ((NodeList) groups.get(neighbor)).add(n);
                } else {
                    NodeList g = new NodeList(n);
                    groups.put(neighbor, g);
                    ret.add(g);
                }
            }
        }
        return ret;
    }

    /**
     * Splits each list by the port at the neighbor's end of the leaf's single edge. A source leaf
     * uses the target constraint and target point, and a target leaf uses the source side.
     */
    private YList groupByPortConstraint(final YList nodes, LayoutGraph graph) {
        final boolean debug = HierarchicLayouter.debug;
        YList ret = new YList();
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            NodeList nl = (NodeList) it.next();
            HashMap m = new HashMap();
            for (NodeCursor nc = nl.nodes(); nc.ok() && !debug; nc.next()) {
                Node n = nc.node();
                Edge e = n.edges().edge();
                EdgeData ed = layoutData.getEdgeData(e);
                PortConstraint pc = e.source() == n ? ed.getTPC() : ed.getSPC();
                YPoint p = e.source() == n ? graph.getTargetPointRel(e) : graph.getSourcePointRel(e);
                PortKey pk = new PortKey(p, pc);
                if (m.containsKey(pk)) {
                    ((NodeList) m.get(pk)).add(n);
                } else {
                    NodeList tnl = new NodeList(n);
                    ret.add(tnl);
                    m.put(pk, tnl);
                }
            }
        }
        return ret;
    }

    private YList groupByDataKey(final YList split) {
        final boolean debug = HierarchicLayouter.debug;
        // Without a node type provider there is nothing to split.
        if (nodeTypeProvider == null) return split;
        YList result = new YList();
        for (Iterator it = split.iterator(); it.hasNext();) {
            NodeList nodes = (NodeList) it.next();
            HashMap nodeTypes = new HashMap();
            for (NodeCursor nc = nodes.nodes(); nc.ok() && !debug; nc.next()) {
                Node n = nc.node();
                // Nodes are compared by the provider values' own equals, so equal type values
                // gather in one list.
                Object key = valueOrSentinel(n, nodeTypeProvider);
                if (nodeTypes.containsKey(key) && !debug) {
                    ((NodeList) nodeTypes.get(key)).add(n);
                } else {
                    NodeList tl = new NodeList(n);
                    nodeTypes.put(key, tl);
                    result.add(tl);
                }
            }
        }
        return result;
    }

    /**
     * Hash key for the neighbor-side port. Two keys match when their constraints are equal and,
     * for strong constraints only, their relative points are equal too.
     */
    private static class PortKey {
        private static final PortConstraint DEFAULT_CONSTRAINT = PortConstraint.create((byte) 0);
        private final YPoint point;
        private final PortConstraint constraint;

        PortKey(final YPoint point, final PortConstraint constraint) {
            // Weak or missing constraints drop the point, so leaves with weak constraints at
            // different offsets still share a key.
            this.point = constraint != null && constraint.isStrong() ? point : null;
            // A null constraint maps to one shared default, so nodes without constraints group
            // together.
            this.constraint = constraint == null ? DEFAULT_CONSTRAINT : constraint;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final PortKey portKey = (PortKey) o;

            if (point != null ? !point.equals(portKey.point) : portKey.point != null) return false;
            if (!constraint.equals(portKey.constraint)) return false;

            return true;
        }

        /**
         * Uses the same two fields as equals, so equal keys hash alike, which the HashMap lookups
         * rely on.
         */
        public int hashCode() {
            int result;
            result = (point != null ? point.hashCode() : 0);
            result = 31 * result + constraint.hashCode();
            return result;
        }
    }

    private static class NodeBlock {
        private final Node firstNode;
        private final NodeList nodes;
        private final LayoutDataProvider dataProvider;

        private GraphHider hider;

        NodeBlock(NodeList nodes, LayoutDataProvider provider) {
            this.nodes = nodes;
            this.firstNode = nodes.firstNode();
            this.dataProvider = provider;
        }

        void hideNodes(LayoutGraph graph, Layers distances) {
            final boolean debug = HierarchicLayouter.debug;
            // The layer comes from the first node, which is enough because collectBlocks builds
            // each block from one layer.
            Layer layer = distances.getLayer(dataProvider.getNodeData(firstNode).getLayer());

            hider = new GraphHider(graph);
            for (NodeCursor nc = nodes.nodes(); nc.ok() && !debug; nc.next()) {
                Node n = nc.node();
                if (n != firstNode) {
                    // Each node leaves its layer before it is hidden, so the layer never holds a
                    // hidden node.
                    layer.remove(n);
                    hider.hide(n);
                }
            }
        }

        void restoreNodes(Layers distances) {
            final boolean debug = HierarchicLayouter.debug;
            Layer layer = distances.getLayer(dataProvider.getNodeData(firstNode).getLayer());

            // Works on a copy of the layer's current order, which is the order the delegate
            // produced.
            NodeList order = new NodeList(layer.getList());
            ListCell cell = order.findCell(firstNode);
            for (NodeCursor nc = nodes.nodes(); nc.ok() && !debug; nc.next()) {
                Node n = nc.node();
                if (debug) return;
                if (n != firstNode) {
                    hider.unhideNode(n, true);
                    layer.add(n);
                    // Every insertion goes right after the first node's cell, so the later nodes
                    // come first; e.g. block [f, a, b] in order [x, f, y] becomes [x, f, b, a, y].
                    order.insertAfter(n, cell);
                }
            }
            // The layer takes its final order from the rebuilt list only after all nodes have been
            // added back.
            layer.setNodeOrder(order);
        }
    }

}
