/*
 * Defines a family of IncrementalLayerData records, all but WrappedNodeData built on NodeDataBase.
 * That base keeps the layer, position, swim lane, layout descriptor and group node. Its defaults
 * are null or zero for optional data, ZERO_HALO, and UnsupportedOperationException for associated
 * edge, node and edge-cell access. Each variant reports its kind through getType and overrides
 * only the accessors it carries data for. Several keep a same-layer edge list: getEdgeCell hands
 * out its cells and setEdgeCell removes them. WrappedNodeData forwards to another NodeData
 * instead, and addLayer must precede getLayer.
 */
package layout.hierarchic.incremental;

import y.base.Edge;
import y.base.ListCell;
import y.base.Node;
import y.base.YList;
import y.geom.BorderLine;
import y.layout.NodeHalo;
import y.layout.NodeLayout;

/**
 * Only a namespace for the nested record types; the private constructor keeps it from being
 * instantiated.
 */
class NodeDataContainer
{
    private NodeDataContainer() {
    }
    
    /**
     * Record that carries only a node, stored through assignNode so that getGroupNode returns it.
     * It has no layout descriptor and keeps the base's refusing edge-cell and associated-node
     * methods.
     */
    static class NodeOnlyData extends NodeDataBase
    {
        public byte getType() {
            return 18;
        }
        
        NodeOnlyData(final Node node, final SwimLaneDescriptor swimLaneDescriptor) {
            super(null, swimLaneDescriptor);
            this.assignNode(node);
        }
    }
    
    /**
     * Record holding a group id object, which getGroupId returns in place of the base's null.
     * Apart from the id and type code 7 it uses the base defaults.
     */
    static class GroupIdData extends NodeDataBase
    {
        private Object groupId;
        
        public Object getGroupId() {
            return this.groupId;
        }
        
        public byte getType() {
            return 7;
        }
        
        GroupIdData(final Object groupId, final SwimLaneDescriptor swimLaneDescriptor) {
            super(null, swimLaneDescriptor);
            this.groupId = groupId;
        }
    }
    
    /**
     * Same shape as GroupIdData, told apart from it only by type code 6 instead of 7.
     */
    static class GroupMarkerData extends NodeDataBase
    {
        private Object groupId;
        
        public Object getGroupId() {
            return this.groupId;
        }
        
        public byte getType() {
            return 6;
        }
        
        GroupMarkerData(final Object groupId, final SwimLaneDescriptor swimLaneDescriptor) {
            super(null, swimLaneDescriptor);
            this.groupId = groupId;
        }
    }
    
    /**
     * Record for an associated edge whose same-layer edge list is created in the constructor, so
     * the first-cell and count queries never meet null. setEdgeCell is not overridden, so removing
     * a cell throws UnsupportedOperationException from the base.
     */
    static class EdgeSegmentData extends NodeDataBase implements IncrementalLayerData
    {
        private YList sameLayerEdges;
        private Edge associatedEdge;
        
        public byte getType() {
            return 10;
        }
        
        public ListCell getFirstSameLayerEdgeCell() {
            return this.sameLayerEdges.firstCell();
        }
        
        /**
         * Appends on every call and returns the new cell; adding the same edge twice yields two
         * cells and a count of 2.
         */
        public ListCell getEdgeCell(final Edge edge) {
            return this.sameLayerEdges.addLast(edge);
        }
        
        public int sameLayerEdgeCount() {
            return this.sameLayerEdges.size();
        }
        
        EdgeSegmentData(final Edge associatedEdge, final SwimLaneDescriptor swimLaneDescriptor) {
            super(null, swimLaneDescriptor);
            this.sameLayerEdges = new YList();
            this.associatedEdge = associatedEdge;
        }
        
        public Edge getAssociatedEdge() {
            return this.associatedEdge;
        }
    }
    
    /**
     * Record carrying both an associated edge and node, with room for a single same-layer edge.
     * firstEdgeCell stays null until getEdgeCell is called.
     */
    static class NodeEdgeData extends NodeDataBase implements IncrementalLayerData
    {
        ListCell firstEdgeCell;
        private Node associatedNode;
        private Edge associatedEdge;
        
        public byte getType() {
            return 9;
        }
        
        public ListCell getFirstSameLayerEdgeCell() {
            return this.firstEdgeCell;
        }
        
        // holds at most one same-layer edge
        public ListCell getEdgeCell(final Edge edge) {
            // A second getEdgeCell call throws, which keeps sameLayerEdgeCount at 0 or 1.
            if (this.firstEdgeCell != null) {
                throw new UnsupportedOperationException();
            }
            // The cell belongs to a fresh one-element list that nothing else references.
            // setEdgeCell is inherited from the base and throws, so the cell cannot be released
            // through this record.
            this.firstEdgeCell = new YList().addLast(edge);
            return this.firstEdgeCell;
        }
        
        public int sameLayerEdgeCount() {
            return (this.firstEdgeCell != null) ? 1 : 0;
        }
        
        public Node getAssociatedNode() {
            return this.associatedNode;
        }
        
        public Edge getAssociatedEdge() {
            return this.associatedEdge;
        }
        
        NodeEdgeData(final Edge associatedEdge, final Node associatedNode, final SwimLaneDescriptor swimLaneDescriptor) {
            super(null, swimLaneDescriptor);
            this.associatedEdge = associatedEdge;
            this.associatedNode = associatedNode;
        }
    }
    
    /**
     * Behaves the same as NodeEdgeData except for type code 8 instead of 9.
     */
    static class NodeEdgeAltData extends NodeDataBase implements IncrementalLayerData
    {
        ListCell firstEdgeCell;
        private Node associatedNode;
        private Edge associatedEdge;
        
        public byte getType() {
            return 8;
        }
        
        public ListCell getFirstSameLayerEdgeCell() {
            return this.firstEdgeCell;
        }
        
        // holds at most one same-layer edge
        public ListCell getEdgeCell(final Edge edge) {
            if (this.firstEdgeCell != null) {
                throw new UnsupportedOperationException();
            }
            this.firstEdgeCell = new YList().addLast(edge);
            return this.firstEdgeCell;
        }
        
        public int sameLayerEdgeCount() {
            return (this.firstEdgeCell != null) ? 1 : 0;
        }
        
        public Node getAssociatedNode() {
            return this.associatedNode;
        }
        
        public Edge getAssociatedEdge() {
            return this.associatedEdge;
        }
        
        NodeEdgeAltData(final Edge associatedEdge, final Node associatedNode, final SwimLaneDescriptor swimLaneDescriptor) {
            super(null, swimLaneDescriptor);
            this.associatedEdge = associatedEdge;
            this.associatedNode = associatedNode;
        }
    }
    
    /**
     * Record pairing an associated node and edge, with package-visible fields and no same-layer
     * edge support. It differs from NodeEdgeBasicData only in type code 3 instead of 2.
     */
    static class NodeEdgePairData extends NodeDataBase implements IncrementalLayerData
    {
        Node associatedNode;
        Edge associatedEdge;
        
        public byte getType() {
            return 3;
        }
        
        public Node getAssociatedNode() {
            return this.associatedNode;
        }
        
        public Edge getAssociatedEdge() {
            return this.associatedEdge;
        }
        
        NodeEdgePairData(final Node associatedNode, final Edge associatedEdge, final SwimLaneDescriptor swimLaneDescriptor) {
            super(null, swimLaneDescriptor);
            this.associatedNode = associatedNode;
            this.associatedEdge = associatedEdge;
        }
    }
    
    /**
     * Record whose type code is chosen by the caller and whose halo is cut down from a given halo
     * according to that code. Its associated node is the node passed to assignNode at
     * construction. Its same-layer edge list exists only while it holds at least one cell.
     */
    static class LayerHaloData extends NodeDataBase implements IncrementalLayerData
    {
        byte type;
        private YList sameLayerEdges;
        private final NodeHalo halo;
        
        public byte getType() {
            return this.type;
        }
        
        /**
         * Answers with the group node, so it returns the node assigned in the constructor rather
         * than throwing like the base.
         */
        public Node getAssociatedNode() {
            return this.getGroupNode();
        }
        
        public ListCell getFirstSameLayerEdgeCell() {
            return (this.sameLayerEdges != null) ? this.sameLayerEdges.firstCell() : null;
        }
        
        public ListCell getEdgeCell(final Edge edge) {
            if (this.sameLayerEdges == null) {
                this.sameLayerEdges = new YList();
            }
            return this.sameLayerEdges.addLast(edge);
        }
        
        /**
         * Must follow a getEdgeCell call, since the list is null before the first one. Removing
         * the last cell drops the list, so the count returns to 0 and the first-cell query to
         * null.
         */
        public void setEdgeCell(final ListCell listCell) {
            this.sameLayerEdges.removeCell(listCell);
            if (this.sameLayerEdges.isEmpty()) {
                this.sameLayerEdges = null;
            }
        }
        
        public int sameLayerEdgeCount() {
            return (this.sameLayerEdges != null) ? this.sameLayerEdges.size() : 0;
        }
        
        public NodeHalo getHalo() {
            return this.halo;
        }
        
        LayerHaloData(final SwimLaneDescriptor swimLaneDescriptor, final Node node, final Layer layer, final byte type, final NodeHalo nodeHalo) {
            super(null, swimLaneDescriptor);
            this.type = type;
            // createHalo reads nodeHalo only for types 12 and 13, so for any other type the given
            // halo is not used at all.
            this.halo = createHalo(nodeHalo, type);
            this.assignNode(node);
            this.addLayer(layer);
        }
        
        // keeps only the left or the right part of the given halo, depending on the type
        private static NodeHalo createHalo(final NodeHalo nodeHalo, final byte b) {
            // For example, a halo with left 5 and right 7 yields a halo keeping 5 in the left slot
            // for type 12, or 7 in the right slot for type 13, with zeros elsewhere.
            if (b == 12) {
                return NodeHalo.create(0.0, nodeHalo.left, 0.0, 0.0);
            }
            if (b == 13) {
                return NodeHalo.create(0.0, 0.0, 0.0, nodeHalo.right);
            }
            // Any other type gets a null halo, so getHalo then returns null instead of the base's
            // ZERO_HALO.
            return null;
        }
    }
    
    /**
     * Record for a node and edge that starts with type code 15 and switches to 16 once promote is
     * called. Its same-layer edge list is created on first use and dropped again when emptied, as
     * in LayerHaloData.
     */
    static class PromotableData extends NodeDataBase
    {
        YList sameLayerEdges;
        private final Node node;
        private final Edge edge;
        private byte type;
        
        public ListCell getFirstSameLayerEdgeCell() {
            return (this.sameLayerEdges != null) ? this.sameLayerEdges.firstCell() : null;
        }
        
        public ListCell getEdgeCell(final Edge edge) {
            if (this.sameLayerEdges == null) {
                this.sameLayerEdges = new YList();
            }
            return this.sameLayerEdges.addLast(edge);
        }
        
        /**
         * Requires at least one earlier getEdgeCell call, because before it the list is null.
         */
        public void setEdgeCell(final ListCell listCell) {
            this.sameLayerEdges.removeCell(listCell);
            if (this.sameLayerEdges.isEmpty()) {
                this.sameLayerEdges = null;
            }
        }
        
        public int sameLayerEdgeCount() {
            return (this.sameLayerEdges != null) ? this.sameLayerEdges.size() : 0;
        }
        
        PromotableData(final SwimLaneDescriptor swimLaneDescriptor, final Node node, final Layer layer, final Edge edge) {
            super(null, swimLaneDescriptor);
            this.type = 15;
            this.node = node;
            this.edge = edge;
            // The node is both the associated node and, through assignNode, the group node.
            this.assignNode(node);
            this.addLayer(layer);
        }
        
        /**
         * One-way and repeatable: nothing here resets the type to 15, and calling it twice leaves
         * 16.
         */
        void promote() {
            this.type = 16;
        }
        
        public Edge getAssociatedEdge() {
            return this.edge;
        }
        
        public Node getAssociatedNode() {
            return this.node;
        }
        
        public byte getType() {
            return this.type;
        }
    }
    
    /**
     * Record with fixed type code 11 that keeps an edge array and a start and end offset. Passing
     * null for the hint makes the hint NONE through TypedNodeData.
     */
    static class EdgeOffsetData extends TypedNodeData
    {
        final Edge[] edges;
        final double endOffset;
        final double startOffset;
        
        EdgeOffsetData(final double startOffset, final double endOffset, final Edge[] edges, final SwimLaneDescriptor swimLaneDescriptor) {
            super((byte)11, null, swimLaneDescriptor, null);
            // Stores the caller's array reference, so later changes to that array show through
            // this record.
            this.edges = edges;
            this.endOffset = endOffset;
            this.startOffset = startOffset;
        }
    }
    
    /**
     * Adapter over another NodeData that forwards read queries to it. It reports its own type code
     * 4, a NONE hint, a null layout descriptor and ZERO_HALO, and keeps its own border lines. It
     * refuses assignNode and setSwimLane.
     */
    static final class WrappedNodeData implements IncrementalLayerData
    {
        final NodeData delegate;
        BorderLine[] borderLines;
        
        public HierarchicLayouter.IncrementalHint getIncrementalHint() {
            return HierarchicLayouter.IncrementalHint.NONE;
        }
        
        public SwimLaneDescriptor getSwimLaneDescriptor() {
            return this.delegate.getSwimLaneDescriptor();
        }
        
        public NodeLayoutDescriptor getNodeLayoutDescriptor() {
            return null;
        }
        
        public NodeData getNodeData() {
            return this.delegate;
        }
        
        /**
         * The mutating edge-cell and layer calls cast the delegate to IncrementalLayerData, so a
         * delegate that does not implement it throws ClassCastException here.
         */
        public ListCell getEdgeCell(final Edge edge) {
            return ((IncrementalLayerData)this.delegate).getEdgeCell(edge);
        }
        
        public void setEdgeCell(final ListCell listCell) {
            ((IncrementalLayerData)this.delegate).setEdgeCell(listCell);
        }
        
        public NodeHalo getHalo() {
            return NodeHalo.ZERO_HALO;
        }
        
        // border lines are created lazily, one per side index
        public BorderLine createBorderLine(final int n, final NodeLayout nodeLayout) {
            // n must be 0 to 3; any other index fails on the four-slot array. A line is built only
            // the first time a side is asked for, so later calls return the cached line even if a
            // different NodeLayout is passed.
            if (this.borderLines == null) {
                this.borderLines = new BorderLine[4];
            }
            if (this.borderLines[n] == null) {
                // Sides 0 and 2 use the width as second argument, sides 1 and 3 the height. The
                // third argument is 0 for sides 0 and 3, the width for side 1 and the height for
                // side 2. So a 40 by 20 layout gives side 1 the arguments 0, 20, 40.
                switch (n) {
                    case 0: {
                        this.borderLines[n] = new BorderLine(0.0, nodeLayout.getWidth(), 0.0);
                        break;
                    }
                    case 1: {
                        this.borderLines[n] = new BorderLine(0.0, nodeLayout.getHeight(), nodeLayout.getWidth());
                        break;
                    }
                    case 2: {
                        this.borderLines[n] = new BorderLine(0.0, nodeLayout.getWidth(), nodeLayout.getHeight());
                        break;
                    }
                    case 3: {
                        this.borderLines[n] = new BorderLine(0.0, nodeLayout.getHeight(), 0.0);
                        break;
                    }
                }
            }
            return this.borderLines[n];
        }
        
        /**
         * Returns null before any createBorderLine call and for sides not yet created; it never
         * builds a line itself.
         */
        public BorderLine getNormalizedBorderLine(final int n) {
            return (this.borderLines == null) ? null : this.borderLines[n];
        }
        
        public Edge getAssociatedEdge() {
            return this.delegate.getAssociatedEdge();
        }
        
        public Node getAssociatedNode() {
            return this.delegate.getAssociatedNode();
        }
        
        public ListCell getFirstSameLayerEdgeCell() {
            return this.delegate.getFirstSameLayerEdgeCell();
        }
        
        public Object getGroupId() {
            return this.delegate.getGroupId();
        }
        
        public Node getGroupNode() {
            return this.delegate.getGroupNode();
        }
        
        /**
         * The group node can only come from the delegate, so assigning one here is refused.
         */
        public void assignNode(final Node node) {
            throw new UnsupportedOperationException("group cannot be set");
        }
        
        public Layers getGroupLayers() {
            return this.delegate.getGroupLayers();
        }
        
        public int getLayer() {
            return this.delegate.getLayer();
        }
        
        public Node getParentGroupNode() {
            return this.delegate.getParentGroupNode();
        }
        
        public int getPosition() {
            return this.delegate.getPosition();
        }
        
        /**
         * Always 4, whatever type code the delegate reports.
         */
        public byte getType() {
            return 4;
        }
        
        public int sameLayerEdgeCount() {
            return this.delegate.sameLayerEdgeCount();
        }
        
        public void addLayer(final Layer layer) {
            ((IncrementalLayerData)this.delegate).addLayer(layer);
        }
        
        public void setLayerIndex(final int n) {
            ((IncrementalLayerData)this.delegate).setLayerIndex(n);
        }
        
        public void setSwimLane(final SwimLaneDescriptor swimLaneDescriptor) {
            throw new UnsupportedOperationException("swimlane cannot be set");
        }
        
        WrappedNodeData(final NodeData delegate) {
            super();
            this.delegate = delegate;
        }
    }
    
    /**
     * Record for an associated edge with a byte flag and a lazily kept same-layer edge list. The
     * flag starts at FLAG_A because a byte field defaults to 0. setFlag accepts any byte, not just
     * the three constants.
     */
    static class EdgeFlagData extends NodeDataBase
    {
        static final byte FLAG_A = 0;
        static final byte FLAG_B = 1;
        static final byte FLAG_C = 2;
        private Edge associatedEdge;
        private YList sameLayerEdges;
        private byte flag;
        
        public Edge getAssociatedEdge() {
            return this.associatedEdge;
        }
        
        public byte getType() {
            return 17;
        }
        
        public byte getFlag() {
            return this.flag;
        }
        
        public void setFlag(final byte flag) {
            this.flag = flag;
        }
        
        public ListCell getFirstSameLayerEdgeCell() {
            return (this.sameLayerEdges != null) ? this.sameLayerEdges.firstCell() : null;
        }
        
        public ListCell getEdgeCell(final Edge edge) {
            if (this.sameLayerEdges == null) {
                this.sameLayerEdges = new YList();
            }
            return this.sameLayerEdges.addLast(edge);
        }
        
        /**
         * Unlike the other variants, this ignores calls before any edge is added.
         */
        public void setEdgeCell(final ListCell listCell) {
            if (this.sameLayerEdges != null) {
                this.sameLayerEdges.removeCell(listCell);
                if (this.sameLayerEdges.isEmpty()) {
                    this.sameLayerEdges = null;
                }
            }
        }
        
        public int sameLayerEdgeCount() {
            return (this.sameLayerEdges == null) ? 0 : this.sameLayerEdges.size();
        }
        
        /**
         * Hands out the live list itself, or null while no cell is held, including after the last
         * cell has been removed.
         */
        public YList getSameLayerEdges() {
            return this.sameLayerEdges;
        }
        
        EdgeFlagData(final Edge associatedEdge, final SwimLaneDescriptor swimLaneDescriptor) {
            super(null, swimLaneDescriptor);
            this.associatedEdge = associatedEdge;
        }
    }
    
    /**
     * Record holding just an associated edge, with type code 1. getSameLayerEdges always answers
     * null, and the edge-cell methods keep the base's UnsupportedOperationException.
     */
    static class EdgeOnlyData extends NodeDataBase
    {
        private Edge associatedEdge;
        
        public Edge getAssociatedEdge() {
            return this.associatedEdge;
        }
        
        public byte getType() {
            return 1;
        }
        
        public YList getSameLayerEdges() {
            return null;
        }
        
        EdgeOnlyData(final Edge associatedEdge, final SwimLaneDescriptor swimLaneDescriptor) {
            super(null, swimLaneDescriptor);
            this.associatedEdge = associatedEdge;
        }
    }
    
    /**
     * Record pairing an associated node and edge with type code 2; same-layer edge cells are not
     * supported.
     */
    static class NodeEdgeBasicData extends NodeDataBase implements IncrementalLayerData
    {
        Node associatedNode;
        Edge associatedEdge;
        
        public byte getType() {
            return 2;
        }
        
        public Node getAssociatedNode() {
            return this.associatedNode;
        }
        
        public Edge getAssociatedEdge() {
            return this.associatedEdge;
        }
        
        NodeEdgeBasicData(final Node associatedNode, final Edge associatedEdge, final SwimLaneDescriptor swimLaneDescriptor) {
            super(null, swimLaneDescriptor);
            this.associatedNode = associatedNode;
            this.associatedEdge = associatedEdge;
        }
    }
    
    /**
     * Record with type code 0 that carries a layout descriptor, an incremental hint, a replaceable
     * halo, lazily built border lines and a lazily created same-layer edge list.
     */
    static class HaloNodeData extends NodeDataBase implements IncrementalLayerData
    {
        YList sameLayerEdges;
        BorderLine[] borderLines;
        final HierarchicLayouter.IncrementalHint hint;
        NodeHalo halo;
        
        public HierarchicLayouter.IncrementalHint getIncrementalHint() {
            return this.hint;
        }
        
        public byte getType() {
            return 0;
        }
        
        public ListCell getFirstSameLayerEdgeCell() {
            return (this.sameLayerEdges != null) ? this.sameLayerEdges.firstCell() : null;
        }
        
        public ListCell getEdgeCell(final Edge edge) {
            if (this.sameLayerEdges == null) {
                this.sameLayerEdges = new YList();
            }
            return this.sameLayerEdges.addLast(edge);
        }
        
        /**
         * Unlike LayerHaloData, this keeps the list even when it is emptied, so later additions
         * reuse it. A call before any getEdgeCell meets a null list.
         */
        public void setEdgeCell(final ListCell listCell) {
            this.sameLayerEdges.removeCell(listCell);
        }
        
        public int sameLayerEdgeCount() {
            return (this.sameLayerEdges != null) ? this.sameLayerEdges.size() : 0;
        }
        
        // border lines are created lazily, one per side index
        public BorderLine createBorderLine(final int n, final NodeLayout nodeLayout) {
            // Same caching as in WrappedNodeData: n must be 0 to 3, and once a side's line exists,
            // later NodeLayout arguments are ignored for it.
            if (this.borderLines == null) {
                this.borderLines = new BorderLine[4];
            }
            if (this.borderLines[n] == null) {
                switch (n) {
                    case 0: {
                        this.borderLines[n] = new BorderLine(0.0, nodeLayout.getWidth(), 0.0);
                        break;
                    }
                    case 1: {
                        this.borderLines[n] = new BorderLine(0.0, nodeLayout.getHeight(), nodeLayout.getWidth());
                        break;
                    }
                    case 2: {
                        this.borderLines[n] = new BorderLine(0.0, nodeLayout.getWidth(), nodeLayout.getHeight());
                        break;
                    }
                    case 3: {
                        this.borderLines[n] = new BorderLine(0.0, nodeLayout.getHeight(), 0.0);
                        break;
                    }
                }
            }
            return this.borderLines[n];
        }
        
        public BorderLine getNormalizedBorderLine(final int n) {
            return (this.borderLines == null) ? null : this.borderLines[n];
        }
        
        /**
         * Returns whatever was set, which is null if null was passed in, rather than the base's
         * ZERO_HALO.
         */
        public NodeHalo getHalo() {
            return this.halo;
        }
        
        public void setHalo(final NodeHalo halo) {
            this.halo = halo;
        }
        
        HaloNodeData(final NodeLayoutDescriptor nodeLayoutDescriptor, final SwimLaneDescriptor swimLaneDescriptor, final HierarchicLayouter.IncrementalHint incrementalHint, final NodeHalo nodeHalo) {
            super(nodeLayoutDescriptor, swimLaneDescriptor);
            // A null hint is turned into NONE, so getIncrementalHint never returns null.
            this.hint = ((incrementalHint == null) ? HierarchicLayouter.IncrementalHint.NONE : incrementalHint);
            this.halo = nodeHalo;
        }
    }
    
    /**
     * Record whose type code and incremental hint come from the constructor, with a null hint
     * becoming NONE. EdgeOffsetData builds on it with code 11.
     */
    static class TypedNodeData extends NodeDataBase implements IncrementalLayerData
    {
        final byte type;
        final HierarchicLayouter.IncrementalHint hint;
        
        public HierarchicLayouter.IncrementalHint getIncrementalHint() {
            return this.hint;
        }
        
        public byte getType() {
            return this.type;
        }
        
        TypedNodeData(final byte type, final NodeLayoutDescriptor nodeLayoutDescriptor, final SwimLaneDescriptor swimLaneDescriptor, final HierarchicLayouter.IncrementalHint incrementalHint) {
            super(nodeLayoutDescriptor, swimLaneDescriptor);
            this.type = type;
            this.hint = ((incrementalHint == null) ? HierarchicLayouter.IncrementalHint.NONE : incrementalHint);
        }
    }
    
    /**
     * Shared base for all variants except WrappedNodeData. It stores layer, position, swim lane,
     * layout descriptor and group node, and gives defaults that the variants override only where
     * they carry data.
     */
    abstract static class NodeDataBase implements IncrementalLayerData
    {
        /**
         * Null until addLayer is called; getLayer dereferences it.
         */
        Layer layer;
        int position;
        final NodeLayoutDescriptor layoutDescriptor;
        SwimLaneDescriptor swimLaneDescriptor;
        Node groupNode;
        
        public HierarchicLayouter.IncrementalHint getIncrementalHint() {
            return HierarchicLayouter.IncrementalHint.NONE;
        }
        
        public final SwimLaneDescriptor getSwimLaneDescriptor() {
            return this.swimLaneDescriptor;
        }
        
        public final NodeLayoutDescriptor getNodeLayoutDescriptor() {
            return this.layoutDescriptor;
        }
        
        /**
         * Variants that carry an edge override this; the rest throw, so callers must know the type
         * before asking.
         */
        public Edge getAssociatedEdge() {
            throw new UnsupportedOperationException();
        }
        
        public Node getAssociatedNode() {
            throw new UnsupportedOperationException();
        }
        
        /**
         * Reads the index from the Layer object on every call, so it follows any renumbering of
         * that layer. Calling it before addLayer throws NullPointerException.
         */
        public int getLayer() {
            return this.layer.getIndex();
        }
        
        public Node getParentGroupNode() {
            return null;
        }
        
        public int getPosition() {
            return this.position;
        }
        
        public void addLayer(final Layer layer) {
            this.layer = layer;
        }
        
        /**
         * Stores the value getPosition returns; the layer itself is only changed by addLayer.
         */
        public void setLayerIndex(final int position) {
            this.position = position;
        }
        
        public Layers getGroupLayers() {
            return null;
        }
        
        public Object getGroupId() {
            return null;
        }
        
        public Node getGroupNode() {
            return this.groupNode;
        }
        
        public void assignNode(final Node groupNode) {
            this.groupNode = groupNode;
        }
        
        public ListCell getFirstSameLayerEdgeCell() {
            return null;
        }
        
        /**
         * Edge cells are refused unless a variant overrides this, and so is their removal in the
         * next method.
         */
        public ListCell getEdgeCell(final Edge edge) {
            throw new UnsupportedOperationException();
        }
        
        public void setEdgeCell(final ListCell listCell) {
            throw new UnsupportedOperationException();
        }
        
        public int sameLayerEdgeCount() {
            return 0;
        }
        
        public BorderLine getNormalizedBorderLine(final int n) {
            return null;
        }
        
        /**
         * Among the base's subclasses only HaloNodeData overrides this; the others throw.
         */
        public BorderLine createBorderLine(final int n, final NodeLayout nodeLayout) {
            throw new UnsupportedOperationException();
        }
        
        public void setSwimLane(final SwimLaneDescriptor swimLaneDescriptor) {
            this.swimLaneDescriptor = swimLaneDescriptor;
        }
        
        /**
         * The default is ZERO_HALO, a non-null empty halo; LayerHaloData and HaloNodeData may
         * return null instead.
         */
        public NodeHalo getHalo() {
            return NodeHalo.ZERO_HALO;
        }
        
        NodeDataBase(final NodeLayoutDescriptor layoutDescriptor, final SwimLaneDescriptor swimLaneDescriptor) {
            super();
            this.layoutDescriptor = layoutDescriptor;
            this.swimLaneDescriptor = swimLaneDescriptor;
        }
    }
}
