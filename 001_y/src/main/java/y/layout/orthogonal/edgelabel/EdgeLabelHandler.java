/*
 * Attaches edge labels to a planar orthogonal layout and carries them through edge subdivision.
 * initialize collects each edge's LabelLayoutData into a ranked list and registers the handler
 * with PlanarInformation, so later subdivide and unsubdivide calls split, forward or merge those
 * lists. While reserveLabelSpace runs, the processing flag makes subdivide assign segment lengths
 * and bind each label to a dummy node sized to fit it. placeLabels then slides port labels along
 * their edges past halo obstacles and centers each label's bounds on its node. dispose removes the
 * published data provider, the maps and the handler registration.
 */
package y.layout.orthogonal.edgelabel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.geom.PlaneObject;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.Direction;
import y.layout.EdgeLabelLayout;
import y.layout.EdgeLabelModel;
import y.layout.EdgeLabelOrientationSupport;
import y.layout.LabelLayoutData;
import y.layout.LayoutGraph;
import y.layout.NodeHalo;
import y.layout.PreferredPlacementDescriptor;
import y.layout.orthogonal.EdgeLayoutDescriptor;
import y.layout.orthogonal.bend.NodeHaloLayout;
import y.layout.planar.Face;
import y.layout.planar.PlanarInformation;
import y.layout.planar.SubdivisionHandler;
import y.util.Comparators;
import y.util.Maps;

/**
 * Handles labeling during an orthogonal graph layout and puts the labels
 * on the appropriate new dummy nodes.
 */
public class EdgeLabelHandler implements SubdivisionHandler {

    /** Saves a reference on labels attached to the dummy nodes. */
    public static final Object EDGE_LABEL_REF_KEY = "EDGE_LABEL_REF"; 

    /** Padding around the labels for their bounding boxes in the halo. */
    private static final double LABEL_PADDING = 5;

    /**
     * Side codes returned by getSideCode and switched on in computeLabelPosition; PLACE_NONE falls
     * through the switch, so the label keeps the position it was given.
     */
    private static final int PLACE_ABOVE = 0;
    private static final int PLACE_BELOW = 1;
    private static final int PLACE_RIGHT = 2;
    private static final int PLACE_LEFT = 3;
    private static final int PLACE_NONE = 4;
    
    /** The actual graph. */
    protected LayoutGraph graph;
    
    /** Maps edges of the original graph to labels. */
    protected y.base.EdgeMap edgeLabels;
    
    /** Maps dummy nodes to their labels. */
    protected y.base.NodeMap nodeLabels;
    
    /** The edge label model. */
    protected EdgeLabelModel labelModel;
    
    /** Maps dummy edges to edge layout descriptors. */
    protected y.base.EdgeMap edgeLayoutDescriptors;
    
    /** Map that describes whether a label is enabled. */
    protected y.base.DataMap labelEnabled;
    
    /** Specifies whether the handler processes. */
    protected boolean processing = false;
    
    /** Spacing unit used when distributing segment lengths. */
    protected int spacing;
    
    /** Support class for edge label orientations. */
    protected EdgeLabelOrientationSupport orientationSupport;
    /**
     * Every LabelLayoutData read by initialize, in unsorted per-edge order; postProcessLabels
     * walks it. The constructor creates it once and initialize only appends, so calling initialize
     * again on the same instance adds the labels a second time.
     */
    protected List allLabels;

    /**
     * Supplies edge directions, reversal flags and space reservation. setEdgeSides must set it
     * before reserveLabelSpace, placeLabels or a subdivide while processing, since all of them
     * call it without a null check.
     */
    protected LayoutContext layoutContext;    
    
    /** Provides information about the current planar graph. */
    protected y.layout.planar.PlanarInformation planarInfo;
    /**
     * Set by initialize once ambiguous descriptors have been replaced; resetLabelDescriptors
     * restores descriptors only when this is true.
     */
    private boolean descriptorsReplaced;

    /**
     * Creates a new EdgeLabelHandler instance.
     */
    public EdgeLabelHandler() {
        // Created once per instance, so every later initialize call on this handler appends to the
        // same list.
        allLabels = new ArrayList();
    }

    /**
     * Returns false when no marked-nodes provider exists; otherwise true as soon as either
     * endpoint maps to a non-null value. initialize then disables every label of such an edge.
     */
    private static boolean hasEndLabel(Edge edge, DataProvider validEndPoints) {
        if (validEndPoints != null && (
            validEndPoints.get(edge.source()) != null || 
            validEndPoints.get(edge.target()) != null)
            ) {
            return true;
        }
        return false;
    }


    /**
     * Optional sink for label positions computed in placeLabels; while it is null,
     * setLabelLocation drops them.
     */
    private Map labelLocations;
    
    /**
     * Gets the map storing temporary label locations.
     * @see #setLabelLocations(java.util.Map)
     */
    public Map getLabelLocations() {
      return labelLocations;
    }

    /**
     * Sets the map for storing label locations.
     * 
     * <p>
     * <code>labelLocations</code> associates <code>LabelLayoutData</code> 
     * instances with <code>YPoint</code> instances that represent locations.
     * </p>
     */
    public void setLabelLocations(Map labelLocations)
    {
      // The map is kept by reference, and placeLabels puts entries into it directly.
      this.labelLocations = labelLocations;
    }


    /**
     * Initializes this instance.
     */
    public void initialize(PlanarInformation planarInfo, DataProvider edgeDP, int spacing) {

        // Needs a PlanarInformation whose graph is a LayoutGraph; the cast on the next lines fails
        // otherwise.
        this.planarInfo = planarInfo;
        this.spacing = spacing;
        graph = (LayoutGraph) planarInfo.getGraph();
        
        // Holds one List of LabelLayoutData per edge, keyed first by original edges and later also
        // by the dummy edges that distributeLabels assigns.
        edgeLabels = Maps.createHashedEdgeMap();

        // Maps each dummy node to the single label it carries; assignSegmentLengths fills it and
        // getLabelData reads it.
        nodeLabels = graph.createNodeMap();
        labelModel = null;
        labelEnabled = Maps.createHashedDataMap();
        // Publishing nodeLabels under EDGE_LABEL_REF_KEY lets other stages find the label on a
        // dummy node; dispose removes the provider again.
        graph.addDataProvider(EDGE_LABEL_REF_KEY, nodeLabels);

        // Path label lists start empty on each initialize; transferLabels fills them.
        pathLabels = Maps.createHashedEdgeMap();

        // Descriptors are replaced on the graph before any label is read here, so the ranking and
        // the place-along values used later come from the replaced descriptors.
        // resetLabelDescriptors undoes this.
        orientationSupport = createOrientationSupport();
        orientationSupport.replaceAmbiguousLabelDescriptors(graph);
        descriptorsReplaced = true;
        
    
        // May be null, in which case hasEndLabel returns false and all labels start enabled.
        DataProvider validEndPoints = 
          graph.getDataProvider(y.layout.orthogonal.keys.OrthogonalKeys.MARKED_NODES_KEY);

        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();

            boolean hasEndLabel = hasEndLabel(e, validEndPoints);
            // edgeDP must yield a LabelLayoutData array or null for each edge; edges mapped to
            // null get no entry in edgeLabels.
            Object labelObject = edgeDP.get(e);
            
            if (labelObject != null) {
                LabelLayoutData[] eLabels = (LabelLayoutData[])labelObject;
                List l = new ArrayList(eLabels.length);
                for (int j = 0; j < eLabels.length; j++) {
                    // Each label on an edge with a marked endpoint starts disabled, and
                    // placeLabels then skips it in its obstacle passes.
                    labelEnabled.setBool(eLabels[j], !hasEndLabel);
                    l.add(eLabels[j]);
                }
                
                // allLabels receives the list before it is sorted, so it keeps the provider's
                // order.
                allLabels.addAll( l );
                // labels at the source go first, then center labels,
                // then the others
                Comparators.sort( l, new PlacementComparator());
                
                
                // The stored list is the ranked one, and assignSegmentLengths later hands label i
                // to dummy node i in this order.
                edgeLabels.set(e, l);
                // The label model is taken from the first edge that has labels and at least one
                // EdgeLabelLayout; later edges never replace it.
                if (labelModel == null) {
                    EdgeLabelLayout[] lls = graph.getEdgeLabelLayout(e);
                    if (lls != null && lls.length > 0) {
                        labelModel = (lls[0]).getLabelModel();
                    }
                }
            }
        }
        
        // From here on, PlanarInformation calls subdivide and unsubdivide on this handler whenever
        // edges are split or joined.
        planarInfo.addSubdivisionHandler(this);
    }
    
    
    /**
     * Returns the EdgeLabelOrientationSupport instance to be used for the
     * process.
     */
    protected EdgeLabelOrientationSupport createOrientationSupport() {
        // Factory hook; the default returns the nested PortOrientationSupport, which encodes
        // source-port and target-port placement as place-along values 1 and 2.
        return new PortOrientationSupport();
    }
    

    /**
     * Sets the map that maps the edges of the sorted planar graph to edge
     * layout descriptors that specify some layout details.
     * @param edgeLayoutDescriptors edge layout descriptors.
     */
    public void setEdgeLayoutDescriptors(y.base.EdgeMap edgeLayoutDescriptors) {
        this.edgeLayoutDescriptors = edgeLayoutDescriptors;
    }

    /**
     * Sets the layout context used to query edge directions.
     */
    public void setEdgeSides(LayoutContext context) {
        // Stores the LayoutContext that answers direction, reversal and reservation queries for
        // this handler.
        this.layoutContext = context;
    }

    /** Edges sharing a side, whose label lists a path-merging handler joins. */
    protected EdgeDirectionMap edgeSides;

    public void setEdgeDirections(EdgeDirectionMap edgeSides) {
        this.edgeSides = edgeSides;
    }

    /**
     * Deselects all labels that are contained in the provided list. 
     */
    void deselectLabels(y.base.EdgeList edges) {
        // Does nothing when the list is null or after dispose has cleared labelEnabled; edges
        // without a label list are skipped.
        if (edges != null && labelEnabled != null) {
            for (y.base.EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
                List lLabels = (List)edgeLabels.get(ec.edge());
                if (lLabels != null) {
                    for (Iterator it = lLabels.iterator(); it.hasNext(); ) {
                        labelEnabled.setBool(it.next(), false);
                    }
                }
            }
        }
    }
    
    /**
     * After this call labelEnabled is null, so deselectLabels becomes a no-op and placeLabels
     * treats every label as enabled.
     */
    public void dispose() {
        graph.removeDataProvider(EDGE_LABEL_REF_KEY);
        graph.disposeEdgeMap(edgeLabels);
        graph.disposeNodeMap(nodeLabels);
        labelEnabled = null;

        planarInfo.removeSubdivisionHandler(this);
    }
    
    /**
     * Reserves space in the sorted planar graph for setting labels.
     */
    public void reserveLabelSpace() {
        // Raising processing for the length of this loop makes any subdivide triggered in between
        // assign segment lengths and bind labels to dummy nodes, rather than only redistributing
        // lists.
        processing = true;
        // An array snapshot is iterated, so any edges created during the loop are not visited.
        Edge[] edgeArray = graph.getEdgeArray();
        for (int i = 0; i < edgeArray.length; i++) {
            Edge e = edgeArray[i];
            // Edges inserted by planarization carry no original labels and are skipped.
            if (planarInfo.isInsertedEdge(e)) {
                continue;
            }
            
            List l = (ArrayList)edgeLabels.get(e);
            if (l != null) {
                int limit = l.size();
                if (limit != 0) {
                    // The number of labels on the edge is passed, so the context can reserve room
                    // for each of them.
                    layoutContext.reserveSpace(e, limit );
                }
            }
        }
        // Reset so later subdivisions outside this method only redistribute labels.
        processing = false;
    }


    /**
     * Returns true if the specified edge has labels.
     */
    public boolean hasLabels(Edge e) {
        // Before initialize there is no label map, so every edge counts as unlabeled.
        if (edgeLabels == null) {
            return false;
        }
        List labels = (ArrayList)edgeLabels.get( e );
        return labels != null && labels.size() > 0;
    }
    

    /**
     * Returns true if the given list of edges contains any edge with labels.
     */
    public boolean hasLabelsOn(EdgeList edges) {
        // Stops at the first labeled edge; an empty list yields false.
        boolean result = false;
        for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
            result = hasLabels(ec.edge());
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * Pads r by LABEL_PADDING on every side, then grows it to include p. For example,
     * r=(10,10,20,10) becomes (5,5,30,20), and p=(50,12) stretches it to (5,5,45,20).
     */
    private static YRectangle expandAround(YRectangle r, YPoint p) {
        r = new YRectangle(
                r.getX() - LABEL_PADDING,
                r.getY() - LABEL_PADDING,
                r.getWidth() + 2 * LABEL_PADDING,
                r.getHeight() + 2 * LABEL_PADDING);
        
        double minx = Math.min(r.getX(), p.getX());
        double miny = Math.min(r.getY(), p.getY());
        double maxx = Math.max(r.getX() + r.getWidth(), p.getX());
        double maxy = Math.max(r.getY() + r.getHeight(), p.getY());
        return new YRectangle(minx, miny, maxx-minx, maxy-miny);
    }

    /**
     * Records the position only when setLabelLocations has supplied a map.
     */
    private void setLabelLocation(LabelLayoutData data, YPoint yp) {
      if (labelLocations != null) labelLocations.put(data, yp);
    }


    /**
     * Places the labels of the dummy nodes.
     */
    public void placeLabels(NodeHaloLayout nhl) {
        // rightLabels holds nodes whose first out-edge runs horizontally, keyed by x; leftLabels
        // holds the others, keyed by y. Each group gets two passes, one per sort direction.
        NodeList leftLabels = new NodeList();
        NodeList rightLabels = new NodeList();
        YList obstacles = new YList();
        NodeMap coordinates = graph.createNodeMap();
        NodeMap contributors = graph.createNodeMap();
        NodeList reverseNodes = new NodeList();

        // Every halo rectangle of every node becomes an obstacle. contributors keeps only the list
        // cell of the last rectangle appended for a node, and that cell is what gets removed when
        // the node's label is moved.
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node n = nc.node();

            YCursor hPathCursor = nhl.getHaloPath(graph, n).cursor();
            while (hPathCursor.ok()) {
                Object cell = obstacles.addLast((YRectangle) hPathCursor.current());
                contributors.set(n, cell);
                hPathCursor.next();
            }

            // put endNodeLabels on separate lists for further processing
            LabelLayoutData data = getLabelData(n);
            if (data != null) {
                if (layoutContext.getDirection(n.firstOutEdge()).isHorizontal()) {
                    rightLabels.add(n);
                    coordinates.setDouble(n, graph.getX(n));

                    // With LayoutContext.abort set, the node also joins leftLabels and its key is
                    // overwritten with its y coordinate.
                    if (LayoutContext.abort) {
                        leftLabels.add(n);
                        coordinates.setDouble(n, graph.getY(n));
                    }
                } else {
                    leftLabels.add(n);
                    coordinates.setDouble(n, graph.getY(n));
                } 
                // Every labeled node, enabled or not, is collected here for the final centering
                // pass.
                reverseNodes.add(n);
            }
        }

        // All obstacle-based moves are skipped when no node carries a label.
        if (!reverseNodes.isEmpty()) {
            // Edge halos come from a provider looked up by this string key; without it only node
            // halos act as obstacles.
            DataProvider halo = graph.getDataProvider("y.layout.orthogonal.cluster.NodeSplitter.HALO_KEY");
            if (halo != null) {
                // add the halo boxes of the edges as obstacles
                for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
                    Edge e = ec.edge();
                    // Reversed edges are not turned into obstacles.
                    if (!layoutContext.isReversed(e)) {
                        YPoint sp = graph.getSourcePointAbs(e);
                        YPoint tp = graph.getTargetPointAbs(e);
                        EdgeDirection lb = layoutContext.getDirection(e) ; 
                        
                        NodeHalo nh = (NodeHalo)halo.get(e);
                        if (nh != null) {
                            YRectangle rec = null;
                            // The box spans both endpoints plus one corner offset from the source
                            // by the halo. For UP with sp=(0,100), tp=(0,0), left=5 and bottom=5,
                            // the corner is (-5,105), giving the box (-5,0,5,105).
                            if (EdgeDirection.UP.matches(lb)) {
                                rec = boundsOf(
                                        sp, 
                                        tp, 
                                        sp.x - nh.left, 
                                        sp.y + nh.bottom);
                            } else if (EdgeDirection.RIGHT.matches(lb)) {
                                rec = boundsOf(
                                        sp, 
                                        tp, 
                                        sp.x - nh.left, 
                                        sp.y - nh.top);
                            } else if (EdgeDirection.DOWN.matches(lb)) {
                                rec = boundsOf(
                                        sp, 
                                        tp, 
                                        sp.x + nh.right, 
                                        sp.y - nh.top);
                            } else if (EdgeDirection.LEFT.matches(lb)) {
                                rec = boundsOf(
                                        sp, 
                                        tp, 
                                        sp.x + nh.right, 
                                        sp.y + nh.bottom);
                            }
                            
                            // Boxes with zero height or width are dropped and never block a label.
                            if (rec != null && rec.getHeight() > 0 && rec.getWidth() > 0) {
                                obstacles.add(rec);
                            }
                        }
                    }
                }
            }
            // sort by increasing x coordinates
            CoordinateComparator increasing = new CoordinateComparator(coordinates, false);
            // Ascending x order places the leftmost labels first, so each placed box is already an
            // obstacle for labels further right.
            rightLabels.sort(increasing);

            // place labels to the right of the end nodes
            for (NodeCursor nc = rightLabels.nodes(); nc.ok(); nc.next()) {
                Node n = nc.node();

                LabelLayoutData data = getLabelData(n);

                // Disabled labels stay put in this pass but are still centered in the final loop.
                if (labelEnabled != null && !labelEnabled.getBool(data)) {
                    continue;   
                }

                // Value 1 or 2 is set by PortOrientationSupport for source-port and target-port
                // placements; any other value leaves the node where it is in this pass.
                int placeAlongEdge = data
                        .getPreferredPlacementDescriptor()
                        .getPlaceAlongEdge();
                // The roles of the first and last out-edge swap when the first out-edge is
                // reversed.
                Edge sourceEdge = (layoutContext.isReversed(n
                        .firstOutEdge())) ? n.lastOutEdge() : n
                        .firstOutEdge();
                Edge targetEdge = (layoutContext.isReversed(n
                        .firstOutEdge())) ? n.firstOutEdge() : n
                        .lastOutEdge();

                // A source-port label is moved in this pass only when the source edge's direction
                // symbol is ">".
                if (placeAlongEdge == 1) {
                    if (!layoutContext.getDirectionSymbol(sourceEdge).equals(">")) {
                        continue;
                    }
                    // The node's own rectangle is taken out of the obstacles, so it cannot block
                    // itself.
                    YRectangle labelNode = (YRectangle) obstacles
                            .removeCell((ListCell) contributors.get(n));

                    // The right side of the target edge's end node is the limit the label may move
                    // back to.
                    double rightBoundary = graph.getX(targetEdge.target())
                            + graph.getWidth(targetEdge.target());
                    // The shadow covers the padded label box and the source point, that is, the
                    // stretch the label could travel.
                    YRectangle shadowRec = expandAround(labelNode,
                            graph.getSourcePointAbs(sourceEdge));
                    // The search strip runs from rightBoundary to the shadow's right side, across
                    // the shadow's full height.
                    YRectangle verticalRec = new YRectangle(
                            rightBoundary,
                            shadowRec.getY(),
                            shadowRec.getX() + shadowRec.getWidth() - rightBoundary,
                            shadowRec.getHeight());

                    YList nearbyRecs = intersectingBoxes(
                            verticalRec, obstacles);
                    // bound becomes the rightmost right side among obstacles in the strip,
                    // starting at rightBoundary.
                    double bound = rightBoundary;
                    for (YCursor yc = nearbyRecs.cursor(); yc.ok(); yc.next()) {
                        YRectangle r = (YRectangle) yc.current();
                        double mdn = r.getX() + r.getWidth();
                        if (mdn > bound) {
                            bound = mdn;
                        }
                    }

                    // The label moves left only as far as the obstacles allow and never moves
                    // right. For example, with boundary 100, an obstacle ending at 120 and label x
                    // 200, it lands at 125; with label x 110 it stays at 110.
                    bound = Math.min(bound
                            + LABEL_PADDING, labelNode.getX());

                    YRectangle placeEdge = new YRectangle(
                            bound,
                            labelNode.getY(),
                            labelNode.getWidth(),
                            labelNode.getHeight());

                    // The moved box is appended as a new obstacle and its cell stored, so labels
                    // processed later avoid it.
                    contributors.set(n, obstacles.addLast(placeEdge));
                    // The recorded location is computed from the node's location before the move.
                    setLabelLocation(data, computeLabelPosition(data, graph.getLocation(n), getIncomingEdge(n)));
                    graph.setLocation(n, placeEdge.getLocation());
                }
                // Target-port labels on edges whose source symbol is "<" are handled the same way,
                // bounded by the source edge's end node.
                if (placeAlongEdge == 2) {
                    if (!layoutContext.getDirectionSymbol(sourceEdge).equals("<")) {
                        continue;
                    }
                    YRectangle labelNode = (YRectangle) obstacles
                            .removeCell((ListCell) contributors.get(n));

                    // Here the limit is the right side of the source edge's end node rather than
                    // the target edge's.
                    double rightBoundary = graph.getX(sourceEdge.target())
                            + graph.getWidth(sourceEdge.target());
                    YRectangle shadowRec = expandAround(labelNode,
                            graph.getSourcePointAbs(sourceEdge));
                    YRectangle verticalRec = new YRectangle(
                            rightBoundary,
                            shadowRec.getY(),
                            shadowRec.getX() + shadowRec.getWidth() - rightBoundary,
                            shadowRec.getHeight());

                    YList nearbyRecs = intersectingBoxes(
                            verticalRec, obstacles);
                    double bound = rightBoundary;
                    for (YCursor yc = nearbyRecs.cursor(); yc.ok(); yc.next()) {
                        YRectangle r = (YRectangle) yc.current();
                        double mdn = r.getX() + r.getWidth();
                        if (mdn > bound) {
                            bound = mdn;
                        }
                    }

                    bound = Math.min(bound
                            + LABEL_PADDING, labelNode.getX());

                    YRectangle placeEdge = new YRectangle(
                            bound,
                            labelNode.getY(),
                            labelNode.getWidth(),
                            labelNode.getHeight());

                    contributors.set(n, obstacles.addLast(placeEdge));
                    setLabelLocation(data, computeLabelPosition(data, graph.getLocation(n), getIncomingEdge(n)));
                    graph.setLocation(n, placeEdge.getLocation());
                }
            }

            // sort by increasing y coordinates
            CoordinateComparator io = new CoordinateComparator(coordinates, false);
            leftLabels.sort(io);

            for (NodeCursor nc = leftLabels.nodes(); nc.ok(); nc.next()) {
                Node n = nc.node();
                LabelLayoutData data = getLabelData(n);

                if (labelEnabled != null && !labelEnabled.getBool(data)) {
                    continue;
                }

                int placeAlongEdge = data
                        .getPreferredPlacementDescriptor()
                        .getPlaceAlongEdge();
                Edge sourcEdge = layoutContext.isReversed(n
                        .firstOutEdge()) ? n.lastOutEdge() : n
                        .firstOutEdge();
                Edge targetEdge = layoutContext.isReversed(n
                        .firstOutEdge()) ? n.firstOutEdge() : n
                        .lastOutEdge();

                // Target-port labels in this group move only when the source edge's symbol is "^".
                if (placeAlongEdge == 2) {
                    if (!layoutContext.getDirectionSymbol(sourcEdge).equals("^")) {
                        continue;
                    }
                    YRectangle labelNode = (YRectangle) obstacles
                            .removeCell((ListCell) contributors.get(n));

                    // The bottom of the source edge's end node is the limit the label may move
                    // back to.
                    double lowerBound = graph.getY(sourcEdge.target())
                            + graph.getHeight(sourcEdge.target());
                    YRectangle shadowRec = expandAround(labelNode,
                            graph.getSourcePointAbs(sourcEdge));
                    // The strip runs downward from lowerBound to the bottom of the shadow, across
                    // the shadow's full width.
                    YRectangle placeBelow = new YRectangle(
                            shadowRec.getX(),
                            lowerBound,
                            shadowRec.getWidth(),
                            shadowRec.getY() + shadowRec.getHeight() - lowerBound);

                    YList nearbyRecs = intersectingBoxes(
                            placeBelow, obstacles);
                    double bound = lowerBound;
                    for (YCursor yc = nearbyRecs.cursor(); yc.ok(); yc.next()) {
                        YRectangle rec = (YRectangle) yc.current();
                        double mdn = rec.getY() + rec.getHeight();
                        if (mdn > bound) {
                            bound = mdn;
                        }
                    }

                    // The label moves up only toward the end node and never down. For example,
                    // with lowerBound 50, an obstacle ending at 70 and label y 150, it lands at y
                    // 75.
                    bound = Math.min(bound
                            + LABEL_PADDING, labelNode.getY());

                    // put it in there
                    YRectangle place = new YRectangle(
                            labelNode.getX(),
                            bound,
                            labelNode.getWidth(),
                            labelNode.getHeight());

                    contributors.set(n, obstacles.addLast(place));
                    setLabelLocation(data, computeLabelPosition(data, graph.getLocation(n), getIncomingEdge(n)));
                    graph.setLocation(n, place.getLocation());
                }
                // Source-port labels in this group move only when the source edge's symbol is "_",
                // bounded by the target edge's end node.
                if (placeAlongEdge == 1) {
                    if (!layoutContext.getDirectionSymbol(sourcEdge).equals("_")) {
                        continue;
                    }
                    YRectangle labelNode = (YRectangle) obstacles
                            .removeCell((ListCell) contributors.get(n));

                    double lowerBound = graph.getY(targetEdge.target())
                            + graph.getHeight(targetEdge.target());
                    YRectangle shadowRec = expandAround(labelNode,
                            graph.getSourcePointAbs(sourcEdge));
                    YRectangle placeBelow = new YRectangle(
                            shadowRec.getX(),
                            lowerBound,
                            shadowRec.getWidth(),
                            shadowRec.getY() + shadowRec.getHeight() - lowerBound);

                    YList nearbyRecs = intersectingBoxes(
                            placeBelow, obstacles);
                    double bound = lowerBound;
                    for (YCursor yc = nearbyRecs.cursor(); yc.ok(); yc.next()) {
                        YRectangle rec = (YRectangle) yc.current();
                        double mdn = rec.getY() + rec.getHeight();
                        if (mdn > bound) {
                            bound = mdn;
                        }
                    }

                    bound = Math.min(bound
                            + LABEL_PADDING, labelNode.getY());

                    // put it in there
                    YRectangle place = new YRectangle(
                            labelNode.getX(),
                            bound,
                            labelNode.getWidth(),
                            labelNode.getHeight());

                    contributors.set(n, obstacles.addLast(place));
                    setLabelLocation(data, computeLabelPosition(data, graph.getLocation(n), getIncomingEdge(n)));
                    graph.setLocation(n, place.getLocation());
                }
            }

            // sort by decreasing x coordinates
            CoordinateComparator rio = new CoordinateComparator(coordinates, true);
            // Descending x order places the rightmost labels first for the left-side placements.
            rightLabels.sort(rio);

            // place labels to the left of the end nodes
            for (NodeCursor nc = rightLabels.nodes(); nc.ok(); nc.next()) {
                Node n = nc.node();

                LabelLayoutData data = getLabelData(n);

                if (labelEnabled != null && !labelEnabled.getBool(data)) {
                    continue;
                }

                int placeAlongEdge = data
                        .getPreferredPlacementDescriptor()
                        .getPlaceAlongEdge();
                Edge sourceEdge = (layoutContext.isReversed(n
                        .firstOutEdge())) ? n.lastOutEdge() : n
                        .firstOutEdge();
                Edge targetEdge = (layoutContext.isReversed(n
                        .firstOutEdge())) ? n.firstOutEdge() : n
                        .lastOutEdge();

                // Target-port labels move here when the source symbol is ">", toward the left side
                // of the source edge's end node.
                if (placeAlongEdge == 2) {
                    if (!layoutContext.getDirectionSymbol(sourceEdge).equals(">")) {
                        continue;
                    }
                    YRectangle labelNode = (YRectangle) obstacles
                            .removeCell((ListCell) contributors.get(n));

                    double leftBoundary = graph.getX(sourceEdge.target());
                    YRectangle shadowRec = expandAround(labelNode,
                            graph.getSourcePointAbs(sourceEdge));
                    // The strip spans from the shadow's left side to leftBoundary.
                    YRectangle verticalRec = new YRectangle(
                            shadowRec.getX(),
                            shadowRec.getY(),
                            leftBoundary - shadowRec.getX(),
                            shadowRec.getHeight());

                    YList nearbyRecs = intersectingBoxes(
                            verticalRec, obstacles);
                    // bound becomes the leftmost left side among obstacles in the strip.
                    double bound = leftBoundary;
                    for (YCursor yc = nearbyRecs.cursor(); yc.ok(); yc.next()) {
                        YRectangle r = (YRectangle) yc.current();
                        double mdn = r.getX();
                        if (mdn < bound) {
                            bound = mdn;
                        }
                    }

                    // The label is set just left of that bound but never left of its current x.
                    // For example, with boundary 300, an obstacle starting at 280, width 40 and
                    // label x 100, the new x is 280-5-40=235.
                    bound = Math.max(bound
                            - LABEL_PADDING - labelNode.getWidth(),
                            labelNode.getX());

                    YRectangle placeEdge = new YRectangle(
                            bound,
                            labelNode.getY(),
                            labelNode.getWidth(),
                            labelNode.getHeight());

                    contributors.set(n, obstacles.addLast(placeEdge));
                    setLabelLocation(data, computeLabelPosition(data, graph.getLocation(n), getIncomingEdge(n)));
                    graph.setLocation(n, placeEdge.getLocation());
                }
                // Source-port labels move here when the source symbol is "<", bounded by the
                // target edge's end node.
                if (placeAlongEdge == 1) {
                    if (!layoutContext.getDirectionSymbol(sourceEdge).equals("<")) {
                        continue;
                    }
                    YRectangle labelNode = (YRectangle) obstacles
                            .removeCell((ListCell) contributors.get(n));

                    double leftBoundary = graph.getX(targetEdge.target());
                    YRectangle shadowRec = expandAround(labelNode,
                            graph.getSourcePointAbs(sourceEdge));
                    YRectangle verticalRec = new YRectangle(
                            shadowRec.getX(),
                            shadowRec.getY(),
                            leftBoundary - shadowRec.getX(),
                            shadowRec.getHeight());

                    YList nearbyRecs = intersectingBoxes(
                            verticalRec, obstacles);
                    double bound = leftBoundary;
                    for (YCursor yc = nearbyRecs.cursor(); yc.ok(); yc.next()) {
                        YRectangle r = (YRectangle) yc.current();
                        double mdn = r.getX();
                        if (mdn < bound) {
                            bound = mdn;
                        }
                    }

                    bound = Math.max(bound
                            - LABEL_PADDING - labelNode.getWidth(),
                            labelNode.getX());

                    YRectangle placeEdge = new YRectangle(
                            bound,
                            labelNode.getY(),
                            labelNode.getWidth(),
                            labelNode.getHeight());

                    contributors.set(n, obstacles.addLast(placeEdge));
                    setLabelLocation(data, computeLabelPosition(data, graph.getLocation(n), getIncomingEdge(n)));
                    graph.setLocation(n, placeEdge.getLocation());
                }
            }
            // sort by decreasing y coordinates
            CoordinateComparator odo = new CoordinateComparator(coordinates, true);
            // Descending y order handles the lowest labels first for the upward placements.
            leftLabels.sort(odo);

            for (NodeCursor nc = leftLabels.nodes(); nc.ok(); nc.next()) {
                Node n = nc.node();

                LabelLayoutData data = getLabelData(n);

                if (labelEnabled != null && !labelEnabled.getBool(data)) {
                    continue;
                }

                int placeAlongEdge = data
                        .getPreferredPlacementDescriptor()
                        .getPlaceAlongEdge();
                Edge sourceEdge = (layoutContext.isReversed(n
                        .firstOutEdge())) ? n.lastOutEdge() : n
                        .firstOutEdge();
                Edge targetEdge = (layoutContext.isReversed(n
                        .firstOutEdge())) ? n.firstOutEdge() : n
                        .lastOutEdge();

                // Source-port labels move up toward the target edge's end node when the source
                // symbol is "^".
                if (placeAlongEdge == 1) {
                    if (!layoutContext.getDirectionSymbol(sourceEdge).equals("^")) {
                        continue;
                    }
                    YRectangle labelNode = (YRectangle) obstacles
                            .removeCell((ListCell) contributors.get(n));

                    // The top of the end node is the limit the label may move back to.
                    double upperBound = graph.getY(targetEdge.target());
                    YRectangle shadowRec = expandAround(labelNode,
                            graph.getSourcePointAbs(sourceEdge));
                    YRectangle placeAbove = new YRectangle(
                            shadowRec.getX(),
                            shadowRec.getY(),
                            shadowRec.getWidth(),
                            upperBound - shadowRec.getY());

                    YList nearbyRecs = intersectingBoxes(
                            placeAbove, obstacles);
                    double bound = upperBound;
                    for (YCursor yc = nearbyRecs.cursor(); yc.ok(); yc.next()) {
                        YRectangle rec = (YRectangle) yc.current();
                        double mdn = rec.getY();
                        if (mdn < bound) {
                            bound = mdn;
                        }
                    }

                    // The label is placed just above the highest obstacle top but never above its
                    // current y. For example, with upperBound 200, an obstacle top at 180 and
                    // height 20, it goes to max(155, y).
                    bound = Math.max(bound
                            - LABEL_PADDING - labelNode.getHeight(),
                            labelNode.getY());

                    // put it in there
                    YRectangle place = new YRectangle(
                            labelNode.getX(),
                            bound,
                            labelNode.getWidth(),
                            labelNode.getHeight());

                    contributors.set(n, obstacles.addLast(place));
                    setLabelLocation(data, computeLabelPosition(data, graph.getLocation(n), getIncomingEdge(n)));
                    graph.setLocation(n, place.getLocation());
                }
                // Target-port labels move up toward the source edge's end node when the source
                // symbol is "_".
                if (placeAlongEdge == 2) {
                    if (!layoutContext.getDirectionSymbol(sourceEdge).equals("_")) {
                        continue;
                    }
                    YRectangle labelNode = (YRectangle) obstacles
                            .removeCell((ListCell) contributors.get(n));

                    double upperBound = graph.getY(sourceEdge.target());
                    YRectangle shadowRec = expandAround(labelNode,
                            graph.getSourcePointAbs(sourceEdge));
                    YRectangle placeAbove = new YRectangle(
                            shadowRec.getX(),
                            shadowRec.getY(),
                            shadowRec.getWidth(),
                            upperBound - shadowRec.getY());

                    YList nearbyRecs = intersectingBoxes(
                            placeAbove, obstacles);
                    double bound = upperBound;
                    for (YCursor yc = nearbyRecs.cursor(); yc.ok(); yc.next()) {
                        YRectangle rec = (YRectangle) yc.current();
                        double mdn = rec.getY();
                        if (mdn < bound) {
                            bound = mdn;
                        }
                    }

                    bound = Math.max(bound
                            - LABEL_PADDING - labelNode.getHeight(),
                            labelNode.getY());

                    // put it in there
                    YRectangle place = new YRectangle(
                            labelNode.getX(),
                            bound,
                            labelNode.getWidth(),
                            labelNode.getHeight());

                    contributors.set(n, obstacles.addLast(place));
                    setLabelLocation(data, computeLabelPosition(data, graph.getLocation(n), getIncomingEdge(n)));
                    graph.setLocation(n, place.getLocation());
                }
            }
        }

        // process standard preferred placements
        for (NodeCursor nc = reverseNodes.nodes(); nc.ok(); nc.next()) {
            // Runs for every labeled node, even when the obstacle passes were skipped, and uses
            // the node's location after any move.
            Node n = nc.node();
            LabelLayoutData data = getLabelData(n);
            YPoint pos = computeLabelPosition(data, graph.getLocation(n), getIncomingEdge(n));
            y.geom.OrientedRectangle bounds = data.getBounds();
            // Setting the center writes the result into the label's own bounds, and updateNode
            // then lets the context refresh the node.
            bounds.setCenter(pos);
            layoutContext.updateNode(n);
        }

        // Only the two node maps need disposal; the lists are plain objects.
        graph.disposeNodeMap(coordinates);
        graph.disposeNodeMap(contributors);
    }

    // labels collected for the paths of edges
    private y.base.EdgeMap pathLabels;
    /**
     * Does nothing unless dummyNode carries a label. Otherwise it gathers that label with the
     * lists held by both former edges, clears those entries, and stores one shared list object on
     * both new edges, so a change made through either edge shows on the other.
     */
    void transferLabels(Node dummyNode, Edge newEdge, Edge otherNewEdge, Edge formerInEdge, Edge formerOutEdge) {
      LabelLayoutData data = getLabelData(dummyNode);
      if (data != null) {
        ArrayList labels = new ArrayList();
        labels.add(data);
        
        List tmp = (List) pathLabels.get(formerInEdge);
        if (tmp != null) {
          labels.addAll(tmp);
          pathLabels.set(formerInEdge, null);
        }
        
        tmp = (List) pathLabels.get(formerOutEdge);
        if (tmp != null) {
          labels.addAll(tmp);
          pathLabels.set(formerOutEdge, null);
        }
        pathLabels.set(newEdge, labels);
        pathLabels.set(otherNewEdge, labels);
      }
    }

    /**
     * Returns null for edges that never received labels through transferLabels.
     */
    List getPathLabels(Edge newEdge) {
      return (List) pathLabels.get(newEdge);
    }
    

    /**
     * Bounding box of both endpoints and the point (x,y). For example, sp=(0,0), tp=(10,0) and
     * (4,-3) give (0,-3,10,3).
     */
    private static YRectangle boundsOf(YPoint sp, YPoint tp, double x, double y) {
        double minx = Math.min(Math.min(sp.x, tp.x), x);
        double maxx = Math.max(Math.max(sp.x, tp.x), x);
        double miny = Math.min(Math.min(sp.y, tp.y), y);
        double maxy = Math.max(Math.max(sp.y, tp.y), y);
        return new YRectangle(minx, miny, maxx-minx, maxy-miny);
    }
    
    /**
     * Returns a list of rectangles that intersect with the provided rectangle.
     */
    private YList intersectingBoxes(YRectangle rec, YList boxes) {
        // A box is kept when it intersects rec or either rectangle contains the other, so a strip
        // lying wholly inside an obstacle still finds it. The bounding boxes are returned in list
        // order.
        YList result = new YList();
        for (YCursor yc = boxes.cursor(); yc.ok(); yc.next()) {
            YRectangle cRec = ((PlaneObject)yc.current()).getBoundingBox();
            if (YRectangle.intersects(cRec, rec) 
                    || (cRec.contains(rec)) 
                    || (rec.contains(cRec))) {
                result.add(cRec);
            }
        }
        return result;
    }
    
    /**
     * Implementation of {@link SubdivisionHandler#subdivide(Edge, Edge[])}. 
     * While processing, segment lengths are assigned to 
     * <code>dummyEdges</code>; otherwise the labels of 
     * <code>originalEdge</code> are distributed among <code>dummyEdges</code>.
     */
    public void subdivide(Edge originalEdge, Edge[] dummyEdges) {
        // While processing, segment lengths are assigned and labels bound to dummy nodes; the
        // label lists are redistributed only when that flag is off or LayoutContext.abort is set.
        if (processing) {
            assignSegmentLengths(originalEdge, dummyEdges);
            if (!LayoutContext.abort) return; 
        }
        distributeLabels(originalEdge, dummyEdges);
    }
    

    /**
     * Distributes labels of <code>originalEdge</code> among 
     * <code>dummyEdges</code>. Dummy edges to receive labels are selected 
     * according to {@link PreferredPlacementDescriptor 
     * PreferredPlacementDescriptor's } 
     * {@link PreferredPlacementDescriptor#isAtCenter() 
     * at center} and {@link PreferredPlacementDescriptor#isAtSource()
     * at source } properties. 
     * Labels at the source go to the first dummy edge, labels at the center
     * go to the middle dummy edge and all other labels go to the last one.
     * With exactly two dummy edges, the second one receives both the center
     * labels and the other labels.
     */
    public void distributeLabels(Edge originalEdge, Edge[] dummyEdges) {
        // Edges without labels are left alone, and so are splits into fewer than two dummy edges,
        // where the list stays on the original edge.
        List nodes = (ArrayList) edgeLabels.get(originalEdge);
        if (nodes == null) return;
        if (nodes.isEmpty()) return;
        int numberOfNewNodes = dummyEdges.length;

        if (numberOfNewNodes >= 2) {
            List sourceList = new ArrayList();
            List centerList = new ArrayList();
            List targetList = new ArrayList();
            for (Iterator it = nodes.iterator(); it.hasNext();) {
                LabelLayoutData data = (LabelLayoutData) it.next();
                PreferredPlacementDescriptor prefPos = 
                    data.getPreferredPlacementDescriptor();
                // Center labels are sorted out first, so a descriptor that is both at center and
                // at source lands in the center list.
                if (prefPos.isAtCenter()) {
                    centerList.add(data);
                    continue;
                }

                if (prefPos.isAtSource() || prefPos.isAtCenter()) {
                    sourceList.add(data);
                } else {
                    targetList.add(data);
                }                
            }

            // With three or more dummy edges the middle index is (n+1)/2-1, so 3 and 4 edges use
            // index 1 and 5 edges use index 2. The three chosen edges get fresh lists, and the
            // other dummy edges keep whatever they had.
            switch (numberOfNewNodes) {
            case 2:
                // With two edges there is no separate middle, so center and other labels share the
                // second edge.
                edgeLabels.set(dummyEdges[0], sourceList);
                centerList.addAll(targetList);
                edgeLabels.set(dummyEdges[1], centerList);
                break;
            default:
                Edge sourceEdge = dummyEdges[0];
                Edge targetEdge = dummyEdges[numberOfNewNodes - 1];
                Edge middleEdge = dummyEdges[(numberOfNewNodes + 1) / 2 - 1];
                edgeLabels.set(sourceEdge, sourceList);
                edgeLabels.set(targetEdge, targetList);
                edgeLabels.set(middleEdge, centerList);
            }
        }
    }

    /**
     * Only the general minimum segment length is set; the first and last segment minimums are
     * zero, so the whole demand rests on that one value.
     */
    private static EdgeLayoutDescriptor createSegmentDescriptor(double length) {
        EdgeLayoutDescriptor d = new EdgeLayoutDescriptor();
        d.setMinimumFirstSegmentLength(0);
        d.setMinimumLastSegmentLength(0);
        d.setMinimumSegmentLength(length);
        return d;
    }

    /**
     * If <code>originalEdge</code> has an edge layout descriptor, 
     * {@link EdgeLayoutDescriptor segment lengths} of 
     * the <code>dummyEdges</code> are set accordingly. The labels of 
     * <code>originalEdge</code> are put on the dummy nodes.
     */
    public void assignSegmentLengths(Edge originalEdge, Edge[] dummyEdges) {
        // Expects originalEdge to hold a label list, since its size and elements are read without
        // a null check.
        @SuppressWarnings("unchecked")
        List<LabelLayoutData> nodes = (ArrayList<LabelLayoutData>) edgeLabels.get(originalEdge);
        // May be null when the context's direction matches none of the four sides; labels are then
        // measured by width.
        Direction dir = getLabelDirection(originalEdge);
        if (edgeLayoutDescriptors != null) {
            if (edgeLayoutDescriptors.get(originalEdge) != null) {
                EdgeLayoutDescriptor ld =
                    (EdgeLayoutDescriptor) edgeLayoutDescriptors.get(originalEdge);
                int labelWidth = 0;

                // Each label is pre-processed for the edge direction, and its extent along the
                // edge is summed: height for vertical edges, width otherwise, each floored to an
                // int.
                for (int i = 0 ; i < nodes.size(); i++) {
                  LabelLayoutData node = nodes.get(i);
                  if (orientationSupport != null) {
                      orientationSupport.preProcessLabel(graph, node, dir);
                  }
                  labelWidth += (int)Math.floor((dir != null && dir.isVertical() ? node.getHeight() : node.getWidth()));
                }

                // The length the original descriptor asks for is the larger of first-plus-last and
                // the minimum segment length, rounded up.
                int totalLength = (int)Math.ceil(
                      Math.max(
                          ld.getMinimumFirstSegmentLength()
                              + ld.getMinimumLastSegmentLength(),
                          ld.getMinimumSegmentLength()
                      )
                );

                // Dummy edges get descriptors only when labels don't already cover that length.
                // For example, total 100, labelWidth 30, two labels and spacing 10 give
                // (70/30)*10=20 per segment, and the first segment gets 100-20*3=40 more, so 60.
                if (totalLength > labelWidth)
                {
                  int addOldLength = spacing * ((totalLength - labelWidth) / ((nodes.size() + 1) * spacing));
                  int firstAddLength = totalLength - addOldLength * (nodes.size() + 1);
                  // The split counts nodes.size()+1 segments, but a descriptor is written for each
                  // dummy edge.
                  for (int i = 0; i < dummyEdges.length; i++) {
                      int segmentLength = addOldLength + (i == 0 ? firstAddLength : 0);
                      edgeLayoutDescriptors.set(
                              dummyEdges[i],
                              createSegmentDescriptor(segmentLength));
                  }
                }
            }
        }

        // Label i goes to the target node of dummy edge i, in the ranked order from initialize, so
        // there must be at least as many dummy edges as labels.
        for (int i = 0; i < nodes.size(); i++) {
            Node dummyNode = dummyEdges[i].target();
            // make sure the node is regarded as vertex!
            planarInfo.markAsVertex(dummyNode);

            LabelLayoutData node = nodes.get(i);

            // From here getLabelData and the EDGE_LABEL_REF_KEY provider return this label for the
            // dummy node.
            nodeLabels.set(dummyNode, node);

            YDimension prefSize = getLabelDimension(node, originalEdge);
            // The dummy node takes the label's size plus any distance to the edge, so space for
            // the label is kept in the layout.
            graph.setSize(dummyNode, prefSize);
        }
    }
    
    /**
     * Converts the context's direction for the edge into a Direction, returning null when none of
     * the four matches.
     */
    private Direction getLabelDirection(Edge edge) {
        EdgeDirection lb = layoutContext.getDirection(edge);
        if (EdgeDirection.UP.matches(lb)) {
            return Direction.UP;
        }
        if (EdgeDirection.RIGHT.matches(lb)) {
            return Direction.RIGHT;
        }
        if (EdgeDirection.DOWN.matches(lb)) {
            return Direction.DOWN;
        }
        if (EdgeDirection.LEFT.matches(lb)) {
            return Direction.LEFT;
        }
        return null;
    }

    /**
     * Labels not on the edge grow across the edge by their distance, with negative distances
     * treated as zero. For example, a 40x12 label at distance 5 on an UP edge becomes 45x12, and
     * on a RIGHT edge 40x17.
     */
    private YDimension getLabelDimension(LabelLayoutData node, Edge edge) {
        Direction labelDirection = getLabelDirection(edge);
        
        PreferredPlacementDescriptor prefPos = 
            node.getPreferredPlacementDescriptor();
        double width = node.getWidth();
        double height = node.getHeight();
        if (!prefPos.isOnEdge()) {
            if (labelDirection == Direction.DOWN || labelDirection == Direction.UP) {
                width += Math.max(0, prefPos.getDistanceToEdge());
            }
            if (labelDirection == Direction.LEFT || labelDirection == Direction.RIGHT) {
                height += Math.max(0, prefPos.getDistanceToEdge());
            }
        }
        return new YDimension(width, height);
    }
    
    
    /** in absolute coordinates */
    private YPoint computeLabelPosition(LabelLayoutData node, YPoint labelCenter, Edge parentEdge) {
      
        // absolute source point of the parent edge
        double sourceX = graph.getSourcePointAbs(parentEdge).getX();
        // The coordinate across the edge comes from the parent edge's source point, while the
        // other coordinate keeps the given point's value, treated as the label's top-left corner.
        double sourceY = graph.getSourcePointAbs(parentEdge).getY();
        
        PreferredPlacementDescriptor prefPos = 
            node.getPreferredPlacementDescriptor();
        // Chooses the side from the descriptor and the edge direction; PLACE_NONE leaves both
        // coordinates unchanged.
        int side = getSideCode(parentEdge, prefPos);
        double width = node.getWidth();
        double height = node.getHeight();
        
        double newX = labelCenter.getX();
        double newY = labelCenter.getY();
        double d;

        //check preferred placement on edge
        d = Math.max(0, prefPos.getDistanceToEdge());
            // For example, PLACE_RIGHT with sourceX 100, distance 5, and a 40x10 label given at
            // (100,50) sets newX to 105, and the method returns the center (125,55).
            switch(side) {
            case PLACE_LEFT:
              newX = sourceX - d - width;
              break;
            case PLACE_RIGHT:
              newX = sourceX + d;
              break;
            case PLACE_ABOVE:
              newY = sourceY - d - height;
              break;
            case PLACE_BELOW:
              newY = sourceY + d;
              break;
            }
        
        // Half the size is added because callers use the result as the label's center.
        return new YPoint(newX + width * 0.5, newY + height * 0.5);
    }
    
    
  /**
   * Reversed edges are mapped back through the context, so positions are computed from the
   * original edge's source point.
   */
  private Edge getIncomingEdge(Node sourceEndNode) {
    Edge e = sourceEndNode.firstInEdge();
    if (layoutContext.isReversed(e)) {
      e = layoutContext.getOriginalEdge(e);
    }
    return e;
  }
    
    
    /**
     * Implementation of {@link SubdivisionHandler#unsubdivide(Edge[], Edge)}. 
     * Sets labels of <code>dummyEdges</code> as labels of 
     * <code>originalEdge</code>.
     */
    public void unsubdivide(Edge[] dummyEdges, Edge originalEdge) {
        // Labels are appended onto the first non-null dummy list, which is reused as the original
        // edge's list. When no dummy edge has labels, the original edge's entry is set to null.
        ArrayList resultList = null;
        for (int i = 0; i < dummyEdges.length; i++) {
            ArrayList list = (ArrayList)edgeLabels.get(dummyEdges[i]);
            
            // With LayoutContext.abort set the method returns without writing anything to the
            // original edge.
            if (LayoutContext.abort) return; 
            
            if (list == null) {
                continue;
            }
            
            if (resultList == null) {
                resultList = list;

                if (LayoutContext.abort) resultList.addAll(list);
            } else {
                resultList.addAll(list);
            }
        }
        edgeLabels.set(originalEdge, resultList);
    }

    /**
     * Face splits don't affect labels, so both face callbacks do nothing.
     */
    public void splitFace(Edge commonBend, Face[] f1, Face[] f2) {
    }


    public void unsplitFace(Edge newBend, Face[] faceA, Face[] faceB) {
    }

    /**
     * Returns null for nodes that carry no label, which is how placeLabels and transferLabels tell
     * label nodes apart.
     */
    LabelLayoutData getLabelData(Node n) {
        return (LabelLayoutData) nodeLabels.get(n);
    }
    
    /**
     * A side byte of 32, a null direction or any unlisted pair gives PLACE_NONE. Otherwise the
     * byte 64 maps to LEFT on UP edges, RIGHT on DOWN edges, ABOVE on RIGHT edges and BELOW on
     * LEFT edges, and -128 gives the opposite side in each case.
     */
    private int getSideCode(Edge parentEdge, PreferredPlacementDescriptor descriptor) {
        byte d = descriptor.getSideOfEdge();
        Direction labelDirection = getLabelDirection( parentEdge );
        
        if (d != 32) 
        {
          if (
            (labelDirection == Direction.UP && d == 64) ||
            (labelDirection == Direction.DOWN && d == -128)
          ) 
          {
            return PLACE_LEFT;
          }
          if (
            (labelDirection == Direction.UP && d == -128) ||
            (labelDirection == Direction.DOWN && d == 64)
          ) 
          {
            return PLACE_RIGHT;
          }
          if (
            (labelDirection == Direction.LEFT && d == -128) ||
            (labelDirection == Direction.RIGHT && d == 64)
          ) 
          {
            return PLACE_ABOVE;
          }
          if (
            (labelDirection == Direction.LEFT && d == 64) ||
            (labelDirection == Direction.RIGHT && d == -128)
          ) 
          {
            return PLACE_BELOW;
          }
        }
        return PLACE_NONE;
    }


    /**
     * Marks source-port placements with place-along value 1 and target-port placements with 2, the
     * values placeLabels tests.
     */
    private static class PortOrientationSupport extends EdgeLabelOrientationSupport {
      protected PreferredPlacementDescriptor createNonAmbiguous(PreferredPlacementDescriptor _placementModel) {
          PreferredPlacementDescriptor placementModel = super.createNonAmbiguous(_placementModel);
          if (placementModel.isAtSourcePort()) {
              placementModel.setPlaceAlongEdge((byte) 1);
              // Source-port descriptors return at once unless LayoutContext.abort is set, so a
              // target-port check never overrides them.
              if (!LayoutContext.abort) return placementModel;
          }
          if (placementModel.isAtTargetPort()) {
              placementModel.setPlaceAlongEdge((byte) 2);
          }
          return placementModel;
      }
    }
    
    
    /**
     * Restores the label descriptors that were previously changed
     * to their original state.
     * This action has to be called to process additional runs on the same graph.
     */
    public void resetLabelDescriptors()
    {
        // Does nothing unless initialize has run and replaced descriptors.
        if (descriptorsReplaced) {
            if (orientationSupport != null) {
                orientationSupport.resetAmbiguousLabelDescriptors(graph);
            }
        }
    }
    
    /**
     * Walks every label gathered by initialize, including labels on edges that were disabled;
     * LayoutContext.abort ends the walk after the current label.
     */
    public void postProcessLabels() {
        if(orientationSupport != null) {
            for(Iterator iter = allLabels.iterator(); iter.hasNext();) {
                LabelLayoutData label = (LabelLayoutData) iter.next();
                orientationSupport.postProcessLabel(graph, label);
              if (LayoutContext.abort) return;
            }
        }
    }
    
   
    /**
     * Orders labels by rank alone: source labels rank 0, center labels 1 and all others 2, with
     * equal ranks comparing as 0.
     */
    static class PlacementComparator implements Comparator
    {
        private static final int RANK_SOURCE = 0;
        private static final int RANK_CENTER = 1;
        private static final int RANK_OTHER = 2;

        public int compare(Object o1, Object o2)
        {
            LabelLayoutData data1 = (LabelLayoutData) o1;
            LabelLayoutData data2 = (LabelLayoutData) o2;
            
            int rank1 = rankOf(data1.getPreferredPlacementDescriptor());
            int rank2 = rankOf(data2.getPreferredPlacementDescriptor());
            
            if(rank1 < rank2) return -1;
            if(rank1 > rank2) return  1;
            return 0;
        }
        
        /** 
         * Ranks source labels first, center labels second and all others last.
         */
        private int rankOf(PreferredPlacementDescriptor desc) {
            // The center test runs first, so a descriptor that is both at center and at source
            // ranks as center.
            if (desc.isAtCenter()) 
            {
                return RANK_CENTER;
            } 
            else if ((desc.isAtSource() || desc.isAtCenter())) 
            {
                return RANK_SOURCE;
            } 

            return RANK_OTHER;
        }
    }

    /**
     * Compares nodes by their double in the given map, ascending unless descending is true, which
     * flips both non-zero results; equal values compare as 0.
     */
    static class CoordinateComparator implements Comparator
    {
        private NodeMap coordinates;
        private boolean descending;

        CoordinateComparator(NodeMap coordinates, boolean descending)
        {
            this.coordinates = coordinates;
            this.descending = descending;
        }

        public int compare(Object o1, Object o2)
        {
            double c1 = coordinates.getDouble(o1);
            double c2 = coordinates.getDouble(o2);
            if (c1 < c2)
            {
                return descending ? 1 : -1;
            } else if (c1 > c2)
            {
                return descending ? -1 : 1;
            }
            return 0;
        }
    }
}
