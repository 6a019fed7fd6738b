package y.layout.tree;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.BorderLine;
import y.geom.YPoint;
import y.layout.PortConstraint;

/**
 * A class that places nodes according to the layout.
*/
public class SimpleNodePlacer extends AbstractRotatableNodePlacer {

    private AbstractRotatableNodePlacer.RootAlignment rootAlignment;
    private double verticalAlignment;
    private double minimumChannelSegmentDistance;
    private boolean createBus;

    /**
     * Creates a new <code>SimpleNodePlacer</code> layout using matrix
     * <code>DEFAULT</code>
     */
    public SimpleNodePlacer() {
        this(AbstractRotatableNodePlacer.Matrix.DEFAULT);
    }

    /**
     * Creates a new <code>SimpleNodePlacer</code> layout using specified
     * <code>matrix</code>
     *
     * @param matrix a transformation matrix which modifies and redirects
     *  layout styles
     */
    public SimpleNodePlacer(AbstractRotatableNodePlacer.Matrix matrix) {
        this(matrix, AbstractRotatableNodePlacer.RootAlignment.TRAILING);
    }

    /**
     * Creates a new <code>SimpleNodePlacer</code> with configurations
     * specified by means of <code>matrix</code> and
     * <code>rootAlignment</code>
     *
     * @param matrix a transformation matrix which modifies and redirects
     *  layout styles
     * @param rootAlignment describes how parent and children should align
     */
    public SimpleNodePlacer(AbstractRotatableNodePlacer.Matrix matrix, AbstractRotatableNodePlacer.RootAlignment rootAlignment) {
        super(matrix);
        setRootAlignment(rootAlignment);
        // -1 keeps vertical alignment off until a value in [0, 1] is set.
        verticalAlignment = -1;
    }

    /**
     * Defines the minimum distance between parallel line segments.
     * <p>
     * The distance must not be negative, otherwise an exception is thrown.
     * By default, there are no channels - similar to specifying a distance of
     * <code>0.0</code>.
     * </p>
     */
    public double getMinimumChannelSegmentDistance() {
        return minimumChannelSegmentDistance;
    }

    /**
     * @see SimpleNodePlacer#getMinimumChannelSegmentDistance
     */
    public void setMinimumChannelSegmentDistance(double minimumChannelSegmentDistance) {
        try {
            // Negative distances are rejected; 0 means no channels.
            if (minimumChannelSegmentDistance < 0.0) {
                throw new IllegalArgumentException("Minimum channel segment distance must not be negative.");
            }
        } catch (IllegalArgumentException y) {
            throw y;
        }

        this.minimumChannelSegmentDistance = minimumChannelSegmentDistance;
    }

    /**
     * Gets the desired alignment of children and parent nodes.
     */
    public AbstractRotatableNodePlacer.RootAlignment getRootAlignment() {
        return rootAlignment;
    }

    /**
     * @see SimpleNodePlacer#getRootAlignment
     */
    public void setRootAlignment(AbstractRotatableNodePlacer.RootAlignment rootAlignment) {
        try {
            // A null alignment is refused so placeSubtree can always call it.
            if (rootAlignment == null) {
                throw new IllegalArgumentException("Root alignment must not be null!");
            }
        } catch (IllegalArgumentException y) {
            throw y;
        }

        this.rootAlignment = rootAlignment;
    }

    public double getVerticalAlignment() {
        return verticalAlignment;
    }

    /**
     * Aligns siblings vertically when placing them in a single line.
     * <p>
     * If the value of vertical alignment lies in the unit interval [0, 1],
     * the siblings are aligned at the pivot point, which is the given fraction
     * of the vertical height of their subtrees.
     * </p>
     * <p>
     * If node boxes should not be aligned at all, use a
     * value like the default <code>-1.0</code>, or a value bigger than <code>1.0</code>.
     * </p>
     *
     * @param verticalAlignment the new value to be used to align calculated
     * subtrees vertically.
     */
    public void setVerticalAlignment(double verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }
    
    /**
     * Always returns 0, so every child uses the same connector.
     */
    protected byte determineChildConnector(Node currentNode) {
        return 0;
    }

    public boolean isCreateBus() {
      return createBus;
    }

    public void setCreateBus(boolean createBus) {
      this.createBus = createBus;
    }

    /**
     * Does the hard work of placing a subtree.
     * Recursively calculates the layout of the subtree at <code>root</code>
     * and returns the resulting shape for <code>root</code> node.
     *
     * @param root the root of the subtree to be placed
     * @param placementStyle describes in which direction the subtree should grow
     * @return the shape of the calculated subtree
     */
    protected SubtreeBounds placeSubtree(final Node root, final byte placementStyle) {
        // place the root node itself
        final SubtreeBounds ret = createRootNodeShape(root);
        // if the node is a leaf stop here and let the port constraint handling do the rest
        try {
            // Leaves have no children to arrange, so only the incoming edge needs its port set.
            if (root.outDegree() == 0) {
                applyPortConstraints(root, placementStyle, ret);
                return ret;
            }
        } catch (IllegalArgumentException y) {
            throw y;
        }

        // initial shift of the subtree to the west
        try {
            if (createBus) {
                // additional shift in case when edges will be bundled in a bus
                ret.shiftY(-ret.getMaxY() - spacing);
            } else {
                ret.shiftY(-ret.getMaxY());
            }
        } catch (IllegalArgumentException y) {
            throw y;
        }

        // calculate the vertical positioning for the subtree
        double maxHeight = 0.0;
        if (isVerticalAlignmentInUnitRange()) {
            // find the maximum distance of the children's pivot points
            NodeCursor outEdges = root.successors();
            while (outEdges.ok()) {
                Node successor = outEdges.node();
                SubtreeBounds temp = new SubtreeBounds(modificationMatrix, (GenericTreeLayouter.SubtreeShape) subtreeShapeProvider.get(successor));
                // calculate the height of the vertical pivot point
                GenericTreeLayouter.SubtreeShape.Bounds bounds = temp.getBounds();
                // Pivot height is the bottom of the child's bounds plus the alignment fraction of
                // their height; e.g. bottom 10, height 40, alignment 0.5 gives 30.
                double vertical = bounds.getMinY() + verticalAlignment * bounds.getHeight();
                // The largest pivot offset becomes the extra gap below the parent, so every child
                // can be shifted to a common pivot line without overlapping the parent.
                maxHeight = Math.max(maxHeight, Math.abs(vertical - temp.getNodeTop()));
                outEdges.next();
            }
        }

        // border below the parent at which the children are placed
        final BorderLine parentEdgesBorder = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, maxHeight + spacing);

        SubtreeBounds firstChild = null;
        SubtreeBounds lastChild = null;
        BorderLine sharedHorizontalBorder = null;
        for (EdgeCursor outEdges = root.outEdges(); outEdges.ok(); outEdges.next()) {
            // recursively place each child node
            Edge outEdge = outEdges.edge();
            SubtreeBounds childShape = createSubtreeShape(outEdge.target());
            if (firstChild == null) {
                firstChild = childShape;
            }
            lastChild = childShape;

            // offset of the child's pivot point
            double horizontalAlignmentPivot = 0.0;
            if (isVerticalAlignmentInUnitRange()) {
                GenericTreeLayouter.SubtreeShape.Bounds border1 = childShape.getBounds();
                horizontalAlignmentPivot = border1.getHeight() * verticalAlignment + (border1.getMinY() - childShape.getNodeTop());
            }
            // move the subtree below the parent border
            childShape.placeBelow(parentEdgesBorder, -horizontalAlignmentPivot);
            double sharedLineY = childShape.getConnectorY();

            // Reserves the space from the child's connection line down to its x so later siblings
            // are pushed clear of the edge to it.
            childShape.getBorderLine(3).setMinValue(0.0, sharedLineY, childShape.getConnectorX());

            if (sharedHorizontalBorder == null) {
                // All children share the border of the first child, so each later child is moved
                // to the right of every earlier one.
                sharedHorizontalBorder = childShape.getBorderLine(1);
            }

            BorderLine horizontalTopBorder = sharedHorizontalBorder.createCopy(false, false);
            // Growing the copy by spacing on both sides keeps at least spacing between
            // neighbouring subtrees.
            horizontalTopBorder.grow(spacing, spacing, true);
            childShape.placeRightOf(horizontalTopBorder, spacing);

            // updates the y value of the shared horizontal connector
            sharedHorizontalBorder.setMaxValue(0.0, sharedLineY, childShape.getConnectorX());

            childShape.mergeRightBorder(sharedHorizontalBorder);
            childShape.updateBounds();
        }

        // place the root node relative to its children
        if (GenericTreeLayouter.isHelperNode(root, graph)) {
            AbstractRotatableNodePlacer.RootAlignment.CENTER_OVER_CHILDREN.placeRoot(ret, createdChildren, spacing);
        } else {
            rootAlignment.placeRoot(ret, createdChildren, spacing);
        }
        final SubtreeBounds rootBox = ret;

        rootBox.updateBounds();

        // Channels are only used when a bus is requested and the distance is positive; a distance
        // of 0 keeps all edges on one shared connector.
        boolean placeBusConnector = minimumChannelSegmentDistance > 0 && createBus;
        // Counted after the root is aligned, since which side a child lies on depends on the
        // root's final x.
        int childrenOnRight = countChildrenOnRight(root);
        int childrenOnLeft = root.outDegree() - childrenOnRight;
        // Part 3: Place all the edges as orthogonal bus
        if (placeBusConnector) {
            // edges will be merged into a bundle
            int longestSide = Math.max(childrenOnLeft, childrenOnRight);
            // With longestSide children on one side, bundles need longestSide - 1 channel gaps;
            // e.g. 3 children and distance 10 lift the root by 20.
            double verticalShift = (longestSide - 1) * minimumChannelSegmentDistance;

            // shift the parent y position to be above all bundles and bus segments
            rootBox.shiftY(-verticalShift);
            rootBox.updateBounds();
            // The border is reset and lowered by the bundle shift, so the bus line sits above all
            // channel segments.
            parentEdgesBorder.setValue(-Double.MAX_VALUE, Double.MAX_VALUE, -verticalShift);
        } else {
            parentEdgesBorder.setValue(-Double.MAX_VALUE, Double.MAX_VALUE, 0.0);
        }

        final AnchorPoint busConnectionPoint;
        if (createBus) {
            // all edges will be merged at the bus line
            busConnectionPoint = new AnchorPoint(new YPoint(0.0, parentEdgesBorder.getMaxValue()));
        } else {
            // nodes will be connected individually
            busConnectionPoint = new AnchorPoint(new YPoint(0.0, parentEdgesBorder.getMaxValue() - rootBox.getNodeBounds().getHeight() / 2));
        }

        // The topmost channel; splits and merges are placed at or below it.
        double yBus = parentEdgesBorder.getMaxValue();
        int splits = 0;
        int merges = 0;
        for (EdgeCursor outEdges = root.outEdges(); outEdges.ok(); outEdges.next()) {
            Edge childEdge = outEdges.edge();
            SubtreeBounds child = createSubtreeShape(childEdge.target());
            EdgeConnection edgeGeom = createEdgeConnection(childEdge, child);
            // align the end points of edges for each child
            if (placeBusConnector) {
                // place bus connectors
                boolean sourceRightTarget = isSourceRightOfTarget(childEdge);
                if (sourceRightTarget) {
                    // Each right-side edge takes the next channel below yBus, so no two bus
                    // segments share a y value.
                    edgeGeom.setAnchor(new AnchorPoint(
                        new YPoint(0.0, yBus + splits * minimumChannelSegmentDistance)));
                    splits++;
                } else {
                    // edge source is left of target
                    merges++;
                    // Merging edges take channels counted down from childrenOnLeft - 1 to 0, so
                    // the first left-side edge gets the lowest segment and later ones stack
                    // upward; splits count upward from 0.
                    edgeGeom.setAnchor(new AnchorPoint(new YPoint(0.0, yBus + ((childrenOnLeft) - merges) * minimumChannelSegmentDistance)));
                }
            } else {
                // aligns edge a direct line
                edgeGeom.setAnchor(busConnectionPoint);
            }
            edgeGeom.bendDown(1);
            edgeGeom.bendRight(0);
            edgeGeom.applyPath();
        }

        // finally write the layout data
        ret.mergeAll(createdChildren);
        // and set the different border used for orthogonal edge routing
        if (firstChild != null) {
            rootBox.setConnectorBorder(new BorderLine(Math.min(rootBox.getNodeLeft(), firstChild.getConnectorX()),
                                     Math.max(rootBox.getNodeRight(), lastChild.getConnectorX()),
                                     firstChild.getConnectorY()));
        }
        // apply port constraints of the edge to the parent
        applyPortConstraints(root, placementStyle, ret);
        return ret;
    }

    /**
     * True when the edge's source point lies to the right of the target's connection x, which
     * marks the edge as splitting to the left.
     */
    private boolean isSourceRightOfTarget(Edge edge) {
        SubtreeBounds child = createSubtreeShape(edge.target());
        double sourceX = graph.getSourcePointAbs(edge).getX();
        try {
            return sourceX > child.getConnectorX();
        } catch (IllegalArgumentException y) {
            throw y;
        }
    }

    private int countChildrenOnRight(Node root) {
        int k2 = 0;
        for (EdgeCursor ec = root.outEdges(); ec.ok(); ec.next()) {
            Edge child = ec.edge();

            try {
                if (isSourceRightOfTarget(child)) {
                    k2++;
                }
            } catch (IllegalArgumentException y) {
                throw y;
            }
        }
        return k2;
    }

    /**
     * Values below 0 or above 1 turn vertical alignment off, as with the default -1.
     */
    private boolean isVerticalAlignmentInUnitRange() {
        try {
            return verticalAlignment >= 0.0 && verticalAlignment <= 1.0;
        } catch (IllegalArgumentException y) {
            throw y;
        }
    }

    private void applyPortConstraints(Node parentNode, byte placementStyle, SubtreeBounds subtreeBounds) {
        try {
            // A node without an incoming edge is the layout root and has no port to set.
            if (parentNode.firstInEdge() == null) {
                return; // root does not have constraints
            }
        } catch (IllegalArgumentException y) {
            throw y;
        }

        PortConstraint constraints = getPortConstraint(parentNode);
        PortAnchors edgeGeom = createPortAnchors(parentNode, subtreeBounds);
        // configure the incoming edge depending on placement and port side
        switch (placementStyle) {
            case 0:
                switch (constraints.getSide()) {
                    case 2:
                        edgeGeom.routeSouth(0, true);
                        edgeGeom.routeWest(0, true);
                        break;
                    case 4:
                        edgeGeom.routeEast(0, true);
                        break;
                    case 8:
                        edgeGeom.routeWest(0, true);
                        break;
                    default:
                        break;
                }
                edgeGeom.bendDown(1);
                break;
            case 1:
                switch (constraints.getSide()) {
                    case 2:
                        edgeGeom.routeSouth(0, true);
                        edgeGeom.routeWest(0, true);
                        edgeGeom.routeNorth(1, true);
                        break;
                    case 4:
                        edgeGeom.routeEast(0, true);
                        edgeGeom.routeNorth(1, true);
                        break;
                    case 8:
                        edgeGeom.routeWest(0, true);
                        edgeGeom.routeNorth(1, true);
                        break;
                    default:
                        edgeGeom.routeNorth(1, true);
                }
                edgeGeom.bendLeft(1);
                break;
            case 2:
                switch (constraints.getSide()) {
                    case 1:
                        edgeGeom.routeNorth(0, true);
                        edgeGeom.routeWest(1, true);
                        break;
                    case 2:
                        edgeGeom.routeSouth(0, true);
                        edgeGeom.routeWest(1, true);
                        break;
                    case 4:
                        edgeGeom.routeEast(0, true);
                        edgeGeom.routeNorth(0, true);
                        edgeGeom.routeWest(1, true);
                        break;
                    default:
                        edgeGeom.routeWest(1, true);
                }
                edgeGeom.bendUp(1);
                break;
            case 3:
                switch (constraints.getSide()) {
                    case 1:
                        edgeGeom.routeNorth(0, true);
                        break;
                    case 2:
                        edgeGeom.routeSouth(0, true);
                        break;
                    case 4:
                        edgeGeom.routeEast(0, true);
                        edgeGeom.routeNorth(1, true);
                        break;
                    default:
                        break;
                }
                edgeGeom.bendRight(1);
                break;
            default:
                break;
        }
        // Called after the connectors are set, so the shape reflects the final edge geometry.
        subtreeBounds.updateConnector();
    }
}
