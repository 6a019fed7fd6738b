/*
 * Reassigns the layers of an incremental hierarchic layout so that every group node covers a
 * contiguous block of layers, by turning the current layering into a set of layer constraints and
 * solving them with a ConstraintLayerer. layerIncrementally drives the run: it records the node
 * and edge order, fills the shared fields, calls the constraint builders, solves, and then
 * rebuilds the Layers from the result. The builders share graph, layoutData, entryNodes, exitNodes
 * and layerIndices, and addGroupConstraints must run first because the edge, partition and
 * layer-constraint builders read the group markers and marker layers it records. At the end, dummy
 * nodes are removed, the original node and edge order is restored, and the fields are cleared.
 */
package layout.hierarchic.incremental;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.grid.PartitionCellId;
import y.layout.grid.PartitionGrid;
import y.layout.grouping.Grouping;
import y.layout.grouping.GroupingKeys;
import y.layout.hierarchic.ConstraintLayerer;
import y.layout.hierarchic.GivenLayersLayerer;
import y.util.Comparators;
import y.util.DataProviderAdapter;

class IncrementalGroupLayerer {
    /**
     * Flag source read for single nodes and, with the graph as key, for the top level;
     * isKeepLayersNode treats a null provider as no flags at all.
     */
    private DataProvider keepLayersProvider;

    /**
     * Maps every object to itself; constraints are keyed through it, and it is installed as the
     * node id provider while solving so those keys resolve back to the very same nodes.
     */
    private DataProvider identityProvider;

    private LayoutGraph graph;

    private LayoutDataProvider layoutData;

    /**
     * Per group node, the node that marks its first layer: either a fresh zero-size dummy from
     * addChildConstraints or, inside keep-layers groups, the real descendant chosen by
     * computeGroupBounds.
     */
    private NodeMap entryNodes;

    private NodeMap exitNodes;

    /**
     * Current layer of each entry or exit marker; for dummies this is the minimum or maximum layer
     * of the group's children, and for real markers it is their own layer.
     */
    private NodeMap layerIndices;

    /**
     * Does nothing unless the graph has a GROUPING_SUPPORT_DPKEY provider and grouping is active
     * and non-flat; otherwise every layer in the given Layers is replaced by the solved layering,
     * and only nodes that were in those layers are put back.
     */
    public void layerIncrementally(final LayoutGraph graph, Layers layers, LayoutDataProvider layoutData) {
        final DataProvider dataProvider = graph.getDataProvider(HierarchicLayouter.GROUPING_SUPPORT_DPKEY);
        if (dataProvider == null) {
            return;
        }
        identityProvider = new DataProviderAdapter() {
            public Object get(final Object dataHolder) {
                return dataHolder;
            }
        };

        this.graph = graph;
        this.layoutData = layoutData;
        // Group nodes must be visible while the constraints are built, since Grouping and the
        // builders inspect them; they are hidden again before solving, so only their entry and
        // exit dummies take part.
        final GroupingSupport support = (GroupingSupport) dataProvider.get(graph);
        support.unhideGroupNodes();

        // Flat or inactive grouping leaves the layers untouched, but group nodes must still be
        // hidden again to leave the graph as it was found.
        if (!support.isActive() || Grouping.isFlat(graph)) {
            support.hideGroupNodes();
            return;
        }

        this.keepLayersProvider = graph.getDataProvider("y.layout.hierarchic.incremental.LayerCompactor.KEEP_LAYERS_DPKEY");
        // nodes marking the first layer of each group
        entryNodes = graph.createNodeMap();
        // nodes marking the last layer of each group
        exitNodes = graph.createNodeMap();

        // remember the order of the nodes and edges
        final NodeMap originalNodeOrder = graph.createNodeMap();
        // Positions of each edge in its source's out-list and target's in-list; creating, removing
        // and reversing nodes and edges while solving can change these lists, so they are
        // re-sorted by these values at the end.
        final EdgeMap sourceOrder = graph.createEdgeMap();
        final EdgeMap targetOrder = graph.createEdgeMap();
        // These per-layer lists decide which nodes are reinserted after the layers are cleared, so
        // dummy nodes created later never end up in the Layers.
        NodeList[] nodeLists = new NodeList[layers.size()];
        for (int i = 0; i < layers.size(); i++) {
            final Layer layer = layers.getLayer(i);
            nodeLists[i] = layer.getList();
            for (NodeCursor nc = nodeLists[i].nodes(); nc.ok(); nc.next()) {
                final Node node = nc.node();
                // node.index() is the node's position in the graph's node sequence, which
                // sortNodes restores once the temporary nodes are gone.
                originalNodeOrder.setInt(node, node.index());
                {
                    int index = 0;
                    for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                        sourceOrder.setInt(e, index++);
                    }
                }
                {
                    int index = 0;
                    for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
                        targetOrder.setInt(e, index++);
                    }
                }
            }
        }

        //compute valid layers for group nodes
        ConstraintLayerer layerer = new ConstraintLayerer();
        // Every builder adds its constraints to this factory; it is disposed only after the layers
        // are rebuilt.
        ConstraintLayerer.ConstraintFactory cf = ConstraintLayerer.createConstraintFactory(graph);

        // dummy nodes for the group bounds and their layers
        NodeList groupNodes = new NodeList();
        // Must exist before addGroupConstraints runs, because it stores the marker layers there.
        layerIndices = graph.createNodeMap();

        // while the constraints are created, nodes without an id stand for themselves
        final DataProvider originalNodeIdKey = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
        // Returns a node's registered id, or the node itself when it has none, so that lookups by
        // id during constraint building never yield null; the previous provider is put back right
        // after.
        final DataProviderAdapter nodeIdWithFallback = new DataProviderAdapter() {
            public Object get(Object o) {
                if (originalNodeIdKey != null && originalNodeIdKey.get(o) != null) {
                    return originalNodeIdKey.get(o);
                }
                return o;
            }
        };

        graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, nodeIdWithFallback);
        // Order matters: group markers and layerIndices must be filled before the edge, partition
        // and layer-constraint builders read them.
        addGroupConstraints(cf, null, groupNodes);
        addEdgeLayerConstraints(cf);
        addEdgeConstraints(cf);
        // Kept so these row separators can be removed after solving.
        final Node[] partitionCellDummies = addPartitionConstraints(cf);
        addLayerConstraints(cf);
        graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, originalNodeIdKey);
        support.hideGroupNodes();

        NodeMap nodeIds = graph.createNodeMap();
        EdgeList reversedEdges = new EdgeList();
        // Same-layer results are allowed because many constraints use a minimum distance of 0 or
        // demand the same layer.
        layerer.setAllowSameLayerEdges(true);
        DataProvider oldDP = graph.getDataProvider(Layouter.NODE_ID_DPKEY);
        // With the identity provider the solver's node ids are the nodes themselves, matching the
        // keys passed to the factory; the finally block puts back the previous provider, or leaves
        // none if there was none.
        graph.addDataProvider(Layouter.NODE_ID_DPKEY, identityProvider);
        try {
            layerer.assignNodeLayer(graph, nodeIds, reversedEdges);
        } finally {
            graph.removeDataProvider(Layouter.NODE_ID_DPKEY);
            if (null != oldDP) {
                graph.addDataProvider(Layouter.NODE_ID_DPKEY, oldDP);
            }
        }
        // Edges the layerer reports as reversed are turned around in the graph itself.
        for (EdgeCursor ec = reversedEdges.edges(); ec.ok(); ec.next()) {
            graph.reverseEdge(ec.edge());
        }
        // Group dummies are only needed as constraint anchors, so they leave the graph once
        // nodeIds holds the solved layers.
        for (NodeCursor nc = groupNodes.nodes(); nc.ok(); nc.next()) {
            graph.removeNode(nc.node());
        }

        //remove dummy nodes for partition cells again
        if (partitionCellDummies != null) {
            for (int i = 0; i < partitionCellDummies.length; i++) {
                graph.removeNode(partitionCellDummies[i]);
            }
        }
        // Converts the solver's layer values in nodeIds into layer indices in layerNumbers and
        // returns the count used to size the rebuilt Layers.
        final NodeMap layerNumbers = graph.createNodeMap();
        //assign a minimum static layer assignment
        final int layerCount = new GivenLayersLayerer().normalize(graph, nodeIds, layerNumbers);

        // clear the layers, add the nodes again
        for (int i = layers.size(); i > 0; i--) {
            layers.remove(0);
        }
        for (int i = 0; i < layerCount; i++) {
            layers.insert((byte) 0, 0);
        }
        // Each original node goes into the layer the solver chose; layerNumbers is indexed from 0,
        // matching the layerCount layers just inserted.
        for (int i = 0; i < nodeLists.length; i++) {
            for (NodeCursor nc = nodeLists[i].nodes(); nc.ok(); nc.next()) {
                final Node node = nc.node();
                layers.getLayer(layerNumbers.getInt(node)).add(node);
            }
        }

        cf.dispose();
        graph.disposeNodeMap(nodeIds);
        graph.disposeNodeMap(layerNumbers);
        graph.disposeNodeMap(layerIndices);

        // restore node and edge order
        graph.sortNodes(new Comparator() {
            public int compare(final Object x, final Object y) {
                return Comparators.compare(originalNodeOrder.getInt(x), originalNodeOrder.getInt(y));
            }
        });
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            final Node node = nc.node();
            node.sortOutEdges(new Comparator() {
                public int compare(final Object x, final Object y) {
                    return Comparators.compare(sourceOrder.getInt(x), sourceOrder.getInt(y));
                }
            });
            node.sortInEdges(new Comparator() {
                public int compare(final Object x, final Object y) {
                    return Comparators.compare(targetOrder.getInt(x), targetOrder.getInt(y));
                }
            });
        }
        // free resources
        graph.disposeNodeMap(originalNodeOrder);
        graph.disposeEdgeMap(sourceOrder);
        graph.disposeEdgeMap(targetOrder);
        graph.disposeNodeMap(exitNodes);
        graph.disposeNodeMap(entryNodes);
        // Clearing the fields releases the graph and its maps, so a later call starts without
        // stale markers.
        this.graph = null;
        this.layoutData = null;
        entryNodes = exitNodes = null;
        layerIndices = null;
    }

    /**
     * For each group node with markers, each incident edge is examined once (the visited map also
     * stops the group at the other end from handling it again). Edges between a group and its own
     * ancestor or descendant, or where both ends sit under keep-layers groups, add nothing.
     * Otherwise the other end's span [startAnchor, endAnchor] is taken from its own layer or its
     * markers, and the group's current position relative to that span is kept.
     */
    private void addEdgeConstraints(ConstraintLayerer.ConstraintFactory cf) {
        final Grouping grouping = new Grouping(graph);
        final EdgeMap visited = graph.createEdgeMap();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            final Node node = nc.node();
            if (grouping.isGroupNode(node)) {
                final Node entry = (Node) entryNodes.get(node), exit = (Node) exitNodes.get(node);
                if (entry != null && exit != null) {
                    final int entryLayer = layerIndices.getInt(entry), exitLayer = layerIndices.getInt(exit);
                    for (EdgeCursor ec = new EdgeList(node.edges()).edges(); ec.ok(); ec.next()) {
                        final Edge e = ec.edge();
                        if (!visited.getBool(e)) {
                            final Node source = node, target = e.opposite(node);
                            final Node commonParent = commonGroupAncestor(source, target, grouping);
                            // A common ancestor equal to an endpoint means one end contains the
                            // other, so the edge lies inside the group's own span and needs no
                            // ordering.
                            if (commonParent == source || commonParent == target || (isKeepLayersNode(grouping.getParent(source), graph, grouping) && isKeepLayersNode(grouping.getParent(target), graph, grouping))) {
                                visited.setBool(e, true);
                                continue;
                            }
                            Node startNode = target, endNode = target;
                            int startAnchor = 0, endAnchor = 0;
                            if (grouping.isGroupNode(target)) {
                                Node otherEntry = (Node) entryNodes.get(target);
                                if (otherEntry != null) {
                                    startNode = otherEntry;
                                    startAnchor = layerIndices.getInt(startNode);
                                } else {
                                    startAnchor = layoutData.getNodeData(target).getLayer();
                                }
                                Node otherExit = (Node) exitNodes.get(target);
                                if (otherExit != null) {
                                    endNode = otherExit;
                                    endAnchor = layerIndices.getInt(endNode);
                                } else {
                                    endAnchor = layoutData.getNodeData(target).getLayer();
                                }
                            } else {
                                startAnchor = layoutData.getNodeData(startNode).getLayer();
                                endAnchor = layoutData.getNodeData(endNode).getLayer();
                            }
                            //check constraints
                            if (exitLayer < startAnchor) {
                                cf.addPlaceNodeBelowConstraint(identityProvider.get(exit), identityProvider.get(startNode), 1);
                            } else if (endAnchor < entryLayer) {
                                cf.addPlaceNodeBelowConstraint(identityProvider.get(endNode), identityProvider.get(entry), 1);
                            } else {
                                // Spans overlap: entry and exit keep their side of the other end
                                // with distance 0, so the overlap cannot turn into separation.
                                // Example: group 2..5, target at 3, so target stays at or below
                                // the entry and at or above the exit.
                                if (entryLayer < startAnchor) {
                                    cf.addPlaceNodeBelowConstraint(identityProvider.get(entry), identityProvider.get(startNode), 0);
                                } else if (entryLayer > startAnchor) {
                                    cf.addPlaceNodeAboveConstraint(identityProvider.get(entry), identityProvider.get(startNode), 0);
                                }
                                if (exitLayer < endAnchor) {
                                    cf.addPlaceNodeBelowConstraint(identityProvider.get(exit), identityProvider.get(endNode), 0);
                                } else if (exitLayer > endAnchor) {
                                    cf.addPlaceNodeAboveConstraint(identityProvider.get(exit), identityProvider.get(endNode), 0);
                                }
                            }
                            visited.setBool(e, true);
                        }
                    }
                }
            }
        }
        graph.disposeEdgeMap(visited);
        grouping.dispose();
    }

    /**
     * Marks n1 and all its ancestors in an array indexed by node index, then walks up from n2
     * until it reaches a marked node. Example: n1 in group A inside B, n2 directly in B, so B is
     * returned. Returns null when the two only share the top level, since top-level nodes have a
     * null parent.
     */
    private static Node commonGroupAncestor(Node n1, Node n2, Grouping grouping) {
        if (n1 == n2) {
            return n1;
        }
        if (n1 == null || n2 == null) {
            return null;
        }
        int[] visited = new int[n1.getGraph().N()];
        Node n = n1;
        while (n != null) {
            visited[n.index()]++;
            n = grouping.getParent(n);
        }
        n = n2;
        while (n != null && visited[n.index()] <= 0) {
            n = grouping.getParent(n);
        }
        return n;
    }

    /**
     * Entry point of the recursion over the group tree; a null rootChild stands for the top level.
     * Keep-layers groups (or a flagged graph) keep their internal layering, all others get dummy
     * markers.
     */
    private void addGroupConstraints(ConstraintLayerer.ConstraintFactory cf, Node rootChild, NodeList groupNodes) {

        final Grouping grouping = new Grouping(graph);
        if (isKeepLayersNode(rootChild, graph, grouping)) {
            addLayerOrderConstraints(cf, grouping, rootChild);
        } else {
            addChildConstraints(grouping, rootChild, cf, groupNodes);
        }
        grouping.dispose();
    }

    /**
     * Children are handled first, so nested groups already have markers and marker layers when
     * this level reads them.
     */
    private void addChildConstraints(Grouping grouping, Node rootChild, ConstraintLayerer.ConstraintFactory cf, NodeList groupNodes) {
        //recursively find group constraints first
        for (NodeCursor c = grouping.getChildren(rootChild).nodes(); c.ok(); c.next()) {
            final Node node = c.node();
            if (grouping.isGroupNode(node)) {
                addGroupConstraints(cf, node, groupNodes);
            }
        }

        //now add constraints for this level
        if (rootChild != null) {
            // Zero-size dummies mark the group's first and last layer; they are collected in
            // groupNodes so layerIncrementally can delete them after solving.
            final Node entryDummy = graph.createNode();
            graph.setSize(entryDummy, 0, 0);
            final Node exitDummy = graph.createNode();
            graph.setSize(exitDummy, 0, 0);
            entryNodes.set(rootChild, entryDummy);
            exitNodes.set(rootChild, exitDummy);
            groupNodes.add(entryDummy);
            groupNodes.add(exitDummy);

            int layerStart = Integer.MAX_VALUE;
            int layerEnd = 0;

            for (NodeCursor c = grouping.getChildren(rootChild).nodes(); c.ok(); c.next()) {
                final Node node = c.node();
                final Node startNode, endNode;
                int startLayer, endLayer;
                if (grouping.isGroupNode(node)) {
                    startNode = (Node) entryNodes.get(node);
                    endNode = (Node) exitNodes.get(node);
                    startLayer = layerIndices.getInt(startNode);
                    endLayer = layerIndices.getInt(endNode);
                } else {
                    startNode = endNode = node;
                    startLayer = endLayer = layoutData.getNodeData(node).getLayer();
                }
                // Each child's first layer stays at or below the entry and its last layer at or
                // above the exit, so the group's span always encloses its children.
                cf.addPlaceNodeBelowConstraint(identityProvider.get(entryDummy), identityProvider.get(startNode), 0);
                cf.addPlaceNodeAboveConstraint(identityProvider.get(exitDummy), identityProvider.get(endNode), 0);
                // Example: children at layers 3 and 1 plus a subgroup spanning 2..6 give
                // layerStart 1 and layerEnd 6. Without children the values stay Integer.MAX_VALUE
                // and 0.
                layerStart = Math.min(layerStart, startLayer);
                layerEnd = Math.max(layerEnd, endLayer);
            }
            //place the exit node below the entry node
            cf.addPlaceNodeBelowConstraint(identityProvider.get(entryDummy), identityProvider.get(exitDummy), 0, graph.E() * 1000);
            //set the computed layers
            layerIndices.setInt(entryDummy, layerStart);
            layerIndices.setInt(exitDummy, layerEnd);
        }
    }

    /**
     * Adds constraints that keep the current relative layering of all descendants of the given group node.
     */
    private void addLayerOrderConstraints(ConstraintLayerer.ConstraintFactory cf, Grouping grouping, Node rootChild) {
        //compute the layer bounds of the nested groups first
        computeGroupBounds(rootChild, grouping);
        // Every non-group descendant at any depth is considered, not only direct children.
        NodeList children = grouping.getDescendants(rootChild);
        HashMap layers = new HashMap();
        //nodes sharing a layer stay in one layer
        for (NodeCursor c = children.nodes(); c.ok(); c.next()) {
            final Node node = c.node();
            final boolean isGroup = grouping.isGroupNode(node);
            if (!isGroup) {
                final Integer l = new Integer(layoutData.getNodeData(node).getLayer());
                final Node other = (Node) layers.get(l);
                if (other != null) {
                    cf.addPlaceNodeInSameLayerConstraint(identityProvider.get(other), identityProvider.get(node));
                } else {
                    layers.put(l, node);
                }
            }
        }
        if (layers.size() > 0) {
            Collection nodes = layers.values();
            Node[] orderedNodes = (Node[]) nodes.toArray(new Node[nodes.size()]);
            Comparators.sort(orderedNodes, new Comparator() {
                public int compare(Object obj, Object obj1) {
                    return Comparators.compare(layoutData.getNodeData((Node) obj).getLayer(), layoutData.getNodeData((Node) obj1).getLayer());
                }
            });
            // Representatives, sorted by layer, each stay at least one layer below the previous
            // one. Example: layers 2, 2 and 5 put the first two together and the third at least
            // one below; the gap of three may shrink to one.
            for (int i = 1; i < orderedNodes.length; i++) {
                Node node = orderedNodes[i];
                // Math.min limits the weight to Integer.MAX_VALUE - 1.
                cf.addPlaceNodeBelowConstraint(identityProvider.get(orderedNodes[i - 1]), identityProvider.get(node), 1, Math.min(1000 * graph.E(), Integer.MAX_VALUE - 1));
            }
        }
    }

    /**
     * Picks, per group, the real descendant with the smallest layer as its entry marker and the
     * one with the largest as its exit marker; ties keep the first node found because the
     * comparisons are strict.
     */
    private void computeGroupBounds(Node rootChild, Grouping grouping) {
        Node startNode = null;
        Node endNode = null;
        int startLayer = Integer.MAX_VALUE;
        int endLayer = -1;

        for (NodeCursor c = grouping.getChildren(rootChild).nodes(); c.ok(); c.next()) {
            final Node node = c.node();
            final Node startC;
            final Node endC;
            int startL, endL;
            if (grouping.isGroupNode(node)) {
                // Subgroups are resolved first; a subgroup without markers reports
                // Integer.MAX_VALUE and -1 and so never wins either comparison.
                computeGroupBounds(node, grouping);
                startC = (Node) entryNodes.get(node);
                endC = (Node) exitNodes.get(node);
                startL = startC != null ? layerIndices.getInt(startC) : Integer.MAX_VALUE;
                endL = endC != null ? layerIndices.getInt(endC) : -1;
            } else {
                startC = endC = node;
                startL = endL = layoutData.getNodeData(node).getLayer();
            }
            if (endL > endLayer) {
                endLayer = endL;
                endNode = endC;
            }
            if (startL < startLayer) {
                startLayer = startL;
                startNode = startC;
            }
        }

        // Nothing is recorded for the top level or for groups with no non-group descendants.
        if (rootChild != null && startNode != null && endNode != null) {
            entryNodes.set(rootChild, startNode);
            exitNodes.set(rootChild, endNode);
            layerIndices.setInt(startNode, startLayer);
            layerIndices.setInt(endNode, endLayer);
        }
    }

    /**
     * Returns the [first, last] layer of a node: from the markers for a group, [layer, layer] for
     * a normal node. Null for a null node, a group without markers or a node without NodeData; a
     * null grouping treats the node as normal.
     */
    private int[] getLayerRange(Node node, Grouping grouping) {
        if (node == null) {
            return null;
        }
        if (grouping != null && grouping.isGroupNode(node)) {
            Node entryDummy = (Node) entryNodes.get(node);
            Node exitDummy = (Node) exitNodes.get(node);
            if (entryDummy != null && exitDummy != null) {
                return new int[]{layerIndices.getInt(entryDummy), layerIndices.getInt(exitDummy)};
            }
        } else {
            NodeData data = layoutData.getNodeData(node);
            if (data != null) {
                return new int[]{data.getLayer(), data.getLayer()};
            }
        }
        return null;
    }

    /**
     * Creates one separator dummy per boundary between grid rows, chained so each lies below the
     * previous one. Nodes with a cell are then kept between the separators around their row span.
     * Example: three rows give dummies d0 and d1, and a node spanning only the middle row stays at
     * least one layer below d0 and one above d1. Returns the dummies so they can be removed later,
     * or null without a grid.
     */
    private Node[] addPartitionConstraints(ConstraintLayerer.ConstraintFactory cf) {
        PartitionGrid grid = PartitionGrid.getPartitionGrid(graph);
        if (grid == null) {
            return null;
        }
        final Grouping grouping = new Grouping(graph);
        final Node[] nodes = graph.getNodeArray();
        //create dummy nodes to place before and after partition cells
        int nodeCount = grid.getRows().size();
        Node[] dummies = new Node[nodeCount - 1];
        for (int i = 0; i < dummies.length; ++i) {
            Node n = graph.createNode();
            dummies[i] = n;
            if (i > 0) {
                cf.addPlaceNodeBelowConstraint(dummies[i - 1], dummies[i]);
            }
        }
        //add constraints that place the original nodes into the right layers
        final DataProvider partCells = graph.getDataProvider(PartitionGrid.PARTITION_CELL_DPKEY);
        for (int i = 0; i < nodes.length; i++) {
            Node node = nodes[i];
            final PartitionCellId cell = (PartitionCellId) partCells.get(node);
            if (cell == null) {
                //ignore
                continue;
            }
            // The span's start and end serve as row positions; a group uses its entry marker for
            // the start and its exit marker for the end.
            PartitionSpan bounds = PartitionSpan.of(node, graph);
            if (bounds.getStart() > 0) {
                cf.addPlaceNodeAboveConstraint(grouping.isGroupNode(node) ? entryNodes.get(node) : node, dummies[bounds.getStart() - 1], 1);
            }
            if (bounds.getEnd() < nodeCount - 1) {
                cf.addPlaceNodeBelowConstraint(grouping.isGroupNode(node) ? exitNodes.get(node) : node, dummies[bounds.getEnd()], 1);
            }
        }
        grouping.dispose();
        return dummies;
    }


    /**
     * Applies stored layer constraints only where the current layering already satisfies them, so
     * they preserve that layering. Constraints are looked up by node id, or by the node itself
     * when it has none.
     */
    private void addLayerConstraints(ConstraintLayerer.ConstraintFactory cf) {
        final DataProvider mementoDp = graph.getDataProvider(LayerConstraintFactory.LAYER_CONSTRAINTS_MEMENTO_DPKEY);
        if (mementoDp == null) {
            return;
        }
        final DataProvider constraintsDp = (DataProvider) mementoDp.get(graph);
        if (constraintsDp == null) {
            return;
        }
        final DataProvider nodeIdDp = graph.getDataProvider(Layouter.NODE_ID_DPKEY);
        // Maps ids back to nodes so that each constraint's target id can be resolved.
        HashMap nodeIdMap = new HashMap();
        if (nodeIdDp != null) {
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                final Node node = nc.node();
                nodeIdMap.put(nodeIdDp.get(node) != null ? nodeIdDp.get(node) : node, node);
            }
        } else {
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                final Node node = nc.node();
                nodeIdMap.put(node, node);
            }
        }
        final Grouping grouping = new Grouping(graph);
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            final Node node = nc.node();
            final YList constraintList = (YList) constraintsDp.get(nodeIdDp != null && nodeIdDp.get(node) != null ? nodeIdDp.get(node) : node);
            if (constraintList != null) {
                final int[] range = getLayerRange(node, grouping);
                if (range == null) {
                    continue;
                }
                for (YCursor c = constraintList.cursor(); c.ok(); c.next()) {
                    final Object cons = c.current();
                    if (cons instanceof LayerConstraint) {
                        final LayerConstraint con = (LayerConstraint) cons;
                        final Node targetNode = (Node) nodeIdMap.get(con.getTargetId());
                        final int[] targetRange = getLayerRange(targetNode, grouping);
                        final byte type = con.getType();
                        // Type 0 asks for a shared layer: two groups keep overlapping ranges, a
                        // group and a node keep the node inside the range, and two plain nodes are
                        // bound only if they currently share a layer.
                        if (type == 0) {
                            if (targetRange == null) {
                                continue;
                            }
                            if (grouping.isGroupNode(node) && grouping.isGroupNode(targetNode)) {
                                //ranges must overlap
                                addMutualRangeConstraints(node, range, targetNode, targetRange, cf);
                            } else if (grouping.isGroupNode(node)) {
                                //targetNode layer must be contained in range of node
                                addNodeRangeConstraints(node, range, targetNode, targetRange[0], cf);
                            } else if (grouping.isGroupNode(targetNode)) {
                                //node layer must be contained in range of targetNode
                                addNodeRangeConstraints(targetNode, targetRange, node, range[0], cf);
                            } else if (range[0] == targetRange[0]) {
                                cf.addPlaceNodeInSameLayerConstraint(targetNode, node);
                            }
                        } else if (type == -1) {
                            if (targetRange == null) {
                                continue;
                            }
                            if (grouping.isGroupNode(node) && grouping.isGroupNode(targetNode)) {
                                int candidateLayer = range[1];
                                int targetLayer = targetRange[0];
                                final Node exitDummy = (Node) exitNodes.get(node);
                                final Node entryDummy = (Node) entryNodes.get(targetNode);
                                if (!(candidateLayer < targetLayer) || exitDummy == null || entryDummy == null) {
                                    continue;
                                }
                                cf.addPlaceNodeAboveConstraint(entryDummy, exitDummy, targetLayer - candidateLayer, con.getDistance());
                            } else if (grouping.isGroupNode(node)) {
                                //must be above all nodes in targetNode
                                int candidateLayer = range[1];
                                int targetLayer = targetRange[0];
                                final Node exitDummy = (Node) exitNodes.get(node);
                                if (!(candidateLayer < targetLayer) || exitDummy == null) {
                                    continue;
                                }
                                cf.addPlaceNodeAboveConstraint(targetNode, exitDummy, targetLayer - candidateLayer, con.getDistance());
                            } else if (grouping.isGroupNode(targetNode)) {
                                //must be below all nodes in node
                                int candidateLayer = range[0];
                                int targetLayer = targetRange[0];
                                final Node entryDummy = (Node) entryNodes.get(targetNode);
                                if (!(candidateLayer < targetLayer) || entryDummy == null) {
                                    continue;
                                }
                                cf.addPlaceNodeAboveConstraint(entryDummy, node, targetLayer - candidateLayer, con.getDistance());
                            } else {
                                //simple case: just node
                                int candidateLayer = range[0];
                                int targetLayer = targetRange[0];
                                if (candidateLayer < targetLayer) {
                                    cf.addPlaceNodeAboveConstraint(targetNode, node, targetLayer - candidateLayer, con.getDistance());
                                }
                            }
                        } else if (type == 1) {
                            if (targetRange == null) {
                                continue;
                            }
                            if (grouping.isGroupNode(node) && grouping.isGroupNode(targetNode)) {
                                int candidateLayer = range[0];
                                int targetLayer = targetRange[1];
                                final Node entryDummy = (Node) entryNodes.get(node);
                                final Node exitDummy = (Node) exitNodes.get(targetNode);
                                if (!(candidateLayer > targetLayer) || exitDummy == null || entryDummy == null) {
                                    continue;
                                }
                                cf.addPlaceNodeBelowConstraint(exitDummy, entryDummy, candidateLayer - targetLayer, con.getDistance());
                            } else if (grouping.isGroupNode(node)) {
                                //must be below all nodes in targetNode
                                int candidateLayer = range[0];
                                int targetLayer = targetRange[0];
                                final Node exitDummy = (Node) entryNodes.get(node);
                                if (!(candidateLayer > targetLayer) || exitDummy == null) {
                                    continue;
                                }
                                cf.addPlaceNodeBelowConstraint(targetNode, exitDummy, candidateLayer - targetLayer, con.getDistance());
                            } else if (grouping.isGroupNode(targetNode)) {
                                //must be above all nodes in node
                                int candidateLayer = range[0];
                                int targetLayer = targetRange[1];
                                final Node exitDummy = (Node) exitNodes.get(targetNode);
                                if (!(candidateLayer > targetLayer) || exitDummy == null) {
                                    continue;
                                }
                                cf.addPlaceNodeBelowConstraint(exitDummy, node, candidateLayer - targetLayer, con.getDistance());
                            } else {
                                //simple case: just node
                                int candidateLayer = range[0];
                                int targetLayer = targetRange[0];
                                if (candidateLayer > targetLayer) {
                                    cf.addPlaceNodeBelowConstraint(targetNode, node, candidateLayer - targetLayer, con.getDistance());
                                }
                            }
                        } else if (type == 2 || type == -2) {
                            addRelativeConstraints(node, range, type, cf, grouping, constraintsDp, nodeIdDp);
                        }
                    }
                }
            }
        }
        grouping.dispose();
    }

    /**
     * Only when the two ranges currently overlap: each group's entry stays at or above the other's
     * exit, which keeps them overlapping. Example: [2,5] and [4,8] overlap; [2,3] and [5,8] add
     * nothing.
     */
    private void addMutualRangeConstraints(Node node, int[] range, Node targetNode, int[] targetRange, ConstraintLayerer.ConstraintFactory cf) {
        int candidateStart = range[0], candidateEnd = range[1], targetStart = targetRange[0], targetEnd = targetRange[1];
        if (candidateStart > targetEnd || candidateEnd < targetStart) {
            return;
        }
        Node candidateEntry = (Node) entryNodes.get(node);
        Node targetEntry = (Node) entryNodes.get(targetNode);
        Node candidateExit = (Node) exitNodes.get(node);
        Node targetExit = (Node) exitNodes.get(targetNode);
        cf.addPlaceNodeAboveConstraint(targetExit, candidateEntry, 0);
        cf.addPlaceNodeBelowConstraint(targetEntry, candidateExit, 0);
    }

    /**
     * Only when the node's layer currently lies inside the group's range: the group's exit stays
     * at or below the node and its entry at or above it.
     */
    private void addNodeRangeConstraints(Node groupNode, int[] groupRange, Node candidateNode, int candidateLayer, ConstraintLayerer.ConstraintFactory cf) {
        int groupStart = groupRange[0], groupEnd = groupRange[1];
        if (candidateLayer >= groupStart && candidateLayer <= groupEnd) {
            Node entry = (Node) entryNodes.get(groupNode);
            Node exit = (Node) exitNodes.get(groupNode);
            cf.addPlaceNodeBelowConstraint(candidateNode, exit, 0);
            cf.addPlaceNodeAboveConstraint(candidateNode, entry, 0);
        }
    }

    /**
     * Type 2 treats the node as upwards and type -2 as downwards. A group is represented by its
     * exit when upwards and its entry when downwards.
     */
    private void addRelativeConstraints(Node node, int[] range, byte type, ConstraintLayerer.ConstraintFactory cf, Grouping grouping, DataProvider constraintsDp, DataProvider nodeIdDp) {
        boolean upwards = type == 2;
        Node adjustedNode = node;
        if (grouping.isGroupNode(node)) {
            adjustedNode = upwards ? (Node) exitNodes.get(node) : (Node) entryNodes.get(node);
        }
        // Only siblings under the same parent are considered, and siblings carrying a constraint
        // of the same type are skipped.
        for (NodeCursor c = grouping.getChildren(grouping.getParent(node)).nodes(); c.ok(); c.next()) {
            final Node other = c.node();
            if (other == node || hasConstraintOfType(other, nodeIdDp, constraintsDp, type)) {
                continue;
            }
            final int[] otherRange = getLayerRange(other, grouping);
            if (otherRange == null) {
                continue;
            }
            boolean needAbove = false;
            Node adjusted = other;
            if (grouping.isGroupNode(other)) {
                adjusted = upwards ? (Node) entryNodes.get(other) : (Node) exitNodes.get(other);
            }
            // Upwards, a sibling currently wholly below the node keeps the node at or above the
            // sibling's entry; downwards, a sibling wholly above keeps the node at or below the
            // sibling's exit.
            if (upwards) {
                if (otherRange[0] > range[1]) {
                    needAbove = true;
                }
            } else {
                if (otherRange[1] < range[0]) {
                    needAbove = true;
                }
            }
            if (needAbove) {
                if (upwards) {
                    cf.addPlaceNodeAboveConstraint(adjusted, adjustedNode, 0);
                } else {
                    cf.addPlaceNodeBelowConstraint(adjusted, adjustedNode, 0);
                }
            }
        }
    }

    /**
     * True if any stored constraint for the node, looked up by id or by the node itself, has the
     * given type.
     */
    private boolean hasConstraintOfType(Node node, DataProvider nodeIdDp, DataProvider constraintsDp, byte type) {
        final YList constraintList = (YList) constraintsDp.get(nodeIdDp != null && nodeIdDp.get(node) != null ? nodeIdDp.get(node) : node);
        if (constraintList != null) {
            for (YCursor c = constraintList.cursor(); c.ok(); c.next()) {
                final LayerConstraint con = (LayerConstraint) c.current();
                if (con.getType() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds constraints that keep the relative layers of the end nodes of edges between normal nodes.
     */
    private void addEdgeLayerConstraints(ConstraintLayerer.ConstraintFactory cf) {
        // Edges touching a group node, or an end without NodeData, add nothing here.
        final Grouping grouping = new Grouping(graph);
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            final Edge e = ec.edge();
            Node source = e.source(), target = e.target();
            NodeData data1 = layoutData.getNodeData(source), data2 = layoutData.getNodeData(target);
            if (data1 != null && data2 != null) {
                if (!grouping.isGroupNode(source) && !grouping.isGroupNode(target)) {
                    int layer1 = data1.getLayer(), layer2 = data2.getLayer();
                    Node parent1 = grouping.getParent(source), parent2 = grouping.getParent(target);
                    Object id1 = identityProvider.get(source);
                    Object id2 = identityProvider.get(target);
                    // Ends under one parent that is not keep-layers keep their order at least one
                    // layer apart (weighted by 100 times the edge count when source precedes
                    // target) or stay in one layer; ends under one keep-layers parent are handled
                    // by addLayerOrderConstraints.
                    if (parent1 == parent2 && !isKeepLayersNode(parent1, graph, grouping)) {
                        if (layer1 < layer2) { //then must be in order
                            cf.addPlaceNodeBelowConstraint(id1, id2, 1, 100 * graph.E());
                        } else if (layer2 < layer1) { //then must be in order
                            cf.addPlaceNodeBelowConstraint(id2, id1, 1);
                        } else {
                            cf.addPlaceNodeInSameLayerConstraint(id1, id2);
                        }
                    } else if (parent1 != parent2 && (!isKeepLayersNode(parent1, graph, grouping) || !isKeepLayersNode(parent2, graph, grouping))) {
                        if (layer1 < layer2) { //then must be in order
                            cf.addPlaceNodeBelowConstraint(id1, id2, 1);
                        } else if (layer2 < layer1) { //then must be in order
                            cf.addPlaceNodeBelowConstraint(id2, id1, 1);
                        } else {
                            cf.addPlaceNodeInSameLayerConstraint(id1, id2);
                        }
                    }
                }
            }
        }
        grouping.dispose();
    }

    /**
     * True if the node or any ancestor is flagged; a null node asks the graph-level flag. Example:
     * group G inside flagged group H makes G count as keep-layers.
     */
    private boolean isKeepLayersNode(Node node, Graph graph, Grouping grouping) {
        if (keepLayersProvider == null) {
            return false;
        }
        if (node == null) {
            return keepLayersProvider.getBool(graph);
        } else {
            return keepLayersProvider.getBool(node) || isKeepLayersNode(grouping.getParent(node), graph, grouping);
        }
    }
}
