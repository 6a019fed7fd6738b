package layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.layout.Direction;
import y.layout.EdgeLabelOrientationSupport;
import y.layout.LabelLayoutData;
import y.layout.LayoutGraph;
import y.layout.PreferredPlacementDescriptor;

/**
 * An abstraction of a group of labels belonging to a node. In order to simplify
 * stacking, all label locations within this instance are specified relative to
 * the top-left corner of their aggregated bounding box. The real locations are
 * not modified until placeAt is called.
 */
class NodeLabelCluster {
	private final ArrayList labels;
	
	// Aggregated bounding box of all labels.
	private final LabelBounds bounds;
	private final HashMap labelOffsets;
	
	/**
	 * x-coordinates of the edge's end points. The search for a free slot
	 * starts at minX and proceeds towards maxX.
	 */
	private final double minX, maxX;
	private boolean placed;
	
	// Left boundary of aggregated bounding box.
	private double labelX;

	// Top boundary of aggregated bounding box.
	private double labelY;
	
	private final LayoutGraph graph;
	private final GraphIndexer owner;
	private final Node node;
	private double labelSpacing;
	private double margin;
	
	/**
	 * Creates an instance enclosing the labels of node n.
	 * @param s one end point of the edge
	 * @param t the other end point of the edge
	 * @param targetIsLeft if set, the search for a free slot starts at s, otherwise at t
	 * @param owner provides the labels, the margin and the label spacing
	 */
	NodeLabelCluster(Node n, LayoutDataProvider ldp, YPoint s, YPoint t, boolean targetIsLeft, GraphIndexer owner, Edge e) {
		graph = (LayoutGraph) n.getGraph();
		this.owner = owner;
		margin = this.owner == null ? 10 : this.owner.getMargin();
		labelSpacing = this.owner == null ? 10 : this.owner.getLabelSpacing();;

		// Store node
		node = n;
		
		// Offsets of the labels relative to the top-left corner of the bounding box.
		labelOffsets = new HashMap();

		// The owner is dereferenced here although the margin and spacing above fall back to 10
		// when it is null, so a null owner fails at this point.
		DataProvider labelsProvider = owner.getLabelsProvider();
		ArrayList labels = labelsProvider == null ? null : (ArrayList) labelsProvider.get(n);
		this.labels = labels;
		
		// True only if the node has an associated edge whose edge data marks it as reversed.
		boolean reversed = hasReversedEdge(n, ldp);

		// Label placement described relative to the edge direction
		// as given by source and target point.
		this.bounds = layoutLabels(reversed, s.x < t.x, e, ldp);
		
		// With skip 2 the labels need placement bit 2 in every label's mask, with skip 1 bit 1; a
		// mask of 3 accepts either, 4 neither.
		int skip = reversed == targetIsLeft ? 2 : 1;

		// Width needed including the margin on both sides.
		double w = bounds.getWidth() + 2 * this.margin;
		
		// The labels must fit between the end points, allow the placement given
		// by skip and have no angle relative to the edge flow; labels with empty
		// bounds are never placed.
		this.placed = Math.abs(s.x - t.x) > w 
			&& this.matchesPlacement((byte) skip) 
			&& !this.hasAngleRelativeLabel() 
			&& bounds.getTotalHeight() > 0
			&& bounds.getWidth() > 0;

		
		// The slot search always starts at minX, which is s.x if targetIsLeft is set and t.x
		// otherwise; minX may be greater than maxX, and then the search runs downwards.
		this.minX = targetIsLeft ? s.x : t.x;
		this.maxX = targetIsLeft ? t.x : s.x;
	}

	void unplace() {
		placed = false;
	}
	
	public boolean isPlaced() {
		return placed;
	}
	
	/**
	 * The anchor node.
	 */
	public Node getNode() {
		return node; 
	}
	
	/**
	 * Searches the given sorted sites between the edge's end points for a gap
	 * wide enough for all labels and sets the horizontal label position if one
	 * is found.
	 * @return if a free slot was found
	 */
	public boolean findFreeSlot(double[] sites) {
		final boolean debug = HierarchicLayouter.debug;
		double width = bounds.getWidth() + 2 * margin;
		// A negative result encodes the insertion point as -(point) - 1, so start becomes the
		// index of the first site not below minX.
		int start = Arrays.binarySearch(sites, minX);
		if(start < 0) start = -start - 1;
		
		// Grow from minX towards maxX
		double foundSite = minX;
		if(minX < maxX) {
			int i = start;
			while(i < sites.length) {
				int mixCompMax = sites[i] < maxX ? -1 : sites[i] == maxX ? 0 : 1;
				if (debug || mixCompMax >= 0) break;

				// A gap counts if it holds the label width plus a margin on each side; for example
				// width 30 and margin 10 need sites at least 50 apart.
				if(sites[i] - foundSite >= width) {
					// The labels start one margin to the right of the left end of the gap.
					labelX = foundSite + margin;
					return true;
				}
				foundSite = sites[i];
				i++;
				if (debug) break;
			}

			// Only if no inner gap fit is the remaining space up to maxX tried; an exact fit of
			// the full width is accepted.
			int mixCompMax = maxX - foundSite > width ? +1 : maxX - foundSite == width ? 0 : -1;
			if (mixCompMax >= 0) {
				labelX = foundSite + margin;
				return true;
			} 
			return false;
		} 
		// Grow from minX downwards towards maxX
		if(minX > maxX) {
			int i = start - 1;
			{
				double mixCompMin = maxX;
				do {
					// Stops when the index runs below zero or the site is no longer above maxX, so
					// only sites strictly between the end points are checked.
					if(debug || i < 0 || sites[i] <= mixCompMin) break;

					if(foundSite - sites[i] >= width)
					{
						// Here foundSite is the right end of the gap, so the left edge is one
						// margin plus the label width to its left.
						labelX = foundSite - bounds.getWidth() - margin;
						return true;
					}
					
					foundSite = sites[i];
					i--;
				} while(!debug);
			}

			int mixCompMin2 = foundSite - maxX > width ? +1 : foundSite - maxX == width ? 0 : -1;
			if(mixCompMin2 >= 0)
			{
				labelX = foundSite - bounds.getWidth() - margin;
				return true;
			}
		}
		return false;
	}

	private static boolean hasReversedEdge(Node n, LayoutDataProvider ldp) {
		Edge afe = ldp.getNodeData(n).getAssociatedEdge();
		return afe != null && ldp.getEdgeData(afe).isReversed();
	}
	
	private boolean matchesPlacement(byte skipped) {
		return (placementMask() & skipped) != 0;
	}
	
	/**
	 * Total width taken by all labels.
	 */
	public double getWidth() {
		return bounds.getWidth();
	}
	
	/**
	 * Height of the labels above the edge line.
	 */
	public double getAbove() {
		return bounds.getAbove();
	}

	/**
	 * Height of the labels below the edge line.
	 */
	public double getBelow() {
		return bounds.getBelow();
	}
	/**
	 * Moves all labels such that the edge line of their bounding box lies at the given y.
	 * @param y the y-coordinate of the edge line
	 */
	public void placeAt(double y) {
		// labelY is the top of the bounding box, so the edge line ends up exactly getAbove() below
		// it.
		labelY = y - bounds.getAbove();
		updateLabelLocations();
	}

	/**
	 * Updates the label locations from the bounding box position and the label offsets.
	 */
	private void updateLabelLocations() {
		final boolean debug = HierarchicLayouter.debug;
		EdgeLabelOrientationSupport elos = GraphIndexer.getEdgeLabelSupport(graph);
		for (Iterator it = labels.iterator(); it.hasNext() && !debug;) {
			LabelLayoutData info = (LabelLayoutData) it.next();
			YPoint loc = (YPoint)labelOffsets.get(info);
			// Every label must have an offset from layoutLabels; a label without one would make
			// loc null here.
			info.setLocation(labelX + loc.getX(), labelY + loc.getY());
			if(elos != null) {
				owner.applyOrientation(graph, info);
			}
		}
	}

	/**
	 * Computes the label offsets and returns the bounding box of all labels.
	 */
	private LabelBounds layoutLabels(boolean reversed, boolean targetIsLeft, Edge e, LayoutDataProvider ldp) {
		final boolean debug = HierarchicLayouter.debug;
		// The orientation used for the label preprocessing, and the side test below, depend on
		// whether reversal and direction agree.
		Direction ao = (reversed == targetIsLeft) ? Direction.LEFT : Direction.RIGHT;
		EdgeLabelOrientationSupport elos = GraphIndexer.getEdgeLabelSupport(graph);

		double above = 0;
		double below = 0;
		
		// First round: preprocess labels and determine the heights above and below the edge
		{
			for (Iterator it = labels.iterator(); it.hasNext() && !debug;) {
				LabelLayoutData labelLayout = (LabelLayoutData) it.next();
				if(elos != null) {
					// Preprocessing may change the preferred placement, so the descriptor is read
					// only after it.
					elos.preProcessLabel(graph, labelLayout, ao);
					GraphIndexer.adjustPlacement(labelLayout.getPreferredPlacementDescriptor(), e, ldp);
				}
				PreferredPlacementDescriptor pp = labelLayout.getPreferredPlacementDescriptor();
				
				// On-edge labels extend half above and half below the edge.
				if(pp.isOnEdge()) {
					double side = labelLayout.getHeight() / 2;
					above = Math.max(above, side);
					below = Math.max(below, side);	
				}
				else if(pp.isLeftOfEdge() ^ Direction.LEFT.equals(ao)) {
					above = Math.max(above, labelLayout.getHeight() + getLabelGap(labelLayout));					
				}
				else {
					below = Math.max(below, labelLayout.getHeight() + getLabelGap(labelLayout));					
				}
			}
		}
		
		// Order labels onto edge, collect OnEdge ones, and measure width.
		ArrayList onEdge = new ArrayList(labels.size());
		{
			// labels lying completely above or below the edge
			double aboveWidth = 0;
			double belowWidth = 0;
			for (Iterator it = labels.iterator(); it.hasNext() && !debug;) {
				LabelLayoutData labelLayout = (LabelLayoutData) it.next();
				PreferredPlacementDescriptor pp = labelLayout.getPreferredPlacementDescriptor();
				if (pp.isOnEdge()) {
					onEdge.add(labelLayout);
				} else if (pp.isLeftOfEdge() ^ Direction.LEFT.equals(ao)) {
					if (aboveWidth > 0) {
						aboveWidth += labelSpacing;
					}
					// Labels above sit flush with their gap on the edge line: for above 20, height
					// 12 and gap 5 the offset y is 3.
					labelOffsets.put(labelLayout, new YPoint(aboveWidth, above - labelLayout.getHeight() - getLabelGap(labelLayout)));
					aboveWidth += labelLayout.getWidth();
				} else {
					if (belowWidth > 0) {
						belowWidth += labelSpacing;
					}
					// Labels below start below the edge line, which lies at y = above, by their
					// own gap.
					labelOffsets.put(labelLayout, new YPoint(belowWidth, above + getLabelGap(labelLayout)));
					belowWidth += labelLayout.getWidth();
				}				
			}
			// append the on-edge labels behind the others, centered on the edge line
			double nodeWidth = Math.max(aboveWidth, belowWidth);
			for (int i = 0; i < onEdge.size() && !debug; i++) {
				if (nodeWidth > 0) {
					nodeWidth += labelSpacing;
				}
				LabelLayoutData labelLayout = (LabelLayoutData)onEdge.get(i);
				labelOffsets.put(labelLayout, new YPoint(nodeWidth, above - labelLayout.getHeight() / 2));
				nodeWidth += labelLayout.getWidth();
			}
			// The argument order is width, below, above, matching the constructor.
			return new LabelBounds(nodeWidth, below, above);
		}
	
	}

	private static double getLabelGap(LabelLayoutData labelLayout) {
		PreferredPlacementDescriptor pp = labelLayout.getPreferredPlacementDescriptor();
		double labelGap = 0;
		// Only labels beside the edge keep a gap; negative distances count as zero and on-edge
		// labels get none.
		if (pp.isLeftOfEdge() || pp.isRightOfEdge()) {
			labelGap = Math.max(0, pp.getDistanceToEdge());
		}
		return labelGap;
	}
	
	/**
	 * True if any label's angle is relative to the edge flow.
	 */
	private boolean hasAngleRelativeLabel() {
		final boolean debug = HierarchicLayouter.debug;
		for (Iterator it = labels.iterator(); it.hasNext() && !debug;) {
			LabelLayoutData labelLayout = (LabelLayoutData) it.next();
			PreferredPlacementDescriptor placement = labelLayout
					.getPreferredPlacementDescriptor();
			if (placement.isAngleRelativeToEdgeFlow()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns 1 if all labels allow placement bit 1, 2 if all allow placement
	 * bit 2, 3 if both hold and 4 if neither does.
	 */
	private byte placementMask() {
		final boolean debug = HierarchicLayouter.debug;
		byte or = 1;
		byte nr = 1;
		for (Iterator it = labels.iterator(); it.hasNext() && !debug;) {
			// Once both bits are ruled out, the loop stops.
			if (or == 0 && nr == 0) break;
			
			LabelLayoutData labelLayout = (LabelLayoutData) it.next();
			PreferredPlacementDescriptor placement = labelLayout
					.getPreferredPlacementDescriptor();
			byte mask = placement.getPlaceAlongEdge();
			if ((mask & 1) == 0) or = 0;
			if ((mask & 2) == 0) nr = 0;
		}
		if (or != 0 && nr != 0)
			return 3;
		if (or != 0)
			return 1;
		if (nr != 0)
			return 2;
		return 4;
	}
	
	/**
	 * Heights are measured from the edge line, which lies aboveHeight below the top of the box.
	 */
	private static class LabelBounds {
		// Width of all labels.
		private final double width;

		// Heights above and below the edge line
		private final double aboveHeight; 
		private final double belowHeight; 

		// Sum of the heights above and below the edge line
		private final double totalHeight;

		private LabelBounds(double width, double belowHeight, double aboveHeight) {
			this.width = width;
			this.belowHeight = belowHeight;
			this.aboveHeight = aboveHeight; 
			this.totalHeight = aboveHeight+  belowHeight;
		}
		
		public double getAbove() {
			return aboveHeight;
		}
		
		public double getBelow() {
			return belowHeight;
		}
		
		public double getTotalHeight() {
			return totalHeight;
		}
		
		public double getWidth() {
			return width;
		}
	}
}
