/*
 * Assigns the nodes of a layered hierarchic layout to swim lanes and partition-grid rows, and
 * reorders or rebuilds layers to fit them. assignSwimLanes numbers the distinct lane descriptors
 * found on layered nodes and sets the flag that orderNodesBySwimLane checks, so it has to run
 * first. orderNodesBySwimLane then gives each group's lane-less type 12 and 13 nodes one lane,
 * chosen through per-group LayerRange bounds, and sorts each out-of-order layer by lane.
 * createGroupAwareProvider resolves lanes down group hierarchies linked through the grouping ID
 * providers. The static partition methods build a small helper graph of chained row nodes and
 * layer nodes whose edges encode each node's row span, and use it to rebuild the layering or to
 * pick a row for each layer.
 */
package layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import graph.algo.GraphChecker;
import graph.algo.NodeOrders;
import y.base.DataProvider;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.layout.grid.PartitionCellId;
import y.layout.grid.PartitionGrid;
import y.layout.grid.RowDescriptor;
import y.layout.grouping.Grouping;
import y.layout.grouping.GroupingKeys;
import y.util.Comparators;
import y.util.GraphHider;
import y.util.Maps;

/**
 * Keeps the lane descriptors found by assignSwimLanes between calls; the partition methods are
 * static and keep no state here.
 */
class SwimLaneAssigner {
    /**
     * Set only when assignSwimLanes finds at least one descriptor; orderNodesBySwimLane returns at
     * once while it is false.
     */
    private boolean swimLanesAssigned = false;
    /**
     * Distinct descriptors in ascending order, each stored at its own computed lane index; null
     * until lanes are assigned.
     */
    private SwimLaneDescriptor[] laneDescriptors = null;

    public SwimLaneAssigner() {
    }

    boolean isSwimLanesAssigned() {
        return swimLanesAssigned;
    }

    /**
     * Rewrites the node order of each layer so that lane indices never decrease from left to
     * right, touching only layers that are out of order.
     */
    public void orderNodesBySwimLane(final LayoutGraph graph, final Layers layers, LayoutDataProvider ldp) {
        // When the HierarchicLayouter.earlyExit flag is set, the loops below stop after their
        // first step; the comments here describe the run with the flag cleared.
        final boolean earlyExit = HierarchicLayouter.earlyExit;
        if (!swimLanesAssigned) {
            return;
        }
        // Indexed by node.index(), so node indices must lie in 0..N()-1; -1 marks a node without a
        // lane.
        final int[] swimLaneIndexes = new int[graph.N()];
        // Reads the array when each comparison runs, so the changes made to it in the collection
        // pass below take effect in the sort.
        Comparator nodeSwimComp = new Comparator() {
            public int compare(final Object o1, final Object o2) {
                return Comparators.compare(swimLaneIndexes[((Node) o1).index()], swimLaneIndexes[((Node) o2).index()]);
            }
        };
        NodeCursor nc = graph.nodes();
        while (nc.ok()) {
            final Node n = nc.node();
            final SwimLaneDescriptor sLane = ldp.getNodeData(n).getSwimLaneDescriptor();
            swimLaneIndexes[n.index()] = (sLane != null ? sLane.getComputedLaneIndex() : -1);
            nc.next();
            if (earlyExit) {
                break;
            }
        }
        Node[] sortNodes = null;
        // Overwrites the entries of lane-less type 12 and 13 nodes with the lane chosen for their
        // group, before the sortedness check reads the array.
        assignGroupRanges(layers, ldp, swimLaneIndexes);
        int i = 0;
        while (i < layers.size()) {
            final Layer layer = layers.getLayer(i);
            // Lane-less nodes are skipped in this check; the layer counts as sorted if the laned
            // nodes alone are in non-decreasing lane order.
            boolean isSortedBySwimLane = true;
            int lastIndex = -1;
            for (ListCell lc = layer.getList().firstCell(); lc != null; lc = lc.succ()) {
                final Node n2 = (Node) lc.getInfo();
                final int swId = swimLaneIndexes[n2.index()];
                if (earlyExit) {
                    break;
                }
                if (swId >= 0) {
                    if (swimLaneIndexes[n2.index()] >= lastIndex) {
                        lastIndex = swimLaneIndexes[n2.index()];
                        continue;
                    }
                    isSortedBySwimLane = false;
                    if (earlyExit) {
                        break;
                    }
                    continue;
                }
                if (earlyExit) {
                    break;
                }
            }
            if (!isSortedBySwimLane) {
                int lastIndex2 = -1;
                // One buffer serves every layer and grows only when a layer is longer than any
                // layer seen before.
                if (sortNodes == null || sortNodes.length < layer.getList().size()) {
                    sortNodes = new Node[layer.getList().size()];
                }
                int nodeCount = 0;
                for (ListCell lc2 = layer.getList().firstCell(); lc2 != null; lc2 = lc2.succ()) {
                    final Node n3 = (Node) lc2.getInfo();
                    final int swId2 = swimLaneIndexes[n3.index()];
                    final NodeData nData = ldp.getNodeData(n3);
                    if (earlyExit) {
                        break;
                    }
                    if (swId2 < 0) {
                        // nodes without a lane stay in the lane of their predecessor
                        swimLaneIndexes[n3.index()] = lastIndex2;
                    }
                    else if (nData.getType() == 12) {
                        lastIndex2 = swId2;
                        if (earlyExit) {
                            lastIndex2 = Math.max(lastIndex2, swId2);
                        }
                    }
                    else {
                        lastIndex2 = Math.max(lastIndex2, swId2);
                    }
                    sortNodes[nodeCount] = n3;
                    ++nodeCount;
                    if (earlyExit) {
                        break;
                    }
                }
                // Only the first nodeCount slots belong to this layer; later slots may still hold
                // nodes of an earlier layer.
                Comparators.sort(sortNodes, 0, nodeCount, nodeSwimComp);
                int p = 0;
                // The sorted nodes are written into the existing cells, so the list keeps its
                // cells and length.
                ListCell lc2 = layer.getList().firstCell();
                while (lc2 != null) {
                    lc2.setInfo(sortNodes[p]);
                    lc2 = lc2.succ();
                    ++p;
                    if (earlyExit) {
                        break;
                    }
                    if (earlyExit) {
                        break;
                    }
                }
                layer.setNodeOrder(layer.getList());
            }
            ++i;
            if (earlyExit) {
                break;
            }
        }
    }

    /**
     * Chooses one lane per group for the group's lane-less type 12 and 13 nodes, from the laned
     * nodes that sit next to them inside each layer, and writes that lane into swimLaneIndexes.
     */
    private void assignGroupRanges(final Layers layers, final LayoutDataProvider ldp, final int[] swimLaneIndexes) {
        final boolean earlyExit = HierarchicLayouter.earlyExit;
        // Group node to LayerRange, shared by all layers, so constraints from every layer meet in
        // one range per group.
        final Map membership = new HashMap();
        int i = 0;
        while (i < layers.size()) {
            final Layer l = layers.getLayer(i);
            // Groups met since the last laned node: entries2raise have their high bound lowered by
            // the next laned node, entries2lower have their high limit lowered by the next laned
            // type 12 or 13 node.
            final NodeList entries2raise = new NodeList();
            final NodeList entries2lower = new NodeList();
            // lastIndex is the lane of the last laned node in this layer and lastHigh that of the
            // last laned type 12 or 13 node; both start at -1 in each layer.
            int lastIndex = -1;
            int lastHigh = -1;
            final Collection list = l.getList();
            if (earlyExit) {
                break;
            }
            for (ListCell lc = ((NodeList) list).firstCell(); lc != null; lc = lc.succ()) {
                final Node actNode = (Node) lc.getInfo();
                final NodeData nData = ldp.getNodeData(actNode);
                final int ordinal = actNode.index();
                final byte actType = nData.getType();
                final int swId = swimLaneIndexes[ordinal];
                if (earlyExit) {
                    break;
                }
                // A laned node closes the pending groups from above and becomes the new left
                // neighbour for later nodes.
                if (swId >= 0) {
                    lastIndex = swimLaneIndexes[ordinal];
                    lowerGroupHighBounds(entries2raise, membership, lastIndex);
                    entries2raise.clear();
                    // Laned type 12 and 13 nodes keep their own lane and are never added to a
                    // range.
                    if (actType == 12 || actType == 13) {
                        lastHigh = lastIndex;
                        raiseGroupLowBounds(entries2lower, membership, lastHigh);
                        entries2lower.clear();
                        if (!earlyExit) {
                            continue;
                        }
                    }
                }
                // Only lane-less type 12 and 13 nodes go past this point; every other node is
                // skipped here.
                if (actType != 12) {
                    if (actType != 13) {
                        if (earlyExit) {
                            break;
                        }
                        continue;
                    }
                }
                final Node gNode = nData.getGroupNode();
                final LayerRange currentRange2 = getOrCreateGroupRange(gNode, membership);
                currentRange2.addMember(actNode);
                // A type 12 node takes its lower bound from the laned node before it and its lower
                // limit from the last laned type 12 or 13 node; a value of -1 leaves the range at
                // 0.
                if (actType == 12) {
                    currentRange2.raiseLowBound(lastIndex);
                    currentRange2.raiseLowLimit(lastHigh);
                    if (!earlyExit) {
                        continue;
                    }
                    entries2raise.add(gNode);
                    entries2lower.add(gNode);
                    if (earlyExit) {
                        break;
                    }
                    if (earlyExit) {
                        break;
                    }
                }
                else {
                    // A type 13 node queues its group so the next laned node to its right caps the
                    // range from above.
                    entries2raise.add(gNode);
                    entries2lower.add(gNode);
                    if (earlyExit) {
                        break;
                    }
                    if (earlyExit) {
                        break;
                    }
                }
            }
            ++i;
            if (earlyExit) {
                break;
            }
        }
        // Each range writes one lane into all its members, so every member of a group ends up in
        // the same lane. Example: a(lane 1), s(type 12), t(type 13), b(lane 3) in one layer give
        // g's range lowBound 1 and highBound 3, so s and t get lane 1.
        final Collection layerRanges = membership.values();
        final Iterator layerRangeIterator = layerRanges.iterator();
        while (layerRangeIterator.hasNext()) {
            final LayerRange currentRange = (LayerRange) layerRangeIterator.next();
            currentRange.writeLayers(swimLaneIndexes);
            if (earlyExit) {
                break;
            }
        }
    }

    /**
     * Each group gets one range, created on first use and kept in nodeMap for all later layers.
     */
    private static LayerRange getOrCreateGroupRange(final Node groupNode, final Map nodeMap) {
        final LayerRange oldRange = (LayerRange) nodeMap.get(groupNode);
        if (oldRange != null) {
            return oldRange;
        }
        final LayerRange newRange = new LayerRange();
        nodeMap.put(groupNode, newRange);
        return newRange;
    }

    /**
     * Zero before lanes are assigned, else the number of distinct descriptors.
     */
    int getLaneCount() {
        return (this.laneDescriptors != null) ? this.laneDescriptors.length : 0;
    }

    /**
     * Every node in the list must already have a range in the map; the caller adds a group to the
     * list only after getOrCreateGroupRange.
     */
    private static void lowerGroupHighBounds(final NodeList nodes, final Map groupRangeMap, final int lastIndex) {
        final boolean earlyExit = HierarchicLayouter.earlyExit;
        final NodeCursor nc = nodes.nodes();
        while (nc.ok()) {
            final LayerRange lRange = (LayerRange) groupRangeMap.get(nc.node());
            lRange.lowerHighBound(lastIndex);
            nc.next();
            if (earlyExit) {
                break;
            }
        }
    }

    /**
     * Lowers the high limit of each range, which through lowerHighLimit also lowers its high
     * bound, so a laned type 12 or 13 node caps the pending groups both ways.
     */
    private static void raiseGroupLowBounds(final NodeList nodes, final Map groupRangeMap, final int lastIndex) {
        final boolean earlyExit = HierarchicLayouter.earlyExit;
        final NodeCursor nc = nodes.nodes();
        while (nc.ok()) {
            final LayerRange lRange = (LayerRange) groupRangeMap.get(nc.node());
            lRange.lowerHighLimit(lastIndex);
            nc.next();
            if (earlyExit) {
                break;
            }
        }
    }

    /**
     * Collects the lane descriptors of all layered nodes, sorts them, and gives equal ones the
     * same computed index, counting up from 0.
     */
    public void assignSwimLanes(final Layers layers, final LayoutDataProvider ldp) {
        final boolean earlyExit = HierarchicLayouter.earlyExit;
        // One entry per node with a descriptor, so a descriptor shared by several nodes appears
        // several times.
        final List lds = new ArrayList();
        int i = 0;
        while (i < layers.size()) {
            final Layer l = layers.getLayer(i);
            if (earlyExit) {
                return;
            }
            for (ListCell lc = l.getList().firstCell(); lc != null; lc = lc.succ()) {
                final SwimLaneDescriptor sLane = ldp.getNodeData((Node) lc.getInfo()).getSwimLaneDescriptor();
                if (earlyExit) {
                    break;
                }
                if (sLane != null) {
                    lds.add(sLane);
                }
                if (earlyExit) {
                    break;
                }
            }
            ++i;
            if (earlyExit) {
                break;
            }
        }
        // With no descriptor anywhere the flag stays false and laneDescriptors keeps its previous
        // value.
        if (lds.size() <= 0) {
            return;
        }
        int actSort = 0;
        final SwimLaneDescriptor[] tmpLanes = new SwimLaneDescriptor[lds.size()];
        this.swimLanesAssigned = true;
        // The numbering below relies on the list being in ascending compareTo order, so that equal
        // descriptors sit next to each other.
        Comparators.sort(lds, null);
        // equal descriptors share one computed lane index
        SwimLaneDescriptor lastLane = (SwimLaneDescriptor) lds.get(0);
        (tmpLanes[actSort] = lastLane).setComputedLaneIndex(actSort);
        int p = 1;
        while (p < lds.size()) {
            final SwimLaneDescriptor actLane = (SwimLaneDescriptor) lds.get(p);
            if (earlyExit) {
                break;
            }
            // Only a strictly greater descriptor opens a new index. Example: sorted A, A, B, C, C
            // get indices 0, 0, 1, 2, 2, and tmpLanes holds A, B, C.
            if (actLane.compareTo(lastLane) > 0) {
                ++actSort;
                tmpLanes[actSort] = actLane;
            }
            actLane.setComputedLaneIndex(actSort);
            lastLane = actLane;
            ++p;
            if (earlyExit) {
                break;
            }
        }
        // Trims the buffer to the actSort + 1 distinct descriptors.
        System.arraycopy(tmpLanes, 0, this.laneDescriptors = new SwimLaneDescriptor[actSort + 1], 0, this.laneDescriptors.length);
    }

    /**
     * Returns null for a negative or too large index, or when no lanes were assigned.
     */
    SwimLaneDescriptor getLaneDescriptor(final int laneIndex) {
        if (this.laneDescriptors != null && laneIndex >= 0 && laneIndex < this.laneDescriptors.length) {
            return this.laneDescriptors[laneIndex];
        }
        return null;
    }

    /**
     * Returns null without a lane provider, and the given provider unchanged unless all three
     * grouping providers exist; otherwise returns a map in which lanes are passed down from groups
     * to their content.
     */
    DataProvider createGroupAwareProvider(final LayoutGraph graph, final DataProvider sProv) {
        final boolean earlyExit = HierarchicLayouter.earlyExit;
        if (sProv != null) {
            final DataProvider nidProv = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
            final DataProvider pnidProv = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
            final DataProvider groupProv = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
            if (nidProv != null && pnidProv != null && groupProv != null) {
                final SwimLaneResolver lr = new SwimLaneResolver(graph, sProv, groupProv);
                lr.linkGroupNodes(graph, nidProv, pnidProv);
                // Starts at each group without a resolved parent, handing it its own lane as the
                // inherited one.
                NodeCursor nc = lr.rootCursor();
                while (nc.ok()) {
                    lr.propagateLane(nc.node(), lr.getSwimLane(nc.node()));
                    nc.next();
                    if (earlyExit) {
                        break;
                    }
                    if (earlyExit) {
                        break;
                    }
                }
                // childNodes is a node map of the graph and is released once propagation has
                // finished.
                lr.disposeChildNodes(graph);
                return lr.resultLanes;
            }
            return sProv;
        }
        return null;
    }

    /**
     * Checks whether the layer order contradicts the partition rows of the nodes and, if so,
     * replaces all layers with ones built from row and old layer.
     */
    static void assignPartitionLayers(final LayoutGraph graph, final Layers layers) {
        final boolean earlyExit = HierarchicLayouter.earlyExit;
        // With fewer than two non-empty rows the layering is kept as it is.
        if (PartitionGrid.hasAtLeastTwoNonEmptyRows(graph)) {
            final PartitionGrid partitionGrid = PartitionGrid.getPartitionGrid(graph);
            final Graph helper = new Graph();
            // Rows + 1 chained slot nodes; the range from slot r to slot r + 1 stands for row r.
            final Node[] slotNodes = new Node[partitionGrid.getRows().size() + 1];
            int j = 0;
            while (j < slotNodes.length) {
                slotNodes[j] = helper.createNode();
                if (earlyExit) {
                    break;
                }
                if (j > 0) {
                    helper.createEdge(slotNodes[j - 1], slotNodes[j]);
                }
                ++j;
                if (earlyExit) {
                    break;
                }
            }
            // Layer nodes are chained in layer order, so any row constraint that runs against that
            // order closes a cycle.
            final Node[] layerNodes = new Node[layers.size()];
            int i = 0;
            while (i < layerNodes.length) {
                layerNodes[i] = helper.createNode();
                if (i > 0) {
                    helper.createEdge(layerNodes[i - 1], layerNodes[i]);
                }
                ++i;
                if (earlyExit) {
                    break;
                }
            }
            final DataProvider cellDp = graph.getDataProvider(PartitionGrid.PARTITION_CELL_DPKEY);
            // Maps each node to its layer index in the layering being checked.
            final NodeMap layerInfo = Maps.createHashedNodeMap();
            final int[] rowCandidate = new int[layers.size()];
            int candidateInitialValue = 0;
            int l = 0;
            while (l < layers.size()) {
                final Layer layer = layers.getLayer(l);
                int filledRows = 0;
                int procedures = 0;
                if (earlyExit) {
                    break;
                }
                final NodeCursor nc = layer.getList().nodes();
                while (nc.ok()) {
                    final Node n = nc.node();
                    final PartitionSpan pSpan = PartitionSpan.forNode(n, graph);
                    // A node in rows first..last forces its layer between slot first and slot last
                    // + 1. Example: layer 0 holding a row-1 node and layer 1 holding a row-0 node
                    // give slot1 → L0 → L1 → slot1, a cycle.
                    helper.createEdge(slotNodes[pSpan.getFirstRow()], layerNodes[l]);
                    helper.createEdge(layerNodes[l], slotNodes[pSpan.getLastRow() + 1]);
                    layerInfo.setInt(n, l);
                    if (earlyExit) {
                        break;
                    }
                    if (cellDp.get(n) != null) {
                        // Sums the first rows of nodes with a cell, for the integer average below:
                        // first rows 1 and 2 give 3 / 2 = 1.
                        filledRows += pSpan.getFirstRow();
                        ++procedures;
                    }
                    nc.next();
                    if (earlyExit) {
                        break;
                    }
                    if (earlyExit) {
                        break;
                    }
                }
                // layers without cell nodes keep the average row of the previous layer
                if (procedures > 0) {
                    candidateInitialValue = filledRows / procedures;
                }
                rowCandidate[l] = candidateInitialValue;
                ++l;
                if (earlyExit) {
                    break;
                }
            }
            // a cycle means the layering contradicts the rows, so the layers are rebuilt by row
            if (!GraphChecker.isAcyclic(helper)) {
                while (layers.size() > 0) {
                    layers.remove(0);
                    if (earlyExit) {
                        break;
                    }
                }
                final Node[] nodes = graph.getNodeArray();
                // Orders by row (a node's own cell row, or the candidate row of its old layer) and
                // then by old layer index.
                final NodeRowComparator rowCmp = new NodeRowComparator(cellDp, layerInfo, rowCandidate);
                Comparators.sort(nodes, rowCmp);
                int layerIndex = 0;
                Layer genLayer = layers.insert((byte) 0, layerIndex);
                int k = 0;
                while (k < nodes.length) {
                    final Node genLayerNode = nodes[k];
                    // A new layer starts whenever the comparator sees a different key, so each new
                    // layer holds the nodes sharing one row key and one old layer.
                    if (k > 0 && rowCmp.compare(nodes[k - 1], genLayerNode) != 0) {
                        ++layerIndex;
                        genLayer = layers.insert((byte) 0, layerIndex);
                    }
                    genLayer.add(genLayerNode);
                    ++k;
                    if (earlyExit) {
                        break;
                    }
                }
                return;
            }
        }
    }

    /**
     * Gives every layer a partition row by placing layer nodes and row nodes in one helper graph
     * and reading rows off a topological order.
     */
    static void assignPartitionRows(final LayoutGraph graph, final Layers layers) {
        final boolean earlyExit = HierarchicLayouter.earlyExit;
        final PartitionGrid partitionGrid = PartitionGrid.getPartitionGrid(graph);
        if (partitionGrid == null) {
            return;
        }
        final Graph helper = new Graph();
        final NodeMap rowInfo = Maps.createHashedNodeMap();
        final Node[] layerNodes = new Node[layers.size()];
        int j = 0;
        while (j < layerNodes.length) {
            layerNodes[j] = helper.createNode();
            // Each layer node carries a slot that also writes the chosen row into its layer.
            rowInfo.set(layerNodes[j], new LayerRowSlot(layers.getLayer(j)));
            if (earlyExit) {
                break;
            }
            if (j > 0) {
                helper.createEdge(layerNodes[j - 1], layerNodes[j]);
            }
            ++j;
            if (earlyExit) {
                break;
            }
        }
        final RowDescriptor[] rows = new RowDescriptor[partitionGrid.getRows().size()];
        // Rows are stored by getIndex(), so the row indices must be distinct and within 0..size-1.
        for (final Object o : partitionGrid.getRows()) {
            final RowDescriptor rDesc = (RowDescriptor) o;
            if (earlyExit) {
                break;
            }
            rows[rDesc.getIndex()] = rDesc;
            if (earlyExit) {
                break;
            }
        }
        // One more row node than rows; the last carries a null row and closes the range of the
        // bottom row.
        final Node[] rowNodes = new Node[rows.length + 1];
        int k = 0;
        while (k < rowNodes.length) {
            rowNodes[k] = helper.createNode();
            final RowDescriptor partRow = (k < rows.length) ? rows[k] : null;
            rowInfo.set(rowNodes[k], new FixedRowSlot(partRow));
            if (earlyExit) {
                break;
            }
            if (k > 0) {
                helper.createEdge(rowNodes[k - 1], rowNodes[k]);
            }
            ++k;
            if (earlyExit) {
                break;
            }
        }
        int i = 0;
        final boolean sort = true;
        // Each pass adds the edges of one layer and continues; the pass after the last layer sorts
        // the helper graph, assigns rows and returns.
        while (sort) {
            NodeList sortedNodes;
            if (i < layers.size()) {
                sortedNodes = layers.getLayer(i).getList();
                if (earlyExit) {
                    sortedNodes = NodeOrders.topological(helper);
                }
                else {
                    final NodeCursor nc = sortedNodes.nodes();
                    while (nc.ok()) {
                        final Node n = nc.node();
                        final PartitionSpan pSpan = PartitionSpan.forNode(n, graph);
                        // Puts layer i after the row node of the node's first row and before the
                        // node that follows its last row.
                        helper.createEdge(rowNodes[pSpan.getFirstRow()], layerNodes[i]);
                        helper.createEdge(layerNodes[i], rowNodes[pSpan.getLastRow() + 1]);
                        nc.next();
                        if (earlyExit) {
                            break;
                        }
                        if (earlyExit) {
                            break;
                        }
                    }
                    ++i;
                    if (!earlyExit) {
                        continue;
                    }
                    sortedNodes = NodeOrders.topological(helper);
                }
            }
            else {
                sortedNodes = NodeOrders.topological(helper);
            }
            // each layer takes the row of the last row node before it in topological order
            RowDescriptor lastRow = null;
            final NodeCursor nc = sortedNodes.nodes();
            while (nc.ok()) {
                final RowSlot currSlot = (RowSlot) rowInfo.get(nc.node());
                if (currSlot.isFixedRow()) {
                    lastRow = currSlot.getRow();
                    if (earlyExit) {
                        currSlot.setRow(lastRow);
                    }
                }
                else {
                    currSlot.setRow(lastRow);
                }
                nc.next();
                if (earlyExit) {
                    break;
                }
            }
            return;
        }
    }

    /**
     * Finds groups whose content lies in more than one partition row, marks their children in
     * insertedNodes and hides those groups; other groups get their common cell in rowAssignments.
     */
    static void hideSpanningGroups(final LayoutGraph graph, final PartitionGrid partition, final GraphHider hider, final NodeMap insertedNodes, final NodeMap rowAssignments) {
        final boolean earlyExit = HierarchicLayouter.earlyExit;
        if (partition == null) {
            return;
        }
        if (!Grouping.isGrouped(graph)) {
            return;
        }
        final Grouping g = new Grouping(graph);
        final NodeList toHide = new NodeList();
        final NodeMap spanning = Maps.createHashedNodeMap();
        // Inner groups come first, so a child group's spanning flag and row are known before its
        // parent is checked.
        final NodeList groups = collectGroupNodes(g);
        final DataProvider cellDp = graph.getDataProvider(PartitionGrid.PARTITION_CELL_DPKEY);
        final NodeCursor nc = groups.nodes();
        while (nc.ok()) {
            final Node spanNode = nc.node();
            PartitionCellId commonCell = null;
            if (earlyExit) {
                break;
            }
            // a group spans rows if a child group does or if the cells found lie in different rows
            for (NodeCursor nc2 = g.getChildren(spanNode).nodes(); nc2.ok(); nc2.next()) {
                final Node childNode = nc2.node();
                final Object specialCell = rowAssignments.get(childNode);
                // A cell already set in rowAssignments, for instance on an inner group, takes
                // precedence over the cell from the provider.
                final PartitionCellId childCell = (PartitionCellId) ((specialCell != null) ? rowAssignments.get(childNode) : cellDp.get(childNode));
                if (spanning.getBool(childNode)) {
                    spanning.setBool(spanNode, true);
                    break;
                }
                if (childCell != null) {
                    if (commonCell == null) {
                        commonCell = childCell;
                    }
                    else if (commonCell.getRow() != childCell.getRow()) {
                        spanning.setBool(spanNode, true);
                        break;
                    }
                }
            }
            // For a spanning group all direct children are flagged in insertedNodes before the
            // group is queued for hiding.
            if (spanning.getBool(spanNode)) {
                final NodeCursor hideCursor = g.getChildren(spanNode).nodes();
                while (hideCursor.ok()) {
                    final Node hideNode = hideCursor.node();
                    insertedNodes.setBool(hideNode, true);
                    hideCursor.next();
                    if (earlyExit) {
                        break;
                    }
                }
                toHide.add(spanNode);
            }
            else {
                // The group takes the row shared by its children (null if none has a cell), and
                // each child with a spanning cell is given a new cell built from that cell's row
                // and column.
                rowAssignments.set(spanNode, commonCell);
                for (NodeCursor nc2 = g.getChildren(spanNode).nodes(); nc2.ok(); nc2.next()) {
                    final Node childNode = nc2.node();
                    final Object specialCell = cellDp.get(childNode);
                    if (specialCell != null && ((PartitionCellId) specialCell).isSpanning()) {
                        final PartitionCellId partCI = (PartitionCellId) specialCell;
                        rowAssignments.set(childNode, partition.createCellId(partCI.getRow(), partCI.getColumn()));
                    }
                }
            }
            nc.next();
            if (earlyExit) {
                break;
            }
            if (earlyExit) {
                break;
            }
        }
        // All spanning groups are hidden together, after every group has been classified.
        hider.hide(toHide);
        g.dispose();
    }

    // group nodes in reverse breadth-first order, so inner groups come before their parents
    private static NodeList collectGroupNodes(final Grouping g) {
        final boolean earlyExit = HierarchicLayouter.earlyExit;
        final NodeList result = new NodeList();
        final NodeList bfsQueue = g.getChildren(g.getRoot());
        while (!bfsQueue.isEmpty()) {
            if (earlyExit) {
                return bfsQueue;
            }
            final Node actNode = bfsQueue.popNode();
            if (!g.isGroupNode(actNode)) {
                continue;
            }
            result.addFirst(actNode);
            bfsQueue.addAll(g.getChildren(actNode));
            if (earlyExit) {
                break;
            }
        }
        return result;
    }

    /**
     * Resolves the lane of each node from the ID hierarchy given by the grouping providers,
     * letting nodes without a lane inherit one from their nearest group.
     */
    private static final class SwimLaneResolver
    {
        private final DataProvider swimLaneProvider;
        /**
         * Resolved lanes, returned as the result provider.
         */
        private final NodeMap resultLanes;
        /**
         * Group flags from the grouping provider; a node flagged here is handled as a group.
         */
        private final DataProvider spanningFlags;
        private final NodeList rootNodes;
        /**
         * Group node to the list of its children; built by linkGroupNodes and read by
         * propagateLane.
         */
        private final NodeMap childNodes;
        
        private SwimLaneResolver(final LayoutGraph graph, final DataProvider swimLaneProvider, final DataProvider groupProvider) {
            this.swimLaneProvider = swimLaneProvider;
            this.resultLanes = Maps.createHashedNodeMap();
            this.spanningFlags = groupProvider;
            this.rootNodes = new NodeList();
            this.childNodes = graph.createNodeMap();
        }
        
        SwimLaneDescriptor getSwimLane(final Node n) {
            return (SwimLaneDescriptor)this.swimLaneProvider.get(n);
        }
        
        void setResultLane(final Node n, final SwimLaneDescriptor sLane) {
            this.resultLanes.set(n, sLane);
        }
        
        NodeCursor rootCursor() {
            return this.rootNodes.nodes();
        }
        
        NodeCursor childCursor(final Node n) {
            return ((NodeList)this.childNodes.get(n)).nodes();
        }
        
        boolean isSpanning(final Node n) {
            return this.spanningFlags.getBool(n);
        }
        
        /**
         * Links each node to its parent by matching parent IDs to node IDs, and records which
         * nodes are root groups.
         */
        void linkGroupNodes(final LayoutGraph graph, final DataProvider nidProv, final DataProvider pnidProv) {
            final boolean earlyExit = HierarchicLayouter.earlyExit;
            final Map nidMap = new HashMap();
            NodeCursor nc = graph.nodes();
            while (nc.ok()) {
                // If two nodes share an ID, the one visited later is kept.
                nidMap.put(nidProv.get(nc.node()), nc.node());
                nc.next();
                if (earlyExit) {
                    break;
                }
                if (earlyExit) {
                    break;
                }
            }
            for (nc = graph.nodes(); nc.ok(); nc.next()) {
                final Node parentNode = (Node) nidMap.get(pnidProv.get(nc.node()));
                if (parentNode != null) {
                    NodeList parentChildren = (NodeList) this.childNodes.get(parentNode);
                    if (parentChildren == null) {
                        parentChildren = new NodeList();
                        this.childNodes.set(parentNode, parentChildren);
                    }
                    parentChildren.add(nc.node());
                }
                else if (this.isSpanning(nc.node())) {
                    this.rootNodes.add(nc.node());
                }
                // Non-group nodes get their own lane at once; every group gets at least an empty
                // child list so childCursor always finds one.
                if (!this.isSpanning(nc.node())) {
                    this.resultLanes.set(nc.node(), this.swimLaneProvider.get(nc.node()));
                }
                else if (this.childNodes.get(nc.node()) == null) {
                    this.childNodes.set(nc.node(), new NodeList());
                }
                if (earlyExit) {
                    break;
                }
            }
        }
        
        void disposeChildNodes(final LayoutGraph graph) {
            graph.disposeNodeMap(this.childNodes);
        }
        
        /**
         * Passes parentLane down the children of spanNode, recursing into nested groups.
         */
        void propagateLane(final Node spanNode, final SwimLaneDescriptor parentLane) {
            final boolean earlyExit = HierarchicLayouter.earlyExit;
            final NodeCursor nc = this.childCursor(spanNode);
            // A group with no children takes the inherited lane itself.
            if (nc.size() == 0) {
                this.setResultLane(spanNode, parentLane);
                if (!earlyExit) {
                    return;
                }
            }
            while (nc.ok()) {
                final Node currentNode = nc.node();
                // A child's own lane wins; only children without one take the inherited lane.
                SwimLaneDescriptor currLane = this.getSwimLane(currentNode);
                if (currLane == null) {
                    currLane = parentLane;
                }
                // Nested groups recurse with the lane just resolved, so a lane set on an inner
                // group reaches its whole subtree.
                if (this.isSpanning(currentNode)) {
                    this.propagateLane(currentNode, currLane);
                    if (earlyExit) {
                        this.setResultLane(currentNode, currLane);
                    }
                }
                else {
                    this.setResultLane(currentNode, currLane);
                }
                nc.next();
                if (earlyExit) {
                    break;
                }
            }
        }
    }

    /**
     * Slot for a row node of the helper graph; it holds a partition row and never changes it.
     */
    private static class FixedRowSlot extends RowSlot {
        private FixedRowSlot(final RowDescriptor rDesc) {
            this.setRow(rDesc);
        }
        
        @Override
        public boolean isFixedRow() {
            return true;
        }
    }

    /**
     * Slot for a layer node; setting its row also sets the row of the layer.
     */
    private static class LayerRowSlot extends RowSlot {
        private Layer layer;
        
        private LayerRowSlot(final Layer l) {
            this.layer = l;
        }
        
        @Override
        public boolean isFixedRow() {
            return false;
        }
        
        @Override
        public void setRow(final RowDescriptor rDesc) {
            super.setRow(rDesc);
            this.layer.setRow(rDesc);
        }
    }

    /**
     * Row carried by a helper-graph node; isFixedRow tells row nodes from layer nodes.
     */
    private abstract static class RowSlot
    {
        private RowDescriptor row;
        
        public RowDescriptor getRow() {
            return this.row;
        }
        
        public void setRow(final RowDescriptor rDesc) {
            this.row = rDesc;
        }
        
        public abstract boolean isFixedRow();
    }

    /**
     * Collects the layer-independent lane constraints of one group: bounds and limits from
     * neighbouring laned nodes, and the member nodes that receive the chosen lane.
     */
    private static class LayerRange {
        /**
         * Bounds start at 0 and Integer.MAX_VALUE, so a range never constrained writes 0.
         */
        private int lowBound;
        private int highBound;
        private int lowLimit;
        private int highLimit;
        private NodeList members;
        
        private LayerRange() {
            this.lowBound = 0;
            this.highBound = Integer.MAX_VALUE;
            this.lowLimit = 0;
            this.highLimit = Integer.MAX_VALUE;
            this.members = new NodeList();
        }
        
        void addMember(final Node n) {
            this.members.add(n);
        }
        
        /**
         * A raise above the current high bound is ignored, so lowBound never passes highBound.
         */
        void raiseLowBound(final int newValue) {
            try {
                if (this.highBound >= newValue) {
                    this.lowBound = Math.max(this.lowBound, newValue);
                }
            }
            catch (final IllegalStateException ex) {
                throw ex;
            }
        }
        
        /**
         * A lowering below the current low bound is ignored, so highBound never falls below
         * lowBound.
         */
        void lowerHighBound(final int newValue) {
            try {
                if (this.lowBound <= newValue) {
                    this.highBound = Math.min(this.highBound, newValue);
                }
            }
            catch (final IllegalStateException ex) {
                throw ex;
            }
        }
        
        /**
         * Raises the low bound as well, then the low limit unless that would pass the high limit.
         */
        void raiseLowLimit(final int newValue) {
            try {
                this.raiseLowBound(newValue);
                if (this.highLimit >= newValue) {
                    this.lowLimit = Math.max(this.lowLimit, newValue);
                }
            }
            catch (final IllegalStateException ex) {
                throw ex;
            }
        }
        
        /**
         * Lowers the high bound as well, then the high limit unless that would fall below the low
         * limit.
         */
        void lowerHighLimit(final int newValue) {
            try {
                this.lowerHighBound(newValue);
                if (this.lowLimit <= newValue) {
                    this.highLimit = Math.min(this.highLimit, newValue);
                }
            }
            catch (final IllegalStateException ex) {
                throw ex;
            }
        }
        
        /**
         * Writes the chosen lane into the index array entry of every member; throws
         * IllegalStateException if the limits have crossed.
         */
        void writeLayers(final int[] indices) {
            final boolean earlyExit = HierarchicLayouter.earlyExit;
            try {
                if (this.highLimit < this.lowLimit) {
                    throw new IllegalStateException();
                }
            }
            catch (final IllegalStateException ex) {
                throw ex;
            }
            // the low bound, clamped into [lowLimit, highLimit]
            int realLayer;
            try {
                // Example: lowBound 3 with limits 1..2 gives 2; lowBound 0 with limits 1..2 gives
                // 1.
                if (this.lowLimit <= this.lowBound && this.lowBound <= this.highLimit) {
                    realLayer = this.lowBound;
                }
                else if (this.lowBound <= this.highLimit) {
                    realLayer = this.lowLimit;
                }
                else {
                    realLayer = this.highLimit;
                }
            }
            catch (final IllegalStateException ise) {
                throw ise;
            }
            final NodeCursor nc = this.members.nodes();
            while (nc.ok()) {
                final Node actNode = nc.node();
                indices[actNode.index()] = realLayer;
                nc.next();
                if (earlyExit) {
                    break;
                }
                if (earlyExit) {
                    break;
                }
            }
        }
    }

    /**
     * Orders nodes by a row key and then by layer; nodeIndexes gives a node's layer and
     * layerIndexes gives each layer's candidate row.
     */
    private static class NodeRowComparator implements Comparator
    {
        private DataProvider cellIds;
        private DataProvider nodeIndexes;
        private int[] layerIndexes;
        
        NodeRowComparator(final DataProvider cellIds, final DataProvider nodeIndexes, final int[] layerIndexes) {
            this.cellIds = cellIds;
            this.nodeIndexes = nodeIndexes;
            this.layerIndexes = layerIndexes;
        }
        
        @Override
        public int compare(final Object o1, final Object o2) {
            final int layer1 = this.nodeIndexes.getInt(o1);
            final int layer2 = this.nodeIndexes.getInt(o2);
            final PartitionCellId cellId1 = (PartitionCellId)this.cellIds.get(o1);
            final PartitionCellId cellId2 = (PartitionCellId)this.cellIds.get(o2);
            // A node with a cell uses its row index and one without uses its layer's candidate
            // row. Example: A with cell row 2 in layer 0 and B without a cell in layer 1 with
            // candidate 1 put B first.
            final int rowCompare = Comparators.compare((cellId1 != null) ? cellId1.getRow().getIndex() : this.layerIndexes[layer1], (cellId2 != null) ? cellId2.getRow().getIndex() : this.layerIndexes[layer2]);
            if (rowCompare != 0) {
                return rowCompare;
            }
            return Comparators.compare(layer1, layer2);
        }
    }
}
