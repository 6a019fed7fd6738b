/*
 * Computes where a partial layout may be placed vertically and returns that as horizontal guide
 * segments. findLayers first calls computeBounds, which derives a search region and a preferred
 * point from the directed edges joining the laid-out part to the rest of the graph. The compact
 * mode hands that region to PartialGuides; the other mode turns the preferred point's Y into one
 * wide segment. computeBounds has two paths: for a partial subgraph it resizes the first node to
 * span its directed neighbours, otherwise it scores vertical bounds taken from the outer edges.
 * The spacing field feeds both paths and the guide search.
 */
package app.layout.partial;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.YDimension;
import y.geom.YInsets;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.grouping.Grouping;
import y.layout.grouping.GroupingKeys;

/**
 * Holds only the spacing; each call reads the graph afresh, though the partial path also changes
 * the first node's size in the graph.
 */
class Layerfinder {

	private static final double DEFAULT_SPACING = 30.0;
	
	/**
	 * Gap in graph coordinates kept between the placed part and its neighbours' boundaries; it is
	 * also passed on to the guide search.
	 */
	private double spacing = DEFAULT_SPACING;
	
	public Layerfinder() {
	}
	
	public void setSpacing(double spacing) {
		this.spacing = spacing;
	}
	
	public double getSpacing() {
		return spacing;
	}
	
	/**
	 * Finds all horizontal layers, using the given spacing
	 */
	public SortedSet findLayers(LayoutGraph graph, PartialSubgraph psg, Set movedNodes, YPoint initialNodeCenterGuess, boolean compact) {
		// The region is computed before either branch, so on the partial path the node resize also
		// happens in the non-compact mode.
		RectangleWithPreferredPoint layoutBounds = computeBounds(graph, psg, movedNodes, psg.getOuterEdges(), initialNodeCenterGuess);
		SortedSet res;
		if (compact) {
			res = PartialGuides.findGuideLines(graph, psg, layoutBounds, initialNodeCenterGuess, true, spacing);
		} else {
			// The single segment reaches one graph width beyond each side: for bounds x 100..300
			// it runs from -100 to 500 at the preferred point's Y, with 0 as its last argument.
			res = new TreeSet(GuideSegments.GuideSegment.COMPARATOR);
			Rectangle graphBounds = graph.getBoundingBox();
			double minGraphX = graphBounds.getMinX() - (graphBounds.getMaxX() - graphBounds.getMinX());
			double maxGraphX = graphBounds.getMaxX() + (graphBounds.getMaxX() - graphBounds.getMinX());
			res.add(new GuideSegments.GuideSegment(new YPoint(minGraphX, layoutBounds.getPreferredPoint().getY()), new YPoint(maxGraphX, layoutBounds.getPreferredPoint().getY()), 0));
		}
		return res;
	}
	
	
	private RectangleWithPreferredPoint computeBounds(LayoutGraph graph, PartialSubgraph psg, Set movedNodes, EdgeList outerEdges, YPoint initialNodeCenterGuess) {
	    Rectangle graphBounds = graph.getBoundingBox();
	    double minGraphX = graphBounds.getMinX();
	    double maxGraphX = graphBounds.getMaxX();
	    double minGraphY = graphBounds.getMinY();
	    double maxGraphY = graphBounds.getMaxY();

	    // Bounding box of the subgraph's nodes; its top is the reference for node offsets and its
	    // height centres the preferred point.
	    Rectangle2D partiallayoutBounds = LayoutTool.getBoundingBox(graph, psg.getNodeCursor());
	    
	    double minLayoutY = partiallayoutBounds.getMinY();
    	
	    // When no provider is registered, the partial path treats every edge as undirected, while
	    // the other path treats every outer edge as directed.
	    DataProvider directedEdges = graph.getDataProvider(PartialLayouter.DIRECTED_EDGES_DPKEY);
	    
	    if (psg.isPartial()) {
	    	// Prepare information for the partial approach.
	    	Grouping grouping = new Grouping(graph);
	    	// Only the first node of the subgraph is handled; the edges used are those the
	    	// grouping reports as going into and out of it.
	    	Node groupNode = psg.getFirstNode();

  
	    	EdgeList nodeInEdges = grouping.getEdgesGoingIn(groupNode);
	    	EdgeList nodeOutEdges = grouping.getEdgesGoingOut(groupNode);
	    	
	    	if ((nodeInEdges == null || nodeInEdges.size() == 0) && (nodeOutEdges == null || nodeOutEdges.size() == 0)) {
	    	    // fall back to the edges of the group node itself
                nodeInEdges.addAll(groupNode.inEdges());
                nodeOutEdges.addAll(groupNode.outEdges());
            }

	    	// Starts at the graph's top and keeps the largest source centre Y among directed
	    	// incoming edges; the flag records that at least one edge raised it.
	    	double minIncomingY = minGraphY;
	    	boolean incomingRestrictedEdges = false;
	    	for (EdgeCursor ec = nodeInEdges.edges(); ec.ok(); ec.next()) {
	    		Edge in = ec.edge();
	    		if (directedEdges != null && directedEdges.getBool(in)) {
	    			if (graph.getCenterY(in.source()) > minIncomingY) {
	    				minIncomingY = graph.getCenterY(in.source());
	    				incomingRestrictedEdges = true;
	    			}
	    		}
	    	}

	    	// Mirror of the loop above: keeps the smallest target centre Y among directed outgoing
	    	// edges, starting from the graph's bottom.
	    	double maxOutgoingY = maxGraphY;
	    	boolean outgoingRestrictedEdges = false;
	    	for (EdgeCursor ec = nodeOutEdges.edges(); ec.ok(); ec.next()) {
	    		Edge out = ec.edge();
	    		if (directedEdges != null && directedEdges.getBool(out)) {
	    			if (graph.getCenterY(out.target()) < maxOutgoingY) {
	    				maxOutgoingY = graph.getCenterY(out.target());
	    				outgoingRestrictedEdges = true;
	    			}
	    		}
	    	}

	    	// Now resize node accordingly.
	    	double minPartialLayoutY = 0;
	    	YDimension currentSize = graph.getSize(groupNode);
	    	double currentHeight = currentSize.getHeight();
	    	double newNodeHeight;
	    	// The node spans the gap only when both sides are restricted; for example, a
	    	// predecessor at y=100 and a successor at y=400 give 300, and the Math.max below keeps
	    	// the old height if it is larger.
	    	if (incomingRestrictedEdges && outgoingRestrictedEdges) {
	    		newNodeHeight = maxOutgoingY-minIncomingY;
	    	} else {
	    		newNodeHeight = currentHeight;
	    	}
	    	
	    	// Update node
	    	double newNodeHeightExpand = Math.max(currentHeight, newNodeHeight);
	    	YDimension newNodeSize = new YDimension(currentSize.getWidth(),newNodeHeightExpand);
	    	graph.setSize(groupNode, newNodeSize);
	    	
	    	// Set Size and center
	    	graph.setSize(groupNode, newNodeSize);
	    	
	    	// With neither side restricted, relativeY stays 0.0. With both, it is the midpoint
	    	// (250 in the example above); with one side, it is shifted away from that side by half
	    	// the node height, the spacing and that side's inset. The insets provider is read
	    	// unconditionally, so it must be registered for this path.
	    	double relativeY = 0.0;
	    	YInsets insets = YInsets.asYInsets(graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY).get(groupNode));
	    	if (incomingRestrictedEdges && outgoingRestrictedEdges) {
	    		relativeY = (maxOutgoingY+minIncomingY)/2.0;
	    	} else if (incomingRestrictedEdges && !outgoingRestrictedEdges) {
	    		relativeY = minIncomingY + (newNodeSize.getHeight()/2)+spacing+insets.top;
	    	} else if (!incomingRestrictedEdges && outgoingRestrictedEdges) {
	    		relativeY = maxOutgoingY - (newNodeSize.getHeight()/2)-spacing-insets.bottom;
	    	}
	    	
	    	
	    	// The region spans three graph widths horizontally, starting one width left of the
	    	// graph, and is as tall as the resized node.
	    	double minRegionX = minGraphX-(maxGraphX-minGraphX);
	    	double minRegionY = relativeY;
	    	double width = (maxGraphX-minGraphX)*3.0;
	    	double height = newNodeSize.getHeight();
	    	
	    	// The grouping is released before returning; it is only needed for the edge queries
	    	// above.
	    	grouping.dispose();
	    	
			return new RectangleWithPreferredPoint(minRegionX, minRegionY, width, height, new YPoint(initialNodeCenterGuess.getX(), minRegionY));

	    } else {
	    	
	    	// Distances of the moved nodes to the top of their bounds.
	    	NodeMap distances = graph.createNodeMap();
	    	// Offset of each subgraph node's top-left corner below the top of the partial layout
	    	// bounds, so that a constraint on one node can be turned into a bound on the layout's
	    	// top.
	    	for (NodeCursor nc = psg.getNodeCursor(); nc.ok(); nc.next()) {
	    		Node n = nc.node();
	    		distances.setDouble(n, graph.getLocation(n).getY()-minLayoutY);
	    	}
	    	
	    	// One slot per outer edge; the index advances for every edge, so slots for skipped
	    	// edges, or for edges touching no moved node, stay null and are ignored later.
	    	Bound[] bounds = new Bound[outerEdges.size()];
	    	int index = 0;
	    	for (EdgeCursor ec = outerEdges.edges(); ec.ok(); ec.next()) {
	    		Edge out = ec.edge();
	    		if (directedEdges == null || directedEdges.getBool(out)) {
	    			if (movedNodes.contains(out.target())) {
	    				// TOP bound: the smallest Y allowed for the layout's top so that the moved
	    				// target starts one spacing below the bottom of its source.
	    				double outerY = graph.getCenterY(out.source()) + (graph.getHeight(out.source())/2) + spacing - distances.getDouble(out.target());
	    				bounds[index] = new Bound(outerY, Bound.TOP);
	    			}
	    			if (movedNodes.contains(out.source())) {
	    				// BOTTOM bound: the largest Y allowed for the layout's top so that the
	    				// moved source ends one spacing above its target's top; if both ends
	    				// moved, this overwrites the TOP bound in the same slot.
	    				double outerY = graph.getCenterY(out.target()) - (graph.getHeight(out.target())/2) - spacing - graph.getHeight(out.source())   - distances.getDouble(out.source());
	    				bounds[index] = new Bound(outerY, Bound.BOTTOM);
	    			}
	    		}
	    		index++;
	    	}
	    	graph.disposeNodeMap(distances);
	    	
	    	// Choose the bound position that the most other bounds lie beyond
	    	int maxDisjoinedBounds = 0;
	    	// If no bound exists, maxY stays 0 and both gaps stay equal to the graph height.
	    	double maxY = 0;
	    	double currentDistUp = 0;
	    	double currentDistBottom = graphBounds.getHeight();
	    	double maxDistUp = graphBounds.getHeight();
	    	double maxDistBottom = graphBounds.getHeight();
	    	// Each candidate y counts the bounds it satisfies (BOTTOM at or after it, TOP at or
	    	// before it, itself included) and tracks the smallest gap to each kind. The
	    	// strictly-greater test keeps the first candidate on ties. Example: TOP 100 and BOTTOM
	    	// 300 both score 2, so y=100 wins, with a TOP gap of 0 and a BOTTOM gap of 200.
	    	for (int i = 0; i < bounds.length; i++) {
	    		if (bounds[i] == null) {
	    			continue;
	    		}
	    		double y = bounds[i].getPosition();
	    		int disjoinedBounds = 0;
	    		currentDistUp = graphBounds.getHeight();
	    		currentDistBottom = graphBounds.getHeight();
	    		for (int j = 0; j < bounds.length; j++) {
	    			if (bounds[j] == null) {
	    				continue;
	    			}
	    			if ((bounds[j].getPosition() >= y && bounds[j].getSide() == Bound.BOTTOM)) {
	    				disjoinedBounds++;
	    				if ((bounds[j].getPosition()-y) < currentDistUp) {
	    					currentDistUp = bounds[j].getPosition()-y;
	    				}
	    			}
	    			if ((bounds[j].getPosition() <= y && bounds[j].getSide() == Bound.TOP)) {
	    				disjoinedBounds++;
	    				if ((y-bounds[j].getPosition()) < currentDistBottom) {
	    					currentDistBottom = (y-bounds[j].getPosition());
	    				}
	    			}
	    		}
	    		if (disjoinedBounds > maxDisjoinedBounds) {
	    			maxDisjoinedBounds = disjoinedBounds; 
	    			maxY = y;
	    			maxDistBottom = currentDistBottom;
	    			maxDistUp = currentDistUp;
	    		}
	    	}

	    	// The preferred centre Y puts the layout's top at the chosen bound; continuing the
	    	// example with a layout height of 60, startY is 130, and the region starts at 130 and
	    	// is 200 tall.
	    	double startY = maxY+(partiallayoutBounds.getHeight()/2);
	    	double minRegionY = startY - maxDistBottom;
	    	double width = (maxGraphX-minGraphX)*3.0;
	    	
	    	return new RectangleWithPreferredPoint(minGraphX-(maxGraphX-minGraphX), minRegionY, width, maxDistBottom+maxDistUp, new YPoint(initialNodeCenterGuess.getX(), startY));
	    }
	    
	    
	}

	// --------------------------------------
    // Internal Helper Classes
    // --------------------------------------
	static class Bound {
		
		/**
		 * Values for Bound.side: TOP positions are minimums for the layout's top Y, and BOTTOM
		 * positions are maximums.
		 */
		public static final byte TOP    = 0;
		public static final byte BOTTOM = 1;
		
		/**
		 * An y coordinate of the bound
		 */
		private double position;
		
		/**
		 * The side of the bound. See constants.
		 */
		private byte side;
		
		Bound(double position, byte side) {
			this.side = side;
			this.position = position;
		}

		public byte getSide() {
			return side;
		}

		public void setSide(byte side) {
			this.side = side;
		}

		public double getPosition() {
			return position;
		}

		public void setPosition(double position) {
			this.position = position;
		}
	
		
		
	}
	
    /**
     * Search region plus the point the placement should aim for; both paths of computeBounds set
     * its X to the caller's initial guess.
     */
    public static class RectangleWithPreferredPoint extends YRectangle {

        private YPoint preferredPoint;
        public RectangleWithPreferredPoint(double x, double y, double width, double height, YPoint preferredPoint) {
            super(x,y,width,height);
            this.preferredPoint = preferredPoint;
        }
        
        public YPoint getPreferredPoint() { return this.preferredPoint; }
        public void setPreferredPoint(YPoint p) { this.preferredPoint = p; } 
    }
}
