/*
 * Lets a tree layout handle nodes that have several parents. It does this by folding all parents
 * of such a node into one visible representative, laying them out as one group, and unfolding them
 * afterwards. initialize runs when the helper is built. It hides every parent except the source of
 * the shared node's first in-edge, records the parents as a child group keyed by that
 * representative, and may add a dummy common parent. wrap puts a WrappingNodePlacer around a
 * placer. Its WrappingProcessor lays out a representative's group in preProcess and stores the
 * group's shape and offset. In postProcess it moves the members, routes bus edges, shifts labels
 * and restores port data. The hider, childGroups, multiParentNodes, visitedNodes, subtreeShapes
 * and offsets are shared by every step; each step unhides the nodes it needs and hides them again.
 * reset ends the cycle and gives back the full graph.
 */
package y.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import graph.algo.Trees;
import y.base.DataMap;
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
import y.base.YList;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.EdgeLabelOrientationSupport;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.layout.NodeHalo;
import y.layout.NodeLayout;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.layout.grouping.GroupingKeys;
import y.util.Comparators;
import y.util.DataProviderAdapter;
import y.util.GraphHider;
import y.util.Maps;

class MultiParentTreeHelper
{
    /**
     * Maps each representative to a NodeList of all parents of one shared node, the representative
     * included. The representative is the source of the shared node's first in-edge. Members other
     * than the representative stay hidden while the layout runs.
     */
    private final Map childGroups = new HashMap();
    /**
     * Holds every node found as a parent of a node with in-degree above one. isMultiParent and the
     * port and routing code test membership here.
     */
    private final Set multiParentNodes = new HashSet();
    /**
     * Shape of each laid-out child group, keyed by its representative. preProcess fills it, and
     * WrappingNodePlacer.placeSubtree serves it in place of the layouter's own shape.
     */
    private final HashMap subtreeShapes = new HashMap();
    /**
     * Owns every hide and unhide done by this helper, so one unhideAll in reset brings the whole
     * graph back.
     */
    private final GraphHider hider;
    /**
     * Every node the scan in initialize reaches maps to TRUE here. resolveNode treats a node
     * missing from this map as unrecorded and steps past it to a neighbor.
     */
    private final Map visitedNodes = new HashMap();
    /**
     * Translation of each group representative in graph coordinates. preProcess writes it and
     * getOffset reads it.
     */
    private final Map offsets;

    /**
     * Extra node created when a representative has no parent of its own, so all parents of the
     * shared node get one common parent. reset removes it.
     */
    private Node dummyNode;
    /**
     * The NODE_ID_DPKEY provider that was in place before initialize wrapped it for the dummy
     * node. reset puts it back.
     */
    private DataProvider originalIds;


    /**
     * Creates a new helper instance for the  given tree.
     * Constructing the helper instance will change the hidden state of the graph.
     */
    public MultiParentTreeHelper(final LayoutGraph graph)
    {
        this.hider = new GraphHider(graph);
        this.dummyNode = null;
        this.offsets = new HashMap();
        // Besides hiding nodes, initialize may add a dummy node with edges and replace the
        // NODE_ID_DPKEY provider, so reset is needed to undo the construction.
        initialize(graph);
    }


    /**
     * Nodes currently hidden by this helper; the set changes as the processor steps hide and
     * unhide groups.
     */
    NodeCursor hiddenNodes()
    {
        return hider.hiddenNodes();
    }

    EdgeCursor hiddenEdges()
    {
        return hider.hiddenEdges();
    }

    /**
     * Reads the descriptor from MULTI_PARENT_DESCRIPTOR_DPKEY. A node without a graph, a graph
     * without that provider, or a node without an entry each get a new default
     * MultiParentDescriptor, so the result is never null.
     */
    static MultiParentDescriptor getMultiParentDescriptor(final Node node)
    {
        final Graph layoutGraph = node.getGraph();
        final DataProvider dataProvider = layoutGraph == null ? null : layoutGraph.getDataProvider(GenericTreeLayouter.MULTI_PARENT_DESCRIPTOR_DPKEY);
        return (dataProvider == null || dataProvider.get(node) == null) ? new MultiParentDescriptor() : (MultiParentDescriptor)dataProvider.get(node);
    }

    /**
     * Scans the nodes in graph order. For each unhandled node with several in-edges, it takes the
     * first in-edge's source as representative, marks all parents as multi-parent, and records
     * them as the representative's group. Parents other than the representative are queued for
     * hiding. The hiding happens only after the scan, so every in-degree read during the scan is
     * that of the full graph.
     */
    public void initialize(final LayoutGraph graph)
    {


        // This local set shadows the field of the same name. It only marks nodes already handled
        // or claimed during this scan, while the field records each node the cursor reaches.
        final Set visitedNodes = new HashSet();
        final NodeList nodesToHide = new NodeList();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
        {
            final Node node = nc.node();
            // Parents queued for hiding and children of a representative are added to the set
            // below. Such a node is therefore not handled again as a new shared node.
            if (visitedNodes.add(node))
            {
                if (node.inDegree() > 1)
                {
                    // The first in-edge decides the representative, so a different in-edge order
                    // changes which parent stays visible.
                    Node parent = node.firstInEdge().source();
                    for (NodeCursor parents = node.predecessors(); parents.ok(); parents.next())
                    {
                        final Node parent2 = parents.node();
                        // The representative is left out so it stays visible and keeps the shared
                        // node as its child. Each other parent is marked handled and queued for
                        // hiding.
                        if(parent2 != parent)
                        {
                            visitedNodes.add(parent2);
                            nodesToHide.add(parent2);
                        }
                        // Every parent, the representative included, is recorded as multi-parent.
                        multiParentNodes.add(parent2);
                    }

                    // Marks all children of the representative, the shared node among them, as
                    // handled.
                    for(NodeCursor successors = parent.successors(); successors.ok(); successors.next())
                    {
                        final Node child = successors.node();
                        visitedNodes.add(child);
                    }
                    // A representative without a parent gets a new common parent with an edge to
                    // each parent of the shared node. The group members thus become siblings,
                    // which preProcess relies on when it lays them out under that node.
                    if (parent.inDegree() == 0)
                    {
                        dummyNode = graph.createNode();
                        for(NodeCursor predecessors = node.predecessors(); predecessors.ok(); predecessors.next())
                        {
                            graph.createEdge(dummyNode, predecessors.node());
                        }
                        visitedNodes.add(dummyNode);
                        // Only when node ids are in use: the wrapper answers the dummy node with
                        // the node itself and forwards every other node to the original provider.
                        if(graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY) != null)
                        {
                            originalIds = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
                            final DataProvider ndp = new DataProviderAdapter()
                            {
                                public Object get(Object dataHolder)
                                {
                                    return dataHolder == dummyNode ? dataHolder : originalIds.get(dataHolder);
                                }
                            };
                            graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, ndp);
                        }
                    }
                    // The group is stored under the representative and lists the shared node's
                    // parents in predecessor order.
                    this.childGroups.put(parent, new NodeList(node.predecessors()));
                }
            }
            // Recorded for each node the cursor reaches, including nodes skipped above because
            // they were already handled.
            this.visitedNodes.put(node, Boolean.TRUE);
        }
        // Hiding the queued parents also hides their edges, so the visible graph shows a single
        // in-edge at the shared node.
        this.hider.hide(nodesToHide);
    }

    /**
     * Tests tree shape while ignoring duplicates. hideDuplicateNodes runs with a temporary hider,
     * Trees.isTree checks the rest, and unhideAll restores the graph before returning. Example:
     * A→x→C plus A→y→C with equal parent ids is no tree, but hiding y leaves the tree A→x→C.
     */
    public static boolean isTree(LayoutGraph graph)
    {
        GraphHider hider = new GraphHider(graph);
        hideDuplicateNodes(graph, hider, null);
        boolean result = Trees.isTree(graph);
        hider.unhideAll();
        return result;
    }


    /**
     * Groups nodes that have edges by key: sorted predecessors, sorted successors and the
     * PARENT_NODE_ID_DPKEY value. In each group of two or more, the first node in graph order
     * stays visible and the others are hidden. When duplicates is given, every member of such a
     * group maps to the kept node, which maps to itself; nodes without duplicates get no entry.
     */
    static void hideDuplicateNodes(LayoutGraph graph, GraphHider hider, NodeMap duplicates)
    {
        Map keyToList = new HashMap();
        // Keys are kept in first-seen order, so groups are handled in graph node order and not in
        // HashMap order. This makes the kept node the first one in graph order.
        List keys = new ArrayList();
        DataProvider idProvider = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
        for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
        {
            Node n = nc.node();
            // Nodes without edges are never grouped, so isolated nodes are not treated as
            // duplicates of each other.
            if(n.degree() > 0)
            {
                // Without the id provider the extra part of every key is null, so adjacency alone
                // decides.
                Object parentId = idProvider == null ? null : idProvider.get(n);
                ChildGroupKey key = new ChildGroupKey(n.predecessors(), n.successors(),
                    parentId);
                NodeList list = (NodeList)keyToList.get(key);
                if(list == null)
                {
                    list = new NodeList();
                    keys.add(key);
                    keyToList.put(key, list);
                }
                list.add(n);
            }
        }
        for(int i = 0; i < keys.size(); i++)
        {
            NodeList list = (NodeList)keyToList.get(keys.get(i));
            if(list.size() > 1)
            {
                NodeCursor c = list.nodes();
                Node n = c.node();
                if(duplicates != null)
                {
                    // The kept node maps to itself, so any group member leads to the kept node
                    // through the map.
                    duplicates.set(n, n);
                }
                c.next();
                while(c.ok())
                {
                    Node nn = c.node();
                    if(duplicates != null)
                    {
                        duplicates.set(nn, n);
                    }
                    hider.hide(nn);
                    c.next();
                }
            }
        }
    }

    /**
     * Returns the offset introduced by the given multi-parent tree at the given node.
     * @param node the node to which the offset should be determined
     * @return a point object indicating the local translation that was introduced when laying out the multi-parent tree.
     */
    YPoint getOffset(final Node node)
    {
        // A node for which preProcess stored no offset gets ORIGIN, so callers can add the result
        // without a null check.
        if (offsets.containsKey(node))
        {
            return (YPoint)offsets.get(node);
        }
        return YPoint.ORIGIN;
    }

    /**
     * Computes the bounds of the child group of the given root, optionally including node and edge labels.
     */
    public YRectangle calculateBounds(final LayoutGraph graph, final Node root, final Node rootParent, final GenericTreeLayouter.SubtreeShape nodeShapeProvider,
                                      final boolean considerNodeLabels, final boolean considerEdgeLabels,
                                      final Set multiParentNodes, final DataProvider cccProvider)
    {
        // The extremes start at opposite ends of the double range, so the first member sets all
        // four.
        final double inf = Double.MAX_VALUE;
        final double negInf = -Double.MAX_VALUE;

        final DataProvider nodeLabelLayoutProvider = graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY);
        final DataProvider edgeLabelLayoutProvider = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
        double minX = inf;
        double maxX = negInf;
        double minY = inf;
        double maxY = negInf;
        // root must be a key of childGroups; its group contains root itself.
        final NodeList children = (NodeList)childGroups.get(root);
        for(NodeCursor nc = children.nodes(); nc.ok(); nc.next())
        {
            final Node child = nc.node();
            final double cx;
            final double cy;
            // The root's position is its computeOffset location plus its stored offset. Other
            // members hold coordinates relative to the root since preProcess, so the same base is
            // added to them. Example: root at (100, 50) with offset (10, 0) and a member stored at
            // (40, 0) gives cx 150 and cy 50.
            if(child == root)
            {
                final YPoint rootLoc = computeOffset(graph, rootParent, nodeShapeProvider, cccProvider, child);
                final YPoint offset = getOffset(child);
                cx = rootLoc.getX() + offset.getX();
                cy = rootLoc.getY() + offset.getY();
            }
            else
            {
                final YPoint rootLoc = computeOffset(graph, rootParent, nodeShapeProvider, cccProvider, root);
                final YPoint offset = getOffset(root);
                cx = graph.getX(child) + rootLoc.getX() + offset.getX();
                cy = graph.getY(child) + rootLoc.getY() + offset.getY();
            }
            final double w = graph.getWidth(child);
            final double h = graph.getHeight(child);
            // The halo widens each member's box on each side by its halo values before it counts
            // toward the extremes.
            final NodeHalo halo = NodeHalo.getHalo(graph, child);
            minX = Math.min(minX, cx - halo.left);
            maxX = Math.max(maxX, cx + w + halo.right);
            minY = Math.min(minY, cy - halo.top);
            maxY = Math.max(maxY, cy + h + halo.bottom);

            if (considerNodeLabels && nodeLabelLayoutProvider != null)
            {
                LabelLayoutData[] nodeLabels = (LabelLayoutData[])nodeLabelLayoutProvider.get(child);
                if (nodeLabels != null)
                {
                    for (int i = 0; i < nodeLabels.length; ++i)
                    {
                        final LabelLayoutData nodeLabel = nodeLabels[i];
                        final YRectangle nodeLabelBounds = nodeLabel.getBounds().getBoundingBox();
                        // Node label boxes are read as offsets from the member's center, so they
                        // are placed around (cx + w/2, cy + h/2). Example: a 20 by 10 node at (0,
                        // 0) with a label box at (-5, 8) reaches down to y 13 plus the label
                        // height.
                        final double lx = cx + 0.5 * w;
                        final double ly = cy + 0.5 * h;
                        minX = Math.min(minX, lx + nodeLabelBounds.getX());
                        maxX = Math.max(maxX, lx + nodeLabelBounds.getX()+ nodeLabelBounds.getWidth());
                        minY = Math.min(minY, ly + nodeLabelBounds.getY());
                        maxY = Math.max(maxY, ly + nodeLabelBounds.getY() + nodeLabelBounds.getHeight());
                    }
                }
            }
        }
        // Labels of in-edges into multi-parent targets are measured. Those edges partly belong to
        // hidden group members, so the groups are unhidden for this step and hidden again at its
        // end.
        if (considerEdgeLabels && edgeLabelLayoutProvider != null)
        {
            // temporarily show the whole child group of the root
            hider.unhideNodes(children, true);
            // members of child groups of multi-parent children that are collected for the label computation
            NodeList helpHiddenNodes = new NodeList();
            Set hiddenLabeledMultiParent = new HashSet();
            EdgeList helpHiddenEdges = new EdgeList();
            // maps each unhidden group member to the representative of its group
            Map existingLabeledNodes = new HashMap();
            for (EdgeCursor outEdges = root.outEdges(); outEdges.ok(); outEdges.next())
            {
                final Edge outEdge = outEdges.edge();
                // Membership is tested against the passed set here; the branch below tests the
                // helper's own set through isMultiParent.
                final boolean targetMultiParent = multiParentNodes.contains(outEdge.target());
                if (targetMultiParent)
                {
                    // For a target that is a representative, its whole group is collected and
                    // every member but the target is unhidden. Each unhidden member is mapped to
                    // the target so its label positions can be based on the representative.
                    if (isMultiParent(outEdge.target()))
                    {
                        Node multiParentParent = outEdge.target();
                        hiddenLabeledMultiParent.add(multiParentParent);
                        for (NodeCursor ncc = ((NodeList)childGroups.get(multiParentParent)).nodes(); ncc.ok(); ncc.next())
                        {
                            Node helperNode = ncc.node();
                            helpHiddenNodes.add(helperNode);
                            if (helperNode != multiParentParent)
                            {
                                hider.unhideNode(helperNode, true);
                                existingLabeledNodes.put(helperNode, multiParentParent);
                            }
                        }
                        // Gathers the in-edges of the collected members; the loop below measures
                        // the labels of each gathered edge.
                        for (NodeCursor tnc = helpHiddenNodes.nodes(); tnc.ok(); tnc.next())
                        {
                            final Node indirectChild = tnc.node();
                            for (EdgeCursor ec = indirectChild.inEdges(); ec.ok(); ec.next())
                            {
                                helpHiddenEdges.add(ec.edge());
                            }
                        }
                        continue;
                    }
                    // A target found only in the passed set contributes its in-edges without
                    // unhiding anything.
                    for (EdgeCursor ec = outEdge.target().inEdges(); ec.ok(); ec.next())
                    {
                        helpHiddenEdges.add(ec.edge());
                    }
                    continue;
                }
            }
            // Each edge label box is read relative to the edge's target, whose position comes from
            // computeOffset, then corrected by what kind of target it is.
            for (EdgeCursor helpCursor = helpHiddenEdges.edges(); helpCursor.ok(); helpCursor.next())
            {
                final Edge edge = helpCursor.edge();
                final LabelLayoutData[] edgeLabels = (LabelLayoutData[])edgeLabelLayoutProvider.get(edge);
                if (edgeLabels != null)
                {
                    for (int i = 0; i < edgeLabels.length; ++i)
                    {
                        final LabelLayoutData edgeLabel = edgeLabels[i];
                        final YRectangle labelBoundingBox = edgeLabel.getBounds().getBoundingBox();
                        final Node target = edge.target();
                        final YPoint offset = computeOffset(graph, rootParent, nodeShapeProvider, cccProvider, target);
                        final boolean labeled = hiddenLabeledMultiParent.contains(target);
                        final double cx;
                        final double cy;
                        // A representative adds its stored offset. A group member in the helper's
                        // set also adds its representative's position and offset, because its own
                        // coordinates are relative to the representative. Any other target uses
                        // its position as it is.
                        if (labeled)
                        {
                            final YPoint t = getOffset(target);
                            cx = offset.getX() + t.getX();
                            cy = offset.getY() + t.getY();
                        }
                        else
                        {
                            if (isMultiParent(target))
                            {
                                final Node multiParent = (Node)existingLabeledNodes.get(target);
                                final YPoint base = computeOffset(graph, rootParent, nodeShapeProvider, cccProvider,
                                    multiParent);
                                final YPoint t = getOffset(multiParent);
                                cx = offset.getX() + base.getX() + t.getX();
                                cy = offset.getY() + base.getY() + t.getY();
                            }
                            else
                            {
                                cx = offset.getX();
                                cy = offset.getY();
                            }
                        }
                        minX = Math.min(minX, cx + labelBoundingBox.getX());
                        maxX = Math.max(maxX, cx + labelBoundingBox.getX() + labelBoundingBox.getWidth());
                        minY = Math.min(minY, cy + labelBoundingBox.getY());
                        maxY = Math.max(maxY, cy + labelBoundingBox.getY() + labelBoundingBox.getHeight());
                    }
                }
            }
            // Collected members go back into hiding. Representatives were visible before this step
            // and are left visible.
            if (!helpHiddenNodes.isEmpty())
            {
                for (NodeCursor hnc = helpHiddenNodes.nodes(); hnc.ok(); hnc.next())
                {
                    final Node helperNode = hnc.node();
                    if (!hiddenLabeledMultiParent.contains(helperNode))
                    {
                        hider.hide(helperNode);
                    }
                }
            }
            // Hides the root's own group again except root, matching the unhideNodes at the start
            // of the edge-label step.
            for (NodeCursor cnc = children.nodes(); cnc.ok(); cnc.next())
            {
                final Node helperNode = cnc.node();
                if (helperNode != root)
                {
                    hider.hide(helperNode);
                }
            }
        }
        // Width and height are the spans between the collected extremes.
        return new YRectangle(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Returns the location that BoundedNodePlacer.computeLocationWith computes for the given node
     * from rootParent, the shapes and cccProvider. This helper is passed along so that computation
     * can read its group data.
     */
    private YPoint computeOffset(final LayoutGraph graph, final Node rootParent,
                                 final GenericTreeLayouter.SubtreeShape nodeShapeProvider,
                                 final DataProvider cccProvider, final Node root)
    {
        return BoundedNodePlacer.computeLocationWith(root, rootParent, graph, nodeShapeProvider, cccProvider, this);
    }

    /**
     * Picks the matrix for the wrapper. A rotatable placer supplies its own, a DefaultNodePlacer
     * maps child placement 1, 2 and 3 to fixed matrices, and an ARNodePlacer gets ROT90 unless
     * horizontal. Any other placer gets DEFAULT. The wrapper uses the matrix to translate ports
     * and to orient the group buses.
     */
    public NodePlacer wrap(final NodePlacer placer)
    {
        AbstractRotatableNodePlacer.Matrix matrix = AbstractRotatableNodePlacer.Matrix.DEFAULT;
        if(placer instanceof AbstractRotatableNodePlacer)
        {
            matrix = ((AbstractRotatableNodePlacer)placer).getModificationMatrix();
        }
        else if(placer instanceof DefaultNodePlacer)
        {
            switch(((DefaultNodePlacer)placer).getChildPlacement())
            {
                case 1:
                    matrix = AbstractRotatableNodePlacer.Matrix.MIR_HOR_ROT90;
                    break;
                case 2:
                    matrix = AbstractRotatableNodePlacer.Matrix.MIR_HOR;
                    break;
                case 3:
                    matrix = AbstractRotatableNodePlacer.Matrix.ROT90;
                    break;
                default:
                    matrix = AbstractRotatableNodePlacer.Matrix.DEFAULT;
            }
        }
        else if(placer instanceof ARNodePlacer)
        {
            if(!((ARNodePlacer)placer).isHorizontal())
            {
                matrix = AbstractRotatableNodePlacer.Matrix.ROT90;
            }
            else
            {
                matrix = AbstractRotatableNodePlacer.Matrix.DEFAULT;
            }
        }
        return new WrappingNodePlacer(placer, matrix);
    }

    /**
     * Undoes initialize and the layout steps. All hidden nodes come back, the dummy node and its
     * edges are removed, the shared collections are cleared, and the original id provider is
     * restored.
     */
    public void reset(final LayoutGraph graph)
    {
        this.hider.unhideAll();
        if(this.dummyNode != null)
        {
            graph.removeNode(this.dummyNode);
            dummyNode = null;
        }
        this.childGroups.clear();
        this.multiParentNodes.clear();
        this.subtreeShapes.clear();
        this.visitedNodes.clear();
        // Set only when initialize wrapped the id provider while adding a dummy node.
        if(originalIds != null)
        {
            graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, originalIds);
        }
    }

    /**
     * When a subtree root hangs below a representative and is not itself a group member, its
     * in-edge labels from every group member are added to the subtree shape. The group is unhidden
     * only for this call, and afterwards the members other than the representative are hidden
     * again.
     */
    void applyIntegratedLabeling(final GenericTreeLayouter.SubtreeShape subtree, final byte direction,
                                 final double margin, final EdgeLabelOrientationSupport labelAnalyzer,
                                 final DataProvider sourcePortProvider,
                                 final EdgeMap dpSourcePortCandidates)
    {
        final Node node = subtree.getRoot();
        // The first parent is resolved toward parents, so a parent missing from visitedNodes is
        // replaced by the source of its own first in-edge.
        final Node repParent = node.inDegree() > 0 ? resolveNode(node.firstInEdge().source(), false) : null;
        if (node.inDegree() > 0 && isMultiParent(repParent) && !isMultiParent(node))
        {
            NodeList childGroup = (NodeList)childGroups.get(repParent);
            hider.unhideNodes(childGroup, true);
            new InEdgeLabels(node, (LayoutGraph)node.getGraph())
                    .addToShape(subtree, direction, margin,
                                                                       labelAnalyzer, true, sourcePortProvider, dpSourcePortCandidates);
            for (NodeCursor ncc = childGroup.nodes(); ncc.ok(); ncc.next())
            {
                Node parent = ncc.node();
                if(parent != repParent)
                {
                    hider.hide(parent);
                }
            }
        }
    }

    public boolean isMultiParent(Node node)
    {
        return this.multiParentNodes.contains(node);
    }

    /**
     * Picks the in-edge that stands for a node's parents. A node without in-edges gets null, and a
     * node with one gets that edge. Otherwise the first in-edge whose source is a representative
     * wins, falling back to the first in-edge. Example: in-edges from B and then A, with A a
     * representative, return the edge from A.
     */
    Edge getRepresentativeInEdge(final Node node)
    {
        if (node.inDegree() < 1)
        {
            return null;
        }
        else if (node.inDegree() < 2)
        {
            return node.firstInEdge();
        }
        for (EdgeCursor ec = node.inEdges(); ec.ok(); ec.next())
        {
            final Edge e = ec.edge();
            if (childGroups.containsKey(e.source()))
            {
                return e;
            }
        }
        return node.firstInEdge();
    }

    /**
     * True when the node's first parent, after resolveNode toward parents, is a multi-parent node;
     * nodes without in-edges give false.
     */
    public boolean isChildOfMultiParent(final Node node)
    {
        return (node.inDegree() > 0 && multiParentNodes.contains(resolveNode(node.firstInEdge().source(), false)));
    }

    /**
     * A node recorded in visitedNodes is returned unchanged. Any other node is replaced by one
     * neighbor: toward children the target of its first out-edge, toward parents the source of its
     * first in-edge. The step toward children is taken only when the node has in-degree above
     * zero, and toward parents only when it has out-degree above zero; otherwise the node is
     * returned.
     */
    private Node resolveNode(Node node, boolean childDir)
    {
        if(!Boolean.TRUE.equals(visitedNodes.get(node)))
        {
            if(childDir)
            {
                node = (node.inDegree() > 0 ? (node).firstOutEdge().target() : node);
            }
            else
            {
                node = (node.outDegree() > 0 ? (node).firstInEdge().source() : node);
            }
        }
        return node;
    }

    /**
     * True when the first parent or any child is a multi-parent node. Unlike isChildOfMultiParent,
     * the parent is used without resolveNode.
     */
    public boolean isAdjacentToMultiParent(Node o)
    {
        if (o.inDegree() > 0 && isMultiParent(o.firstInEdge().source()))
        {
            return true;
        }
        for (NodeCursor ncc2 = o.successors(); ncc2.ok(); ncc2.next())
        {
            boolean e2 = isMultiParent(ncc2.node());
            if (e2)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Key used by hideDuplicateNodes. Two nodes get equal keys when they have the same
     * predecessors, the same successors and equal extra values, whatever order their edges were
     * created in.
     */
    static class ChildGroupKey
    {
        private NodeList predecessors;
        private NodeList successors;
        private Object extra;

        ChildGroupKey(NodeCursor predecessors, NodeCursor successors, Object extra)
        {
            this.extra = extra;
            this.predecessors = new NodeList(predecessors);
            // Sorting both lists by node index makes them independent of edge order, so equal
            // neighbor sets give equal lists.
            this.predecessors.sort(new Comparator() {
                public int compare(Object lhs, Object rhs)
                {
                    return Comparators.compare(((Node)lhs).index(),
                                               ((Node)rhs).index());
                }
            });
            this.successors = new NodeList(successors);
            this.successors.sort(new Comparator() {
                public int compare(Object lhs, Object rhs)
                {
                    return Comparators.compare(((Node)lhs).index(),
                                               ((Node)rhs).index());
                }
            });
        }

        /**
         * extra is compared first, with two null values counting as equal, then the sorted
         * predecessor and successor lists.
         */
        public boolean equals(Object o)
        {
            if(this == o) return true;
            if(o == null || getClass() != o.getClass()) return false;

            ChildGroupKey that = (ChildGroupKey)o;

            if(extra != null ? !extra.equals(that.extra) : that.extra != null)
                return false;
            if(!predecessors.equals(that.predecessors)) return false;
            if(!successors.equals(that.successors)) return false;

            return true;
        }

        /**
         * Combines the same three parts as equals with factor 31, so equal keys share a hash code
         * and meet in the HashMap.
         */
        public int hashCode()
        {
            int result = predecessors.hashCode();
            result = 31 * result + successors.hashCode();
            result = 31 * result + (extra != null ? extra.hashCode() : 0);
            return result;
        }
    }

    /**
     * Hands child connectors and subtree placement to the wrapped placer and substitutes stored
     * group shapes for representatives. It also adds a WrappingProcessor that lays out, routes and
     * labels the child groups around the wrapped placer's own processor.
     */
    class WrappingNodePlacer extends AbstractRotatableNodePlacer
    {
        private final NodePlacer wrappedPlacer;

        public WrappingNodePlacer(final NodePlacer placer, final Matrix mX)
        {
            // The matrix goes to the superclass; the processor reads it back through
            // getModificationMatrix and modificationMatrix.
            super(mX);
            wrappedPlacer = placer;
        }


        public void determineChildConnectors(final Node rootNode, final DataMap childrenConnectorMap)
        {
            this.wrappedPlacer.determineChildConnectors(rootNode, childrenConnectorMap);
        }

        /**
         * determineChildConnectors delegates as a whole, so this per-child hook of the superclass
         * is bypassed and throws if called.
         */
        protected byte determineChildConnector(final Node parent)
        {
            throw new UnsupportedOperationException("This method should not be reached since the wrapped NodePlacer determines the child connector.");
        }

        public GenericTreeLayouter.SubtreeShape placeSubtree(final DataProvider nodeShapeProvider,
                                       final DataProvider ccConfiguratorProvider,
                                       final LayoutGraph graph,
                                       final Node root,
                                       final byte childConnector)
        {
            // For a representative whose group preProcess has already placed, the stored group
            // shape replaces the node's own shape, so the wrapped placer reserves room for the
            // whole group. Other nodes use the given provider.
            DataProviderAdapter preservingNodeShapeProvider = new DataProviderAdapter()
            {


                public Object get(Object dataHolder)
                {
                    return subtreeShapes.containsKey(dataHolder) ? subtreeShapes.get(dataHolder) : nodeShapeProvider.get((Node)dataHolder);
                }
            };
            return this.wrappedPlacer.placeSubtree(preservingNodeShapeProvider,
                                                   ccConfiguratorProvider, graph, root, childConnector);
        }

        /**
         * placeSubtree with providers delegates to the wrapped placer, so this per-bounds variant
         * of the superclass is bypassed and throws if called.
         */
        protected SubtreeBounds placeSubtree(final Node root, final byte freeChildConnectors)
        {
            throw new UnsupportedOperationException("This method should not be reached since the wrapped NodePlacer places the subtree.");
        }

        /**
         * The wrapped placer's processor, which may be null, becomes the delegate; this placer's
         * matrix is passed along for the group steps.
         */
        public Processor createProcessor(GenericTreeLayouter layouter, LayoutGraph graph, Node root)
        {
            return new WrappingProcessor(
                    this.wrappedPlacer.createProcessor(layouter, graph, root),
                    layouter, graph, root, this.modificationMatrix);
        }

        /**
         * A Processor implementation that handles the placement of multi parent children as well as the placement
         * of its supertree (that the children are added to) by wrapping an encapsulated processor instance.
         *
         */
        private class WrappingProcessor implements Processor {
            private static final int INITIAL_STATE = 0;
            private static final int NODE_STATE = 2;
            private static final int EDGE_STATE = 1;
            private static final int FINAL_STATE = 3;

            private final LayoutGraph graph;
            private final Node root;
            private final Processor delegate;
            private final GenericTreeLayouter layouter;
            private final Matrix matrix;
            private final MultiParentDescriptor descriptor;
            /**
             * The port-constraint providers found at preProcess time. preProcess may replace them
             * with relaxed ones, and postProcess puts these back.
             */
            private DataProvider sourcePortConstraints;
            private DataProvider targetPortConstraints;
            /**
             * Translation applied to the root in postProcess, in graph coordinates, computed from
             * the group layout in preProcess.
             */
            private YPoint offset;
            /**
             * Half the width of the group bounds in rotated coordinates. postProcess places the
             * bus bend points this far before and after the root center.
             */
            private double halfExtent;
            /**
             * Port points of the root, in rotated coordinates, saved by assignPortsAround when the
             * root is multi-parent. routeEdges writes them back, since preProcess moves the root's
             * out-edge ports to its center.
             */
            private YPoint firstInEdgePoint;
            private YPoint firstOutEdgePoint;
            /**
             * The port assignment map given to preProcess; postProcess writes the saved entries
             * back into it.
             */
            private DataMap portAssignments;
            /**
             * Original port assignments of multi-parent nodes whose map entry createPortAssignment
             * replaced, keyed by node, kept until postProcess.
             */
            private EdgeMap savedEdgeData;
            /**
             * Source port of the in-edge of an unrecorded parent, captured in createBendMap and
             * then applied by routeEdges to the in-edges of every member.
             */
            private YPoint savedSourcePoint;

            /**
             *
             * @param delegate the Processor to delegate node subtree layouting to
             * @param layouter the layouter that created the Processor
             * @param graph the graph to operate on
             * @param root the root of the node subtree to place
             * @param matrix the rotation matrix
             */
            public WrappingProcessor(final Processor delegate, final GenericTreeLayouter layouter,
                                     final LayoutGraph graph, final Node root, final Matrix matrix) {
                super();
                this.graph = graph;
                this.root = root;
                this.delegate = delegate;
                this.layouter = layouter;
                this.matrix = matrix;
                // The root's descriptor supplies the bus spacing and edge style used by routeBus
                // and routeEdges.
                this.descriptor = getMultiParentDescriptor(root);
            }


            /**
             * Sets up the data structures given the initial graph state.
             * Relaxes the port constraints of the child group of the root, assigns ports around the root and,
             * if the root represents a child group, places the group and stores its shape and offset.
             * Afterwards the wrapped processor is invoked.
             * @param dp data maps
             * @param portAssignment the port assignments of the nodes
             * @param extra extra data providers
             */
            public void preProcess(final DataMap dp, final DataMap portAssignment, final DataMap extra) {
                // Both providers are captured before any replacement below, so postProcess can
                // restore them.
                this.targetPortConstraints = this.graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
                this.sourcePortConstraints = this.graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
                DataMap dataMap = portAssignment;
                this.portAssignments = dataMap;

                this.savedEdgeData = Maps.createHashedEdgeMap();

                // Only a group representative with at least one port-constraint provider relaxes
                // constraints. The group is unhidden so the edges of all members can be reached.
                if(MultiParentTreeHelper.this.childGroups.containsKey(this.root) && (sourcePortConstraints != null || targetPortConstraints != null)) //relax the port constraints of the group to any side
                {
                    final HashMap anySideSourcePortConstraints = new HashMap();
                    final HashMap anySideTargetPortConstraints = new HashMap();
                    final NodeList group = (NodeList)MultiParentTreeHelper.this.childGroups.get(this.root);
                    MultiParentTreeHelper.this.hider.unhideNodes(group, true);
                    if(sourcePortConstraints != null)
                    {
                        EdgeCursor ec = null;
                        PortConstraint pc = null;
                        Edge e = null;
                        NodeCursor nc = group.nodes();
                        while(nc.ok())
                        {
                            ec = nc.node().outEdges();
                            while(ec.ok())
                            {
                                e = ec.edge();
                                pc = (PortConstraint)sourcePortConstraints.get(e);
                                if(pc != null)
                                {
                                    // The side becomes ANY_SIDE while the strength is kept; edges
                                    // without a constraint stay without one.
                                    anySideSourcePortConstraints.put(e, PortConstraint.create(PortConstraint.ANY_SIDE, pc.isStrong()));
                                }
                                ec.next();
                            }
                            nc.next();
                        }
                        // The wrapper answers relaxed edges from the map and every other edge from
                        // the original provider.
                        this.graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, new DataProviderAdapter()
                        {
                            public Object get(final Object dataHolder)
                            {
                                return anySideSourcePortConstraints.containsKey(dataHolder) ? anySideSourcePortConstraints.get(dataHolder) : sourcePortConstraints.get(dataHolder);
                            }
                        });
                    }
                    if(targetPortConstraints != null)
                    {
                        final NodeCursor nc = group.nodes();
                        while(nc.ok())
                        {
                            for(EdgeCursor ec = nc.node().inEdges(); ec.ok(); ec.next())
                            {
                                final Edge edge = ec.edge();
                                final PortConstraint pc = (PortConstraint)targetPortConstraints.get(edge);
                                if(pc != null)
                                {
                                    anySideTargetPortConstraints.put(edge, PortConstraint.create(PortConstraint.ANY_SIDE, pc.isStrong()));
                                }
                            }
                            nc.next();
                        }
                        this.graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, new DataProviderAdapter()
                        {
                            public Object get(final Object dataHolder)
                            {
                                return anySideTargetPortConstraints.containsKey(dataHolder) ? anySideTargetPortConstraints.get(dataHolder) : targetPortConstraints.get(dataHolder);
                            }
                        });
                    }
                    // Hiding the group hides the root too, so the root is unhidden with its edges
                    // to restore the state from before this block.
                    MultiParentTreeHelper.this.hider.hide(group);
                    MultiParentTreeHelper.this.hider.unhideNode(this.root, true);
                }
                // Ports around the root and its neighbors are assigned before the group layout,
                // which reads those port positions.
                assignPortsAround(portAssignment, this.root);

                // Lays out the child group. The members are placed as the only children of the
                // root's parent, measured in the rotated frame, and folded into one shape stored
                // for the root.
                if(MultiParentTreeHelper.this.childGroups.containsKey(this.root))
                {
                    // The root's parent is a common parent of all group members, possibly the
                    // dummy node.
                    final Node parent = this.root.firstInEdge().source();
                    DataProvider ccProvider = createNodeShapeProvider(parent, true);
                    final NodeList childNodes = new NodeList();
                    NodeCursor nc;
                    // The parent's other children are hidden so the placer sees only the group.
                    for(nc = parent.successors(); nc.ok(); nc.next())
                    {
                        final Node child = nc.node();
                        if(child != this.root)
                        {
                            childNodes.add(child);
                        }
                    }
                    MultiParentTreeHelper.this.hider.hide(childNodes);
                    final NodeList childGroup = (NodeList)MultiParentTreeHelper.this.childGroups.get(this.root);
                    MultiParentTreeHelper.this.hider.unhideNodes(childGroup, true);
                    final Node parentRepresentative = MultiParentTreeHelper.this.resolveNode(parent, false);
                    final NodeList parentGroup = (NodeList)MultiParentTreeHelper.this.childGroups.get(parentRepresentative);
                    // The parent's group is unhidden only when integrated labeling is on and the
                    // parent's representative is a multi-parent node with a non-empty group. Only
                    // then are in-edge labels from every parent measured.
                    final boolean integrateEdgeLabels = parentGroup != null && (!parentGroup.isEmpty()) && this.layouter.isIntegratedEdgeLabeling() && MultiParentTreeHelper.this.isMultiParent(parentRepresentative);
                    if (integrateEdgeLabels)
                    {
                        MultiParentTreeHelper.this.hider.unhideNodes(parentGroup, true);
                    }
                    for(EdgeCursor ec = this.root.outEdges(); ec.ok(); ec.next())
                    {
                        final Edge edge = ec.edge();
                        // The root's out-edges start at its center for measuring; routeEdges later
                        // puts back the ports saved by assignPortsAround.
                        this.setTranslatedSourceRel(edge, YPoint.ORIGIN);
                    }
                    this.layouter.sortOutEdges(parent);
                    // The group is placed by a SimpleNodePlacer configured from the parent's
                    // descriptor, not by the wrapped placer.
                    final NodePlacer placer = this.createPlacer(this.matrix, parent);
                    // placeSubtree may move the parent, so its location is saved here and set back
                    // after placement.
                    final YPoint parentLocation = this.graph.getLocation(parent);
                    EdgeList tempEdges = new EdgeList();
                    // A parent missing from visitedNodes, such as the dummy node, gets temporary
                    // edges to the members other than the root. They are removed right after
                    // placement.
                    if(!Boolean.TRUE.equals(MultiParentTreeHelper.this.visitedNodes.get(parent)))
                    {
                        nc = childGroup.nodes();
                        while(nc.ok())
                        {
                            final Node child = nc.node();
                            if(child != this.root)
                            {
                                tempEdges.add(this.graph.createEdge(parent, child));
                            }
                            nc.next();
                        }
                    }
                    // One provider serves as both shape provider and connector provider; its
                    // shapes reserve space below each member's out-edge.
                    placer.placeSubtree(ccProvider, ccProvider, this.graph, parent, (byte)0);
                    if(!tempEdges.isEmpty())
                    {
                        for(EdgeCursor ec = tempEdges.edges(); ec.ok(); ec.next())
                        {
                            final Edge e = ec.edge();
                            this.graph.removeEdge(e);
                        }
                    }
                    this.graph.setLocation(parent, parentLocation);
                    // A second provider without the reserved segments measures the placed group,
                    // so those segments do not widen the stored shape.
                    ccProvider = createNodeShapeProvider(parent, false);
                    // The bounds start from the root's shape in the rotated frame and grow by each
                    // member's subtree and node bounds.
                    final SubtreeBounds pathBounds = new SubtreeBounds(this.matrix, (GenericTreeLayouter.SubtreeShape)ccProvider.get(this.root));
                    double minIn = Double.MAX_VALUE;
                    double maxIn = -Double.MAX_VALUE;
                    double minOut = Double.MAX_VALUE;
                    double maxOut = -Double.MAX_VALUE;
                    nc = childGroup.nodes();
                    while(nc.ok())
                    {
                        final Node child = nc.node();
                        final SubtreeBounds childBounds = new SubtreeBounds(this.matrix, (GenericTreeLayouter.SubtreeShape)ccProvider.get(child));

                        pathBounds.merge(childBounds);
                        final Rectangle2D rect = childBounds.getNodeBounds();
                        pathBounds.getBounds().extend(rect.getMinX(), rect.getMaxX(), rect.getMinY(), rect.getMaxY());
                        // Bus extents in rotated coordinates: the x range of the members' first
                        // in-edge targets and of all their out-edge sources. Example: in-ports at
                        // x 0, 40 and 80 give minIn 0 and maxIn 80.
                        final YPoint in = this.getTranslatedTargetAbs(child.firstInEdge());
                        minIn = Math.min(minIn, in.getX());
                        maxIn = Math.max(maxIn, in.getX());
                        for(EdgeCursor ec = child.outEdges(); ec.ok(); ec.next())
                        {
                            final YPoint out = this.getTranslatedSourceAbs(ec.edge());
                            minOut = Math.min(minOut, out.getX());
                            maxOut = Math.max(maxOut, out.getX());
                        }
                        // Members other than the root are stored relative to the root's location;
                        // calculateBounds and postProcess add the root position back.
                        if(child != this.root)
                        {
                            this.graph.setLocation(child, this.graph.getX(child) - this.graph.getX(this.root), this.graph.getY(child) - this.graph.getY(this.root));
                        }
                        nc.next();
                    }
                    // The bus segments become part of the group shape, so the wrapped placer keeps
                    // space for them.
                    this.routeBus(pathBounds, minIn, maxIn, minOut, maxOut);
                    final Rectangle2D pathRect = pathBounds.getNodeBounds();
                    // offX and offY are the gap between the center of the merged node bounds and
                    // the center of the node box; the whole shape is shifted by this gap. Example:
                    // node bounds centered at x 60 and a node box centered at x 20 give offX 40.
                    final double offX = pathRect.getCenterX() - pathBounds.getNodeBox().getCenterX();
                    final double offY = pathRect.getCenterY() - pathBounds.getNodeCenterY();
                    pathBounds.getBorderLine(0).addOffset(offX);
                    pathBounds.getBorderLine(2).addOffset(offX);
                    pathBounds.getBorderLine(1).addValueOffset(offX);
                    pathBounds.getBorderLine(3).addValueOffset(offX);
                    pathBounds.getBorderLine(0).addValueOffset(offY);
                    pathBounds.getBorderLine(2).addValueOffset(offY);
                    pathBounds.getBorderLine(1).addOffset(offY);
                    pathBounds.getBorderLine(3).addOffset(offY);
                    pathBounds.getNodeBox().move(offX, offY);
                    pathBounds.getBounds().move(offX, offY);
                    // The connector is placed at the top center of the moved node box.
                    pathBounds.setConnector(pathBounds.getNodeBox().getCenterX(), pathBounds.getNodeTop());
                    pathBounds.updateConnector();
                    pathBounds.updateBounds();
                    // The shape is stored before the bounds are cut back to the node box on the
                    // next lines.
                    MultiParentTreeHelper.this.subtreeShapes.put(this.root, pathBounds.getShape());
                    final GenericTreeLayouter.SubtreeShape.NodeBox extents = pathBounds.getNodeBox();
                    pathBounds.getBounds().set(extents.getMinX(), extents.getMaxX(), extents.getMinY(), extents.getMaxY());
                    // Converted back to graph coordinates with the inverse matrix; under DEFAULT
                    // an offset of (40, 0) stays (40, 0).
                    this.offset = AbstractRotatableNodePlacer.translatePoint(this.matrix.inverse(), new YPoint(offX, offY));
                    MultiParentTreeHelper.this.offsets.put(this.root, this.offset);
                    this.halfExtent = 0.5 * pathBounds.getWidth();
                    // Restores the hidden state: the group is hidden except the root, the parent
                    // group is treated likewise, and the parent's other children return.
                    MultiParentTreeHelper.this.hider.hide(childGroup);
                    MultiParentTreeHelper.this.hider.unhideNode(this.root, true);
                    if (integrateEdgeLabels)
                    {
                        MultiParentTreeHelper.this.hider.hide(parentGroup);
                        MultiParentTreeHelper.this.hider.unhideNode(parentRepresentative, true);
                    }
                    MultiParentTreeHelper.this.hider.unhideNodes(childNodes, true);
                }
                if (this.delegate != null)
                {
                    this.delegate.preProcess(dp, portAssignment, extra);
                }
            }

            /**
             * Node shapes come from the layouter. With integrated labeling, each node other than
             * parent also gets its in-edge labels added, using the direction of this matrix and
             * margin 2.0.
             */
            private DataProviderAdapter createNodeShapeProvider(final Node parent, final boolean enforceEmptySpots)
            {
                DataProviderAdapter ccProvider = new DataProviderAdapter()
                {
                    public Object get(final Object dataHolder)
                    {
                        final Node node = (Node)dataHolder;
                        final GenericTreeLayouter.SubtreeShape shape = WrappingProcessor.this.layouter.getNodeShape(node);
                        if (WrappingProcessor.this.layouter.isIntegratedEdgeLabeling() && node != parent)
                        {
                            new InEdgeLabels(node, WrappingProcessor.this.graph).addToShape(shape, (byte)WrappingProcessor.this.getPlacementDirection(WrappingProcessor.this.matrix),
                                2.0, WrappingProcessor.this.layouter.getLabelSupport(), false, WrappingProcessor.this.layouter.getSourcePortConstraints(), WrappingProcessor.this.layouter.getSourcePortCandidates());
                        }
                        if (enforceEmptySpots)
                        {
                            // keep the space below the out edge of the node free
                            final YPoint sp = WrappingProcessor.this.graph.getSourcePointAbs(node.firstOutEdge());
                            // The segment runs 1000 units down from the shape's bottom at the x of
                            // the first out-edge's source, so every node queried with
                            // enforceEmptySpots needs an out-edge.
                            shape.addLineSegment(sp.getX(), shape.getMaxY(), sp.getX(), shape.getMaxY() + 1000.0);
                        }
                        return shape;
                    }
                };
                return ccProvider;
            }

            /**
             * Assigns ports for the node and then for each neighbor, each through
             * createPortAssignment so group-aware rules apply. Out-edges are sorted before ports
             * are placed.
             */
            private void assignPortsAround(final DataMap portAssigments, final Node node)
            {
                prepareNode(node);
                createPortAssignment(portAssigments, node).assignPorts(this.graph, node);
                for(NodeCursor nc = node.neighbors(); nc.ok(); nc.next())
                {
                    final Node neighbor = nc.node();
                    prepareNode(neighbor);
                    createPortAssignment(portAssigments, neighbor).assignPorts(this.graph, neighbor);
                }
                // The saved first in-edge and out-edge points require a multi-parent node with
                // both edges present; routeEdges writes them back after preProcess has moved the
                // ports.
                if(MultiParentTreeHelper.this.isMultiParent(node))
                {
                    this.firstInEdgePoint = this.getTranslatedTargetRel(node.firstInEdge());
                    this.firstOutEdgePoint = this.getTranslatedSourceRel(node.firstOutEdge());
                }
            }


            /**
             * Nodes without out-edges are not sorted.
             */
            private void prepareNode(final Node node)
            {
                if(node.outDegree() > 0)
                {
                    this.layouter.sortOutEdges(node);
                }
            }

            /**
             * Provides supportive PortAssignment instances for port assignment of a node
             * @param portAssignmentDataProvider port assignments specified for the nodes or null if not specified
             * @param node the node in question
             * @return a compound PortAssignment instance
             */
            private PortAssignment createPortAssignment(final DataMap portAssignmentDataProvider, final Node node) 
            {
                final PortAssignment portAssignment;
                // The node's own entry in the map wins; a missing map or entry falls back to the
                // layouter's default assignment.
                if(portAssignmentDataProvider == null || portAssignmentDataProvider.get(node) == null)
                {
                    portAssignment = this.layouter.getDefaultPortAssignment();
                }
                else
                {
                    portAssignment = (PortAssignment)portAssignmentDataProvider.get(node);
                }
                // Group members get an assignment that unifies their ports across the group; other
                // nodes get one that aligns their ports with group edges.
                if(MultiParentTreeHelper.this.isMultiParent(node))
                {
                    return new PortAssignment()
                    {
                        public void assignPorts(final LayoutGraph graph, final Node node)
                        {
                            // A DefaultPortAssignment in mode 1 is used as given. Any other
                            // assignment is replaced for this node by a mode 0
                            // DefaultPortAssignment. The map entry is swapped too, with the
                            // original kept in savedEdgeData until postProcess.
                            if(portAssignment instanceof DefaultPortAssignment && ((DefaultPortAssignment)portAssignment).getMode() == 1)
                            {
                                portAssignment.assignPorts(graph, node);
                            }
                            else
                            {
                                new DefaultPortAssignment((byte)0).assignPorts(graph, node);
                                if(portAssignmentDataProvider != null)
                                {
                                    savedEdgeData.set(node, portAssignmentDataProvider.get(node));
                                    portAssignmentDataProvider.set(node, new DefaultPortAssignment((byte)0));
                                }
                            }
                            // node must be a representative, since its group is looked up
                            // directly. Its group, the resolved parent's group and the groups
                            // behind its out-edges are unhidden so that all member edges exist
                            // while ports are set.
                            final NodeList childNodes = (NodeList)MultiParentTreeHelper.this.childGroups.get(node);
                            MultiParentTreeHelper.this.hider.unhideNodes(childNodes, true);

                            final NodeList parents = new NodeList();
                            final Node parent = resolveNode(node.firstInEdge().source(), false);
                            if(MultiParentTreeHelper.this.childGroups.containsKey(parent))
                            {
                                parents.addAll((NodeList)MultiParentTreeHelper.this.childGroups.get(parent));
                                MultiParentTreeHelper.this.hider.unhideNodes(parents, true);
                            }

                            boolean isLeaf;
                            final NodeList neighborChildren = new NodeList();
                            final NodeList neighbors = new NodeList();
                            // Each out-edge target is resolved toward children; a target that is a
                            // representative adds its whole group to the list unhidden below.
                            for(EdgeCursor ec = node.outEdges(); ec.ok(); ec.next())
                            {
                                final Edge outEdge = ec.edge();
                                final Node target = resolveNode(outEdge.target(), true);
                                neighbors.add(target);
                                isLeaf = !MultiParentTreeHelper.this.childGroups.containsKey(target);
                                if(!isLeaf)
                                {
                                    neighborChildren.addAll((NodeList)MultiParentTreeHelper.this.childGroups.get(target));
                                }
                            }
                            isLeaf = neighborChildren.isEmpty();
                            if(!isLeaf)
                            {
                                MultiParentTreeHelper.this.hider.unhideNodes(neighborChildren, true);
                            }

                            // Each member gets ports from the base assignment. Then all its
                            // in-edges take the first in-edge's target port, and all its out-edges
                            // take the first out-edge's source port, so edges from several parents
                            // meet at one point. Example: in-edges from A and B both end where A's
                            // edge ends.
                            NodeCursor nc = childNodes.nodes();
                            while(nc.ok())
                            {
                                final Node child = nc.node();
                                portAssignment.assignPorts(graph, child);
                                final YPoint inPort = graph.getTargetPointRel(child.firstInEdge());
                                final YPoint outPort = graph.getSourcePointRel(child.firstOutEdge());
                                for(EdgeCursor ec = child.inEdges(); ec.ok(); ec.next())
                                {
                                    final Edge inEdge = ec.edge();
                                    graph.setTargetPointRel(inEdge, inPort);
                                }
                                for(EdgeCursor ec = child.outEdges(); ec.ok(); ec.next())
                                {
                                    final Edge outEdge2 = ec.edge();
                                    graph.setSourcePointRel(outEdge2, outPort);
                                }
                                nc.next();
                            }
                            // Hidden state is restored group by group: each unhidden group is
                            // hidden and its representative unhidden with edges, the node's own
                            // group last.
                            if(!parents.isEmpty())
                            {
                                MultiParentTreeHelper.this.hider.hide(parents);
                                MultiParentTreeHelper.this.hider.unhideNode(parent, true);
                            }
                            if(!neighborChildren.isEmpty())
                            {
                                MultiParentTreeHelper.this.hider.hide(neighborChildren);
                                MultiParentTreeHelper.this.hider.unhideNodes(neighbors, true);
                            }
                            MultiParentTreeHelper.this.hider.hide(childNodes);
                            MultiParentTreeHelper.this.hider.unhideNode(node, true);
                        }
                    };
                }
                else
                {
                    return new PortAssignment()
                    {
                        public void assignPorts(final LayoutGraph graph, final Node node)
                        {
                            portAssignment.assignPorts(graph, node);
                            // When the resolved parent is a representative, its group is unhidden.
                            // Then all in-edges, including those from hidden members, end at the
                            // first in-edge's target point.
                            if(node.inDegree() > 0)
                            {
                                final Node rep = resolveNode(node.firstInEdge().source(), false);
                                if(MultiParentTreeHelper.this.childGroups.containsKey(rep))
                                {
                                    final NodeList childNodes = (NodeList)MultiParentTreeHelper.this.childGroups.get(rep);
                                    MultiParentTreeHelper.this.hider.unhideNodes(childNodes, true);
                                    final YPoint inPort = graph.getTargetPointRel(node.firstInEdge());
                                    for(EdgeCursor ec = node.inEdges(); ec.ok(); ec.next())
                                    {
                                        final Edge inEdge = ec.edge();
                                        graph.setTargetPointRel(inEdge, inPort);
                                    }
                                    MultiParentTreeHelper.this.hider.hide(childNodes);
                                    MultiParentTreeHelper.this.hider.unhideNode(rep, true);
                                }
                            }
                            // Iterates over a copy of the out-edges, so hiding and unhiding inside
                            // the loop does not act on the list being walked.
                            for(EdgeCursor ec = new EdgeList(node.outEdges()).edges(); ec.ok(); ec.next())
                            {
                                final Edge edge = ec.edge();
                                final Node otherParent = resolveNode(edge.target(), true);
                                // When an out-edge leads to a representative, the first in-edge of
                                // every other member of that group is set to leave at this edge's
                                // source point.
                                if(MultiParentTreeHelper.this.childGroups.containsKey(otherParent))
                                {
                                    final NodeList childNodes2 = (NodeList)MultiParentTreeHelper.this.childGroups.get(otherParent);
                                    MultiParentTreeHelper.this.hider.unhideNodes(childNodes2, true);
                                    final YPoint outPort = graph.getSourcePointRel(edge);
                                    for(NodeCursor nc = childNodes2.nodes(); nc.ok(); nc.next())
                                    {
                                        final Node child = nc.node();
                                        if(child != otherParent)
                                        {
                                            graph.setSourcePointRel(child.firstInEdge(), outPort);
                                        }
                                    }
                                    MultiParentTreeHelper.this.hider.hide(childNodes2);
                                    MultiParentTreeHelper.this.hider.unhideNode(otherParent, true);
                                }
                            }
                        }
                    };
                }
            }

            /**
             * Adds bus lines to the group shape in rotated coordinates. Above the group a bus
             * spans minIn to maxIn one spacing above the node top; below, one spans minOut to
             * maxOut one spacing below the bottom. Each is joined by vertical segments to the
             * center line. Edge style 0 draws each horizontal part as two segments peaking at midX
             * one more spacing out; other styles draw a straight line. Example: spacing 10 and
             * node top 0 give topY -10 and a peak at y -20.
             */
            private void routeBus(final SubtreeBounds metrics, final double minIn, final double maxIn,
                                  final double minOut, final double maxOut)
            {
                final double spacing = this.descriptor.getMinimumBusDistance();
                final double topY = metrics.getNodeTop() - spacing;
                final double bottomY = metrics.getMaxY() + spacing;
                final double midX = metrics.getNodeCenterX();
                final double trunkY = metrics.getNodeCenterY();
                metrics.addLineSegment(minIn, trunkY, minIn, topY);
                if (this.descriptor.getEdgeStyle() == 0)
                {
                    metrics.addLineSegment(minIn, topY, midX, topY - spacing);
                    metrics.addLineSegment(midX, topY - spacing, maxIn, topY);
                }
                else
                {
                    metrics.addLineSegment(minIn, topY, maxIn, topY);
                }
                metrics.addLineSegment(maxIn, topY, maxIn, trunkY);
                metrics.addLineSegment(minOut, trunkY, minOut, bottomY);
                if (this.descriptor.getEdgeStyle() == 0)
                {
                    metrics.addLineSegment(minOut, bottomY, midX, bottomY + spacing);
                    metrics.addLineSegment(midX, bottomY + spacing, maxOut, bottomY);
                }
                else
                {
                    metrics.addLineSegment(minOut, bottomY, maxOut, bottomY);
                }
                metrics.addLineSegment(maxOut, bottomY, maxOut, trunkY);
                metrics.updateBounds();
            }

            private YPoint getTranslatedSourceAbs(final Edge edge)
            {
                // The getters map graph points into the rotated frame with the modification
                // matrix. The setters below apply the inverse, so a point given in the rotated
                // frame lands correctly in graph coordinates.
                return AbstractRotatableNodePlacer.translatePoint(WrappingNodePlacer.this.getModificationMatrix(), this.graph.getSourcePointAbs(edge));
            }

            private YPoint getTranslatedTargetAbs(final Edge edge)
            {
                return AbstractRotatableNodePlacer.translatePoint(WrappingNodePlacer.this.getModificationMatrix(), this.graph.getTargetPointAbs(edge));
            }

            private YPoint getTranslatedSourceRel(final Edge edge)
            {
                return AbstractRotatableNodePlacer.translatePoint(WrappingNodePlacer.this.getModificationMatrix(), this.graph.getSourcePointRel(edge));
            }

            private YPoint getTranslatedTargetRel(final Edge edge)
            {
                return AbstractRotatableNodePlacer.translatePoint(WrappingNodePlacer.this.getModificationMatrix(), this.graph.getTargetPointRel(edge));
            }

            private void setTranslatedSourceRel(final Edge edge, final YPoint point)
            {
                this.graph.setSourcePointRel(edge, AbstractRotatableNodePlacer.translatePoint(WrappingNodePlacer.this.getModificationMatrix().inverse(), point));
            }

            private void setTranslatedTargetRel(final Edge edge, final YPoint point)
            {
                this.graph.setTargetPointRel(edge, AbstractRotatableNodePlacer.translatePoint(WrappingNodePlacer.this.getModificationMatrix().inverse(), point));
            }


            public NodePlacer createPlacer(final Matrix matrix, final Node node)
            {
                // Centered root alignment, with vertical alignment and spacing taken from the
                // descriptor of the given node.
                final SimpleNodePlacer childPlacer = new SimpleNodePlacer(matrix, AbstractRotatableNodePlacer.RootAlignment.CENTER);
                final MultiParentDescriptor mdescriptor = getMultiParentDescriptor(node);
                childPlacer.setVerticalAlignment(mdescriptor.getVerticalAlignment());
                childPlacer.setSpacing(mdescriptor.getMinimumNodeDistance());
                return childPlacer;
            }

            /**
             * Finalizes the child group placement.
             * Moves the members of the child group to their final locations, routes the edges of the group in bus style,
             * translates the affected labels and restores the original port data and port constraint providers.
             */
            public void postProcess() {
                // The delegate finishes first, so the group is moved only after the wrapped layout
                // has settled the root.
                if (this.delegate != null)
                {
                    this.delegate.postProcess();
                }
                if(MultiParentTreeHelper.this.childGroups.containsKey(this.root))
                {
                    // All nodes are unhidden to reach group members and their edges; this list
                    // lets the same nodes be hidden again at the end.
                    final NodeList hidden = new NodeList(MultiParentTreeHelper.this.hider.hiddenNodes());
                    MultiParentTreeHelper.this.hider.unhideAll();
                    final double rX = this.graph.getCenterX(this.root);
                    final double rY = this.graph.getCenterY(this.root);

                    YPoint sbp;
                    YPoint ebp;
                    // sbp and ebp lie halfExtent before and after the root center along the axis
                    // from getPlacementDirection, using the center before the offset is applied.
                    // Example: direction 0, center (100, 50) and halfExtent 30 give (100, 20) and
                    // (100, 80).
                    switch(this.getPlacementDirection(this.matrix))
                    {
                        case 0:
                        default:
                            sbp = new YPoint(rX, rY - this.halfExtent);
                            ebp = new YPoint(rX, rY + this.halfExtent);
                            break;
                        case 2:
                            sbp = new YPoint(rX, rY + this.halfExtent);
                            ebp = new YPoint(rX, rY - this.halfExtent);
                            break;
                        case 1:
                            sbp = new YPoint(rX + this.halfExtent, rY);
                            ebp = new YPoint(rX - this.halfExtent, rY);
                            break;
                        case 3:
                            sbp = new YPoint(rX - this.halfExtent, rY);
                            ebp = new YPoint(rX + this.halfExtent, rY);
                    }
                    // The root moves by the offset computed in preProcess, and its node labels
                    // move with it.
                    this.graph.setLocation(this.root, this.graph.getX(this.root) + this.offset.getX(), this.graph.getY(this.root) + this.offset.getY());
                    final DataProvider nlProvider = this.graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY);
                    if(nlProvider != null && nlProvider.get(this.root) != null)
                    {
                        final LabelLayoutData[] nlData = (LabelLayoutData[])nlProvider.get(this.root);
                        for(int i = 0; i < nlData.length; ++i)
                        {
                            final LabelLayoutData data = nlData[i];
                            data.setLocation(data.getX() + this.offset.getX(), data.getY() + this.offset.getY());
                        }
                    }
                    // The bend lists are built from the root's edges before the members move.
                    final NodeMap originalBendMap = this.createBendMap(sbp, ebp);
                    final NodeList groupNodes = (NodeList)MultiParentTreeHelper.this.childGroups.get(this.root);
                    // Members hold coordinates relative to the root, so adding the root's now
                    // final location makes them absolute.
                    final double offX = this.graph.getX(this.root);
                    final double offY = this.graph.getY(this.root);
                    NodeCursor nodeCursor;
                    for(nodeCursor = groupNodes.nodes(); nodeCursor.ok(); nodeCursor.next())
                    {
                        final Node node = nodeCursor.node();
                        if(node != this.root)
                        {
                            this.graph.setLocation(node, this.graph.getX(node) + offX, this.graph.getY(node) + offY);
                        }
                        // routeEdges runs for each member after it has moved, the root included.
                        this.routeEdges(originalBendMap, node);
                    }
                    this.postProcessLabels(groupNodes);
                    MultiParentTreeHelper.this.hider.hide(hidden);
                }
                // Original port assignments replaced in createPortAssignment are written back into
                // the map.
                for(NodeCursor nc = this.graph.nodes(); nc.ok(); nc.next())
                {
                    final Node n = nc.node();
                    if(this.savedEdgeData.get(n) != null)
                    {
                        this.portAssignments.set(n, this.savedEdgeData.get(n));
                    }
                }
                //restore source and target port constraints
                if(this.sourcePortConstraints != null)
                {
                    this.graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, this.sourcePortConstraints);
                }
                if(this.targetPortConstraints != null)
                {
                    this.graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, this.targetPortConstraints);
                }
            }

            /**
             * Translates the edge labels of the child group and of the in-edges of the root and post-processes them.
             * @param childGroup the members of the child group of the root
             */
            private void postProcessLabels(final NodeList childGroup)
            {
                // Nothing is shifted when the graph has no edge label provider.
                final DataProvider teldp = this.graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
                if(teldp != null)
                {
                    for(NodeCursor nc = childGroup.nodes(); nc.ok(); nc.next())
                    {
                        final Node child = nc.node();
                        if(child != this.root)
                        {
                            for(EdgeCursor ec = child.edges(); ec.ok(); ec.next())
                            {
                                Edge e = ec.edge();
                                // Out-edges of a member that lead to a multi-parent node are
                                // skipped. Every other edge of a member has its labels shifted by
                                // its target's location and post-processed.
                                if(e.source() != child || !MultiParentTreeHelper.this.isMultiParent(e.target()))
                                {
                                    final NodeLayout teLayout = this.graph.getNodeLayout(e.target());
                                    final LabelLayoutData[] eData = (LabelLayoutData[])teldp.get(e);
                                    if(eData != null)
                                    {
                                        for(int i = 0; i < eData.length; ++i)
                                        {
                                            LabelLayoutData data = eData[i];
                                            data.setLocation(data.getX() + teLayout.getX(), data.getY() + teLayout.getY());
                                            this.layouter.getLabelSupport().postProcessLabel(this.graph, data);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Labels of the root's first in-edge move with the root by the offset. Labels
                    // of its other in-edges are shifted by the root's location and post-processed.
                    final double otx = this.offset.getX();
                    final double oty = this.offset.getY();
                    EdgeCursor pec = this.root.inEdges();
                    while(pec.ok())
                    {
                        final Edge edge = pec.edge();
                        final LabelLayoutData[] data2 = (LabelLayoutData[])teldp.get(edge);
                        if(data2 != null)
                        {
                            if(this.root.firstInEdge() == edge)
                            {
                                for(int j = 0; j < data2.length; ++j)
                                {
                                    final LabelLayoutData datum = data2[j];
                                    datum.setLocation(datum.getX() + otx, datum.getY() + oty);
                                }
                            }
                            else
                            {
                                for(int k = 0; k < data2.length; ++k)
                                {
                                    final LabelLayoutData datum = data2[k];
                                    datum.setLocation(datum.getX() + this.graph.getNodeLayout(this.root).getX(), datum.getY() + this.graph.getNodeLayout(this.root).getY());
                                    this.layouter.getLabelSupport().postProcessLabel(this.graph, datum);
                                }
                            }
                        }
                        pec.next();
                    }
                }
            }

            /**
             * Creates a map from the parents and the children of the root to the bend points of their edges to the root.
             * @param sourceBend source bend
             * @param targetBend target bend
             */
            private NodeMap createBendMap(final YPoint sourceBend, final YPoint targetBend) {
                // Keys are resolved nodes, so routeEdges finds the entries by resolving in the
                // same direction.
                final NodeMap nodeMap = Maps.createHashedNodeMap();
                for(EdgeCursor pec = this.root.inEdges(); pec.ok(); pec.next())
                {
                    final Edge pEdge = pec.edge();
                    final YList bends = new YList();
                    final Node parent = resolveNode(pEdge.source(), false);
                    // A source missing from visitedNodes is stepped over. The bends of its own
                    // in-edge and that edge's target point come first, and its source port is
                    // saved for routeEdges.
                    if(parent != pEdge.source())
                    {
                        final Edge parentEdge = pEdge.source().firstInEdge();
                        savedSourcePoint = this.graph.getSourcePointRel(parentEdge);
                        bends.addAll(this.graph.getPointList(parentEdge));
                        bends.add(this.graph.getTargetPointAbs(parentEdge));
                    }
                    bends.addAll(this.graph.getPointList(pEdge));
                    // sourceBend closes each list for a parent.
                    bends.add(sourceBend);
                    nodeMap.set(resolveNode(pEdge.source(), false), bends);
                }
                for(EdgeCursor ec = this.root.outEdges(); ec.ok(); ec.next())
                {
                    final Edge edge = ec.edge();
                    final YList bends = this.graph.getPointList(edge);
                    // targetBend opens each list for a child.
                    bends.add(0, targetBend);
                    nodeMap.set(resolveNode(edge.target(), true), bends);
                }
                return nodeMap;
            }

            /**
             * Appends calculated bend points (usually for bus routing) to the point lists specified by the given map.
             * @param originalBendMap the map containing a point list for each node to which its incoming edges should be routed.
             * @param node the member of the child group whose edges are routed
             */
            private void routeEdges(final NodeMap originalBendMap, final Node node) {
                // For the root, the port points saved in assignPortsAround are restored first.
                if (node == root)
                {
                    this.setTranslatedTargetRel(root.firstInEdge(), firstInEdgePoint);
                    EdgeCursor cursor;
                    for (cursor =  root.outEdges(); cursor.ok(); cursor.next())
                    {
                        final Edge edge = cursor.edge();
                        this.setTranslatedSourceRel(edge, firstOutEdgePoint);
                    }
                }
                EdgeCursor cursor;
                final byte descendMode = this.descriptor.getEdgeStyle();
                // Each out-edge uses a copy of the list stored for its resolved target, so the map
                // stays intact for the other members.
                for (cursor = node.outEdges(); cursor.ok(); cursor.next()) {
                    final Edge edge = cursor.edge();
                    final YPoint absSrc = graph.getSourcePointAbs(edge);
                    final double sx = absSrc.getX();
                    final double sy = absSrc.getY();
                    final Node child = MultiParentTreeHelper.this.resolveNode(edge.target(), true);
                    final YList busPoints = new YList(((YList)originalBendMap.get(child)).cursor());
                    if(!busPoints.isEmpty()) {
                        final YPoint p = (YPoint)busPoints.first();
                        // In layouts along the y axis, the prepended point shares the source's x.
                        // With style 1 it sits at the first bend's y; with style 0 it sits one bus
                        // distance off, the sign taken from the placement direction. Otherwise x
                        // and y swap roles. Example: style 1, source x 30 and first bend y 20 give
                        // (30, 20).
                        if(this.canRouteStraight(this.matrix))
                        {
                            if (descendMode == 1)
                            {
                                busPoints.add(0, new YPoint(sx, p.getY()));
                            }
                            else if(descendMode == 0)
                            {
                                if(this.getPlacementDirection(this.matrix) == 0)
                                {
                                    busPoints.add(0, new YPoint(sx, p.getY() - descriptor.getMinimumBusDistance()));
                                }
                                else
                                {
                                    busPoints.add(0, new YPoint(sx, p.getY() + descriptor.getMinimumBusDistance()));
                                }
                            }
                        }
                        else
                        {
                            if(descendMode == 1)
                            {
                                busPoints.add(0, new YPoint(p.getX(), sy));
                            }
                            else if (descendMode == 0)
                            {
                                if (this.getPlacementDirection(this.matrix) == 3)
                                {
                                    busPoints.add(0, new YPoint(p.getX() - descriptor.getMinimumBusDistance(), sy));
                                }
                                else
                                {
                                    busPoints.add(0, new YPoint(p.getX() + descriptor.getMinimumBusDistance(), sy));
                                }
                            }
                        }
                    }
                    // An edge whose stored list is empty keeps its current points.
                    if (!busPoints.isEmpty())
                    {
                        graph.setPoints(edge, busPoints);
                    }
                }
                // The target of the first in-edge is used for every in-edge, matching the port
                // that createPortAssignment unified.
                final YPoint targetCoords = graph.getTargetPointAbs(node.firstInEdge());
                final double tx = targetCoords.getX();
                final double ey = targetCoords.getY();
                for (cursor = node.inEdges(); cursor.ok(); cursor.next())
                {
                    final Edge edge = cursor.edge();
                    // Once createBendMap has stepped over a parent, every in-edge routed here gets
                    // that parent's saved source port.
                    if (savedSourcePoint != null)
                    {
                        graph.setSourcePointRel(edge, savedSourcePoint);
                    }
                    final Node child = MultiParentTreeHelper.this.resolveNode(edge.source(), false);
                    final YList busPoints = new YList(((YList)originalBendMap.get(child)).cursor());
                    if (!busPoints.isEmpty())
                    {
                        // In-edge lists gain a last point aligned with the target: its x at the
                        // last bend's y with style 1, or one bus distance off with style 0. x and
                        // y swap roles in the other layouts.
                        YPoint p = (YPoint)busPoints.last();
                        if(this.canRouteStraight(this.matrix))
                        {

                            if(descendMode == 1)
                            {
                                busPoints.add(new YPoint(tx, p.getY()));
                            }
                            else if(descendMode == 0)
                            {
                                if(this.getPlacementDirection(this.matrix) == 0)
                                {
                                    busPoints.add(new YPoint(tx, p.getY() + descriptor.getMinimumBusDistance()));
                                }
                                else
                                {
                                    busPoints.add(new YPoint(tx, p.getY() - descriptor.getMinimumBusDistance()));
                                }
                            }
                        }
                        else
                        {
                            if(descendMode == 1)
                            {
                                busPoints.add(new YPoint(p.getX(), ey));
                            }
                            else if(descendMode == 0)
                            {
                                if(this.getPlacementDirection(this.matrix) == 3)
                                {
                                    busPoints.add(new YPoint(p.getX() + descriptor.getMinimumBusDistance(), ey));
                                }
                                else
                                {
                                    busPoints.add(new YPoint(p.getX() - descriptor.getMinimumBusDistance(), ey));
                                }
                            }
                        }
                    }
                    if(!busPoints.isEmpty())
                    {
                        graph.setPoints(edge, busPoints);
                    }
                }
            }

            /**
             * Maps the matrix to 0 to 3 by value: DEFAULT and MIR_VERT give 0, ROT180 and MIR_HOR
             * give 2, ROT90 and MIR_VERT_ROT90 give 3, and any other matrix gives 1.
             */
            private int getPlacementDirection(Matrix matrix)
            {
                if(matrix.equalValues(Matrix.DEFAULT) || matrix.equalValues(Matrix.MIR_VERT))
                {
                    return 0;
                }
                else if(matrix.equalValues(Matrix.ROT180) || matrix.equalValues(Matrix.MIR_HOR))
                {
                    return 2;
                }
                else if(matrix.equalValues(Matrix.ROT90) || matrix.equalValues(Matrix.MIR_VERT_ROT90))
                {
                    return 3;
                }
                else
                {
                    return 1;
                }
            }

            /**
             * True for exactly the matrices that getPlacementDirection maps to 0 or 2, where bends
             * are aligned on x rather than y.
             */
            private boolean canRouteStraight(Matrix matrix)
            {
                return (matrix.equalValues(Matrix.DEFAULT) || matrix.equalValues(Matrix.MIR_VERT) || matrix.equalValues(Matrix.ROT180) || matrix.equalValues(Matrix.MIR_HOR));
            }


        
        }
    }
}
